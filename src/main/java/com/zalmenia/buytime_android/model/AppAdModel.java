/*
 * Immutable carousel entry, filled entirely by its constructor.
 */
package com.zalmenia.buytime_android.model;

/**
 * 广告位（首页轮播图）。
 */
public class AppAdModel {
	private String id;
	private String title;
	private String imgSrc;
	private String url;
	private String tag;

	public AppAdModel(String id, String title, String imgSrc, String url, String tag) {
		this.id = id;
		this.title = title;
		this.imgSrc = imgSrc;
		this.url = url;
		this.tag = tag;
	}

	/**
	 * Image source is the only field readable from outside; the others are stored but have no
	 * getters.
	 */
	public String getImgSrc() {
		return imgSrc;
	}
}
