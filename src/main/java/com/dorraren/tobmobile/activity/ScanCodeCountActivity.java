/*
 * Shows a scan-code registration statistics page in a WebView, choosing the daily report or the
 * running count from the intent's title extra. JavaScript is enabled and a MyObject bridge is
 * exposed as myObject. When the page calls clickOnAndroid, the activity injects the server IP and
 * the stored seller id into the page's wave function. Only then is the loading dialog shown at
 * startup hidden.
 */
package com.dorraren.tobmobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.Logger;
import com.dorraren.tobmobile.utils.ProgressDialogUtils;
import com.dorraren.tobmobile.utils.SPUtils;

/**
 * 扫码注册人员统计
 */
public class ScanCodeCountActivity extends BaseActivity {
	/**
	 * Created on the main thread, so posts from the JavaScript bridge run on the UI thread, where
	 * WebView calls must happen.
	 */
	private Handler mHandler = new Handler();
	private WebView scan_code_count_wv;
	private String flags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_code_count_activity);
		initView();
	}

	private void initView() {
		initBackView();
		// The extra "value" picks the daily report title and page; "values" picks the running
		// count.
		flags = getIntent().getStringExtra("title");
		if(flags.equals("value")){
			initTitle("扫码注册人员统计(日报)");
		}else {
			initTitle("扫码注册人员统计");
		}
		scan_code_count_wv = (WebView) findViewById(R.id.scan_code_count_wv);
		dialogUtils = new ProgressDialogUtils(this);
		dialogUtils.showDialog();
		// 设置支持编码,防止中文乱码
		scan_code_count_wv.getSettings().setDefaultTextEncodingName("UTF-8");
		// 设置WebView支持JavaScrip
		scan_code_count_wv.getSettings().setJavaScriptEnabled(true);
		scan_code_count_wv.getSettings().setSavePassword(false);
		scan_code_count_wv.getSettings().setSaveFormData(false);
		scan_code_count_wv.getSettings().setSupportZoom(false);
		// 清除缓存
		scan_code_count_wv.clearCache(true);
		scan_code_count_wv.setWebChromeClient(new MyWebChromeClient());
		// The bridge is registered before loadUrl so the page can reach it as soon as its script
		// runs.
		scan_code_count_wv.addJavascriptInterface(new MyObject(), "myObject");
		if(flags.equals("value")){
			scan_code_count_wv.loadUrl(Constant.scan_code_report_html_url);
		}else {
			scan_code_count_wv.loadUrl(Constant.scan_code_count_html_url);
		}
		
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
					// Falls back to the given default when no seller id has been saved.
					String sellerId = (String) SPUtils.get(getApplicationContext(), Constant.SELLERID,"3");
					scan_code_count_wv.loadUrl("javascript:wave('" + ip + "','" + sellerId + "')");
					dialogUtils.dissDialog();
				}
			});
		}
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			Logger.i("LOG_TAG", message);
			// Confirming and returning true consumes the alert: its text goes to the log and no
			// native dialog appears.
			result.confirm();
			return true;
		}
	}
}
