package com.dorraren.tobmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraren.tobmobile.activity.EnterpriseRegisterAactivity;
import com.dorraren.tobmobile.activity.LoginActivity;
import com.dorraren.tobmobile.server.TobServer;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in on 127.0.0.1 (and points the app at it) before each test, and
 * drives the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected TobServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 picks any free port; reset runs before every test because tests register the same
		// phone numbers.
		server = TobServer.start(0);
		server.reset();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Wall-clock limit of 15 seconds, then the test fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Advances the clock too, so that delayed work on other loopers comes due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Real sleep gives the server's threads time to answer.
			sleep(10);
		}
	}

	/** Runs the action, waits for the server to answer it, then lets the app handle the reply. */
	protected void reply(Runnable action) {
		// Only actions that send a request may be passed here: without one the count never rises
		// and waitFor times out.
		int before = server.handled();
		action.run();
		waitFor(() -> server.handled() > before);
		// 30 rounds of idle plus 10 ms, about 300 ms, let a reply arriving on another thread be
		// posted back and handled.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each call removes the started intent it returns, so calls walk the queue in order; null when
	 * none are left.
	 */
	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static Intent assertOpened(Activity activity, Class<?> cls) {
		Intent intent = next(activity);
		// A missing intent compares as null, so the assertion fails with a message instead of
		// throwing NullPointerException.
		assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** The first view under root that shows exactly this text. */
	protected static View find(View root, String text) {
		// Depth-first and exact on the whole text; returns null when nothing matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static void clickInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Throws NullPointerException when the latest dialog shows no such text.
		find(dialog.getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Picks a photo as the app's photo sheet does: 拍照, the camera's result, then the crop's
	 * bitmap.
	 */
	protected static void takePhoto(Activity activity, int imageId) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(imageId).performClick();
		clickInDialog("拍照");
		Intent capture = next(activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera result carries no data; the screen then starts the crop, whose result carries
		// the bitmap under "data".
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = next(activity);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls to the end of the list, then pulls it up. */
	protected static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Lays the list out again so the selection takes effect before the touch.
		list.layout(0, 0, list.getWidth(), list.getHeight());
		long t = SystemClock.uptimeMillis();
		// Down at y 300, up at y 100: an upward drag of 200 pixels.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	/** Calls a method of the object the screen hands its page as "myObject". */
	protected static void callPage(WebView web, String method, Object... args) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("myObject");
		// Invokes every declared method of that name, overloads included; arguments that don't fit
		// throw IllegalArgumentException.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		}
		// Runs work the bridge method posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers a merchant through the enterprise registration screen. */
	protected void registerMerchant(String phone, String userName, String realname, String password) {
		EnterpriseRegisterAactivity form = start(EnterpriseRegisterAactivity.class);
		type(form, R.id.b_personal_phone, phone);
		// Waits for the code request so the server has a code for codeFor.
		reply(() -> form.findViewById(R.id.company_questcode).performClick());
		type(form, R.id.b_personal_num, userName);
		type(form, R.id.b_personal_name, realname);
		type(form, R.id.b_personal_onepass, password);
		type(form, R.id.b_personal_twopsword, password);
		type(form, R.id.b_personal_code, server.codeFor(phone));
		reply(() -> form.findViewById(R.id.tv_save).performClick());
		assertTrue(form.isFinishing());
	}

	/** Logs in through the login screen's request; the session is what login stores. */
	protected LoginActivity login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		// Calls the request directly, bypassing the fields and the button's network and empty
		// checks.
		reply(() -> login.httpRequestPost(phone, password));
		return login;
	}

	/** A new merchant whose administrator is logged in; returns the merchant's id. */
	protected String merchantSession() {
		registerMerchant("13800000001", "boss", "Boss", "secret1");
		login("13800000001", "secret1");
		// Drops the activities login started, so next() in a test sees only that test's own
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// "" when login stored no seller id.
		return (String) SPUtils.get(RuntimeEnvironment.getApplication(), Constant.SELLERID, "");
	}

	protected static void session(String key, String value) {
		SPUtils.put(RuntimeEnvironment.getApplication(), key, value);
	}
}
