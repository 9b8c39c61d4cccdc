/*
 * Registration entry screen where the user picks enterprise or personal sign-up, and each choice
 * opens its own registration activity.
 */
package com.dorraren.tobmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorraren.tobmobile.R;

/**
 * 注册界面： 选择企业注册或者个人注册
 */
public class RegisterActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		TextView enterprise = (TextView) findViewById(R.id.enterprise);
		TextView person = (TextView) findViewById(R.id.person);
		// Both listeners only open the next screen; nothing is passed to it.
		enterprise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActivity(EnterpriseRegisterAactivity.class);
			}
		});
		person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActivity(PersonRegisterActivity.class);
			}
		});
	}
}
