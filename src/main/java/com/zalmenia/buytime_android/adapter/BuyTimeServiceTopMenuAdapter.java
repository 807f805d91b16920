/*
 * Shows each top-menu option as a single text row holding the model's type name, using the task
 * pop-up list item layout.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.BuyTimeTopMenuModel;

import java.util.List;

public class BuyTimeServiceTopMenuAdapter extends CommonAdapter {

	public BuyTimeServiceTopMenuAdapter(Context mContext, List<BuyTimeTopMenuModel> mLists) {
		super(mContext, mLists, R.layout.task_top_popuwindow_list_item);
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		((TextView)holder.getView(R.id.tvTaskTopSelect)).setText(((BuyTimeTopMenuModel)object).getTypeName());

	}

}
