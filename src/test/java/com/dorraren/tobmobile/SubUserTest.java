/*
 * Robolectric tests for the sub-user screens. They cover the paged, searchable user list with its
 * role and state labels and its permission check, and the detail screen that changes a user's
 * state and resets the password. The list helpers skip the refresh header at position 0. The
 * detail test counts server requests to prove that loading the details sends only one.
 */
package com.dorraren.tobmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorraren.tobmobile.activity.MainActivity;
import com.dorraren.tobmobile.activity.SystemUserListActivity;
import com.dorraren.tobmobile.activity.SystemUserListDetailActivity;
import com.dorraren.tobmobile.utils.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SubUserTest extends AppTestBase {
	private static ListView list(SystemUserListActivity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.system_user_list)).getRefreshableView();
	}

	private static String cell(SystemUserListActivity screen, int index, int id) {
		ListView list = list(screen);
		// Adapter row n is at n + 1 because of the header.
		View row = list.getAdapter().getView(index + 1, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void subUserListPagesAndSearches() {
		String sellerId = merchantSession();
		for (int i = 1; i <= 11; i++) {
			String id = server.addUser(sellerId, "clerk" + i, "Clerk " + i, "1390000010" + i, "pass123", "1");
			// Clerk 2 loses its state and user type, which tests how the list shows a user without
			// them.
			if (i == 2) {
				server.user(id).remove("state");
				server.user(id).remove("userType");
			}
		}
		SystemUserListActivity screen = start(SystemUserListActivity.class);
		// Page one holds 10 users, the merchant plus clerks 1 to 9, and the header makes 11. Clerk
		// 2 at row 2 shows the under-review state.
		waitFor(() -> list(screen).getCount() == 11);
		assertEquals("boss", cell(screen, 0, R.id.system_name_text));
		assertEquals("管理员", cell(screen, 0, R.id.system_email_text));
		assertEquals("系统用户", cell(screen, 1, R.id.system_email_text));
		assertEquals("正常", cell(screen, 1, R.id.system_statue_text));
		assertEquals("审核中", cell(screen, 2, R.id.system_statue_text));
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.system_user_list);
		// A failed page two keeps the list and shows the server-error toast.
		server.failing(true);
		reply(() -> pullUp(pull));
		assertEquals("服务器发生异常，重新再试", toast());
		server.failing(false);
		reply(() -> pullUp(pull));
		// The retry brings the last two clerks: 12 users plus the header is 13. A further pull
		// finds nothing more.
		assertEquals(13, list(screen).getCount());
		reply(() -> pullUp(pull));
		assertEquals("暂无更多数据", toast());

		type(screen, R.id.system_user_condition, "clerk1");
		reply(() -> screen.findViewById(R.id.btn_search).performClick());
		// "clerk1" matches clerk1, clerk10 and clerk11, which gives 3 rows plus the header.
		assertEquals(4, list(screen).getCount());
		type(screen, R.id.system_user_condition, "");
		// An empty search sends no request, so it is not wrapped in reply().
		screen.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入内容", toast());

		list(screen).performItemClick(null, 2, 2);
		Intent detail = next(screen);
		assertEquals(SystemUserListDetailActivity.class.getName(), detail.getComponent().getClassName());
		// User type "1" may not open a user's details. The null from next() shows that nothing was
		// started.
		session(Constant.USERTYPE, "1");
		list(screen).performItemClick(null, 2, 2);
		assertEquals("您不是系统用户,没权限操作", toast());
		assertNull(next(screen));
	}

	@Test
	public void subUserDetailChangesStateAndResetsPassword() {
		String sellerId = merchantSession();
		String clerk = server.addUser(sellerId, "clerk", "Clerk", "13900000003", "pass123", "1");
		// Counting requests from here lets the test prove that showing the initial spinner
		// selection does not send a state change.
		int before = server.handled();
		SystemUserListDetailActivity detail = start(SystemUserListDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SystemUserListDetailActivity.class).putExtra("id", clerk));
		waitFor(() -> text(detail, R.id.system_username).equals("clerk"));
		assertEquals("Clerk", text(detail, R.id.system_nikename));
		assertEquals("13900000003", text(detail, R.id.system_tel_phone));
		Spinner spinner = (Spinner) detail.findViewById(R.id.system_spinner);
		assertEquals("正常", spinner.getSelectedItem());
		sleep(100);
		// The sleep and idle give any stray request time to arrive before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("only the details were asked for", before + 1, server.handled());
		reply(() -> {
			spinner.setSelection(1);
			shadowOf(Looper.getMainLooper()).idle();
		});
		// Choosing spinner item 1 sends state "2" to the server.
		assertEquals("2", server.user(clerk).get("state"));

		reply(() -> detail.findViewById(R.id.system_change_pw).performClick());
		assertEquals("重置密码为:123456", toast());
		// After the reset, logging in with the new password reaches the main screen.
		assertOpened(login("13900000003", "123456"), MainActivity.class);

		reply(() -> start(SystemUserListDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SystemUserListDetailActivity.class).putExtra("id", "999")));
		// An unknown id gives the no-data toast. A failing server must leave the progress dialog
		// dismissed.
		assertEquals("暂无数据", toast());
		server.failing(true);
		reply(() -> start(SystemUserListDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SystemUserListDetailActivity.class).putExtra("id", clerk)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
