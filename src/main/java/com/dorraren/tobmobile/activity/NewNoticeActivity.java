/*
 * Lets the user write a notice title and content and send them to the server. It creates a new
 * notice, or edits an existing one when a NoticeBean.NoticeData arrives in the intent under
 * "noticeData". onCreate builds the views before initData fills them from that notice. Both save
 * buttons go through loadToReleaseOrNot with a different status string, and that method checks the
 * fields, builds the POST and reacts to the reply.
 */
package com.dorraren.tobmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.NoticeBean;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.SPUtils;

import org.apache.http.Header;

public class NewNoticeActivity extends BaseActivity {

	private EditText notice_title;
	private EditText notice_content;
	private TextView save_to_release;
	private TextView save_to_no_release;
	private String notice_title_text;
	private String notice_content_text;
	/** 编辑时传入的公告，新建时为 null */
	private NoticeBean.NoticeData noticeData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_notice_activity);
		initView();
		// Must follow initView, because initData writes into notice_title and notice_content,
		// which stay null until findViewById has run.
		initData();
	}

	private void initData() {
		noticeData = (NoticeBean.NoticeData) getIntent().getSerializableExtra("noticeData");
		if (noticeData != null) {
			notice_title.setText(noticeData.title);
			notice_content.setText(noticeData.content);
		}
	}

	private void initView() {
		initBackView();
		initTitle("新建通知公告");
		notice_title = (EditText) findViewById(R.id.notice_title);
		notice_content = (EditText) findViewById(R.id.notice_content);

		save_to_release = (TextView) findViewById(R.id.save_to_release);
		save_to_no_release = (TextView) findViewById(R.id.save_to_no_release);
		// Registering the activity itself sends both button clicks to onClick below.
		save_to_release.setOnClickListener(this);
		save_to_no_release.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.save_to_release:
			// save_to_release passes status "0" and save_to_no_release passes "1"; the string
			// becomes the last segment of the request URL.
			loadToReleaseOrNot("0");
			break;
		case R.id.save_to_no_release:
			loadToReleaseOrNot("1");
			break;
		default:
			break;
		}
	}

	private void loadToReleaseOrNot(final String statue) {
		notice_title_text = notice_title.getText().toString().trim();
		notice_content_text = notice_content.getText().toString().trim();
		// The title is checked before the content, so with both blank only the title toast
		// appears. Input made only of spaces counts as blank because of trim.
		if (TextUtils.isEmpty(notice_title_text)) {
			showToast("标题不能为空");
		} else if (TextUtils.isEmpty(notice_content_text)) {
			showToast("内容不能为空");
		} else {
			// Seller id and user name are read through SPUtils with "" as the default, so a
			// missing id gives a URL like announCement/addAnnounCementStatus//0.
			String id = (String) SPUtils
					.get(NewNoticeActivity.this, Constant.SELLERID, "");
			String url = "announCement/addAnnounCementStatus/" + id + "/"
					+ statue;
			String createrName = (String) SPUtils.get(NewNoticeActivity.this,
					Constant.USERNAME, "");
			params = new RequestParams();
			params.put("title", notice_title_text);
			params.put("content", notice_content_text);
			params.put("createrName", createrName);
			// The id field is added only when editing, so a new notice's request carries just
			// title, content and createrName.
			if (noticeData != null) {
				params.put("id", noticeData.id);
			}
			TwitterRestClient.post2(NewNoticeActivity.this, url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Both statuses confirm and close the form; status "1" then reopens a
							// blank one.
							showToast("成功");
							if (statue.equals("1")) {
								startActivity(new Intent(mContext,
										NewNoticeActivity.class));
							}
							finish();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On failure the form stays open with its text, so the user can press
							// a button again.
							showToast("请求失败");
						}
					});
		}
	}
}
