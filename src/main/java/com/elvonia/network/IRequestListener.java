/*
 * Receives the outcome of a request: the mapped response on success, or a code and a message on
 * failure.
 */
package com.elvonia.network;

/**
 * 网络请求回调接口
 */
public interface IRequestListener<T> {

    void onSucceed(BaseRequest request, T response);

    void onFailed(BaseRequest request, int errCode, String errMsg);
}
