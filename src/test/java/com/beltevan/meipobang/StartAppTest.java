package com.beltevan.meipobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: the launcher from the manifest, run to the screen it reaches, printed and saved as target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestBase {
    @Test
    public void launcherShowsTheGuidePagesOnAFirstRun() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity shown = (Activity) Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Each started activity is built in turn until a 3000 ms settle starts nothing more. shown
        // is then the last screen reached.
        for (Intent next; ; ) {
            settle(3000);
            if ((next = shadowOf(app).getNextStartedActivity()) == null) break;
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Showing: " + shown.getClass().getName());
        snap(shown, "start");
        // With no is_first set, the run must stop on the guide pages and not move on to another
        // screen.
        assertTrue(shown instanceof WelcomeActivity);
        assertTrue(shown(shown, R.id.contentPager));
    }
}
