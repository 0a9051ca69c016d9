package com.meldelin.app.ivycamera;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/** The phone's address book (registered by TestApp): phone rows (name, number) under ContactsContract's authority. */
public class PhoneBook extends AppHost.HostProvider {

	static final List<String[]> ENTRIES = new ArrayList<String[]>();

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
}
