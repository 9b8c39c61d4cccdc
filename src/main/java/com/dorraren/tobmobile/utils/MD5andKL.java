/*
 * One-way hash: the MD5 of the text's UTF-8 bytes, returned as 32 lowercase hex characters.
 */
package com.dorraren.tobmobile.utils;

import java.security.MessageDigest;

public class MD5andKL {
	/**
	 * 密码加密：文本的 MD5，小写十六进制
	 */
	public static String KL(String inStr) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inStr.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask makes the byte unsigned and %02x pads it to two digits, so byte -1
				// gives "ff" and 5 gives "05".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every failure is wrapped as unchecked, including a null input, whose
			// NullPointerException is caught above.
			throw new IllegalStateException(e);
		}
	}
}
