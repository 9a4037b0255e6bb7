package com.beltevan.meipobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beltevan.meipobang.activity.AddCardImageActivity;
import com.beltevan.meipobang.activity.AddResourceActivity;
import com.beltevan.meipobang.activity.CityActivity;
import com.beltevan.meipobang.activity.HomeActivity;
import com.beltevan.meipobang.activity.MeiyouQuanActivity;
import com.beltevan.meipobang.activity.UserDetailsActivity;
import com.beltevan.meipobang.activity.ImageDetailsActivity;
import com.beltevan.meipobang.activity.MyMeiyouActivity;
import com.beltevan.meipobang.activity.ReportActivity;
import com.beltevan.meipobang.activity.SM_AppleyActivity;
import com.beltevan.meipobang.activity.MyVisitorActivity;
import com.beltevan.meipobang.activity.MeipoDetailsActivity;
import com.beltevan.meipobang.activity.MeipoSingleActivity;
import com.beltevan.meipobang.activity.MyAccountsActivity;
import com.beltevan.meipobang.activity.MyAccountJDActivity;
import com.beltevan.meipobang.activity.MyCollectActivity;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.activity.MySingleActivity;
import com.beltevan.meipobang.activity.PayActivity;
import com.beltevan.meipobang.activity.PublishMeiyouActivity;
import com.beltevan.meipobang.activity.TagChooseActivity;
import com.beltevan.server.Server;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/** Singles: adding, publishing, paying, viewing and listing single resources (J11-J15, J18, J20, J36, collection). */
public class SinglesTest extends AppTestBase {

    @Test
    public void newAccountAddsASingleWithPhotosCardAndWishes() throws Exception {
        JSONObject me = account("13920000001", "pw0001");
        startLoggedIn("13920000001", "pw0001");
        next(HomeActivity.class);
        AddResourceActivity add = next(AddResourceActivity.class);

        // no photo yet: its tip, nothing stored
        click(add, R.id.bt_submit);
        assertEquals("照片至少上传一张", ShadowToast.getTextOfLatestToast());
        pickPhoto(add, lastChild(add, R.id.linear_showpic));
        // Two children: the picked photo and the tile for adding another.
        waitFor(() -> ((ViewGroup) add.findViewById(R.id.linear_showpic)).getChildCount() == 2);
        // a photo, but the required fields are empty
        click(add, R.id.bt_submit);
        assertEquals("请填写必填项", ShadowToast.getTextOfLatestToast());
        // The failed submits above must have stored no single.
        assertEquals(0, mine(me).length());

        // the form: the title readable on the dark bar, age above sex
        snap(add, "add_form");
        assertEquals(Color.WHITE, ((TextView) add.getSupportActionBar().getCustomView().findViewById(R.id.tv_title)).getCurrentTextColor());
        assertTrue(((View) add.findViewById(R.id.tv_age).getParent()).getBottom() <= ((View) add.findViewById(R.id.tv_sex).getParent()).getTop());
        click(add, R.id.sc_img_visible);
        pick(add, R.id.tv_sex, 1);           // 女 -> partner 男; the partner age waits for the age
        pick(add, R.id.tv_age, 12);          // 30岁 -> partner 30-35岁
        pick(add, R.id.tv_nexus, 0);         // 亲友
        assertEquals("30-35岁", ((TextView) add.findViewById(R.id.tv_f_age)).getText().toString());
        pickCity(add, R.id.tv_city, "北京市");
        pickCity(add, R.id.tv_f_city, "上海市");
        pickTag(add, R.id.tv_life_situation, "爱运动", "会做饭");
        pickTag(add, R.id.tv_f_stature, "匀称");

        // certificates: the ID photo (after a failed crop, which uploads nothing) and another, on the card screen
        click(add, R.id.ll_select_card);
        AddCardImageActivity cards = next(AddCardImageActivity.class);
        pickPhoto(cards, cards.findViewById(R.id.iv_card_id), UCrop.RESULT_ERROR);
        pickPhoto(cards, cards.findViewById(R.id.iv_card_id));
        // The form's certificate strip fills while the card screen is still open.
        waitFor(() -> ((ViewGroup) add.findViewById(R.id.linear_showpic_card)).getChildCount() == 1);
        pickPhoto(cards, cards.findViewById(R.id.iv_card_other_1));
        waitFor(() -> ((ViewGroup) add.findViewById(R.id.linear_showpic_card)).getChildCount() == 2);
        cards.finish();

        click(add, R.id.bt_submit);
        PublishMeiyouActivity publish = next(PublishMeiyouActivity.class);
        // Certificates were added, so hav_card must be true.
        assertTrue(publish.getIntent().getBooleanExtra("hav_card", false));
        JSONObject r = call("/api.php/Resources/resources_view", "ucode", me.getString("ucode"),
                "rid", publish.getIntent().getStringExtra("data")).getJSONObject("data");
        assertEquals("女", r.getString("sex"));
        assertEquals("30", r.getString("age"));
        assertEquals("1", r.getString("nexus"));
        assertEquals("北京市", r.getString("city"));
        assertEquals("上海市", r.getString("f_city"));
        assertEquals("男", r.getString("f_sex"));
        assertEquals("1", r.getString("img_visible"));
        assertEquals("爱运动,会做饭", r.getString("life_situation"));
        assertEquals("匀称", r.getString("f_stature"));
        assertTrue(r.getString("imgs").startsWith("/Uploads/images/"));
        // With a single photo, that photo is also the default.
        assertEquals(r.getString("imgs"), r.getString("default_img"));
        assertTrue(r.getString("card_id").startsWith("/Uploads/images/"));
        assertTrue(r.getString("card_other").startsWith("/Uploads/images/"));
        assertEquals("1", call("/api.php/userinfo/my", "ucode", me.getString("ucode")).getJSONObject("data").getString("resources_status"));
        // back from the publish settings to the form: the card screen still holds the other certificate
        publish.onBackPressed();
        click(add, R.id.ll_select_card);
        // A non-null tag marks a certificate slot that still holds its picture.
        assertTrue(next(AddCardImageActivity.class).findViewById(R.id.iv_card_other_1).getTag() != null);
    }


