package com.beltevan.meipobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltevan.meipobang.activity.ChatBoardActivity;
import com.beltevan.meipobang.activity.HomeActivity;
import com.beltevan.meipobang.activity.MyMeiyouActivity;
import com.beltevan.meipobang.db.OrderInfoDaoImpl;
import com.beltevan.meipobang.service.MessageService;
import com.beltevan.meipobang.util.Messagemanager;
import com.beltevan.meipobang.view.AudioRecorderImageView;
import com.rockerhieu.emojicon.emoji.Emojicon;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J25-J32: chat over the websocket, the message tab's order lists and the matchmaking orders. */
public class ChatAndOrdersTest extends AppTestBase {

    /** The other side's device on the chat websocket (API.md §4): logs in by uid and keeps the messages it gets. */
    static class Peer extends WebSocketClient {
        final String uid;
        final List<JSONObject> got = new CopyOnWriteArrayList<>();
        /**
         * Set on the socket thread and read by the test thread.
         */
        volatile boolean online;

        Peer(String uid) throws Exception {
            super(new URI("ws://localhost:7272"));
            this.uid = uid;
            // connectBlocking returns once the handshake is done; login happens after, in
            // onMessage.
            connectBlocking();
            waitFor(() -> online);
        }

        public void onOpen(ServerHandshake handshake) {
        }

        public void onMessage(String frame) {
            try {
                // Frames are matched by substring in this order. The greeting is answered with a
                // login by uid, and a frame with "online" and "client_id" confirms it. Any other
                // frame with a data object is kept.
                if (frame.contains("link service")) send("{\"url\":\"Action/Login/login_uid\",\"data\":{\"uid\":" + uid + "}}");
                else if (frame.contains("online") && frame.contains("client_id")) online = true;
                else if (new JSONObject(frame).optJSONObject("data") != null) got.add(new JSONObject(frame).getJSONObject("data"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        void say(String to, int type, String content) throws Exception {
            // An oid of "0" ties the message to no order.
            say(to, type, content, "0");
        }

        void say(String to, int type, String content, String oid) throws Exception {
            // These tests send type 1 as text, 2 as an image and 4 as voice.
            send(new JSONObject().put("url", "Msg/Msgsend/one").put("data", new JSONObject().put("from_uid", uid).put("to_uid", to)
                    .put("uid_name", "对方").put("uid_logo", "").put("content", content).put("type", type).put("oid", oid)).toString());
        }

        /** Messages others sent to this side. */
        List<JSONObject> received() throws Exception {
            List<JSONObject> l = new ArrayList<>();
            // The server also sends this side its own messages back; they are left out here.
            for (JSONObject m : got) if (!m.getString("from_uid").equals(uid)) l.add(m);
            return l;
        }

        public void onClose(int code, String reason, boolean remote) {
        }

        public void onError(Exception ex) {
        }
    }

    /** The first shown view whose text contains s (null if none). */
    static View find(View root, String s) {
        return find(root, s, false);
    }

    static View find(View root, String s, boolean exact) {
        // The search is depth-first in child order and returns the first shown match. exact
        // compares the whole text instead of a substring.
        if (root instanceof TextView && root.isShown() && (exact ? ((TextView) root).getText().toString().equals(s) : ((TextView) root).getText().toString().contains(s))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), s, exact);
                if (v != null) return v;
            }
        }
        return null;
    }

    static View find(Activity a, String s) {
        return find(a.getWindow().getDecorView(), s);
    }

    /** Clicks the row (the nearest ancestor with a click listener) holding the text. */
    static void tap(Activity a, String s) {
        View v = find(a, s);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** Clicks the button with this text in the dialog now showing. */
    static void pressInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // An exact match keeps a short label such as "确定" from matching a longer one.
        find(d.getWindow().getDecorView(), text, true).performClick();
    }

