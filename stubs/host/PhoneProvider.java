// Stand-in for the phone's SMS store, contacts and media store (see the class comment).
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the phone's own stores, which Robolectric lacks: the SMS store (content://sms),
 * the contacts' phone numbers (content://com.android.contacts/data/phones), the contacts' photos
 * (content://contacts/photos) and the media store's sound titles (content://media/...). One SQLite
 * database in memory holds them. Projection, selection and sort order go to SQLite as given.
 */
public class PhoneProvider extends ContentProvider {

	private static final Uri SMS = Uri.parse("content://sms");
	private static SQLiteDatabase db;

	/**
	 * A new empty phone: creates the tables and registers the four authorities.
	 */
	public static void install() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
				+ " body TEXT, date INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, data1 TEXT,"
				+ " starred INTEGER DEFAULT 0, data2 INTEGER DEFAULT 2, photo_id INTEGER DEFAULT 0, data4 TEXT)");
		db.execSQL("CREATE TABLE photos (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)");
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
		for (String authority : new String[] { "sms", "com.android.contacts", "contacts", "media" })
			Robolectric.setupContentProvider(PhoneProvider.class, authority);
	}

	/**
	 * A contact's number; with a photo, a plain grey square.
	 */
	public static void addContact(String name, String number, boolean starred, boolean photo) throws IOException {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("data1", number);
		values.put("starred", starred ? 1 : 0);
		if (photo) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			BufferedImage grey = new BufferedImage(64, 64, BufferedImage.TYPE_BYTE_GRAY);
			Arrays.fill(((DataBufferByte) grey.getRaster().getDataBuffer()).getData(), (byte) 128);
			ImageIO.write(grey, "png", png);
			ContentValues data = new ContentValues();
			data.put("data", png.toByteArray());
			values.put("photo_id", db.insert("photos", null, data));
		}
		resolver().insert(Uri.parse("content://com.android.contacts/data/phones"), values);
	}

	public static Uri addSms(String address, String body, long date, int read, int type) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("read", read);
		values.put("type", type);
		return resolver().insert(SMS, values);
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Table of the URI, and the rows its path names: sms/inbox is type 1, sms/<id>, sms/inbox/<id>
	 * and media/.../<id> one row, sms/conversations/<thread_id> one thread.
	 */
	private static String table(Uri uri, List<String> where, List<String> args) {
		List<String> path = uri.getPathSegments();
		String last = path.isEmpty() ? "" : path.get(path.size() - 1);
		switch (uri.getAuthority()) {
			case "sms":
				if (path.size() > 0 && path.get(0).equals("inbox"))
					where.add("type=1");
				if (path.size() > 0 && path.get(0).equals("conversations")) {
					where.add("thread_id=?");
					args.add(last);
				} else if (last.matches("\\d+")) {
					where.add("_id=?");
					args.add(last);
				}
				return "sms";
			case "media":
				if (last.matches("\\d+")) {
					where.add("_id=?");
					args.add(last);
				}
				return "media";
			case "contacts":
				return "photos";
			default:
				return "phones";
		}
	}

	/**
	 * The URI's rows AND the caller's selection, each in parentheses.
	 */
	private static String where(List<String> where, String selection) {
		if (selection != null)
			where.add(selection);
		if (where.isEmpty())
			return null;
		return "(" + String.join(") AND (", where) + ")";
	}

	private static String[] args(List<String> args, String[] selectionArgs) {
		if (selectionArgs != null)
			args.addAll(Arrays.asList(selectionArgs));
		return args.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> where = new ArrayList<String>(), args = new ArrayList<String>();
		String table = table(uri, where, args);
		return db.query(table, projection, where(where, selection), args(args, selectionArgs), null, null, sortOrder);
	}

	/**
	 * SMS get a date, the thread of their address (or a new one), and read=1 unless they are
	 * inbox SMS. Numbers get the reversed number in data4.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri, new ArrayList<String>(), new ArrayList<String>());
		values = new ContentValues(values);
		if (table.equals("sms")) {
			if (uri.getPathSegments().contains("inbox") || !values.containsKey("type"))
				values.put("type", 1);
			if (!values.containsKey("date"))
				values.put("date", System.currentTimeMillis());
			if (!values.containsKey("read"))
				values.put("read", values.getAsInteger("type") == 1 ? 0 : 1);
			if (!values.containsKey("thread_id"))
				values.put("thread_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT thread_id FROM sms WHERE IFNULL(address, '')=? LIMIT 1),"
						+ " (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))",
						new String[] { values.getAsString("address") != null ? values.getAsString("address") : "" }));
		} else if (table.equals("phones") && !values.containsKey("data4")) {
			values.put("data4", new StringBuilder(values.getAsString("data1")).reverse().toString());
		}
		long id = db.insert(table, null, values);
		changed(table);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> where = new ArrayList<String>(), args = new ArrayList<String>();
		String table = table(uri, where, args);
		int count = db.update(table, values, where(where, selection), args(args, selectionArgs));
		changed(table);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> where = new ArrayList<String>(), args = new ArrayList<String>();
		String table = table(uri, where, args);
		int count = db.delete(table, where(where, selection), args(args, selectionArgs));
		changed(table);
		return count;
	}

	private void changed(String table) {
		if (table.equals("sms"))
			getContext().getContentResolver().notifyChange(SMS, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
