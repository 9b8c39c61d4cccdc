/*
 * Stand-in for the Easemob chat SDK (com.easemob), a chat service that cannot be had here: only
 * the members this app calls, written from its callers; conversations are kept in memory.
 */
package com.easemob.chat;

/**
 * One chat message, sent to the user named by its receipt.
 */
public class EMMessage {
	private MessageBody body;
	private String to;

	public static EMMessage createSendMessage() {
		return new EMMessage();
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}
}