    static void touch(View v, int action) {
        // A single event at (1, 1), with the same down time and event time.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    /**
     * This is the single currently holding the fixed coordinates. It is static, so it carries over
     * between tests of this class.
     */
    static String[] located;

    /** The user's first single: set to a city (shown in lists) and, with moneyType, published. */
    static String single(JSONObject user, String city, String moneyType, String money) throws Exception {
        String ucode = user.getString("ucode");
        // This always uses the user's first single.
        String rid = call("/api.php/Resources/user_resources", "ucode", ucode).getJSONArray("data").getJSONObject(0).getString("rid");
        call("/api.php/Resources/edit_resources", "ucode", ucode, "jsontext",
                "[{\"name\":\"rid\",\"value\":\"" + rid + "\"},{\"name\":\"city\",\"value\":\"" + city + "\"},{\"name\":\"card_id\",\"value\":\"1\"}]");
        // Only one single at a time holds these coordinates: the previous holder is deleted first.
        if (!city.isEmpty() && moneyType != null) { // where the app's location stand-in puts the user: first on the nearby list (an earlier test's one is taken off)
            if (located != null) call("/api.php/Resources/del_resources", "ucode", located[0], "rid", located[1]);
            located = new String[]{ucode, rid};
            call("/api.php/Resources/edit_resources", "ucode", ucode, "jsontext",
                    "[{\"name\":\"rid\",\"value\":\"" + rid + "\"},{\"name\":\"lat\",\"value\":\"23.135336\"},{\"name\":\"lng\",\"value\":\"113.270793\"}]");
        }
        // With a null moneyType, the single stays unpublished.
        if (moneyType != null) call("/api.php/Resources/public_resources", "ucode", ucode, "rid", rid, "money_type", moneyType,
                "number", "1", "term", "30", "money", money, "recommendation", "推荐");
        return rid;
    }

    /** from applies (through the backend) to introduce its single to to's single; returns the oid. */
    static String apply(JSONObject from, JSONObject to, String message) throws Exception {
        // Both singles get an empty city, so neither ends up on the nearby list. The target is
        // published with type "1" and money "0".
        return call("/api.php/Order/getOrder", "ucode", from.getString("ucode"), "from_rid", single(from, "", null, null),
                "to_rid", single(to, "", "1", "0"), "message", message).getJSONObject("data").getString("oid");
    }

    static JSONObject order(JSONObject user, String oid) throws Exception {
        return call("/api.php/Order/viewOrder", "ucode", user.getString("ucode"), "oid", oid);
    }

    HomeActivity home(String phone, String pwd) throws Exception {
        com.beltevan.meipobang.fragment.HomeFragment.order = ""; // a static: a new app process starts with ""
        startLoggedIn(phone, pwd);
        HomeActivity home = next(HomeActivity.class);
        // Waiting for the socket means messages sent right after this reach the app.
        waitFor(() -> messageService.mWsConnection.isConnected());
        return home;
    }

    /** J25: a message from the other side reaches the chat list; the board sends text with emoji, an image and a voice clip. */
    @Test
    public void chatSendsTextImageAndVoice() throws Exception {
        final JSONObject a = withResource("13940000001", "pw1"), b = withResource("13940000002", "pw2");
        final Peer peer = new Peer(b.getString("uid"));
        final HomeActivity home = home("13940000001", "pw1");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ringer is set to silent so the test can check that an incoming message leaves the
        // mode as it is.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        peer.say(a.getString("uid"), 1, "你好呀");
        click(home, R.id.ll_message);
        waitFor(() -> find(home, "你好呀") != null);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        tap(home, "你好呀");
        final ChatBoardActivity board = next(ChatBoardActivity.class);
        waitFor(() -> find(board, "你好呀") != null);

        type(board, R.id.chat_board_edit, "在吗");
        // U+1F60A is the surrogate pair D83D DE0A in UTF-16, which is the suffix expected below.
        board.onEmojiconClicked(Emojicon.fromCodePoint(0x1f60a));
        click(board, R.id.btn_send);
        waitFor(() -> peer.received().size() == 1 && find(board, "在吗\uD83D\uDE0A") != null);
        assertEquals(1, peer.received().get(0).getInt("type"));
        assertEquals("在吗\uD83D\uDE0A", peer.received().get(0).getString("content"));
        // mine on the right, the other side's on the left
        snap(board, "chat");
        int[] mine = new int[2], theirs = new int[2];
        // Half the window width separates the right-hand bubbles from the left-hand ones.
        int middle = board.getWindow().getDecorView().getWidth() / 2;
        find(board, "在吗\uD83D\uDE0A").getLocationOnScreen(mine);
        find(board, "你好呀").getLocationOnScreen(theirs);
        assertTrue(mine[0] > middle && theirs[0] < middle);

        File photo = new File(app.getCacheDir(), "photo.jpg");
        // The bytes are arbitrary, since only the upload path is checked.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        click(board, R.id.chat_add);
        Intent pick = shadowOf(board).getNextStartedActivityForResult().intent;
        shadowOf(board).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        waitFor(() -> peer.received().size() == 2);
        assertEquals(2, peer.received().get(1).getInt("type"));
        assertTrue(peer.received().get(1).getString("content").startsWith("/Uploads/images/"));
        settle(300);
        assertTrue(photo.exists()); // the picked photo is the user's own file: it stays
        // a long press on the picture opens the bubble menu only, not the picture too
        final RecyclerView list = (RecyclerView) board.findViewById(R.id.chat_listview);
        // Position 2 is the third bubble: the received text, the sent text, then the picture.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        View picture = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chat_receive_content_layout);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        touch(picture, MotionEvent.ACTION_DOWN);
        // The press is held well past the long-press timeout.
        settle(1500);
        touch(picture, MotionEvent.ACTION_UP);
        settle(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        click(board, R.id.iv_chat_voice);
        assertTrue(shown(board, R.id.chat_voice));
        AudioRecorderImageView recorder = (AudioRecorderImageView) board.findViewById(R.id.chat_voice);
        touch(recorder, MotionEvent.ACTION_DOWN);
        // The recorder's private file path is read so the recording can be written where it will
        // be sent from.
        Field path = AudioRecorderImageView.class.getDeclaredField("mFilePath");
        path.setAccessible(true);
        Files.write(new File((String) path.get(recorder)).toPath(), new byte[]{4, 5, 6}); // what the microphone recorded
        touch(recorder, MotionEvent.ACTION_UP);
        waitFor(() -> peer.received().size() == 3);
        assertEquals(4, peer.received().get(2).getInt("type"));
        assertTrue(peer.received().get(2).getString("content").startsWith("/Uploads/sound/"));

        // written while the socket is down: it goes once the socket is back
        messageService.mWsConnection.disconnect();
        waitFor(() -> !messageService.mWsConnection.isConnected());
        type(board, R.id.chat_board_edit, "断线时写的");
        click(board, R.id.btn_send);
        waitFor(() -> peer.received().size() == 4);
        assertEquals("断线时写的", peer.received().get(3).getString("content"));
        // the service ends (HomeActivity unbinds it): its socket stays closed
        messageService.onDestroy();
        // Advancing the looper 11 s lets any delayed reconnect run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        settle(1000);
        assertFalse(messageService.mWsConnection.isConnected());
        peer.close();
    }

    /** J25 rules: an empty message is not sent; the bubble menu copies, forwards and deletes; a message in the background shows a notification. */
    @Test
    public void chatRules() throws Exception {
        final JSONObject a = withResource("13940000003", "pw1"), b = withResource("13940000004", "pw2");
        final Peer peer = new Peer(b.getString("uid"));
        final HomeActivity home = home("13940000003", "pw1");
        peer.say(a.getString("uid"), 1, "第一句");
        click(home, R.id.ll_message);
        waitFor(() -> find(home, "第一句") != null);
        tap(home, "第一句");
        final ChatBoardActivity board = next(ChatBoardActivity.class);
        waitFor(() -> find(board, "第一句") != null);

        // Text of spaces only counts as empty.
        type(board, R.id.chat_board_edit, "   ");
        click(board, R.id.btn_send);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        settle(500);
        // The pause gives a wrongly sent message time to arrive.
        assertEquals(0, peer.received().size());

        View bubble = find(board, "第一句");
        while (!bubble.hasOnClickListeners()) bubble = (View) bubble.getParent();
        bubble.performLongClick();
        pressInDialog("复制");
        assertEquals("第一句", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        bubble.performLongClick();
        pressInDialog("转发");
        Intent forward = shadowOf(app).getNextStartedActivity();
        assertEquals(MyMeiyouActivity.class.getName(), forward.getComponent().getClassName());
        // The forward screen gets the message in the "zf" extra.
        assertNotNull(forward.getSerializableExtra("zf"));
        bubble.performLongClick();
        pressInDialog("删除");
        settle(300);
        assertNull(find(board, "第一句"));
        // The delete also removes the message from the local table.
        assertEquals(0, new com.beltevan.meipobang.db.ChatMessageImpl(app).rawQuery("select * from t_chatMessage where content = ?", new String[]{"第一句"}).size());

        // With this process listed in the background, an incoming message should produce a
        // notification.
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));
        peer.say(a.getString("uid"), 1, "在后台收到");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals("在后台收到", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());

        // logged out: a message still on its way belongs to no one here and is dropped
        click(home, R.id.ll_my);
        settle(500);
        click(home, R.id.tv_fragment_my_setting);
        click(next(com.beltevan.meipobang.activity.SettingActivity.class), R.id.btn_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Nothing is asserted here; the test only requires that this message is handled without
        // throwing.
        peer.say(a.getString("uid"), 1, "退出后");
        settle(500);
        peer.close();
    }

    /** J26: the message tab lists waiting, chatting and ended orders from the backend, with the counts; ended orders can be cleared. */
    @Test
    public void messageTabOrderLists() throws Exception {
        JSONObject a = withResource("13940000011", "pw"), b = withResource("13940000012", "pw"),
                c = withResource("13940000013", "pw"), d = withResource("13940000014", "pw");
        // One order for each tab: b's is waiting, c's is agreed (status 3), and d's is agreed and
        // then failed.
        apply(b, a, "等你回复");
        String chatting = apply(c, a, "正在聊");
        call("/api.php/Order/agreeOrder", "ucode", a.getString("ucode"), "oid", chatting, "status", "3");
        String ended = apply(d, a, "已结束");
        call("/api.php/Order/agreeOrder", "ucode", a.getString("ucode"), "oid", ended, "status", "3");
        call("/api.php/Order/failOrder", "ucode", d.getString("ucode"), "oid", ended);
        final HomeActivity home = home("13940000011", "pw");
        click(home, R.id.ll_message);

        click(home, R.id.tv_msg_chat_complete);   // left before its reply: no loading dialog stays behind
        click(home, R.id.tv_msg_chat_wait);
        waitFor(() -> find(home, "等你回复") != null);
        settle(300);
        // No loading dialog may still be showing.
        for (Dialog shownDialog : ShadowDialog.getShownDialogs()) assertFalse(shownDialog instanceof ProgressDialog && shownDialog.isShowing());
        assertNotNull(find(home, "用户0012"));
        assertNull(find(home, "正在聊"));
        click(home, R.id.tv_msg_chatting);
        waitFor(() -> find(home, "正在聊") != null);
        assertNotNull(find(home, "用户0013"));
        // a new application raises the waiting tab's dot; agreed on another device, a pull on this tab brings it in
        String later = apply(d, a, "后来聊");
        // The waiting tab's dot must show for the new application.
        waitFor(() -> shown(home, R.id.v_waitnum));
        call("/api.php/Order/agreeOrder", "ucode", a.getString("ucode"), "oid", later, "status", "3");
        View list = home.findViewById(R.id.recyclerview_message);
        long t = SystemClock.uptimeMillis();
        // A 590 px downward drag is sent straight to the list to trigger a pull refresh.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 600, 0));
        waitFor(() -> find(home, "后来聊") != null);
        click(home, R.id.tv_msg_chat_complete);
        waitFor(() -> find(home, "已结束") != null);
        // The single ended order failed, so the counts read one failed and none succeeded.
        assertEquals("1人", ((TextView) home.findViewById(R.id.tv_order_failed_num)).getText().toString());
        assertEquals("0人", ((TextView) home.findViewById(R.id.tv_order_success_num)).getText().toString());

        click(home, R.id.ib_delete);
        pressInDialog("确定");
        waitFor(() -> find(home, "已结束") == null);
        // Clearing also empties the server's status "4" list.
        assertEquals(0, call("/api.php/Order/listOrder", "ucode", a.getString("ucode"), "status", "4").getJSONArray("data").length());
    }

    /** J26: the message tab waits for a message service that binds late. */
    @Test
    public void messageTabWaitsForALateService() throws Exception {
        withResource("13940000015", "pw");
        Messagemanager.getInstance().UnBindService(app); // as HomeActivity's onDestroy: no binder from an earlier start
        // With the service unbindable, the tab has to cope with no binder.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MessageService.class));
        HomeActivity home = home("13940000015", "pw");
        settle(4500); // past the tab's first two 2 s waits
        click(home, R.id.ll_message);
        // The order tabs show even without the service.
        assertTrue(shown(home, R.id.rg_order));
    }

    /** J27: from a single on the home list, pick one of my singles and apply; the applied dialog shows. */
    @Test
    public void applyForIntroduction() throws Exception {
        JSONObject a = withResource("13940000021", "pw"), b = withResource("13940000022", "pw");
        single(a, "甲城", null, null);
        // b's single is published free and takes the fixed coordinates, which puts it first on the
        // home list.
        single(b, "乙城", "1", "0");
        final HomeActivity home = home("13940000021", "pw");
        waitFor(() -> find(home, "乙城") != null);
        tap(home, "乙城");
        Activity details = next(com.beltevan.meipobang.activity.UserDetailsActivity.class);
        click(details, R.id.bt_submit);
        final Activity apply = next(com.beltevan.meipobang.activity.SM_AppleyActivity.class);
        click(apply, R.id.btn_addordelte);
        final Activity mine = next(com.beltevan.meipobang.activity.MySingleActivity.class);
        waitFor(() -> find(mine, "甲城") != null);
        find(mine, mine.getString(R.string.select)).performClick();
        waitFor(() -> shown(apply, R.id.btn_handle));
        type(apply, R.id.edit_input, "很般配");
        click(apply, R.id.btn_handle);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), apply.getString(R.string.sm_apply_suc)) != null);
        // The applicant's status "1" list holds this application.
        JSONObject o = call("/api.php/Order/listOrder", "ucode", a.getString("ucode"), "status", "1").getJSONArray("data").getJSONObject(0);
        assertEquals("很般配", o.getString("message"));
        assertEquals(b.getString("uid"), o.getString("to_uid"));
    }

