/*
 * Accesses contacts through the ContactsContract phone data table: a phone picker intent, reading
 * the number from the picked row, a cursor over phone rows sorted by name, and the
 * normalized-number column used as the lookup key.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public class ContactAccessorNewApi extends ContactAccessor {

	private Cursor cursor;
	
	// vraci intent pro nacteni kontaktu
	@Override
	public Intent getContactPickerIntent() {
		// Restricting the picker to the phone content type makes it return the URI of one phone
		// data row.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		return intent;
	}
	
	@Override
	public String getContactPhone(Intent data, Activity activity) {
		String phoneNumber = null;
		Uri phoneUri = data.getData();
		ContentResolver contentResolver = activity.getContentResolver();
		Cursor c = contentResolver.query(phoneUri, null, null, null, null);
		if(c != null) {
			// Rows without a NUMBER column are skipped and the first non-null number wins; the
			// result is null when the cursor is null or holds no number.
			while(c.moveToNext()) {
				int index = c.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER);
				if(index == -1) {
					continue;
				}
				phoneNumber = c.getString(index);
				if(null != phoneNumber) {
					break;
				}
			}
			c.close();
		}
		return phoneNumber;
	}

	
	@Override
	public Cursor getContactCursor(Context activity, String selection) {
		String columns[] = { 
				android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME, 
				android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, 
				android.provider.ContactsContract.PhoneLookup.STARRED, 
				android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, 
				android.provider.ContactsContract.Contacts.PHOTO_ID, 
				android.provider.ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
			   };
		
		// The selection is a raw WHERE clause with no arguments; rows are sorted by display name
		// ignoring case, and the cursor is also kept in a field.
		cursor = activity.getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				columns, selection, null, 
				android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE NOCASE"
		);
		return cursor;
	}

	@Override
	public String getKeyName() {
		// Column that callers can use as the key when matching numbers.
		return android.provider.ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER;
	}

}
