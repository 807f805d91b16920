/*
 * Builds a WeChat pay request from the values stored by setPayParameter, signs it and sends it
 * through the IWXAPI registered in the constructor. setPayParameter must be called before
 * wxPayHandle, because the request reads those fields. The signature covers six request fields in
 * TreeMap key order, and genSign turns them into an uppercase MD5 hex string. extData is not among
 * the signed fields.
 */
package com.zalmenia.buytime_android.wxpay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 微信支付：生成并签名支付请求，发给微信；结果回到 wxapi.WXPayEntryActivity
 */
public class WxPay {

	private IWXAPI mApi;

	private String mBody;//商品描述
	private String mIp;//终端IP
	private String mTotalFee;//金额
	private String mUserId;//用户ID
	private String mTradeUse;//交易用途（1任务保证金，2充值，3赏金，4追加押金）
	private String mOutTradeNo;//商户订单号

	public WxPay(Context context) {
		mApi = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
		mApi.registerApp(Constants.APP_ID);
	}

	/**
	 * @Description:设置支付参数
	 */
	public void setPayParameter(String body, String ip, String totalFee, String userId, String tradeUse, String outTradeNo) {
		mBody = body;
		mIp = ip;
		mTotalFee = totalFee;
		mUserId = userId;
		mTradeUse = tradeUse;
		mOutTradeNo = outTradeNo;
	}

	/**
	 * @Description:生成支付请求并调起微信支付
	 */
	public void wxPayHandle() {
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		// 没有统一下单服务，商户订单号即预支付单号
		req.prepayId = mOutTradeNo;
		req.packageValue = "Sign=WXPay";
		// The nonce is the MD5 hex of a random number from 0 to 9999, so it is always 32
		// characters long.
		req.nonceStr = MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
		// Whole seconds since the epoch.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 附加数据：用户ID#IP#交易用途#金额#商品描述
		req.extData = mUserId + "#" + mIp + "#" + mTradeUse + "#" + mTotalFee + "#" + mBody;

		// TreeMap orders keys ascending, so the string is built as appid, noncestr, package,
		// partnerid, prepayid, timestamp.
		Map<String, String> signParams = new TreeMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);
		req.sign = genSign(signParams);

		mApi.sendReq(req);
	}

	/**
	 * @Description:签名：参数按名排序拼接，加上商户密钥，MD5 后转大写
	 */
	private String genSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Produces appid=A&noncestr=N&...&timestamp=T&, and the key pair below is then
			// appended; values are not URL-encoded.
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		sb.append("key=").append(Constants.API_KEY);
		return MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
	}
}
