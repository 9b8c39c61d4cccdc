/*
 * Hides the soft keyboard for the window holding the given EditText, with flags 0.
 */
package com.dorraren.tobmobile.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {
	/**
	 * 关闭软键盘
	 */
	public static void closeKeyboard(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// If the view is not attached, its window token is null and nothing is hidden.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
}
