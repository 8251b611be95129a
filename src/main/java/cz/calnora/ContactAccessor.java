package cz.calnora;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Singleton that picks a phone number from the phone's contacts.
 */
public class ContactAccessor {

	private static ContactAccessor instance;

	public static ContactAccessor getInstance() {
		if (instance == null)
			instance = new ContactAccessor();
		return instance;
	}

	/** The intent that lets the user pick one phone number of a contact. */
	public Intent getContactPickerIntent() {
		return new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
	}

	/** Returns the number picked with getContactPickerIntent, or null. */
	public String getContactPhone(Intent data, Activity activity) {
		if (data == null || data.getData() == null)
			return null;
		Cursor cursor = activity.getContentResolver().query(data.getData(),
				new String[] { Phone.NUMBER }, null, null, null);
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
