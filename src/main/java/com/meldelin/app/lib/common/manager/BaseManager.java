/*
 * Base for network managers that send JSON requests through the shared Volley queue and report
 * results back to an Android Handler passed in by the subclass. Subclasses call sendGetRequest or
 * sendPostRequest with their own listeners. On failure they can hand the VolleyError to
 * responseError, which maps it to a numeric code through parseError and posts it with sendMsg.
 * Results reach the caller as Messages: what is the request code, arg2 is the error code (0
 * through the two-argument sendMsg) and obj is the payload. The Handler and a single Gson instance
 * are fixed per manager at construction.
 */
package com.meldelin.app.lib.common.manager;

import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.meldelin.app.lib.common.net.VolleyUtil;
import com.meldelin.app.lib.common.service.CommonSharedPreference;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.app.ivycamera.util.WifiUtils;

import org.json.JSONObject;

public abstract class BaseManager {
	private static final String TAG = BaseManager.class.getSimpleName();
	
	/**
	 * Used by both convenience senders as the timeout, in milliseconds, of the single attempt each
	 * request gets.
	 */
	public static final int HTTP_REQUEST_TIMEOUT_LONG = 40000; // 40sec

	// Network error (such as TimeoutError or no network connection)
	public static final String VOLLEY_RETURN_CODE_NO_CONNECTION = "20010098";
	/**
	 * Kept as strings and turned into ints by parseError; every value here fits in an int.
	 */
	public static final String VOLLEY_RETURN_CODE_CONNECTION_SERVER_ERROR = "20010092";
	public static final String VOLLEY_RETURN_CODE_NETWORK_ERROR = "20010097";
	public static final String VOLLEY_RETURN_CODE_TIMEOUT = "20010096";
	public static final String VOLLEY_RETURN_CODE_SERVER_ERROR = "20010095";
	public static final String VOLLEY_RETURN_CODE_PARSE_ERROR = "20010094";
	public static final String VOLLEY_RETURN_CODE_AUTH_FAIL_ERROR = "20010093";
	public static final String VOLLEY_RETURN_CODE_UNKNOWN = "20010099";
	
	/**
	 * May be null; sendMsg then logs a warning and drops the result.
	 */
	private Handler handler;
	private Gson gson;

	private boolean isEnableDBCache = true; // whether or not enable database cache
	
	protected BaseManager(Handler handler)
	{
		this.handler = handler; 
		this.gson = new Gson();
	}

	
	/**
	 * Returns the value stored under user_login_token as the store yields it; there is no check
	 * for an empty or missing token here.
	 */
	protected String getUserToken()
	{
		return CommonSharedPreference.getInstance().getStringValue("user_login_token");
	}


	protected boolean isEnableDBCache()
	{
		return isEnableDBCache;
	}


	protected Gson getGson()
	{
		return gson;
	}
	
	/**
	 * Always false here; a subclass that returns true makes sendMsg post every message 1500 ms
	 * late instead of at once.
	 */
	protected boolean isDebug()
	{
		return false;
	}
	
	protected void sendGetRequest(String requestUrl, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
	{
		// A null body means the GET carries no JSON payload.
		sendRequest(requestUrl, null, listener, errorListener, HTTP_REQUEST_TIMEOUT_LONG, Request.Method.GET);
	}
	
	protected void sendPostRequest(String requestUrl, final JSONObject requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
	{
		sendRequest(requestUrl, requestBody, listener, errorListener, HTTP_REQUEST_TIMEOUT_LONG, Request.Method.POST);
	}

	/**
	 * Only builds and queues the request; listener or errorListener is invoked later by Volley, so
	 * this method returns before any result exists. timeout is in milliseconds.
	 */
	protected void sendRequest(final String url,final JSONObject requestBody,Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener,int timeout,int method){
		// The query string and the body may carry the token or the password hash, so neither is logged.
		String logUrl = (url == null || url.indexOf('?') < 0) ? url : url.substring(0, url.indexOf('?'));
		LogUtil.d(TAG, "sendRequest, url: " + logUrl + ", requestTimeout: " + timeout);
	
		// A null requestBody sends no body; listener receives the parsed JSON object and
		// errorListener receives any VolleyError.
		JsonObjectRequest stringRequest = new JsonObjectRequest(method, url,requestBody, listener, errorListener);
		// Responses are not stored in Volley's cache, so a repeated GET goes to the network again.
		stringRequest.setShouldCache(false);
		// no retries
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 0.5F));
		// Queued after the retry policy is set: with zero retries the timeout bounds the one
		// attempt, and the 0.5 backoff multiplier has no effect.
		VolleyUtil.getInstance().getVolleyRequestQueue().add(stringRequest);
	}

	/**
	 * The message carries requestCode as what, the mapped code in arg2 and null in obj.
	 */
	protected void responseError(int requestCode, VolleyError error)
	{
		int errorCode = parseError(error);
		
		LogUtil.e(TAG, "responseError.errorCode: " + errorCode);
		sendMsg(requestCode, errorCode, null);
	}


	/**
	 * Order matters: in Volley, NoConnectionError extends NetworkError, so it is tested first;
	 * otherwise it would be reported as a plain network error. A null error or any other
	 * VolleyError subclass yields the unknown code.
	 */
	protected int parseError(VolleyError error)
	{
		int errorCode = Integer.parseInt(VOLLEY_RETURN_CODE_UNKNOWN);
		if (error instanceof NoConnectionError)
		{
			// Uses the WifiUtils connectivity check to split a no-connection error into two cases:
			// the device itself is offline, or the network is up but the server cannot be reached.
			if (!WifiUtils.getInstance().isNetworkConnected())
			{
				errorCode = Integer.parseInt(VOLLEY_RETURN_CODE_NO_CONNECTION);
			}
			else 
			{
				errorCode = Integer.parseInt(VOLLEY_RETURN_CODE_CONNECTION_SERVER_ERROR);
			}
			
		}
		else if (error instanceof NetworkError)
		{
			errorCode = Integer.parseInt(VOLLEY_RETURN_CODE_NETWORK_ERROR);
		}
		else if (error instanceof TimeoutError)
		{
			errorCode = Integer.parseInt(VOLLEY_RETURN_CODE_TIMEOUT);
		}
		else if (error instanceof ServerError)
		{
			errorCode = Integer.parseInt(VOLLEY_RETURN_CODE_SERVER_ERROR);
		}
		else if (error instanceof ParseError)
		{
			errorCode = Integer.parseInt(VOLLEY_RETURN_CODE_PARSE_ERROR);
		}
		else if (error instanceof AuthFailureError)
		{
			errorCode = Integer.parseInt(VOLLEY_RETURN_CODE_AUTH_FAIL_ERROR);
		}
		
		return errorCode;
	}
	
	
	protected void sendMsg(int what, Object obj)
	{
		sendMsg(what, 0, obj);
	}
	
	/**
	 * arg1 keeps its default value; only arg2 carries a code.
	 */
	protected void sendMsg(int what, int arg2, Object obj)
	{
		if (handler == null)
		{
			LogUtil.w(TAG, "sendMsg fail, the handler is null, what: " + what);
			return ;
		}
		
		// obtainMessage takes a Message from the pool with this handler as its target, so delivery
		// happens on the handler's thread.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg2 = arg2;
		msg.obj = obj;
		

		if (isDebug())
		{
			handler.sendMessageDelayed(msg, 1500L);
		
		}
		else
		{
			handler.sendMessage(msg);
		}

	}
}
