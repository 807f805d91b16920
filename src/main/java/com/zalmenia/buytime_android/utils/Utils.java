/*
 * Static helpers for click debouncing and order-number generation.
 */
package com.zalmenia.buytime_android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 通用工具类
 */
public class Utils {

	private static long lastClickTime;

	/**
	 * 是否快速重复点击（两次点击间隔小于800毫秒）
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// lastClickTime is shared by every caller and moves only on an accepted click. Taps at 0,
		// 500 and 900 ms return false, true, false.
		if (time - lastClickTime < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 生成订单号：前缀 + 时间(yyyyMMddHHmmss) + 4位随机数
	 */
	public static String generateRandomTime(String prefix) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		// nextInt(10000) gives 0 to 9999, padded so that 42 becomes 0042. The result is the prefix
		// followed by 18 digits.
		return prefix + time + String.format(Locale.US, "%04d", new Random().nextInt(10000));
	}
}
