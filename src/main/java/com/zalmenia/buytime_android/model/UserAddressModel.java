/*
 * Immutable address record. The constructor takes all nine values by position and there are no
 * setters, so editing an address means building a new object.
 */
package com.zalmenia.buytime_android.model;

/**
 * 用户的收货/服务地址。
 */
public class UserAddressModel {
	private String id;
	private String userId;
	private String receiver;
	private String province;
	private String city;
	private String area;
	private String address;
	private String mobile;
	private int isDefault; // 1 默认地址

	/**
	 * Eight of the nine parameters are strings, so a swapped pair such as city and area still
	 * compiles and is stored without complaint.
	 */
	public UserAddressModel(String id, String userId, String receiver, String province, String city, String area, String address, String mobile, int isDefault) {
		this.id = id;
		this.userId = userId;
		this.receiver = receiver;
		this.province = province;
		this.city = city;
		this.area = area;
		this.address = address;
		this.mobile = mobile;
		this.isDefault = isDefault;
	}

	public String getId() {
		return id;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public String getMobile() {
		return mobile;
	}

	public int getIsDefault() {
		return isDefault;
	}
}
