/*
 * Response entity extending ResponseResult that holds a list of ContactsInfo entries, which Gson
 * reads from the JSON key registered_user_list.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.contact.ContactsInfo;

import java.util.List;

public class UploadContactResult extends ResponseResult {

	private static final long serialVersionUID = 8797462925591540224L;

	/**
	 * Gson maps this JSON key to the field; when the key is absent the list stays null.
	 */
	@SerializedName("registered_user_list")
	private List<ContactsInfo> registeredUserList;

	public List<ContactsInfo> getRegisteredUserList() {
		return registeredUserList;
	}

	public void setRegisteredUserList(List<ContactsInfo> registeredUserList) {
		this.registeredUserList = registeredUserList;
	}

}
