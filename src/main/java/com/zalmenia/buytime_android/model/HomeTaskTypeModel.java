/*
 * Immutable record of a task type: the constructor sets all six fields once, and only id, typeName
 * and isEnsure can be read back through getters.
 */
package com.zalmenia.buytime_android.model;

/**
 * 首页的任务类型。
 */
public class HomeTaskTypeModel {
	private int id;
	private String typeName;
	private int status;
	private int pid;
	private String tag;
	private int isEnsure;

	public HomeTaskTypeModel(int id, String typeName, int status, int pid, String tag, int isEnsure) {
		this.id = id;
		this.typeName = typeName;
		this.status = status;
		this.pid = pid;
		this.tag = tag;
		this.isEnsure = isEnsure;
	}

	public int getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getIsEnsure() {
		return isEnsure;
	}
}
