/*
 * Builds an outgoing local-mode message from a header and a key-value body, then serializes both
 * with JsonFactory. Header accessors delegate to a LocalMsgHeader created in the constructor, so
 * the header is never null.
 */
package com.meldelin.app.ivycamera.entity.localmode;

import com.meldelin.app.ivycamera.util.JsonFactory;

import java.util.HashMap;

public class LocalMsg {
	private LocalMsgHeader header;
	private HashMap<String, Object> body;
	
	public LocalMsg() {
		body = new HashMap<String, Object>();
		header = new LocalMsgHeader();
	}
	
	public String getHeaderModule() {
		return header.getModule();
	}
	
	public String getHeaderAction() {
		return header.getAction();
	}
	
	public String getHeaderMsgId() {
		return header.getMsgId();
	}
	
	public String getHeaderSendTo() {
		return header.getSendTo();
	}
	
	public int getHeaderBodyLen() {
		return header.getBodyLen();
	}
	
	public void setHeaderModule(String module) {
		header.setModule(module);
	}
	
	public void setHeaderAction(String action) {
		header.setAction(action);
	}
	
	public void setHeaderMsgId(String msgId) {
		header.setMsgId(msgId);
	}
	
	public void setHeaderSendTo(String sendTo) {
		header.setSendTo(sendTo);
	}
	
	public void setHeaderBodyLen(int bodyLen) {
		header.setBodyLen(bodyLen);
	}
	
	/**
	 * A repeated key replaces the earlier value, since the body is a HashMap.
	 */
	public void addBodyElement(String key,Object value) {
		body.put(key,value);
	}
	
	/**
	 * The header body length is passed as last set; nothing here derives it from the body.
	 */
	public String createJsonObject() {
		return JsonFactory.create(header,body);
	}
}
