package calbelia.mafamily.dbl.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mofind.android.base.L;

/**
 * Provider over userlocTable in DBMain's database. The uri is not matched: every call acts on
 * userlocTable, with selection and arguments passed to SQLite as given.
 */
public class UserLocProvider extends ContentProvider {

	public final static Uri USERLOC_URI = Uri
			.parse("content://calbelia.mafamily.dbl.provider.UserLocProvider");
	public final static String ID = "_id", PKGNAME = "_pkgname", TITLE = "_title",
			TEXT = "_text", TIME = "_time", CONTENT = "_content";
	public final static String USERLOC_TABLE = "userlocTable";

	/**
	 * These are assigned only in onCreate; the methods below ask DBMain for the database each
	 * time.
	 */
	private SQLiteDatabase dbRead;
	private SQLiteDatabase dbWrite;

	@Override
	public boolean onCreate() {
		boolean ret = true;

		// If either handle fails to open, the error is logged and onCreate reports false.
		try {
			dbRead = DBMain.getInstance(getContext()).getReadableDatabase();
			dbWrite = DBMain.getInstance(getContext()).getWritableDatabase();
		} catch (Exception ex) {
			L.e("maf", "error--", ex);
			ret = false;
		}

		return ret;
	}

	@Override
	public synchronized int delete(Uri uri, String selection,
			String[] selectionArgs) {
		DBMain dbm = DBMain.getInstance(getContext());
		SQLiteDatabase sd = dbm.getWritableDatabase();

		// A null selection removes all rows.
		return sd.delete(USERLOC_TABLE, selection, selectionArgs);
	}

	@Override
	public synchronized String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		DBMain dbm = DBMain.getInstance(getContext());
		SQLiteDatabase sd = dbm.getWritableDatabase();

		// The caller gets its own uri back, never the new row id, and a failed insert (-1) is not
		// reported.
		sd.insert(USERLOC_TABLE, null, values);

		return uri;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		DBMain db = DBMain.getInstance(getContext());
		SQLiteDatabase sd = db.getReadableDatabase();

		// Nothing here sets a notification uri or notifies changes, so observers of USERLOC_URI
		// are not told of writes.
		return sd.query(USERLOC_TABLE, projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		DBMain dbm = DBMain.getInstance(getContext());
		SQLiteDatabase sd = dbm.getWritableDatabase();

		return sd.update(USERLOC_TABLE, values, selection, selectionArgs);
	}
}
