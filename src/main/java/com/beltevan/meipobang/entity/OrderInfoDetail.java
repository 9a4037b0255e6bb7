/*
 * Extends OrderInfo with the Resources objects of the sending and receiving sides, held through
 * plain accessors; both stay null until set.
 */
package com.beltevan.meipobang.entity;

public class OrderInfoDetail extends OrderInfo{

	private Resources from_resinfo;
	private Resources to_resinfo;
	
	public Resources getFrom_resinfo() {
		return from_resinfo;
	}
	public void setFrom_resinfo(Resources from_resinfo) {
		this.from_resinfo = from_resinfo;
	}
	public Resources getTo_resinfo() {
		return to_resinfo;
	}
	public void setTo_resinfo(Resources to_resinfo) {
		this.to_resinfo = to_resinfo;
	}
	
}
