/*
 * List adapter for task rows: CommonAdapter inflates accept_all_task_layout_item and hands each
 * row's ViewHolder and TaskInfoModel to convert, which fills the icon, title, reply price, area
 * and a short creation date.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.TaskInfoModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

/**
 * 
 * 所有的任务列表
 */
public class AcceptAllTaskAdapter extends CommonAdapter {
	private static final String TAG = "MyAcceptAllTaskAdapter";

	public AcceptAllTaskAdapter(Context mContext, List<TaskInfoModel> mLists) {
		super(mContext, mLists, R.layout.accept_all_task_layout_item);
	}

	/**
	 * object must be a TaskInfoModel. The create time shows characters 5 to 9 (MM-dd), so it must be at
	 * least 10 characters long or substring throws.
	 */
	@Override
	protected void convert(ViewHolder holder, Object object) {
		// Each bind sets every field the row shows, so a recycled row keeps no text from an
		// earlier task; the location comes from getArea and has no label.
		ImageHttp.displayTaskListImageView(
				((TaskInfoModel) object).getUserIcon(),
				(ImageView) holder.getView(R.id.ivTaskUserIcon));
		((TextView) holder.getView(R.id.tvAllItemTaskTitle))
				.setText(((TaskInfoModel) object).getTaskTitle());
		((TextView) holder.getView(R.id.tvTaskReplayPrice)).setText("回复价格："
				+ "￥" + ((TaskInfoModel) object).getReplayPrice());
		((TextView) holder.getView(R.id.tvTaskAddress))
				.setText(((TaskInfoModel) object).getArea());
		((TextView) holder.getView(R.id.tvTaskCreateTime))
				.setText(((TaskInfoModel) object).getCreateTaskTime()
						.substring(5, 10));
	}

}
