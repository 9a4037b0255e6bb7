/*
 * Carries one bounty listing as private fields with paired getters and setters and no other logic.
 * Nothing is checked or derived: counts, money and times are stored exactly as given. Numeric
 * fields read 0 and String fields read null until set.
 */
package com.beltevan.meipobang.entity;

//赏金列表bean
public class DJBean {
	private String rid;// 标签ID
	private String uid;// ID
	private long publish_time;// 发布时间-》时间戳
	/**
	 * Status is a String, so code comparing it against the listed values must compare text such as
	 * "1", not the number 1.
	 */
	private String status;// 状态(1、正常，2、到期否，3、删除)
	private int money_type;// 赏金类型(1、金币 2、现金)
	private float money;// 赏金价格
	private int number;// 赏金数量
	/**
	 * success_number and number are independent ints; no setter keeps success_number at or below
	 * number.
	 */
	private int success_number;// 赏成功数量
	/**
	 * term and publish_time are longs stored as given; this class does no date arithmetic between
	 * them.
	 */
	private long term;// 有效期
	private String recommendation;// 推荐
	/**
	 * These participant fields are Strings, separate from the int counts above, and are not
	 * derived from them.
	 */
	private String say_number;// 已参加赏金的人
	private String say_success_number;// 成功得到赏金的人
	private String default_img;// 显示图片
	private String code;
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public long getPublish_time() {
		return publish_time;
	}
	public void setPublish_time(long publish_time) {
		this.publish_time = publish_time;
	}
	public int getMoney_type() {
		return money_type;
	}
	public void setMoney_type(int money_type) {
		this.money_type = money_type;
	}
	public float getMoney() {
		return money;
	}
	public void setMoney(float money) {
		this.money = money;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public int getSuccess_number() {
		return success_number;
	}
	public void setSuccess_number(int success_number) {
		this.success_number = success_number;
	}
	public long getTerm() {
		return term;
	}
	public void setTerm(long term) {
		this.term = term;
	}
	public String getRecommendation() {
		return recommendation;
	}
	public void setRecommendation(String recommendation) {
		this.recommendation = recommendation;
	}
	public String getSay_number() {
		return say_number;
	}
	public void setSay_number(String say_number) {
		this.say_number = say_number;
	}
	public String getSay_success_number() {
		return say_success_number;
	}
	public void setSay_success_number(String say_success_number) {
		this.say_success_number = say_success_number;
	}
	public String getDefault_img() {
		return default_img;
	}
	public void setDefault_img(String default_img) {
		this.default_img = default_img;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
}
