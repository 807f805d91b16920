/*
 * Immutable profile of a recommended provider, built in one call from twelve strings. The getters
 * expose only part of it: id, names, icon, profile, volume and area.
 */
package com.zalmenia.buytime_android.model;

/**
 * 提交任务后推荐的服务者。
 */
public class SubmitRecommendUserModel {
	private String userId;
	private String realName;
	private String icon;
	private String briefIntroduction;
	private String title;
	private String profile;
	private String volume; // 成交量
	private String userName;
	private String address;
	private String province;
	private String city;
	private String area;

	/**
	 * All twelve parameters are strings taken by position, so swapping two of them still compiles
	 * and silently stores each value in the wrong field. Keep the argument order in step with this
	 * list.
	 */
	public SubmitRecommendUserModel(String userId, String realName, String icon, String briefIntroduction, String title, String profile, String volume, String userName, String address, String province, String city, String area) {
		this.userId = userId;
		this.realName = realName;
		this.icon = icon;
		this.briefIntroduction = briefIntroduction;
		this.title = title;
		this.profile = profile;
		this.volume = volume;
		this.userName = userName;
		this.address = address;
		this.province = province;
		this.city = city;
		this.area = area;
	}

	public String getUserId() {
		return userId;
	}

	public String getRealName() {
		return realName;
	}

	public String getIcon() {
		return icon;
	}

	public String getProfile() {
		return profile;
	}

	public String getVolume() {
		return volume;
	}

	public String getUserName() {
		return userName;
	}

	public String getArea() {
		return area;
	}
}
