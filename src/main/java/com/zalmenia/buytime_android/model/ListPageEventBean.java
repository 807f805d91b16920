/*
 * Mutable event holder for a list-page location choice. tag, city and area start null and are
 * filled through setters, so a receiver sees null for any field the sender left unset.
 */
package com.zalmenia.buytime_android.model;

/**
 * EventBus 事件：任务列表页的城市和区域选择。
 */
public class ListPageEventBean {
	private String tag;
	private String city;
	private String area;

	public ListPageEventBean() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
