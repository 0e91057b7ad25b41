/*
 * Stand-in for the phone's contacts app, which Robolectric lacks: a ContentProvider for the
 * contacts authority that answers the Phone queries of ContactManager (display name and contact id
 * by number) from the contacts handed to it. Tests register it with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package cn.rallatra.voicemail.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

	private final List<String[]> contacts = new ArrayList<>();

	/** Adds a contact with one number and returns its contact id. */
	public long add(String name, String number) {
		contacts.add(new String[] { name, number });
		return contacts.size();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Answers Phone.CONTENT_URI with "number = ?" as the selection. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (!Phone.CONTENT_URI.equals(uri)) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < contacts.size(); i++) {
			String[] contact = contacts.get(i);
			// The selection text is ignored and only selectionArgs[0] is compared exactly with the
			// number, unlike the real contacts provider, which applies the selection as SQL.
			if (contact[1].equals(selectionArgs[0])) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					row[c] = Phone.CONTACT_ID.equals(projection[c]) ? (Object) (long) (i + 1)
							: Phone.DISPLAY_NAME.equals(projection[c]) ? contact[0] : contact[1];
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserting throws here, while the real contacts provider accepts inserts.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
