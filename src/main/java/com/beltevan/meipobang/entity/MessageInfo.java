/*
 * Holds one chat message record (sender and receiver ids, sender display data, content and read
 * state) through plain setters and getters. Int fields default to 0 and String fields to null
 * until set; no validation or conversion happens here.
 */
package com.beltevan.meipobang.entity;

public class MessageInfo {

	private int from_uid;
	private int to_uid;
	private String uid_logo;
	private String uid_name;
	private String content;
	private int type;
	/**
	 * addtime and readtime are ints, not longs like the time value in DJBean, so any value passed
	 * in must fit the int range.
	 */
	private int addtime;
	private int is_read;
	private int readtime;
	public void setFrom_uid(int from_uid) {
		this.from_uid = from_uid;
	}
	public void setTo_uid(int to_uid) {
		this.to_uid = to_uid;
	}
	public void setUid_logo(String uid_logo) {
		this.uid_logo = uid_logo;
	}
	public void setUid_name(String uid_name) {
		this.uid_name = uid_name;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setAddtime(int addtime) {
		this.addtime = addtime;
	}
	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}
	public void setReadtime(int readtime) {
		this.readtime = readtime;
	}
	public int getFrom_uid() {
		return from_uid;
	}
	public int getTo_uid() {
		return to_uid;
	}
	public String getUid_logo() {
		return uid_logo;
	}
	public String getUid_name() {
		return uid_name;
	}
	public String getContent() {
		return content;
	}
	public int getType() {
		return type;
	}
	public int getAddtime() {
		return addtime;
	}
	public int getIs_read() {
		return is_read;
	}
	public int getReadtime() {
		return readtime;
	}

}
