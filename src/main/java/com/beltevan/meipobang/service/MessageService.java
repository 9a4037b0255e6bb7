/*
 * Keeps a chat WebSocket open from a background service and saves each incoming message in local
 * storage. initWebSockt connects and arms a 10-second reconnect loop on mHandler. The server's
 * greeting payload triggers websocktLogin. The login reply flushes queued outgoing messages and
 * asks for unread ones. Data payloads pass through onMessageReceiveListener into onMessage, which
 * updates either a per-conversation summary row or an order row, stores the message and tells
 * insertListeners. Bound clients use MessageBinder to send messages and register listeners, and
 * the static messageService points at the running instance.
 */
package com.beltevan.meipobang.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.HomeActivity;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ChatMessage;
import com.beltevan.meipobang.db.ChatMessageImpl;
import com.beltevan.meipobang.db.ChatToUserRecorder;
import com.beltevan.meipobang.db.ChatToUserRecorderImpl;
import com.beltevan.meipobang.db.OrderInfoDaoImpl;
import com.beltevan.meipobang.entity.OrderInfo;
import com.beltevan.meipobang.entity.SendMsg;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.util.Logger;
import com.beltevan.meipobang.util.Messagemanager;
import com.beltevan.meipobang.util.SharedUtil;
import com.beltevan.meipobang.util.SystemUtil;
import com.beltevan.meipobang.util.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MessageService extends Service {

    /**
     * Bridges socket callbacks to the service logic. onDestroy sets it to null, so later callbacks
     * are dropped and the binder's listener methods refuse changes.
     */
    private OnMessageReceiveListener onMessageReceiveListener;
    /**
     * Runs the reconnect loop. It must exist before the first initWebSockt call, because that
     * method checks and posts reconnect messages on it.
     */
    private Handler mHandler;

    private ChatMessageImpl chatMessageDao;
    private ChatToUserRecorderImpl chatToUserRecorderImplDao;
    private OrderInfoDaoImpl orderInfoDao;
    /**
     * Set to true when the server's login reply is recognised in onTextMessage.
     */
    private boolean isWebSocktLogin;

    private MessageBinder messageBinder;
    /**
     * The server address comes from the JVM system property "meipobang.ws", with a fixed fallback
     * when the property is unset.
     */
    private static final String wscUrl = System.getProperty("meipobang.ws", "ws://203.0.113.10:7272");

    /**
     * The what code of the periodic reconnect message.
     */
    private static final int reConnectWebsockt = 1;
    /**
     * One connection object shared by the service and the binder and reused by every reconnect
     * attempt.
     */
    public WebSocketConnection mWsConnection = new WebSocketConnection();

    /**
     * Substring that marks a heartbeat payload; onTextMessage ignores any payload that contains
     * it.
     */
    private static final String pingIdentification = "{\"status\":{\"code\":10002,\"msg\":\"server response\",\"request\":\"\"},\"data\":{\"url\":\"action/pong/ping\"}}";
    /**
     * Substring of the server greeting sent after connecting; seeing it starts the login.
     */
    private static final String successIdentification = "{\"msg\":\" link service \",\"code\":0}";

    /**
     * Points at the running instance: set in onCreate, cleared in onDestroy, and null while no
     * service instance is alive.
     */
    public static MessageService messageService;
    /**
     * Listeners told after each message is stored; the binder keeps duplicates out.
     */
    private List<OnMessageInsertListener> insertListeners = new ArrayList<>();

    /**
     * Created lazily by PlaySound, reset and reused on later calls, and released in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    //断线时要发的消息,登录上后发出
    private List<String> unsentMessages = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The DAOs and the binder are created before the first connection so that callbacks
        // arriving early find them ready.
        chatMessageDao = new ChatMessageImpl(this);
        chatToUserRecorderImplDao = new ChatToUserRecorderImpl(this);
        orderInfoDao = new OrderInfoDaoImpl(this);
        messageService = this;

        messageBinder = new MessageBinder();

        // Receives every parsed message and connection event from the socket handler defined in
        // initWebSockt.
        onMessageReceiveListener = new OnMessageReceiveListener() {
            @Override
            public void OnMessage(ChatMessage chatMessage, boolean reLink) {
                // The sound plays only for live messages (reLink true) that the current user did
                // not send, while the app is in the foreground and the ringer is normal. Offline
                // batches arrive with reLink false and stay silent; background messages get a
                // notification in onMessage instead.
                if (chatMessage.getFrom_uid() != null && getUserInfo() != null) {
                    if (reLink
                            && !chatMessage.getFrom_uid().equals(getUserInfo().getUid())
                            && !SystemUtil.isBackground(MessageService.this.getApplicationContext())) {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                            PlaySound(MessageService.this);
                        }
                    }
                }
                // Runs whether or not the sound played. onMessage drops the message if no user is
                // logged in.
                onMessage(chatMessage);
            }

            @Override
            public void OnChatServiceClose(String reason) {
                Logger.i("MessageSerice", "reason:" + reason);
            }

            @Override
            public void OnChatServiceOpen() {
                // The greeting means the socket is ready for the uid login.
                websocktLogin();
            }
        };

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The loop re-arms itself on every run, so it continues until onDestroy removes
                // pending reconnect messages.
                switch (msg.what) {
                    case reConnectWebsockt:// 重连
                        // Tries to reconnect only while disconnected; when connected the loop only
                        // reschedules.
                        if (mWsConnection != null && !mWsConnection.isConnected()) {
                            initWebSockt();
                        }
                        mHandler.sendEmptyMessageDelayed(reConnectWebsockt, 10000);
                        break;
                }
                return false;
            }
        });

        // First connection attempt; it also starts the reconnect timer.
        initWebSockt();
    }

    /**
     * Routes by message type. System-like types become a single conversation keyed "0".
     * Apply-introduction messages are stored and announced without a summary. Resource messages
     * only raise an EventBus event and are not stored. Every other type is a person-to-person chat
     * whose counterpart is the side that is not the current user.
     */
    private void onMessage(ChatMessage chatMessage) {
        Logger.e(getClass().getName(), "chatmessage:" + new Gson().toJson(chatMessage));
        if (getUserInfo() == null) {//没有登录的用户(如已退出),消息不属于谁,不保存
            return;
        }
        // The summary row belongs to the logged-in user, so rows of different accounts stay apart.
        ChatToUserRecorder chatToUserRecorder = new ChatToUserRecorder();
        chatToUserRecorder.setBelong_uid(getUserInfo().getUid());
        switch (chatMessage.getType()) {
            case Messagemanager.MSG_TYPE_ADD_FRIENDS:
            case Messagemanager.MSG_TYPE_ORDER_INFO:
            case Messagemanager.MSG_TYPE_SYSTEM_NOTIFICATION:
            case Messagemanager.MSG_TYPE_WITHDRAW:
            case Messagemanager.MSG_TYPE_PAY:
            case Messagemanager.MSG_TYPE_ADD_FRIENDS_RESULT:
            case Messagemanager.MSG_TYPE_ADD_FRIENDS_Refuse:
            case Messagemanager.MSG_TYPE_ADD_FRIENDS_Agree: {
                //收到系统消息时直接更新用户的完整信息。
                HttpMethodUtil.method_getUserInfo(MessageService.this);
                try {
                    // For system types the message content is itself a JSON string, and its inner
                    // "content" replaces the message content. When that key is missing, the
                    // summary reads "新消息". If parsing fails, from_uid and the summary content stay
                    // as they were.
                    JSONObject jsonObject = new JSONObject(chatMessage.getContent());
                    // Sender "0" marks a system message, so later checks against the current uid
                    // treat it as incoming.
                    chatMessage.setFrom_uid("0");

                    if (jsonObject.has("content")) {
                        chatMessage.setContent(jsonObject.getString("content"));
                        chatToUserRecorder.setContent(jsonObject.getString("content"));
                    } else {
                        chatToUserRecorder.setContent("新消息");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // All system types share one conversation row keyed "0", titled with a fixed
                // system name and no logo.
                chatToUserRecorder.setChatToUserId("0");
                chatToUserRecorder.setChatTouid_logo("");
                chatToUserRecorder.setChatTouid_name("系统消息");
            }
            break;
            // Stored and sent to listeners only, with no summary row, notification or order
            // update.
            case Messagemanager.MSG_TYPE_APPLY_INTRODUCTION:
                chatMessageDao.insert(chatMessage);
                for (OnMessageInsertListener listener : insertListeners) {
                    listener.OnMessage(chatMessage);
                }
                return;
            default:
                // String.valueOf turns a null sender into "null", which never equals a real uid,
                // so the message counts as incoming. Example: current uid "12"; a message from
                // "12" to "34" gives key "34" with the recipient's logo and name, and a message
                // from "34" also gives key "34" but with the sender's logo and name.
                if (String.valueOf(chatMessage.getFrom_uid()).equals(getUserInfo().getUid())) {
                    chatToUserRecorder.setChatToUserId(chatMessage.getTo_uid());
                    chatToUserRecorder.setChatTouid_logo(chatMessage.getTouid_logo());
                    chatToUserRecorder.setChatTouid_name(chatMessage.getTouid_name());
                } else {
                    chatToUserRecorder.setChatToUserId(chatMessage.getFrom_uid());
                    chatToUserRecorder.setChatTouid_logo(chatMessage.getUid_logo());
                    chatToUserRecorder.setChatTouid_name(chatMessage.getUid_name());
                }

                // The preview is the raw content, except that image, voice and shared-resource
                // messages get fixed placeholder labels.
                chatToUserRecorder.setContent(chatMessage.getContent());
                switch (chatMessage.getType()) {
                    case Messagemanager.MSG_TYPE_IMAGE:
                        chatToUserRecorder.setContent("[图片]");
                        break;

                    case Messagemanager.MSG_TYPE_VOICE:
                        chatToUserRecorder.setContent("[语音]");
                        break;
                    case Messagemanager.MSG_TYPE_SYSTEM_NOTIFICATION: {
                        chatToUserRecorder.setContent("");
                    }
                    break;
                    case Messagemanager.MSG_TYPE_IMAGE_SHARE: {
                        chatToUserRecorder.setContent("[分享单身资源]");
                    }
                    break;
                }
                break;

            // Only tells the home screen to reload, through the EventBus tag "publish_resoure";
            // nothing is stored.
            case Messagemanager.MSG_TYPE_RESOURECE: {
                EventBus.getDefault().post("new", "publish_resoure");// 通知主页更新数据
            }
            return;
        }

        // Every branch that reaches here copies time, read flag and type into the summary.
        chatToUserRecorder.setAddtime(chatMessage.getAddtime());
        chatToUserRecorder.setIs_read(chatMessage.getIs_read());
        chatToUserRecorder.setType(chatMessage.getType());

        // A system notification is shown only while the app is in the background, titled with the
        // conversation name and showing the preview.
        if (SystemUtil.isBackground(this)) {
            addNotification(chatToUserRecorder.getChatTouid_name(), chatToUserRecorder.getContent());
        }

        //不属于订单的消息,更新聊天对象记录
        if (chatMessage.getOid() == null || chatMessage.getOid().equals("") || chatMessage.getOid().equals("0")) {
            // Null, empty and "0" order ids are all turned into "0", so the stored message carries
            // "0" for non-order chats.
            chatMessage.setOid("0");
            // The lookup matches on chat_to_uid alone; the first match is treated as the existing
            // row for this counterpart.
            List<ChatToUserRecorder> chatToUserRecorders = chatToUserRecorderImplDao.rawQuery("select * from t_chatToUserRecorder where chat_to_uid = ?", new String[]{String.valueOf(chatToUserRecorder.getChatToUserId())});
            if (chatToUserRecorders != null && chatToUserRecorders.size() > 0) {
                ChatToUserRecorder oldchatrecorde = chatToUserRecorders.get(0);
                // Reusing the old primary key makes the update overwrite the existing row instead
                // of adding one.
                chatToUserRecorder.setCtid(oldchatrecorde.getCtid());
                // Unread count: 0 while the user is viewing this conversation, unchanged for the
                // user's own messages, and one higher otherwise. Example: old num 3 and an
                // incoming message while another chat is open gives 4.
                String id = CommParam.getInstance().getCur_chatuid();
                if (id != null && id.equals(chatToUserRecorder.getChatToUserId())) {
                    chatToUserRecorder.setNum(0);
                } else {
                    if (chatMessage.getFrom_uid().equals(getUserInfo().getUid())) {
                        chatToUserRecorder.setNum(oldchatrecorde.getNum());
                    } else {
                        chatToUserRecorder.setNum(oldchatrecorde.getNum() + 1);
                    }
                }
                chatToUserRecorderImplDao.update(chatToUserRecorder);
            } else {
                // A new row started by the user's own message begins at 0 unread; otherwise num
                // keeps the recorder's default.
                if (chatMessage.getFrom_uid().equals(getUserInfo().getUid())) {
                    chatToUserRecorder.setNum(0);
                }
                chatToUserRecorderImplDao.insert(chatToUserRecorder);
            }
        } else {
            //更新本地订单数据。
            UserInfo my = getUserInfo();
            // Order-linked message: looks up the stored order with this oid that belongs to the
            // current user.
            List<OrderInfo> orderInfos = orderInfoDao.find(null, "oid=? and belong_uid=?", new String[]{chatMessage.getOid(), my.getUid()}, null, null, null, null);
            //如果本地没有该订单,则重新拉取订单列表

            if (orderInfos != null && orderInfos.size() > 0) {
                OrderInfo orderInfo = orderInfos.get(0);
                orderInfo.setMessage(chatMessage.getContent());
                orderInfo.setCreate_time(chatMessage.getAddtime());
                // Rewrites the stored party that is not the current user. Its name and logo come
                // from whichever side of the message is not the current user, so the order list
                // shows the counterpart's latest profile.
                if (orderInfo.getFrom_uid().equals(my.getUid())) {
                    // The party data is kept as a JSON string column, so it is parsed, changed and
                    // serialised back.
                    UserInfo change_user = new Gson().fromJson(orderInfo.getTo_userinfo_s(), UserInfo.class);
                    if (my.getUid().equals(chatMessage.getFrom_uid())) {
                        change_user.setHead_img(chatMessage.getTouid_logo());
                        change_user.setNack_name(chatMessage.getTouid_name());
                    } else {
                        change_user.setHead_img(chatMessage.getUid_logo());
                        change_user.setNack_name(chatMessage.getUid_name());
                    }
                    orderInfo.setTo_userinfo_s(new Gson().toJson(change_user));

                } else {
                    UserInfo change_user = new Gson().fromJson(orderInfo.getFrom_userinfo_s(), UserInfo.class);
                    if (my.getUid().equals(chatMessage.getFrom_uid())) {
                        change_user.setHead_img(chatMessage.getTouid_logo());
                        change_user.setNack_name(chatMessage.getTouid_name());
                    } else {
                        change_user.setHead_img(chatMessage.getUid_logo());
                        change_user.setNack_name(chatMessage.getUid_name());
                    }
                    orderInfo.setFrom_userinfo_s(new Gson().toJson(change_user));
                }

                // Same placeholder previews as the conversation summary, applied to the order's
                // last message.
                switch (chatMessage.getType()) {
                    case Messagemanager.MSG_TYPE_IMAGE:
                        orderInfo.setMessage("[图片]");
                        break;

                    case Messagemanager.MSG_TYPE_VOICE:
                        orderInfo.setMessage("[语音]");
                        break;
                    case Messagemanager.MSG_TYPE_SYSTEM_NOTIFICATION: {
                        orderInfo.setMessage("");
                    }
                    break;
                }

                //判断是否触发未读设置 如果当前消息是发送给自己的,并且不是与同一用户聊天,则触发。
                if (CommParam.getInstance().getCur_chatoid() != null && CommParam.getInstance().getCur_chatoid().equals(chatMessage.getOid())) {
                    orderInfo.setMsgnum(0);
                } else {
                    if (chatMessage.getFrom_uid().equals(getUserInfo().getUid())) {
                        orderInfo.setMsgnum(orderInfo.getMsgnum());
                    } else {
                        orderInfo.setMsgnum(orderInfo.getMsgnum() + 1);
                    }
                }
                orderInfoDao.update(orderInfo);
            } else {
                // The order is unknown locally, so the order list is fetched in the background.
                // The message itself is still stored below.
                getOrderChatingList(chatMessage);
            }
        }

        // Stored after the summary or order bookkeeping. Listeners get the same object, with its
        // oid already set to "0" for non-order chats.
        chatMessageDao.insert(chatMessage);
        for (OnMessageInsertListener listener : insertListeners) {
            listener.OnMessage(chatMessage);
        }
    }

    //本地没有该消息所属的订单时，拉取订单列表并保存到本地。
    private void getOrderChatingList(ChatMessage chatMessage) {
        // Requests only the first page of 20 orders with status "2" for the current ucode.
        RequestParams params = new RequestParams();
        params.add("status", "2");
        params.add("page", "1");
        params.add("pagesize", "20");
        params.add("ucode", CommParam.getInstance().getUid());
        new MHandler(getApplicationContext(), APIConfig.order_list, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                switch (message.what) {
                    // Only what == 0 is handled; it carries the JSON order list under "data".
                    case 0: {
                        String datainfo = message.getData().getString("data");
                        if (datainfo != null) {
                            final ArrayList<OrderInfo> listData = new Gson().fromJson(datainfo, new TypeToken<List<OrderInfo>>() {
                            }.getType());
                            // The database writes run on a new thread rather than on the callback
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (OrderInfo orderInfo : listData) {
                                        // The nested user objects are serialised into the string
                                        // columns that onMessage later reads and rewrites.
                                        orderInfo.setFrom_userinfo_s(new Gson().toJson(orderInfo.getFrom_userinfo()));
                                        orderInfo.setTo_userinfo_s(new Gson().toJson(orderInfo.getTo_userinfo()));
                                        List<OrderInfo> finddata = orderInfoDao.find(null, "oid=? and belong_uid=?", new String[]{"" + orderInfo.getOid(), getUserInfo().getUid()}, null, null, null, null);
                                        // Inserts only orders not yet stored for this user;
                                        // existing rows are left untouched.
                                        if (finddata.size() <= 0) {
                                            orderInfo.setBelong_uid(getUserInfo().getUid());
                                            // The order that matches the triggering message starts
                                            // with that message as its preview, its time, and one
                                            // unread message.
                                            if (chatMessage.getOid().equals("" + orderInfo.getOid())) {
                                                orderInfo.setMessage(chatMessage.getContent());
                                                orderInfo.setCreate_time(chatMessage.getAddtime());
                                                orderInfo.setMsgnum(1);
                                            }
                                            orderInfoDao.insert(orderInfo);
                                        }
                                    }
                                }
                            }).start();
                        }
                    }
                    break;
                }
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bound client gets the same binder instance.
        return messageBinder;
    }

    //发送websocket登录消息
    private void websocktLogin() {
        // Builds the login JSON by hand, with the uid added unquoted. The server's reply is
        // recognised in onTextMessage by its "online" and "client_id" markers.
        StringBuilder builder = new StringBuilder("{\"url\":\"Action/Login/login_uid\",\"data\":{\"uid\":");
        builder.append(getUserInfo().getUid());
        builder.append("}}");
        messageBinder.getWebSocketConnection().sendTextMessage(builder.toString());
    }

    public class MessageBinder extends Binder {
        /**
         * Gives callers the shared connection; websocktLogin also sends through it.
         */
        public WebSocketConnection getWebSocketConnection() {
            return mWsConnection;
        }

        /**
         * 发送json格式的文本消息
         *
         * @param msgStr
         */
        public void sendJsonMessage(String msgStr) {
            // Connecting is asynchronous, so right after a reconnect attempt the connection is
            // usually still closed and this method does not send or queue the text.
            if (mWsConnection != null && !mWsConnection.isConnected()) {
                initWebSockt();
            }
            if (mWsConnection != null && mWsConnection.isConnected()) {
                mWsConnection.sendTextMessage(msgStr);
            }
        }

        public void sendMessage(int from_uid, int to_uid, String uid_logo, String uid_name, int type, String content) {
            if (mWsConnection != null && !mWsConnection.isConnected()) {
                initWebSockt();
            }
            if (mWsConnection != null && mWsConnection.isConnected()) {
                // String fields go through JSONObject.quote, so quotes and backslashes are
                // escaped; numeric fields are appended raw.
                StringBuilder builder = new StringBuilder("{\"url\":\"Msg/Msgsend/one\",\"data\":{\"from_uid\":");
                builder.append(from_uid);
                builder.append(",\"to_uid\":");
                builder.append(to_uid);
                builder.append(",\"uid_logo\":");
                builder.append(JSONObject.quote(uid_logo));
                builder.append(",\"uid_name\":");
                builder.append(JSONObject.quote(uid_name));
                builder.append(",\"content\":");
                builder.append(JSONObject.quote(content));
                builder.append(",\"type\":");
                builder.append(type);
                builder.append("}}");
                mWsConnection.sendTextMessage(builder.toString());
            }
        }

        /**
         * Asks the server for messages kept while offline. They come back as a JSON array under
         * "data" and are replayed with reLink false.
         */
        public void getNoReadMessage(String uid) {
            if (mWsConnection != null && !mWsConnection.isConnected()) {
                initWebSockt();
            }
            if (mWsConnection != null && mWsConnection.isConnected()) {
                StringBuilder builder = new StringBuilder("{\"url\":\"Msg/Msgget/no_read\",\"data\":{\"uid\":");
                builder.append(uid);
                builder.append("}}");
                mWsConnection.sendTextMessage(builder.toString());
            }
        }

        public void sendMessage(ChatMessage chatMessage) {
            if (mWsConnection != null && !mWsConnection.isConnected()) {
                initWebSockt();
            }
            if (mWsConnection != null) {
                SendMsg sendMsg = new SendMsg();
                // The sender fields are set after setData but before toJson, so the serialised
                // envelope already includes them.
                sendMsg.setData(chatMessage);
                chatMessage.setFrom_uid(getUserInfo().getUid());
                chatMessage.setUid_name(getUserInfo().getNack_name());
                chatMessage.setUid_logo(getUserInfo().getHead_img());
                String msgStr = new Gson().toJson(sendMsg);
                Logger.i("TAG", "msgStr:" + msgStr);
                // While disconnected, the JSON is queued and sent after the next login reply.
                if (mWsConnection.isConnected()) {
                    mWsConnection.sendTextMessage(msgStr);
                } else {//连接是异步的,连上并登录后再发
                    unsentMessages.add(msgStr);
                }
            }
        }

        /**
         * Adds the listener only if it is not already registered and the service has not been torn
         * down. Returns whether it was added.
         */
        public boolean setOnMessageInsertListener(OnMessageInsertListener onMessageInsertListener) {
            boolean flag = false;
            if (insertListeners != null && onMessageReceiveListener != null && !insertListeners.contains(onMessageInsertListener)) {
                insertListeners.add(onMessageInsertListener);
                flag = true;
            }
            return flag;
        }

        /**
         * Removes the listener only if it is registered and the service is still active. Returns
         * whether it was removed.
         */
        public boolean removeOnMessageInsertListener(OnMessageInsertListener onMessageInsertListener) {
            boolean flag = false;
            if (insertListeners != null && onMessageReceiveListener != null && insertListeners.contains(onMessageInsertListener)) {
                insertListeners.remove(onMessageInsertListener);
                flag = true;
            }
            return flag;
        }
    }

    /**
     * 自己被动触发自杀程序
     */
    @Subscriber(tag = "exit")
    private void csuicideMyself(String msg) {
        // Runs when an EventBus event with tag "exit" is posted, and applies the teardown from
        // onDestroy.
        Logger.i("MessageService", "csuicideMyself");
        this.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference and the receive listener makes later socket callbacks skip
        // all message handling.
        messageService = null;
        onMessageReceiveListener = null;
        // Stops the reconnect loop before disconnecting, so it cannot open the socket again.
        mHandler.removeMessages(reConnectWebsockt);
        if (mWsConnection != null && mWsConnection.isConnected()) {
            mWsConnection.disconnect();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Opens the socket only when it is closed. A WebSocketException is only logged; the reconnect
     * timer armed at the end retries 10 seconds later.
     */
    private void initWebSockt() {
        try {
            if (!mWsConnection.isConnected()) {
                mWsConnection.connect(wscUrl, new WebSocketHandler() {
                    @Override
                    public void onOpen() {
                        super.onOpen();
                    }

                    @Override
                    public void onClose(int code, String reason) {
                        super.onClose(code, reason);
                        // Closing only logs through the listener; reconnecting is left to the
                        // handler loop.
                        if (onMessageReceiveListener != null) {
                            onMessageReceiveListener.OnChatServiceClose(reason);
                        }
                    }

                    @Override
                    public void onTextMessage(String payload) {
                        super.onTextMessage(payload);
                        // Checked in order: heartbeat dropped, greeting starts the login, login
                        // reply flushes the queue, and anything else is parsed as data.
                        if (!payload.contains(pingIdentification)) {
                            if (payload.contains(successIdentification)) {//连接服务器成功
                                if (onMessageReceiveListener != null) {
                                    onMessageReceiveListener.OnChatServiceOpen();
                                }
                            } else if (payload.contains("online") && payload.contains("client_id")) {// 登录成功
                                isWebSocktLogin = true;
                                // Queued messages are sent in order and the queue is then cleared,
                                // so none is sent twice.
                                for (String msgStr : unsentMessages) {
                                    mWsConnection.sendTextMessage(msgStr);
                                }
                                unsentMessages.clear();
                                if (messageBinder != null) {// 刷新离线消息
                                    // After login, the server is asked for messages missed while
                                    // offline.
                                    messageBinder.getNoReadMessage(getUserInfo().getUid());
                                }
                            } else {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(payload);
                                    Gson gson = new Gson();
                                    if (jsonObject.has("data")) {// 处理消息
                                        String data = jsonObject.getString("data");
                                        // A "data" value wrapped in square brackets is an offline
                                        // batch, delivered without sound; anything else is one
                                        // live message delivered with reLink true.
                                        if (data.startsWith("[") && data.endsWith("]")) {// 离线消息
                                            List<ChatMessage> listData = new Gson().fromJson(data, new TypeToken<List<ChatMessage>>() {
                                            }.getType());
                                            for (ChatMessage chatMessage : listData) {
                                                if (onMessageReceiveListener != null) {
                                                    onMessageReceiveListener.OnMessage(chatMessage, false);
                                                }
                                            }
                                        } else {// 在线消息
                                            ChatMessage chatMessage = gson.fromJson(data, ChatMessage.class);
                                            if (onMessageReceiveListener != null) {
                                                onMessageReceiveListener.OnMessage(chatMessage, true);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
        if (!mHandler.hasMessages(reConnectWebsockt)) {
            mHandler.sendEmptyMessageDelayed(reConnectWebsockt, 10000);
        }
    }

    /**
     * Called after a message has been stored; bound screens register through MessageBinder.
     */
    public interface OnMessageInsertListener {
        public void OnMessage(ChatMessage chatMessage);
    }

    /**
     * Internal link between the socket handler and the service's message handling.
     */
    public interface OnMessageReceiveListener {
        public void OnMessage(ChatMessage chatMessage, boolean reLink);

        public void OnChatServiceOpen();

        public void OnChatServiceClose(String reason);
    }


    /**
     * Returns the user cached in CommParam, or else decrypts "user_detail" from the "user_share"
     * preferences, parses it and caches it back. Returns null when nothing is saved or parsing
     * fails.
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = CommParam.getInstance().getUser();
        if (userInfo == null) {
            SharedPreferences sharedPreferences = getSharedPreferences("user_share", 0);
            String detail = SharedUtil.getAESInfo(sharedPreferences, "user_detail");
            if (!detail.equals("")) {
                try {
                    userInfo = new Gson().fromJson(detail, UserInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (userInfo != null) {
                    CommParam.getInstance().setUser(userInfo);
                }
            }
        }
        return userInfo;
    }


    /**
     * Plays the default notification tone. One player is reused by resetting it, and prepare runs
     * synchronously. Any failure is only logged and no sound plays.
     */
    public void PlaySound(Context context) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setDataSource(context, notification);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the notification opens HomeActivity with extra "flag" = 2. The pending intent is
     * one-shot.
     */
    private void addNotification(String title, String content) {

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("flag", 2);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentText(content);
        Notification notification = null;
        // build() exists from API 16; older versions use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        // A fixed id is used, so each new notification replaces the previous one instead of
        // stacking.
        nm.notify(Notification_ID_BASE, notification);

    }

    /**
     * The id used for every chat notification.
     */
    private int Notification_ID_BASE = 110;
}
