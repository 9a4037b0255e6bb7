/*
 * Models one bounty order with a sending and a receiving side. The annotated fields map to columns
 * of t_orderinfo, with nid as the key. Money, status, the success and evaluation fields and the
 * two UserInfo objects carry no column annotation. OrderInfoDetail extends this class with
 * resource objects for both sides. Every method is a plain accessor with no checks.
 */
package com.beltevan.meipobang.entity;

import com.beltevan.meipobang.util.UserInfo;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.math.BigDecimal;

@Table(name = "t_orderinfo")
public class OrderInfo implements Serializable{
	
	@Column(name = "oid", type = "int")
	private int oid;		//订单id

	@Column(name="nid")
	@Id
	public int nid;
	
	@Column(length = 100, name = "order_num")
	private String order_num;				//订单号
	
	/**
	 * Sender and receiver user and resource ids are kept as Strings, unlike the int ids in
	 * MessageInfo.
	 */
	@Column(length = 100, name = "from_uid")
	private String from_uid;
	
	@Column(length = 100, name = "from_rid")
	private String from_rid;
	
	@Column(length = 100, name = "to_uid")
	private String to_uid;

	@Column(length = 100, name = "to_rid")
	private String to_rid;

	@Column(name = "money_type", type = "int")
	private int money_type;				//赏金类型 1：金币；2：人民币

	private BigDecimal money;			//赏金价格
	
	@Column(length = 100, name = "create_time")
	private long create_time;			//发出时间
	
	@Column(length = 100, name = "message")
	private String message;				//回复内容
	
	private int status;					//订单状态
	private int from_success;
	private int to_success;
	private int from_evaluate;
	private int from_evaluate_time;
	private int to_evaluate;
	private int to_evaluate_time;
	/**
	 * The UserInfo objects are separate from the from_userinfo_s and to_userinfo_s String columns,
	 * and no method here converts one into the other or keeps them in step.
	 */
	private UserInfo from_userinfo;
	private UserInfo to_userinfo;
	
	@Column(type = "int", name = "msgnum")
	private int msgnum = 0;
	
	@Column(length = 250, name = "from_userinfo_s")
	private String from_userinfo_s;
	
	@Column(length = 250, name = "to_userinfo_s")
	private String to_userinfo_s;
	
	/**
	 * belong_uid is a further String column beside from_uid and to_uid; nothing here ties it to
	 * either side.
	 */
	@Column(length = 100, name = "belong_uid")
	private String belong_uid;
	
	public int getOid() {
		return oid;
	}
	public void setOid(int oid) {
		this.oid = oid;
	}
	public String getOrder_num() {
		return order_num;
	}
	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}
	public String getFrom_uid() {
		return from_uid;
	}
	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}
	public String getFrom_rid() {
		return from_rid;
	}
	public void setFrom_rid(String from_rid) {
		this.from_rid = from_rid;
	}
	public String getTo_uid() {
		return to_uid;
	}
	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}
	public String getTo_rid() {
		return to_rid;
	}
	public void setTo_rid(String to_rid) {
		this.to_rid = to_rid;
	}
	
	public int getMoney_type() {
		return money_type;
	}
	public void setMoney_type(int money_type) {
		this.money_type = money_type;
	}
	public BigDecimal getMoney() {
		return money;
	}
	/**
	 * Stores the given reference as-is, so a null amount is kept and later returned by getMoney.
	 */
	public void setMoney(BigDecimal money) {
		this.money = money;
	}
	
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getFrom_success() {
		return from_success;
	}
	public void setFrom_success(int from_success) {
		this.from_success = from_success;
	}
	public int getTo_success() {
		return to_success;
	}
	public void setTo_success(int to_success) {
		this.to_success = to_success;
	}
	public int getFrom_evaluate() {
		return from_evaluate;
	}
	public void setFrom_evaluate(int from_evaluate) {
		this.from_evaluate = from_evaluate;
	}
	public int getFrom_evaluate_time() {
		return from_evaluate_time;
	}
	public void setFrom_evaluate_time(int from_evaluate_time) {
		this.from_evaluate_time = from_evaluate_time;
	}
	public int getTo_evaluate() {
		return to_evaluate;
	}
	public void setTo_evaluate(int to_evaluate) {
		this.to_evaluate = to_evaluate;
	}
	public int getTo_evaluate_time() {
		return to_evaluate_time;
	}
	public void setTo_evaluate_time(int to_evaluate_time) {
		this.to_evaluate_time = to_evaluate_time;
	}
	public UserInfo getFrom_userinfo() {
		return from_userinfo;
	}
	public void setFrom_userinfo(UserInfo from_userinfo) {
		this.from_userinfo = from_userinfo;
	}
	public UserInfo getTo_userinfo() {
		return to_userinfo;
	}
	public void setTo_userinfo(UserInfo to_userinfo) {
		this.to_userinfo = to_userinfo;
	}
	public int getMsgnum() {
		return msgnum;
	}
	public void setMsgnum(int msgnum) {
		this.msgnum = msgnum;
	}
	public String getFrom_userinfo_s() {
		return from_userinfo_s;
	}
	public void setFrom_userinfo_s(String from_userinfo_s) {
		this.from_userinfo_s = from_userinfo_s;
	}
	public String getTo_userinfo_s() {
		return to_userinfo_s;
	}
	public void setTo_userinfo_s(String to_userinfo_s) {
		this.to_userinfo_s = to_userinfo_s;
	}
	public String getBelong_uid() {
		return belong_uid;
	}
	public void setBelong_uid(String belong_uid) {
		this.belong_uid = belong_uid;
	}
	
	
}
