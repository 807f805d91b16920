/*
 * Lists ongoing tasks for selection, showing just each task's title.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.TaskInfoModel;

import java.util.List;

public class SelectOngoingTaskAdapter extends CommonAdapter{

	public SelectOngoingTaskAdapter(Context mContext, List<TaskInfoModel> mLists) {
		super(mContext, mLists, R.layout.show_select_ongoing_task_item);
	}

	/**
	 * Only the title is bound, and the row layout holds one text view.
	 */
	@Override
	protected void convert(ViewHolder holder, Object object) {
		((TextView)holder.getView(R.id.tvSelectOngoingTask)).setText(((TaskInfoModel)object).getTaskTitle());
	}

}
