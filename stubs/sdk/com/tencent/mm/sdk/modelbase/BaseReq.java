/*
 * Stand-in for WeChat's request base class.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; WeChat's BaseReq also declares getType and checkArgs.
 */
public abstract class BaseReq {
}
