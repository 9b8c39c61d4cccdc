/*
 * Shows a paged, searchable list of system users fetched from the server, where pull-down reloads
 * page one and pull-up appends the next page. loadSystemUserList sends the request and, on
 * success, merges the response into the list field and posts it to the handler. The handler builds
 * a new MyAdapter for page one and otherwise only notifies the existing one. The current field
 * tracks the last requested page and is stepped back on failure. Tapping a row opens
 * SystemUserListDetailActivity only for a stored user type of "2", and the search button reloads
 * page one filtered by the entered name.
 */
package com.dorraren.tobmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.SystemUserListBean;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.CommonUtils;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.ProgressDialogUtils;
import com.dorraren.tobmobile.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 系统用户:展示系统用户列表
 */
public class SystemUserListActivity extends BaseActivity {

	private ListView refreshableView;
	private PullToRefreshListView pullToRefreshListView;
	private EditText system_user_condition;
	private ImageView btn_search;
	private ProgressDialogUtils dialogUtils;
	private MyAdapter adapter;
	/**
	 * Created along with the activity, so messages run on that thread's looper. The only message
	 * used, what == 1, carries the list to show after a successful load.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 列表数据加载完成

				// msg.obj is the list field itself, so this adapter and the field share one
				// object. That is why later pages only need notifyDataSetChanged after addAll.
				List<SystemUserListBean.SystemUserListData> datas = (List<SystemUserListBean.SystemUserListData>) msg.obj;
				if (current == 1) {
					adapter = new MyAdapter(datas);
					refreshableView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The pull indicator and the progress dialog are both closed on every finished
				// load, here or on the early returns in onSuccess and onFailure.
				pullToRefreshListView.onRefreshComplete();
				dialogUtils.dissDialog();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Page number of the last request, starting at 1, and pull-up increments it before requesting.
	 * Example: at page 2 a pull-up requests 3. If that fails, onFailure returns current to 2, so
	 * the next pull-up asks for 3 again.
	 */
	private int current = 1;

