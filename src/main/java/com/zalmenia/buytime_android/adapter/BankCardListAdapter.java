/*
 * Binds each saved bank card or payment account to a list row showing a review-status label, the
 * bank name, the card type and a masked number. convert picks the status text from getIsVerify.
 * For rejected entries it also makes the label tappable, and ShowTipsListener then calls showTips
 * to open a dialog with the rejection reason. Entries with an empty bank name are shown as
 * third-party payment accounts with their number in full.
 */
package com.zalmenia.buytime_android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.BankCardModel;
import com.zalmenia.buytime_android.utils.Utils;

import java.util.List;

public class BankCardListAdapter extends CommonAdapter {
	
	/**
	 * These are the getIsVerify values that convert recognises; any other value leaves the status
	 * label as it is.
	 */
	private static final int IS_VERIFY_0 = 0;
	private static final int IS_VERIFY_1 = 1;
	private static final int IS_VERIFY_2 = 2;
	
	/**
	 * Kept so that showTips can build its AlertDialog from the context the adapter was created
	 * with.
	 */
	private Context mContext;
	
	public BankCardListAdapter(Context mContext, List<BankCardModel> mLists) {
		super(mContext, mLists, R.layout.bank_card_list_item);
		this.mContext = mContext;
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		String bankName = ((BankCardModel)object).getBankName();
		int isVerify = ((BankCardModel)object).getIsVerify();
		if(isVerify == IS_VERIFY_0) {	//0审核中
			((TextView)holder.getView(R.id.tvIsVerify)).setText(Html.fromHtml("<font color='#338FCC'>审核中...</font>"));
		}else if(isVerify == IS_VERIFY_1){	//1未通过
			TextView tvReeuseTips = ((TextView)holder.getView(R.id.tvIsVerify));
			tvReeuseTips.setText(Html.fromHtml("<font color='#ff0000'>未通过</font>"));
			// Tapping the "未通过" (rejected) label passes this entry's getReason() text to showTips.
			tvReeuseTips.setOnClickListener(new ShowTipsListener(((BankCardModel)object).getReason()));
		}else if(isVerify == IS_VERIFY_2) {	//2通过
			((TextView)holder.getView(R.id.tvIsVerify)).setText(Html.fromHtml("<font color='#21CB55'>已通过</font>"));
		}
		if(bankName.equals("")) {
			((TextView)holder.getView(R.id.tvBankName)).setText("第三方支付平台");
			((TextView)holder.getView(R.id.tvBankCardType)).setText("非银行卡");
			((TextView)holder.getView(R.id.tvBankCardNo)).setText(((BankCardModel)object).getCardNo());
		}else {
			// The bank name is split on "-", and parts 0 and 2 are shown: for "A-B-C" the row
			// shows "A" as the bank name and "C" as the card type, and "B" is not shown.
			String[] bankNameSpit = bankName.split("-");
			((TextView)holder.getView(R.id.tvBankName)).setText(bankNameSpit[0]);
			((TextView)holder.getView(R.id.tvBankCardType)).setText(bankNameSpit[2]);
			String cardNo = ((BankCardModel)object).getCardNo();
			// Takes the last four characters; for a 16-character number this is substring(12, 16),
			// appended after the mask as in " **** **** **** 7890".
			String bankCardNo = cardNo.substring(cardNo.length() - 4, cardNo.length());
			((TextView)holder.getView(R.id.tvBankCardNo)).setText(getBankCardNo(cardNo) + " " + bankCardNo);
		}
		
	}
	
	/**
	 * Builds the mask by adding a space before every fourth asterisk (i = 0, 4, 8), which gives "
	 * **** **** ****" with a leading space and twelve asterisks in all.
	 */
	private String getBankCardNo(String bankCardNo) {
		StringBuilder builder = new StringBuilder();
		for(int i = 0;i < 12;i++) {
			if((i % 4) == 0) {
				builder.append(" ");
			}
			builder.append("*");
		}
		return builder.toString();
	}
	
	/**
	 * 显示提示信息 
	 */
	private void showTips(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示"); 
		builder.setIcon(android.R.drawable.ic_dialog_info); 
		builder.setMessage(message);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * 显示提示信息事件监听
	 */
	private class ShowTipsListener implements View.OnClickListener {
		private String message;
		public ShowTipsListener(String message) {
			this.message = message;
		}
		
		@Override
		public void onClick(View v) {
			// The dialog opens only when Utils.isFastClick() returns false, so a tap it reports as
			// too quick is ignored.
			if(!Utils.isFastClick()) {
				showTips(message);
			}
		}
	}
}
