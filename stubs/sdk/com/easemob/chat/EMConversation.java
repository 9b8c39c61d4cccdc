/*
 * Stand-in for the Easemob chat SDK (com.easemob), a chat service that cannot be had here: only
 * the members this app calls, written from its callers; conversations are kept in memory.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages exchanged with one user, oldest first.
 */
public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}
}
