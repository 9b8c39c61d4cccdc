/*
 * Lists the seller's products a page at a time from product/listProduct/<seller id>, with a name
 * search, pull-down reload of page 1, pull-up loading of the next page, and a per-row
 * online/offline toggle. loadProductList sends the request, merges the result into list and posts
 * message 1 to the handler, which builds or refreshes the adapter on the main thread. onOrOffLine
 * changes one row's flag in memory and posts message 2 to redraw it. The fields current and list
 * are shared by the pull listeners, the click handlers, the network callbacks and the handler.
 */
package com.dorraren.tobmobile.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.ProductListBean;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.Logger;
import com.dorraren.tobmobile.utils.ProgressDialogUtils;
import com.dorraren.tobmobile.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ProductInfoListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    protected static final String TAG = "ProductInfoListActivity";
	private EditText product_condition;
	private ImageView btn_search;
	private PullToRefreshListView product_content_list;
	private ListView refreshableView;
	//查询条件
	private String product_condition_text;
	private ImageView product_new;
	private Button btn_go_online_product;
	private Button btn_offline_product;
	private Button btn_edit_product;
	private Button btn_new_porduct;
	private ProgressDialogUtils dialogUtils;
	/**
	 * Message 1 carries a freshly loaded page of products in obj. Message 2 only redraws the rows
	 * after a status toggle.
	 */
	private Handler handler = new Handler(){
		private MyAdapter adapter;
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// obj is the same list object that loadProductList has just filled, so this keeps
				// the field pointing at the data the adapter shows.
				list = (List<ProductListBean.ProductData>) msg.obj;
				// The adapter is created only when current is 1; every reload of page 1 resets
				// current first.
				if(current == 1){
					// A page-1 load replaces the list reference, so a new adapter is needed to
					// hold the new object. Later pages are appended to that same object, so
					// notifying the existing adapter is enough.
					adapter = new MyAdapter(list);
					refreshableView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				// Stops the pull animation and closes the progress dialog once the page is shown.
				product_content_list.onRefreshComplete();
				dialogUtils.dissDialog();
				break;
			case 2:
				// The toggled row's flag was already changed in place in list, so redrawing is all
				// that is needed.
				adapter.notifyDataSetChanged();
				dialogUtils.dissDialog();
				break;
			}
		};
	};
	/**
	 * Page number last requested; 1 means the first page.
	 */
	private int current = 1;
	private List<ProductListBean.ProductData> list = new ArrayList<ProductListBean.ProductData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_product);
		initView();
		initData();
	}
	
	/**
	 * Loads page 1 with no name filter and installs the pull listeners. onActivityResult calls it
	 * again, which sets the listener again.
	 */
	private void initData() {
		current = 1;
		loadProductList(null,1);
		// BOTH enables pull-down (reload) and pull-up (next page) on the same list.
		product_content_list.setMode(PullToRefreshBase.Mode.BOTH);  
		product_content_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),  
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME  
                                | DateUtils.FORMAT_SHOW_DATE  
                                | DateUtils.FORMAT_ABBREV_ALL); 
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reuses the search box text, so a reload keeps the current name filter.
				product_condition_text = product_condition.getText().toString();
				loadProductList(product_condition_text,1);
				// Resets paging, so the next pull-up asks for page 2.
				current = 1;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),  
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);  
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Incremented before the request; a failed page load steps it back.
                current++;
                product_condition_text = product_condition.getText().toString();
				// For example, with pages 1 and 2 shown, current becomes 3 and page 3 is requested
				// with the same filter.
				loadProductList(product_condition_text,current);
			}
			
		});  
		
	}

	private void initView() {
		initBackView();
		initTitle("商品管理");
		message_title = (TextView) findViewById(R.id.message_title);
		product_new = (ImageView) findViewById(R.id.product_new);
		product_new.setVisibility(View.VISIBLE);
		product_new.setOnClickListener(this);
		product_condition = (EditText) findViewById(R.id.product_condition);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		product_content_list = (PullToRefreshListView) findViewById(R.id.product_content_list);
		refreshableView = product_content_list.getRefreshableView();
		refreshableView.setOnItemClickListener(this);
		dialogUtils = new ProgressDialogUtils(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			// A new search always starts again from page 1.
			current = 1;
			product_condition_text = product_condition.getText().toString();
			// Empty text only shows a prompt; the request still runs, and without productName it
			// returns the unfiltered list.
			if(TextUtils.isEmpty(product_condition_text)){
				showToast("请输入内容");
			}
			loadProductList(product_condition_text,current);
			break;
		case R.id.product_new:
			Intent intent = new Intent(this,NewProductAcvitity.class);
			// Whatever this screen returns, onActivityResult reloads page 1 regardless of the
			// request or result code.
			startActivityForResult(intent,1);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		initData();
		
	}
	/**
	 * 加载商品列表
	 * @param product_condition_text 查询条件
	 */
	private void loadProductList(String product_condition_text,final int pageNumber) {
		// The dialog is closed by the handler, by the null-result branch or by onFailure.
		dialogUtils.showDialog();
		// The seller id comes from SPUtils, with "3" passed as the default.
		String id = (String) SPUtils.get(this, Constant.SELLERID, "3");
		params = new RequestParams();
		// pageNumber is always sent; productName is added only for a non-empty condition.
		params.put("pageNumber", pageNumber);//当前页
		if(!TextUtils.isEmpty(product_condition_text)){
			params.put("productName", product_condition_text);
		}
		TwitterRestClient.get2("product/listProduct/" + id,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String result = new String(responseBody);
				Logger.i(TAG, "商品详情"+result);
				// If parsing gives null, the refresh ends and list is left unchanged.
				ProductListBean productData = gs.fromJson(result, ProductListBean.class);
				if (productData==null) {
					dialogUtils.dissDialog();
					product_content_list.onRefreshComplete();
					return;
				}else {
					if(pageNumber == 1){//如果是第一页，就直接赋值
						// Empties the old object, which the current adapter still holds, before
						// the field is pointed at the new page.
						list.clear();
						// Replaces the reference instead of copying, so after a first page list is
						// the bean's own data list; no data is an empty list.
						list = productData.data == null ? new ArrayList<ProductListBean.ProductData>() : productData.data;
					}else{
						/**
						 * 如果是第二页以后，就追加数据，然后更新adapter 的notifyDataSetChanged(),
						 * 只有第一次初始化的时候需要将adapter 赋值给ListView
						 */
						if (productData.data != null) {
							// Appends to the object the adapter already holds, so handler message
							// 1 only has to notify it.
							list.addAll(productData.data);
						}
					}
					// An empty list is still posted to the handler, which ends the refresh.
					if(list.size()==0){
						showToast("暂无数据");
						// Both branches post the same message: what 1 with the list as obj.
						handler.sendMessage(handler.obtainMessage(1, list));
					}else{
						Message message = handler.obtainMessage();
						message.obj=list;
						message.what = 1;
						handler.sendMessage(message);
					}
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialogUtils.dissDialog();
				showToast("请求失败"+error.getMessage());
				product_content_list.onRefreshComplete();
				// Rolls back only the page that a pull-up advanced, so current never drops below
				// 1. Example: a failed page-3 load sets it back to 2.
				if (current > 1) {
					current--;
				}
			}
		});
		
	}
	/**
	 * 上架下架
	 */
	private void onOrOffLine(final int position , String id, final String statue) {
		dialogUtils.showDialog();
		String current_statue;
		// "0" becomes "1", and any other value, including the pending state, becomes "0". A row
		// showing online ("0") therefore sends isDeleteFlag=1.
		if(statue.equals("0")){
			//如果是0，就变为1
			current_statue = "1";
		}else {
			current_statue = "0";
		}
		// The product id goes in the path and the new flag in the query string.
		String url = "product/updateStatus/" + id +"?isDeleteFlag="+current_statue;
		TwitterRestClient.put(this, url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statue.equals("0")){
					// Updates the same object the adapter draws, so message 2 can redraw without
					// reloading the page.
					list.get(position).isDeleteFlag = "1";
				}else{
					list.get(position).isDeleteFlag = "0";
				}
				handler.sendEmptyMessage(2);
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the local flag is left as it was.
				showToast("请求失败");
				dialogUtils.dissDialog();
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,ProductViewActivity.class);
		// The ListView position is one ahead of the list index: tapping position 1 opens
		// list.get(0).
		intent.putExtra("product_id", list.get(position-1).productId);
		startActivity(intent);
	}
	 /***
     * ListView的适配器
     */
    public class MyAdapter extends BaseAdapter {
       private List<ProductListBean.ProductData> list ;
	  		  
		  public MyAdapter(List<ProductListBean.ProductData> list) {
			  this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			 return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Each row's id is simply its position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			final ProductListBean.ProductData data = list.get(position);
			ViewHolder holder = new ViewHolder();
			// Every call inflates and binds a new row view.
			View view = View.inflate(getApplicationContext(), R.layout.product_list_item, null);
			holder.product_name_text = (TextView) view.findViewById(R.id.product_name_text);
			holder.product_price_old_text = (TextView) view.findViewById(R.id.product_price_old_text);
			// Strikes through the old price so it reads as the former price.
			holder.product_price_old_text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
			holder.product_price_text = (TextView) view.findViewById(R.id.product_price_text);
			holder.product_statue_text = (TextView) view.findViewById(R.id.product_statue_text);
			holder.product_order_number_text = (TextView) view.findViewById(R.id.product_order_number_text);
			holder.to_line_off = (TextView) view.findViewById(R.id.to_line_off);
			holder.product_name_text.setText(data.productName);
			holder.product_price_old_text.setText(data.priceOld);
			holder.product_price_text.setText(data.price);
			// Status text for the flag: "0" shows 上线 (online), "1" shows 下线 (offline), and any
			// other value shows 待上线 (pending).
			if(data.isDeleteFlag.equals("0")){
				holder.product_statue_text.setText("上线");
			}else if(data.isDeleteFlag.equals("1")){
				holder.product_statue_text.setText("下线");
			}else{
				holder.product_statue_text.setText("待上线");
			}
			holder.product_order_number_text.setText(data.total);
			// The action button offers the opposite move: an online row offers 下线 and every other
			// row offers 上线.
			if(data.isDeleteFlag.equals("0")){
				holder.to_line_off.setText("下线");
				holder.to_line_off.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.off_line, 0, 0);
			}else{
				holder.to_line_off.setText("上线");
				holder.to_line_off.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.go_on_line, 0, 0);
			}
			
			holder.to_line_off.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = data.productId;
					// Reads the flag when the button is tapped. A successful toggle rewrites this
					// same object, so repeated taps alternate.
					String statue = data.isDeleteFlag;
					onOrOffLine(position,id,statue);
				}
			});
			view.setTag(holder);
			return view;
		}
	}
    
    /**
     * Holds the row's TextViews and is stored as the row view's tag.
     */
    public static class ViewHolder{
    	public TextView to_line_off;
		public TextView product_order_number_text;
		public TextView product_statue_text;
		public TextView product_price_text;
		public TextView product_price_old_text;
		public TextView product_name_text;
    }
}
