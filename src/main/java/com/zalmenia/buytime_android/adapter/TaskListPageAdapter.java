/*
 * Shows each task in the main task list: a managed-price badge, the publisher's round icon, the
 * title, the reward with an optional deposit, the task area and the creation month and day.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.TaskListModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

public class TaskListPageAdapter extends CommonAdapter {
	private Context mContext;

	public TaskListPageAdapter(Context mContext, List<TaskListModel> mLists) {
		super(mContext, mLists, R.layout.task_list_item);
		this.mContext = mContext;
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		// A managed price above zero shows the badge and any other value hides it. Setting the
		// visibility both ways makes the badge follow the current item.
		double managedPrice = ((TaskListModel) object).getManagedPrice();
		if (managedPrice > 0) {
			((ImageView) holder.getView(R.id.ivIsManagedPrice))
					.setVisibility(View.VISIBLE);
		} else {
			((ImageView) holder.getView(R.id.ivIsManagedPrice))
					.setVisibility(View.GONE);
		}
		ImageHttp.displayRoundImageView(((TaskListModel) object).getUserIcon(),
				(ImageView) holder.getView(R.id.ivUserTaskIcon));
		((TextView) holder.getView(R.id.tvTaskTitle))
				.setText(((TaskListModel) object).getTaskTitle());
		// The deposit value is turned into a double only so it can be compared with zero. The text
		// itself still uses the raw value.
		double prePrice = Double.valueOf(((TaskListModel) object)
				.getPrePrice());
		// A positive deposit appends it after the reward, separated by a slash. With zero or less,
		// only the reward is shown. The date below takes characters 5 through 9, which requires at
		// least ten characters.
		if (prePrice > 0) {
			((TextView) holder.getView(R.id.tvTaskPrePrice)).setText("赏金: ￥ "
					+ ((TaskListModel) object).getPrice() + "/"
					+ "  保证金 : ￥"
					+((TaskListModel) object).getPrePrice());
		} else {
			((TextView) holder.getView(R.id.tvTaskPrePrice)).setText("赏金: ￥ "
					+ ((TaskListModel) object).getPrice());
		}
		((TextView) holder.getView(R.id.tvPublisherTaskAddressArea))
				.setText(((TaskListModel) object).getTaskArea());
		((TextView) holder.getView(R.id.tvTaskCreateTime))
				.setText(((TaskListModel) object).getCreateTime().substring(5,
						10));
	}

}
