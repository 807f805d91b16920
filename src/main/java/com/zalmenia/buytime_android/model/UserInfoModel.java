/*
 * Profile of one user as a mutable bean, made with the no-arg constructor and filled through
 * setters. Every field is a string that stays null until set. Figures such as volume and goodRate
 * are kept as text, so sorting or arithmetic on them needs parsing first. realName and userName
 * are stored separately, and no fallback between them is applied here.
 */
package com.zalmenia.buytime_android.model;

/**
 * 用户（服务者）信息。
 */
public class UserInfoModel {
	private String userId;
	private String realName;
	private String userName;
	private String icon;
	private String title;
	private String briefIntroduction;
	private String profile;
	private String volume; // 成交量
	private String goodRate; // 好评率
	private String honourName; // 信用称号

	public UserInfoModel() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBriefIntroduction() {
		return briefIntroduction;
	}

	public void setBriefIntroduction(String briefIntroduction) {
		this.briefIntroduction = briefIntroduction;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getGoodRate() {
		return goodRate;
	}

	public void setGoodRate(String goodRate) {
		this.goodRate = goodRate;
	}

	public String getHonourName() {
		return honourName;
	}
}
