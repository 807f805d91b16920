/*
 * One task as a list entry, held as a mutable bean built by the no-arg constructor and filled
 * through setters. Unlike the detail model, prePrice, price, managedPrice and currentProgress are
 * strings here, while paidPrice and replayPrice are doubles. Code that compares or adds amounts
 * must convert the string ones first and handle null or non-numeric text.
 */
package com.zalmenia.buytime_android.model;

/**
 * 任务列表中的一条任务。
 */
public class TaskInfoModel {
	private String id;
	/**
	 * The accessors follow this field's spelling exactly, getTaskeCode and setTaskeCode, so
	 * renaming it means changing both and every caller.
	 */
	private String taskeCode; // 任务编号
	private String taskTitle;
	private String taskContent;
	private String taskTypeId;
	private String taskTypeIcon;
	/**
	 * The status is kept as a string rather than an int as in the detail model's taskStatus. A
	 * status of 2 arrives here as "2" and must be parsed before any numeric comparison.
	 */
	private String task_status;
	/**
	 * Budget text such as "120.50" stays a string until parsed. Double.parseDouble throws
	 * NumberFormatException on text like "" and NullPointerException on null.
	 */
	private String prePrice; // 预算
	private String price;
	private String managedPrice; // 已托管的赏金
	private double paidPrice; // 已经付款的价格
	/**
	 * A double, unlike the string prices above. It defaults to 0.0, so an entry with no quote set
	 * cannot be told apart from a quote of zero.
	 */
	private double replayPrice; // 报价
	private String currentProgress;
	/**
	 * Nothing here limits the value to the listed range; setEval stores any int.
	 */
	private int eval; // 评价 0 无 1 差评 2 中评 3 好评
	private int isSelected;
	private int isComment; // 0 未评价 1 已评价
	private int isNew;
	private int isRefund;
	/**
	 * Kept as a standalone int count that changes only when setReplayCunt is called.
	 */
	private int replayCunt; // 报价人数
	private String replayId;
	private String receiverId;
	private String acceptUserId;
	private String userIcon;
	private String province;
	private String city;
	private String area;
	private String address;
	/**
	 * createTime, createTaskTime and endTime are unparsed strings. Ordering them as text only
	 * works if every value uses the same fixed-width format.
	 */
	private String createTime;
	private String createTaskTime;
	private String endTime;

	public TaskInfoModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskeCode() {
		return taskeCode;
	}

	public void setTaskeCode(String taskeCode) {
		this.taskeCode = taskeCode;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getTaskContent() {
		return taskContent;
	}

	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}

	public void setTaskTypeId(String taskTypeId) {
		this.taskTypeId = taskTypeId;
	}

	public String getTaskTypeIcon() {
		return taskTypeIcon;
	}

	public void setTaskTypeIcon(String taskTypeIcon) {
		this.taskTypeIcon = taskTypeIcon;
	}

	public void setTask_status(String task_status) {
		this.task_status = task_status;
	}

	public String getPrePrice() {
		return prePrice;
	}

	public void setPrePrice(String prePrice) {
		this.prePrice = prePrice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getManagedPrice() {
		return managedPrice;
	}

	public void setManagedPrice(String managedPrice) {
		this.managedPrice = managedPrice;
	}

	public void setPaidPrice(double paidPrice) {
		this.paidPrice = paidPrice;
	}

	public double getReplayPrice() {
		return replayPrice;
	}

	public void setReplayPrice(double replayPrice) {
		this.replayPrice = replayPrice;
	}

	public String getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(String currentProgress) {
		this.currentProgress = currentProgress;
	}

	public int getEval() {
		return eval;
	}

	public void setEval(int eval) {
		this.eval = eval;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

	public int getIsComment() {
		return isComment;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public void setIsRefund(int isRefund) {
		this.isRefund = isRefund;
	}

	public int getReplayCunt() {
		return replayCunt;
	}

	public void setReplayCunt(int replayCunt) {
		this.replayCunt = replayCunt;
	}

	public void setReplayId(String replayId) {
		this.replayId = replayId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getAcceptUserId() {
		return acceptUserId;
	}

	public void setAcceptUserId(String acceptUserId) {
		this.acceptUserId = acceptUserId;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setProvince(String province) {
		this.province = province;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTaskTime() {
		return createTaskTime;
	}

	public void setCreateTaskTime(String createTaskTime) {
		this.createTaskTime = createTaskTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
