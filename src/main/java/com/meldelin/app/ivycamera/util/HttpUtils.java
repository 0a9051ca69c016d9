package com.meldelin.app.ivycamera.util;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.creative.library.util.LogUtil;

import java.util.Locale;

/**
 * Holds a single Volley request queue shared by the app, created eagerly when the class loads.
 * Helpers prefix relative paths with the server address from RequestAddress, add requests to the
 * queue after logging their URL, and test strings for an http or https scheme.
 */
public final class HttpUtils {
	private final static String TAG = HttpUtils.class.getSimpleName();
	
	/** singleton inst */
	private static HttpUtils inst = new HttpUtils();

	private RequestQueue requestQueue = null;
	
	private  HttpUtils() {
		// Runs during class initialization, so IPCApplication.getInstance() must already return a
		// context by then.
		requestQueue = Volley.newRequestQueue(IPCApplication.getInstance());
	}
	
	/**
	 * 获取HttpUtils实例
	 * 
	 * @return HttpUtils实例
	 */
	public static HttpUtils getInstance() {
		return inst;
	}
	
	/**
	 * Adds a missing leading slash: "user/login" and "/user/login" both become the server prefix
	 * followed by "/user/login".
	 */
	public String makeRequestURL(String url) {
		String targetUrl = url;
		if (!url.startsWith("/")) {
			targetUrl = "/" + url;
		}
		return RequestAddress.getInstance().getServerPrefix() + targetUrl;
	}
	
	public RequestQueue getVolleyRequestQueue() {
		return requestQueue;
	}
	
	public void addRequest(Request request) {
		LogUtil.d(TAG, "request url: " + request.getUrl());
		requestQueue.add(request);
	}

	public boolean isHttpUrl(String urlString) {
		if (!TextUtils.isEmpty(urlString)) {
			String lowcaseUrl = urlString.toLowerCase(Locale.ENGLISH);
			if (lowcaseUrl.startsWith("http://")
					|| lowcaseUrl.startsWith("https://")) {
				return true;
			}
		}
		
		return false;
	}
}
