/*
 * Carries a contact map and a phone list between Android components as a Parcelable. writeToParcel
 * writes the map and then the list, and the private constructor used by CREATOR reads them back in
 * that same order, so the two must change together.
 */
package com.beltevan.meipobang.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PHContact implements Parcelable {
	
	HashMap<String, String> contactsMap;
	
	ArrayList<String> phonelist = new ArrayList<String>();

	public PHContact() {
	}
	private PHContact(Parcel in){
		contactsMap=in.readHashMap(HashMap.class.getClassLoader());
		// phonelist is already created by its field initializer before this runs, so
		// readStringList fills an existing list.
		in.readStringList(phonelist);
	
	}
	public HashMap<String, String> getContactsMap() {
		return contactsMap;
	}

	public void setContactsMap(HashMap<String, String> contactsMap) {
		this.contactsMap = contactsMap;
	}
	/**
	 * Returns the live list, not a copy, so changes made by a caller show up in this object.
	 */
	public List<String> getPhonelist() {
		return phonelist;
	}

	public void setPhonelist(ArrayList<String> phonelist) {
		this.phonelist = phonelist;
	}
	
	public static final Parcelable.Creator<PHContact> CREATOR = new Parcelable.Creator<PHContact>() {
		@Override
		public PHContact createFromParcel(Parcel in) {
			return new PHContact(in);//返回我们自定义的类
		}

		@Override
		public PHContact[] newArray(int size) {
			return new PHContact[size];
		}
    };
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(contactsMap);
		dest.writeStringList(phonelist);
	}

	
}
