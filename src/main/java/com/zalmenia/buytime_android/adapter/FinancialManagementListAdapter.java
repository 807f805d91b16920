/*
 * Fills each row of the transaction history with an icon, a title, the first ten characters of the
 * trade time, a signed amount and a pay-status text. The title is the task title, or the trade use
 * when the task title is empty. The sign and the status text come from two integer codes. Codes
 * other than 1 and 2 leave the matching views unchanged.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.FinancialManagementModel;
import com.zalmenia.buytime_android.utils.ImageHttp;

import java.util.List;

public class FinancialManagementListAdapter extends CommonAdapter {
	
	/** 1：充值 */
	private static final int TRADE_FLAG_1 = 1;
	/** 2：提现 */
	private static final int TRADE_FLAG_2 = 2;
		
	/** 1: 支付失败 */
	private static final int PAY_FLAG_1 = 1;
	/** 2：支付成功*/
	private static final int PAY_FLAG_2 = 2;

	public FinancialManagementListAdapter(Context mContext,
			List<FinancialManagementModel> mLists) {
		super(mContext, mLists, R.layout.financial_managemnet_list_item);
	}

	/**
	 * The trade time is cut with subSequence(0, 10), which throws if the string has fewer than ten
	 * characters.
	 */
	@Override
	protected void convert(ViewHolder holder, Object object) {
		//任务名称
		String taskTitle = ((FinancialManagementModel)object).getTaskTitle();
		//交易名称
		String tradeUse =  ((FinancialManagementModel)object).getTradeUse();
		//显示任务名称或交易名称
		String titleStr = "";
		// Entries with an empty task title show their trade use instead.
		if(taskTitle.isEmpty()) {
			titleStr = tradeUse;
		}else {
			titleStr = taskTitle;
		}
		// The trade type arrives as a string and is parsed here, and a non-numeric value throws
		// NumberFormatException. Type 1 (recharge) puts a full-width plus before the amount, and
		// type 2 (withdrawal) puts a dash.
		int tradeType = Integer.valueOf(((FinancialManagementModel)object).getTradeType());
		// Status 1 shows "交易失败" (trade failed) and status 2 shows "交易完成" (trade completed).
		int payStatus = ((FinancialManagementModel)object).getPayStatus();
		//交易图标
		ImageHttp.displayTaskListImageView(((FinancialManagementModel)object).getTradIcon(), (ImageView)holder.getView(R.id.ivTradeIcon));
		//交易名称
		((TextView)holder.getView(R.id.tvTaskTitle)).setText(titleStr);
		//交易时间
		((TextView)holder.getView(R.id.tvTradeTime)).setText(((FinancialManagementModel)object).getTradeTime().subSequence(0, 10));
		//充值
		if(tradeType == TRADE_FLAG_1) {
			((TextView)holder.getView(R.id.tvTaskPrice)).setText("＋" + ((FinancialManagementModel)object).getManagementPrice());
		}else if(tradeType == TRADE_FLAG_2) {	//提现
			((TextView)holder.getView(R.id.tvTaskPrice)).setText("—" + ((FinancialManagementModel)object).getManagementPrice());
		}
		//支付状态
		if(payStatus == PAY_FLAG_1) {
			((TextView)holder.getView(R.id.tvPayStatus)).setText("交易失败");
		} else 	if(payStatus == PAY_FLAG_2) {
			((TextView)holder.getView(R.id.tvPayStatus)).setText("交易完成");
		}
	}

}
