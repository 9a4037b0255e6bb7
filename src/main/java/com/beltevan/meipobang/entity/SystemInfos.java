package com.beltevan.meipobang.entity;

/**
 * 系统消息; content 为任意 JSON 对象, 调用处再转成 JSON 文本读取
 */
public class SystemInfos {
	private String id;
	private int type;
	private long addtime;
	/**
	 * Declared as Object so any JSON shape fits. Its runtime type is whatever the parser produced.
	 */
	private Object content;

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public long getAddtime() {
		return addtime;
	}

	public Object getContent() {
		return content;
	}
}
