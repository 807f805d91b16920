/*
 * Fills one row of the employer's ongoing-tasks list from a task record. It reuses the all-tasks
 * row layout and the same view ids, but adds labels to the date and reply count.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.TaskInfoModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

public class MyEmployerOngoingTaskAdapter extends CommonAdapter {

	public MyEmployerOngoingTaskAdapter(Context mContext,List<TaskInfoModel> mLists) {
		super(mContext, mLists, R.layout.my_employer_all_task_item);
	}

	/**
	 * The creation time keeps its first ten characters, which is the whole "yyyy-MM-dd" part for
	 * text in that form. A shorter string makes substring throw. The reply count is framed by text
	 * before and after it.
	 */
	@Override
	protected void convert(ViewHolder holder, Object object) {
		ImageHttp.displayRoundImageView(((TaskInfoModel)object).getTaskTypeIcon(), (ImageView)holder.getView(R.id.ivTaskTypeImg));
		((TextView)holder.getView(R.id.tvMyEmployerAllTaskTitle)).setText(((TaskInfoModel)object).getTaskTitle());
		((TextView)holder.getView(R.id.tvMyEmployerAllTaskTaskPrice)).setText("赏金：￥"+((TaskInfoModel)object).getPrice());
		((TextView)holder.getView(R.id.tvTaskCreateTime)).setText("创建时间:"+((TaskInfoModel)object).getCreateTime().substring(0, 10));
		((TextView)holder.getView(R.id.tvMyEmployerAllTaskQuotation)).setText("共有"+((TaskInfoModel)object).getReplayCunt()+"人报价");
	}

}
