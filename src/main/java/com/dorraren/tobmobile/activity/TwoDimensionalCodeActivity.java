/*
 * Requests the current user's QR code and shows it. initView serializes a newly constructed
 * CommonEntity to JSON and POSTs it to Constant.TWCODE followed by the stored seller id, "/" and
 * the user id. On success it puts the returned card code into the title and loads the returned
 * image URL into the ImageView with Picasso. Without a network connection only a toast is shown.
 */
package com.dorraren.tobmobile.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.CommonEntity;
import com.dorraren.tobmobile.model.TwoCodeModel;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.CommonUtils;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.Logger;
import com.dorraren.tobmobile.utils.ProgressDialogUtils;
import com.dorraren.tobmobile.utils.SPUtils;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class TwoDimensionalCodeActivity extends BaseActivity{
	private static final String TAG = "TwoDimensionalCodeActivity";
	private ProgressDialogUtils dialogUtils;
	private WebView webView;
	private ImageView code_to_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twocode);
		
		initView();
	}

	private void initView() {
		dialogUtils = new ProgressDialogUtils(this);
		
		initBackView();
		initTitle("二维码");
		code_to_show = (ImageView) findViewById(R.id.code_to_show);
		if (!CommonUtils.isNetWorkConnected(this)) {
			showToast("请检查网络");
		} else {
			CommonEntity entity = new CommonEntity();
			try {
				String json = gs.toJson(entity);
				Logger.i(TAG, "发送的json"+json);
				// stringEntity is an inherited field, and the progress dialog is shown only if
				// building it succeeds.
				stringEntity = new StringEntity(json);
				dialogUtils.showDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both ids are read from preferences with empty-string defaults.
			String userId =(String) SPUtils.get(this, Constant.USERID,"");
			String sellerid =(String) SPUtils.get(this, Constant.SELLERID,"");
			TwitterRestClient.post(this,  Constant.TWCODE+sellerid+"/"+userId ,stringEntity,new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							 String string = new String(responseBody);
							 TwoCodeModel codeModel = gs.fromJson(string, TwoCodeModel.class);
							 
							 // Without a data object the dialog closes and 暂无数据 is shown.
							 // Otherwise the dialog closes right after Picasso is started, before
							 // the image finishes loading.
							 if(codeModel.getData()!=null){
								 String cardCode = codeModel.getData().getCardCode();
								 initTitle("二维码"+cardCode);
								 Picasso.with(getApplicationContext()).load(codeModel.getData().getTwocodeurl()).into(code_to_show);
								 dialogUtils.dissDialog();
							 }else {
									dialogUtils.dissDialog();
									showToast("暂无数据");
								}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Failures log the error message, then close the dialog and show a
							// generic toast.
							Logger.i(TAG, "请求失败:"+error.getMessage());
							dialogUtils.dissDialog();
							showToast("请求失败");
						}
					});
		}

	}

}
