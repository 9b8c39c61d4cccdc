/*
 * Checks the activity screens: the WebView list, the form that creates an activity, and the user
 * detail page that starts a chat. The page's JavaScript callbacks are simulated with callPage,
 * which invokes the named method on the bridge object the screen registered as "myObject" and then
 * idles the main looper. Each test first sets up a logged-in merchant, whose id is then checked in
 * loaded URLs and saved records.
 */
package com.dorraren.tobmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dorraren.tobmobile.activity.ActivityInfoList;
import com.dorraren.tobmobile.activity.AttentionUserDetailActivity;
import com.dorraren.tobmobile.activity.ChatActivity;
import com.dorraren.tobmobile.activity.NewActivityPage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ActivityTest extends AppTestBase {
	@Test
	public void activityListOpensNewActivityAndDetails() throws Exception {
		String sellerId = merchantSession();
		ActivityInfoList list = start(ActivityInfoList.class);
		WebView web = (WebView) list.findViewById(R.id.activty_infolist);
		// The list page is loaded from the server's /mpweb/ path.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/mpweb/"));
		callPage(web, "clickOnAndroid");
		// The callback makes the screen load a javascript: URL that passes the server URL and the
		// seller id to wave.
		assertEquals("javascript:wave('" + server.url() + "','" + sellerId + "')", shadowOf(web).getLastLoadedUrl());

		View add = list.findViewById(R.id.product_new);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		assertOpened(list, NewActivityPage.class);
		// setID makes the screen open the detail page, passing the id as the "id" extra.
		callPage(web, "setID", "42");
		Intent detail = next(list);
		assertEquals(AttentionUserDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(9, detail.getFlags());
		assertEquals("42", detail.getStringExtra("id"));
		// The detail screen is started from the intent recorded above, so it receives the same
		// extras.
		assertEquals("活动详情页", text(start(AttentionUserDetailActivity.class, detail), R.id.message_title));
	}

	@Test
	public void newActivityIsSaved() {
		String sellerId = merchantSession();
		NewActivityPage page = start(NewActivityPage.class);
		type(page, R.id.new_act_name, "Spring party");
		// The image check comes first: with only a name filled in, the save is refused for the
		// missing photo.
		page.findViewById(R.id.tv_save).performClick();
		assertEquals("图片必须上传", toast());

		// takePhoto goes through the photo sheet, the camera result and the crop result, leaving a
		// 32x32 bitmap on the form.
		takePhoto(page, R.id.new_act_addimg);
		page.findViewById(R.id.tv_save).performClick();
		assertEquals("请填写全部完整信息", toast());

		page.findViewById(R.id.radio_swim).performClick();
		type(page, R.id.new_act_detail, "Games and music");
		type(page, R.id.new_act_address, "People Square 1");
		// Confirming each date dialog without changes keeps today's date, which the field shows in
		// the yyyy-MM-dd format.
		page.findViewById(R.id.new_act_start_date).performClick();
		clickInDialog("确定");
		page.findViewById(R.id.new_act_end_date).performClick();
		clickInDialog("确定");
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(page, R.id.new_act_start));
		// Focusing the area field posts its picker. The looper must idle before the dialog exists
		// to be clicked.
		page.findViewById(R.id.new_act_province).requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		clickInDialog("确定");
		assertEquals("北京市-北京市-东城区", text(page, R.id.new_act_province));
		// Only this save sends a request. The saved record holds the seller id, the chosen type
		// "2", the area "110101" and an uploaded image.
		reply(() -> page.findViewById(R.id.tv_save).performClick());
		assertEquals("添加成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		Map<String, Object> saved = server.all("activities").get(0);
		assertEquals(sellerId, saved.get("sellerId"));
		assertEquals("Spring party", saved.get("activityname"));
		assertEquals("2", saved.get("activitytype"));
		assertEquals("110101", saved.get("area"));
		assertTrue(saved.get("img") != null);
	}

	@Test
	public void userDetailStartsChat() throws Exception {
		String sellerId = merchantSession();
		// addUser returns the new user's id, which becomes the detail screen's "id" extra.
		String clerk = server.addUser(sellerId, "clerk", "Clerk", "13900000003", "pass123", "1");
		AttentionUserDetailActivity detail = start(AttentionUserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AttentionUserDetailActivity.class).putExtra("id", clerk));
		assertEquals("发送消息", text(detail, R.id.tv_save));
		WebView web = (WebView) detail.findViewById(R.id.attention_user_detail);
		// setName supplies the chat target and nickname that the chat intent carries.
		callPage(web, "setName", "hx" + clerk, "Clerk");
		reply(() -> detail.findViewById(R.id.tv_save).performClick());
		Intent chat = next(detail);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("hx" + clerk, chat.getStringExtra("userId"));
		assertEquals("Clerk", chat.getStringExtra("nickName"));

		// Without a setName call, the click still sends a request, and the chat opens for the same
		// prefixed id.
		AttentionUserDetailActivity unnamed = start(AttentionUserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AttentionUserDetailActivity.class).putExtra("id", clerk));
		reply(() -> unnamed.findViewById(R.id.tv_save).performClick());
		assertEquals("hx" + clerk, next(unnamed).getStringExtra("userId"));

		AttentionUserDetailActivity unknown = start(AttentionUserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AttentionUserDetailActivity.class).putExtra("id", "404"));
		reply(() -> unknown.findViewById(R.id.tv_save).performClick());
		assertEquals("用户不存在", toast());
	}
}
