/*
 * Mutable id and name pair for one expertise entry. Both are strings that stay null until their
 * setters run.
 */
package com.zalmenia.buytime_android.model;

/**
 * 个人专长（行业类型）。
 */
public class PersonalExpertiseModel {
	private String id;
	private String name;

	public PersonalExpertiseModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
