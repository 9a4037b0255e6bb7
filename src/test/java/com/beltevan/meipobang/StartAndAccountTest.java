package com.beltevan.meipobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.beltevan.meipobang.activity.EditPasswordActivity;
import com.beltevan.meipobang.activity.FindPasswordActivity;
import com.beltevan.meipobang.activity.FindPasswordTwoActivity;
import com.beltevan.meipobang.activity.HomeActivity;
import com.beltevan.meipobang.activity.LoginActivity;
import com.beltevan.meipobang.activity.RegisterActivity;
import com.beltevan.meipobang.activity.RegisterTwoActivity;
import com.beltevan.meipobang.activity.SettingActivity;
import com.beltevan.meipobang.activity.WebViewActivity;
import com.beltevan.meipobang.activity.Welcome;
import com.beltevan.meipobang.db.CityDaoImpl;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.service.LocationService;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.SharedUtil;
import com.beltevan.server.Server;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J1 start, J2 activity.Welcome, J3 log in, J4 register, J5 password, log out. */
public class StartAndAccountTest extends AppTestBase {
    @Test
    public void storedLoginOpensHome() throws Exception {
        // The account is set up before the stored login is replayed, so the launcher's automatic
        // login has a matching account to accept.
        account("13900000001", "secret1");
        watchPlainHttp("/api.php/login/login");
        startLoggedIn("13900000001", "secret1");
        HomeActivity home = next(HomeActivity.class);
        assertEquals("13900000001", home.getUserInfo().getPhone());
        // The plain recorder must still print as an empty list after the login run.
        assertEquals("[]", plain.toString());
    }

    @Test
    public void firstRunOpenButtonOrPagingPastTheLastGoesToLoginAndSeedsTables() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(welcome, R.id.btn_open);
        next(LoginActivity.class);
        // The first open marks is_first as "1". loginScreen sets the same value to skip the guide
        // pages.
        assertEquals("1", app.getSharedPreferences("base_share", Context.MODE_PRIVATE).getString("is_first", ""));
        // The city and resource tables fill after the login screen is already up, so the test
        // polls for them instead of checking once.
        waitFor(() -> new CityDaoImpl(app).find().size() > 0 && new ResourceDaoImpl(app).find().size() > 0);

