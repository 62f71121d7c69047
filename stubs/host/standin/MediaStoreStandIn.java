package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Stand-in for the phone's media provider (authority media), which Robolectric does not hold: the
 * video table (MediaStore.Video.Media) where a recorder app leaves a row for each clip it saves
 * (_data, _display_name, _size, duration), read through the table's URI or a row's URI. Device
 * registers it as the phone has it, under the authority media.
 */
public class MediaStoreStandIn extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
				+ " _size INTEGER, duration INTEGER)");
		return true;
	}

	private static String table(Uri uri) {
		if (!uri.getPath().startsWith("/external/video/media")) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return "video";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(table(uri));
		if (uri.getLastPathSegment().matches("\\d+")) {
			builder.appendWhere("_id = " + ContentUris.parseId(uri));
		}
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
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
