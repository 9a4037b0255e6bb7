package com.beltevan.meipobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltevan.meipobang.activity.BaiduMapViewActivity;
import com.beltevan.meipobang.activity.ChatBoardActivity;
import com.beltevan.meipobang.activity.HomeActivity;
import com.beltevan.meipobang.activity.MatrimonialAgencyActivity;
import com.beltevan.meipobang.activity.MatrimonialAgencyAptitudeActivity;
import com.beltevan.meipobang.activity.MatrimonialAgencyEmployeeActivity;
import com.beltevan.meipobang.activity.MatrimonialAgencyPromotePicActivity;
import com.beltevan.meipobang.activity.MeipoDetailsActivity;
import com.beltevan.meipobang.activity.MeipoSingleActivity;
import com.beltevan.meipobang.activity.MeipomenActivity;
import com.beltevan.meipobang.activity.MyMeiyouActivity;
import com.beltevan.meipobang.activity.NewFriendActivity;
import com.beltevan.meipobang.activity.ReportActivity;
import com.beltevan.meipobang.activity.SearchActivity;
import com.beltevan.meipobang.activity.SystemMessageActivity;
import com.beltevan.meipobang.activity.WebViewActivity;
import com.beltevan.meipobang.db.ChatMessage;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.server.Server;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J17, J19, J22, J23, J24: matchmaker profiles, agencies, friends, contacts, friend requests. */
public class FriendsTest extends AppTestBase {
    static final String PW = "pw1234";

