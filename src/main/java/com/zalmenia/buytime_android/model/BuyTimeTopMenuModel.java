/*
 * Id and name of one industry-type menu entry, settable through either constructor or the setters.
 */
package com.zalmenia.buytime_android.model;

/**
 * 服务商列表顶部的行业类型菜单项。
 */
public class BuyTimeTopMenuModel {
	private String typeId;
	private String typeName;

	/**
	 * The no-argument constructor lets the entry be filled one field at a time through the
	 * setters.
	 */
	public BuyTimeTopMenuModel() {
	}

	public BuyTimeTopMenuModel(String typeId, String typeName) {
		this.typeId = typeId;
		this.typeName = typeName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
