/*
 * Robolectric tests for the QR code screen and the report entries. The code screen builds its
 * title from the seller and user ids and loads a 200-pixel image, and a failing server must close
 * its progress dialog. open() clicks a report entry and starts the ScanCodeCountActivity it
 * launches. Each entry gives that activity a different title and page, and the first page's call
 * back into Android makes it run a javascript function with the server url and seller id.
 */
package com.dorraren.tobmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorraren.tobmobile.activity.ReportManagerActivity;
import com.dorraren.tobmobile.activity.ScanCodeCountActivity;
import com.dorraren.tobmobile.activity.TwoDimensionalCodeActivity;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ReportTest extends AppTestBase {
	@Test
	public void qrCodeShowsCardCodeAndImage() {
		String sellerId = merchantSession();
		// The user id was stored in preferences by the merchant session. It defaults to an empty
		// string.
		String userId = (String) SPUtils.get(RuntimeEnvironment.getApplication(), Constant.USERID, "");
		TwoDimensionalCodeActivity code = start(TwoDimensionalCodeActivity.class);
		// The title is filled in later, so the test waits until it has grown past 3 characters.
		waitFor(() -> text(code, R.id.message_title).length() > 3);
		assertEquals("二维码TOB" + sellerId + "-" + userId, text(code, R.id.message_title));
		ImageView image = (ImageView) code.findViewById(R.id.code_to_show);
		// The image arrives asynchronously as a bitmap 200 pixels wide.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 200);

		server.failing(true);
		reply(() -> start(TwoDimensionalCodeActivity.class));
		assertEquals("请求失败", toast());
		// After a failed request the progress dialog must be dismissed, not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private ScanCodeCountActivity open(ReportManagerActivity reports, int entry) {
		reports.findViewById(entry).performClick();
		Intent intent = next(reports);
		// Both report entries open the same activity and differ only in their extras.
		assertEquals(ScanCodeCountActivity.class.getName(), intent.getComponent().getClassName());
		return start(ScanCodeCountActivity.class, intent);
	}

	@Test
	public void reportEntriesOpenTheirPages() throws Exception {
		String sellerId = merchantSession();
		ReportManagerActivity reports = start(ReportManagerActivity.class);
		ScanCodeCountActivity count = open(reports, R.id.scan_code_count);
		assertEquals("扫码注册人员统计", text(count, R.id.message_title));
		WebView web = (WebView) count.findViewById(R.id.scan_code_count_wv);
		assertEquals(Constant.scan_code_count_html_url, shadowOf(web).getLastLoadedUrl());
		// The page calls clickOnAndroid, and the app answers by loading a javascript: url that
		// passes the server url and seller id to wave().
		callPage(web, "clickOnAndroid");
		assertEquals("javascript:wave('" + server.url() + "','" + sellerId + "')", shadowOf(web).getLastLoadedUrl());

		ScanCodeCountActivity daily = open(reports, R.id.scan_code_report);
		assertEquals("扫码注册人员统计(日报)", text(daily, R.id.message_title));
		assertEquals(Constant.scan_code_report_html_url,
				shadowOf((WebView) daily.findViewById(R.id.scan_code_count_wv)).getLastLoadedUrl());
	}
}
