/*
 * System-user-list response. Each entry is public String fields, including state and userType, and
 * is not Serializable.
 */
package com.dorraren.tobmobile.model;

import java.util.List;

/**
 * 系统用户列表
 */
public class SystemUserListBean {
	public List<SystemUserListData> data;

	public static class SystemUserListData {
		public String id;
		public String userName;
		public String realname;
		public String sex;
		public String email;
		public String telephone;
		public String birthdate;
		public String state;
		public String userType;
	}
}
