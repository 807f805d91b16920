/*
 * Full detail of one task as a mutable bean, made with the no-arg constructor and then filled
 * field by field through setters. Numeric fields default to 0 and strings to null, so the object
 * alone cannot tell a value that was never set from a real 0. Money is held as double here, while
 * the list model keeps several of the same amounts as strings, so moving values between the two
 * needs parsing or formatting.
 */
package com.zalmenia.buytime_android.model;

/**
 * 任务详情。
 */
public class TaskDetailModel {
	private String id;
	private String taskCode;
	private String taskTitle;
	private String taskContent;
	private String taskType;
	private String typeImg;
	private String createTime;
	private String startTime;
	private String endtime;
	/**
	 * Amounts are binary doubles, so 0.1 plus 0.2 gives 0.30000000000000004. Round before
	 * displaying or comparing two prices.
	 */
	private double prePrice;
	private double price;
	/**
	 * managedPrice and paidPrice are separate amounts, and nothing here ties them to price. Any
	 * combination passed to the setters is kept as is.
	 */
	private double managedPrice; // 已托管的赏金
	private double goodsPrice; // 商品价格
	private double paidPrice; // 已经付款的价格
	private String createUserId;
	private String acceptUserId;
	/**
	 * taskLevel, taskStatus, currentProgress and the is-prefixed flags below are plain ints with
	 * no constants or range checks in this class. Whatever number a setter receives is stored.
	 */
	private int taskLevel;
	private int taskStatus;
	private int currentProgress;
	private String userIcon;
	private String userName; // 发布者的真实姓名
	private String area;
	private String phoneNumber;
	private int isEnsure;
	private int refundStatus;
	private int isSelected;
	private int isRefund;
	private int isReceived;
	/**
	 * Kept only as a string. Nothing here checks that the file it names exists, and it stays null
	 * until setVoicePath runs.
	 */
	private String voicePath; // 语音留言文件
	/**
	 * Stays null until setReplyId is called. The class does not link it to any of the price
	 * fields.
	 */
	private String replyId; // 当前用户对此任务的报价id

	public TaskDetailModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskCode() {
		return taskCode;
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

	public String getTaskContent() {
		return taskContent;
	}

	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTypeImg() {
		return typeImg;
	}

	public void setTypeImg(String typeImg) {
		this.typeImg = typeImg;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public double getPrePrice() {
		return prePrice;
	}

	public void setPrePrice(double prePrice) {
		this.prePrice = prePrice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getManagedPrice() {
		return managedPrice;
	}

	public void setManagedPrice(double managedPrice) {
		this.managedPrice = managedPrice;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public double getPaidPrice() {
		return paidPrice;
	}

	public void setPaidPrice(double paidPrice) {
		this.paidPrice = paidPrice;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getAcceptUserId() {
		return acceptUserId;
	}

	public void setAcceptUserId(String acceptUserId) {
		this.acceptUserId = acceptUserId;
	}

	public void setTaskLevel(int taskLevel) {
		this.taskLevel = taskLevel;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public int getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(int currentProgress) {
		this.currentProgress = currentProgress;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getIsEnsure() {
		return isEnsure;
	}

	public void setIsEnsure(int isEnsure) {
		this.isEnsure = isEnsure;
	}

	public int getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(int refundStatus) {
		this.refundStatus = refundStatus;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

	public int getIsRefund() {
		return isRefund;
	}

	public void setIsRefund(int isRefund) {
		this.isRefund = isRefund;
	}

	public int getIsReceived() {
		return isReceived;
	}

	public void setIsReceived(int isReceived) {
		this.isReceived = isReceived;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}
}
