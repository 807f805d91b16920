/*
 * Fills one row of the employer's all-tasks list from a task record: the round type icon, the
 * title, the reward price, a shortened creation date and the reply count. The constructor gives
 * the base adapter the item list and the row layout. convert casts the item it receives to a task
 * record and writes these fields into the holder's views.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.TaskInfoModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

public class MyEmployerAllTaskAdapter extends CommonAdapter{

	public MyEmployerAllTaskAdapter(Context mContext, List<TaskInfoModel> mLists) {
		super(mContext, mLists, R.layout.my_employer_all_task_item);
	}

	/**
	 * The date view shows characters 5 through 9 of the creation time, so a text starting
	 * "yyyy-MM-dd" shows its "MM-dd" part. A creation time shorter than ten characters makes
	 * substring throw.
	 */
	@Override
	protected void convert(ViewHolder holder, Object object) {
		ImageHttp.displayRoundImageView(((TaskInfoModel)object).getTaskTypeIcon(), (ImageView)holder.getView(R.id.ivTaskTypeImg));
		((TextView)holder.getView(R.id.tvMyEmployerAllTaskTitle)).setText(((TaskInfoModel)object).getTaskTitle());
		((TextView)holder.getView(R.id.tvMyEmployerAllTaskTaskPrice)).setText("赏金：￥"+((TaskInfoModel)object).getPrice());
		((TextView)holder.getView(R.id.tvTaskCreateTime)).setText(((TaskInfoModel)object).getCreateTime().substring(5, 10));
		((TextView)holder.getView(R.id.tvMyEmployerAllTaskQuotation)).setText(""+((TaskInfoModel)object).getReplayCunt());
	}

}
