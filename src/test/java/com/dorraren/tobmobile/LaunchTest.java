/*
 * Checks that the package declares exactly one launcher activity and that, once started, it shows
 * both login fields and the labels of its three buttons.
 */
package com.dorraren.tobmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {
	@Test
	public void launcherShowsLoginForm() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.dorraren.tobmobile");
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// No launcher, or more than one, fails here.
		assertEquals(1, launchers.size());
		String name = launchers.get(0).activityInfo.name;
		Activity login = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				main.setClassName("com.dorraren.tobmobile", name)).setup().get();
		assertNotNull(login.findViewById(R.id.b_login_numbers));
		assertNotNull(login.findViewById(R.id.b_login_pass));
		assertEquals("登录", text(login, R.id.b_login));
		assertEquals("注册", text(login, R.id.b_login_register));
		assertEquals("忘记密码", text(login, R.id.b_login_forgotpwd));
	}
}
