/*
 * Carries one resource's detailed profile on top of the fields inherited from Resources: cover
 * images, a UserInfo object, personal attributes, certificate status fields and a parallel set of
 * f_-prefixed preference fields. Each field is a String, apart from the UserInfo, with a plain
 * getter and setter. Nothing is parsed or checked, and every field reads null until set.
 */
package com.beltevan.meipobang.entity;

import com.beltevan.meipobang.util.UserInfo;

/**
 * 嘻订Bean
 */
public class UserDetailsBean extends Resources {
	private String imgs; // 封面图片

	// 基础信息
	private UserInfo userinfo; //个人信息
	/**
	 * Height and the other attributes are Strings, not numbers, so callers that compare or sort
	 * them must parse them first.
	 */
	private String height; // 身高
	private String stature; // 身材
	private String degree; // 学历
	private String career; // 职业
	private String marital_status; // 婚姻状态
	private String car; // 车
	private String house; // 房
	private String monthly_profit; // 月收入
	private String constellation; // 星座
	private String zodiac; // 属相

	/**
	 * isMyRes is a String flag rather than a boolean, so callers test it by comparing text.
	 */
	private String isMyRes;     //是否是自己的资源
	private String life_situation; // 生活状况
	/*
	 * 证书 认证性质，1已认证，2未认证，3等待认证
	 */

	private String furlough; // 是否休假
	private String business_travel; // 是否出差
	private String f_other; // 其他备注

	/**
	 * Each card_ field holds its own String status for one kind of certificate; they are
	 * independent and none is checked against the others.
	 */
	private String card_id; // 身份证状态
	private String card_study;
	private String card_work;
	private String card_car;
	private String card_house;
	private String card_other;

	// 赏心意

	private String f_sex; // 性别
	/**
	 * Several f_ fields share a base name with a personal field, such as f_height and height, yet
	 * the two are stored separately and nothing here compares them.
	 */
	private String f_age; // 赏心意年龄
	private String f_city; // 城市
	private String f_height; // 身高
	private String f_stature; // 身材
	private String f_degree; // 学历
	private String f_career; // 職業
	private String f_marital_status; // 婚姻状态
	private String f_car; // 车
	private String f_house; // 房
	private String f_monthly_profit; // 月收入
	/**
	 * f_hopeta has no counterpart among the personal fields above.
	 */
	private String f_hopeta; // 希望月薪
	
	/**
	 * edit_time is kept as a String rather than a long timestamp, so it is returned exactly as
	 * set, with no formatting.
	 */
	private String edit_time; //编辑时间
	/**
	 * collection is a String flag, so a favourite check compares its text rather than a boolean.
	 */
	private String collection; //是否收藏 

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	/**
	 * Stores the UserInfo reference as given; a null argument is kept and later returned by
	 * getUserinfo.
	 */
	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public String getIsMyRes() {
		return isMyRes;
	}

	public void setIsMyRes(String isMyRes) {
		this.isMyRes = isMyRes;
	}

	public String getEdit_time() {
		return edit_time;
	}

	public void setEdit_time(String edit_time) {
		this.edit_time = edit_time;
	}

	/**
	 * Returns the stored String directly; it is null until setImgs is called.
	 */
	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getHeight() {
		return height;
	}

	/**
	 * Stores the text as given with no unit or range check, so an empty string or a non-numeric
	 * value is kept.
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	public String getStature() {
		return stature;
	}

	public void setStature(String stature) {
		this.stature = stature;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getMarital_status() {
		return marital_status;
	}

	public void setMarital_status(String marital_status) {
		this.marital_status = marital_status;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getMonthly_profit() {
		return monthly_profit;
	}

	public void setMonthly_profit(String monthly_profit) {
		this.monthly_profit = monthly_profit;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getZodiac() {
		return zodiac;
	}

	public void setZodiac(String zodiac) {
		this.zodiac = zodiac;
	}

	public String getLife_situation() {
		return life_situation;
	}

	public void setLife_situation(String life_situation) {
		this.life_situation = life_situation;
	}

	public String getFurlough() {
		return furlough;
	}

	public void setFurlough(String furlough) {
		this.furlough = furlough;
	}

	public String getBusiness_travel() {
		return business_travel;
	}

	public void setBusiness_travel(String business_travel) {
		this.business_travel = business_travel;
	}

	public String getF_other() {
		return f_other;
	}

	public void setF_other(String f_other) {
		this.f_other = f_other;
	}

	public String getCard_id() {
		return card_id;
	}

	/**
	 * Replaces only the identity-card status; the other card_ fields are unaffected.
	 */
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getCard_study() {
		return card_study;
	}

	public void setCard_study(String card_study) {
		this.card_study = card_study;
	}

	public String getCard_work() {
		return card_work;
	}

	public void setCard_work(String card_work) {
		this.card_work = card_work;
	}

	public String getCard_car() {
		return card_car;
	}

	public void setCard_car(String card_car) {
		this.card_car = card_car;
	}

	public String getCard_house() {
		return card_house;
	}

	public void setCard_house(String card_house) {
		this.card_house = card_house;
	}

	public String getCard_other() {
		return card_other;
	}

	public void setCard_other(String card_other) {
		this.card_other = card_other;
	}

	public String getF_sex() {
		return f_sex;
	}

	public void setF_sex(String f_sex) {
		this.f_sex = f_sex;
	}

	public String getF_age() {
		return f_age;
	}

	/**
	 * f_age is kept as text with no check, so a value such as an empty string passes through
	 * unchanged.
	 */
	public void setF_age(String f_age) {
		this.f_age = f_age;
	}

	public String getF_city() {
		return f_city;
	}

	public void setF_city(String f_city) {
		this.f_city = f_city;
	}

	public String getF_height() {
		return f_height;
	}

	public void setF_height(String f_height) {
		this.f_height = f_height;
	}

	public String getF_stature() {
		return f_stature;
	}

	public void setF_stature(String f_stature) {
		this.f_stature = f_stature;
	}

	public String getF_degree() {
		return f_degree;
	}

	public void setF_degree(String f_degree) {
		this.f_degree = f_degree;
	}

	public String getF_career() {
		return f_career;
	}

	public void setF_career(String f_career) {
		this.f_career = f_career;
	}

	public String getF_marital_status() {
		return f_marital_status;
	}

	public void setF_marital_status(String f_marital_status) {
		this.f_marital_status = f_marital_status;
	}

	public String getF_car() {
		return f_car;
	}

	public void setF_car(String f_car) {
		this.f_car = f_car;
	}

	public String getF_house() {
		return f_house;
	}

	public void setF_house(String f_house) {
		this.f_house = f_house;
	}

	public String getF_monthly_profit() {
		return f_monthly_profit;
	}

	public void setF_monthly_profit(String f_monthly_profit) {
		this.f_monthly_profit = f_monthly_profit;
	}

	public String getF_hopeta() {
		return f_hopeta;
	}

	/**
	 * Stores the value as given with no numeric parsing, like the other setters in this class.
	 */
	public void setF_hopeta(String f_hopeta) {
		this.f_hopeta = f_hopeta;
	}
	
	
}
