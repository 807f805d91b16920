package com.zalmenia.buytime_android.wxpay;

/**
 *  Description : 商户信息 请填充真实的商户信息
 */
public class Constants {

	//微信开放平台和商户约定的密钥
	public static final String API_KEY = "YOUR_API_KEY";
	
	// 商户号     
	public static final String MCH_ID = "YOUR_MCH_ID";
	
	// AppID 
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
