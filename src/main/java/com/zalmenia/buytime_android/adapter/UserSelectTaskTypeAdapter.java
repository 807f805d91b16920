/*
 * Fills each cell of the task-type grid from a UserSelectTaskTypeModel: a round icon and the type
 * name.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.UserSelectTaskTypeModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

/**
 * 发布任务时选择任务大类的网格：类型图标和类型名称。
 */
public class UserSelectTaskTypeAdapter extends CommonAdapter {

	public UserSelectTaskTypeAdapter(Context context, List<UserSelectTaskTypeModel> models) {
		super(context, models, R.layout.user_select_task_type_item);
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		UserSelectTaskTypeModel model = (UserSelectTaskTypeModel) object;
		// The type icon value is passed as-is to ImageHttp for round display.
		ImageHttp.displayRoundImageView(model.getTypeIcon(), (ImageView) holder.getView(R.id.ivUserSelectTaskTypeImg));
		((TextView) holder.getView(R.id.tvUserSelectTaskTypeName)).setText(model.getTypeName());
	}
}