	/**
	 * Rows shown so far: replaced by a page-one load and appended to by later pages.
	 */
	private List<SystemUserListBean.SystemUserListData> list = new ArrayList<SystemUserListBean.SystemUserListData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_user_list_activity);

		initView();
		initData();

	}

	private void initData() {
		// Without a connection neither the first load nor the refresh listeners are set up, so the
		// list stays empty.
		if (!CommonUtils.isNetWorkConnected(this)) {
			showToast("请检查网络");
		} else {
			loadSystemUserList(null, 1);
			// BOTH enables pull-down and pull-up on the same list.
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			pullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

						private String system_user_condition_text;

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// 下拉刷新
							String label = DateUtils
									.formatDateTime(getApplicationContext(),
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// Pull-down always restarts at page 1 with the current search text; an
							// empty box means no name filter.
							system_user_condition_text = system_user_condition
									.getText().toString();
							loadSystemUserList(system_user_condition_text, 1);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// 上拉加载更多
							String label = DateUtils
									.formatDateTime(getApplicationContext(),
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							// Incremented here, then passed to loadSystemUserList, which stores it
							// back into current.
							current++;

							String system_user_condition_text = system_user_condition
									.getText().toString();
							loadSystemUserList(system_user_condition_text,
									current);

						}

					});

		}

	}

	/**
	 * 进入系统用户接口
	 * 
	 * @param text
	 * @param pageNumber
	 * 
	 */
	private void loadSystemUserList(String text, final int pageNumber) {
		dialogUtils.showDialog();
		// 记录当前加载的页码,重新加载第一页时重建适配器
		current = pageNumber;

		// Seller id from preferences, with a fixed fallback when none is stored. It becomes the
		// last path segment of the request URL.
		String id = (String) SPUtils.get(this, Constant.SELLERID, "3");

		params = new RequestParams();
		params.put("pageNumber", pageNumber);
		// Empty or null text leaves userName out, so the page is requested unfiltered.
		if (!TextUtils.isEmpty(text)) {
			params.put("userName", text);
		}

		String url = "userInfo/listMob/" + id;
		TwitterRestClient.get2(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				// new String decodes the body with the platform default charset.
				String string = new String(responseBody);
				SystemUserListBean systemUserListBean = gs.fromJson(string,
						SystemUserListBean.class);

				// A null parse result ends the load without touching the list.
				if (systemUserListBean == null) {
					dialogUtils.dissDialog();
					pullToRefreshListView.onRefreshComplete();
				} else {
					if (pageNumber == 1) {
						// The field is then pointed at the page-one data. A null data field
						// becomes an empty list, and the method returns before messaging the
						// handler, so the attached adapter is not replaced.
						list.clear();
						list = systemUserListBean.data;
						if (list == null) {
							list = new ArrayList<SystemUserListBean.SystemUserListData>();
							pullToRefreshListView.onRefreshComplete();
							dialogUtils.dissDialog();
							showToast("暂无更多数据");
							return;
						}

					} else {
						// For pages after the first, a null or empty data array ends the load with
						// a toast and leaves the list unchanged.
						if (systemUserListBean.data == null
								|| systemUserListBean.data.size() <= 0) {
							pullToRefreshListView.onRefreshComplete();
							dialogUtils.dissDialog();
							showToast("暂无更多数据");
							return;
						}

						list.addAll(systemUserListBean.data);

					}

					// All adapter changes happen in handleMessage; this code only posts the merged
					// list there.
					Message message = handler.obtainMessage();
					message.obj = list;
					message.what = 1;
					handler.sendMessage(message);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialogUtils.dissDialog();
				showToast("服务器发生异常，重新再试");
				pullToRefreshListView.onRefreshComplete();
				// Page 1 is never stepped below 1.
				if (current > 1) {
					current--;
				}

			}
		});

	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		initBackView();
		initTitle("系统用户列表");
		system_user_condition = (EditText) findViewById(R.id.system_user_condition);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		// Clicks go to onClick below, which calls super first so the base class can handle its own
		// views.
		btn_search.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.system_user_list);
		refreshableView = pullToRefreshListView.getRefreshableView();
		refreshableView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only a stored user type of "2" may open details. Any other value,
						// including the empty default, shows a permission toast.
						String string = (String) SPUtils.get(
								getApplicationContext(), Constant.USERTYPE, "");
						if (string.equals("2")) {
							// Position counts one row ahead of the data list, so tapping position
							// 1 reads list index 0.
							SystemUserListBean.SystemUserListData systemUserListData = list
									.get(position - 1);
							Intent intent = new Intent(getApplicationContext(),
									SystemUserListDetailActivity.class);
							intent.putExtra("id", systemUserListData.id);
							startActivity(intent);
						}else{
							showToast("您不是系统用户,没权限操作");
						}

					}
				});

		// Created at the end of initView but before initData, whose first load shows it.
		dialogUtils = new ProgressDialogUtils(this);

	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_search:

			// This is a local set to 1, so a search always requests the first page. An empty box
			// only shows a toast and sends nothing.
			int current = 1;
			String system_user_condition_text = system_user_condition.getText()
					.toString();
			if (!TextUtils.isEmpty(system_user_condition_text)) {
				loadSystemUserList(system_user_condition_text, current);
			} else {
				showToast("请输入内容");
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 用户列表适配器
	 */

	public class MyAdapter extends BaseAdapter {

		/**
		 * Set from the list passed at construction, which is the activity's list field, so rows
		 * appended there show up here.
		 */
		List<SystemUserListBean.SystemUserListData> datas;

		public MyAdapter(List<SystemUserListBean.SystemUserListData> list) {

			this.datas = list;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row positions serve as ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SystemUserListBean.SystemUserListData systemUserListData = datas.get(position);
			ViewHolder viewHolder;

			// Rows are inflated once, then reused through the ViewHolder stored in the view's tag,
			// which avoids repeated findViewById calls.
			if (convertView == null) {

				viewHolder = new ViewHolder();

				convertView = View.inflate(getApplicationContext(),
						R.layout.system_user_list_item, null);

				viewHolder.system_name_text = (TextView) convertView
						.findViewById(R.id.system_name_text);

				viewHolder.system_tel_text = (TextView) convertView
						.findViewById(R.id.system_tel_text);

				viewHolder.system_email_text = (TextView) convertView
						.findViewById(R.id.system_email_text);

				viewHolder.system_statue_text = (TextView) convertView
						.findViewById(R.id.system_statue_text);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// system_statue_text
				if ("1".equals(systemUserListData.state)) {
					viewHolder.system_statue_text.setText("正常");

				} else if ("2".equals(systemUserListData.state)) {
					viewHolder.system_statue_text.setText("冻结");

				} else {
					viewHolder.system_statue_text.setText("审核中");

				}

			// The name view shows userName and the telephone-named view shows realname, both blank
			// when null.
			viewHolder.system_name_text
					.setText(systemUserListData.userName == null ? ""
							: systemUserListData.userName);
			viewHolder.system_tel_text
					.setText(systemUserListData.realname == null ? ""
							: systemUserListData.realname);

			// userType "1" shows 系统用户, "0" shows 普通用户 and any other value shows 管理员. The label
			// goes into the view named for email.
			if ("1".equals(datas.get(position).userType)) {
				viewHolder.system_email_text.setText("系统用户");
			} else if ("0".equals(datas.get(position).userType)) {
				viewHolder.system_email_text.setText("普通用户");
			} else {
				viewHolder.system_email_text.setText("管理员");
			}
			
			return convertView;
		}

	}

	/**
	 * Holds a row's four TextViews so getView can refill a recycled row without looking them up
	 * again.
	 */
	public static class ViewHolder {
		public TextView system_name_text;
		public TextView system_tel_text;
		public TextView system_email_text;
		public TextView system_statue_text;
	}
}
