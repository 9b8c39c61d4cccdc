/*
 * Handles sign-in: onCreate builds the form, and onClick checks connectivity and the entered phone
 * number and password before httpRequestPost sends them as JSON. The password is passed through
 * MD5andKL.KL before it is sent. A successful reply opens MainActivity and stores the returned
 * user data through SPUtils. A failed, malformed or unsuccessful reply leaves the user on this
 * screen with a toast. A second path builds a popup whose two buttons open enterprise or personal
 * registration, and the shared popupWindow field records whether that popup is live.
 */
package com.dorraren.tobmobile.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.CommonEntity;
import com.dorraren.tobmobile.model.LoginRsModel;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.CommonUtils;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.Logger;
import com.dorraren.tobmobile.utils.MD5andKL;
import com.dorraren.tobmobile.utils.SPUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class LoginActivity extends BaseActivity {

	private TextView login_register;
	private TextView login;
	private EditText login_numbers;
	private EditText login_pass;
	private TextView login_forgotpwd;
	private String numbers;
	/**
	 * Shared by initPopupWindow, its button and touch handlers, and getPopupWindow; each handler
	 * sets it back to null after dismissing so the popup is treated as gone.
	 */
	private PopupWindow popupWindow;

	private static final String ISEMPTY = "账号或密码为空";
	private static final long NEXTLONG = -5026191253972078758L;
	/** 登录状态 */
	private static final String LOGINSTATE = "loginstate";
	protected static final String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window instead of resizing it when the soft keyboard opens, so the focused
		// field stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_login);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Pre-fills the account field from the launching intent's "userName" extra, if one was
		// supplied.
		String userName = getIntent().getStringExtra("userName");
		login = (TextView) this.findViewById(R.id.b_login);
		login_numbers = (EditText) this.findViewById(R.id.b_login_numbers);
		login_pass = (EditText) this.findViewById(R.id.b_login_pass);
		login_register = (TextView) this.findViewById(R.id.b_login_register);
		login_forgotpwd = (TextView) this.findViewById(R.id.b_login_forgotpwd);

		Drawable leftDrawable1 = getResources()
				.getDrawable(R.drawable.tob_login_user);
		Drawable leftDrawable = getResources()
				.getDrawable(R.drawable.tob_login_pwd);
		// setCompoundDrawables draws nothing unless bounds are set; these give each icon a 35×35
		// box starting 30 px from the field's left edge.
		leftDrawable1.setBounds(30, 0, 65, 35);
		leftDrawable.setBounds(30, 0, 65, 35);
		login_pass.setCompoundDrawables(leftDrawable, null, null, null);
		login_numbers.setCompoundDrawables(leftDrawable1, null, null, null);
		login_pass.setText("");
		login_numbers.setText(userName);
		// All five views share the activity as listener, but onClick acts only on the login,
		// register and forgot-password ids; taps on the two input fields fall through to default.
		login.setOnClickListener(this);
		login_numbers.setOnClickListener(this);
		login_pass.setOnClickListener(this);
		login_register.setOnClickListener(this);
		login_forgotpwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.b_login:
			// Checks are ordered: network first, then empty fields, then format. The request is
			// sent only when all three pass.
			if (!CommonUtils.isNetWorkConnected(this)) {
				showToast("请检测网络是否可用");
			} else {
				String numbers = login_numbers.getText().toString().trim();
				String password = login_pass.getText().toString().trim();
				if (!TextUtils.isEmpty(numbers)
						&& !TextUtils.isEmpty(password)) {
					// The same checkUserName test validates both the account and the password.
					if (checkUserName(numbers) && checkUserName(password)) {
						httpRequestPost(numbers,password);
					} else {
						showToast("账号或密码不合法");
					}
				} else {
					showToast(ISEMPTY);
				}

			}
			break;
		case R.id.b_login_forgotpwd:
			showActivity(RetriieveActivity.class);
			break;
		case R.id.b_login_register:
			showActivity(RegisterActivity.class);
			// Applied right after the activity is started, so the register screen slides in from
			// the left.
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;

		default:
			break;
		}
	}

	private static boolean checkNumber(String string) {
		String regex = "";
		return string.matches(regex);
	}

	/**
	 * Compiles the pattern on every call; matches() requires the whole input, not just a part, to
	 * fit the pattern.
	 */
	private boolean checkUserName(String name) {
		String regex = "";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(name);
		return m.matches();
	}
	public static boolean isContainChinese(String str) {
		
		String regEx = ""; 
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * Shows the progress dialog and serializes a CommonEntity holding the telephone and
	 * transformed password with gs. It then posts it as the raw body to Constant.URL. Both
	 * callbacks close the dialog before doing anything else.
	 */
	public void httpRequestPost(final String number, String password) {
		dialogUtils.showDialog("");
		try {
			final CommonEntity entity = new CommonEntity();
			entity.setTelephone(number);
			final String kl = MD5andKL.KL(password);
			entity.setPwd(kl);
			final String lastJson = gs.toJson(entity);
			// StringEntity can throw on encoding; that lands in the outer catch, which shows a
			// toast.
			StringEntity se = new StringEntity(lastJson);

			TwitterRestClient.post(this, Constant.URL, se,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							dialogUtils.dissDialog();
							String lastJson = new String(responseBody);

							Logger.i(TAG, "返回的数据：" + lastJson);

							// The body is parsed a second time rather than reusing lastJson; a
							// reply that is not valid JSON for LoginRsModel throws inside the
							// callback.
							LoginRsModel loginRs = gs.fromJson(
									new String(responseBody), LoginRsModel.class);

							// Guards every later getData() call. Ids and chat credentials are read
							// before the success flag is checked, so a reply with success false
							// but data present still gets this far.
							if (loginRs.getData() == null) {
								showToast("服务器发生错误,登录失败");
							} else {
								entity.setUserId(String.valueOf(loginRs
										.getData().getId()));
								String id = loginRs.getData().getId();
								String sellerid = String.valueOf(loginRs
										.getData().getFranchiseesId());
								String hxUserName = loginRs.getData()
										.getHxUserName();
								String hxPassword = loginRs.getData()
										.getHxPassword();
								// Only a successful reply saves credentials and navigates;
								// otherwise the user stays here.
								if (loginRs.getSuccess()) {
									String userName = loginRs.getData()
											.getUserName();
									String headImg = loginRs.getData()
											.getHeadImg();
									String type = loginRs.getData()
											.getUserType();
									String realname = loginRs.getData()
											.getRealname();
									// 保存环信账号信息
									if (hxUserName != null)
										SPUtils.put(LoginActivity.this,
												Constant.HX_USERNAME, hxUserName);
									if (hxPassword != null)
										SPUtils.put(LoginActivity.this,
												Constant.HX_PASSWORD, hxPassword);
									if (realname != null)
										SPUtils.put(LoginActivity.this,
												Constant.USER_NICKNAME, realname);
									// finish() only schedules this activity's destruction, so the
									// preference writes below still run in this callback.
									showActivity(MainActivity.class);
									finish();

									// Stores the success flag, which is true on this branch, as
									// the logged-in state.
									SPUtils.put(mContext,
											Constant.USERID_STATE,
											loginRs.getSuccess());

									SPUtils.put(getApplicationContext(),
											Constant.SELLERID, sellerid);
									SPUtils.put(getApplicationContext(),
											Constant.USERID, id);
									SPUtils.put(getApplicationContext(),
											Constant.USERNAME, userName);
									SPUtils.put(getApplicationContext(),
											Constant.USERTYPE, type);
									// Unlike the id, seller id, user name and type, which are
									// written unconditionally, the avatar is stored only when
									// present.
									if (headImg != null)
										SPUtils.put(getApplicationContext(),
												Constant.USERHEAD, headImg);
									showToast("");
								} else {
									showToast("");
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Network or HTTP errors only close the dialog and log; nothing is
							// saved and the user stays on this screen.
							dialogUtils.dissDialog();
							Logger.i(TAG, "" + error.getMessage());
							showToast("");
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
			showToast("服务器发生错误");
		}
	}

	public void httpRequestGet() {
		RequestParams params = new RequestParams();
		params.put("telephone", "");
		params.put("", MD5andKL.KL(""));
		try {
			TwitterRestClient.get(params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					Logger.i(TAG, "返回的数据：" + new String(responseBody));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					Logger.i(TAG, "" + error.getMessage());
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the registration-type popup, 160 px wide and as tall as its content, with focus so
	 * outside touches reach it. It is only created here, not shown.
	 */
	protected void initPopupWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.activity_popupwindow, null, false);
		/**
		 * 设置PopupWindow创建设置
		 */
		popupWindow = new PopupWindow(popupWindow_view, 160,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		Button company = (Button) popupWindow_view
				.findViewById(R.id.pop_company);
		Button person = (Button) popupWindow_view.findViewById(R.id.pop_person);
		company.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showActivity(EnterpriseRegisterAactivity.class);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		person.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showActivity(PersonRegisterActivity.class);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Dismisses on any touch of the popup's content view. Returning false lets the
				// event continue to the view.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}

	/**
	 * Acts as a toggle: an existing popup is dismissed, otherwise a new one is built. The field is
	 * not nulled here.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {

			popupWindow.dismiss();
			return;
		} else {

			initPopupWindow();
		}
	}
}
