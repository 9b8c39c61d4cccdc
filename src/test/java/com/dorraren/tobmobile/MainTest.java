package com.dorraren.tobmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.dorraren.tobmobile.activity.ActivityInfoList;
import com.dorraren.tobmobile.activity.AlterPasswordActivity;
import com.dorraren.tobmobile.activity.BusinessInfoDetailActivity;
import com.dorraren.tobmobile.activity.ChatActivity;
import com.dorraren.tobmobile.activity.LoginActivity;
import com.dorraren.tobmobile.activity.MainActivity;
import com.dorraren.tobmobile.activity.NoticetoAnnouncementActivity;
import com.dorraren.tobmobile.activity.ProductInfoListActivity;
import com.dorraren.tobmobile.activity.ReportManagerActivity;
import com.dorraren.tobmobile.activity.ShowNormalFileActivity;
import com.dorraren.tobmobile.activity.SystemUserActivity;
import com.dorraren.tobmobile.activity.SystemUserListActivity;
import com.dorraren.tobmobile.activity.TwoDimensionalCodeActivity;
import com.dorraren.tobmobile.server.TobServer;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the main screen's tabs and entries, the message list, chat, file download and the
 * settings screen. Most tests start MainActivity without logging in; only the message-list test
 * creates a session and adds users on the server. Chat tests seed the chat manager's conversation
 * directly instead of going through the server.
 */