    /** J27 rules: no recommendation gives a tip and sends nothing; a paid single opens PayActivity with the order number. */
    @Test
    public void applyRules() throws Exception {
        JSONObject a = withResource("13940000023", "pw"), b = withResource("13940000024", "pw");
        single(a, "丙城", null, null);
        // With money type "2" and money "100", applying opens payment instead of creating an
        // order.
        single(b, "丁城", "2", "100");
        final HomeActivity home = home("13940000023", "pw");
        waitFor(() -> find(home, "丁城") != null);
        tap(home, "丁城");
        Activity details = next(com.beltevan.meipobang.activity.UserDetailsActivity.class);
        // This gives the details time to load before submitting.
        settle(500);
        click(details, R.id.bt_submit);
        final Activity apply = next(com.beltevan.meipobang.activity.SM_AppleyActivity.class);
        click(apply, R.id.btn_addordelte);
        final Activity mine = next(com.beltevan.meipobang.activity.MySingleActivity.class);
        waitFor(() -> find(mine, "丙城") != null);
        find(mine, mine.getString(R.string.select)).performClick();
        settle(500);
        click(apply, R.id.btn_handle);
        assertEquals("请输入推荐语", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.edit_input, "付费介绍");
        click(apply, R.id.btn_handle);
        Intent pay = waitForStart(com.beltevan.meipobang.activity.PayActivity.class);
        assertEquals("100", pay.getStringExtra("data1"));
        assertTrue(pay.getStringExtra("data").startsWith("MP"));
        // The server lists no order before payment.
        assertEquals(0, call("/api.php/Order/listOrder", "ucode", a.getString("ucode"), "status", "1").getJSONArray("data").length());
    }

