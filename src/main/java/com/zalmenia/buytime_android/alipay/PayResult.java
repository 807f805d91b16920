/*
 * Splits the raw payment result into its resultStatus and result values; memo and any other part
 * are ignored.
 */
package com.zalmenia.buytime_android.alipay;

/**
 * 支付宝支付结果：解析 resultStatus={...};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;//结果码：9000 成功，8000 处理中，其它失败
	private String result;//同步返回的信息

	public PayResult(String rawResult) {
		// Parts are split on ";", so a ";" inside a value would break the parse. A missing part
		// leaves its field null.
		for (String resultParam : rawResult.split(";")) {
			// resultStatus must be tested before result, because "resultStatus…" also starts with
			// "result".
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/**
	 * @Description:取 key={value} 中的 value
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between "key={" and the last "}". Example: "resultStatus={9000}" gives
		// "9000".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
