/*
 * Generic EventBus payload that subscribers tell apart by tag.
 */
package com.zalmenia.buytime_android.model;

/**
 * EventBus 事件：tag 区分接收方，content 携带可选的文本内容。
 */
public class EventBean {
	private String tag;
	/**
	 * Null unless a sender sets it.
	 */
	private String content;

	public EventBean() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
