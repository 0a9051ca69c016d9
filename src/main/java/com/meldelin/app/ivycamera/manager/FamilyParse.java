/*
 * Builds FamilysInfo entries from a JSON array of family objects, each of which holds its own
 * member and device arrays. Both nested arrays go through ContactParse, so its type 0/1 filter
 * applies to devices as well as members. Every entry that is kept then receives the family's id.
 */
package com.meldelin.app.ivycamera.manager;

import android.text.TextUtils;

import com.meldelin.app.ivycamera.entity.contact.ContactsInfo;
import com.meldelin.app.ivycamera.entity.contact.FamilysInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyParse extends BaseJsonParseImpl<FamilysInfo> {

	@Override
	public List<FamilysInfo> jsonArray2ObjectList(JSONArray jsonArray) {
		if (jsonArray == null)
			return null;
		List<FamilysInfo> familyList = new ArrayList<FamilysInfo>();
		try {
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				FamilysInfo family = new FamilysInfo();
				// The id comes from "family_id", and the same value is copied onto each member
				// below.
				family.setId(json.optString("family_id"));
				family.setLocation(json.optString("location"));
				family.setHeadPhotoUrl(json.optString("photo_url"));
				family.setName(json.optString("family_name"));
				family.setCreateId(json.optString("creater_id"));
				List<ContactsInfo> memberList = new ArrayList<ContactsInfo>();
				IJsonParse<ContactsInfo> parse = new ContactParse();
				
				// optJSONArray gives null for a missing or non-array key; ContactParse returns
				// null for that, and the check below skips it.
				List<ContactsInfo> contactList = parse.jsonArray2ObjectList(json.optJSONArray("member_list"));
				if(contactList != null)
					memberList.addAll(contactList);
				JSONArray deviceJsonArray = json.optJSONArray("device_list");
				List<ContactsInfo> devList = parse.jsonArray2ObjectList(deviceJsonArray);
				if(devList != null)
					memberList.addAll(devList);
				// Runs after both lists are merged, so devices also receive the family id.
				for(int j = 0; j < memberList.size(); j++){
					ContactsInfo contact = memberList.get(j);
					contact.setFamilyId(family.getId());
				}
				// Both the member_list contacts and the device_list devices are stored on the family.
				// This is an empty list when both are absent.
				family.setMemberList(memberList);
				familyList.add(family);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A non-object element in the outer array stops parsing; the families already built are
		// still returned.
		return familyList;
	}

	@Override
	public List<FamilysInfo> jsonArrayStr2ObjectList(String jsonArrayStr) {
		// Null or empty text and malformed JSON both give null.
		if (TextUtils.isEmpty(jsonArrayStr))
			return null;
		List<FamilysInfo> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonArrayStr);
			list = jsonArray2ObjectList(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
