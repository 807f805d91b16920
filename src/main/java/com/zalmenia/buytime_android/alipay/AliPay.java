/*
 * Builds an Alipay order string from fixed merchant constants and the caller's values, signs it
 * with RSA using SHA-1, URL-encodes the signature, and appends it. It then runs the SDK's PayTask
 * on a new thread and passes its raw result string to the listener.
 */
package com.zalmenia.buytime_android.alipay;

import android.app.Activity;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：生成并签名订单信息，调起支付宝，结果原样交给 PayResultListener
 */
public class AliPay {

	// 商户PID
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	// 商户收款账号
	private static final String SELLER = "YOUR_ALIPAY_SELLER";
	// 商户私钥，pkcs8格式
	private static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE";
	// 服务器异步通知页面路径
	private static final String NOTIFY_URL = "YOUR_ALIPAY_NOTIFY_URL";

	/**
	 * Handed to PayTask, which needs an Activity to show the payment screen.
	 */
	private Activity mActivity;

	public AliPay(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @Description:支付结果回调（在支付线程中调用）
	 */
	public interface PayResultListener {
		void payResult(String payResult);
	}

	/**
	 * @Description:发起支付
	 * @param:subject 商品名称，body 商品详情，totalFee 金额，outTradeNo 商户订单号
	 */
	public void pay(String subject, String body, String totalFee, String outTradeNo, final PayResultListener listener) {
		// Order matters: the signature covers exactly the orderInfo string, and the sign fields
		// are appended afterwards, outside what was signed.
		String orderInfo = getOrderInfo(subject, body, totalFee, outTradeNo);
		String sign = sign(orderInfo);
		try {
			// If encoding fails, the exception is printed and the signature is used unencoded.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result looks like orderInfo&sign="…"&sign_type="RSA", with every value in double
		// quotes.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		// 支付宝要求在非UI线程中调用
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(mActivity);
				// pay() blocks this worker thread until the payment flow returns its result
				// string.
				listener.payResult(payTask.pay(payInfo, true));
			}
		}).start();
	}

	/**
	 * @Description:订单信息
	 */
	private String getOrderInfo(String subject, String body, String totalFee, String outTradeNo) {
		// Values are wrapped in double quotes and joined with "&"; the caller's values go in
		// without escaping.
		return "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + outTradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + totalFee + "\""
				+ "&notify_url=\"" + NOTIFY_URL + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}

	/**
	 * @Description:用商户私钥对订单信息做 RSA 签名；私钥不可用时签名为空
	 */
	private String sign(String content) {
		try {
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(privateKey);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps line breaks out of the Base64 signature, so it can be URL-encoded as
			// one token.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
