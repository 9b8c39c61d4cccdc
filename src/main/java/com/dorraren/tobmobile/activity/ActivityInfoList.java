/*
 * Shows the seller's activity list as a web page in a WebView and connects that page to native
 * screens. initView reads the stored seller id, turns on JavaScript, registers a MyObject bridge
 * under the name "myObject" and loads the list page from the server address in Constant.IP. When
 * the page calls clickOnAndroid, the bridge goes back to the UI thread, passes the server address
 * and seller id into the page's wave function, and closes the progress dialog. Tapping an activity
 * in the page calls setID, which opens the shared detail screen in activity mode. The new-activity
 * button starts NewActivityPage, and a RESULT_OK result reloads the list.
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

import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.Logger;
import com.dorraren.tobmobile.utils.SPUtils;

public class ActivityInfoList extends BaseActivity {
	private WebView webView;

	private String url;
	private final static int REQUESTCODE = 0;
	private String sellerid; //  当前商家的ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actinfo_list);
		initView();
	}

	/**
	 * 初始化WebView视图
	 */
	private void initView() {
		initBackView();
		initTitle("活动信息列表");
		isShowTitlenews(false);
		dialogUtils.showDialog();
		webView = (WebView) findViewById(R.id.activty_infolist);
		product_new.setOnClickListener(this);
		url = Constant.IP + "/mpweb/activity-mana/activity-mana.html";
		sellerid = (String) SPUtils.get(mContext, Constant.SELLERID, "");
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSupportZoom(false);// 设置是否支持缩放
		webView.setWebChromeClient(new MyWebChromeClient());
		// The bridge keeps the seller id read just above. A later change to the stored id takes
		// effect only when a new MyObject is registered.
		webView.addJavascriptInterface(new MyObject(sellerid), "myObject");  //webView添加JavascriptInterface接口
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.product_new:
				// 跳转到 新建活动页面
				Intent intent = new Intent(this, NewActivityPage.class);
				startActivityForResult(intent, REQUESTCODE);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == REQUESTCODE) && (resultCode == RESULT_OK)) {
			dialogUtils.showDialog();
			// The bridge is registered again with the same name before the reload, so the reloaded
			// page still finds myObject and calls clickOnAndroid to close the dialog opened above.
			webView.addJavascriptInterface(new MyObject(sellerid), "myObject");
			webView.loadUrl(url);
		}
	}

	/**
	 * The Handler is created with the activity, so it is bound to the main thread. Posts from
	 * bridge methods, which WebView calls on its own thread, run where the WebView may be touched.
	 */
	private Handler mHandler = new Handler();

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Logger.i("LOG_TAG", message);
			// Confirming the alert lets the page's alert() return without any native dialog, so
			// the message appears only in the log.
			result.confirm();
			return true;
		}
	}

	class MyObject {
		String sellerid;             // 当前商家的ID

		MyObject(String sellerid){
			this.sellerid = sellerid;
		}

		@JavascriptInterface
		public void clickOnAndroid() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String ip = Constant.IP;
					webView.loadUrl("javascript:wave('" + ip + "','" + sellerid + "')");
					dialogUtils.dissDialog();
				}
			});
		}

		// 根据活动点击跳转到详情页面
		@JavascriptInterface
		public void setID(String id) {
			Intent intent = new Intent(ActivityInfoList.this, AttentionUserDetailActivity.class);
			intent.putExtra("id", id);
			// 标志位 9 表示活动详情页
			intent.setFlags(9);
			startActivity(intent);
		}
	}

}
