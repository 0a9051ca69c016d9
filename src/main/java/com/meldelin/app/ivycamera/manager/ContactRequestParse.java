/*
 * Turns a JSON array of contact-request objects into ContactRequest entries, with no filtering by
 * type. The string entry point parses the text and calls the array form; the single-object and
 * reverse conversions return null.
 */
package com.meldelin.app.ivycamera.manager;

import android.text.TextUtils;

import com.meldelin.app.ivycamera.entity.contact.ContactRequest;
import com.meldelin.creative.library.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRequestParse extends BaseJsonParseImpl<ContactRequest> {
	
	@Override
	public List<ContactRequest> jsonArray2ObjectList(JSONArray jsonArray) {
		if(jsonArray == null)
			return null;
		// Returned even when a bad element stops the loop, so callers can get a partial list.
		List<ContactRequest> requestList = new ArrayList<ContactRequest>(); 
		try {
			int len = jsonArray.length();
			for(int i = 0; i < len; i++){
				// Throws JSONException when an element is not an object; the catch below then
				// returns what was read so far.
				JSONObject json = jsonArray.getJSONObject(i);
				ContactRequest request = new ContactRequest();
				request.setId(json.optString("id"));
				request.setFamilyId(json.optString("family_id"));
				// Read leniently like the other fields, so a missing or null "family_name"
				// does not end the loop early.
				request.setFamilyName(json.optString("family_name"));
				request.setNickName(json.optString("nick_name"));
				request.setFamilyName(json.optString("family_name"));
				// A missing "type" or "ctime" reads as 0, because optInt and optLong default to
				// zero.
				request.setType(json.optInt("type"));
				request.setCtime(json.optLong("ctime"));
				LogUtil.d("kbtest", "request == " + request);
				requestList.add(request);
			}
		} catch (JSONException e) {
			LogUtil.d("kbtest", "json2RequestList JSONException ");
			e.printStackTrace();
		}
		return requestList;
	}

	@Override
	public List<ContactRequest> jsonArrayStr2ObjectList(String jsonArrayStr) {
		// Null or empty text returns null; malformed text also returns null, because list is set
		// only after a successful parse.
		if(TextUtils.isEmpty(jsonArrayStr))
			return null;
		List<ContactRequest> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonArrayStr); 
			list = jsonArray2ObjectList(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * This override and the three below return null, as the base does.
	 */
	@Override
	public ContactRequest json2Object(JSONObject json) {
		return null;
	}

	@Override
	public ContactRequest jsonStr2Object(String jsonStr) {
		return null;
	}

	@Override
	public JSONObject Object2JSON(ContactRequest obj) {
		return null;
	}

	@Override
	public JSONArray ObjectList2JSON(List<ContactRequest> objList) {
		return null;
	}

}
