/*
 * Looks up phone contacts by number through the Android contacts provider. Both lookups ask the
 * phone data table for rows whose number equals the given text exactly, and they read only the
 * first match. The cursor is closed on every path that has one. A number stored with different
 * formatting finds nothing.
 */
package cn.rallatra.voicemail.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import cn.rallatra.voicemail.model.MyContact;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {

	private Context mContext;

	public ContactManager(Context mContext) {
		this.mContext = mContext;
	}

	public List<MyContact> getContactsList() {
		List<MyContact> contactlist = new ArrayList<MyContact>();
		return contactlist;
	}

	/**
	 * 获取联系人名称
	 */
	public String getDisplayName(String num) {
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME },
				ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
				new String[] { String.valueOf(num) },
				null);
		if (cursor == null)
			return null;
		// With no match the number itself is returned, so callers can show it in place of a name;
		// null comes back only when the provider gives no cursor.
		if (cursor.moveToFirst()) {
			String name = cursor.getString(cursor
					.getColumnIndex(Phone.DISPLAY_NAME));
			cursor.close();
			return name;
		} else {
			cursor.close();
			return num;
		}
	}
	/**
	 * 根据号码获取ID
	 * @param num
	 * @return
	 */
	public Long getID(String num){
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID },
				ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
				new String[] { String.valueOf(num) },
				null);
		if (cursor == null)
			return null;
		// An unknown number gives null rather than an id.
		if (cursor.moveToFirst()) {
			Long id = cursor.getLong(cursor
					.getColumnIndex(Phone.CONTACT_ID));
			cursor.close();
			return id;
		} else {
			cursor.close();
			return null;
		}
	}
}
