/*
 * Immutable reply template holding an id and display text, both fixed by the constructor. A
 * different template needs a new instance.
 */
package com.zalmenia.buytime_android.model;

/**
 * 回复的文字模板。
 */
public class TextTemplateModel {
	private String id;
	private String templateName;

	public TextTemplateModel(String id, String templateName) {
		this.id = id;
		this.templateName = templateName;
	}

	public String getId() {
		return id;
	}

	public String getTemplateName() {
		return templateName;
	}
}
