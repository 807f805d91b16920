/*
 * Computes an MD5 digest and writes it as 32 lowercase hex characters, returning null if the
 * digest cannot be computed.
 */
package com.zalmenia.buytime_android.wxpay;

import java.security.MessageDigest;

/**
 * MD5 工具
 */
public class MD5 {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * @Description:数据的MD5摘要，32位小写十六进制
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
			char[] hex = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// Each byte becomes two characters, high nibble first. The & 0x0f drops the sign
				// bits left by the int promotion, so byte 0xA5 yields 'a' and then '5'.
				hex[i * 2] = HEX_DIGITS[(digest[i] >>> 4) & 0x0f];
				hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
			}
			return new String(hex);
		} catch (Exception e) {
			return null;
		}
	}
}
