package com.meldelin.app.ivycamera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/** The phone's address book for tests: phone rows (name, number) under ContactsContract's authority. */
public class PhoneBook extends ContentProvider {

	static final List<String[]> ENTRIES = new ArrayList<String[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < ENTRIES.size(); i++) {
			Object[] row = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) {
				String col = projection[k];
				row[k] = Phone.DISPLAY_NAME.equals(col) ? ENTRIES.get(i)[0]
						: Phone.NUMBER.equals(col) ? ENTRIES.get(i)[1]
						: Phone.CONTACT_ID.equals(col) ? (Object) (i + 1L) : (Object) 0L;
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
