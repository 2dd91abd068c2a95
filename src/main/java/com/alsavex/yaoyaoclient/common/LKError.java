/*
 * Plain holder for an error code, its message and an extra Double.
 */
package com.alsavex.yaoyaoclient.common;

public class LKError {

		public  int errCode;         // 错误码
		public  String errMsg;       //错误详情
		public Double aDouble;
}
