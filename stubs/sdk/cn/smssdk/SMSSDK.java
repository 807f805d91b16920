/*
 * Stand-in for the SMS verification code SDK (cn.smssdk.SMSSDK), a sign-in service not served here.
 * No text message is sent: getVerificationCode makes a random 4-digit code and writes it to the log
 * (android.util.Log, tag "SMSSDK", the code alone as the message); submitVerificationCode compares it.
 * Results go to the registered handlers on the main thread.
 */
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<EventHandler>();
	// "国家代码 手机号" -> 最近一次发出的验证码
	private static final Map<String, String> sCodes = new HashMap<String, String>();
	private static final Random sRandom = new Random();

	/** 无短信服务，无需应用密钥 */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		sHandlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		sHandlers.clear();
	}

	public static void getSupportedCountries() {
		ArrayList<String> countries = new ArrayList<String>();
		countries.add("86");
		afterEvent(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, countries);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + sRandom.nextInt(9000));
		synchronized (sCodes) {
			sCodes.put(country + " " + phone, code);
		}
		Log.i("SMSSDK", code);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (sCodes) {
			sent = sCodes.get(country + " " + phone);
		}
		if (sent != null && sent.equals(code)) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
		}
	}

	private static void afterEvent(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : sHandlers) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
