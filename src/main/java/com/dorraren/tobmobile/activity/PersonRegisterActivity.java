/*
 * Registers an enterprise employee account. The code button posts the entered phone number to the
 * code endpoint and starts a 30-second countdown that keeps the button disabled. The submit button
 * checks the form in a fixed order and posts it as JSON to the address from getRegisterUrl. The
 * checks run network, required fields, user name pattern, phone length, password match, then
 * password length; the first one that fails shows its toast and stops. A reply whose success is
 * "true" closes the screen.
 */
package com.dorraren.tobmobile.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.CommonEntity;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.CommonUtils;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonRegisterActivity extends BaseActivity {

	/**
	 * personal_num holds the login user name checked by checkUserName; personal_name holds the
	 * real name sent as realname.
	 */
	private EditText personal_num,personal_name, personal_phone,
			personal_onepassword, personal_twopsword, personal_code;

	private TextView questcode;

	/**
	 * Replaced by a new countdown on each code request.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_personal);
		initView();
	}

	private void initView(){
		initBackView();
		initTitle("企业员工注册");
		tv_save.setVisibility(View.VISIBLE);
		tv_save.setText("提交");
		personal_num = (EditText) findViewById(R.id.b_personal_num);
		personal_name = (EditText) findViewById(R.id.b_personal_name);
		personal_phone = (EditText) findViewById(R.id.b_personal_phone);
		personal_onepassword = (EditText) findViewById(R.id.b_personal_onepass);
		personal_twopsword = (EditText) findViewById(R.id.b_personal_twopsword);
		personal_code = (EditText) findViewById(R.id.b_personal_code);
		questcode = (TextView) findViewById(R.id.company_questcode);

		tv_save.setOnClickListener(this);
		questcode.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.company_questcode:
			String tel = personal_phone.getText().toString().trim();
			if (TextUtils.isEmpty(tel)) {
				showToast("请填写手机号");
			} else {
				// The reply is only logged and parsed for data.code, which is not kept; the code
				// typed into the form is what travels with the registration. Bad JSON shows a
				// send-failure toast, while an HTTP failure is only logged.
				TwitterRestClient.post(this, Constant.CODEURL + tel, null,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {									
									Logger.i("TAG", "返回的数据："+new String(responseBody));
									try {
										JSONObject j = new JSONObject(new String(responseBody));
										JSONObject data = j.getJSONObject("data");
										data.getString("code");
									} catch (JSONException e) {											
										e.printStackTrace();
										showToast("发送失败");
									}										
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								Logger.i("TAG", "请求失败"+error.getMessage());
							}
						});
				// Starts as soon as the request is issued, whatever its outcome: 30000 ms in 1000
				// ms ticks.
				time = new TimeCount(30000, 1000);
				time.start();
			}
			break;
		case R.id.tv_save:
			String name = personal_num.getText().toString().trim();
			String phone = personal_phone.getText().toString().trim();
			String onepassword = personal_onepassword.getText().toString().trim();
			String twopsword = personal_twopsword.getText().toString().trim();
			String code = personal_code.getText().toString().trim();
			String nikename = personal_name.getText().toString().trim();
			if(!CommonUtils.isNetWorkConnected(this)){
				showToast("请检测网络是否可用");
			}else{
				// Only the user name, phone and first password are required; the code and real
				// name may be empty.
				if(TextUtils.isEmpty(name)||TextUtils.isEmpty(phone)||TextUtils.isEmpty(onepassword)){
					showToast("请填写完整的资料");
				}else{
					if (checkUserName(name)) {
						// The two bounds together demand exactly 11 characters; digits are not
						// checked here.
						if (phone.length() >= 11 && phone.length() <= 11) {
							if (onepassword.equals(twopsword)) {
								// The passwords are already equal here, so this is a minimum of
								// six characters.
								if (onepassword.length() >= 6 && twopsword.length() >= 6) {
									CommonEntity entity = new CommonEntity();
										entity.setTelephone(phone);
										entity.setUserName(name);
										entity.setPwd(twopsword);
										entity.setCode(code);
										entity.setRealname(nikename);
										String json = gs.toJson(entity);
										try {
											stringEntity = new StringEntity(json);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										// The spinner is dismissed in both callbacks.
										dialogUtils.showDialog();
										TwitterRestClient.post(this,
												getRegisterUrl(), stringEntity,
												new AsyncHttpResponseHandler() {

													@Override
													public void onSuccess(int statusCode,
															Header[] headers, byte[] responseBody) {
														Logger.i("TAG", "请求成功："+new String(responseBody));
														dialogUtils.dissDialog();		
														try {
															JSONObject jsonObject = new JSONObject(new String(responseBody));
															// Any reply other than success "true" keeps the user
															// on the form with the server's message.
															if(jsonObject.optString("success").equals("true")){
																showToast("注册成功");
																finish();
															}else{
																showToast(jsonObject.optString("message", "注册失败"));
															}
														} catch (JSONException e) {
															e.printStackTrace();
															showToast("注册失败");
														}		
													}

													@Override
													public void onFailure(int statusCode,
															Header[] headers, byte[] responseBody,
															Throwable error) {
														Logger.i("TAG", "请求失败："+error.getMessage());
														dialogUtils.dissDialog();
														showToast("注册失败");	
													}
												});
									
								}else{
									showToast("密码不能少于6位");
								}
							}else{
								showToast("两次密码不一样或者");
							}
						}else{
							showToast("请输入正确的手机号码");		
						}															
					}else{
						showToast("用户名输入错误");	
					}
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Drives the code button's label and clickability during the wait after a code request.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,单位时间的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			questcode.setText("重新验证");
			questcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabled on every tick, so the button stays unclickable until onFinish turns it back
			// on.
			questcode.setClickable(false);
			// Integer division floors the seconds, so 12,400 ms left shows 12 seconds.
			questcode.setText(millisUntilFinished / 1000 + "秒后重新验证");
		}
	}

	/**
	 * 注册提交的接口地址
	 */
	protected String getRegisterUrl() {
		// Protected, so a subclass may return another endpoint for the same form.
		return Constant.PERSONRESURL;
	}

	private boolean checkUserName(String name) {
		// Lowercase letters, digits, underscore and hyphen, 3 to 15 long, matched against the
		// whole string: "li_ming01" passes, while "LiMing" and "ab" fail.
		String regex = "^[a-z0-9_-]{3,15}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(name);
		return m.matches();
	}
}
