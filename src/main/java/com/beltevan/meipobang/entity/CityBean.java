package com.beltevan.meipobang.entity;

import java.io.Serializable;

/**
 * 选中的城市, 经 Intent 以 Serializable 返回
 */
public class CityBean implements Serializable {
	private String city_name;

	/**
	 * Only the city name travels back through the Intent.
	 */
	public CityBean(String city_name) {
		this.city_name = city_name;
	}

	public String getCity_name() {
		return city_name;
	}
}
