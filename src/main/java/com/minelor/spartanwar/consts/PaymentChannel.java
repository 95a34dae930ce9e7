/*
 * Enumerates payment channels, each tagged with a fixed int code from 0 to 5 that value() returns
 * and valueOf(int) maps back.
 */
package com.minelor.spartanwar.consts;

/**
 * 
 * PaymentChannel: the enumerate type for the payment channel
 *
 */
public enum PaymentChannel {
	QIHU_CHINA_MOBILE(0), QIHU_CHINA_UNICOM(1), QIHU_CHINA_TELECOM(2), QIHU_JUNWANG(
			3), QIHU_ALIPAY(4), ALIPAY(5);

	private int value = 0;

	private PaymentChannel(int value) {
		this.value = value;
	}

	/**
	 * Overloads the enum's implicit valueOf(String); codes outside 0 to 5, such as 6 or -1, return
	 * null instead of throwing.
	 */
	public static PaymentChannel valueOf(int value) {
		switch (value) {
		case 0:
			return QIHU_CHINA_MOBILE;
		case 1:
			return QIHU_CHINA_UNICOM;
		case 2:
			return QIHU_CHINA_TELECOM;
		case 3:
			return QIHU_JUNWANG;
		case 4:
			return QIHU_ALIPAY;
		case 5:
			return ALIPAY;
		default:
			return null;
		}
	}

	public int value() {
		return this.value;
	}
}
