/*
 * Wraps a response map, as ReceiveData builds it, and caches its "header", "body" and "data"
 * sub-maps so typed getters can read fields without repeated lookups and casts. The constructor
 * calls setNetData to fill the cache, and clearData drops all four references, after which the
 * section lookups return null. Each section lookup returns null when its section is null or empty
 * instead of throwing.
 */
package com.meldelin.app.ivycamera.server;

import java.util.HashMap;
import java.util.Map;

public class NetData {
	private Map<String, Object> mNetData;
	private Map<String, Object> mHeader;
	private Map<String, Object> mBody;
	private Map<String, Object> mData;
	
	public NetData(Map<String, Object> netData){
		setNetData(netData);
	}
	
	public void setNetData(Map<String, Object> netData){
		mNetData = netData;
		mHeader = (Map<String, Object>)mNetData.get("header");
		mBody = (Map<String, Object>)mNetData.get("body");
		// A non-empty body supplies data from its own "data" entry, kept only when that value is a
		// HashMap, as ReceiveData produces; an empty or missing body falls back to a top-level
		// "data" entry.
		if(mBody != null && mBody.size() > 0){
			Object object = mBody.get("data");
			if(object instanceof HashMap<?, ?>){
				mData = (Map<String, Object>) object;
			}
		}else{
			mData = (Map<String, Object>)mNetData.get("data");
		}
	}
	
	public void clearData(){
		mNetData = null;
		mHeader = null;
		mBody = null;
		mData = null;
	}
	
	public Map<String, Object> getNetData(){
		return mNetData;
	}
	
	public boolean isEmpty(){
		return (mNetData == null || mNetData.size() <= 0);
	}
	
	public Object get(String key){
		return (mNetData != null && mNetData.size() > 0) ? mNetData.get(key):null;
	}
	
	public Object getHeaderObj(String key){
		return (mHeader != null && mHeader.size() > 0) ? mHeader.get(key):null;
	}
	
	public Object getBodyObj(String key){
		return (mBody != null && mBody.size() > 0) ? mBody.get(key):null;
	}
	
	public Object getDataObj(String key){
		return (mData != null && mData.size() > 0) ? mData.get(key) : null;
	}
	
	public Map<String, Object> getDataObj(){
		return mData;
	}
	
	public String getAction(){
		return (String)getHeaderObj("module");
	}
	
	public String getMsgId(){
		return (String)getHeaderObj("msg_id");
	}
	
	/**
	 * Success means result_code is the string "0"; a missing code, or the "10000" that NetRequest
	 * writes on a connect timeout, gives false.
	 */
	public boolean getResult(){
		String result = (String) getBodyObj("result_code");
		return "0".equals(result);
	}
	
	public String getResultMsg(){
		return (String) getBodyObj("result_msg");
	}
	
	public String getMessage(){
		return (String) getBodyObj("message");
	}
	
	public int getStatusInt(){
		return (Integer) getBodyObj("status");
	}
	
	public String getContent(){
		return (String) getDataObj("content");
	}
	
	public String getCode(){
		return (String) getBodyObj("code");
	}
	
}
