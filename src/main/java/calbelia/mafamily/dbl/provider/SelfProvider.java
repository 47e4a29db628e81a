package calbelia.mafamily.dbl.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mofind.android.base.L;

/**
 * Provider over selfTable in DBMain's database. The uri is never matched: every call acts on
 * selfTable, and selection and arguments go straight to SQLite.
 */
public class SelfProvider extends ContentProvider {

	public final static Uri SELF_URI = Uri
			.parse("content://calbelia.mafamily.dbl.provider.SelfProvider");
	public final static String ID = "_id", MY_UID = "_my_uid", MY_FID = "_my_fid",
			MY_URAD = "_my_urad", MY_FRAD = "_my_frad", MY_IRAD = "_my_irad",
			MY_ROLE = "_my_role", MY_NAME = "_my_name", MY_LOCKPWD = "_my_lockpwd",
			MY_PHONE = "_my_phone", MY_AVATAR = "_my_avatar";
	public final static String SELF_TABLE = "selfTable";

	/**
	 * These are only set in onCreate; every method below fetches the database from DBMain again.
	 */
	private SQLiteDatabase dbRead;
	private SQLiteDatabase dbWrite;

	@Override
	public boolean onCreate() {
		boolean ret = true;

		// Opening both handles here means a database that cannot be opened is logged and reported
		// as false at start.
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

		// A null selection deletes every row.
		return sd.delete(SELF_TABLE, selection, selectionArgs);
	}

	@Override
	public synchronized String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		DBMain dbm = DBMain.getInstance(getContext());
		SQLiteDatabase sd = dbm.getWritableDatabase();

		// The uri is returned as given, not with the new row id, and insert's -1 on failure is not
		// passed on.
		sd.insert(SELF_TABLE, null, values);

		return uri;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		DBMain db = DBMain.getInstance(getContext());
		SQLiteDatabase sd = db.getReadableDatabase();

		// No notification uri is set and no change is notified, so observers of SELF_URI hear
		// nothing of writes.
		return sd.query(SELF_TABLE, projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		DBMain dbm = DBMain.getInstance(getContext());
		SQLiteDatabase sd = dbm.getWritableDatabase();

		return sd.update(SELF_TABLE, values, selection, selectionArgs);
	}
}
