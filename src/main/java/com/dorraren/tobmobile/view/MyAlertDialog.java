/*
 * Builds a white dialog entirely in code: a centred title, a content area and a row of buttons,
 * stacked vertically. builder() creates all of these views and the Dialog, so it must run before
 * any setter or show(); otherwise they meet null fields. Every setter returns this for chaining,
 * and every button click runs its own listener, if one was given, and then dismisses the dialog.
 */
package com.dorraren.tobmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：标题、内容视图和“取消”“确定”两个按钮，点按钮后执行监听并关闭
 */
public class MyAlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout content;
	private LinearLayout buttons;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	/**
	 * Each call replaces all the views and the Dialog with new ones, so anything set earlier is
	 * lost. Call it once, first.
	 */
	public MyAlertDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		txt_title = new TextView(context);
		txt_title.setGravity(Gravity.CENTER);
		txt_title.setTextColor(Color.BLACK);
		txt_title.setTextSize(18);
		txt_title.setPadding(0, 24, 0, 24);
		content = new LinearLayout(context);
		buttons = new LinearLayout(context);
		root.addView(txt_title);
		root.addView(content);
		root.addView(buttons);
		dialog = new Dialog(context);
		dialog.setContentView(root);
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	/**
	 * Each call adds one more view to the content area. Earlier views are not replaced.
	 */
	public MyAlertDialog setView(View view) {
		content.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	/**
	 * This button differs from the positive one only in text colour. Buttons appear left to right
	 * in the order they are added.
	 */
	public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		addButton(text, Color.GRAY, listener);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		addButton(text, Color.rgb(3, 123, 255), listener);
		return this;
	}

	private void addButton(String text, int color, final View.OnClickListener listener) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(color);
		button.setTextSize(16);
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, 24, 0, 24);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// The dismiss runs even when the listener is null, so a button added without a
				// listener just closes the dialog.
				dialog.dismiss();
			}
		});
		// A width of 0 with weight 1 makes the buttons split the row evenly; for example, two
		// buttons each take half.
		buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	public void show() {
		dialog.show();
	}
}
