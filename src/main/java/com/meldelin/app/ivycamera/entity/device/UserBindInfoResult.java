/*
 * Serializable entity holding two strings, a bind type and a bind account, which Gson fills from
 * JSON keys named differently from the fields.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserBindInfoResult implements Serializable {

	private static final long serialVersionUID = -8558843963024786781L;

	/**
	 * The JSON key third_name, not the field name bindType, is what Gson reads and writes.
	 */
	@SerializedName("third_name")
	private String bindType;

	@SerializedName("login_account")
	private String bindAccount;

	public String getBindType() {
		return bindType;
	}

	public void setBindType(String bindType) {
		this.bindType = bindType;
	}

	public String getBindAccount() {
		return bindAccount;
	}

	public void setBindAccount(String bindAccount) {
		this.bindAccount = bindAccount;
	}

}
