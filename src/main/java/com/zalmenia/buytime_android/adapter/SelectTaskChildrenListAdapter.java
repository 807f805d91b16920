/*
 * Lists child task types, each row showing the type's icon through ImageHttp as a round image,
 * together with the type's name.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.UserSelectTaskTypeModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

public class SelectTaskChildrenListAdapter extends CommonAdapter {

	public SelectTaskChildrenListAdapter(Context mContext, List<?> mLists) {
		super(mContext, mLists, R.layout.user_select_task_children_type_item_layout);
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		// The list is untyped, so each item is cast to UserSelectTaskTypeModel here. Any other
		// element type fails at runtime.
		ImageHttp.displayRoundImageView(((UserSelectTaskTypeModel)object).getTypeIcon(), (ImageView)holder.getView(R.id.ivChildrenTaskTypeImg));
		((TextView)holder.getView(R.id.tvChildrenTaskTypeName)).setText(((UserSelectTaskTypeModel)object).getTypeName());
	}

}
