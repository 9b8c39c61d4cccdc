/*
 * Info logging that writes only in debug builds.
 */
package com.dorraren.tobmobile.utils;

import android.util.Log;

import com.dorraren.tobmobile.BuildConfig;

/**
 * 日志，只在调试版输出
 */
public class Logger {
	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// A null message becomes the text "null".
			Log.i(tag, String.valueOf(msg));
		}
	}
}
