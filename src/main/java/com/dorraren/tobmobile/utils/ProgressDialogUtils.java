/*
 * Wraps one ProgressDialog bound to the context given at construction. showDialog sets the message
 * and shows the dialog only if it is not already showing, so repeated calls change the text
 * without stacking dialogs. dissDialog dismisses only a showing dialog, so extra calls do nothing.
 */
package com.dorraren.tobmobile.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class ProgressDialogUtils {
	private ProgressDialog dialog;

	public ProgressDialogUtils(Context context) {
		dialog = new ProgressDialog(context);
		// A tap outside does not close it.
		dialog.setCanceledOnTouchOutside(false);
	}

	public void showDialog() {
		showDialog("加载中...");
	}

	public void showDialog(String message) {
		dialog.setMessage(message);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dissDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
