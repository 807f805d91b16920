/*
 * Adapter for the people who signed up for a task: each BIDPeopleModel row shows icon, reply time,
 * reason, address, quoted price, name, a selection label and a deposit notice. Which prices are
 * visible depends on the current user id and task owner id given to the constructor.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.BIDPeopleModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

/**
 * 
 * ListView 适配器 显示了报名人 人头,时间,地址,报价,姓名,是否选中,被选中的状态,托管标签.
 * 
 */
public class BIDPeopleListAdapter extends CommonAdapter {

	private static final String TAG = "BIDPeopleListAdapter";

	// 上下文
	private Context mContext;
	// 主动雇佣标记
	private static final int IS_INITIATIVE = 1;
	// 被选中状态的最小值
	private static final int IS_SELECTED_2 = 2;
	// 当前登陆用户Id、
	private String mCurrentUserId;
	
	// 发布任务者Id、
	private String mTaskUserId;

	private Handler mHandler = new Handler();

	public BIDPeopleListAdapter(Context mContext, List<BIDPeopleModel> mLists,
			String currentUserId, String taskUserId) {
		super(mContext, mLists, R.layout.bid_people_list_item);
		this.mContext = mContext;
		mCurrentUserId = currentUserId;
		mTaskUserId = taskUserId;
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		int isInitiative = ((BIDPeopleModel) object).getIsInitiative();
		double taskMargin = ((BIDPeopleModel) object).getCashDespoist();

		ImageHttp.displayTaskListImageView(((BIDPeopleModel) object).getIcon(),
				(ImageView) holder.getView(R.id.ivSubmitRecommendUserIcon));
		((TextView) holder.getView(R.id.tvPublishTime)).setText("时间 :"
				+ ((BIDPeopleModel) object).getReplyTime());
		// The reason must be non-null; it is cut to at most 100 characters, so a 250-character
		// reason shows its first 100 and a 40-character one shows whole.
		String reasonStr = ((BIDPeopleModel) object).getReason();
		((TextView) holder.getView(R.id.tvReason))
				.setText("详情描述 : \n"
						+ reasonStr.substring(0,
								reasonStr.length() > 100 ? 100 : reasonStr
										.length()));
		((TextView) holder.getView(R.id.tvAddress)).setText("所在地："
				+ ((BIDPeopleModel) object).getAddress());

		String bidUserId = ((BIDPeopleModel) object).getUserId();

		// The task owner sees every quote; anyone else sees "--" unless the next check finds the
		// row is their own bid. Example: owner A sees all prices, while bidder B sees a price only
		// on B's row. mTaskUserId must be non-null here.
		if (mTaskUserId.equals(mCurrentUserId)) {
			((TextView) holder.getView(R.id.tvQuotedPrice)).setText("报价 :￥"
					+ ((BIDPeopleModel) object).getQuotedPrice());
		} else {
			((TextView) holder.getView(R.id.tvQuotedPrice)).setText("报价 :￥ --");
		}

		if (mCurrentUserId.equals(bidUserId)) {
			((TextView) holder.getView(R.id.tvQuotedPrice)).setText("报价 :￥"
					+ ((BIDPeopleModel) object).getQuotedPrice());
		}

		// An empty real name falls back to the user name; a null real name throws here.
		String _RealName;
		if (((BIDPeopleModel) object).getRealName().equals("")) {
			_RealName = ((BIDPeopleModel) object).getUserName();
		} else
			_RealName = ((BIDPeopleModel) object).getRealName();

		((TextView) holder.getView(R.id.tvQuotedPersonName)).setText(_RealName);
		// 是否选中
		int _IsSelected = ((BIDPeopleModel) object).getIsSelected();
		// 是否退款了。
		int isRefund = ((BIDPeopleModel) object).getIsRefund();
		
		  // Values of 2 or more count as selected, and an isInitiative of 1 adds the
		  // hired-directly note. Both branches set visibility, so reused rows are reset.
		  if (_IsSelected >= IS_SELECTED_2) {
		      ((TextView) holder.getView(R.id.tvIsSelected)).setVisibility(View.VISIBLE);
		      ((TextView) holder.getView(R.id.tvIsSelected)).setText("被选中");
		      if (isInitiative == IS_INITIATIVE) {
		    	  ((TextView) holder.getView(R.id.tvIsSelected)).setText("被选中 ( 主动雇佣   )");
		      }
		      
		  } else {
			  ((TextView) holder.getView(R.id.tvIsSelected)).setVisibility(View.GONE);
		  }

		TextView tvManagedTaskMargin = (TextView) holder
				.getView(R.id.tvManagedTaskMargin);

		// A refunded bid hides the deposit notice; otherwise it shows only for a positive deposit,
		// so 50.0 renders "￥50.0" in blue.
		if (isRefund > 0) {
			tvManagedTaskMargin.setVisibility(View.GONE);
		} else {
			if (taskMargin > 0.0) {
				tvManagedTaskMargin
						.setText(Html
								.fromHtml("<font color='blue'>已托管了任务保证金 ：￥"
										+ taskMargin + "</font>"));
				tvManagedTaskMargin.setVisibility(View.VISIBLE);
			} else {
				tvManagedTaskMargin.setVisibility(View.GONE); // 复用的行可能显示着别人的保证金
			}
		}
	}
}
