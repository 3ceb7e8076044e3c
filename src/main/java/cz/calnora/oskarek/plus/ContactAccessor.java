/*
 * Gives access to contacts through one implementation per contacts API, chosen once by SDK level
 * and cached. The class is loaded by name through reflection, so the implementation for the other
 * API is never referenced directly.
 */
package cz.calnora.oskarek.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

public abstract class ContactAccessor {

	public abstract Intent getContactPickerIntent();
	public abstract String getContactPhone(Intent data, Activity activity);
	public abstract Cursor getContactCursor(Context activity, String selection);
	public abstract String getKeyName();
	
	private static ContactAccessor sInstance;

	public static ContactAccessor getInstance() {
		if (sInstance == null) {
			String className;

			// SDK levels below 5 use the old provider; for example, "4" selects
			// ContactAccessorOldApi.
			if(Integer.parseInt(Build.VERSION.SDK) < 5) {
				className = "ContactAccessorOldApi"; 
			} else {
				className = "ContactAccessorNewApi";
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends ContactAccessor> clazz = Class.forName(
						ContactAccessor.class.getPackage().getName() + "." + className)
						.asSubclass(ContactAccessor.class);
				// A class that can't be found or instantiated is rethrown as an
				// IllegalStateException.
				sInstance = clazz.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return sInstance;
	}
}