    /** J28: the receiver agrees (chat opens) or refuses from the waiting list; the applicant cancels its own application. */
    @Test
    public void handleApplications() throws Exception {
        JSONObject a = withResource("13940000031", "pw"), b = withResource("13940000032", "pw"),
                c = withResource("13940000033", "pw"), d = withResource("13940000034", "pw");
        String agreed = apply(b, a, "请同意");
        String refused = apply(c, a, "请拒绝");
        // a is the applicant here, so only cancelling is offered.
        String mine = apply(a, d, "我申请的");
        final HomeActivity home = home("13940000031", "pw");
        click(home, R.id.ll_message);
        click(home, R.id.tv_msg_chat_wait);
        waitFor(() -> find(home, "请同意") != null);

        tap(home, "请同意");
        Activity handle = next(com.beltevan.meipobang.activity.SM_HandleAppleyActivity.class);
        settle(500);
        click(handle, R.id.btn_handle_agree);
        next(ChatBoardActivity.class);
        // Agreeing sets status 3.
        assertEquals(3, order(a, agreed).getJSONObject("data").getInt("status"));

        waitFor(() -> find(home, "请同意") == null);
        tap(home, "请拒绝");
        handle = next(com.beltevan.meipobang.activity.SM_HandleAppleyActivity.class);
        settle(500);
        click(handle, R.id.btn_handle_disaggre);
        waitFor(() -> find(home, "请拒绝") == null);
        // Refusing sets status 2.
        assertEquals(2, order(a, refused).getJSONObject("data").getInt("status"));

        tap(home, "我申请的");
        handle = next(com.beltevan.meipobang.activity.SM_HandleAppleyActivity.class);
        final Activity h = handle;
        waitFor(() -> shown(h, R.id.btn_cancle));
        click(handle, R.id.btn_cancle);
        pressInDialog("确定");
        waitFor(() -> find(home, "我申请的") == null);
        // The server answers code 1 for the cancelled order.
        assertEquals(1, order(a, mine).getInt("code"));
    }

