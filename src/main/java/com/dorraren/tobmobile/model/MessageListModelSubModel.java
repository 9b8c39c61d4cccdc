/*
 * One contact entry, holding a display nickname and a chat SDK user name.
 */
package com.dorraren.tobmobile.model;

/**
 * 消息列表中的一个用户
 */
public class MessageListModelSubModel {
	private String nickname;
	private String hxUserName;

	public String getNickname() {
		return nickname;
	}

	public String getHxUserName() {
		return hxUserName;
	}
}
