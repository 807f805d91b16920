/*
 * Lists the sort conditions in the task list's top popup by showing each condition's name.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.TaskListSortConditionModel;

import java.util.List;

public class TaskListTopSelectQueryConditionAdapter extends CommonAdapter {

	public TaskListTopSelectQueryConditionAdapter(Context mContext, List<TaskListSortConditionModel> mLists) {
		super(mContext, mLists, R.layout.task_top_popuwindow_list_item);
	}

	/**
	 * Each item is cast to TaskListSortConditionModel, and only its name is shown.
	 */
	@Override
	protected void convert(ViewHolder holder, Object object) {
		((TextView)holder.getView(R.id.tvTaskTopSelect)).setText(((TaskListSortConditionModel)object).getName());
	}

}
