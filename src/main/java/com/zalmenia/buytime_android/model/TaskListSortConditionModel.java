/*
 * Immutable sort option. Both strings are fixed by the constructor and there are no setters, so a
 * changed label needs a new instance.
 */
package com.zalmenia.buytime_android.model;

/**
 * 列表排序条件：tag 是提交给服务器的值，name 是显示的文字。
 */
public class TaskListSortConditionModel {
	private String tag;
	private String name;

	public TaskListSortConditionModel(String tag, String name) {
		this.tag = tag;
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public String getName() {
		return name;
	}
}
