package com.beltevan.meipobang.common;

import com.baidu.location.BDLocation;
import com.beltevan.meipobang.util.UserInfo;

/**
 * 全局参数:当前用户、定位、当前聊天对象等
 */
public class CommParam {
    /**
     * One eagerly created instance per process. The fields have no synchronization.
     */
    private static CommParam instance = new CommParam();

    private UserInfo user;
    private BDLocation location;
    private String city;
    private String cur_chatuid;
    private String cur_chatoid;
    // 界面之间传递的对象
    private Object transtObject;

    public static CommParam getInstance() {
        return instance;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    // 请求用的 ucode,未登录为 null
    public String getUid() {
        // Null when no user has been set.
        return user == null ? null : user.getUcode();
    }

    public BDLocation getLocation() {
        return location;
    }

    public void setLocation(BDLocation location) {
        this.location = location;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCur_chatuid() {
        return cur_chatuid;
    }

    public void setCur_chatuid(String cur_chatuid) {
        this.cur_chatuid = cur_chatuid;
    }

    public String getCur_chatoid() {
        return cur_chatoid;
    }

    public void setCur_chatoid(String cur_chatoid) {
        this.cur_chatoid = cur_chatoid;
    }

    public Object getTranstObject() {
        return transtObject;
    }

    /**
     * There is one shared slot, so each set replaces the previous object.
     */
    public void setTranstObject(Object transtObject) {
        this.transtObject = transtObject;
    }
}
