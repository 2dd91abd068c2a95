package com.elvonia.network;

import android.app.Application;
import android.content.Context;

import com.elvonia.common.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * 功能：服务类 模块：网络服务
 */
public class HttpService {

	/** 网络请求队列，初始化时创建 */
	private RequestQueue mRequestQueue;
	/** 令牌失效广播 */
	public static final String BROADCAST_TOKEN_INVALID = "com.elvonia.network.token_invalid";

	private static HttpService _instance = null;

	/**
	 * Later calls return the first instance, whatever application is passed.
	 */
	public static HttpService instance(Application application) {
		if (_instance == null) {
			_instance = new HttpService(application);
		}
		return _instance;
	}

	/**
	 * 私有初始化方法
	 * 
	 * @param context
	 *            应用上下文对象
	 */
	private HttpService(Context context) {
		// 初始化网络请求队列
		mRequestQueue = VolleyRequestQueue.instance(context);
	}

	/**
	 * 发起一个Json数据的网络请求
	 * <p>
	 * 如果参数错误（request.checkParam为false），通过 onFailed 返回
	 * 
	 * @param request
	 *            请求参数对象
	 * @param requestListener
	 *            请求回调接口
	 */
	public void sendJsonRequest(LKJsonRequest request, IRequestListener requestListener) {
		if (!request.checkParam()) {// checkParam()校验参数
			// invalidate data
			Log.e("参数错误，网络请求已取消!");
			// Bad parameters fail at once on the caller's thread with code -1, and nothing is
			// queued.
			requestListener.onFailed(request, -1, "参数错误，网络请求已取消!");
			return;
		}
		@SuppressWarnings("unchecked")
		JsonObjectRequest req = request.build(requestListener);
		// A method that build does not support gives no request; it fails at once with -1.
		if (req == null) {
			requestListener.onFailed(request, -1, "目前不支持此类MethodType");
			return;
		}
		mRequestQueue.add(req);
	}

	/**
	 * Same flow as the LKJsonRequest overload, but build returns a Request of JSONObject.
	 */
	public void sendJsonRequest(LKJsonRequest_Alsavex request, IRequestListener requestListener) {
		if (!request.checkParam()) {// checkParam()校验参数
			// invalidate data
			Log.e("参数错误，网络请求已取消!");
			requestListener.onFailed(request, -1, "参数错误，网络请求已取消!");
			return;
		}
		Request<JSONObject> req = request.build(requestListener);
		if (req == null) {
			requestListener.onFailed(request, -1, "目前不支持此类MethodType");
			return;
		}
		mRequestQueue.add(req);
	}

	/**
	 * 上传文件请求
	 * <p>
	 * 如果参数错误（request.checkAllParam为false），通过 onFailed 返回
	 * 
	 * @param request
	 *            请求参数对象
	 * @param requestListener
	 *            请求回调接口
	 */
	public void sendUploadRequest(LKFileUploadRequest request, IRequestListener requestListener) {
		// The listener is set before the check so startRequest can reach it. A failed check
		// reports code 0 here, not -1 as for JSON requests.
		request.setRequestListener(requestListener);
		if (request.checkAllParam()) {// 校验参数
			request.startRequest();
			return;
		}
		// invalidate data
		Log.e("参数错误，网络请求已取消!");
		requestListener.onFailed(request, 0, "参数错误，网络请求已取消");

	}

	/**
	 * 上传文件请求，阻塞式请求
	 * <p>
	 * 
	 * @param request
	 *            请求参数对象
	 * @return 服务器的JSONObject数据
	 */
	public JSONObject syncSendUploadRequest(LKFileUploadRequest request) {
		// Blocks the calling thread until the upload returns, and skips checkAllParam.
		return request.syncStartRequest();
	}

	/**
	 * 用于取消网络请求
	 * */
	public void cancel(BaseRequest request) {
		// Only LKJsonRequest instances are cancelled; other request types pass through untouched.
		if (request instanceof LKJsonRequest) {
			LKJsonRequest jsonReq = (LKJsonRequest) request;
			jsonReq.cancel();
		}
	}

	public void cleanCache() {
	}

}
