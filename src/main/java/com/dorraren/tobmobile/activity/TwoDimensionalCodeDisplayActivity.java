/*
 * Shows a layout whose WebView is loaded while a progress dialog is briefly displayed.
 */
package com.dorraren.tobmobile.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.utils.ProgressDialogUtils;

public class TwoDimensionalCodeDisplayActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_dimensional_code_display_activity);
		
		initView();
	}

	/**
	 * 页面初始化
	 */
	private void initView() {
		
		WebView two_code_display = (WebView) findViewById(R.id.two_code_display);
		ProgressDialogUtils dialogUtils = new ProgressDialogUtils(this);
		// loadUrl returns before loading finishes, so the dialog is dismissed right after the
		// call.
		dialogUtils.showDialog();
		two_code_display.loadUrl("");
		dialogUtils.dissDialog();
	}
}
