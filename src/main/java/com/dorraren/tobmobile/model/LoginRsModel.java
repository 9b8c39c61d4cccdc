/*
 * Login response: a success flag and user data that holds ids, the chat account's user name and
 * password, and profile fields. Fields are private with getters only, so they are filled by
 * reflection.
 */
package com.dorraren.tobmobile.model;

/**
 * 登录返回
 */
public class LoginRsModel {
	/**
	 * Boxed Boolean, so a missing key leaves null, and unboxing it in a condition throws.
	 */
	private Boolean success;
	private LoginData data;

	public Boolean getSuccess() {
		return success;
	}

	public LoginData getData() {
		return data;
	}

	public static class LoginData {
		private String id;
		private String franchiseesId;
		private String hxUserName;
		private String hxPassword;
		private String userName;
		private String headImg;
		private String userType;
		private String realname;

		public String getId() {
			return id;
		}

		public String getFranchiseesId() {
			return franchiseesId;
		}

		public String getHxUserName() {
			return hxUserName;
		}

		public String getHxPassword() {
			return hxPassword;
		}

		public String getUserName() {
			return userName;
		}

		public String getHeadImg() {
			return headImg;
		}

		public String getUserType() {
			return userType;
		}

		public String getRealname() {
			return realname;
		}
	}
}
