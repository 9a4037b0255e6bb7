package com.beltevan.meipobang.entity.temp;

/**
 * 上传文件的返回: {code, msg, data:{url}}
 */
public class UrlResponse {
	/**
	 * Only data.url is mapped; code and msg are not read through this class.
	 */
	private UrlData data;

	public UrlData getData() {
		return data;
	}

	public static class UrlData {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
