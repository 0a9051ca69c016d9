/*
 * Generic SQLite data access, each public call opening a writable database from the helper, doing
 * one insert, delete, query or update on the table a subclass names, and closing the database
 * before it returns. Subclasses supply the table name, id column, an entity's id and the
 * entity-to-row conversions through the protected hooks, which all return null here. Results are
 * booleans derived from the row id or affected-row count, or entities built from cursor rows.
 */
package com.meldelin.app.ivycamera.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.util.HOMEDBHelper;
import com.meldelin.creative.library.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {
	private static final String TAG = BaseDao.class.getSimpleName();
	/**
	 * Built once per DAO; connections are opened from it per call and closed again, so no database
	 * stays open between calls.
	 */
	protected HOMEDBHelper helper;
	protected Context mContext;

	public BaseDao(Context context) {
		// The stored user name is read only here, so a later change to that preference does not
		// reach an existing DAO.
		helper = new HOMEDBHelper(context,
				MySharedPreference.getInstance().getStringValue("user_name"));
		this.mContext = context;
	}

	public boolean insert(T info) {
		SQLiteDatabase db = null;
		long rawid = -1;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = info2ContentValues(info);
			LogUtil.d(TAG, "values == " + values.toString());
			// SQLiteDatabase.insert returns the new row id, or -1 on failure, which is why success
			// is tested as rawid > -1.
			rawid = db.insert(getTableName(), null, values);
			LogUtil.d(TAG, "rawid == " + rawid);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return rawid > -1;
	}

	/**
	 * Must be overridden by any subclass that uses insert, insertList or update.
	 */
	protected ContentValues info2ContentValues(T info) {
		return null;
	}

	protected String getTableName() {
		return null;
	}

	/**
	 * A null or empty list returns false without opening the database. A failed row only turns the
	 * result false; the transaction is still marked successful, so the rows that did insert are
	 * committed.
	 */
	public boolean insertList(List<T> list) {
		boolean res;
		if (list == null || list.size() == 0) {
			res = false;
		} else {
			res = true;
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (int i = 0; i < list.size(); i++) {
					T info = list.get(i);
					ContentValues values = info2ContentValues(info);
					if (db.insert(getTableName(), null, values) < 0) {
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

	public boolean deleteAll() {
		SQLiteDatabase db = null;
		int res = 0;
		try {
			db = helper.getWritableDatabase();
			res = db.delete(getTableName(), null, null);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		// True only when at least one row was removed, so clearing an already empty table reports
		// false.
		return res > 0;
	}

	public boolean deleteById(String id) {
		SQLiteDatabase db = null;
		int res = 0;
		try {
			db = helper.getWritableDatabase();
			// The id is bound through the "?" placeholder against the column named by getID().
			res = db.delete(getTableName(), getID() + " = ?",
					new String[] { id });
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return res > 0;
	}

	protected String getID() {
		return null;
	}

	/**
	 * Every row goes through cursor2Info; an empty table yields an empty list, not null.
	 */
	public List<T> queryAll() {
		SQLiteDatabase db = null;
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			cursor = db.query(getTableName(), null, null, null, null, null,
					null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					T info = cursor2Info(cursor);
					list.add(info);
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
		return list;
	}

	protected T cursor2Info(Cursor cursor) {
		return null;
	}

	public T queryById(String id) {
		SQLiteDatabase db = null;
		T info = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			cursor = db.query(getTableName(), null, getID() + " = ?",
					new String[] { id }, null, null, null);
			// Only the first matching row is converted; no match leaves info null.
			if (cursor != null && cursor.moveToNext()) {
				info = cursor2Info(cursor);
			}
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}
	
	public boolean update(T info) {
		SQLiteDatabase db = null;
		long rawid = -1;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = info2ContentValues(info);
			// The column comes from getID() and the value from getID(info); update returns a count
			// of changed rows, not a row id, so success means at least one row.
			rawid = db.update(getTableName(), values, getID() + " = ?", new String[]{getID(info)});
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return rawid > 0;
	}
	
	protected String getID(T info) {
		return null;
	}
}
