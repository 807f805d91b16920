/*
 * Lists plain type names in the task list's top popup, reusing the sort-condition row layout.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;

import java.util.List;

public class TaskListTopSelectTypeAdapter extends CommonAdapter {

	public TaskListTopSelectTypeAdapter(Context mContext, List<?> mLists) {
		super(mContext, mLists, R.layout.task_top_popuwindow_list_item);
	}

	/**
	 * The item is cast to String, so the untyped list must hold only strings.
	 */
	@Override
	protected void convert(ViewHolder holder, Object object) {
		((TextView)holder.getView(R.id.tvTaskTopSelect)).setText((String)object);
	}

}
