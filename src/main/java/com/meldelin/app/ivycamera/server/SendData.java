/*
 * Builds the outgoing JSON envelope {"header":{...},"body":{...}} and returns it as text. Setters
 * only store header values; getObject copies the non-null ones into the header and settles the
 * body just before serializing, so setters may come in any order before it.
 */
package com.meldelin.app.ivycamera.server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendData {
	private JSONObject mObject = new JSONObject();
	private JSONObject mHeader = new JSONObject();
	private JSONObject mBody = new JSONObject();
	
	private String mMsgId;
	private String mAction;
	private String mSendTo;
	
	public String getObject(){
		try {
			setObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mObject.toString();
	}
	
	/**
	 * Null values are skipped, so the key is absent rather than JSON null.
	 */
	private void put(JSONObject dst, String field, Object obj) throws Exception{
		if(obj != null)
			dst.put(field, obj);
	}
	
	private void setObject() throws Exception{
		setHeader();
		put(mObject, "header", mHeader);
		// Entries from addBody replace a body given to setBody: setBody(X) alone emits X,
		// setBody(X) plus addBody("a", 1) emits {"a":1}, and with neither the body is {}.
		if(mObject.isNull("body") || mBody.length() > 0)
			put(mObject, "body", mBody);
	}
	
	private void setHeader() throws Exception{
		put(mHeader, "msg_id", mMsgId);
		put(mHeader, "module", mAction);
		put(mHeader, "send_to", mSendTo);
	}
	
	public void setMsgId(String msgId){
		mMsgId = msgId;
	}
	
	public void setModule(String action){
		mAction = action;
	}
	
	public void setSendTo(String sendTo){
		mSendTo = sendTo;
	}
	
	public void setBody(Object body){
		try {
			put(mObject, "body", body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addBody(String key, Object data){
		try {
			mBody.put(key, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Chosen when the argument's static type is List<String>; a null or empty list adds nothing.
	 */
	public void addBody(String field, List<String> list){
		JSONArray array = new JSONArray();
		if(list != null && list.size() > 0){
			for(int i = 0; i < list.size(); ++i){
				array.put(list.get(i));
			}
		}
		if(array.length() > 0)
			addBody(field, array);
	}
}
