/*
 * Lets the logged-in user change their password. Saving requires all three fields to be non-empty
 * after trimming and the new and confirm fields to match. The stored user id, the old password and
 * the new password then go into a CommonEntity. That entity is serialized with gs and posted as
 * JSON to Constant.ALTERPWD. The "success" string in the reply decides between closing the screen
 * and showing a failure toast.
 */
package com.dorraren.tobmobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.CommonEntity;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.Logger;
import com.dorraren.tobmobile.utils.SPUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *@function 修改密码页面
 */
public class AlterPasswordActivity extends BaseActivity {
	private EditText oldPassWord, newsPassWord, TwoPassWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_alterpsword);
		initView();
	}

	private void initView() {
		initTitle("修改密码");
		initBackView();
		tv_save.setVisibility(View.VISIBLE);
		oldPassWord = (EditText) findViewById(R.id.b_alter_old);
		newsPassWord = (EditText) findViewById(R.id.b_alter_news);
		TwoPassWord = (EditText) findViewById(R.id.b_alter_two);
		tv_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			//保存操作
			String OldPassWord = oldPassWord.getText().toString().trim();
			String NewsPassWord = newsPassWord.getText().toString().trim();
			String twoPassWord = TwoPassWord.getText().toString().trim();
			// Values are trimmed first, so a field holding only spaces counts as empty and no
			// request is sent.
			if (TextUtils.isEmpty(OldPassWord) || TextUtils.isEmpty(NewsPassWord) || TextUtils.isEmpty(twoPassWord)) {
				showToast("请填写完整的信息");
			} else {
				if (!NewsPassWord.equals(twoPassWord)) {
					showToast("两次密码不一致");
					// This break leaves the switch, so a mismatch shows only the toast and skips
					// the dialog and the request.
					break;
				}
				dialogUtils.showDialog();
				//调用接口，修改密码
				CommonEntity entity = new CommonEntity();
				// The user id comes from shared preferences and is turned into text with
				// String.valueOf, whatever type was stored.
				Object object = SPUtils.get(mContext, Constant.USERID, "");
				entity.setId(String.valueOf(object));
				entity.setPwd(OldPassWord);
				// twoPassWord is known to equal NewsPassWord here, so either one could be sent as
				// the new password.
				entity.setPlainPassword(twoPassWord);
				String json = gs.toJson(entity);
				try {
					stringEntity = new StringEntity(json);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The post still runs after the catch, so it goes out even if building the entity
				// failed.
				TwitterRestClient.post(this, Constant.ALTERPWD, stringEntity, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Logger.i("tag", "请求成功：" + new String(responseBody));
						dialogUtils.dissDialog();
						try {
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							// A reply without a "success" key makes getString throw, and the catch
							// below shows the same failure toast as an explicit failure.
							if (jsonObject.getString("success").equals("true")) {
								showToast("密码修改成功");
								finish();
							} else {
								showToast("密码修改失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("密码修改失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A network or HTTP failure only hides the dialog and logs. The user gets
						// no toast and stays on the screen.
						dialogUtils.dissDialog();
						Logger.i("tag", "请求失败：" + error.getMessage());
					}
				});
			}
			break;
		default:
			break;
		}
	}
}
