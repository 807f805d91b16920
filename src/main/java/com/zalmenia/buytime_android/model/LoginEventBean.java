/*
 * Mutable event holder that carries a tag, a user name and a password as plain strings. Each one
 * starts null until its own setter is called.
 */
package com.zalmenia.buytime_android.model;

/**
 * EventBus 事件：注册成功后把手机号和密码交给登录页。
 */
public class LoginEventBean {
	private String tag;
	private String userName;
	private String password;

	public LoginEventBean() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
