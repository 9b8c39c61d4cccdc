/*
 * Shows a paged, pull-to-refresh list of announcements for the seller, user and user type kept in
 * preferences, and lets user type "2" delete announcements or toggle whether they are published.
 * loadNoticeData fetches one page and hands the merged list to the handler, which binds a new
 * MyAdapter on page 1 or redraws on later pages. The field current is the page counter that the
 * pull gestures move and failed loads step back. datas is the single list that the adapter, row
 * clicks, deletes and publish toggles all index by position. Page 1 is reloaded on every resume.
 */
package com.dorraren.tobmobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.NoticeBean;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.CommonUtils;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.Logger;
import com.dorraren.tobmobile.utils.ProgressDialogUtils;
import com.dorraren.tobmobile.utils.SPUtils;
import com.dorraren.tobmobile.view.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NoticetoAnnouncementActivity extends BaseActivity {

	/**
	 * Spinner shown while a list page or a delete request is in flight; publish toggles do not
	 * show it.
	 */
	private ProgressDialogUtils dialogUtils;

	private PullToRefreshListView pullToRefreshListView;
	private ListView refreshableView;
	private MyAdapter adapter;
	/**
	 * Last clicked row, handed to the details screen.
	 */
	private NoticeBean.NoticeData noticeData;
	/**
	 * Filled by MyAdapter's constructor from stored preferences; getView reads it to decide
	 * whether rows get delete and publish actions.
	 */
	String userType;
	/**
	 * Runs on the thread that created it, the main thread here. what 1 carries a loaded list; what
	 * 2 only asks the adapter to redraw after a local delete or publish change.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				List<NoticeBean.NoticeData> data = (List<NoticeBean.NoticeData>) msg.obj;
				// On page 1 a fresh adapter is bound to the list in msg.obj. On later pages the
				// existing adapter already holds that same list, which loadNoticeData appended to,
				// so a redraw is enough.
				if (current == 1) {
					adapter = new MyAdapter(data);
					refreshableView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				dialogUtils.dissDialog();
				pullToRefreshListView.onRefreshComplete();
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	private static final int REQUESTCODE = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_toannouncement_activity);
		initView();
	}

	private void initData() {
		// Always restarts at page 1, which drops any pages loaded by pulling up.
		current = 1;
		loadNoticeData(current);
	}

	/**
	 * Page counter shared by the pull handlers, loadNoticeData and the handler: pull-down sets it
	 * to 1, pull-up adds one before loading, and offline or failed loads take that step back.
	 */
	private int current = 1;
	/**
	 * The rows on screen: replaced wholesale by page 1, appended to by later pages, and indexed by
	 * position for clicks, publish toggles and deletes.
	 */
	private List<NoticeBean.NoticeData> datas = new ArrayList<NoticeBean.NoticeData>();
	/**
	 * Loads one page; when offline or on failure it shows a toast, stops the spinner and steps a
	 * pull-up's page counter back.
	 */
	private void loadNoticeData(int pageNumber) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			showToast("请检查网络");
			pullToRefreshListView.onRefreshComplete();
			if (current > 1) {
				current--;
			}
		} else {
			dialogUtils.showDialog();
			// Seller id, user id and user type from preferences form the path. For example, ids 7
			// and 12 with type 2 give announCement/list/7/12/2, and a missing value becomes an
			// empty path segment.
			String id = (String) SPUtils.get(this, Constant.SELLERID,"");
			String userid = (String) SPUtils.get(this, Constant.USERID,"");
			String usertype = (String) SPUtils.get(this, Constant.USERTYPE,"");	
			String url = "announCement/list/" + id + "/" + userid + "/"+usertype;
			params = new RequestParams();
			params.put("pageNumber", pageNumber);
			TwitterRestClient.get2(url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String string = new String(responseBody);
							NoticeBean noticeBean = gs.fromJson(string,
									NoticeBean.class);
							if (noticeBean != null) {
								// Page 1 clears the old list, emptying what the current adapter
								// shows, then swaps in the new list object. A later page appends
								// instead: 10 rows from page 1 plus 10 from page 2 gives 20.
								if (current == 1 && noticeBean.data != null) {
									datas.clear();
									datas = noticeBean.data;
								} else if (noticeBean.data != null) {
									datas.addAll(noticeBean.data);
								}
								// An empty first page, or an empty later page when nothing was
								// loaded before, ends the spinner here without a message to the
								// handler; rows shown before are dropped from the screen.
								if (datas != null
										&& datas.size() != 0) {
									// A later page that comes back empty still lands here when
									// earlier rows exist, so current stays advanced and no
									// empty-data toast appears.
									Message message = handler.obtainMessage();
									message.what = 1;
									// The whole list is passed; only on page 1 does a new adapter
									// keep it.
									message.obj = datas;
									handler.sendMessage(message);
								} else {
									dialogUtils.dissDialog();
									showToast("暂无数据");
									pullToRefreshListView.onRefreshComplete();
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dialogUtils.dissDialog();
							showToast("请求失败");
							pullToRefreshListView.onRefreshComplete();
							if (current > 1) {
								current--;
							}
						}
					});
		}
	}

	private void initView() {
		dialogUtils = new ProgressDialogUtils(this);
		initBackView();
		initTitle("通知公告");
		product_new = findViewById(R.id.product_new);
		product_new.setVisibility(View.VISIBLE);
		product_new.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.notice_pull_refresh);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Current date and time in abbreviated form becomes the header's
						// last-updated text.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						current = 1;
						loadNoticeData(current);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Advanced before loading; loadNoticeData steps it back if the page cannot
						// be fetched, so the next pull-up retries the same page.
						current++;
						loadNoticeData(current);
					}
				});
		refreshableView = pullToRefreshListView.getRefreshableView();
		refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions from the inner ListView are one ahead of datas, so position 1 opens
				// datas index 0.
				noticeData = datas.get(position - 1);
				Intent intent = new Intent(getApplicationContext(),
						NoticeDetailsActivity.class);
				intent.putExtra("noticeData", noticeData);
				startActivity(intent);
			}
		});
	}

	/**
	 * Binds rows to the list it was given. After a page-1 load that is the same object as datas,
	 * so appends and removes in datas show up after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter implements View.OnClickListener {

		List<NoticeBean.NoticeData> data;


		public MyAdapter(List<NoticeBean.NoticeData> data) {
			this.data = data;
			userType = (String) SPUtils.get(mContext, Constant.USERTYPE,
					"");
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, so listeners are always
			// rebound with this row's position.
			final NoticeBean.NoticeData noticeData = data.get(position);
			View view = View.inflate(getApplicationContext(),
					R.layout.notice_toannouncement_activity_item, null);
			TextView version_release = (TextView) view
					.findViewById(R.id.version_release);
			final TextView whether_release = (TextView) view
					.findViewById(R.id.whether_release);
			TextView release_time = (TextView) view
					.findViewById(R.id.release_time);
			final TextView notice_version_del = (TextView) view
					.findViewById(R.id.notice_version_del);
			TextView release_content = (TextView) view
					.findViewById(R.id.release_content);
			if (!TextUtils.isEmpty(noticeData.title)) {
				version_release.setText(noticeData.title);
			}
			// Any isPublish other than "0" is shown as published.
			if (noticeData.isPublish.equals("0")) {
				whether_release.setText("未发布");
				whether_release.setTextColor(Color.WHITE);
				whether_release
						.setBackgroundResource(R.drawable.notice_release_bac_no);
			} else {
				whether_release.setText("已发布");
				whether_release.setTextColor(Color.WHITE);
				whether_release
						.setBackgroundResource(R.drawable.notice_release_bac_yes);
			}
			release_time
					.setText(noticeData.createDateTime == null ? ""
							: noticeData.createDateTime);
			release_content.setText(noticeData.content == null ? ""
					: noticeData.content);
			// Only users with type "2" get a delete action and can tap the badge to republish; for
			// others the delete control is hidden.
			if (userType.equals("2")) {
				whether_release.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadToRelease(noticeData, position, whether_release);
					}
				});
				notice_version_del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyAlertDialog builder = new MyAlertDialog(NoticetoAnnouncementActivity.this)
								.builder();
						builder.setTitle("是否要删除");
						builder.setNegativeButton("取消",
								new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
									}
								});
						builder.setPositiveButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The adapter position equals the index in datas, because the
								// adapter holds that list.
								loadNoticeDetele(noticeData,position);
							}
						});
						builder.show();					
					}
				});
			}else{
				notice_version_del.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public void onClick(View v) {

		}

	}

	// 重新发布
	public void loadToRelease(final NoticeBean.NoticeData noticeData,final int position,final TextView whether_release) {
		// Target status is the opposite of the current one: "0" becomes "1", and anything else
		// becomes "0".
		final String isPul;
		if (noticeData.isPublish.equals("0")) {
			isPul = "1";
		} else {
			isPul = "0";
		}
		String url = "announCement/updateAnnounCementStatus/" + noticeData.id
				+ "/" + isPul;
		// Sends the params object last built by loadNoticeData; the status itself travels in the
		// path.
		TwitterRestClient.put2(getApplicationContext(),
				url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						showToast("发布成功");					
						// Only a switch to published updates the row in place. A switch back to
						// unpublished shows the same success toast but leaves datas and the badge
						// unchanged until the list reloads.
						if (isPul.equals("1")) {
							datas.get(position).isPublish = "1";
							whether_release.setText("已发布");
							whether_release.setTextColor(Color.WHITE);
							whether_release
									.setBackgroundResource(R.drawable.notice_release_bac_yes);
							handler.sendEmptyMessage(2);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast( "未知错误,发布错误");
					}
				});
	}

	//删除
	public void loadNoticeDetele(final NoticeBean.NoticeData noticeData,final int position) {
		dialogUtils.showDialog();
		String url = "announCement/deleteAnnounCement/" + noticeData.id;
		TwitterRestClient.delete(this, url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dialogUtils.dissDialog();
						showToast("删除成功");
						// Removes by the position captured when the row was drawn; the what 2
						// redraw then rebinds later rows to their shifted positions.
						datas.remove(position);
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dialogUtils.dissDialog();
						showToast("删除失败,未知错误");
					}
				});
	}

	// 发布
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_new:
			// When this screen resumes afterwards, onResume reloads page 1, so the new item can
			// appear.
			Intent intent = new Intent(this, NewNoticeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, not only the first, so returning from details or the
		// new-announcement screen refreshes from page 1.
		initData();
		Logger.i("tag", "dadadadad");
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes explicitly, then still passes the key on to the default handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
