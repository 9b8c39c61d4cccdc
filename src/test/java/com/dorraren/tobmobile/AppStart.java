/*
 * Starts TobServer, resolves the launcher activity from the manifest and runs it through its full
 * lifecycle under Robolectric. It then walks the visible view tree, printing hints and texts, and
 * renders the window to a PNG. Native graphics mode makes the drawing produce real pixels. Nothing
 * is asserted, so the run fails only if a step throws.
 */
package com.dorraren.tobmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraren.tobmobile.server.TobServer;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (not a test): starts the server stand-in, launches the manifest's
 * launcher activity under Robolectric, prints the texts its screen shows and writes a PNG of it
 * to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The port comes from the "port" system property and is 0 when the property is unset.
		TobServer server = TobServer.start(Integer.getInteger("port", 0));
		System.out.println("server stand-in: " + server.url());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity that matches the launcher intent is used; with no match, get(0)
		// throws.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		String name = launcher.activityInfo.name;
		// The class is loaded by name and started with an intent that names it explicitly as the
		// component.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				main.setClassName(launcher.activityInfo.packageName, name)).setup().get();
		// Runs posted work so the screen is settled before it is printed and drawn.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("launched: " + name);
		print(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view. The target directory must already
		// exist, or opening the file throws.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/app-start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/app-start.png");
	}

	/**
	 * Invisible views are skipped along with their children. EditText is tested before TextView
	 * because it is a subclass, and so prints its hint. A TextView with no text prints nothing.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			System.out.println("[" + ((EditText) view).getHint() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
