/*
 * Main screen after login. Three bottom tabs each swap a newly created fragment into main_content,
 * and a settings button opens SystemUserActivity. showTab marks only the chosen tab as selected
 * before replacing the fragment, so tapping the current tab again recreates its fragment.
 */
package com.dorraren.tobmobile.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.fragment.HomePagerFragment;
import com.dorraren.tobmobile.fragment.InformationFragment;
import com.dorraren.tobmobile.fragment.PersonalCenterFragment;

/**
 * 登录后的主界面：首页、消息、我的三个底部标签，以及打开系统设置的入口
 */
public class MainActivity extends BaseActivity {
	private TextView tab_home, tab_message, tab_mine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tab_home = (TextView) findViewById(R.id.tab_home);
		tab_message = (TextView) findViewById(R.id.tab_message);
		tab_mine = (TextView) findViewById(R.id.tab_mine);
		tab_home.setOnClickListener(this);
		tab_message.setOnClickListener(this);
		tab_mine.setOnClickListener(this);
		findViewById(R.id.main_settings).setOnClickListener(this);
		// Only on first creation; when the activity is recreated, the fragment manager restores
		// the shown fragment instead of resetting to home.
		if (savedInstanceState == null) {
			showTab(tab_home, new HomePagerFragment());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
			showTab(tab_home, new HomePagerFragment());
			break;
		case R.id.tab_message:
			showTab(tab_message, new InformationFragment());
			break;
		case R.id.tab_mine:
			showTab(tab_mine, new PersonalCenterFragment());
			break;
		case R.id.main_settings:
			showActivity(SystemUserActivity.class);
			break;
		}
	}

	private void showTab(TextView tab, Fragment fragment) {
		// Exactly one of the three tabs ends up selected.
		tab_home.setSelected(tab == tab_home);
		tab_message.setSelected(tab == tab_message);
		tab_mine.setSelected(tab == tab_mine);
		manager.beginTransaction().replace(R.id.main_content, fragment).commit();
	}
}
