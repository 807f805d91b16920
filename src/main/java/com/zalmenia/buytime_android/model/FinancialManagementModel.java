/*
 * Mutable holder for one transaction record, built empty and filled through setters. taskId,
 * taskCode and orderId have setters but no getters, so they cannot be read back through this
 * class.
 */
package com.zalmenia.buytime_android.model;

/**
 * 资金管理（交易记录）的一条记录。
 */
public class FinancialManagementModel {
	private String taskId;
	private String taskCode;
	private String taskTitle;
	private String tradeTime;
	/**
	 * The amount stays a String exactly as it was set; no arithmetic or formatting is done here.
	 */
	private String managementPrice; // 交易金额
	private String tradeType;
	private String tradeUse;
	private String orderId;
	private String tradIcon;
	/**
	 * An int status code that this class stores without interpreting it.
	 */
	private int payStatus;
	/**
	 * Separate from orderId, which is write-only here; tradeId can be read back.
	 */
	private String tradeId;

	public FinancialManagementModel() {
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getManagementPrice() {
		return managementPrice;
	}

	public void setManagementPrice(String managementPrice) {
		this.managementPrice = managementPrice;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getTradeUse() {
		return tradeUse;
	}

	public void setTradeUse(String tradeUse) {
		this.tradeUse = tradeUse;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTradIcon() {
		return tradIcon;
	}

	public void setTradIcon(String tradIcon) {
		this.tradIcon = tradIcon;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}
}
