/*
 * Static string helpers: punctuation and full-width normalisation, and extraction of quoted
 * key-value pairs into a JSON string.
 */
package com.zalmenia.buytime_android.utils;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 替换中文标点为英文标点，去掉首尾空白
	 */
	public static String stringFilter(String str) {
		return str.replace("【", "[").replace("】", "]").replace("！", "!")
				.replace("：", ":").trim();
	}

	/**
	 * 全角转半角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// Full-width forms U+FF01 to U+FF5E sit exactly 65248 above ASCII 0x21 to 0x7E, so
				// full-width A (U+FF21) becomes 'A' (0x41).
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 把 key="value"&key2="value2" 格式的字符串转成 JSON 字符串
	 */
	public static String StringFormatJson(String str) {
		JSONObject json = new JSONObject();
		// Only pairs with double-quoted values match. a="1"&b="2" gives {"a":"1","b":"2"}, an
		// unquoted pair is skipped, and a repeated key keeps its last value.
		Matcher matcher = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(str);
		try {
			while (matcher.find()) {
				json.put(matcher.group(1), matcher.group(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
