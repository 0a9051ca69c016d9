/*
 * Converts a JSON array of contact objects into ContactsInfo entries, keeping only types 0 and 1.
 * The string form parses the text and hands the resulting JSONArray to the array form; FamilyParse
 * also uses the array form for member and device lists.
 */
package com.meldelin.app.ivycamera.manager;

import android.text.TextUtils;

import com.meldelin.app.ivycamera.entity.contact.ContactsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactParse extends BaseJsonParseImpl<ContactsInfo> {

	@Override
	public List<ContactsInfo> jsonArrayStr2ObjectList(String jsonArrayStr) {
		// Null or empty text gives null, and so does malformed JSON, because list is set only
		// after a successful parse.
		if (TextUtils.isEmpty(jsonArrayStr)) {
			return null;
		}
		List<ContactsInfo> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonArrayStr);
			list = jsonArray2ObjectList(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public List<ContactsInfo> jsonArray2ObjectList(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		List<ContactsInfo> contactList = new ArrayList<ContactsInfo>();
		try {
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				// An element that is not an object throws here and ends the loop; the contacts
				// gathered before it are still returned.
				JSONObject json = jsonArray.getJSONObject(i);
				// optInt gives 0 for a missing or non-numeric "type", so such an entry is kept as
				// type 0.
				int type = json.optInt("type");
				// only entries of type 0 or 1 are taken as contacts
				if (type == 0 || type == 1) {
					ContactsInfo contact = new ContactsInfo();
					// optString gives "" for a missing key, so absent fields become empty strings,
					// not null.
					contact.setID(json.optString("id"));
					contact.setNickName(json.optString("nick_name"));
					contact.setMarkName(json.optString("mark_name"));
					contact.setPhotoUrl(json.optString("photo_url"));
					contact.setLocation(json.optString("location"));
					contact.setSignature(json.optString("signature"));
					contact.setMobile(json.optString("mobile"));
					contact.setType(type);
					contact.setGender(json.optInt("gender"));
					contactList.add(contact);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contactList;
	}

}
