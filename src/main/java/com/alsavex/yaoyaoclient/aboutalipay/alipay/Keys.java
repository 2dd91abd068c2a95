/*
 * Holds the Alipay partner id, seller account and both signing keys as mutable static strings.
 */
package com.alsavex.yaoyaoclient.aboutalipay.alipay;

public final class Keys {

	// 合作身份者id
	public static String DEFAULT_PARTNER = "";

	// 收款支付宝账号
	public static String DEFAULT_SELLER = "";

	// 商户私钥
	public static String PRIVATE = "";

	// 支付宝公钥
	public static String PUBLIC = "";

}
