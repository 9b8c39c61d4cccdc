/*
 * Robolectric tests for the notice screens. They cover the new-notice form's checks and its
 * publish or draft save, the paged notice list with its publish badge, delete and detail
 * navigation, reloading and failure recovery, what other user types see, and editing a draft from
 * its details. saveNotice() fills the server through the real form. list(), row() and badge() read
 * the list, offsetting each row by one because adapter position 0 holds the refresh header that
 * refreshing() inspects.
 */
package com.dorraren.tobmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraren.tobmobile.activity.NewNoticeActivity;
import com.dorraren.tobmobile.activity.NoticeDetailsActivity;
import com.dorraren.tobmobile.activity.NoticetoAnnouncementActivity;
import com.dorraren.tobmobile.model.NoticeBean;
import com.dorraren.tobmobile.utils.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NoticeTest extends AppTestBase {
	/** Saves a notice through the new-notice form; release publishes it. */
	private void saveNotice(String title, boolean release) {
		NewNoticeActivity form = start(NewNoticeActivity.class);
		type(form, R.id.notice_title, title);
		type(form, R.id.notice_content, "About " + title);
		reply(() -> form.findViewById(release ? R.id.save_to_release : R.id.save_to_no_release).performClick());
		// Clearing the started activities makes the next() calls in a test see only intents
		// launched by the screen under test.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private static ListView list(NoticetoAnnouncementActivity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.notice_pull_refresh)).getRefreshableView();
	}

	private static View row(NoticetoAnnouncementActivity screen, int index) {
		ListView list = list(screen);
		// The adapter's position 0 is the pull-to-refresh header, so data row n is at n + 1.
		return list.getAdapter().getView(index + 1, null, list);
	}

	private static String badge(View row) {
		return ((TextView) row.findViewById(R.id.whether_release)).getText().toString();
	}

	@Test
	public void newNoticeChecksAndSavesWithItsState() {
		merchantSession();
		NewNoticeActivity form = start(NewNoticeActivity.class);
		form.findViewById(R.id.save_to_release).performClick();
		// The title is checked before the content. Each check refuses with a toast and sends
		// nothing.
		assertEquals("标题不能为空", toast());
		type(form, R.id.notice_title, "Opening");
		form.findViewById(R.id.save_to_release).performClick();
		assertEquals("内容不能为空", toast());
		type(form, R.id.notice_content, "We open at nine");
		reply(() -> form.findViewById(R.id.save_to_release).performClick());
		assertEquals("成功", toast());
		// The form finishes after a successful save.
		assertTrue(form.isFinishing());
		saveNotice("Draft", false);
		assertEquals("成功", toast());
		List<Map<String, Object>> notices = server.all("notices");
		// The server keeps notices in save order, and the creator name comes from the merchant
		// session.
		assertEquals("1", notices.get(0).get("isPublish"));
		assertEquals("boss", notices.get(0).get("createrName"));
		assertEquals("0", notices.get(1).get("isPublish"));
	}

	@Test
	public void noticeListPagesDeletesAndRepublishes() {
		merchantSession();
		// Saves N1..N10 as published and N11 as a draft. The list shows the newest first and 10
		// per page, so page one gives 10 rows plus the header, which is 11.
		for (int i = 1; i <= 11; i++) {
			saveNotice("N" + i, i != 11);
		}
		NoticetoAnnouncementActivity screen = start(NoticetoAnnouncementActivity.class);
		waitFor(() -> list(screen).getCount() == 11);
		assertEquals("N11", ((TextView) row(screen, 0).findViewById(R.id.version_release)).getText().toString());
		assertEquals("未发布", badge(row(screen, 0)));
		assertEquals("已发布", badge(row(screen, 1)));
		// Loading page two appends the one remaining notice: 11 rows plus the header is 12.
		reply(() -> pullUp((PullToRefreshListView) screen.findViewById(R.id.notice_pull_refresh)));
		assertEquals(12, list(screen).getCount());

		View first = row(screen, 0);
		// Clicking the draft's badge publishes it. Server index 10 is N11, because the server
		// keeps save order.
		reply(() -> first.findViewById(R.id.whether_release).performClick());
		assertEquals("已发布", badge(first));
		assertEquals("1", server.all("notices").get(10).get("isPublish"));

		// The delete needs a confirmation in a dialog. Afterwards the server holds 10 notices and
		// the list shows 10 rows plus the header.
		row(screen, 1).findViewById(R.id.notice_version_del).performClick();
		reply(() -> clickInDialog("确定"));
		assertEquals("删除成功", toast());
		assertEquals(10, server.all("notices").size());
		assertEquals(11, list(screen).getCount());

		// Item position 1 is the first data row, N11. Its data travels to the details screen as a
		// serializable extra.
		list(screen).performItemClick(null, 1, 1);
		Intent details = next(screen);
		assertEquals(NoticeDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("N11", ((NoticeBean.NoticeData) details.getSerializableExtra("noticeData")).title);
	}

	private static boolean refreshing(NoticetoAnnouncementActivity screen) {
		ListView list = list(screen);
		// The header view reads as the refreshing text while a refresh is in progress. The tests
		// use this to check that failures stop the indicator.
		return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString().startsWith("正在刷新");
	}

	@Test
	public void noticeListReloadsPageOneAndRecoversFromFailures() {
		merchantSession();
		for (int i = 1; i <= 11; i++) {
			saveNotice("N" + i, true);
		}
		ActivityController<NoticetoAnnouncementActivity> controller = Robolectric
				.buildActivity(NoticetoAnnouncementActivity.class).setup();
		NoticetoAnnouncementActivity screen = controller.get();
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.notice_pull_refresh);
		waitFor(() -> list(screen).getCount() == 11);
		reply(() -> pullUp(pull));
		assertEquals(12, list(screen).getCount());
		// Back from another screen: page 1 again, not appended.
		reply(() -> controller.pause().resume());
		assertEquals(11, list(screen).getCount());

		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline, the pull sends no request, so it is not wrapped in reply(). It must still end
		// the refresh.
		pullUp(pull);
		assertEquals("请检查网络", toast());
		assertFalse(refreshing(screen));
		shadowOf(cm).setActiveNetworkInfo(network);
		server.failing(true);
		reply(() -> pullUp(pull));
		assertEquals("请求失败", toast());
		assertFalse(refreshing(screen));
		server.failing(false);
		reply(() -> pullUp(pull));
		assertEquals(12, list(screen).getCount());

		server.reset();
		reply(() -> controller.pause().resume());
		// A count of 1 is the header alone, once the server has no notices to return.
		assertEquals("暂无数据", toast());
		assertEquals(1, list(screen).getCount());
	}

	@Test
	public void othersSeeOnlyPublishedAndCannotDelete() {
		merchantSession();
		saveNotice("Public", true);
		saveNotice("Hidden", false);
		session(Constant.USERTYPE, "1");
		NoticetoAnnouncementActivity screen = start(NoticetoAnnouncementActivity.class);
		// User type "1" sees only the published notice, which is one row plus the header. The
		// delete button is hidden for that user.
		waitFor(() -> list(screen).getCount() == 2);
		assertEquals("Public", ((TextView) row(screen, 0).findViewById(R.id.version_release)).getText().toString());
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.notice_version_del).getVisibility());
	}

	@Test
	public void detailsEditTheUnpublishedNotice() {
		merchantSession();
		saveNotice("Draft", false);
		saveNotice("Public", true);
		List<Map<String, Object>> notices = server.all("notices");
		NoticeBean.NoticeData published = new NoticeBean.NoticeData();
		published.isPublish = "1";
		published.title = "Public";
		NoticeDetailsActivity shown = start(NoticeDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				NoticeDetailsActivity.class).putExtra("noticeData", published));
		// The edit button is hidden when the notice passed in is published.
		assertEquals(View.GONE, shown.findViewById(R.id.tv_save).getVisibility());

		NoticetoAnnouncementActivity screen = start(NoticetoAnnouncementActivity.class);
		waitFor(() -> list(screen).getCount() == 3);
		// Position 2 is the second row. That is the draft, since the newer published notice comes
		// first.
		list(screen).performItemClick(null, 2, 2);
		NoticeDetailsActivity details = start(NoticeDetailsActivity.class, next(screen));
		assertEquals("Draft", text(details, R.id.details_title));
		assertEquals("About Draft", text(details, R.id.details_content));
		// The details screen shows the creation time as the server stored it.
		assertEquals(notices.get(0).get("createDateTime"), text(details, R.id.details_datastate));
		details.findViewById(R.id.tv_save).performClick();
		NewNoticeActivity edit = start(NewNoticeActivity.class, next(details));
		assertEquals("Draft", text(edit, R.id.notice_title));
		type(edit, R.id.notice_title, "Final");
		reply(() -> edit.findViewById(R.id.save_to_release).performClick());
		// Saving from the edit form updates the draft in place: there are still two notices, and
		// the first is now titled Final and published.
		assertEquals(2, server.all("notices").size());
		assertEquals("Final", server.all("notices").get(0).get("title"));
		assertTrue("1".equals(server.all("notices").get(0).get("isPublish")));
	}
}
