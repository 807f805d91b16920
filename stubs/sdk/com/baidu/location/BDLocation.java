/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation), not served here.
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	private final int mLocType;
	private final String mProvince;
	private final String mCity;
	private final String mDistrict;
	private final String mStreet;

	/**
	 * Package-private here, with no setters, while the Baidu SDK class has a public constructor
	 * and setters.
	 */
	BDLocation(int locType, String province, String city, String district, String street) {
		mLocType = locType;
		mProvince = province;
		mCity = city;
		mDistrict = district;
		mStreet = street;
	}

	public int getLocType() {
		return mLocType;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getStreet() {
		return mStreet;
	}
}
