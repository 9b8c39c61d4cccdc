/*
 * Shows the details of one product chosen from the product list. It reads the product_id extra,
 * fetches product/viewProduct/<id>, parses the response into productData and fills in only the
 * fields that are non-empty. The edit button needs that loaded bean: it passes the bean to
 * EditProductActivity and closes this screen.
 */
package com.dorraren.tobmobile.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.ProductViewBean;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.Constant;

import org.apache.http.Header;

/**
 * 点击商品管理列表中的商品跳转过来
 */
public class ProductViewActivity extends BaseActivity{
	private TextView product_name;
	private TextView old_price;
	private TextView price;
	private TextView product_number;
	private ImageView new_product_img;
	private TextView new_product_time_begin;
	private TextView new_product_time_end;
	private TextView rule_reminder;
	private TextView business_service;
	private TextView product_detail;
	/**
	 * Null until a load succeeds; the edit button checks it before use.
	 */
	private ProductViewBean productData;
	private TextView tv_save;
	private void initView(){
		initBackView();
		product_name = (TextView) findViewById(R.id.product_name);//商品名称
		old_price = (TextView) findViewById(R.id.old_price);//商品原价
		price = (TextView) findViewById(R.id.price);//商品价格
		product_number = (TextView) findViewById(R.id.product_number); //商品数量
		new_product_img = (ImageView) findViewById(R.id.new_product_img);//商品图片
		// The image and the two time views send clicks here too, but onClick handles only back and
		// edit, so their clicks reach super.onClick only.
		new_product_img.setOnClickListener(this);
		new_product_time_begin = (TextView) findViewById(R.id.new_product_time_begin);//上架时间
		new_product_time_begin.setOnClickListener(this);
		new_product_time_end = (TextView) findViewById(R.id.new_product_time_end);//下架时间
		new_product_time_end.setOnClickListener(this);
		rule_reminder = (TextView) findViewById(R.id.rule_reminder);//使用规则提醒
		business_service = (TextView) findViewById(R.id.business_service);//商家服务
		product_detail = (TextView) findViewById(R.id.product_detail);//商品详情
		message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText("查看商品");
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setVisibility(View.VISIBLE);
		tv_save.setText("编辑");
		tv_save.setOnClickListener(this);
		ib_back=(LinearLayout) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
	}
	/**
	 * 绑定数据
	 * @param productData
	 */
	private void bindData(ProductViewBean.ProductViewData productData) {
		// Each field is set only when its value is non-empty; otherwise the view keeps its layout
		// text.
		if(!TextUtils.isEmpty(productData.productName))
			product_name.setText(productData.productName);
		if(!TextUtils.isEmpty(productData.price))
			price.setText(productData.price);
		if(!TextUtils.isEmpty(productData.priceOld)){
			old_price.setText(productData.priceOld);
			// The strikethrough is applied only when an old price is shown.
			old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		}
		if(!TextUtils.isEmpty(productData.numberSold))
			product_number.setText(productData.numberSold);
		if(!TextUtils.isEmpty(productData.image)){
			// The image URL is Constant.IP, then a fixed resource path, then the file name from
			// the response.
			Picasso.with(this).load(Constant.IP + "/dorraren-resource/resources/picture/" + productData.image).into(new_product_img);
		}
		if(!TextUtils.isEmpty(productData.validStime))
			new_product_time_begin.setText(productData.validStime);
		if(!TextUtils.isEmpty(productData.validEtime))
			new_product_time_end.setText(productData.validEtime);
		if(!TextUtils.isEmpty(productData.ruleWarn)){
			rule_reminder.setText(productData.ruleWarn);
		}
		if(!TextUtils.isEmpty(productData.sellerServe))
			business_service.setText(productData.sellerServe);
		if(!TextUtils.isEmpty(productData.productDesc)){
			product_detail.setText(productData.productDesc);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_view_activity);
		initView();
		initData();
	}
	private void initData() {
		/**
		 * 商品id值
		 */
		String product_id = getIntent().getStringExtra("product_id");
		loadViewProduct(product_id);
	}
	private void loadViewProduct(String product_id) {
		String url = "product/viewProduct/" +  product_id;
		// The request sends no parameters; the id travels in the path.
		params = new RequestParams();
		TwitterRestClient.get2(url,params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				// Kept in the field so the edit button can forward it.
				productData = gs.fromJson(result, ProductViewBean.class);
				if (productData != null && productData.data != null) {
					bindData(productData.data);
				} else {
					showToast("暂无数据");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("请求失败"+error);
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		case R.id.tv_save:
			// Nothing to edit until the load succeeds.
			if (productData == null || productData.data == null) {
				showToast("无数据不支持编辑");
				break;
			}
			Intent intent = new Intent(this,EditProductActivity.class);
			// Passes the whole loaded bean, not just the id.
			intent.putExtra("product_detail", productData);
			startActivity(intent);
			// This screen closes as the editor opens, so leaving the editor does not come back
			// here.
			finish();
			break;
		}
	}
}
