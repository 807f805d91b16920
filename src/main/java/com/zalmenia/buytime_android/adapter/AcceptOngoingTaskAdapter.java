/*
 * Adapter for ongoing tasks: each row shows the user icon, title, reply price, address, task
 * details and the first ten characters of the creation time.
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
 * 正在进行的任务列表
 */
public class AcceptOngoingTaskAdapter extends CommonAdapter {
	public AcceptOngoingTaskAdapter(Context mContext, List<TaskInfoModel> mLists) {
		super(mContext, mLists, R.layout.accept_on_goning_task_item);
	}

	/**
	 * object must be a TaskInfoModel; a creation time shorter than ten characters makes substring
	 * throw, and a null one throws before that.
	 */
	@Override
	protected void convert(ViewHolder holder, Object object) {
		ImageHttp.displayTaskListImageView(
				((TaskInfoModel) object).getUserIcon(),
				(ImageView) holder.getView(R.id.ivTaskUserIcon));
		((TextView) holder.getView(R.id.tvAllItemTaskTitle))
				.setText(((TaskInfoModel) object).getTaskTitle());
		((TextView) holder.getView(R.id.tvTaskReplayPrice)).setText("回复价格："
				+ "￥" + ((TaskInfoModel) object).getReplayPrice());
		((TextView) holder.getView(R.id.tvTaskAddress)).setText("所在地区："
				+ ((TaskInfoModel) object).getAddress());
		((TextView) holder.getView(R.id.tvTaskCreateTime)).setText("创建时间："
				+ ((TaskInfoModel) object).getCreateTaskTime().substring(0, 10));
		((TextView) holder.getView(R.id.tvTaskDetail))
				.setText(((TaskInfoModel) object).getTaskContent());
	}

}
