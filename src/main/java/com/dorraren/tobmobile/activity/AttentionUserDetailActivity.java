/*
 * One screen serves both activity details and user details, chosen by the intent flags. Flag 9
 * loads the activity detail page and hides the top-right button; any other value loads the user
 * detail page with a "发送消息" button. The "id" extra is passed into the page when the page calls
 * clickOnAndroid. The user page can report a chat user name and nickname through setName. The
 * button runs loadNews, which asks the server for the chat account linking the current user and
 * this id. It then opens ChatActivity and records the nickname through ParseManager on a
 * background thread and in FriendRelationUtils.
 */
package com.dorraren.tobmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.sdkmodel.ParseManager;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.FriendRelationUtils;
import com.dorraren.tobmobile.utils.Logger;
import com.dorraren.tobmobile.utils.ProgressDialogUtils;
import com.dorraren.tobmobile.utils.SPUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详情界面   和  活动详情界面共用一个界面  主要通过获取传递的参数判断
 * 
 */
public class AttentionUserDetailActivity extends BaseActivity {
	private WebView attention_user_detail;
	private String id;   // 每个活动的产品ID或者用户ID
	private String hx_username;  // 用户对应环信ID
	private String names;
	/**
	 * The flags field holds the intent's flag bits, which the caller uses as a page selector
	 * rather than as launch flags.
	 */
	private int flags;
	private String nickNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_user_detail_activity);
		initView();
	}

	private Handler mHandler = new Handler();
	private String Username;
	/**
	 * This field is declared here and created in initView, so this class uses its own dialog
	 * helper instead of any inherited field with the same name.
	 */
	private ProgressDialogUtils dialogUtils;

	private void initView() {
		id = this.getIntent().getStringExtra("id");
		Intent intent = getIntent();

		flags = intent.getFlags();
		initBackView();
		dialogUtils = new ProgressDialogUtils(this);
		dialogUtils.showDialog();
		attention_user_detail = (WebView) findViewById(R.id.attention_user_detail);
		attention_user_detail.getSettings().setDefaultTextEncodingName("UTF-8");
		attention_user_detail.getSettings().setJavaScriptEnabled(true);
		attention_user_detail.getSettings().setSavePassword(false);
		attention_user_detail.getSettings().setSaveFormData(false);
		attention_user_detail.getSettings().setSupportZoom(false);
		// Clearing the cache, including disk files, makes each visit fetch the detail page again.
		attention_user_detail.clearCache(true);
		attention_user_detail.setWebChromeClient(new MyWebChromeClient());
		attention_user_detail.addJavascriptInterface(new MyObject(), "myObject");
		if (flags == 9) {
			/*
			 * 活动详情页面
			 */
			initTitle("活动详情页");
			attention_user_detail.loadUrl(Constant.activity_detail_activity_html_url);
			// In activity mode the button is hidden, so its click listener below can fire only on
			// the user page.
			tv_save.setVisibility(View.GONE);
			tv_save.setText("讨论");
		} else {
			/*
			 * 用户详情页
			 */
			initTitle("用户详情页");
			attention_user_detail.loadUrl(Constant.IP + "/mpweb/gz-user/user-details.html");
			tv_save.setVisibility(View.VISIBLE);
			tv_save.setText("发送消息");
		}
		tv_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadNews(flags);
			}
		});
	}

	/**
	 * The request path joins the stored user id and this screen's id; for example, user id 12 and
	 * id 34 give "hx/getHxUser/12/34".
	 */
	protected void loadNews(int flags) {
		String userId = (String) SPUtils.get(this, Constant.USERID, "");
		String url = "hx/getHxUser/" + userId + "/" + id;
		TwitterRestClient.get2(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				Logger.i("tag", string + "");
				dialogUtils.dissDialog();
				try {
					JSONObject object = new JSONObject(string);

					Logger.i("yyyyy", "object ===" + object);
					JSONObject datas = object.optJSONObject("data");

					String success = object.getString("success");
					// optJSONObject returns null when "data" is missing, and hxname then stays
					// null instead of throwing.
					String hxname = datas == null ? null : datas.getString("hxusername");
					Logger.i("yyyyy", "hxname:" + hxname);
					if (success.equals("true")) {
						// The server's chat id for this user is the one to chat with.
						hx_username = hxname;
						Intent intent = new Intent();
						intent.setClass(mContext, ChatActivity.class);
						intent.putExtra("userId", hx_username);
						intent.putExtra("nickName", nickNames);
						mContext.startActivity(intent);

						// The nickname update runs on a new thread so the ParseManager call stays
						// off the main thread. It is skipped unless both values are present.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (nickNames != null && hx_username != null) {
									ParseManager.getInstance().updateParseNickName(nickNames, hx_username);
								}
							}
						}).start();
						// The contact record is written only when both the chat id and the
						// nickname are known, so a page that never called setName leaves it
						// unchanged.
						if (hx_username != null && nickNames != null) {
							FriendRelationUtils.getInstance(AttentionUserDetailActivity.this).putChatAllContactInfo(hx_username, nickNames, hx_username, null);
						}
					} else {
						// If the failure reply has no "message", getString throws and the catch
						// shows "请求失败" instead.
						String message = object.getString("message");
						showToast(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("请求失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast(error.getMessage());
			}
		});
	}

	public class MyObject {
		MyObject() {
		}

		@JavascriptInterface
		public void clickOnAndroid() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String ip = Constant.IP;
					// The page receives the values as quoted string arguments; with id 34 the call
					// is wave('<Constant.IP>','34').
					attention_user_detail.loadUrl("javascript:wave('" + ip + "','" + id + "')");
					dialogUtils.dissDialog();
				}
			});
		}

		//   这个接口方法（设置值）  环信ID
		@JavascriptInterface
		public void setName(String userName, String nickName) {
			hx_username = userName;
			nickNames = nickName;
		}
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Logger.i("LOG_TAG", message);
			// Alerts from the page are also shown as toasts before being confirmed, unlike the
			// list screen, which only logs them.
			showToast(message);
			result.confirm();
			return true;
		}
	}
}
