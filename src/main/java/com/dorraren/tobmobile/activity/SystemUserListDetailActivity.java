/*
 * Shows one system user's details and lets the viewer change that user's status or reset their
 * password. initData reads the "id" extra and loads the user from userInfo/viewUser/{id}. bindData
 * then fills the text views, sets the spinner from the user's state and records that position in
 * selected. After that, a different spinner choice sends a status update of position plus one, and
 * tapping the reset label sends a password reset; both are PUTs on URLs built from the same id.
 * The back button and back key both reopen SystemUserListActivity and finish this one.
 */
package com.dorraren.tobmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.SystemUserListBean;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.ProgressDialogUtils;
import com.dorraren.tobmobile.view.MyAlertDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统用户详情
 * 
 * 
 */
public class SystemUserListDetailActivity extends BaseActivity {

	private String id;
	private ProgressDialogUtils dialogUtils;
	private TextView system_username;
	private TextView system_nikename;
	private TextView system_user_sex;
	private TextView system_change_pw;
	private TextView system_user_email;
	private TextView system_tel_phone;
	private TextView system_birth;
	private Spinner spinner;
	private MyAlertDialog alertDialog;
	/** The state's position as loaded or last chosen; -1 until the details are bound. */
	private int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_user_list_detail_activity);

		initView();
		initData();

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");

		loadSystemUserDetail();
	}

	/**
	 * 加载用户详情接口
	 */
	private void loadSystemUserDetail() {
		dialogUtils.showDialog();
		String url = "userInfo/viewUser/" + id;
		// params is an inherited field; it is not built in this method and is sent as it stands.
		TwitterRestClient.get2(url, params, new AsyncHttpResponseHandler() {

			private SystemUserListBean.SystemUserListData datas;

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String string = new String(responseBody);
				try {
					// Only the "data" member is parsed. optJSONObject yields null when it is
					// missing or not an object, which leads to the 暂无数据 toast.
					JSONObject optJSONObject = new JSONObject(string)
							.optJSONObject("data");
					datas = optJSONObject == null ? null : gs.fromJson(optJSONObject.toString(),
							SystemUserListBean.SystemUserListData.class);

					if (datas == null) {
						dialogUtils.dissDialog();
						showToast("暂无数据");
					} else {
						bindData(datas);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialogUtils.dissDialog();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialogUtils.dissDialog();
				showToast(error.getMessage());
			}
		});

	}

	protected void bindData(SystemUserListBean.SystemUserListData datas) {

		system_username.setText(datas.userName == null ? "" : datas.userName);

		// An empty or missing sex leaves the view unchanged. "0" shows 女 and any other value shows
		// 男.
		if (!TextUtils.isEmpty(datas.sex)) {
			if (datas.sex.equals("0")) {
				system_user_sex.setText("女");
			} else {
				system_user_sex.setText("男");
			}
		}

		system_user_email.setText(datas.email == null ? "" : datas.email);

		system_tel_phone.setText(datas.telephone == null ? ""
				: datas.telephone);

		system_birth.setText(datas.birthdate == null ? "" : datas.birthdate);
		system_nikename.setText(datas.realname == null ? "" : datas.realname);

		// State "1" selects row 0, "2" row 1, and any other non-null value row 2. This mirrors the
		// position + 1 sent by the spinner listener.
		if (datas.state != null) {
			if (datas.state.equals("1")) {
				spinner.setSelection(0);
			} else if (datas.state.equals("2")) {
				spinner.setSelection(1);
			} else {
				spinner.setSelection(2);
			}

		}
		// Recorded after setSelection, so the listener treats the programmatic selection as
		// already known. With a null state it records whatever row is showing.
		selected = spinner.getSelectedItemPosition();

		// Closes, on the success path, the dialog shown by loadSystemUserDetail.
		dialogUtils.dissDialog();

	}

	/**
	 * 界面初始化
	 */
	private void initView() {

		mBack = this.findViewById(R.id.ib_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showActivity(SystemUserListActivity.class);
				finish();
			}
		});

		initTitle("系统用户详情");
		dialogUtils = new ProgressDialogUtils(this);

		system_username = (TextView) findViewById(R.id.system_username);
		system_nikename = (TextView) findViewById(R.id.system_nikename);
		system_user_sex = (TextView) findViewById(R.id.system_user_sex);
		system_change_pw = (TextView) findViewById(R.id.system_change_pw);
		system_change_pw.setText("重置密码");
		system_user_email = (TextView) findViewById(R.id.system_user_email);
		system_tel_phone = (TextView) findViewById(R.id.system_tel_phone);
		system_birth = (TextView) findViewById(R.id.system_birth);

		spinner = (Spinner) findViewById(R.id.system_spinner);

		system_change_pw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty password is sent, and the success toast states the value the account is
				// reset to.
				loadToChangePW("");

			}
		});

		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Only a choice the user makes is sent, not the selections made by layout
				// and binding.
				if (selected != -1 && position != selected) {
					selected = position;
					// Position 0 sends status 1, position 1 sends 2 and position 2 sends 3. For
					// example, choosing the second row issues PUT
					// userInfo/updateUserStatus/{id}/2.
					loadToChangeStatue(position + 1);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * 改变用户状态
	 * 
	 * @param position
	 */
	protected void loadToChangeStatue(int position) {
		dialogUtils.showDialog();
		String url = "userInfo/updateUserStatus/" + id + "/"
				+ position;
		// Sends whatever the inherited params field holds at that moment.
		TwitterRestClient.put2(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						dialogUtils.dissDialog();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialogUtils.dissDialog();
						showToast("请求失败");
					}
				});

	}

	/**
	 * 重置密码接口
	 * 
	 * @param text
	 */
	private void loadToChangePW(String text) {

		dialogUtils.showDialog();
		String url = "forgetPassword/resetByAdmin/" + id;
		// Replaces the inherited params field with one holding only pwd. The field stays set after
		// this call.
		params = new RequestParams();
		params.put("pwd", text);
		TwitterRestClient.put2(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dialogUtils.dissDialog();
						showToast("重置密码为:123456");

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialogUtils.dissDialog();
						showToast("请求失败");
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showActivity(SystemUserListActivity.class);
			finish();
		}
		// super.onKeyDown still runs after finish, and its result is returned.
		return super.onKeyDown(keyCode, event);
	}
}
