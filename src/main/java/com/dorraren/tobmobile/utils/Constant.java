/*
 * Server base address, API paths and SharedPreferences key names. IP is read once, when the class
 * loads, from the system property tobmobile.server, with a fallback. BASE_URL and the page urls
 * are built from it, so changing the property afterwards has no effect. TwitterRestClient appends
 * the relative paths to BASE_URL.
 */
package com.dorraren.tobmobile.utils;

/**
 * 常量：服务器地址、接口地址和本地保存的键
 */
public class Constant {
	/** 服务器地址，可用系统属性 tobmobile.server 指向别的服务器 */
	public static final String IP = System.getProperty("tobmobile.server", "http://203.0.113.10:8880");
	/** 接口的根地址，相对地址都挂在它下面 */
	public static final String BASE_URL = IP + "/dorraren-app/";

	/** 登录 */
	public static final String URL = "login/doLogin";
	/** 注册验证码 */
	public static final String CODEURL = "register/sendCode/";
	/** 个人注册 */
	public static final String PERSONRESURL = "register/person";
	/** 企业注册 */
	public static final String ENTERPRISERESURL = "register/enterprise";
	/** 找回密码 */
	public static final String PWDRETURNURL = "forgetPassword/resetByCode/";
	/** 修改密码 */
	public static final String ALTERPWD = "userInfo/alterPassword";
	/** 消息列表 */
	public static final String MESSAGEURL = "hx/listFriends/";
	/** 二维码 */
	public static final String TWCODE = "twoCode/getTwoCode/";

	/**
	 * Full page urls under IP, outside the /dorraren-app/ prefix; because they start with "http",
	 * getAbsoluteUrl leaves them unchanged.
	 */
	public static final String activity_detail_activity_html_url = IP + "/mpweb/activity-mana/activity-details.html";
	public static final String scan_code_count_html_url = IP + "/mpweb/report/scan-code-count.html";
	public static final String scan_code_report_html_url = IP + "/mpweb/report/scan-code-report.html";

	/** SharedPreferences 的键 */
	public static final String USERID = "userId";
	/**
	 * Key names only; nothing in this class reads or writes them.
	 */
	public static final String USERID_STATE = "userIdState";
	public static final String SELLERID = "sellerId";
	public static final String USERNAME = "userName";
	public static final String USERTYPE = "userType";
	public static final String USERHEAD = "userHead";
	public static final String USER_NICKNAME = "userNickname";
	public static final String HX_USERNAME = "hxUserName";
	public static final String HX_PASSWORD = "hxPassword";
}
