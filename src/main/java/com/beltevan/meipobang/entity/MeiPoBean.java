package com.beltevan.meipobang.entity;

import java.io.Serializable;

/**
 * 媒婆/用户名片(好友列表带 f_uid), 经 Intent 以 Serializable 传递
 */
public class MeiPoBean implements Serializable {
	/**
	 * Every field is a String, so serialization needs nothing extra. With no serialVersionUID,
	 * both ends must use the same build of this class.
	 */
	private String uid;
	private String f_uid;
	private String nack_name;
	private String head_img;
	private String phone;
	private String mark;
	private String company;
	private String company_name;
	private String address;
	private String location_address;
	private String city;
	private String distance;
	private String lat;
	private String lng;
	private String real_name;
	private String integral;
	private String user_integral;
	private String success_num;
	private String res_count;
	private String is_friend;

	public String getUid() {
		return uid;
	}

	/**
	 * uid is the only field with a setter.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Present only in friend list entries, per the class doc.
	 */
	public String getF_uid() {
		return f_uid;
	}

	public String getNack_name() {
		return nack_name;
	}

	public String getHead_img() {
		return head_img;
	}

	public String getPhone() {
		return phone;
	}

	public String getMark() {
		return mark;
	}

	public String getCompany() {
		return company;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getAddress() {
		return address;
	}

	public String getLocation_address() {
		return location_address;
	}

	public String getCity() {
		return city;
	}

	/**
	 * distance, lat and lng are text; parse them before any arithmetic.
	 */
	public String getDistance() {
		return distance;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getIntegral() {
		return integral;
	}

	public String getUser_integral() {
		return user_integral;
	}

	public String getSuccess_num() {
		return success_num;
	}

	public String getRes_count() {
		return res_count;
	}

	public String getIs_friend() {
		return is_friend;
	}
}
