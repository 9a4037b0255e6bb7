/*
 * Keeps one process-wide manager that binds to MessageService and exposes its binder, plus numeric
 * codes that tell message types apart. BindService stores the context and loads the current user,
 * then binds; when the connection arrives the binder is kept and the registered callback fires.
 * Set the callback with setServiceConnection before binding, and read getMessageBinder only after
 * that callback, since it is null until then and again after UnBindService.
 */
package com.beltevan.meipobang.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.service.MessageService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Type codes 1 to 6 cover chat content, the friend, order, payment and notice codes start at 21
 * and are not in declaration order, then come 40 and 100; compare against the constants, not
 * ranges.
 */
public class Messagemanager {
    /**
     * 字符串
     */
    public static final int MSG_TYPE_STRING = 1;

    /**
     * 图片
     */
    public static final int MSG_TYPE_IMAGE = 2;

    /**
     * 表情
     */
    public static final int MSG_TYPE_EMOJI = 3;

    /**
     * 语音
     */
    public static final int MSG_TYPE_VOICE = 4;

    /**
     * 文件
     */
    public static final int MSG_TYPE_FILE = 5;

    /**
     * 地图
     */
    public static final int MSG_TYPE_MAP = 6;

    /**
     * 添加好友申请
     */
    public static final int MSG_TYPE_ADD_FRIENDS = 21;
    /**
     * 对添加好友申请同意
     */
    public static final int MSG_TYPE_ADD_FRIENDS_Agree = 32;

    /**
     * 添加好友申请结果 同意
     */
    public static final int MSG_TYPE_ADD_FRIENDS_RESULT = 27;
    /**
     * 添加好友申请结果 拒绝
     */
    public static final int MSG_TYPE_ADD_FRIENDS_Refuse = 31;

    /**
     * 关注的人下单
     */
    public static final int MSG_TYPE_ORDER_INFO = 22;

    /**
     * 系统消息
     */
    public static final int MSG_TYPE_SYSTEM_NOTIFICATION = 23;

    /**
     * 俱乐部提现消息
     */
    public static final int MSG_TYPE_WITHDRAW = 24;

    /**
     * 收款消息
     */
    public static final int MSG_TYPE_PAY = 25;

    /**
     * 申请介绍
     */
    public static final int MSG_TYPE_APPLY_INTRODUCTION = 26;
    /**
     * 分享图片
     */
    public static final int MSG_TYPE_IMAGE_SHARE = 100;

    /**
     * 资讯列表
     */
    public static final int MSG_TYPE_RESOURECE = 40;

    private static Messagemanager messagemanager;

    private UserInfo mUserInfo;
    private Context mContext;

    /**
     * 服务
     */
    private MessageService.MessageBinder messageBinder;

    private Messagemanager() {
    }

    public static Messagemanager getInstance() {
        // Created on first call and reused afterwards.
        if (messagemanager == null) {
            messagemanager = new Messagemanager();
        }
        return messagemanager;
    }

    /**
     * 绑定服务
     */
    public void BindService(Context context) {
        this.mContext = context;
        // Loading the user reads preferences through mContext, so mContext must be assigned on the
        // line above first.
        mUserInfo = getUserInfo();
        Intent service = new Intent(context, MessageService.class);
        // BIND_AUTO_CREATE starts the service if needed and keeps it alive while bound.
        context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解绑服务
     */
    public void UnBindService(Context context) {
        context.unbindService(serviceConnection);
        // Cleared here because unbinding does not call onServiceDisconnected.
        messageBinder = null;
    }

    /**
     * 服务连接事件接口
     */
    public interface OnServiceConnectCallback {
        void onServiceConnect();
    }

    private OnServiceConnectCallback onServiceConnectCallback;

    /**
     * 服务连接事件
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messageBinder = (MessageService.MessageBinder) service;

            // A callback set after the connection has arrived is not called for it.
            if (onServiceConnectCallback != null) {
                onServiceConnectCallback.onServiceConnect();
            }
        }

        // Leaves the binder set if the service process dies; only UnBindService clears it.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    public MessageService.MessageBinder getMessageBinder() {
        return messageBinder;
    }

    private UserInfo getUserInfo() {
        // Prefers the user cached in CommParam; only on a miss is the stored user_detail entry
        // read and parsed, and a parsed user is cached back.
        UserInfo user = CommParam.getInstance().getUser();
        if (user == null) {
            SharedPreferences userSp = mContext.getSharedPreferences("user_share", Context.MODE_PRIVATE);
            String userDetail = SharedUtil.getAESInfo(userSp, "user_detail");
            if (!userDetail.equals("")) {
                try {
                    user = new Gson().fromJson(userDetail, UserInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (user != null) {
                    CommParam.getInstance().setUser(user);
                }
            }
        }
        return user;
    }

    public void setServiceConnection(OnServiceConnectCallback callback) {
        this.onServiceConnectCallback = callback;
    }
}
