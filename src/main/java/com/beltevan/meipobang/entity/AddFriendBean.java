/*
 * Holds one candidate friend entry as six String fields with plain getters and setters. Every
 * field starts as an empty string, so a getter returns "" rather than null until a setter stores
 * something else.
 */
package com.beltevan.meipobang.entity;

public class AddFriendBean {
	/**
	 * The fields are package-private, so classes in this package can read or assign them directly
	 * and bypass the setters.
	 */
	String uid = "";
	String phone = "";
	String nack_name = "";
	String head_img = "";
	String add_friend = "";
	String contacts_name = "";
	
	public String getContacts_name() {
		return contacts_name;
	}

	public void setContacts_name(String contacts_name) {
		this.contacts_name = contacts_name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getAdd_friend() {
		return add_friend;
	}

	public void setAdd_friend(String add_friend) {
		this.add_friend = add_friend;
	}

}
