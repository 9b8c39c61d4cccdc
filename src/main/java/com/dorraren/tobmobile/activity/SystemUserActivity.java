/*
 * Settings screen whose three buttons share one click listener: one lays the personal center
 * fragment over the window content, one opens password change, and one opens login.
 */
package com.dorraren.tobmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.fragment.PersonalCenterFragment;

/**
 * 系统设置 所有系统设置页面 都放在当前这个页面
 */
public class SystemUserActivity extends BaseActivity {
	private Button save, alter, exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemsettings);
		
		initView();
	}

	private void initView() {
		save = (Button) findViewById(R.id.tob_sava);
		alter = (Button) findViewById(R.id.tob_alter);
		exit = (Button) findViewById(R.id.tob_exit);
		
		save.setOnClickListener(this);
		alter.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tob_sava:
			PersonalCenterFragment  mFragment = new PersonalCenterFragment();
		        // Adding to android.R.id.content places the fragment over the whole layout; each
		        // tap adds a new instance.
		        manager.beginTransaction().add(android.R.id.content, mFragment).show(mFragment).commit();
			break;
		case R.id.tob_alter:
			showActivity(AlterPasswordActivity.class);
			break;
		case R.id.tob_exit:
			showActivity(LoginActivity.class);
			break;
		}
	}
}
