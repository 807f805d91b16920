package com.zalmenia.buytime_android;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Tests only: while {@link #paid} is set, the Alipay stand-in's pay task answers as a finished
 * payment does (resultStatus 9000, the order in `result`); otherwise the stand-in answers.
 * Applied to every test in robolectric.properties, so that all tests share one sandbox and with it
 * the stub server's test switches.
 */
@Implements(PayTask.class)
public class ShadowPayTask {

	public static boolean paid;

	@RealObject
	private PayTask real;

	@Implementation
	protected String pay(String orderInfo, boolean isShowPayLoading) {
		if (!paid)
			return reflector(PayTaskReflector.class, real).pay(orderInfo, isShowPayLoading);
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	@ForType(PayTask.class)
	interface PayTaskReflector {
		@Direct
		String pay(String orderInfo, boolean isShowPayLoading);
	}
}
