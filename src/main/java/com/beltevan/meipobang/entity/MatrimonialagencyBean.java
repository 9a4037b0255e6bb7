package com.beltevan.meipobang.entity;

/**
 * 婚介机构详情
 */
public class MatrimonialagencyBean {
	/**
	 * With no setters or constructor, fields can only be filled by reflection, so each field name
	 * is the response key it is read from. Coordinates and counts are text and need parsing before
	 * use.
	 */
	private String real_name;
	private String head_img;
	private String tel;
	private String city;
	private String address_desc;
	private String lat;
	private String lng;
	private String integral;
	private String success_num;
	private String about;
	private String aptitude;
	private String publicity_img;
	private String personalized_service;

	public String getReal_name() {
		return real_name;
	}

	public String getHead_img() {
		return head_img;
	}

	public String getTel() {
		return tel;
	}

	public String getCity() {
		return city;
	}

	public String getAddress_desc() {
		return address_desc;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getIntegral() {
		return integral;
	}

	public String getSuccess_num() {
		return success_num;
	}

	public String getAbout() {
		return about;
	}

	public String getAptitude() {
		return aptitude;
	}

	public String getPublicity_img() {
		return publicity_img;
	}

	public String getPersonalized_service() {
		return personalized_service;
	}
}
