/*
 * Exercises login, registration, password retrieval and password change against the local
 * TobServer. Each test drives the screens through their views and then checks toasts, started
 * activities, stored preferences and server records. Steps that send a request are wrapped in
 * reply(), so the server's answer has been handled before the assertions run. Steps checked only
 * on the phone are clicked directly and produce their toast at once.
 */
package com.dorraren.tobmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorraren.tobmobile.activity.AlterPasswordActivity;
import com.dorraren.tobmobile.activity.EnterpriseRegisterAactivity;
import com.dorraren.tobmobile.activity.LoginActivity;
import com.dorraren.tobmobile.activity.MainActivity;
import com.dorraren.tobmobile.activity.PersonRegisterActivity;
import com.dorraren.tobmobile.activity.RegisterActivity;
import com.dorraren.tobmobile.activity.RetriieveActivity;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTestBase {
	/**
	 * Reads a string preference. It returns the empty string when the key was never stored.
	 */
	private static String stored(String key) {
		return (String) SPUtils.get(RuntimeEnvironment.getApplication(), key, "");
	}

	@Test
	public void loginStoresSessionAndOpensMain() {
		// merchantSession() already logs in and clears the recorded starts, so the MainActivity
		// checked next comes from this second login.
		String sellerId = merchantSession();
		LoginActivity login = login("13800000001", "secret1");
		assertOpened(login, MainActivity.class);
		assertTrue(login.isFinishing());
		String userId = stored(Constant.USERID);
		// The stored user id must name a server record whose franchiseesId links it to the
		// merchant created above.
		assertEquals("boss", server.user(userId).get("userName"));
		assertEquals(sellerId, server.user(userId).get("franchiseesId"));
		assertEquals("2", stored(Constant.USERTYPE));
		assertEquals("boss", stored(Constant.USERNAME));
	}

	@Test
	public void loginRefusals() {
		registerMerchant("13800000001", "boss", "Boss", "secret1");
		LoginActivity login = login("13800000001", "wrong1");
		// With a wrong password no screen opens, no user id is stored and the login screen stays
		// open.
		assertNull(next(login));
		assertEquals("", stored(Constant.USERID));
		assertFalse(login.isFinishing());

		// login() calls httpRequestPost directly and never types into the fields, so this click
		// sees empty credentials.
		login.findViewById(R.id.b_login).performClick();
		assertEquals("账号或密码为空", toast());
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The fields are still empty, yet the toast changes to the network message, so the network
		// check runs before the empty-field check.
		shadowOf(cm).setActiveNetworkInfo(null);
		login.findViewById(R.id.b_login).performClick();
		assertEquals("请检测网络是否可用", toast());
	}

	@Test
	public void registerChoosesEnterpriseOrPerson() {
		RegisterActivity register = start(RegisterActivity.class);
		// Each click records its own started activity, and assertOpened takes them off in order.
		register.findViewById(R.id.enterprise).performClick();
		assertOpened(register, EnterpriseRegisterAactivity.class);
		register.findViewById(R.id.person).performClick();
		assertOpened(register, PersonRegisterActivity.class);
	}

	@Test
	public void personRegistrationWithCode() {
		PersonRegisterActivity form = start(PersonRegisterActivity.class);
		type(form, R.id.b_personal_phone, "13900000002");
		// Requesting a code sends a request; afterwards the button shows a countdown and stops
		// taking clicks.
		reply(() -> form.findViewById(R.id.company_questcode).performClick());
		assertTrue(text(form, R.id.company_questcode).endsWith("秒后重新验证"));
		assertFalse(form.findViewById(R.id.company_questcode).isClickable());
		type(form, R.id.b_personal_num, "worker_1");
		type(form, R.id.b_personal_name, "Wang");
		type(form, R.id.b_personal_onepass, "pass123");
		type(form, R.id.b_personal_twopsword, "pass123");
		type(form, R.id.b_personal_code, "wrong");
		// The server judges the code; a wrong one gives an error toast and leaves the form open.
		reply(() -> form.findViewById(R.id.tv_save).performClick());
		assertEquals("验证码错误", toast());
		assertFalse(form.isFinishing());
		// codeFor returns the code the server issued for this phone.
		type(form, R.id.b_personal_code, server.codeFor("13900000002"));
		reply(() -> form.findViewById(R.id.tv_save).performClick());
		assertEquals("注册成功", toast());
		assertTrue(form.isFinishing());
		// This is the only user on the server, so entry 0 is the one just registered.
		assertEquals("worker_1", server.all("users").get(0).get("userName"));
	}

	@Test
	public void personRegistrationRules() {
		PersonRegisterActivity form = start(PersonRegisterActivity.class);
		type(form, R.id.b_personal_num, "AB");
		type(form, R.id.b_personal_phone, "13900000002");
		type(form, R.id.b_personal_onepass, "pass123");
		type(form, R.id.b_personal_twopsword, "pass123");
		form.findViewById(R.id.tv_save).performClick();
		assertEquals("用户名输入错误", toast());
		type(form, R.id.b_personal_num, "worker_1");
		// A ten-digit number is refused as a phone number.
		type(form, R.id.b_personal_phone, "1390000000");
		form.findViewById(R.id.tv_save).performClick();
		assertEquals("请输入正确的手机号码", toast());
		type(form, R.id.b_personal_phone, "13900000002");
		type(form, R.id.b_personal_twopsword, "pass124");
		form.findViewById(R.id.tv_save).performClick();
		assertEquals("两次密码不一样或者", toast());
		// Five characters is below the six-character minimum.
		type(form, R.id.b_personal_onepass, "pass1");
		type(form, R.id.b_personal_twopsword, "pass1");
		form.findViewById(R.id.tv_save).performClick();
		assertEquals("密码不能少于6位", toast());
		assertTrue(server.all("users").isEmpty());
	}

	@Test
	public void enterpriseRegistrationMakesAdministratorOfNewMerchant() {
		// Enterprise registration creates a merchant named after the real name typed, here "Boss",
		// and login stores that merchant's id.
		registerMerchant("13800000001", "boss", "Boss", "secret1");
		login("13800000001", "secret1");
		assertEquals("2", stored(Constant.USERTYPE));
		assertEquals("Boss", server.seller(stored(Constant.SELLERID)).get("name"));
	}

	@Test
	public void passwordRetrieval() {
		registerMerchant("13800000001", "boss", "Boss", "secret1");
		RetriieveActivity retrieve = start(RetriieveActivity.class);
		// A five-digit number is refused on the phone, without a request.
		type(retrieve, R.id.b_phonemunnber, "12345");
		retrieve.findViewById(R.id.b_questcode).performClick();
		assertEquals("不是正确的手机号码", toast());

		type(retrieve, R.id.b_phonemunnber, "13800000001");
		reply(() -> retrieve.findViewById(R.id.b_questcode).performClick());
		assertEquals("验证码发送成功", toast());
		type(retrieve, R.id.b_code, server.codeFor("13800000001"));
		type(retrieve, R.id.b_newpassword, "newpass1");
		type(retrieve, R.id.b_twopassword, "newpass2");
		// The mismatched passwords are caught on the phone before any request is sent.
		retrieve.findViewById(R.id.tv_save).performClick();
		assertEquals("两次密码不一致", toast());
		type(retrieve, R.id.b_twopassword, "newpass1");
		reply(() -> retrieve.findViewById(R.id.tv_save).performClick());
		assertEquals("密码找回成功", toast());
		// Logging in with the new password opens the main screen, which shows that the server
		// stored it.
		assertOpened(login("13800000001", "newpass1"), MainActivity.class);
	}

	@Test
	public void retrievalRefusesUnregisteredPhone() {
		RetriieveActivity retrieve = start(RetriieveActivity.class);
		// Two different unregistered numbers both get the same refusal from the server.
		type(retrieve, R.id.b_phonemunnber, "13800000009");
		reply(() -> retrieve.findViewById(R.id.b_questcode).performClick());
		assertEquals("该手机号未注册", toast());
		type(retrieve, R.id.b_phonemunnber, "17700000009");
		reply(() -> retrieve.findViewById(R.id.b_questcode).performClick());
		assertEquals("该手机号未注册", toast());
	}

	@Test
	public void changePassword() {
		// The session belongs to 13800000001 with password secret1, so secret1 is the correct old
		// password below.
		merchantSession();
		AlterPasswordActivity alter = start(AlterPasswordActivity.class);
		type(alter, R.id.b_alter_old, "wrong1");
		type(alter, R.id.b_alter_news, "better1");
		type(alter, R.id.b_alter_two, "better1");
		reply(() -> alter.findViewById(R.id.tv_save).performClick());
		// The server refuses a wrong old password, and the screen stays open.
		assertEquals("密码修改失败", toast());
		type(alter, R.id.b_alter_old, "secret1");
		reply(() -> alter.findViewById(R.id.tv_save).performClick());
		assertEquals("密码修改成功", toast());
		assertTrue(alter.isFinishing());
		assertOpened(login("13800000001", "better1"), MainActivity.class);
	}
}
