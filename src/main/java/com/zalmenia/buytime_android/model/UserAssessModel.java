/*
 * One review as a mutable bean filled through setters. All six fields are strings that stay null
 * until set, including points and assessTime, which are not parsed here.
 */
package com.zalmenia.buytime_android.model;

/**
 * 用户收到的一条评价。
 */
public class UserAssessModel {
	private String userIcon;
	private String content;
	private String userName;
	private String assessTime;
	private String points;
	/**
	 * Links the review to a task by id only; no task object is loaded or checked from here.
	 */
	private String taskId;

	public UserAssessModel() {
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAssessTime() {
		return assessTime;
	}

	public void setAssessTime(String assessTime) {
		this.assessTime = assessTime;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