    /** J26/J29: in an order chat, marking success (after the other side did) ends the order and opens grading; marking failure ends it. */
    @Test
    public void concludeOrderChat() throws Exception {
        JSONObject a = withResource("13940000041", "pw"), b = withResource("13940000042", "pw"), c = withResource("13940000043", "pw");
        String won = apply(b, a, "会成功");
        String lost = apply(c, a, "会失败");
        call("/api.php/Order/agreeOrder", "ucode", a.getString("ucode"), "oid", won, "status", "3");
        call("/api.php/Order/agreeOrder", "ucode", a.getString("ucode"), "oid", lost, "status", "3");
        // The other side marks success first, so a's mark ends the order with status 5.
        call("/api.php/Order/successOrder", "ucode", b.getString("ucode"), "oid", won);
        final HomeActivity home = home("13940000041", "pw");
        // a message for one of the two before the tab first opens: both are cached as the user's
        Peer peer = new Peer(c.getString("uid"));
        peer.say(a.getString("uid"), 1, "会失败吗", lost);
        // The local cache then holds both orders under a's uid.
        waitFor(() -> new OrderInfoDaoImpl(app).find(null, "belong_uid = ?", new String[]{a.getString("uid")}, null, null, null, null).size() == 2);
        // The cached order keeps c's single as from_rid.
        assertEquals(single(c, "", null, null), new OrderInfoDaoImpl(app).find(null, "oid = ?", new String[]{lost}, null, null, null, null).get(0).getFrom_rid());
        peer.close();
        click(home, R.id.ll_message);
        click(home, R.id.tv_msg_chatting);
        waitFor(() -> find(home, "会成功") != null);

        tap(home, "会成功");
        ChatBoardActivity board = next(ChatBoardActivity.class);
        settle(500);
        click(board, R.id.btn_sm_suc);
        Intent grade = waitForStart(com.beltevan.meipobang.activity.SM_GradeActivity.class);
        // The grade screen gets b's uid in data1.
        assertEquals(b.getString("uid"), grade.getStringExtra("data1"));
        assertEquals(5, order(a, won).getJSONObject("data").getInt("status"));
        assertTrue(board.isFinishing());

        waitFor(() -> find(home, "会成功") == null);
        tap(home, "会失败");
        board = next(ChatBoardActivity.class);
        settle(500);
        click(board, R.id.btn_sm_fail);
        final ChatBoardActivity failed = board;
        waitFor(failed::isFinishing);
        assertEquals(4, order(a, lost).getJSONObject("data").getInt("status"));
    }

