/*
 * Holds one task entry for a list: id, title, creation time, icon, reply count, type, description,
 * prices and area as strings, plus managedPrice as a double. Identity rests on taskId alone,
 * because equals and hashCode look at no other field. Two entries with the same id therefore count
 * as duplicates in sets and list lookups even when their other fields differ.
 */
package com.zalmenia.buytime_android.model;

public class TaskListModel {
    private String taskId;
    private String taskTitle;
    private String createTime;
    private String userIcon;
    private String replyNum;
    private String typeName;
    private String taskDescription;
    private String prePrice;
    private String taskArea;
    private String price;
    private double managedPrice; //托管费用

    /**
     * Leaves every string field null and managedPrice at 0, for filling in through the setters.
     */
    public TaskListModel() {

    }

    /**
     * Sets only the six list fields; description, prices and area stay null and managedPrice stays
     * 0.
     */
    public TaskListModel(String taskId, String taskTitle, String createTime, String userIcon, String replyNum, String typeName) {
        this.taskId = taskId;
        this.taskTitle = taskTitle;
        this.createTime = createTime;
        this.userIcon = userIcon;
        this.replyNum = replyNum;
        this.typeName = typeName;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(String replyNum) {
        this.replyNum = replyNum;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getPrePrice() {
        return prePrice;
    }

    public void setPrePrice(String prePrice) {
        this.prePrice = prePrice;
    }

    public String getTaskArea() {
        return taskArea;
    }

    public void setTaskArea(String taskArea) {
        this.taskArea = taskArea;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false;
        }
        if(this == o){
            return true;
        }else{
            // Any object that is not a TaskListModel is never equal; a subclass instance passes
            // instanceof and is compared by id like the rest.
            if(o instanceof TaskListModel){
                TaskListModel taskListModel = (TaskListModel) o;
                // Two entries whose taskId is null on both sides are also equal; when the ids
                // differ, control falls through to the final return false.
                if (this.taskId == null ? taskListModel.taskId == null : this.taskId.equals(taskListModel.taskId)){
                    return true;
                }
            }else{
                return false;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This needs a non-null taskId, because a null id makes the call throw
        // NullPointerException; set the id before putting the object in a HashSet or HashMap.
        return this.taskId.hashCode();
    }

    public double getManagedPrice() {
        return managedPrice;
    }

    public void setManagedPrice(double managedPrice) {
        this.managedPrice = managedPrice;
    }
}
