/*
 * Bottom sheet built in code. builder() must run first; it creates the Dialog, the content column
 * and the trailing cancel row, which setCancelable, setCanceledOnTouchOutside, addSheetItem and
 * show all rely on. Items are added above the cancel row and numbered in the order they are added.
 * A tap calls the listener with that number and then closes the dialog. Each setter returns this
 * for chaining.
 */
package com.dorraren.tobmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 从底部弹出的选择列表，最后一项是“取消”；点第 n 项（从 1 数起）调用 onClick(n) 并关闭
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout content;
	/**
	 * Incremented before use, so the first item gets 1.
	 */
	private int count;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// Content is added before the cancel row, so every item appears above it.
		root.addView(content);
		TextView cancel = item("取消", Color.BLACK);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(cancel);
		dialog = new Dialog(context);
		dialog.setContentView(root);
		// Pins the window to the bottom at full width.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private TextView item(String text, int color) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(color);
		textView.setTextSize(18);
		textView.setGravity(Gravity.CENTER);
		// Vertical padding, in pixels.
		textView.setPadding(0, 30, 0, 30);
		return textView;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Example: three items get 1, 2 and 3; the final local is captured by the click listener.
		final int index = ++count;
		// The enum's hex string is turned into a color by Color.parseColor.
		TextView textView = item(strItem, Color.parseColor(color.getName()));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dialog closes.
				listener.onClick(index);
				dialog.dismiss();
			}
		});
		content.addView(textView);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	/**
	 * Blue is the only available color.
	 */
	public enum SheetItemColor {
		Blue("#037BFF");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
