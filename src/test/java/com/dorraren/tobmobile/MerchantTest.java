/*
 * Robolectric tests for the merchant details screen and its editor. They cover the offline and
 * permission guards, loading the merchant's data, and saving area, category and address to the
 * test server. Each test runs details() then editor(): the first opens the details screen and
 * waits for its data, and the second clicks its edit button and starts the editor from the intent
 * that click launched. wheels() and drag() let the area test find the wheel pickers inside the
 * latest dialog and turn the first one with a real touch.
 */
package com.dorraren.tobmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorraren.tobmobile.activity.BusinessInfoDetailActivity;
import com.dorraren.tobmobile.activity.EditBusinessInfoDetailActivity;
import com.dorraren.tobmobile.activity.WheelView;
import com.dorraren.tobmobile.model.BusinessInfoDetailBean;
import com.dorraren.tobmobile.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MerchantTest extends AppTestBase {
	private BusinessInfoDetailActivity details() {
		BusinessInfoDetailActivity details = start(BusinessInfoDetailActivity.class);
		// The name is filled in only after the details request answers, so an empty name means the
		// screen is not ready yet.
		waitFor(() -> text(details, R.id.business_name_text).length() > 0);
		return details;
	}

	private EditBusinessInfoDetailActivity editor(BusinessInfoDetailActivity details) {
		details.findViewById(R.id.tv_save).performClick();
		Intent edit = next(details);
		// Checking the class name fails early if the click opens some other screen. The editor is
		// then started with that same intent, so its extras reach it.
		assertEquals(EditBusinessInfoDetailActivity.class.getName(), edit.getComponent().getClassName());
		return start(EditBusinessInfoDetailActivity.class, edit);
	}

	/**
	 * Walks the tree depth first and collects each WheelView in child order, without looking
	 * inside a WheelView. The area test relies on this order, reading index 0, 1 and 2 as the
	 * three parts of the area.
	 */
	private static List<WheelView> wheels(View root, List<WheelView> found) {
		if (root instanceof WheelView) {
			found.add((WheelView) root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				wheels(((ViewGroup) root).getChildAt(i), found);
			}
		}
		return found;
	}

	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// A down at fromY and then a move and an up at toY all carry the same timestamp and x
			// = 10. The wheel sees one jump of fromY - toY pixels.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? fromY : toY, 0));
		}
	}

	@Test
	public void detailsShowTheMerchantAndGuardEditing() {
		merchantSession();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored once the offline checks are done.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		BusinessInfoDetailActivity offline = start(BusinessInfoDetailActivity.class);
		assertEquals("请检查网络", toast());
		// With nothing loaded offline, the edit button refuses with a toast instead of opening the
		// editor.
		offline.findViewById(R.id.tv_save).performClick();
		assertEquals("无数据不支持编辑", toast());
		shadowOf(cm).setActiveNetworkInfo(network);

		BusinessInfoDetailActivity details = details();
		assertEquals("Boss", text(details, R.id.business_name_text));
		assertEquals("13800000001", text(details, R.id.business_phone_text));
		assertEquals("商家", text(details, R.id.business_sellersign_text));
		assertEquals("Boss", ((BusinessInfoDetailBean.BusinessInfoData) editor(details).getIntent()
				.getSerializableExtra("BusinessInfoData")).name);

		// User type "1" is refused. The null from next() proves the click started no screen.
		session(Constant.USERTYPE, "1");
		details.findViewById(R.id.tv_save).performClick();
		assertEquals("您不是系统管理员,没有权限操作", toast());
		assertNull(next(details));
	}

	@Test
	public void editingSavesAreaAndCategory() {
		String sellerId = merchantSession();
		BusinessInfoDetailActivity details = details();
		EditBusinessInfoDetailActivity edit = editor(details);
		edit.findViewById(R.id.business_province_text).performClick();
		List<WheelView> wheels = wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<WheelView>());
		// Drags up by 2 * 48 + 5 = 101 pixels, from 200 to 99. The assertion expects this drag to
		// land on item 2.
		drag(wheels.get(0), 200, 200 - 2 * 48 - 5);
		assertEquals(2, wheels.get(0).getCurrentItem());
		// Only the first wheel is driven by touch. The other two are set directly.
		wheels.get(1).setCurrentItem(1);
		wheels.get(2).setCurrentItem(1);
		clickInDialog("确定");
		assertEquals("江苏省-无锡市-新吴区", text(edit, R.id.business_province_text));
		edit.findViewById(R.id.business_category_text2).performClick();
		edit.findViewById(R.id.business_businessScope_text2).performClick();
		type(edit, R.id.business_officeAddr_text, "Xinhua Road 8");
		reply(() -> edit.findViewById(R.id.tv_save).performClick());
		assertEquals("保存成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		// The server stores codes rather than the names shown: the city is 320200 and the area is
		// 320214 for the chosen area.
		Map<String, Object> seller = server.seller(sellerId);
		assertEquals("320200", seller.get("city"));
		assertEquals("320214", seller.get("area"));
		assertEquals("3", seller.get("category"));
		assertEquals("1", seller.get("sellersign"));
		// Delivers RESULT_OK to the details screen as if the editor had returned, which makes
		// details reload. waitFor covers that asynchronous reload.
		shadowOf(details).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
		waitFor(() -> text(details, R.id.business_province_text).equals("江苏省-无锡市-新吴区"));
		assertEquals("母婴服务", text(details, R.id.business_category_text));
		assertEquals("Xinhua Road 8", text(details, R.id.business_officeAddr_text));
	}

	@Test
	public void editingNeedsACategory() {
		String sellerId = merchantSession();
		EditBusinessInfoDetailActivity edit = editor(details());
		// Saving without picking a category is refused, and the category on the server stays null.
		edit.findViewById(R.id.tv_save).performClick();
		assertEquals("所属行业不能为空", toast());
		assertTrue(server.seller(sellerId).get("category") == null);
	}
}
