/*
 * Wraps a Volley JsonObjectRequest built from the fields inherited from BaseRequest. HttpService
 * calls checkParam, then build with the listener, and queues the result. The success callback
 * compares the body's "code" with successCode and passes the listener either the body converted to
 * outCls or the "desc" message. Transport and parse errors reach the error callback, which derives
 * a status code and message through handleError. Both callbacks clear listener after reporting,
 * and cancel drops the cached request so that a later build creates a new one.
 */
package com.elvonia.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.elvonia.common.Log;
import com.elvonia.util.JsonUtil;
import com.elvonia.util.LKUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：网络请求封装（用json数据与服务器交互） 模块：网络服务
 */
public class LKJsonRequest extends BaseRequest {

	/**
	 * A non-null value means build already ran, so later build calls return this same object and
	 * keep the first listener.
	 */
	private JsonObjectRequest request = null;
	protected IRequestListener<Object> listener;

	public LKJsonRequest(Context context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	// 注册Request和Listener。 Request的作用就是对参数，header等，以及接口的一些配置
	JsonObjectRequest build(IRequestListener<Object> requestListener) {
		if (request == null) {
			this.listener = requestListener;
			// method must be POST, PUT, DELETE or GET. Otherwise nothing is built and null is
			// returned.
			if (method == Method.POST || method == Method.PUT || method == Method.DELETE) {
				// POST, PUT and DELETE send jsonObj as the body; any entries in paramsMap are not
				// added to the URL.
				encryptUrl = encryptUrl(url);
				request = new InnerJsonRequest(method, encryptUrl, jsonObj,
						createMyReqSuccessListener(), createMyReqErrorListener()) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						// Returns the outer headers map at the moment Volley asks for it, not a
						// copy taken at build time.
						return LKJsonRequest.this.headers;
					}
				};
			} else if (method == Method.GET) {
				// 因为url中可能包含参数，所以使用 Uri 处理url中的信息
				Uri.Builder builder = Uri.parse(url).buildUpon();
				// 添加get参数
				if (paramsMap != null) {
					Iterator<Entry<String, String>> iter = paramsMap.entrySet().iterator();
					while (iter.hasNext()) {
						Entry<String, String> entry = iter.next();
						builder.appendQueryParameter(entry.getKey(), entry.getValue());
					}
				}
				encryptUrl = encryptUrl(builder.build().toString());
				request = new InnerJsonRequest(method, encryptUrl, null, createMyReqSuccessListener(),
						createMyReqErrorListener()) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return LKJsonRequest.this.headers;
					}
				};
			} else {
				// Nothing is cached here, but listener is already set; HttpService turns this null
				// into onFailed with code -1.
				return null;
			}
			// 设置当前请求不使用缓存
			request.setShouldCache(false);
			// 自定义重试机制
			request.setRetryPolicy(new DefaultRetryPolicy(timeout, retry, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		}
		// Runs on every call, including calls that return the cached request.
		logRequest();
		return request;
	}

	protected Listener<JSONObject> createMyReqSuccessListener() {
		// 注册Request的success回调
		return new Response.Listener<JSONObject>() {
			@Override
			/**
			 * 获取到服务器返回的网络数据(剥离返回头后的正文数据)
			 * <p>
			 * 只有在服务返回 200～300 success code时被调用
			 * 
			 * @param json
			 *            服务器返回JSONObject
			 */
			public void onResponse(JSONObject json) {
				// Guards against a response that arrives after the listener has been cleared.
				if (listener == null) {
					Log.e("the request listener is null !!!");
					return;
				}
				// optInt gives 0 when "code" is missing or not a number, so such a body counts as
				// success only when successCode is 0.
				int code=json.optInt("code");
				// 当返回的code与successCode相同时视为success
				if (successCode == code) {
					// 将请求成功的response数据转换成自定义的java类型
					listener.onSucceed(LKJsonRequest.this, JsonUtil.json2Java(json.toString(), outCls));
					logSuccess(json);
				} else {
					// 否则返回
					String errMsg = json.optString("desc");
					// An empty or missing "desc" is replaced by a fixed message.
					listener.onFailed(LKJsonRequest.this, code, 
							TextUtils.isEmpty(errMsg) ? "服务器返回数据错误" : errMsg);
					logError(code, json.toString());
				}
				// Clearing the field makes any later delivery on this object stop at the null
				// check above.
				listener = null;
			}
		};
	}

	protected ErrorListener createMyReqErrorListener() {
		// 注册Request的error回调
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// -1 means no HTTP response was received, for example on a timeout or with no
				// connection.
				int errCode = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
				String errMsg = handleError(error);
				listener.onFailed(LKJsonRequest.this, errCode, errMsg);
				listener = null;
				logError(error);
			}
		};
	}

	/**
	 * 功能：根据 http code ，返回错误信息字符串，子类可继承，重写此方法定义自己的返回错误 <br>
	 * 此方法如果返回null ，则使用 {@link #handleError(VolleyError error)} 中的方法获取错误信息
	 * 
	 * @param errorCode
	 *            http code
	 * @return 错误信息
	 */
	protected String handleError(int errorCode) {
		// The default null makes handleError(VolleyError) fall back to VolleyErrorHelper.
		return null;
	}

	/**
	 * Picks the first non-empty message: the subclass text for the code, then VolleyErrorHelper's
	 * text, then a fixed text ending in the code, which is "-1" when there was no response.
	 */
	private String handleError(VolleyError error) {
		int errCode = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
		String errorMsg = handleError(errCode);
		if (TextUtils.isEmpty(errorMsg)) {
			errorMsg = VolleyErrorHelper.getMessage(error, context);
		}
		if (TextUtils.isEmpty(errorMsg)) {
			errorMsg = "服务器错误，错误码:" + errCode;
		}
		return errorMsg;
	}

	/**
	 * 功能：输出信息
	 */
	private void logRequest() {
		if (LKUtils.isDebug()) {
			Log.v("RequestDebug", "************ Request Sending ;" + getClass().getName() + "; encryptUrl: "
					+ encryptUrl + ";" + methodInfo() + ";  header: " + headInfo());
		}
	}

	protected void logSuccess(JSONObject json) {
		// 输出信息
		if (LKUtils.isDebug()) {
			Log.v("RequestDebug", " *********** Request Success!!! " + getClass() + "; url: " + Uri.decode(url)
					+ "; response: " + json.toString());
		}
	}

	protected void logError(int errCode, String errMsg) {
		// 输出信息
		if (LKUtils.isDebug()) {
			Log.e("RequestDebug", " **************** Request Failed: " + getClass() + "; url: " + Uri.decode(url)
					+ "; http errorCode is:" + errCode + ";  response: " + errMsg);
		}
	}

	/**
	 * Uses the localized message when an HTTP response exists and the error's toString otherwise.
	 */
	private void logError(VolleyError error) {
		// 输出信息
		if (LKUtils.isDebug()) {
			int errCode = -1;
			String errMsg;
			if (error.networkResponse != null) {
				errCode = error.networkResponse.statusCode;
				errMsg = error.getLocalizedMessage();
			} else {
				errMsg = error.toString();
			}
			logError(errCode, errMsg);
		}
	}

	/**
	 * GET, PUT, POST 三种方式的输出信息
	 * 
	 * @return String
	 */
	private String methodInfo() {
		// DELETE is not matched here, so it is logged as ", Error Type".
		String methodInfo;
		if (method == Method.PUT) {
			methodInfo = ", MethodType: PUT, Put param: " + jsonObj.toString();
		} else if (method == Method.GET) {
			methodInfo = ", MethodType: GET ";
		} else if (method == Method.POST) {
			methodInfo = ", MethodType: POST, Post param: " + jsonObj.toString();
		} else {
			methodInfo = ", Error Type";
		}
		return methodInfo;
	}

	/**
	 * Produces text such as "{k1:v1;  k2:v2;  }" from the current headers.
	 */
	private String headInfo() {
		StringBuilder sbHeader = new StringBuilder();
		Iterator<Entry<String, String>> iter = this.headers.entrySet().iterator();
		sbHeader.append("{");
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			sbHeader.append(entry.getKey());
			sbHeader.append(":");
			sbHeader.append(entry.getValue());
			sbHeader.append(";  ");
		}
		sbHeader.append("}");
		return sbHeader.toString();
	}

	class InnerJsonRequest extends JsonObjectRequest {

		public InnerJsonRequest(int method, String url, JSONObject jsonRequest,
				Listener<JSONObject> listener, ErrorListener errorListener) {
			super(method, url, jsonRequest, listener, errorListener);
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			Response result;
			try {
				// The charset comes from the Content-Type header; Volley's parser uses ISO-8859-1
				// when the header names none.
				String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				// Both failures become a ParseError, which Volley delivers to the error listener.
				result = Response.error(new ParseError(e));
			} catch (JSONException je) {
				result = Response.error(new ParseError(je));
			}
			return result;
		}

		// GZIP解压
		public byte[] unGZip(byte[] data) {
			// Reads in 1024-byte chunks and returns null if any exception occurs, including input
			// that is not gzip.
			byte[] b = null;
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				GZIPInputStream gzip = new GZIPInputStream(bis);
				byte[] buf = new byte[1024];
				int num = -1;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((num = gzip.read(buf, 0, buf.length)) != -1) {
					baos.write(buf, 0, num);
				}
				b = baos.toByteArray();
				baos.flush();
				baos.close();
				gzip.close();
				bis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return b;
		}
	}

	/**
	 * 请求参数校验，子类可通过重写此方法对请求参数进行校验
	 * <p>
	 * 
	 * @return 校验通过 true，invalidate false
	 */
	public boolean checkParam() {
		// 预留，暂不对请求做参数校验
		return true;
	}

	/**
	 * Volley does not deliver callbacks for a cancelled request, and clearing the field lets the
	 * next build create a new one.
	 */
	public void cancel() {
		if (request != null) {
			request.cancel();
			request = null;
			Log.v(" Request canceled, url: " + encryptUrl);
		}
	}

}
