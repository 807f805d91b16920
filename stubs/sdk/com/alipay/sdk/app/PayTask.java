/*
 * Stand-in for the Alipay SDK's pay task (com.alipay.sdk.app.PayTask), billing, not served here.
 * No Alipay app and no payment here: it always answers unpaid, with the result string of a
 * payment the user cancelled (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** 返回 resultStatus={...};memo={...};result={...} */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
