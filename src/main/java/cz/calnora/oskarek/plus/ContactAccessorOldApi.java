/*
 * Offers the same four operations on the deprecated Contacts provider, which the factory picks
 * below SDK level 5.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

public class ContactAccessorOldApi extends ContactAccessor {

	private Cursor cursor;
	
	@SuppressWarnings("deprecation")
	// vraci intent pro nacteni kontaktu
	@Override
	public Intent getContactPickerIntent() {
    	// The picker over Contacts.Phones returns the URI of the chosen phone row.
    	return new Intent(Intent.ACTION_PICK, Contacts.Phones.CONTENT_URI);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public String getContactPhone(Intent data, Activity activity) {
		String phoneNumber = null;
		Cursor cursor;
		Uri phoneUri = data.getData();
		ContentResolver contentResolver = activity.getContentResolver();
		
		// Only the number column is read, and primary numbers sort first, so the first row gives
		// the primary number when there are several.
		cursor = contentResolver.query(phoneUri, 
				new String[]{Contacts.PhonesColumns.NUMBER},                      
                null, 
                null, 
                Contacts.Phones.ISPRIMARY + " DESC");
    
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				phoneNumber = cursor.getString(0);
			}
			cursor.close();
		}
		return phoneNumber;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Cursor getContactCursor(Context activity, String selection) {
		String returnCols[] = { 
				Contacts.PeopleColumns.DISPLAY_NAME, 
				Contacts.PhonesColumns.NUMBER, 
				Contacts.PeopleColumns.STARRED, 
				Contacts.PhonesColumns.TYPE,
				Contacts.Phones.PERSON_ID, 
				Contacts.PhonesColumns.NUMBER_KEY
		};
		
		// The columns are in the same order as in the new API version, with PERSON_ID in the photo
		// id slot and NUMBER_KEY as the key column.
		cursor = activity.getContentResolver().query(Contacts.Phones.CONTENT_URI,
				returnCols, selection, null, 
				Contacts.PeopleColumns.DISPLAY_NAME + " COLLATE NOCASE"
		);
		return cursor;
	}

	@SuppressWarnings("deprecation")
	@Override
	public String getKeyName() {
		// Key column matching the last column returned by getContactCursor.
		return Contacts.PhonesColumns.NUMBER_KEY;
	}

}
