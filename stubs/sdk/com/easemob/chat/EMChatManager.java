/*
 * Stand-in for the Easemob chat SDK (com.easemob), a chat service that cannot be had here: only
 * the members this app calls, written from its callers; conversations are kept in memory.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the conversations, sends messages into them and downloads the files of file messages.
 */
public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/**
	 * In this stub sending only appends to the local conversation; the Easemob SDK also sends the
	 * message to its server.
	 */
	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).addMessage(message);
	}

	/**
	 * Fetches remoteUrl with the given headers into localUrl on a worker thread, reporting the
	 * progress in percent; any failure calls onError with the reason.
	 */
	public void downloadFile(final String remoteUrl, final String localUrl, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						callback.onError(conn.getResponseCode(), conn.getResponseMessage());
						return;
					}
					long total = conn.getContentLengthLong();
					File file = new File(localUrl);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long done = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						if (total > 0) {
							callback.onProgress((int) (done * 100 / total), null);
						}
					}
					out.close();
					in.close();
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, e.toString());
				}
			}
		}).start();
	}
}
