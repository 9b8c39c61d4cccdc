/*
 * Message tab that loads the current user's message list from the server and shows it in a
 * ListView. onCreate starts the request with the user id read through SPUtils. onActivityCreated
 * binds the list view and its item click handler. When a successful response with at least one
 * entry arrives, Gson parses the JSON and a MessageListAdapter built on the parsed data is
 * attached to the list. Tapping a row opens the chat screen for that entry.
 */
package com.dorraren.tobmobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.activity.ChatActivity;
import com.dorraren.tobmobile.adapter.MessageListAdapter;
import com.dorraren.tobmobile.model.MessageListModel;
import com.dorraren.tobmobile.model.MessageListModelSubModel;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.Logger;
import com.dorraren.tobmobile.utils.SPUtils;

import java.util.List;

import org.apache.http.Header;

/**
 * 消息界面
 */
public class InformationFragment extends BaseBottomFragment {
	private ListView list;
	private List<MessageListModelSubModel> data;
	private MessageListAdapter adapter;
	private MessageListModel listModel;
	private TextView text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();

	}

	private void initData() {
		// An empty string is the default when no id is stored, in which case the request goes to
		// the bare message URL.
		String userId = (String) SPUtils.get(mContext, Constant.USERID, "");
		TwitterRestClient.get2(Constant.MESSAGEURL + userId, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				// new String(byte[]) decodes the body with the platform default charset before it
				// is parsed.
				String msg = new String(responseBody);// 使用gson进行json格式的数据的解析
				Logger.i("tag",msg);
				Gson gson = new Gson();
				listModel = gson.fromJson( msg,MessageListModel.class);
				// The adapter is set only when success is true and the data is non-empty;
				// otherwise the list keeps whatever adapter it already had.
				if (listModel.getSuccess() && listModel.getData() != null && listModel.getData().size() != 0) {
					data = listModel.getData();
					adapter = new MessageListAdapter(getActivity(),data);
					// The list field is assigned in onActivityCreated, and this callback depends
					// on that having run.
					list.setAdapter(adapter);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				Logger.i("tag", "请求失败:" + error.getMessage());
				// The failure is logged with the error message and shown as a toast, and no retry
				// is made.
				showToast("请求失败");
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 软键盘弹出时不调整界面
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		// The layout is inflated with no parent, so the XML root's layout params are not resolved
		// against a container.
		View view = inflater.inflate(R.layout.activity_messlist, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() returns the view built in onCreateView, so message_list must exist in
		// activity_messlist.
		list = (ListView) getView().findViewById(R.id.message_list);
		//点击某一条listitem，开启聊天窗口
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, ChatActivity.class);
				// Reads listModel directly, so it assumes the list shown matches the last parsed
				// response; userId carries the chat id and nickName the name shown.
				intent.putExtra("userId",listModel.getData().get(position).getHxUserName());
				intent.putExtra("nickName",listModel.getData().get(position).getNickname());
				mContext.startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			throw new RuntimeException("未找到ID");
		}
	}

}
