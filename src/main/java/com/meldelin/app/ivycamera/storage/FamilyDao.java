/*
 * Stores families and their member contacts in two tables, "TABLE_FAMILY" and "TABLE_CONTACT",
 * linked by the family_id column. It overrides the public BaseDao operations with explicit column
 * mappings instead of using the hooks. Inserts write a family's contacts through insertContactList
 * on the same open database, before the family row. Reads rebuild families and attach members
 * either by one contact query per family (queryById) or by grouping all contacts in one pass
 * (queryAll). Update and delete by id touch only the family table.
 */
package com.meldelin.app.ivycamera.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldelin.app.ivycamera.entity.contact.ContactsInfo;
import com.meldelin.app.ivycamera.entity.contact.FamilysInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyDao extends BaseDao<FamilysInfo> {

	private static final String TAG = FamilyDao.class.getSimpleName();

	public FamilyDao(Context context) {
		super(context);
	}

	/**
	 * All families share one outer transaction; each family's contacts go in first, in a nested
	 * transaction on the same db, then the family row. Any failed contact or family insert turns
	 * the result false, but the outer transaction is still marked successful.
	 */
	@Override
	public boolean insertList(List<FamilysInfo> familyList) {
		boolean res;
		if (familyList == null || familyList.size() == 0) {
			res = false;
		} else {
			res = true;
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();

			try {
				for (int i = 0; i < familyList.size(); i++) {
					FamilysInfo family = familyList.get(i);
					ContentValues values = new ContentValues();
					values.put("family_id", family.getId());
					values.put("family_name",
							family.getName());
					values.put("creater_id",
							family.getCreateId());
					values.put("location",
							family.getLocation());
					values.put("photo_url",
							family.getHeadPhotoUrl());
					List<ContactsInfo> contactList = family.getMemberList();
					// A null member list skips the contact insert entirely and leaves res
					// unchanged.
					if (contactList != null) {
						if (!insertContactList(db, contactList)) {
							res = false;
						}
					}

					long rawid = db
							.insert("TABLE_FAMILY", null, values);
					if (rawid < 0) {
						res = false;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}

		return res;
	}

	/**
	 * 插入家定成员列表
	 */
	private boolean insertContactList(SQLiteDatabase db,
			List<ContactsInfo> contactList) {
		// The caller owns db: this opens and ends its own nested transaction but never closes the
		// database. A null list or db returns false; an empty list returns true with nothing
		// written.
		boolean res = false;
		if (contactList != null && db != null) {
			res = true;
			db.beginTransaction();

			try {
				for (int i = 0; i < contactList.size(); i++) {
					ContactsInfo contact = contactList.get(i);
					ContentValues values = new ContentValues();
					values.put("id", contact.getID());
					values.put("family_id",
							contact.getFamilyId());
					values.put("nick_name",
							contact.getNickName());
					values.put("mark_name",
							contact.getMarkName());
					values.put("photo_url",
							contact.getPhotoUrl());
					values.put("signature",
							contact.getSignature());
					values.put("location",
							contact.getLocation());
					// Gender and type are stored as integers and read back with getInt in the
					// query methods.
					values.put("gender",
							Integer.valueOf(contact.getGender()));
					values.put("type",
							Integer.valueOf(contact.getType()));

					long rawid = db.insert("TABLE_CONTACT", null,
							values);
					if (rawid < 0) {
						res = false;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}

		return res;
	}

	/**
	 * Contacts are written first and insertContactList's result is ignored, so the return value
	 * reflects only the family row. No outer transaction wraps the two steps here.
	 */
	@Override
	public boolean insert(FamilysInfo family) {
		SQLiteDatabase db = null;
		long rawid = -1;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("family_id", family.getId());
			values.put("family_name", family.getName());
			values.put("creater_id", family.getCreateId());
			values.put("location", family.getLocation());
			values.put("photo_url",
					family.getHeadPhotoUrl());
			List<ContactsInfo> contactList = family.getMemberList();
			if (contactList != null) {
				insertContactList(db, contactList);
			}

			rawid = db.insert("TABLE_FAMILY", null, values);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return rawid > -1;
	}

	/**
	 * Deletes only the family row; contacts carrying the same family_id stay in the contact table.
	 */
	@Override
	public boolean deleteById(String familyId) {
		SQLiteDatabase db = null;
		int res = 0;
		try {
			db = helper.getWritableDatabase();
			res = db.delete("TABLE_FAMILY", "family_id = ?",
					new String[] { familyId });
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return res > 0;
	}

	/**
	 * Contacts are cleared only if at least one family row was deleted, and the result is true
	 * only when both deletes removed rows. With 2 families and 0 contacts, the families are
	 * deleted and false is returned.
	 */
	@Override
	public boolean deleteAll() {
		SQLiteDatabase db = null;
		boolean res = false;
		try {
			db = helper.getWritableDatabase();
			res = db.delete("TABLE_FAMILY", null, null) > 0;
			if (res) {
				res = db.delete("TABLE_CONTACT", null, null) > 0;
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return res;
	}

	/**
	 * Builds at most one family, since the loop breaks after the first row. Members are loaded
	 * while db is still open. creater_id is not read back. Returns null when no family matches.
	 */
	@Override
	public FamilysInfo queryById(String familyId) {
		SQLiteDatabase db = null;
		FamilysInfo family = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			cursor = db.query("TABLE_FAMILY", null, "family_id = ?",
					new String[] { familyId }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					family = new FamilysInfo();
					family.setId(cursor.getString(cursor.getColumnIndex("family_id")));
					family.setName(cursor.getString(cursor.getColumnIndex("family_name")));
					family.setLocation(cursor.getString(cursor.getColumnIndex("location")));
					family.setHeadPhotoUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
					family.setMemberList(queryContactList(db, familyId));
					break;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return family;
	}

	private List<ContactsInfo> queryContactList(SQLiteDatabase db,
			String familyId) {
		// Requires the caller's open database and closes only its own cursor, never db. Returns an
		// empty list when the family has no contacts.
		if (db == null) {
			throw new NullPointerException();
		}

		List<ContactsInfo> contactList = new ArrayList<ContactsInfo>();
		Cursor cursor = db.query("TABLE_CONTACT", null, "family_id = ?",
				new String[] { familyId }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactsInfo contact = new ContactsInfo();
				contact.setFamilyId(cursor.getString(cursor.getColumnIndex("family_id")));
				contact.setID(cursor.getString(cursor.getColumnIndex("id")));
				contact.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
				contact.setMarkName(cursor.getString(cursor.getColumnIndex("mark_name")));
				contact.setLocation(cursor.getString(cursor.getColumnIndex("location")));
				contact.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
				contact.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
				contact.setType(cursor.getInt(cursor.getColumnIndex("type")));
				contact.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
				contactList.add(contact);
			}
			cursor.close();
		}

		return contactList;
	}

	/**
	 * Contacts are loaded once and grouped by family before iterating, instead of querying per
	 * family. A family with no contacts gets a null member list, because the map has no entry for
	 * it.
	 */
	@Override
	public List<FamilysInfo> queryAll() {
		SQLiteDatabase db = null;
		List<FamilysInfo> familyList = new ArrayList<FamilysInfo>();
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			cursor = db.query("TABLE_FAMILY", null, null, null, null, null, null);
			if (cursor != null) {
				Map<String, List<ContactsInfo>> contactMap = queryGroupByFamily(db);
				while (cursor.moveToNext()) {
					FamilysInfo family = new FamilysInfo();
					family.setId(cursor.getString(cursor.getColumnIndex("family_id")));
					family.setName(cursor.getString(cursor.getColumnIndex("family_name")));
					family.setLocation(cursor.getString(cursor.getColumnIndex("location")));
					family.setHeadPhotoUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
					family.setMemberList(contactMap.get(family.getId()));
					familyList.add(family);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return familyList;
	}

	/**
	 * 获取家定成员列表
	 */
	private Map<String, List<ContactsInfo>> queryGroupByFamily(SQLiteDatabase db) {
		// Builds a family_id-to-contacts map in one pass. Each list keeps the cursor's row order,
		// e.g. rows (f1,a), (f1,b), (f2,c) give {f1:[a,b], f2:[c]}.
		if (db == null) {
			throw new NullPointerException();
		}
		Map<String, List<ContactsInfo>> contactMap = new HashMap<String, List<ContactsInfo>>();
		Cursor cursor = db.query("TABLE_CONTACT", null, null, null, null, null, "family_id asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactsInfo contact = new ContactsInfo();
				String familyId = cursor.getString(cursor.getColumnIndex("family_id"));
				contact.setFamilyId(familyId);
				contact.setID(cursor.getString(cursor.getColumnIndex("id")));
				contact.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
				contact.setMarkName(cursor.getString(cursor.getColumnIndex("mark_name")));
				contact.setLocation(cursor.getString(cursor.getColumnIndex("location")));
				contact.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
				contact.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
				contact.setType(cursor.getInt(cursor.getColumnIndex("type")));
				contact.setGender(cursor.getInt(cursor.getColumnIndex("gender")));

				// The first contact seen for a family creates its list.
				if (contactMap.get(familyId) == null) {
					contactMap.put(familyId, new ArrayList<ContactsInfo>());
				}
				contactMap.get(familyId).add(contact);
			}
			cursor.close();
		}

		return contactMap;
	}

	/**
	 * Changes only name, location and photo URL. The id, creator and member contacts are left as
	 * stored. True when at least one row changed.
	 */
	@Override
	public boolean update(FamilysInfo family) {
		SQLiteDatabase db = null;
		long rawid = -1;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("family_name", family.getName());
			values.put("location", family.getLocation());
			values.put("photo_url",
					family.getHeadPhotoUrl());

			rawid = db.update("TABLE_FAMILY", values, "family_id = ?",
					new String[] { family.getId() });
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return rawid > 0;
	}

}
