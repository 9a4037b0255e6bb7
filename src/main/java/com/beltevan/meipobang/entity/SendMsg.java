package com.beltevan.meipobang.entity;

import com.beltevan.meipobang.db.ChatMessage;

/**
 * websocket 发送一条聊天消息的帧: {"url":"Msg/Msgsend/one","data":ChatMessage}
 */
public class SendMsg {
	/**
	 * There is no setter, so every frame built here targets the one-to-one send route.
	 */
	private String url = "Msg/Msgsend/one";
	private ChatMessage data;

	public void setData(ChatMessage data) {
		this.data = data;
	}
}
