package com.beltevan.meipobang;

import static org.junit.Assert.assertEquals;

import com.beltevan.meipobang.activity.HomeActivity;

import org.junit.Test;

/** J1 start and account jobs. */
public class StartAndAccountTest extends AppTestBase {
    @Test
    public void storedLoginOpensHome() throws Exception {
        account("13900000001", "secret1");
        startLoggedIn("13900000001", "secret1");
        HomeActivity home = next(HomeActivity.class);
        assertEquals("13900000001", home.getUserInfo().getPhone());
    }
}
