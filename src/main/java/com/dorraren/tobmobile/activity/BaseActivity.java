/*
 * Base screen for the app's activities. onCreate sets up the context, a progress-dialog helper and
 * the fragment manager, and subclasses reuse these together with helpers for the shared title bar,
 * toasts and starting other screens. initBackView must run after the subclass's setContentView,
 * using a layout that holds the title-bar ids; it looks those views up and makes the back area
 * call finish(). isShowTitlenews and isShowTitleSettings work on views it found. onClick is empty,
 * so a subclass can register itself as a click listener and override it.
 */
package com.dorraren.tobmobile.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.utils.ProgressDialogUtils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.StringEntity;

/**
 * 所有界面的父类：标题栏、提示和跳转
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to this activity in onCreate, so subclasses and anonymous classes have a Context without
	 * a qualified this.
	 */
	protected Context mContext;
	protected ProgressDialogUtils dialogUtils;
	protected Gson gs = new Gson();
	protected StringEntity stringEntity;
	/**
	 * Each activity instance gets its own params object, shared by every request that instance
	 * builds.
	 */
	protected RequestParams params = new RequestParams();
	protected FragmentManager manager;
	/** 标题栏 */
	protected LinearLayout ib_back;
	protected TextView message_title;
	protected TextView tv_save;
	protected View product_new;
	protected View mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned only after super.onCreate, so none of these fields may be used before this
		// method runs.
		mContext = this;
		dialogUtils = new ProgressDialogUtils(this);
		manager = getFragmentManager();
	}

	/**
	 * 标题栏：返回键关闭当前界面
	 */
	protected void initBackView() {
		// Views are looked up in the current content view, so this returns null before
		// setContentView and the setOnClickListener call below then fails.
		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		message_title = (TextView) findViewById(R.id.message_title);
		tv_save = (TextView) findViewById(R.id.tv_save);
		product_new = findViewById(R.id.product_new);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void initTitle(String title) {
		// Looked up on demand, so a title can be set even when initBackView was never called.
		if (message_title == null) {
			message_title = (TextView) findViewById(R.id.message_title);
		}
		message_title.setText(title);
	}

	/**
	 * false 显示标题栏右侧的新建按钮
	 */
	protected void isShowTitlenews(boolean hide) {
		// The flag is inverted: true hides the new button and false shows it.
		product_new.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	protected void isShowTitleSettings(boolean show) {
		// Unlike isShowTitlenews, true here shows the view.
		tv_save.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	protected void showActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// The bundle's entries become extras on the started activity's intent.
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
	}
}
