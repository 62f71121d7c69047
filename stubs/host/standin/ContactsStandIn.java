package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not hold. It keeps the raw contacts and data rows that the app inserts and answers the
 * phone-number lookup (Phone.CONTENT_URI) with each number's contact name. Runs and tests register
 * it as the device would have it: Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts").
 */
public class ContactsStandIn extends ContentProvider {

	private static final String PHONES = "(SELECT p._id AS _id, p.raw_contact_id AS raw_contact_id, p.data1 AS data1,"
			+ " p.data2 AS data2, n.data2 AS display_name FROM data p LEFT JOIN data n"
			+ " ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = 'vnd.android.cursor.item/name'"
			+ " WHERE p.mimetype = 'vnd.android.cursor.item/phone_v2')";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
		return true;
	}

	private static String table(Uri uri) {
		String path = uri.getPath();
		if (path.startsWith("/raw_contacts")) {
			return "raw_contacts";
		}
		if (path.startsWith("/data/phones")) {
			return PHONES;
		}
		if (path.startsWith("/data")) {
			return "data";
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table(uri));
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		long id = db.insert(table, table.equals("raw_contacts") ? "account_name" : null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