    @Test
    public void rewardPublishOpensPayAndTheBalancePaysIt() throws Exception {
        JSONObject me = account("13920000002", "pw0002");
        // A card_id is given here, so the reward choice is accepted.
        String rid = addRes(me, "sex", "男", "age", "30", "card_id", "/Uploads/images/id.png");
        Server.credit("13920000002", 300);
        PayActivity pay = rewardPublish("13920000002", "pw0002", "100");
        // 100 doubled by btn_add is 200.0.
        assertEquals("200.0", pay.getIntent().getStringExtra("data1"));
        assertEquals("0", res(me, rid).getString("status"));   // not published before it is paid

        click(pay, R.id.rb_account);
        click(pay, R.id.btn_confirm);
        waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // 300 credited minus the 200 paid leaves 100.
        assertEquals("100", my(me).getString("money"));
        assertEquals("1", res(me, rid).getString("status"));
    }

    @Test
    public void alipayAndWechatStayUnpaidAndALowBalanceIsRefused() throws Exception {
        JSONObject me = account("13920000003", "pw0003");
        String rid = addRes(me, "sex", "男", "age", "30", "card_id", "/Uploads/images/id.png");
        PayActivity pay = rewardPublish("13920000003", "pw0003", "50");
        for (int channel : new int[]{R.id.rb_alipay, R.id.rb_wechat}) {
            click(pay, channel);
            click(pay, R.id.btn_confirm);
            waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        String billing = "";
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Billing")) billing += l.msg + "\n";
        // Both channels must have built an order, even though neither payment completes.
        assertTrue(billing, billing.contains("alipay order out_trade_no=MP") && billing.contains("wechat order {"));
        // The doubled reward is 50 x 2 = 100, and the balance is 0.
        click(pay, R.id.rb_account);   // balance 0 < 100
        assertEquals("您的账户余额不足", ShadowToast.getTextOfLatestToast());
        click(pay, R.id.btn_confirm);
        // The refused balance choice does not stay selected, so confirming asks for a payment
        // method again.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // Gives any late callback time to run; the screen must stay open, unpaid and unpublished.
        settle(500);
        assertTrue(!pay.isFinishing());
        assertEquals("0", res(me, rid).getString("status"));
        assertEquals("0", my(me).getString("money"));
    }

    @Test
    public void freePublishNeedsARecommendationAndRewardNeedsTheIdPhoto() throws Exception {
        JSONObject me = account("13920000004", "pw0004");
        String rid = addRes(me, "sex", "女", "age", "26");
        startLoggedIn("13920000004", "pw0004");
        MySingleActivity singles = mySingles(next(HomeActivity.class));
        click(row(singles, R.id.btn_publish));
        PublishMeiyouActivity publish = next(PublishMeiyouActivity.class);
        settle(500);
        click(publish, R.id.rb_money_hua);
        // Without an ID photo the reward choice is refused and the free option stays checked.
        assertEquals("请返回在‘详细信息’-‘证件照’中证添加身份证", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) publish.findViewById(R.id.rb_no_money)).isChecked());
        click(publish, R.id.bt_submit);
        assertEquals("推荐语不可以为空", ShadowToast.getTextOfLatestToast());
        assertEquals("0", res(me, rid).getString("status"));
        type(publish, R.id.edit_input3, "温柔顾家");
        click(publish, R.id.bt_submit);
        waitFor(() -> "1".equals(res(me, rid).getString("status")));
        assertEquals("1", res(me, rid).getString("money_type"));
        assertEquals("温柔顾家", res(me, rid).getString("recommendation"));
    }


    @Test
    public void rewardRefusesAZeroAmountAndTakesADecimalOne() throws Exception {
        addRes(account("13920000016", "pw0016"), "sex", "男", "age", "30", "card_id", "/Uploads/images/id.png");
        startLoggedIn("13920000016", "pw0016");
        click(row(mySingles(next(HomeActivity.class)), R.id.btn_publish));
        PublishMeiyouActivity publish = next(PublishMeiyouActivity.class);
        settle(500);
        click(publish, R.id.rb_money_hua);
        // btn_add is tapped here before the amount is typed; the doubling still applies to the
        // amount submitted.
        click(publish, R.id.btn_add);
        type(publish, R.id.edit_input3, "真诚可靠");
        // An empty field and "00" must both be refused as zero.
        for (String zero : new String[]{"", "00"}) {
            type(publish, R.id.edit_input, zero);
            click(publish, R.id.bt_submit);
            assertEquals("您输入的金额不能为0", ShadowToast.getTextOfLatestToast());
        }
        type(publish, R.id.edit_input, "12.");
        ((TextView) publish.findViewById(R.id.edit_input)).append("5");
        click(publish, R.id.bt_submit);
        assertEquals("25.0", next(PayActivity.class).getIntent().getStringExtra("data1"));
    }

    /** Logs in from the launcher and opens the friends' circle from the Find tab. */
    private MeiyouQuanActivity friendsCircle(String phone, String password) throws Exception {
        startLoggedIn(phone, password);
        HomeActivity home = next(HomeActivity.class);
        click(home, R.id.ll_find);
        waitFor(() -> shown(home, R.id.ll_friends_quan));
        click(home, R.id.ll_friends_quan);
        return next(MeiyouQuanActivity.class);
    }

    @Test
    public void friendsCircleOpensASingleToPraiseCollectShareReportAndApply() throws Exception {
        JSONObject a = poster("13920000005", "4");
        JSONObject b = friendOf(a, "13920000006", "pw0006");
        MeiyouQuanActivity quan = friendsCircle("13920000006", "pw0006");
        click(row(quan, R.id.ll_user));
        UserDetailsActivity d = next(UserDetailsActivity.class);
        String rid = a.getString("rid");
        waitFor(() -> ((TextView) d.findViewById(R.id.tv_title)).getText().toString().endsWith("的单身帮"));

        click(d, R.id.iv_like);
        waitFor(() -> "1".equals(res(b, rid).getString("praise")));
        click(d, R.id.ll_collect);
        // A second collect tap below must undo this one; the server state is checked each time.
        waitFor(() -> "1".equals(res(b, rid).getString("collection")));
        waitFor(() -> "已收藏".equals(((TextView) d.findViewById(R.id.tv_collect)).getText().toString()));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // its reload, which learns it is collected
        click(d, R.id.ll_collect);
        waitFor(() -> "0".equals(res(b, rid).getString("collection")));

        // The first page of the banner holds the first photo, so tapping it opens the photo viewer
        // at a.png.
        click(((ViewGroup) ((ViewGroup) d.findViewById(R.id.convenientBanner)).getChildAt(0)).getChildAt(0));
        ImageDetailsActivity photos = next(ImageDetailsActivity.class);
        assertEquals("http://server.example/Uploads/images/a.png", photos.getIntent().getStringArrayListExtra("imageUrls").get(0));

        click(d, R.id.bar_right_button2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.image_share_wechat_friend_icon));
        boolean shared = false;
        // The wechat share is checked through its ShareSDK log line, which must carry the share
        // path with this rid.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("ShareSDK")) shared |= l.msg.contains("resourcesShare/rid/" + rid);
        assertTrue(shared);
        click(d, R.id.bar_right_button2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.image_share_meipyou));
        assertEquals(rid, ((Resources) next(MyMeiyouActivity.class).getIntent().getSerializableExtra("share")).getRid());

        click(d, R.id.ll_report);
        next(ReportActivity.class);
        click(d, R.id.bt_submit);
        SM_AppleyActivity apply = next(SM_AppleyActivity.class);
        // J15 select mode: pick one of my singles for the application
        click(apply, R.id.btn_addordelte);
        MySingleActivity pickMine = next(MySingleActivity.class);
        click(row(pickMine, R.id.btn_publish));
        // In select mode, tapping the row's publish button hands the single back and closes the
        // list instead of opening publishing.
        assertTrue(pickMine.isFinishing());
        // 30岁 is the age of the single friendOf gives the applicant.
        waitFor(() -> "30岁".equals(((TextView) apply.findViewById(R.id.tv_age_myres)).getText().toString()));
    }

    @Test
    public void ownerEditsAndDeletesASingleAndSeesWhoViewedIt() throws Exception {
        JSONObject a = poster("13920000007", "1");
        String rid = a.getString("rid");
        // The ID photo is stored under a full address rather than a bare /Uploads path, so opening
        // it goes through a real download.
        String card = "https://images.example" + upload(png(new File(app.getCacheDir(), "card.png")));   // the ID photo at its full address
        call("/api.php/Resources/edit_resources", "ucode", a.getString("ucode"), "jsontext",
                "[{\"name\":\"rid\",\"value\":\"" + rid + "\"},{\"name\":\"card_id\",\"value\":\"" + card + "\"}]");
        addRes(a, "sex", "男", "age", "33", "nexus", "1", "money_type", "1");
        JSONObject b = account("13920000008", "pw0008");
        res(b, rid);   // b looks at it
        startLoggedIn("13920000007", "pw0007");
        MySingleActivity singles = mySingles(next(HomeActivity.class));
        // Two singles: the poster's (女, 28) and the one added above (男, 33).
        waitFor(() -> count(singles, R.id.btn_publish) == 2);
        // filter: sex 女
        click(singles, R.id.tv_sex);
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menu);
        menu.performItemClick(null, 1, 1);
        // Only the poster's 女 single passes the filter, so the count drops from 2 to 1.
        waitFor(() -> count(singles, R.id.btn_publish) == 1);

        click(singles, R.id.bar_right_button2);
        MyVisitorActivity visitors = next(MyVisitorActivity.class);
        waitFor(() -> shown(visitors, R.id.tv_nack_name));
        assertEquals(b.getString("nack_name"), ((TextView) visitors.findViewById(R.id.tv_nack_name)).getText().toString());

        click(row(singles, R.id.ll_item));
        UserDetailsActivity d = next(UserDetailsActivity.class);
        waitFor(() -> shown(d, R.id.btn_edit));
        assertTrue(shown(d, R.id.iv_card_other_2));   // both other certificates
        // the owner opens the ID photo: its download's progress shows, then the picture
        click(d, R.id.ll_sfz);
        ImageDetailsActivity photo = next(ImageDetailsActivity.class);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A 20 s wall-clock limit, so a progress text that never shows fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 20000;
        TextView pct;
        while ((pct = (TextView) photo.findViewById(R.id.progress_text)) == null || !pct.getText().toString().endsWith("%")) {
            assertTrue(System.currentTimeMillis() < end);
            // Runs main-looper tasks one at a time, so the progress text can be seen before the
            // picture replaces it. When the looper is idle, the clock moves 5 ms so delayed tasks
            // fall due. The short sleep gives the download thread time to run.
            if (!main.isIdle()) main.runOneTask();   // one step at a time, so the progress is seen before the picture
            else ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            Thread.sleep(2);
        }
        assertTrue(pct.isShown());
        waitFor(() -> shown(photo, R.id.full_image));
        click(d, R.id.btn_edit);
        AddResourceActivity edit = next(AddResourceActivity.class);
        assertEquals("编辑单身资源", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
        type(edit, R.id.tv_f_other, "不吸烟");
        click(edit, R.id.bt_submit);
        waitFor(edit::isFinishing);
        assertEquals("不吸烟", res(a, rid).getString("f_other"));
        assertEquals("北京市", res(a, rid).getString("city"));
        assertEquals("28岁,33岁", res(a, rid).getString("f_age"));   // unchanged fields go back whole
        assertEquals("/Uploads/images/o1.png,/Uploads/images/o2.png", res(a, rid).getString("card_other"));

        click(d, R.id.btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(d::isFinishing);
        assertEquals("-1", res(a, rid).getString("status"));
    }

    @Test
    public void aFriendsSelfSingleIsTakenInAndPublished() throws Exception {
        JSONObject a = poster("13920000009", "4");
        JSONObject b = friendOf(a, "13920000010", "pw0010");
        MeiyouQuanActivity quan = friendsCircle("13920000010", "pw0010");
        click(row(quan, R.id.ll_item));
        MeipoDetailsActivity meipo = next(MeipoDetailsActivity.class);
        waitFor(() -> shown(meipo, R.id.bar_right_button));   // the profile came back: a friend
        click(row(meipo, R.id.ll_time_schedule));
        MeipoSingleActivity theirs = next(MeipoSingleActivity.class);
        click(row(theirs, R.id.tv_shoulta));
        PublishMeiyouActivity publish = next(PublishMeiyouActivity.class);
        String rid = publish.getIntent().getStringExtra("data");
        // Taking in a friend's single creates a new resource owned by the taker; it is not the
        // friend's rid.
        assertTrue(!rid.equals(a.getString("rid")));
        JSONObject mine = res(b, rid);
        assertEquals(b.getString("uid"), mine.getString("uid"));
        // City comes from the friend's single (北京市).
        assertEquals("北京市", mine.getString("city"));
    }

    @Test
    public void frozenRewardIsUnfrozenAfterItsConfirm() throws Exception {
        JSONObject a = account("13920000011", "pw0011");
        String rid = addRes(a, "sex", "女", "age", "25", "card_id", "/Uploads/images/id.png");
        Server.credit("13920000011", 80);
        String order = call("/api.php/Resources/public_resources", "ucode", a.getString("ucode"), "rid", rid, "money_type", "3",
                "number", "2", "term", "1", "money", "40", "recommendation", "好").getJSONObject("data").getString("pay_ordernum");
        call("/api.php/Turnover/pay_ordernum", "ucode", a.getString("ucode"), "order_num", order, "pay_type", "3");
        assertEquals("0", my(a).getString("money"));
        startLoggedIn("13920000011", "pw0011");
        HomeActivity home = next(HomeActivity.class);
        click(home, R.id.ll_my);
        waitFor(() -> shown(home, R.id.ll_accounts));
        click(home, R.id.ll_accounts);
        click(next(MyAccountsActivity.class), R.id.tv_frozen);
        MyAccountJDActivity jd = next(MyAccountJDActivity.class);
        click(row(jd, R.id.btn_jd));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Declining the confirm must leave the frozen amount where it is.
        confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(300);
        assertEquals("0", my(a).getString("money"));
        click(jd, R.id.btn_jd);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming returns all 80 to the balance.
        waitFor(() -> "80".equals(my(a).getString("money")));
        // The unfrozen entry leaves the list.
        waitFor(() -> count(jd, R.id.btn_jd) == 0);
    }

    @Test
    public void myCollectionListsOpensAndUncollects() throws Exception {
        JSONObject a = poster("13920000012", "1");
        JSONObject b = account("13920000013", "pw0013");
        addRes(b, "sex", "男", "age", "30");
        call("/api.php/Resources/collection_add", "ucode", b.getString("ucode"), "rid", a.getString("rid"));
        startLoggedIn("13920000013", "pw0013");
        HomeActivity home = next(HomeActivity.class);
        click(home, R.id.ll_my);
        waitFor(() -> shown(home, R.id.ll_collect));
        click(home, R.id.ll_collect);
        MyCollectActivity collect = next(MyCollectActivity.class);
        click(row(collect, R.id.ll_item));
        assertEquals(a.getString("rid"), ((Resources) next(UserDetailsActivity.class).getIntent().getSerializableExtra("data")).getRid());
        click(collect, R.id.bt_cancel_collection);
        waitFor(() -> "0".equals(res(b, a.getString("rid")).getString("collection")));
        waitFor(() -> count(collect, R.id.bt_cancel_collection) == 0);
    }


    @Test
    public void friendsCircleLoadsTheNextPageAtItsEnd() throws Exception {
        JSONObject a = poster("13920000014", "1");
        // 11 singles here plus the poster's one make 12 in the circle.
        for (int i = 0; i < 11; i++) {
            String rid = addRes(a, "sex", "男", "age", String.valueOf(20 + i));
            call("/api.php/Resources/public_resources", "ucode", a.getString("ucode"), "rid", rid, "money_type", "1", "number", "1",
                    "term", "1", "money", "0", "recommendation", "第" + i + "位");
        }
        friendOf(a, "13920000015", "pw0015");
        MeiyouQuanActivity quan = friendsCircle("13920000015", "pw0015");
        RecyclerView list = (RecyclerView) quan.findViewById(R.id.recyclerview_data);
        // The first page holds 10 entries.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Scrolling to the last loaded row, index 9, must fetch the next page, which brings the
        // list to all 12.
        list.smoothScrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    // ---------- helpers: what a user does on these screens ----------



    /** A user (password "pw" + last 4 digits) with a published single (photo, ID photo, two other certificates, nexus as given) and friends added freely; its rid is under "rid". */
    static JSONObject poster(String phone, String nexus) throws Exception {
        // Passwords follow "pw" plus the last four digits of an 11-digit phone, e.g. "13920000007"
        // gives "pw0007", which is what the tests log in with.
        JSONObject a = account(phone, "pw" + phone.substring(7));
        String rid = addRes(a, "sex", "女", "age", "28", "city", "北京市", "nexus", nexus, "imgs", "/Uploads/images/a.png",
                "default_img", "/Uploads/images/a.png", "img_visible", "0", "card_id", "/Uploads/images/id.png",
                "card_other", "/Uploads/images/o1.png,/Uploads/images/o2.png", "f_sex", "男", "f_age", "28岁,33岁", "f_city", "北京市");
        call("/api.php/Resources/public_resources", "ucode", a.getString("ucode"), "rid", rid, "money_type", "1", "number", "1",
                "term", "1", "money", "0", "recommendation", "爱笑");
        call("/api.php/userinfo/edit_info", "ucode", a.getString("ucode"), "add_friends", "1");
        return a.put("rid", rid);
    }

    /** A new user with a single of his own (男, 30), who adds the poster as a friend. */
    static JSONObject friendOf(JSONObject poster, String phone, String pwd) throws Exception {
        JSONObject b = account(phone, pwd);
        addRes(b, "sex", "男", "age", "30");
        call("/api.php/UserFriend/addFriend", "ucode", b.getString("ucode"), "f_uid", poster.getString("uid"));
        return b;
    }

    /** How many shown views have this id. */
    static int count(Activity a, int id) {
        return count(a.getWindow().getDecorView(), id);
    }

    static int count(View v, int id) {
        // isShown also checks the ancestors, so views inside hidden parents are not counted.
        int n = v.getId() == id && v.isShown() ? 1 : 0;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), id);
        return n;
    }

    /** Uploads a picture as the app's image upload does; returns its path on the backend. */
    static String upload(File f) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app-server.example/api.php/global/uploadimg").openConnection();
        c.setDoOutput(true);
        // The boundary named here must match the "--xx" markers in the body, and the last marker
        // ends in "--".
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
        try (OutputStream out = c.getOutputStream()) {
            out.write("--xx\r\nContent-Disposition: form-data; name=\"images\"; filename=\"p.png\"\r\n\r\n".getBytes("UTF-8"));
            out.write(Files.readAllBytes(f.toPath()));
            out.write("\r\n--xx--\r\n".getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The stored path comes back as data.url, without a host.
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data").getString("url");
        }
    }

    /** Adds a resource for the user through the backend (fields as name, value pairs); returns its rid. */
    static String addRes(JSONObject u, String... kv) throws Exception {
        JSONArray a = new JSONArray();
        // kv must hold name, value pairs; an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) a.put(new JSONObject().put("name", kv[i]).put("value", kv[i + 1]));
        return call("/api.php/Resources/add_resources", "ucode", u.getString("ucode"), "jsontext", a.toString()).getJSONObject("data").getString("rid");
    }

    static JSONObject res(JSONObject u, String rid) throws Exception {
        return call("/api.php/Resources/resources_view", "ucode", u.getString("ucode"), "rid", rid).getJSONObject("data");
    }

    static JSONObject my(JSONObject u) throws Exception {
        return call("/api.php/userinfo/my", "ucode", u.getString("ucode")).getJSONObject("data");
    }

    /** From the app's start: My tab, my singles. */
    MySingleActivity mySingles(HomeActivity home) throws Exception {
        click(home, R.id.ll_my);
        waitFor(() -> shown(home, R.id.ll_single));
        click(home, R.id.ll_single);
        return next(MySingleActivity.class);
    }

    /** From the app's start: my singles, publish the first for a reward of money x 2, submit; the pay screen. */
    PayActivity rewardPublish(String phone, String pwd, String money) throws Exception {
        startLoggedIn(phone, pwd);
        MySingleActivity singles = mySingles(next(HomeActivity.class));
        click(row(singles, R.id.btn_publish));
        PublishMeiyouActivity publish = next(PublishMeiyouActivity.class);
        settle(500);   // its card check
        click(publish, R.id.rb_money_hua);
        type(publish, R.id.edit_input, money);
        click(publish, R.id.btn_add);
        type(publish, R.id.edit_input3, "真诚可靠");
        click(publish, R.id.bt_submit);
        PayActivity pay = next(PayActivity.class);
        // Order numbers start with "MP", as the alipay log line above expects.
        assertTrue(pay.getIntent().getStringExtra("data").startsWith("MP"));
        return pay;
    }

    /** Waits for a list row's view with this id to be shown, and returns the first. */
    static View row(Activity a, int id) throws Exception {
        waitFor(() -> shown(a, id));
        return a.findViewById(id);
    }

    /** My resources as the server has them. */
    static JSONArray mine(JSONObject me) throws Exception {
        return call("/api.php/Resources/user_resources", "ucode", me.getString("ucode")).getJSONArray("data");
    }

    static View lastChild(Activity activity, int id) {
        ViewGroup g = (ViewGroup) activity.findViewById(id);
        // The last child is the tile that adds a photo.
        return g.getChildAt(g.getChildCount() - 1);
    }

    void pickPhoto(Activity activity, View photo) throws Exception {
        pickPhoto(activity, photo, Activity.RESULT_OK);
    }

    /** Taps the photo view, chooses the album, picks a fresh PNG; the crop answers cropResult (its output written only when RESULT_OK). */
    void pickPhoto(Activity activity, View photo, int cropResult) throws Exception {
        // Storage must read as mounted before the tap, or the chooser is not reached.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its storage
        ShadowActivity s = shadowOf(activity);
        while (s.getNextStartedActivityForResult() != null) ; // earlier starts
        click(photo);
        // Item 0 of the chooser must be the album; the ACTION_PICK check below fails otherwise.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent album = s.getNextStartedActivityForResult().intent;
        // The same start is also queued on the application; this takes it off there as well, so
        // that queue does not still hold the album intent.
        shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        s.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(new File(app.getCacheDir(), "album.png")))));
        Intent crop = s.getNextStartedActivityForResult().intent;
        // Also takes the crop start off the application's queue, as for the album.
        shadowOf(app).getNextStartedActivity();
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The cropped file is written only on success, so a failed crop leaves nothing at the
        // output path and nothing gets uploaded.
        if (cropResult == Activity.RESULT_OK) png(new File(out.getPath()));
        s.receiveResult(crop, cropResult, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    static File png(File f) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.MAGENTA);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Opens the option picker of a field, turns its first wheel to index and confirms. */
    static void pick(Activity activity, int id, int index) {
        click(activity, id);
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) d.getWindow().getDecorView();
        // The first NumberPicker found is taken as the first wheel.
        NumberPicker wheel = find(root, NumberPicker.class, null);
        wheel.setValue(index);
        find(root, android.widget.Button.class, "确定").performClick();
    }

    /** Opens the city list from a field and taps the named city. */
    void pickCity(Activity activity, int id, String name) throws Exception {
        click(activity, id);
        CityActivity city = next(CityActivity.class);
        ListView list = (ListView) city.findViewById(R.id.lv_data);
        waitFor(() -> list.getAdapter().getCount() > 1);
        // The search starts at row 1, so a city in row 0 is never matched; the wait above needs at
        // least one row beyond it.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // A fresh row is built from the adapter, and its title is tapped directly.
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.title);
            if (name.equals(title.getText().toString())) {
                title.performClick();
                break;
            }
        }
        // If the name is not in the list, nothing is tapped and this check fails.
        assertEquals(name, ((TextView) activity.findViewById(id)).getText().toString());
    }

    /** Opens the tag chooser from a field, taps the named tags and goes back; with two or more, the picker is saved as target/tag_picker.png. */
    void pickTag(Activity activity, int id, String... picks) throws Exception {
        click(activity, id);
        TagChooseActivity tags = next(TagChooseActivity.class);
        tags.onWindowFocusChanged(true); // its window gains focus, as on the device: the tags are laid out then
        for (String tag : picks) {
            TextView picked = find((ViewGroup) tags.findViewById(R.id.container), TextView.class, tag);
            picked.performClick();
            // picked: filled with the theme colour under white text
            assertEquals(app.getColor(R.color.themeColor), ((GradientDrawable) picked.getBackground()).getColor().getDefaultColor());
        }
        // The snapshot is taken only for two or more picks, after a short settle.
        if (picks.length > 1) {
            settle(100);
            snap(tags, "tag_picker");
        }
        tags.onBackPressed();
        assertEquals(String.join(",", picks), ((TextView) activity.findViewById(id)).getText().toString());
        // The result carries the picks joined by commas, the same text the field shows.
        assertEquals(String.join(",", picks), shadowOf(tags).getResultIntent().getStringExtra("data"));   // as the chooser reads it back
    }

    /** The first view of the type (with the text, if given) under root. */
    static <T extends View> T find(ViewGroup root, Class<T> type, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // When text is given, the match is cast to TextView, so only TextView types may be
            // looked up by text.
            if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
            if (v instanceof ViewGroup) {
                T t = find((ViewGroup) v, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
