/*
 * Stand-in for the Alipay SDK's pay task (com.alipay.sdk.app.PayTask), billing, not served here.
 * No Alipay app and no payment here: it answers unpaid, with the result string of a payment the
 * user cancelled (resultStatus 6001). Only a test can set `paid` (by reflection): the answer is
 * then that of a finished payment, resultStatus 9000 with the signed order in `result`.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** 返回 resultStatus={...};memo={...};result={...} */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
