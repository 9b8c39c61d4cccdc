/*
 * Stores each chat contact's nickname, user name and head image in the private preferences file
 * "chat_contacts", under keys made from the chat id plus a suffix.
 */
package com.dorraren.tobmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天联系人的昵称和头像，按环信ID保存在本机
 */
public class FriendRelationUtils {
	private SharedPreferences sp;

	private FriendRelationUtils(Context context) {
		// Holds the application context, so the object keeps no reference to the Activity passed
		// in.
		sp = context.getApplicationContext().getSharedPreferences("chat_contacts", Context.MODE_PRIVATE);
	}

	public static FriendRelationUtils getInstance(Context context) {
		// Returns a new object on every call; all of them share the same preferences file.
		return new FriendRelationUtils(context);
	}

	public void putChatAllContactInfo(String hxId, String nickName, String userName, String headImg) {
		// Example: hxId "abc" writes "abc_nick", "abc_user" and "abc_head". apply saves
		// asynchronously, and later calls overwrite.
		sp.edit().putString(hxId + "_nick", nickName).putString(hxId + "_user", userName)
				.putString(hxId + "_head", headImg).apply();
	}
}
