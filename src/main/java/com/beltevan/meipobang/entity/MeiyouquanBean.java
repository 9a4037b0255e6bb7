package com.beltevan.meipobang.entity;

/**
 * 好友圈动态: 一条资源及其发布人; 点击时整条转成 Resources(需 rid), userinfo 转成 MeiPoBean(需 uid)
 */
public class MeiyouquanBean extends Resources {
	/**
	 * Only the publisher is added here; the resource fields come from Resources.
	 */
	private InUserinfo userinfo;

	public InUserinfo getUserinfo() {
		return userinfo;
	}

	/**
	 * 发布人
	 */
	public static class InUserinfo {
		/**
		 * uid has no getter in this class.
		 */
		private String uid;
		private String head_img;
		private String company;
		private String nack_name;

		public String getHead_img() {
			return head_img;
		}

		public String getCompany() {
			return company;
		}

		public String getNack_name() {
			return nack_name;
		}
	}
}
