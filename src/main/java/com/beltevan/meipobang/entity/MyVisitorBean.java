package com.beltevan.meipobang.entity;

/**
 * 媒婆访客: 访问时间(秒)和访客
 */
public class MyVisitorBean {
	/**
	 * Seconds as text; parse to long before using DateFormatUtils.
	 */
	private String edit_time;
	private MeiPoBean fromuser;

	public String getEdit_time() {
		return edit_time;
	}

	public MeiPoBean getFromuser() {
		return fromuser;
	}
}
