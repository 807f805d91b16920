/*
 * Shows each bank card as a short label made of its bank name and the last four digits of its card
 * number.
 */
package com.zalmenia.buytime_android.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zalmenia.buytime_android.R;
import com.zalmenia.buytime_android.model.BankCardModel;

import java.util.List;

public class SelectBankCardListAdapter extends CommonAdapter {

	public SelectBankCardListAdapter(Context mContext, List<BankCardModel> mLists) {
		super(mContext, mLists, R.layout.withdraw_cash_select_bank_item);
	}

	@Override
	protected void convert(ViewHolder holder, Object object) {
		String bankName = ((BankCardModel)object).getBankName();
		String bankCardNoStr = ((BankCardModel)object).getCardNo();
		// Only the text before the first hyphen is kept. A name "A-B" shows as "A", and a name
		// with no hyphen is shown whole.
		String[] bankNameSpit = bankName.split("-");
		// Keeps the last four characters, so a card number ending in 1234 with bank name "A-B"
		// shows "A(1234)". A number shorter than four characters makes substring throw.
		String cardNo = bankCardNoStr.substring(bankCardNoStr.length()-4, bankCardNoStr.length());
		((TextView)holder.getView(R.id.tvBankName)).setText(bankNameSpit[0]+"("+cardNo+")");
	}

}
