/*
 * Shared app-wide constants: a -1 sentinel, payment type codes, the URL signing secret and the API
 * domains.
 */
package com.alsavex.yaoyaoclient.common;

public class Constants {
    public final static int INT_NULL = -1;
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WEIXIN = 2;

    public final static String URL_ENCRYPTION_SECRET = "YOUR_URL_SIGN_SECRET";//URL静态加密码

  /**
   * DomainManager uses element 0 as its default main domain.
   */
  public static final String[] DOMAINS = {
    "https://api.shop.example/index.php?app=mobile3.",
    "http://newapi.shop.example",
    };

}
