/*
 * Reads the phone rows from the system contacts provider into a list of Contact objects holding a
 * display name and number. The query runs over the phone-data table, so a person with several
 * numbers yields one Contact per number.
 */
package com.norlanix.wangpu.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Android系统通讯录读取工具类
 */
public class SystemContacts {
	/**
	 * Only the row id, number and display name columns are requested.
	 */
	private static final String[] PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.Contacts.DISPLAY_NAME };

	/**
	 * 从手机通讯录获取联系人,只读模式
	 */
	public static List<Contact> getContacts(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null);
		List<Contact> contacts = new ArrayList<Contact>();
		while (phoneCursor.moveToNext()) {
			Contact contact = new Contact();
			String name = phoneCursor.getString(phoneCursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String number = phoneCursor.getString(phoneCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			contact.name = name;
			contact.mobile = number;
			contacts.add(contact);
		}
		phoneCursor.close();
		return contacts;
	}

	public static class Contact {
		public String name;
		public String mobile;

		/**
		 * A Contact equals a String whose text matches its mobile; any other argument falls back
		 * to identity comparison.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof String) {
				return obj.equals(mobile);
			} else {
				return super.equals(obj);
			}
		}
	}
};
