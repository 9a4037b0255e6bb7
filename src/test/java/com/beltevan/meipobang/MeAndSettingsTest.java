package com.beltevan.meipobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.beltevan.meipobang.activity.CityActivity;
import com.beltevan.meipobang.activity.HomeActivity;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.fragment.HomeFragment;
import com.beltevan.meipobang.fragment.MyFragment;
import com.beltevan.meipobang.service.LocationService;

import com.beltevan.meipobang.activity.AboutUsActivity;
import com.beltevan.meipobang.activity.EditActivity;
import com.beltevan.meipobang.activity.EditUserinfoActivity;
import com.beltevan.meipobang.activity.FeedbackActivity;
import com.beltevan.meipobang.activity.MyAccountJDActivity;
import com.beltevan.meipobang.activity.MyAccountsActivity;
import com.beltevan.meipobang.activity.PayActivity;
import com.beltevan.meipobang.activity.SetBaseUserinfoActivity;
import com.beltevan.meipobang.activity.SettingActivity;
import com.beltevan.meipobang.service.UpdateVersionService;
import com.beltevan.server.Server;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J6 location, J33 settings, J34 my page, J35 profile setup, my account. */
public class MeAndSettingsTest extends AppTestBase {

    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String my(JSONObject user, String key) throws Exception {
        return call("/api.php/userinfo/my", "ucode", user.getString("ucode")).getJSONObject("data").getString(key);
    }

    /** The system side of startService: the last intent asked for, run on a new service. */
    private LocationService runLocationService() {
        Intent intent = null;
        // Drains the started-service queue and keeps the last intent. If none was started, intent
        // stays null and the next line throws.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) intent = i;
        assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
        // flags 0 and startId 1: the service gets one start command, as it would from the system.
        return Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void locationFixReachesHomeCityPickerAndServer() throws Exception {
        final JSONObject user = withResource("13950000001", "secret1");
        // The test expects the location result to carry these values. They are cleared in finally
        // so later tests don't see them.
        System.setProperty("meipobang.location.city", "杭州市");
        System.setProperty("meipobang.location.lat", "30.27");
        try {
            // Cleared so the location can only come from the service run in this test, not from
            // one left by an earlier test in the singleton.
            CommParam.getInstance().setLocation(null);
            startLoggedIn("13950000001", "secret1");
            HomeActivity home = next(HomeActivity.class);
            final HomeFragment homeFragment = fragment(home, HomeFragment.class);
            click(homeFragment.getView().findViewById(R.id.tv_city));
            final CityActivity city = next(CityActivity.class);
            LocationService service = runLocationService();
            waitFor(() -> "杭州市".equals(my(user, "city_name")));
            waitFor(() -> CommParam.getInstance().getLocation() != null);
            // After one result, the service stops itself.
            assertTrue(shadowOf(service).isStoppedBySelf());
            // 1e-9 tolerance for comparing doubles.
            assertEquals(30.27, CommParam.getInstance().getLocation().getLatitude(), 1e-9);
            assertEquals("杭州市", text(city, R.id.tv_locationcity));
            assertEquals("杭州市", ((TextView) homeFragment.getView().findViewById(R.id.tv_city)).getText().toString());
        } finally {
            System.clearProperty("meipobang.location.city");
            System.clearProperty("meipobang.location.lat");
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What a picker or the crop screen hands back: a small picture written to the file. */
    private static void writePicture(File file) throws Exception {
        // The crop output's folder may not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // An 8x8 PNG; PNG is lossless, so the quality of 100 has no effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void myPageShowsUserAndEditsProfile() throws Exception {
        final JSONObject user = withResource("13950000002", "secret2");
        watchPlainHttp("/api.php/userinfo/edit_info");
        startLoggedIn("13950000002", "secret2");
        HomeActivity home = next(HomeActivity.class);
        click(home, R.id.ll_my);
        final View page = fragment(home, MyFragment.class).getView();
        // The default name ends with the phone's last four digits: 13950000002 gives 用户0002.
        assertEquals("用户0002", text(page, R.id.tv_name));
        assertEquals("尚无评分", text(page, R.id.tv_points));
        assertEquals("成功说媒0次", text(page, R.id.tv_success_num));
        assertEquals("0人", text(page, R.id.tv_friend_count));
        // The one resource made by withResource.
        assertEquals("1人", text(page, R.id.tv_res_count));
        assertEquals(View.GONE, page.findViewById(R.id.tv_company_name).getVisibility());

        click(page.findViewById(R.id.rl_head));
        final EditUserinfoActivity edit = next(EditUserinfoActivity.class);
        assertEquals("13950000002", text(edit, R.id.tv_mobile));
        // nickname: empty gets its tip, a new one is saved and shown on both screens
        click(edit, R.id.rela_nickname);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_input)).setText("");
        dialog.findViewById(R.id.button2).performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.edit_input)).setText("红娘小王");
        dialog.findViewById(R.id.button2).performClick();
        waitFor(() -> "红娘小王".equals(my(user, "nack_name")));
        waitFor(() -> "红娘小王".equals(text(edit, R.id.tv_nickname)) && "红娘小王".equals(text(page, R.id.tv_name)));

