package com.beltevan.meipobang.entity;

/**
 * 好友圈动态: 一条资源及其发布人; 点击时整条转成 Resources(需 rid), userinfo 转成 MeiPoBean(需 uid)
 */
public class MeiyouquanBean {
	private String rid;
	private String uid;
	private String sex;
	private String age;
	private String city;
	private String nexus;
	private String money;
	private String money_type;
	private String default_img;
	private String img_visible;
	private String publish_time;
	private String recommendation;
	// 只为转成 Resources 时带过去(UserDetailsActivity 立即用它们算名额、显示编号)
	private String number;
	private String success_number;
	private String say_number;
	private String say_success_number;
	private String code;
	private InUserinfo userinfo;

	public String getUid() {
		return uid;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getCity() {
		return city;
	}

	public String getNexus() {
		return nexus;
	}

	public String getMoney() {
		return money;
	}

	public String getMoney_type() {
		return money_type;
	}

	public String getDefault_img() {
		return default_img;
	}

	public String getImg_visible() {
		return img_visible;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public String getRecommendation() {
		return recommendation;
	}

	public InUserinfo getUserinfo() {
		return userinfo;
	}

	/**
	 * 发布人
	 */
	public static class InUserinfo {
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