    /** J30: grading the other matchmaker of an ended order from the ended list. */
    @Test
    public void gradeOtherMatchmaker() throws Exception {
        JSONObject a = withResource("13940000051", "pw"), b = withResource("13940000052", "pw");
        String oid = apply(b, a, "评价我");
        call("/api.php/Order/agreeOrder", "ucode", a.getString("ucode"), "oid", oid, "status", "3");
        call("/api.php/Order/failOrder", "ucode", b.getString("ucode"), "oid", oid);
        final HomeActivity home = home("13940000051", "pw");
        click(home, R.id.ll_message);
        click(home, R.id.tv_msg_chat_complete);
        waitFor(() -> find(home, "评价我") != null && shown(home, R.id.btn_grade));
        click(home, R.id.btn_grade);
        final Activity grade = next(com.beltevan.meipobang.activity.SM_GradeActivity.class);
        waitFor(() -> find(grade, "用户0052") != null);
        ((android.widget.RatingBar) grade.findViewById(R.id.ratingBar)).setRating(4);
        click(grade, R.id.tv_submit);
        waitFor(grade::isFinishing);
        assertEquals("4", call("/api.php/user/userView", "ucode", a.getString("ucode"), "uid", b.getString("uid")).getJSONObject("data").getString("user_integral"));
        // The grade button hides once grading is done.
        waitFor(() -> !shown(home, R.id.btn_grade));
    }

