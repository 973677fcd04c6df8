/*
 * Serves a fixed address book under the ContactsContract authority. install() stores the rows in a
 * static field and registers this provider with Robolectric, and every query returns all of those
 * rows whatever uri, projection, selection or order it is given. Each row becomes an id, a number
 * and a display name.
 */
package com.norlanix.wangpu;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The phone's address book for tests: each row is a name and a number. */
public class TestContacts extends ContentProvider {

	/**
	 * Null until the first install(). Because it is static, the provider instance created by
	 * Robolectric reads the rows given to the latest install().
	 */
	private static String[][] rows;

	public static void install(String[]... nameAndNumber) {
		rows = nameAndNumber;
		Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME });
		for (int i = 0; i < rows.length; i++)
			cursor.addRow(new Object[] { i, rows[i][1], rows[i][0] });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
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
