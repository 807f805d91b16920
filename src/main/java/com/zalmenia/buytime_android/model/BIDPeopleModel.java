/*
 * Data holder for one bid on a task, filled by a single constructor and read through getters.
 * currentProgress and taskStatus are stored but have no getters.
 */
package com.zalmenia.buytime_android.model;

/**
 * 任务的报价人（竞标者）。
 */
public class BIDPeopleModel {
	private String userId;
	private String realName;
	private String currentProgress;
	private String taskId;
	private String icon;
	/**
	 * Kept as the String it was given; nothing here parses it into a number.
	 */
	private String quotedPrice; // 报价
	private String reason; // 报价说明
	private String userName;
	private String replyId;
	/**
	 * Flags such as this one, isInitiative and isRefund are plain ints; this class does not
	 * interpret their values.
	 */
	private int isSelected;
	private String address;
	/**
	 * The only floating-point amount in the class; the quoted price is a String.
	 */
	private double cashDespoist; // 已托管的保证金
	private int taskStatus;
	private String replyTime;
	private int isInitiative; // 1 主动雇佣
	private int isRefund;

	/**
	 * Sixteen parameters with several of the same type next to each other; callers must follow
	 * this exact order, because swapped Strings or ints still compile.
	 */
	public BIDPeopleModel(String userId, String realName, String currentProgress, String taskId, String icon, String quotedPrice, String reason, String userName, String replyId, int isSelected, String address, double cashDespoist, int taskStatus, String replyTime, int isInitiative, int isRefund) {
		this.userId = userId;
		this.realName = realName;
		this.currentProgress = currentProgress;
		this.taskId = taskId;
		this.icon = icon;
		this.quotedPrice = quotedPrice;
		this.reason = reason;
		this.userName = userName;
		this.replyId = replyId;
		this.isSelected = isSelected;
		this.address = address;
		this.cashDespoist = cashDespoist;
		this.taskStatus = taskStatus;
		this.replyTime = replyTime;
		this.isInitiative = isInitiative;
		this.isRefund = isRefund;
	}

	public String getUserId() {
		return userId;
	}

	public String getRealName() {
		return realName;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getIcon() {
		return icon;
	}

	public String getQuotedPrice() {
		return quotedPrice;
	}

	public String getReason() {
		return reason;
	}

	public String getUserName() {
		return userName;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public String getAddress() {
		return address;
	}

	public double getCashDespoist() {
		return cashDespoist;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public int getIsInitiative() {
		return isInitiative;
	}

	public int getIsRefund() {
		return isRefund;
	}
}