    /** J31: an ended order's details and its chat history. */
    @Test
    public void endedOrderDetailsAndHistory() throws Exception {
        JSONObject a = withResource("13940000061", "pw"), b = withResource("13940000062", "pw");
        String oid = apply(b, a, "看记录");
        call("/api.php/Order/agreeOrder", "ucode", a.getString("ucode"), "oid", oid, "status", "3");
        Peer peer = new Peer(b.getString("uid"));
        // This message is tied to the order, so it appears in the order's history. The pause lets
        // it reach the server before the socket closes.
        peer.say(a.getString("uid"), 1, "订单里的话", oid);
        settle(300);
        peer.close();
        call("/api.php/Order/failOrder", "ucode", b.getString("ucode"), "oid", oid);
        final HomeActivity home = home("13940000061", "pw");
        click(home, R.id.ll_message);
        click(home, R.id.tv_msg_chat_complete);
        waitFor(() -> find(home, "看记录") != null);
        tap(home, "看记录");
        final Activity suc = next(com.beltevan.meipobang.activity.SM_SUCActivity.class);
        assertNotNull(find(suc, "说媒失败"));
        waitFor(() -> find(suc, "用户0062") != null);
        ((com.beltevan.meipobang.activity.BaseActivity) suc).getSupportActionBar().getCustomView().findViewById(R.id.bar_right_button).performClick();
        final Activity history = next(com.beltevan.meipobang.activity.ChatHistoryActivity.class);
        waitFor(() -> find(history, "订单里的话") != null);
    }

    /** J32: reporting the other matchmaker and single of an ended order with reasons and text. */
    @Test
    public void reportFromEndedOrder() throws Exception {
        JSONObject a = withResource("13940000071", "pw"), b = withResource("13940000072", "pw");
        String oid = apply(b, a, "举报他");
        // A refused order (status 2) is also listed on the ended tab.
        call("/api.php/Order/agreeOrder", "ucode", a.getString("ucode"), "oid", oid, "status", "2");
        final HomeActivity home = home("13940000071", "pw");
        click(home, R.id.ll_message);
        click(home, R.id.tv_msg_chat_complete);
        waitFor(() -> find(home, "举报他") != null);
        tap(home, "举报他");
        final Activity suc = next(com.beltevan.meipobang.activity.SM_SUCActivity.class);
        waitFor(() -> find(suc, "用户0072") != null);
        click(suc, R.id.btn_report);
        final Activity report = next(com.beltevan.meipobang.activity.ReportActivity.class);
        click(report, R.id.tv_commit_report);
        // Submitting with no reason checked shows a tip and sends nothing.
        assertEquals("请选择举报理由", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) report.findViewById(R.id.cb_1)).setChecked(true);
        ((android.widget.CheckBox) report.findViewById(R.id.cb_3)).setChecked(true);
        type(report, R.id.et_content, "资料不实");
        click(report, R.id.tv_commit_report);
        waitFor(report::isFinishing);
        // This reads the server's private store to get the latest report.
        Field api = com.beltevan.server.Server.class.getDeclaredField("api");
        api.setAccessible(true);
        Object store = api.get(null);
        Field reports = store.getClass().getDeclaredField("reports");
        reports.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<java.util.Map<String, Object>> l = (List<java.util.Map<String, Object>>) reports.get(store);
        java.util.Map<String, Object> r = l.get(l.size() - 1);
        assertEquals(b.getString("uid"), r.get("to_uid"));
        assertEquals(single(b, "", null, null), r.get("rid"));
        assertEquals("资料不实", r.get("content"));
        // report_type joins the checked labels with a comma, in checkbox order.
        assertEquals(((android.widget.CheckBox) report.findViewById(R.id.cb_1)).getText() + "," + ((android.widget.CheckBox) report.findViewById(R.id.cb_3)).getText(), r.get("report_type"));
    }

    /** Waits for the app to start this activity and returns its intent (without showing it). */
    Intent waitForStart(Class<?> type) throws Exception {
        // Like next(), but the activity is not built.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }
}
