/*
 * Reuses the personal registration screen and changes only the title and the endpoint, returned by
 * getRegisterUrl.
 */
package com.dorraren.tobmobile.activity;

import android.os.Bundle;

import com.dorraren.tobmobile.utils.Constant;

/**
 * 企业注册：与个人注册相同的表单，提交到企业注册接口
 */
public class EnterpriseRegisterAactivity extends PersonRegisterActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so it replaces any title set there.
		initTitle("企业注册");
	}

	@Override
	protected String getRegisterUrl() {
		return Constant.ENTERPRISERESURL;
	}
}