        // again a first run: dragging on from the last guide page also leaves for the login screen
        SharedUtil.commitInfo(app.getSharedPreferences("base_share", Context.MODE_PRIVATE), "is_first", "");
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.contentPager);
        // Index 2 is taken to be the last guide page. If guide pages are added or removed, this
        // index must change with them.
        pager.setCurrentItem(2, false);
        // Only a drag is started, with no fake drag steps. The assertion below expects this alone
        // to leave for the login screen.
        pager.beginFakeDrag();
        next(LoginActivity.class);
    }

    @Test
    public void storedLoginThatFailsOpensLogin() throws Exception {
        account("13900000002", "secret2");
        // A stored password that the server rejects ends on the login screen, not home, with the
        // stored phone already filled in.
        startLoggedIn("13900000002", "wrong");
        LoginActivity login = next(LoginActivity.class);
        assertEquals("13900000002", text(login, R.id.login_et_username));
    }

    @Test
    public void oldWelcomeIsRegisteredAndOpensHome() throws Exception {
        // getActivityInfo throws for a component missing from the manifest, so this line fails the
        // test if Welcome is not registered.
        app.getPackageManager().getActivityInfo(new ComponentName(app, Welcome.class), 0);
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void loginStoresUserStartsLocationAndOpensHome() throws Exception {
        account("13900000003", "secret3");
        LoginActivity login = loginScreen();
        type(login, R.id.login_et_username, "13900000003");
        type(login, R.id.login_et_password, "secret3");
        click(login, R.id.bt_login);
        next(HomeActivity.class);
        SharedPreferences user = app.getSharedPreferences("user_share", Context.MODE_PRIVATE);
        assertFalse(user.getString("user_detail", "").contains("13900000003"));
        assertEquals("13900000003", new JSONObject(SharedUtil.getAESInfo(user, "user_detail")).getString("phone"));
        assertEquals("secret3", SharedUtil.getAESInfo(user, "current_pwd"));
        // A successful login also starts LocationService, and it is the next service started after
        // the login.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loginEmptyFieldsTipAndSendNothingWrongPasswordIsCleared() throws Exception {
        account("13900000004", "secret4");
        LoginActivity login = loginScreen();
        type(login, R.id.login_et_username, "");
        type(login, R.id.login_et_password, "wrong");
        click(login, R.id.bt_login);
        // The pause lets the toast be posted before it is read.
        settle(1000);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("wrong", text(login, R.id.login_et_password));

        type(login, R.id.login_et_username, "13900000004");
        type(login, R.id.login_et_password, "");
        click(login, R.id.bt_login);
        settle(1000);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_et_password, "wrong");
        click(login, R.id.bt_login);
        // The field is cleared once the server's rejection comes back, so the test polls rather
        // than asserting at once.
        waitFor(() -> text(login, R.id.login_et_password).isEmpty());
        assertEquals("13900000004", text(login, R.id.login_et_username));
        // After a rejected password, no new screen has been started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void registerWithAgreementCodeAndCountdownThenLogIn() throws Exception {
        watchPlainHttp("/api.php/regist/code", "/api.php/regist/regist", "/api.php/login/login");
        LoginActivity login = loginScreen();
        click(login, R.id.bt_register);
        RegisterActivity register = next(RegisterActivity.class);
        click(register, R.id.tv_xieyi);
        Intent agreement = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(APIConfig.xieyi, agreement.getStringExtra("url"));

        type(register, R.id.login_et_username, "13900000005");
        click(register, R.id.bt_submit); // agreement not ticked yet
        settle(1000);
        assertEquals(register.getString(R.string.xieyi_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(null, Server.lastCode("13900000005"));
        click(register, R.id.checkbox_agrrensug);
        click(register, R.id.bt_submit);
        RegisterTwoActivity two = next(RegisterTwoActivity.class);
        Button resend = (Button) two.findViewById(R.id.bt_get_check_code);
        assertFalse(resend.isEnabled());
        // 61 seconds of idle main looper is taken to outlast the resend countdown. A longer
        // countdown would fail the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        click(two, R.id.bt_get_check_code);
        // Resending starts the countdown again, which disables the button.
        waitFor(() -> !resend.isEnabled());

        // The code is read after the resend, so it is the newest one issued for this phone.
        type(two, R.id.et_check_code, Server.lastCode("13900000005"));
        type(two, R.id.login_et_password, "secret5");
        type(two, R.id.login_et_password_again, "secret5");
        click(two, R.id.bt_submit);
        waitFor(() -> two.isFinishing() && register.isFinishing());
        type(login, R.id.login_et_username, "13900000005");
        type(login, R.id.login_et_password, "secret5");
        click(login, R.id.bt_login);
        next(HomeActivity.class);
        assertEquals("[]", plain.toString());
    }

    @Test
    public void forgottenPasswordIsResetByCode() throws Exception {
        account("13900000006", "old6");
        watchPlainHttp("/api.php/userinfo/password_code", "/api.php/userinfo/find_password", "/api.php/login/login");
        LoginActivity login = loginScreen();
        click(login, R.id.bt_findpw);
        FindPasswordActivity find = next(FindPasswordActivity.class);
        type(find, R.id.et_username, "13900000006");
        click(find, R.id.btn_submit);
        FindPasswordTwoActivity two = next(FindPasswordTwoActivity.class);
        type(two, R.id.et_check_code, Server.lastCode("13900000006"));
        type(two, R.id.login_et_password, "new6");
        type(two, R.id.login_et_password_again, "new6");
        click(two, R.id.bt_submit);
        // A successful reset finishes both find-password screens and returns to the same login
        // screen.
        waitFor(() -> two.isFinishing() && find.isFinishing());
        type(login, R.id.login_et_username, "13900000006");
        type(login, R.id.login_et_password, "new6");
        click(login, R.id.bt_login);
        next(HomeActivity.class);
        assertEquals("[]", plain.toString());
    }

    @Test
    public void settingsChangePasswordGoesThroughCodeAndOldPassword() throws Exception {
        SettingActivity setting = settings("13900000007", "old7");
        watchPlainHttp("/api.php/userinfo/password_code", "/api.php/userinfo/edit_password");
        click(setting, R.id.rl_edit_password);
        FindPasswordActivity find = next(FindPasswordActivity.class);
        assertEquals("13900000007", text(find, R.id.et_username));
        // When opened from settings, the phone is filled in from the logged-in user and cannot be
        // edited.
        assertFalse(find.findViewById(R.id.et_username).isEnabled());
        click(find, R.id.btn_submit);
        EditPasswordActivity edit = next(EditPasswordActivity.class);
        type(edit, R.id.et_code, Server.lastCode("13900000007"));
        type(edit, R.id.et_old_password, "old7");
        type(edit, R.id.et_new_password, "new7");
        type(edit, R.id.et_new_password_again, "new7");
        click(edit, R.id.btn_submit);
        waitFor(() -> edit.isFinishing() && find.isFinishing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new password is checked with a direct call. A code of 0 is what this test counts as
        // a successful login.
        assertEquals(0, call("/api.php/login/login", "phone", "13900000007", "password", "new7").getInt("code"));
        assertEquals("[]", plain.toString());
    }

    @Test
    public void logOutClearsStoredUserAndShowsLogin() throws Exception {
        SettingActivity setting = settings("13900000008", "secret8");
        click(setting, R.id.btn_logout);
        // Logging out first asks for confirmation, and only the positive button continues.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(LoginActivity.class);
        SharedPreferences user = app.getSharedPreferences("user_share", Context.MODE_PRIVATE);
        // After logout, both stored entries read back as empty strings.
        assertEquals("", SharedUtil.getAESInfo(user, "user_detail"));
        assertEquals("", SharedUtil.getAESInfo(user, "current_pwd"));
        // The settings screen itself closes as the login screen opens.
        assertTrue(setting.isFinishing());
    }

    /** No stored login: the launcher goes on to the login screen. */
    private LoginActivity loginScreen() throws Exception {
        // Setting is_first to "1" skips the guide pages, so the launcher goes straight on to the
        // login screen.
        SharedUtil.commitInfo(app.getSharedPreferences("base_share", Context.MODE_PRIVATE), "is_first", "1");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return next(LoginActivity.class);
    }

    /** Logged in from the launcher, My tab, settings. */
    private SettingActivity settings(String phone, String password) throws Exception {
        withResource(phone, password);
        startLoggedIn(phone, password);
        HomeActivity home = next(HomeActivity.class);
        click(home, R.id.ll_my);
        // The pause gives the My tab time to show before its settings entry is clicked.
        settle(500);
        click(home, R.id.tv_fragment_my_setting);
        return next(SettingActivity.class);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