    // ---------- J17 ----------
    @Test
    public void meipoProfileAddRemarkDelete() throws Exception {
        JSONObject a = withResource("13930000101", PW);
        JSONObject b = withResource("13930000102", PW);
        // With add_friends set to 1, the add in this test completes at once. In J23, 0403 never
        // gets this flag, and adding 0403 goes through a request instead.
        call("/api.php/userinfo/edit_info", "ucode", b.getString("ucode"), "add_friends", "1");
        HomeActivity home = home("13930000101");
        // my friends -> search -> the other matchmaker's profile
        MyMeiyouActivity friends = myFriends(home);
        friends.findViewById(R.id.bar_right_button2).performClick();
        SearchActivity search = next(SearchActivity.class);
        type(search, R.id.et_query, "13930000102");
        click(search, R.id.ib_search);
        clickRow(list(search), "用户0102");
        MeipoDetailsActivity details = next(MeipoDetailsActivity.class);
        // Waiting here lets b's profile load before its buttons are checked.
        waitFor(() -> text(details, R.id.tv_single_num).equals("1人"));
        assertEquals(app.getString(R.string.mepo_add_friend), text(details, R.id.ll_add_delete_friend));
        assertFalse(shown(details, R.id.bar_right_button));
        // not a friend, not agency staff: no call
        click(details, R.id.ll_call_phone);
        assertEquals("仅媒友间可拨打", ShadowToast.getTextOfLatestToast());
        // No dial intent is started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        click(details, R.id.ll_add_delete_friend);
        waitFor(() -> friendsOf(a).length() == 1);
        assertEquals("1", friendsOf(a).getJSONObject(0).getString("is_friend"));

        // reopened from the friends list: a friend, with remark and delete
        MyMeiyouActivity friends2 = myFriends(home);
        clickRow(list(friends2), "用户0102");
        MeipoDetailsActivity d2 = next(MeipoDetailsActivity.class);
        waitFor(() -> text(d2, R.id.ll_add_delete_friend).equals(app.getString(R.string.meipo_delete_friends)));
        assertTrue(shown(d2, R.id.bar_right_button));
        snap(d2, "title_bar");
        assertEquals(Color.WHITE, ((TextView) d2.findViewById(R.id.bar_right_button)).getCurrentTextColor()); // readable on the dark bar
        click(d2, R.id.ll_call_phone);
        // A friend's call opens the dialer with the number, not a direct call.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13930000102", dial.getDataString());
        click(d2, R.id.ll_chat);
        Intent chat = started(ChatBoardActivity.class);
        assertEquals(b.getString("uid"), ((ChatMessage) chat.getSerializableExtra("obj_send")).getTo_uid());
        click(d2, R.id.ll_report);
        Intent report = started(ReportActivity.class);
        assertEquals(1, report.getIntExtra("type", 0));

        // remark: empty and too short are refused, nothing is sent
        click(d2, R.id.bar_right_button);
        Dialog remark = ShadowDialog.getLatestDialog();
        assertEquals("用户0102", ((TextView) remark.findViewById(R.id.edit_input)).getText().toString());
        ((TextView) remark.findViewById(R.id.edit_input)).setText("  ");
        remark.findViewById(R.id.button2).performClick();
        assertEquals(app.getString(R.string.edituser_input_null), ShadowToast.getTextOfLatestToast());
        ((TextView) remark.findViewById(R.id.edit_input)).setText("ab");
        remark.findViewById(R.id.button2).performClick();
        assertEquals("当前长度不满足要求设置的长度！", ShadowToast.getTextOfLatestToast());
        // The mark is still empty, so neither refused input reached the server.
        assertEquals("", friendsOf(a).getJSONObject(0).getString("mark"));
        ((TextView) remark.findViewById(R.id.edit_input)).setText("老同学");
        remark.findViewById(R.id.button2).performClick();
        waitFor(() -> friendsOf(a).getJSONObject(0).getString("mark").equals("老同学"));
        waitFor(() -> text(d2, R.id.tv_name).equals("老同学"));
        // the friends list reloads on its return
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(friends2, "onResume");
        waitFor(() -> rowWith(list(friends2), "老同学") != null);

        // delete, after confirming
        click(d2, R.id.ll_add_delete_friend);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> friendsOf(a).length() == 0);
        waitFor(() -> text(d2, R.id.ll_add_delete_friend).equals(app.getString(R.string.mepo_add_friend)));
    }

    // ---------- J19 (and J17's agency staff, agency link and singles) ----------
    @Test
    public void agencyDetailsStaffAndPages() throws Exception {
        withResource("13930000201", PW);
        for (int i = 0; i < 11; i++) {
            // %02d of 10..20 gives the phones 13930000210 through 13930000220, all attached to the
            // agency's phone.
            String phone = String.format("139300002%02d", 10 + i);
            account(phone, PW);
            Server.joinAgency(phone, "13800000000");
        }
        HomeActivity home = home("13930000201");
        home.findViewById(R.id.bt_meipomen).performClick();
        MeipomenActivity meipomen = next(MeipomenActivity.class);
        meipomen.findViewById(R.id.rb_matrimonial_agency).performClick();
        clickRow(list(meipomen), "商户名称");
        MatrimonialAgencyActivity agency = next(MatrimonialAgencyActivity.class);
        waitFor(() -> text(agency, R.id.tv_tel).equals("13800000000"));
        assertEquals("红娘婚介所", text(agency, R.id.tv_name));
        assertEquals("北京市朝阳区工体北路1号", text(agency, R.id.tv_address_detail));

        tap(agency, R.id.tv_address);
        BaiduMapViewActivity map = next(BaiduMapViewActivity.class);
        assertEquals("地址", text(map, R.id.tv_title));
        assertEquals("39.9219", map.getIntent().getStringExtra("lat"));
        ViewGroup mapView = (ViewGroup) map.findViewById(R.id.bmapView);
        waitFor(() -> rowWith(mapView, "红娘婚介所") != null);
        assertTrue(rowWith(mapView, "红娘婚介所").getAlpha() > 0.5f); // the address popup is readable
        tap(agency, R.id.tv_aptitude);
        assertEquals(app.getString(R.string.agency_zz), text(next(WebViewActivity.class), R.id.tv_title));
        tap(agency, R.id.tv_promote_pic);
        assertEquals(app.getString(R.string.agency_public_img), text(next(WebViewActivity.class), R.id.tv_title));
        tap(agency, R.id.tv_employee_service);
        WebViewActivity service = next(WebViewActivity.class);
        assertEquals(app.getString(R.string.agency_personalize_service), text(service, R.id.tv_title));
        assertTrue(service.getIntent().getStringExtra("url").endsWith("/api.php/Global/article/id/8"));

        // staff: 12 (the agency and 11 members), 10 a page
        tap(agency, R.id.tv_employee_detail);
        MatrimonialAgencyEmployeeActivity staff = next(MatrimonialAgencyEmployeeActivity.class);
        RecyclerView rv = list(staff);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        rv.scrollToPosition(9);
        settle(200);
        // Paging is triggered from the idle scroll state, and scrollToPosition alone does not
        // report it, so the idle state is reported by hand.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // 12 is the agency plus its 11 members: a first page of 10 and a second page of 2.
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        rv.scrollToPosition(0);
        // rowWith only sees laid-out rows, so the list returns to the top before searching it.
        settle(200);

        // a staff member's profile: calling is allowed, the agency link and the singles open
        clickRow(rv, "用户0210");
        MeipoDetailsActivity member = next(MeipoDetailsActivity.class);
        waitFor(() -> shown(member, R.id.tv_company_name));
        assertEquals("婚介机构：红娘婚介所", text(member, R.id.tv_company_name));
        click(member, R.id.ll_call_phone);
        assertEquals("tel:13930000210", shadowOf(app).getNextStartedActivity().getDataString());
        // the agency page from the profile has only the "id": address and staff still open
        tap(member, R.id.tv_company_name);
        MatrimonialAgencyActivity fromProfile = next(MatrimonialAgencyActivity.class);
        waitFor(() -> text(fromProfile, R.id.tv_tel).equals("13800000000"));
        tap(fromProfile, R.id.tv_address);
        assertEquals("116.4436", started(BaiduMapViewActivity.class).getStringExtra("lng"));
        tap(fromProfile, R.id.tv_employee_detail);
        // The staff list is keyed by sid, which is the same id the agency page was opened with.
        assertEquals(agency.getIntent().getStringExtra("id"), started(MatrimonialAgencyEmployeeActivity.class).getStringExtra("sid"));
        tap(member, R.id.ll_time_schedule);
        assertEquals("用户0210", started(MeipoSingleActivity.class).getStringExtra("name"));

        // opened by nothing in the app: they still open and show
        assertEquals("婚介机构资质", text(Robolectric.buildActivity(MatrimonialAgencyAptitudeActivity.class).setup().get(), R.id.tv_title));
        assertTrue(Robolectric.buildActivity(MatrimonialAgencyPromotePicActivity.class).setup().get().findViewById(R.id.recyclerview_data).isShown());
    }

    // ---------- J22 ----------
    @Test
    public void myFriendsSortedPagedShareAndForward() throws Exception {
        JSONObject a = withResource("13930000301", PW);
        for (int i = 0; i < 11; i++) {
            String phone = String.format("139300003%02d", 10 + i);
            JSONObject f = account(phone, PW);
            call("/api.php/userinfo/edit_info", "ucode", f.getString("ucode"), "add_friends", "1");
            call("/api.php/UserFriend/addFriend", "ucode", a.getString("ucode"), "f_uid", f.getString("uid"));
        }
        HomeActivity home = home("13930000301");
        MyMeiyouActivity friends = myFriends(home);
        RecyclerView rv = list(friends);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        rv.scrollToPosition(9);
        settle(200);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The 11 friends come as a page of 10 and a page of 1.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        // that was the last page: scrolling to its end asks for no further one
        Dialog last = ShadowDialog.getLatestDialog();
        rv.scrollToPosition(10);
        settle(200);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        settle(300);
        assertSame(last, ShadowDialog.getLatestDialog());
        friends.findViewById(R.id.rb_times).performClick();
        // Switching the sort reloads from the first page, so the count drops back to 10.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);

        // share mode: a single goes to a friend as a type 100 chat card
        Resources single = new Gson().fromJson("{\"rid\":\"1\",\"sex\":\"女\",\"age\":\"26\",\"city\":\"北京市\",\"recommendation\":\"温柔顾家\",\"default_img\":\"\"}", Resources.class);
        MyMeiyouActivity share = Robolectric.buildActivity(MyMeiyouActivity.class,
                new Intent(app, MyMeiyouActivity.class).putExtra("share", single)).setup().get();
        waitFor(() -> rowWith(list(share), "用户0310") != null);
        assertFalse(shown(share, R.id.bar_right_button2));
        clickRow(list(share), "用户0310");
        settle(300);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("温柔顾家", ((TextView) preview.findViewById(R.id.text_title)).getText().toString());
        preview.findViewById(R.id.button2).performClick();
        // Logging in as 0310 provides its ucode, because chatTo reads the receiver's history.
        JSONObject f310 = call("/api.php/login/login", "phone", "13930000310", "password", PW).getJSONObject("data");
        waitFor(() -> chatTo(f310, a, 100) != null);
        JSONObject card = new JSONObject(chatTo(f310, a, 100).getString("content"));
        assertTrue(card.getString("url").startsWith("/Uploads/images/"));
        assertEquals("温柔顾家", card.getJSONObject("res").getString("recommendation"));
        // The share screen finishes after sending.
        assertTrue(share.isFinishing());

        // forward mode: a chat message goes to the picked friend
        ChatMessage msg = new ChatMessage();
        msg.setFrom_uid(a.getString("uid"));
        msg.setUid_name("用户0301");
        msg.setContent("转发的话");
        msg.setType(1);
        MyMeiyouActivity forward = Robolectric.buildActivity(MyMeiyouActivity.class,
                new Intent(app, MyMeiyouActivity.class).putExtra("zf", msg)).setup().get();
        waitFor(() -> rowWith(list(forward), "用户0310") != null);
        clickRow(list(forward), "用户0310");
        waitFor(() -> chatTo(f310, a, 1) != null);
        assertEquals("转发的话", chatTo(f310, a, 1).getString("content"));
        // The forward screen finishes after sending.
        assertTrue(forward.isFinishing());
    }

    // ---------- J23 ----------
    @Test
    public void newFriendsFromContacts() throws Exception {
        JSONObject a = withResource("13930000401", PW);
        JSONObject b = account("13930000402", PW);
        account("13930000403", PW);
        // The contacts query then reaches the Contacts provider below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        HomeActivity home = home("13930000401");
        click(home, R.id.ll_message);
        // two contacts have joined, more than the none seen before: the dot shows
        waitFor(() -> shown(home, R.id.v_newfriend));
        // The count of joined contacts is stored, so the dot shows again only when the count
        // grows.
        assertEquals(2, app.getSharedPreferences("base_share", 0).getInt("joinsize", 0));
        click(home, R.id.ll_add_friend);
        assertFalse(shown(home, R.id.v_newfriend));
        NewFriendActivity newFriend = next(NewFriendActivity.class);
        ViewGroup rows = (ViewGroup) newFriend.findViewById(R.id.recyclerview_data);
        waitFor(() -> rowWith(rows, "用户0403") != null);
        assertNotNull(rowWith(rows, "王二"));
        TextView add = rowWith(rows, "用户0403").findViewById(R.id.tv_handle);
        assertEquals(app.getString(R.string.add), add.getText().toString());
        add.performClick();
        // a request to a user who does not take friends freely
        JSONObject c = call("/api.php/login/login", "phone", "13930000403", "password", PW).getJSONObject("data");
        waitFor(() -> call("/api.php/Systemmsg/lists", "ucode", c.getString("ucode")).getJSONArray("data").length() == 1);
        JSONObject req = call("/api.php/Systemmsg/lists", "ucode", c.getString("ucode")).getJSONArray("data").getJSONObject(0);
        // A friend request arrives as a system message of type 21.
        assertEquals(21, req.getInt("type"));
        assertEquals(a.getString("uid"), req.getJSONObject("content").getString("from_uid"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work posted by the dialog's click update the button
        // text before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请求中", add.getText().toString());
        // the head opens the profile
        rowWith(rows, "用户0402").findViewById(R.id.iv_head).performClick();
        assertEquals(b.getString("uid"), ((MeiPoBean) started(MeipoDetailsActivity.class).getSerializableExtra("data")).getUid());
    }

    /** The phone's contacts: a ContentProvider for ContactsContract's authority. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true marks the provider as loaded.
         */
        public boolean onCreate() { return true; }

        /**
         * Uri, selection, arguments and sort order are ignored: every query returns the same three
         * rows.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes its columns from the caller's projection, and every row has two
            // values, so a query must ask for exactly two columns, name then number; MatrixCursor
            // rejects a row of any other width.
            MatrixCursor c = new MatrixCursor(projection);
            // Spaces and dashes in these numbers must still match the accounts 13930000402 and
            // 13930000403. 13930000499 has no account, which is why joinsize ends at 2.
            c.addRow(new Object[]{"张三", "139 3000 0402"});
            c.addRow(new Object[]{"王二", "139-3000-0403"});
            c.addRow(new Object[]{"李四", "13930000499"});
            return c;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String s, String[] a) { return 0; }

        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---------- J24 ----------
    @Test
    public void systemMessagesAgreeAndRefuse() throws Exception {
        JSONObject me = withResource("13930000501", PW);
        JSONObject x = account("13930000502", PW);
        JSONObject y = account("13930000503", PW);
        // me never sets add_friends, so both adds stay pending as requests.
        call("/api.php/UserFriend/addFriend", "ucode", x.getString("ucode"), "f_uid", me.getString("uid"));
        call("/api.php/UserFriend/addFriend", "ucode", y.getString("ucode"), "f_uid", me.getString("uid"));
        HomeActivity home = home("13930000501");
        click(home, R.id.ll_message);
        // the requests arrive as system messages: one chat-list row opens the system messages
        RecyclerView chats = (RecyclerView) home.findViewById(R.id.recyclerview_message);
        waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() > 0 && chats.getChildCount() > 0);
        chats.getChildAt(0).findViewById(R.id.ll_chat_session_container).performClick();
        SystemMessageActivity sys = next(SystemMessageActivity.class);
        ViewGroup rows = (ViewGroup) sys.findViewById(R.id.listview);
        waitFor(() -> rowWith(rows, "用户0503请求添加您为好友") != null);
        rowWith(rows, "用户0503请求添加您为好友").findViewById(R.id.btn_refuse).performClick();
        waitFor(() -> rowWith(rows, "用户0503请求添加您为好友(已拒绝)") != null);
        rowWith(rows, "用户0502请求添加您为好友").findViewById(R.id.btn_agree).performClick();
        waitFor(() -> rowWith(rows, "用户0502请求添加您为好友(已同意)") != null);
        // Only one row has been agreed to, so "(已同意)" finds the row for 0502.
        assertFalse(rowWith(rows, "(已同意)").findViewById(R.id.btn_agree).isShown());
        // each side sees the result
        assertEquals(me.getString("uid"), friendsOf(x).getJSONObject(0).getString("uid"));
        // After the refusal, y has no friend.
        assertEquals(0, friendsOf(y).length());
        assertEquals("用户0501同意了您的好友请求", lastSys(x).getJSONObject("content").getString("content"));
        assertEquals("用户0501拒绝了您的好友请求", lastSys(y).getJSONObject("content").getString("content"));
    }

    // ---------- helpers ----------
    private HomeActivity home(String phone) throws Exception {
        startLoggedIn(phone, PW);
        return next(HomeActivity.class);
    }

    private MyMeiyouActivity myFriends(HomeActivity home) throws Exception {
        click(home, R.id.ll_my);
        // The pause lets the "my" tab appear before its friends entry is clicked.
        settle(500);
        click(home, R.id.ll_my_meiyou);
        return next(MyMeiyouActivity.class);
    }

    /** A click on an xUtils @Event view: it ignores clicks that come within 300 ms of the last one. */
    private static void tap(android.app.Activity a, int id) throws Exception {
        // 350 ms clears the 300 ms window with a 50 ms margin.
        settle(350);
        click(a, id);
    }

    /** The next activity the app starts, without showing it. */
    private Intent started(Class<?> type) throws Exception {
        final Intent[] i = new Intent[1];
        // The lambda cannot assign a local variable, so the intent is held in an array. Each call
        // takes the next started intent off the queue, so the intent is consumed here.
        waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The test fails if the next started activity is of another class.
        assertEquals(type.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    /**
     * The cast is unchecked. The type the caller expects decides what T is, and a mismatch fails
     * at the caller.
     */
    private static <T extends View> T list(android.app.Activity a) {
        View v = a.findViewById(R.id.recyclerview_data);
        return (T) v;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row (direct child of the list) holding a text that contains s. */
    private static View rowWith(ViewGroup list, String s) {
        // The match is a substring match over all text in a row, so a search for "用户0503请求添加您为好友"
        // also finds the row once "(已拒绝)" is appended. Only attached children are searched, so
        // rows scrolled off screen are not found.
        for (int i = 0; i < list.getChildCount(); i++) if (has(list.getChildAt(i), s)) return list.getChildAt(i);
        return null;
    }

    private static boolean has(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    private static void clickRow(final ViewGroup list, final String s) throws Exception {
        waitFor(() -> rowWith(list, s) != null);
        // Each row must contain ll_item, or the click fails with a NullPointerException.
        rowWith(list, s).findViewById(R.id.ll_item).performClick();
    }

    private static JSONArray friendsOf(JSONObject user) throws Exception {
        // Only page 1 is read, and the friends sit under the key "2" of data.
        return call("/api.php/UserFriend/getMyFriend", "ucode", user.getString("ucode"), "page", "1").getJSONObject("data").getJSONArray("2");
    }

    private static JSONObject lastSys(JSONObject user) throws Exception {
        // The first entry of page 1 is taken to be the latest message.
        return call("/api.php/Systemmsg/lists", "ucode", user.getString("ucode"), "page", "1").getJSONArray("data").getJSONObject(0);
    }

    /** The last chat message of a type from one user to another, as the receiver's history shows it. */
    private static JSONObject chatTo(JSONObject to, JSONObject from, int type) throws Exception {
        JSONArray l = call("/api.php/Systemmsg/single_lists", "ucode", to.getString("ucode"), "select_uid", from.getString("uid"), "page", "1", "pagesize", "50").getJSONArray("data");
        JSONObject found = null;
        // Later matches overwrite earlier ones, so this returns the match that comes last in the
        // array. It returns null if none of the first 50 messages has this type.
        for (int i = 0; i < l.length(); i++) if (l.getJSONObject(i).getInt("type") == type) found = l.getJSONObject(i);
        return found;
    }
}
