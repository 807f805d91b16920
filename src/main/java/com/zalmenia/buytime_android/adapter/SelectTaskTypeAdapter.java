/*
 * Lists task types for selection by showing each type's name in one text view.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.HomeTaskTypeModel;

import java.util.List;

public class SelectTaskTypeAdapter extends CommonAdapter{

	public SelectTaskTypeAdapter(Context mContext, List<HomeTaskTypeModel> mLists) {
		super(mContext, mLists, R.layout.select_task_type_layout);
	}

	/**
	 * The item is cast to HomeTaskTypeModel, which matches the list type taken by the constructor.
	 */
	@Override
	protected void convert(ViewHolder holder, Object object) {
		((TextView)holder.getView(R.id.tvSelectTaskType)).setText(((HomeTaskTypeModel)object).getTypeName());
	}

}
