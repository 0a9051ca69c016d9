/*
 * Common base for network managers. It sends JSON requests through the shared Volley queue, maps
 * Volley failures to numeric error codes, and posts results to the Handler given to the
 * constructor. sendMsg and responseError do the posting: the message code goes in what, an error
 * code or 0 in arg2, and the payload in obj.
 */
package com.meldelin.app.ivycamera.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.HttpUtils;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.util.LogUtil;

import org.json.JSONObject;

public class BaseManager {
	private static final String TAG = BaseManager.class.getSimpleName();

	private boolean isEnableDBCache = true;
	protected Context mContext = null;
	protected Gson gson = null;
	protected String mToken = null;
	/**
	 * Timeout in milliseconds, used only by sendGetRequest; POST and PUT pass a fixed 40000.
	 */
	private int requestTimeout = 40000;
	/**
	 * Target of every sendMsg; when it is null, messages are dropped with a warning.
	 */
	private Handler handler = null;
	
	public int getRequestTimeout() {
		return requestTimeout;
	}

	public void setRequestTimeout(int requestTimeout) {
		this.requestTimeout = requestTimeout;
	}

	/**
	 * Reads Gson and the context from the IPCApplication singleton, so the application object must
	 * exist before any manager is built.
	 */
	protected BaseManager(Handler handler) {
		this.handler = handler;
		gson = IPCApplication.getInstance().getGson();
        mContext = IPCApplication.getInstance();
	}

	protected boolean isEnableDBCache() {
		return isEnableDBCache;
	}

	/**
	 * The base returns false; a subclass returning true makes sendMsg delay each message by 1500
	 * ms.
	 */
	protected boolean isDebug() {
		return false;
	}

	/**
	 * Reads the token from shared preferences, whereas getToken reads it from GlobalConstants'
	 * account info, and the two can differ.
	 */
	protected String getUserToken() {
		return MySharedPreference.getInstance().getStringValue("user_login_token");
	}

	protected void sendGetRequest(String url, Listener<JSONObject> listener, ErrorListener errorListener) {
		sendRequest(url, null, listener, errorListener, requestTimeout, Request.Method.GET);
	}

	protected void sendPostRequest(String url, JSONObject jsonBody, Listener<JSONObject> listener, ErrorListener errorListener) {
		sendRequest(url, jsonBody, listener, errorListener, 40000, Request.Method.POST);
	}
	
	protected void sendPutRequest(String url, JSONObject jsonBody, Listener<JSONObject> listener, ErrorListener errorListener) {
		sendRequest(url, jsonBody, listener, errorListener, 40000, Request.Method.PUT);
	}

	/**
	 * GET passes a null body. The request is only queued here; the listener or errorListener runs
	 * later, when Volley finishes.
	 */
	protected void sendRequest(String url, JSONObject jsonBody, Listener<JSONObject> listener, ErrorListener errorListener,
	        int requestTimeout, int method) {
		LogUtil.d(TAG, "sendRequest, url: " + url + ", requestBody: " + jsonBody
				+ ", requestTimeout: " + requestTimeout);
		JsonObjectRequest stringRequest = new JsonObjectRequest(method, url, jsonBody, listener, errorListener);
		stringRequest.setShouldCache(false);// 禁用掉volley的数据一级缓存
		// Allows one retry. Volley grows the timeout by the timeout times the multiplier, so a
		// 40000 ms first attempt is retried with 80000 ms.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(
				requestTimeout, 1, 1.0f);
		stringRequest.setRetryPolicy(retryPolicy);
		HttpUtils.getInstance().getVolleyRequestQueue().add(stringRequest);
	}

	/**
	 * Posts with a null payload; the overload below attaches a ResponseResult instead.
	 */
	protected void responseError(int what, VolleyError error) {
		int errorCode = parseError(error);
		LogUtil.e(TAG, "responseError.errorCode: " + errorCode);
		sendMsg(what, errorCode, null);
	}

	protected void responseError(int what, VolleyError error, ResponseResult result) {
		int errorCode = parseError(error);
		LogUtil.e(TAG, "responseError.errorCode: " + errorCode);
		sendMsg(what, errorCode, result);
	}

	/**
	 * Order matters: in Volley, NoConnectionError is a NetworkError, so it must be tested first to
	 * get its own codes, which then split on whether WifiUtils reports a network connection.
	 * Anything that matches no branch, including a plain VolleyError, keeps the first code.
	 */
	protected int parseError(VolleyError error) {
		int errorCode = Integer.parseInt("40010099");
		if (error instanceof NoConnectionError) {
			if (!WifiUtils.getInstance().isNetworkConnected()) {
				errorCode = Integer.parseInt("40010098");
			} else {
				errorCode = Integer.parseInt("40010092");
			}
		} else if (error instanceof NetworkError) {
			errorCode = Integer.parseInt("40010097");
		} else if (error instanceof TimeoutError) {
			errorCode = Integer.parseInt("40010096");
		} else if (error instanceof ServerError) {
			errorCode = Integer.parseInt("40010095");
		} else if (error instanceof ParseError) {
			errorCode = Integer.parseInt("40010094");
		} else if (error instanceof AuthFailureError) {
			errorCode = Integer.parseInt("40010093");
		}
		return errorCode;
	}

	protected void sendMsg(int what, Object obj) {
		sendMsg(what, 0, obj);
	}

	/**
	 * arg1 is left untouched; obtainMessage takes a pooled Message already bound to this handler.
	 */
	protected void sendMsg(int what, int arg2, Object obj) {
		if (handler == null) {
			LogUtil.w(TAG, "sendMsg fail, the handler is null, what: " + what);
		} else {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg2 = arg2;
			msg.obj = obj;
			if (isDebug()) {
				handler.sendMessageDelayed(msg, 1500);
			} else {
				handler.sendMessage(msg);
			}
		}
	}

	protected String getToken() {
		return GlobalConstants.getAccountInfo().getToken();
	}

	/**
	 * True when mToken is null or empty, or when it differs from the account's current token; for
	 * example, mToken "a" and account token "b" give true.
	 */
	protected boolean isTokenChange() {
		return TextUtils.isEmpty(mToken) || !mToken.equals(GlobalConstants.getAccountInfo().getToken());
	}
	
}
