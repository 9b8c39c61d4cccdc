/*
 * Process-wide singleton that maps chat user names to nicknames in a ConcurrentHashMap, so it can
 * be updated from several threads.
 */
package com.dorraren.tobmobile.sdkmodel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 聊天用户的昵称
 */
public class ParseManager {
	private static final ParseManager instance = new ParseManager();
	private final Map<String, String> nickNames = new ConcurrentHashMap<String, String>();

	public static ParseManager getInstance() {
		return instance;
	}

	public void updateParseNickName(String nickName, String hxUserName) {
		// Needed because ConcurrentHashMap throws on null keys or values; a pair with either side
		// null is ignored, and a later call for the same user replaces the nickname.
		if (nickName != null && hxUserName != null) {
			nickNames.put(hxUserName, nickName);
		}
	}
}
