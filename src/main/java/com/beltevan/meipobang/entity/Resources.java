package com.beltevan.meipobang.entity;

import java.io.Serializable;

/**
 * 单身资源(列表项), 经 Intent 以 Serializable 传递
 */
public class Resources implements Serializable {
	/**
	 * Superclass of MeiyouquanBean, so fields added here also appear and travel there.
	 */
	private String rid;
	private String uid;
	private String code;
	private String sex;
	private String age;
	private String city;
	private String nexus;
	private String money;
	private String money_type;
	private String default_img;
	private String img_visible;
	private String distance;
	private String praise;
	/**
	 * This is the only numeric field. Counts, money and age are text and need parsing before
	 * arithmetic.
	 */
	private long publish_time;
	private String recommendation;
	private String number;
	private String success_number;
	private String say_number;
	private String say_success_number;
	private String status;

	public String getRid() {
		return rid;
	}

	public String getUid() {
		return uid;
	}

	public String getCode() {
		return code;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getCity() {
		return city;
	}

	public String getNexus() {
		return nexus;
	}

	public String getMoney() {
		return money;
	}

	public String getMoney_type() {
		return money_type;
	}

	public String getDefault_img() {
		return default_img;
	}

	public String getImg_visible() {
		return img_visible;
	}

	public String getDistance() {
		return distance;
	}

	public String getPraise() {
		return praise;
	}

	public long getPublish_time() {
		return publish_time;
	}

	public String getRecommendation() {
		return recommendation;
	}

	public String getNumber() {
		return number;
	}

	public String getSuccess_number() {
		return success_number;
	}

	public String getSay_number() {
		return say_number;
	}

	public String getSay_success_number() {
		return say_success_number;
	}

	public String getStatus() {
		return status;
	}
}
