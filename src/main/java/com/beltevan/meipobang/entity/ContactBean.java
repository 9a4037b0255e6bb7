package com.beltevan.meipobang.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通讯录里已注册的用户; add_friend: "1"/"2" 已添加
 */
public class ContactBean implements Parcelable {
	private String uid;
	private String phone;
	private String nack_name;
	private String head_img;
	private String add_friend;

	/**
	 * Reads must follow the exact order of writeToParcel. A new field has to be added at the same
	 * position in both.
	 */
	private ContactBean(Parcel in) {
		uid = in.readString();
		phone = in.readString();
		nack_name = in.readString();
		head_img = in.readString();
		add_friend = in.readString();
	}

	public String getUid() {
		return uid;
	}

	public String getPhone() {
		return phone;
	}

	public String getNack_name() {
		return nack_name;
	}

	public String getHead_img() {
		return head_img;
	}

	public String getAdd_friend() {
		return add_friend;
	}

	/**
	 * CREATOR must be public static final and carry exactly this name, or unparceling fails.
	 */
	public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {
		@Override
		public ContactBean createFromParcel(Parcel in) {
			return new ContactBean(in);
		}

		@Override
		public ContactBean[] newArray(int size) {
			return new ContactBean[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(phone);
		dest.writeString(nack_name);
		dest.writeString(head_img);
		dest.writeString(add_friend);
	}
}
