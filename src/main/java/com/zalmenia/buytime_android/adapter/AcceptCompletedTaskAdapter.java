/*
 * Adapter for completed tasks: for each TaskInfoModel it fills the user icon, title, reply price,
 * address, end date and details, then sets the rating label from the task's eval value through
 * assessStatus.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.TaskInfoModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

public class AcceptCompletedTaskAdapter extends CommonAdapter {
	private static final String TAG = "MyAcceptAllTaskAdapter";

	public AcceptCompletedTaskAdapter(Context mContext, List<TaskInfoModel> mLists) {
		super(mContext, mLists, R.layout.accpet_completed_task_item);
	}

	/**
	 * object must be a TaskInfoModel whose end time has at least 10 characters; substring(0, 10)
	 * keeps only the first ten, and a shorter string throws.
	 */
	@Override
	protected void convert(ViewHolder holder, Object object) {
		ImageHttp.displayTaskListImageView(
				((TaskInfoModel) object).getUserIcon(),
				(ImageView) holder.getView(R.id.ivTaskUserIcon));
		((TextView) holder.getView(R.id.tvAllItemTaskTitle))
				.setText(((TaskInfoModel) object).getTaskTitle());
		((TextView) holder.getView(R.id.tvTaskReplayPrice)).setText("回复价格：￥"
				+ ((TaskInfoModel) object).getReplayPrice());
		((TextView) holder.getView(R.id.tvTaskAddress)).setText("所在地区："
				+ ((TaskInfoModel) object).getAddress());
		((TextView) holder.getView(R.id.tvTaskCreateTime)).setText("结束时间："
				+ ((TaskInfoModel) object).getEndTime().substring(0, 10));
		((TextView) holder.getView(R.id.tvTaskDetail))
				.setText(((TaskInfoModel) object).getTaskContent());
		TextView _TextView = (TextView) holder
				.getView(R.id.tvCompletedAssess);
		// The label is looked up and updated on every bind, including the hide case, so rows
		// reused by the list show the current task's rating.
		assessStatus(_TextView, ((TaskInfoModel) object).getEval());
	}

	/**
	 * 评价标签状态
	 * 
	 * @param completedAssess
	 * @param taskStatus
	 */
	private void assessStatus(TextView completedAssess, int taskStatus) {
		// 0 hides the label, while 1, 2 and 3 show bad, neutral and good ratings on red, orange
		// and green backgrounds. Other values show it and leave its text as it is.
		completedAssess.setVisibility(View.VISIBLE); // 复用的行可能隐藏了标签
		switch (taskStatus) {
		case 0:
			completedAssess.setVisibility(View.GONE);
			break;
		case 1:
			completedAssess.setText("差评");
			completedAssess.setBackgroundColor(Color.parseColor("#E84E40"));
			break;
		case 2:
			completedAssess.setText("中评");
			completedAssess.setBackgroundColor(Color.parseColor("#FFA726"));
			break;
		case 3:
			completedAssess.setText("好评");
			completedAssess.setBackgroundColor(Color.parseColor("#2BAF2B"));
			break;
		}
	}

}
