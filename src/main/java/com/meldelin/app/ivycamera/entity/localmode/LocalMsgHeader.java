/*
 * Holds the header fields of a local-mode message: module, action, message ID, recipient and body
 * length. The constructor sets the four strings to empty so they start non-null, while body_len
 * starts at 0.
 */
package com.meldelin.app.ivycamera.entity.localmode;

public class LocalMsgHeader {
	private String module;
	private String action;
	private String msg_id;
	private String send_to;
	private int body_len;
	
	public LocalMsgHeader() {
		module = "";
		action = "";
		msg_id = "";
		send_to = "";
	}

	public String getModule() {
		return module;
	}
	public String getAction() {
		return action;
	}
	public String getMsgId() {
		return msg_id;
	}
	public String getSendTo() {
		return send_to;
	}
	public int getBodyLen() {
		return body_len;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setMsgId(String msg_id) {
		this.msg_id = msg_id;
	}

	public void setSendTo(String send_to) {
		this.send_to = send_to;
	}

	/**
	 * No range check is made, so any int, including a negative one, is stored.
	 */
	public void setBodyLen(int body_len) {
		this.body_len = body_len;
	}
	
}