public class MainTest extends AppTestBase {
	/**
	 * The looper is idled after each click so fragment switches and posted work finish before the
	 * assertions.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsShowTheirFragments() {
		MainActivity main = start(MainActivity.class);
		assertNotNull(main.findViewById(R.id.layout_home_user));
		assertTrue(main.findViewById(R.id.tab_home).isSelected());
		// Switching tabs swaps the fragment and moves the selected state; after the mine tab, home
		// is no longer selected.
		click(main, R.id.tab_message);
		assertNotNull(main.findViewById(R.id.message_list));
		assertTrue(main.findViewById(R.id.tab_message).isSelected());
		click(main, R.id.tab_mine);
		assertNotNull(main.findViewById(R.id.business_info));
		assertFalse(main.findViewById(R.id.tab_home).isSelected());
	}

	@Test
	public void homeEntriesOpenTheirScreens() {
		MainActivity main = start(MainActivity.class);
		// Both the user entry and the report entry open ReportManagerActivity.
		click(main, R.id.layout_home_user);
		assertOpened(main, ReportManagerActivity.class);
		click(main, R.id.layout_home_report_manager);
		assertOpened(main, ReportManagerActivity.class);
		click(main, R.id.layout_home_act);
		assertOpened(main, ActivityInfoList.class);
		click(main, R.id.layout_home_shop);
		assertOpened(main, ProductInfoListActivity.class);
		click(main, R.id.layout_home_action);
		assertEquals("此功能暂未开启", toast());
		click(main, R.id.layout_home_order);
		assertEquals("此功能暂未开启", toast());
		// The two unfinished entries only show a toast, so no activity was started.
		assertEquals(null, next(main));
	}

	@Test
	public void messagesListOtherUsersOfTheMerchant() {
		String sellerId = merchantSession();
		String clerk = server.addUser(sellerId, "clerk", "Clerk", "13900000003", "pass123", "1");
		// This user belongs to another seller ("999") and must not be listed. The logged-in
		// administrator is not listed either, which leaves a count of 1.
		server.addUser("999", "stranger", "Stranger", "13900000004", "pass123", "1");
		MainActivity main = start(MainActivity.class);
		// Opening the message tab sends a request for the merchant's users.
		reply(() -> click(main, R.id.tab_message));
		ListView list = (ListView) main.findViewById(R.id.message_list);
		assertEquals(1, list.getAdapter().getCount());
		// The row view passed to the click is built fresh from the adapter.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent chat = next(main);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("hx" + clerk, chat.getStringExtra("userId"));
		assertEquals("Clerk", chat.getStringExtra("nickName"));
	}

	@Test
	public void chatSendsTextAndOpensFiles() {
		// A file message sent to "hx7" before the chat opens puts one message in the conversation,
		// shown at position 0.
		EMMessage file = EMMessage.createSendMessage();
		file.addBody(new FileMessageBody("menu.pdf", "http://127.0.0.1/menu.pdf", "/tmp/menu.pdf", "s3"));
		file.setReceipt("hx7");
		EMChatManager.getInstance().sendMessage(file);
		ChatActivity chat = start(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userId", "hx7").putExtra("nickName", "Clerk"));
		assertEquals("Clerk", text(chat, R.id.message_title));
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Whitespace-only text is refused, and the list still holds one item.
		type(chat, R.id.et_sendmessage, "   ");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("不能发送空消息", toast());
		assertEquals(1, list.getAdapter().getCount());
		type(chat, R.id.et_sendmessage, "hello");
		chat.findViewById(R.id.btn_send).performClick();
		// The text message is added after the file, so the conversation then holds 2 messages.
		assertEquals("hello", list.getAdapter().getItem(1));
		assertEquals("menu.pdf", list.getAdapter().getItem(0));
		assertEquals(2, EMChatManager.getInstance().getConversation("hx7").getAllMessages().size());
		// Clicking the file row opens the file viewer, passing the message body as the "msgbody"
		// extra.
		list.performItemClick(null, 0, 0);
		Intent open = next(chat);
		assertEquals(ShowNormalFileActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("menu.pdf", ((FileMessageBody) open.getParcelableExtra("msgbody")).getFileName());
	}

	/**
	 * The viewer downloads remoteUrl to local. The wait ends when the screen finishes, after
	 * either a success or a failure.
	 */
	private ShowNormalFileActivity download(String remoteUrl, File local) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNormalFileActivity.class)
				.putExtra("msgbody", new FileMessageBody(local.getName(), remoteUrl, local.getPath(), "s3"));
		ShowNormalFileActivity show = start(ShowNormalFileActivity.class, intent);
		waitFor(show::isFinishing);
		return show;
	}

	@Test
	public void downloadedFileIsOpened() throws Exception {
		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
		// This URL serves an image from the server's APP path. The file is written non-empty and a
		// view intent for its file Uri follows.
		ShowNormalFileActivity show = download(server.url() + TobServer.APP + "twoCode/image/TOB1.png", local);
		assertTrue(local.length() > 0);
		Intent view = next(show);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
	}

	@Test
	public void failedDownloadLeavesNoFile() throws Exception {
		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
		// A missing resource leaves no local file and shows a failure toast, and no viewer is
		// started.
		ShowNormalFileActivity show = download(server.url() + "/app-resource/resources/picture/gone.png", local);
		assertFalse(local.exists());
		assertTrue(toast().startsWith("下载文件失败"));
		assertEquals(null, next(show));
	}

	@Test
	public void personalCenterRowsOpenTheirScreens() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.tab_mine);
		// Each row's intent is checked in the order of the clicks.
		click(main, R.id.business_info);
		assertOpened(main, BusinessInfoDetailActivity.class);
		click(main, R.id.to_notice_announcement);
		assertOpened(main, NoticetoAnnouncementActivity.class);
		click(main, R.id.two_code);
		assertOpened(main, TwoDimensionalCodeActivity.class);
		click(main, R.id.system_user);
		assertOpened(main, SystemUserListActivity.class);
	}

	@Test
	public void settingsButtons() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_settings);
		// The intent main recorded is used to start the settings screen, so the screen receives
		// the same extras.
		SystemUserActivity settings = start(SystemUserActivity.class,
				assertOpened(main, SystemUserActivity.class));
		// After this click, the settings screen contains a business_info view.
		click(settings, R.id.tob_sava);
		assertNotNull(settings.findViewById(R.id.business_info));
		settings.findViewById(R.id.tob_alter).performClick();
		assertOpened(settings, AlterPasswordActivity.class);
		// The exit button opens the login screen.
		settings.findViewById(R.id.tob_exit).performClick();
		assertOpened(settings, LoginActivity.class);
	}
}
