/*
 * Mutable event holder that carries a tag plus the task title and description text. Every field
 * starts null and is set through its own setter, independently of the other two.
 */
package com.zalmenia.buytime_android.model;

/**
 * EventBus 事件：任务描述页填写的标题和描述。
 * 不继承 EventBean：它的 tag 与发布任务页刷新用的 EventBean tag 相同。
 */
public class TaskDescriptionEventBean {
	private String tag;
	private String taskTitle;
	private String taskDescription;

	public TaskDescriptionEventBean() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public void setTaskDescription(String taskDescription) {
		this.taskDescription = taskDescription;
	}
}