        // city: picked from the city list, saved as the address
        click(edit, R.id.tv_city);
        CityActivity city = next(CityActivity.class);
        final ListView list = (ListView) city.findViewById(R.id.lv_data);
        waitFor(() -> list.getAdapter().getCount() > 2);
        // Row 1 is used because row 0 is the hot row.
        View row = list.getAdapter().getView(1, null, list);
        final String name = text(row, R.id.title);
        click(row.findViewById(R.id.title));
        waitFor(() -> name.equals(my(user, "address")));
        assertEquals(name, text(edit, R.id.tv_city));

        // head image: picked from the gallery, cropped with uCrop, uploaded (the phone has its SD card)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(edit, R.id.rela_heard);
        // Item 0 is the gallery; the next line checks for ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(app.getCacheDir(), "gallery.png");
        writePicture(picked);
        // Results are handed back by hand in the order the app asked for them: the pick first,
        // then the crop.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The file at the crop's output URI must exist before the crop result arrives.
        writePicture(new File(out.getPath()));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        waitFor(() -> my(user, "head_img").startsWith("/Uploads/head/"));
        // After all the edits, plain must still print as an empty list; it is filled by the watch
        // set at the start.
        assertEquals("[]", plain.toString());
    }

    /** The last shown dialog with this message that still shows, or null. */
    private static AlertDialog dialogSaying(String message) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null" instead of throwing. The loop keeps
            // the last match.
            if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    /** Presses the dialog's confirm button (its click arrives through the main looper). */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click is posted, so the looper is idled to run it before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in a user with a resource and opens the My tab. */
    private HomeActivity myTab(String phone, String pwd) throws Exception {
        startLoggedIn(phone, pwd);
        HomeActivity home = next(HomeActivity.class);
        click(home, R.id.ll_my);
        return home;
    }

    @Test
    public void settingsSaveSwitchesAndOpenTheirEntries() throws Exception {
        final JSONObject user = withResource("13950000003", "secret3");
        HomeActivity home = myTab("13950000003", "secret3");
        click(fragment(home, MyFragment.class).getView().findViewById(R.id.tv_fragment_my_setting));
        final SettingActivity setting = next(SettingActivity.class);
        assertEquals("13950000003", text(setting, R.id.tv_tel));

        CheckBox push = (CheckBox) setting.findViewById(R.id.cb_push_notify);
        // Push starts checked, and one click must turn msg_open to "0".
        assertTrue(push.isChecked());
        click(push);
        waitFor(() -> "0".equals(my(user, "msg_open")));
        click(setting, R.id.sc_auto_addfriend);
        waitFor(() -> "1".equals(my(user, "add_friends")));

        // the stand-in serves version 1.1, this app is 1.0: the version row offers the download in a browser
        waitFor(() -> "发现新版本".equals(text(setting, R.id.tv_isnew)));
        click(setting, R.id.rl_app_version);
        confirm(dialogSaying("发现新版本"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app-server.example/Uploads/app/meipobang.apk", browser.getDataString());
        click(setting, R.id.rl_pj);
        browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("a.app.qq.com", browser.getData().getHost());
        click(setting, R.id.rl_about);
        assertEquals("版本 1.0", text(next(AboutUsActivity.class), R.id.tv_version));

        click(setting, R.id.rl_feedback);
        final FeedbackActivity feedback = next(FeedbackActivity.class);
        click(feedback, R.id.btn_submit);
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_msg, "希望多些城市");
        click(feedback, R.id.btn_submit);
        waitFor(() -> feedback.isFinishing());
        assertEquals("反馈成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateFromHomeDownloadsAndReportsInNotification() throws Exception {
        withResource("13950000005", "secret5");
        startLoggedIn("13950000005", "secret5");
        next(HomeActivity.class);
        // the update check on reaching home finds 1.1 and asks; "update now" starts the download service
        waitFor(() -> dialogSaying("发现新版本") != null);
        confirm(dialogSaying("发现新版本"));
        Intent intent = null;
        // The same drain as in runLocationService, keeping the last started service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) intent = i;
        assertEquals(UpdateVersionService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(UpdateVersionService.class, intent).create().startCommand(0, 1);
        final android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification with id 0 is read only once isDownloading is false, so the final ticker
        // is seen.
        waitFor(() -> shadowOf(nm).getNotification(0) != null && !UpdateVersionService.isDownloading);
        // the download ran to its check; the stand-in's file is no APK signed as this app, so it is refused
        assertEquals("下载失败", shadowOf(nm).getNotification(0).tickerText);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is the failure action.
        assertEquals("UpdateVersionService.UPDATE_FAIL_ACTION", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void myAccountShowsBalanceTurnoverWithdrawAndUnpaidRecharge() throws Exception {
        final JSONObject user = withResource("13950000004", "secret4");
        // The balance is credited with 100, so the page shows 100元. A withdrawal of 30 leaves 70,
        // and the unpaid recharge of 50 keeps it at 70.
        Server.credit("13950000004", 100);
        HomeActivity home = myTab("13950000004", "secret4");
        click(fragment(home, MyFragment.class).getView().findViewById(R.id.ll_accounts));
        final MyAccountsActivity account = next(MyAccountsActivity.class);
        assertEquals("100元", text(account, R.id.tv_money));
        final ListView list = (ListView) account.findViewById(R.id.listview);
        // With headers, the ListView's adapter counts header rows too, so this position is the
        // first data row.
        waitFor(() -> String.valueOf(list.getAdapter().getItem(list.getHeaderViewsCount())).startsWith("测试充值"));

        click(account, R.id.btn_withdraw);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        type(account, R.id.et_amount, "30");
        click(account, R.id.btn_withdraw);
        waitFor(() -> "70元".equals(text(account, R.id.tv_money)));
        assertEquals("70", my(user, "money"));
        waitFor(() -> String.valueOf(list.getAdapter().getItem(list.getHeaderViewsCount())).startsWith("提现"));

        // recharge: an order paid through Alipay, which the billing stand-in leaves unpaid
        type(account, R.id.et_amount, "50");
        click(account, R.id.btn_recharge);
        PayActivity pay = next(PayActivity.class);
        click(pay, R.id.rb_alipay);
        click(pay, R.id.btn_confirm);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("70", my(user, "money"));

        click(account, R.id.tv_frozen);
        next(MyAccountJDActivity.class);
    }

    @Test
    public void baseUserinfoUploadsHeadAndEditHandsTextBack() throws Exception {
        withResource("13950000006", "secret6");
        startLoggedIn("13950000006", "secret6");
        next(HomeActivity.class);
        // Built directly rather than opened from a screen; it relies on the login made just above.
        SetBaseUserinfoActivity base = Robolectric.buildActivity(SetBaseUserinfoActivity.class).setup().get();
        assertEquals("13950000006", text(base, R.id.tv_phone));
        click(base, R.id.iv_head);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals("me.iwf.photopicker.PhotoPickerActivity", pick.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "head.png");
        writePicture(photo);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        shadowOf(base).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
        waitFor(() -> base.getUserInfo().getHead_img().startsWith("/Uploads/images/"));
        // The served bytes must equal the local file, so the upload is stored byte for byte.
        byte[] served = new URL("http://app-server.example" + base.getUserInfo().getHead_img()).openStream().readAllBytes();
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), served));
        click(base, R.id.rl_name);
        EditActivity edit = next(EditActivity.class);
        click(edit, R.id.btn_submit);
        assertEquals("请输入数据", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_data, " 王小明 ");
        click(edit, R.id.btn_submit);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result is handed back by hand, with the editor's own intent as the request.
        shadowOf(base).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("王小明", text(base, R.id.tv_name));

        click(base, R.id.rl_city);
        CityActivity city = next(CityActivity.class);
        ListView list = (ListView) city.findViewById(R.id.lv_data);
        waitFor(() -> list.getAdapter().getCount() > 2);
        View row = list.getAdapter().getView(1, null, list);
        click(row.findViewById(R.id.title));
        // The city screen's result code and intent are passed on as they are.
        shadowOf(base).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals(text(row, R.id.title), text(base, R.id.tv_city));
    }
}
