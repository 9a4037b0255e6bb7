package com.beltevan.meipobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beltevan.meipobang.activity.HomeActivity;
import com.beltevan.meipobang.service.MessageService;
import com.beltevan.meipobang.util.SharedUtil;
import com.beltevan.server.Server;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.simple.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the stand-in backend and drives the app's screens as a user would. */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {
    protected Application app;
    protected MessageService messageService;

    /** Keeps the backend out of Robolectric's sandboxes, so that every test class shares its one instance. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Classes in this package are loaded outside the sandbox loader, so their static state
            // survives from one test to the next.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("com.beltevan.server").build();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    @Before
    public void grantPermissions() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This grants every permission the manifest requests, so the app's runtime permission
        // checks pass.
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
    }

    /** A test's activities are never destroyed: drop their EventBus registrations so later tests' events don't reach them. */
    @After
    public void forgetSubscribers() throws Exception {
        // This reaches a private field of the EventBus library by name.
        java.lang.reflect.Field f = EventBus.class.getDeclaredField("subscribers");
        f.setAccessible(true);
        ((java.util.List<?>) f.get(EventBus.getDefault())).clear();
    }

    /** Runs the main looper (and its clock, with the real one) until cond holds. */
    protected static void waitFor(Callable<Boolean> cond) throws Exception {
        // The limit is 20 s of real time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round moves the looper clock 50 ms while only about 20 ms of real time pass, so
            // delayed tasks in the app run ahead of the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked after idling, so even a condition that already holds costs
            // one 50 ms step.
            if (cond.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Lets the app run for a while of real time, looper and clock along. */
    protected static void settle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        // Counted in real time, so the looper clock moves further than millis.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits for the app to start an activity of the given type, and shows it. */
    protected <T extends Activity> T next(Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        // Started intents are taken in order. One that a test leaves unconsumed shows up here and
        // fails the class check.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // The service is created once per test instance, on the first HomeActivity.
        if (type == HomeActivity.class && messageService == null) {
            // the system side of HomeActivity's bindService: the app's MessageService, created as Android would
            messageService = Robolectric.buildService(MessageService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class), messageService.onBind(null));
        }
        // setup() runs create, start and resume and makes the window visible.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** xUtils drops an @Event click that comes within 300 ms of the last one, as a quick double tap: wait past that. */
    protected static void click(View view) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        view.performClick();
    }

    /**
     * This only sets the text; no key events or editor actions are sent.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A call to the stand-in backend, as another device would make it; returns the envelope. */
    protected static JSONObject call(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments are taken as key, value pairs. Values are URL-encoded and keys are not; an odd
        // count throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://app-server.example" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the body turns the request into a POST.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, which fails the calling test.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Registers an account through the backend and returns its user info (with ucode) after logging in. */
    protected static JSONObject account(String phone, String password) throws Exception {
        // The registration code is read back from the server's record for this phone.
        call("/api.php/regist/code", "phone", phone);
        call("/api.php/regist/regist", "phone", phone, "code", Server.lastCode(phone), "password", password);
        return call("/api.php/login/login", "phone", phone, "password", password).getJSONObject("data");
    }

    /** Like account(), with one single resource added, so HomeActivity does not force AddResourceActivity. */
    protected static JSONObject withResource(String phone, String password) throws Exception {
        // Phone numbers must be unique across tests, since one server instance keeps its accounts
        // for the whole run.
        JSONObject user = account(phone, password);
        call("/api.php/resources/add_resources", "ucode", user.getString("ucode"),
                "jsontext", "[{\"name\":\"sex\",\"value\":\"1\"},{\"name\":\"age\",\"value\":\"28\"}]");
        return user;
    }

    /** Stores the phone and password as a past login did, and starts the app from its launcher. */
    protected Activity startLoggedIn(String phone, String password) throws Exception {
        SharedPreferences user = app.getSharedPreferences("user_share", Context.MODE_PRIVATE);
        SharedUtil.commitAESInfo(user, "current_username", phone);
        SharedUtil.commitAESInfo(user, "current_pwd", password);
        SharedUtil.commitInfo(app.getSharedPreferences("base_share", Context.MODE_PRIVATE), "is_first", "1");
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    protected static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }

    /** Draws the activity's window as the screen shows it and saves it as target/NAME.png. */
    protected static void snap(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, and an unlaid-out window has both.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist under the working directory.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Paths given to watchPlainHttp that reached the backend over plain http: passwords, codes and profiles must go over https. */
    protected final List<String> plain = new CopyOnWriteArrayList<>(), watched = new ArrayList<>();

    protected void watchPlainHttp(String... paths) throws Exception {
        for (String p : paths) {
            // createContext rejects a path that already has a context, which is why
            // unwatchPlainHttp removes each one after the test.
            plainServer().createContext(p, ex -> { plain.add(p); new Server().handle(ex); });
            watched.add(p);
        }
    }

    @After
    public void unwatchPlainHttp() throws Exception {
        // JUnit makes a new instance per test, so watched holds only this test's paths.
        for (String p : watched) plainServer().removeContext(p);
    }

    private static HttpServer plainServer() throws Exception {
        // This reads the server's private static field by name.
        Field http = Server.class.getDeclaredField("http");
        http.setAccessible(true);
        return (HttpServer) http.get(null);
    }
}
