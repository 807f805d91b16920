/*
 * Pairs a task's detail model with a list of progress strings so both travel as one object; the
 * constructor and setters store the references they are given, and the getters return those same
 * references.
 */
package com.zalmenia.buytime_android.model;

import java.util.List;

public class TaskInfoDetail {
    private TaskDetailModel taskDetailModel;
    private List<String> taskProgress;

    public TaskInfoDetail(TaskDetailModel taskDetailModel, List<String> taskProgress) {
        this.taskDetailModel = taskDetailModel;
        this.taskProgress = taskProgress;
    }

    public TaskDetailModel getTaskDetailModel() {
        return taskDetailModel;
    }

    public void setTaskDetailModel(TaskDetailModel taskDetailModel) {
        this.taskDetailModel = taskDetailModel;
    }

    public List<String> getTaskProgress() {
        return taskProgress;
    }

    public void setTaskProgress(List<String> taskProgress) {
        this.taskProgress = taskProgress;
    }
}
