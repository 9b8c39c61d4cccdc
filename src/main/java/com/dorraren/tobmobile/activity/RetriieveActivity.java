/*
 * Runs the forgot-password screen: the user enters a phone number, asks for an SMS code, then
 * submits the code with a new password typed twice. Tapping the code button checks the number with
 * isMobileNO, starts a 30-second TimeCount that keeps the button locked, and sends a GET. Tapping
 * save checks the four fields and sends a PUT keyed by the phone number. Both requests answer
 * asynchronously and report through toasts, and a successful reset closes the screen.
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
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class RetriieveActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Phone, SMS code, new password and its confirmation; each click reads and trims them afresh,
	 * so nothing here is cached.
	 */
	private EditText phonemunnber, code, newpassword, twopassword;
	private TextView questcode;
	private String telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordretrieve);
		initView();
	}

	private void initView() {
		initBackView();
		initTitle("找回密码");
		tv_save.setVisibility(View.VISIBLE);
		phonemunnber = (EditText) findViewById(R.id.b_phonemunnber);
		code = (EditText) findViewById(R.id.b_code);
		newpassword = (EditText) findViewById(R.id.b_newpassword);
		twopassword = (EditText) findViewById(R.id.b_twopassword);
		questcode = (TextView) findViewById(R.id.b_questcode);
		questcode.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_questcode:
			String number = phonemunnber.getText().toString().trim();
			if (TextUtils.isEmpty(number)) {
				showToast("请填写手机号");
				return;
			} else if(!isMobileNO(number)){
				showToast("不是正确的手机号码");
				return ;
			}
			// The countdown starts before the request and runs whatever the outcome, so the button
			// stays locked for 30 s even when sending fails.
			TimeCount time = new TimeCount(30000, 1000);
			time.start();
			String url = "forgetPassword/sendMessage/" + number;
			TwitterRestClient.get2(url, null,
					new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Logger.i("tag", "请求成功:" + new String(responseBody));
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								// The data object with code and telephone is read before success
								// is checked, so a response without them throws into the catch and
								// shows the send-failed toast instead of the server's message.
								JSONObject data = jsonObject
										.getJSONObject("data");
								data.getString("code");
								telephone = data.getString("telephone");
								if (jsonObject.getString("success").equals(
										"false")) {
									String message = jsonObject
											.getString("message");
									showToast(message);
								} else {
									showToast("验证码发送成功");
								}

							} catch (Exception e) {
								e.printStackTrace();
								showToast("发送失败");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							showToast("发送失败");
							Logger.i("tag", "请求失败:" + error.getMessage()); 
						}
					});
			break;
		case R.id.tv_save:
			String num = phonemunnber.getText().toString().trim();
			String twocode = code.getText().toString().trim();
			String password = twopassword.getText().toString().trim();
			String newpasword = newpassword.getText().toString().trim();
			// All four fields must be non-empty and both password entries equal before any
			// request; e.g. entering abc and abd stops at the mismatch toast.
			if(TextUtils.isEmpty(num)||TextUtils.isEmpty(twocode)||TextUtils.isEmpty(password)||TextUtils.isEmpty(newpasword)){
				showToast("填写完整信息");
				return ;
			}else if(!newpasword.equals(password)){
				showToast("两次密码不一致");
				return ;
			}
			// The progress dialog shown here is dismissed in both callbacks below.
			dialogUtils.showDialog();
			CommonEntity entity = new CommonEntity();
			entity.setCode(twocode);
			entity.setTelephone(num);
			// Only the confirmation value is set, which the check above has made equal to the new
			// password.
			entity.setPwd(password);
			String json =gs.toJson(entity);
			Logger.i("tag", "请求的json："+json);
			try {
				stringEntity = new StringEntity(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The phone number is appended to the base URL and is also carried in the body with
			// the code and password.
			TwitterRestClient.put(this, Constant.PWDRETURNURL+num, stringEntity, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dialogUtils.dissDialog();
					Logger.i("tag", "请求成功:" + new String(responseBody));
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						String result = jsonObject.getString("success");
						// Only the literal string true counts as success and finishes the screen;
						// any other value leaves it open, and a malformed body only logs the
						// exception.
						if(result.equals("true")){
							showToast("密码找回成功");
							finish();
						}else {
							showToast("密码找回失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					dialogUtils.dissDialog();
					showToast("保存失败");
					Logger.i("tag", "请求失败:" + error.getMessage()); 
				}
			});
			break;
		}
	}

	/**
	 * 验证手机号码
	 * @param mobiles 手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// Eleven digits: 1, then 3 to 9, then 9 more digits.
		String regExp = "^1[3-9]\\d{9}$";
		// Example: 13812345678 matches; 12812345678 fails on the second digit, and a 10-digit
		// number fails on length.
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Restores the button so a new code can be requested once the countdown ends.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			questcode.setText("重新验证");
			questcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 29400 ms left shows 29; every tick reasserts the
			// locked state while counting.
			questcode.setClickable(false);
			questcode.setText(millisUntilFinished / 1000 + "秒后重新验证");
		}
	}
}
