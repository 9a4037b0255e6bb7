package com.beltevan.meipobang.entity;

import java.io.Serializable;

// 选项实体
public class Option implements Serializable{
	// field names match the keys of the parsed data
	private String a;
	/**
	 * The single-letter names have to stay as they are, because they are matched to the keys of
	 * the parsed data.
	 */
	private String k;
	private String v;
	
	public void setV(String v) {
		this.v = v;
	}
	public String getV() {
		return v;
	}
	public void setK(String k) {
		this.k = k;
	}
	public String getK() {
		return k;
	}
	public void setA(String a) {
		this.a = a;
	}
	public String getA() {
		return a;
	}
}
