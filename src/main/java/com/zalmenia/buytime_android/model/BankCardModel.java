/*
 * Mutable holder for a bound bank card, built empty and filled through setters.
 */
package com.zalmenia.buytime_android.model;

/**
 * 用户绑定的银行卡。
 */
public class BankCardModel {
	private String id;
	private String cardNo;
	private String bankName;
	/**
	 * An int code that this class stores without interpreting it.
	 */
	private int isVerify; // 审核状态
	/**
	 * Paired with isVerify.
	 */
	private String reason; // 审核未通过的原因

	public BankCardModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public int getIsVerify() {
		return isVerify;
	}

	public void setIsVerify(int isVerify) {
		this.isVerify = isVerify;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
