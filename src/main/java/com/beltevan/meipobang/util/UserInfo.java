package com.beltevan.meipobang.util;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 用户信息(登录和 userinfo/my 返回的数据)
 */
public class UserInfo implements Serializable {
    /**
     * Gson maps JSON keys to these field names, so renaming a field drops that value from the
     * server data and from the stored user_detail. Numeric values such as money and counts are
     * kept as strings, exactly as they arrive.
     */
    private String uid;
    private String ucode;
    private String phone;
    private String nack_name;
    private String head_img;
    private String sex;
    private String address;
    private String location_address;
    private String city_name;
    private String company;
    private String company_name;
    private String mark;
    private String sign;
    private String msg_open;
    private String add_friends;
    private String resources_status;
    private String money;
    private String user_integral;
    private String success_num;
    private String success_order;
    private String fail_order;
    private String refuse_order;
    private String friend_count;
    private String res_count;
    private String localityhead_img;

    public String getUid() {
        return uid;
    }

    public String getUcode() {
        return ucode;
    }

    public String getPhone() {
        return phone;
    }

    public String getNack_name() {
        return nack_name;
    }

    public void setNack_name(String nack_name) {
        this.nack_name = nack_name;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getSex() {
        return sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocation_address() {
        return location_address;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCompany() {
        return company;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getMark() {
        return mark;
    }

    public String getSign() {
        return sign;
    }

    public String getMsg_open() {
        return msg_open;
    }

    public String getAdd_friends() {
        return add_friends;
    }

    public String getResources_status() {
        return resources_status;
    }

    public void setResources_status(String resources_status) {
        this.resources_status = resources_status;
    }

    public String getMoney() {
        return money;
    }

    public String getUser_integral() {
        return user_integral;
    }

    public void setUser_integral(String user_integral) {
        this.user_integral = user_integral;
    }

    public String getSuccess_num() {
        return success_num;
    }

    public String getSuccess_order() {
        return success_order;
    }

    public String getFail_order() {
        return fail_order;
    }

    public String getRefuse_order() {
        return refuse_order;
    }

    public String getFriend_count() {
        return friend_count;
    }

    public String getRes_count() {
        return res_count;
    }

    public String getLocalityhead_img() {
        return localityhead_img;
    }

    public void setLocalityhead_img(String localityhead_img) {
        this.localityhead_img = localityhead_img;
    }

    // UserInfoManage 以字符串保存后再用 Gson 读回
    @Override
    public String toString() {
        // Changing this output changes what gets stored and read back.
        return new Gson().toJson(this);
    }
}
