package com.meldelin.app.ivycamera.manager.impl;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.entity.BaseCallback;
import com.meldelin.app.ivycamera.entity.contact.ContactsInfo;
import com.meldelin.app.ivycamera.entity.contact.PhoneContactsInfo;
import com.meldelin.app.ivycamera.entity.device.UploadContactResult;
import com.meldelin.app.ivycamera.manager.BaseLogic;
import com.meldelin.app.ivycamera.util.HttpUtils;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.creative.library.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the phone's address book and asks the cloud (registered_user.json) which of its numbers
 * belong to registered users.
 */
public class ContactsLogic extends BaseLogic {
	private static final String TAG = ContactsLogic.class.getSimpleName();

	public ContactsLogic(Context context, String token) {
		super(context);
		mToken = token;
	}

	/**
	 * Phone numbers of the address book, whose display name contains name (all when name is
	 * empty). photoId is the contact id when the contact has a photo, else 0.
	 */
	public List<PhoneContactsInfo> getLocalContactList(String name) {
		List<PhoneContactsInfo> list = new ArrayList<PhoneContactsInfo>();
		String selection = null;
		String[] args = null;
		if (!TextUtils.isEmpty(name)) {
			selection = Phone.DISPLAY_NAME + " LIKE ?";
			args = new String[] { "%" + name + "%" };
		}
		Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID, Phone.PHOTO_ID },
				selection, args, Phone.DISPLAY_NAME);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (TextUtils.isEmpty(number)) {
					continue;
				}
				PhoneContactsInfo contact = new PhoneContactsInfo();
				contact.setName(cursor.getString(0));
				contact.setMobile(normalize(number));
				contact.setPhotoId(cursor.getLong(3) > 0 ? cursor.getLong(2) : 0);
				list.add(contact);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Sends the address book's numbers and waits for the registered users among them. Returns
	 * null on failure. Must not run on the main thread, which delivers the reply.
	 */
	public List<ContactsInfo> uploadPhoneList() {
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		HttpUtils.getInstance().addRequest(new JsonObjectRequest(Method.POST,
				RequestAddress.getInstance().getUploadContact(), buildRequest(), future, future));
		try {
			UploadContactResult result = parse(future.get(40, TimeUnit.SECONDS));
			return result != null && result.isOK() ? result.getRegisteredUserList() : null;
		} catch (Exception e) {
			LogUtil.e(TAG, "uploadPhoneList error.", e);
			return null;
		}
	}

	/**
	 * Same request; callback.onResult gets the list of registered users, callback.onError the
	 * failed result or the VolleyError.
	 */
	public void uploadPhoneList(final BaseCallback callback) {
		HttpUtils.getInstance().addRequest(new JsonObjectRequest(Method.POST,
				RequestAddress.getInstance().getUploadContact(), buildRequest(),
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						UploadContactResult result = parse(response);
						if (result != null && result.isOK()) {
							callback.onResult(result.getRegisteredUserList());
						} else {
							callback.onError(result);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						LogUtil.e(TAG, "uploadPhoneList error.", error);
						callback.onError(error);
					}
				}));
	}

	private JSONObject buildRequest() {
		JSONArray mobiles = new JSONArray();
		for (PhoneContactsInfo contact : getLocalContactList(null)) {
			mobiles.put(contact.getMobile());
		}
		JSONObject json = new JSONObject();
		try {
			json.put("token", mToken);
			json.put("mobile", mobiles);
		} catch (JSONException e) {
			LogUtil.e(TAG, "buildRequest error.", e);
		}
		return json;
	}

	private UploadContactResult parse(JSONObject response) {
		try {
			return IPCApplication.getInstance().getGson().fromJson(response.toString(), UploadContactResult.class);
		} catch (Exception e) {
			LogUtil.e(TAG, "parse result error.", e);
			return null;
		}
	}

	/**
	 * Drops spaces, dashes and the +86 prefix, so numbers compare with the account mobiles.
	 */
	private static String normalize(String number) {
		String mobile = number.replaceAll("[\\s-]", "");
		return mobile.startsWith("+86") ? mobile.substring(3) : mobile;
	}
}
