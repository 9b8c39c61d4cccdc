/*
 * Message-list response: a success flag plus a list of users; the list is null if the response has
 * no data key.
 */
package com.dorraren.tobmobile.model;

import java.util.List;

/**
 * 消息列表返回
 */
public class MessageListModel {
	private Boolean success;
	private List<MessageListModelSubModel> data;

	public Boolean getSuccess() {
		return success;
	}

	public List<MessageListModelSubModel> getData() {
		return data;
	}
}
