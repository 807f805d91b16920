/*
 * Holds one selectable task type for a user: its id, name and icon, plus three int flags for
 * selection state, isEnsure and whether all children are shown. The constructors take parameters
 * named for a task id, name and icon, but store them in the type fields.
 */
package com.zalmenia.buytime_android.model;

public class UserSelectTaskTypeModel {
    private String typeId;
    private String typeName;
    private String typeIcon;
    private int status;//0 选中状态 1未选中状态
    private int isEnsure;//0有年检 1未通过
    private int isShowChild;//1展示所有行业

    /**
     * This form leaves isShowChild at 0, not the value 1 that the field comment gives for showing
     * everything.
     */
    public UserSelectTaskTypeModel(String taskId, String taskName, String taskIcon, int status, int isEnsuer) {
        this.typeId = taskId;
        this.typeName = taskName;
        this.typeIcon = taskIcon;
        this.status = status;
        this.isEnsure = isEnsuer;
    }

    /**
     * Works like the five-argument form but also sets isShowChild; for example, passing 1 marks
     * the entry to show all its children.
     */
    public UserSelectTaskTypeModel(String taskId, String taskName, String taskIcon, int status, int isEnsuer, int isShowChild) {
        this.typeId = taskId;
        this.typeName = taskName;
        this.typeIcon = taskIcon;
        this.status = status;
        this.isEnsure = isEnsuer;
        this.isShowChild = isShowChild;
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

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsEnsure() {
        return isEnsure;
    }

    public void setIsEnsure(int isEnsure) {
        this.isEnsure = isEnsure;
    }

    public int getIsShowChild() {
        return isShowChild;
    }

    public void setIsShowChild(int isShowChild) {
        this.isShowChild = isShowChild;
    }
}
