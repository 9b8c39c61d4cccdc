/*
 * Shows one chat conversation with the user whose id arrives in the "userId" extra, and sends text
 * messages to that user through the chat SDK's manager. The SDK messages are kept in messages and
 * shown as strings in a simple ArrayAdapter. refresh reloads both from the SDK conversation in the
 * same order, so a list position is also an index into messages. Tapping a file message opens
 * ShowNormalFileActivity with its body. After each send the input is cleared and refresh runs
 * again.
 */
package com.dorraren.tobmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dorraren.tobmobile.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面：与 userId 对应用户的会话
 */
public class ChatActivity extends BaseActivity {
	/**
	 * SDK user name of the other side; it is both the receiver of sent messages and the key of the
	 * conversation loaded in refresh.
	 */
	private String toChatUsername;
	private ListView chat_list;
	private EditText et_sendmessage;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		String nickName = getIntent().getStringExtra("nickName");
		initBackView();
		// A missing or empty nickName falls back to the user id as the title.
		initTitle(TextUtils.isEmpty(nickName) ? toChatUsername : nickName);
		chat_list = (ListView) findViewById(R.id.chat_list);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		chat_list.setAdapter(adapter);
		chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Works only because refresh fills the adapter in the same order as messages.
				MessageBody body = messages.get(position).getBody();
				if (body instanceof FileMessageBody) {
					Intent intent = new Intent(ChatActivity.this, ShowNormalFileActivity.class);
					intent.putExtra("msgbody", (FileMessageBody) body);
					startActivity(intent);
				}
			}
		});
		refresh();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			String content = et_sendmessage.getText().toString();
			// Whitespace-only input such as "   " is rejected, but accepted content is sent
			// untrimmed.
			if (TextUtils.isEmpty(content.trim())) {
				showToast("不能发送空消息");
				return;
			}
			EMMessage message = EMMessage.createSendMessage();
			message.addBody(new TextMessageBody(content));
			message.setReceipt(toChatUsername);
			EMChatManager.getInstance().sendMessage(message);
			et_sendmessage.setText("");
			refresh();
		}
	}

	/**
	 * 按会话重新显示消息：文字消息显示内容，文件消息显示文件名
	 */
	private void refresh() {
		// The list is replaced, not appended to, and the adapter is cleared so both stay the same
		// length.
		messages = EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages();
		adapter.clear();
		for (EMMessage message : messages) {
			MessageBody body = message.getBody();
			// File messages show their file name; every other body is read as a text message.
			adapter.add(body instanceof FileMessageBody ? ((FileMessageBody) body).getFileName()
					: ((TextMessageBody) body).getMessage());
		}
	}
}
