/*
 * ORMLite maps each of the three annotated fields to a column of the UserInfo table.
 */
package com.zalmenia.buytime_android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 会话列表用到的用户信息，保存在本地数据库的 UserInfo 表中。
 */
@DatabaseTable(tableName = "UserInfo")
public class UserInfo {
	/**
	 * id = true makes userId the primary key, so at most one row exists per user id.
	 */
	@DatabaseField(id = true)
	private String userId;
	@DatabaseField
	private String userName; // 真实姓名，没有时为用户名
	@DatabaseField
	private String userIcon;

	/**
	 * ORMLite builds objects from rows through this no-arg constructor, so it has to stay.
	 */
	public UserInfo() {
	}

	public UserInfo(String userId, String userName, String userIcon) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
