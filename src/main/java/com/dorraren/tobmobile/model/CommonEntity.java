/*
 * Request-body holder with setters only and no getters, so its values can be read only by
 * reflection, for example by a JSON serializer such as the Gson instance in BaseActivity. With
 * Gson's default settings, fields left null are omitted from the output.
 */
package com.dorraren.tobmobile.model;

/**
 * 提交给服务器的通用 json 实体
 */
public class CommonEntity {
	private String id;
	private String userId;
	private String telephone;
	private String userName;
	private String realname;
	private String pwd;
	private String plainPassword;
	private String code;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setPlainPassword(String plainPassword) {
		this.plainPassword = plainPassword;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
