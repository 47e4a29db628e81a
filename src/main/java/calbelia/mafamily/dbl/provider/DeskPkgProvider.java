/*
 * Provides content-provider access to deskPkgTable, which holds _id and one package-name column,
 * _deskpkgname, in the shared maSQL database. Each method gets the database from the DBMain
 * singleton, ignores its URI and hands selection, values and sort order to SQLite unchanged; none
 * of them is synchronized.
 */
package calbelia.mafamily.dbl.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mofind.android.base.L;

public class DeskPkgProvider extends ContentProvider {

	public final static Uri DESKPKG_URI = Uri
			.parse("content://calbelia.mafamily.dbl.provider.DeskPkgProvider");
	/**
	 * _deskpkgname is NOT NULL but has no UNIQUE constraint, so inserting the same package twice
	 * stores two rows.
	 */
	public final static String ID = "_id", DESKPKG_NAME = "_deskpkgname";
	public final static String DESKPKG_TABLE = "deskPkgTable";

	private SQLiteDatabase dbRead;
	private SQLiteDatabase dbWrite;

	@Override
	public boolean onCreate() {
		boolean ret = true;

		// A failure opening either handle is logged and makes onCreate report false instead of
		// throwing.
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		DBMain dbm = DBMain.getInstance(getContext());
		SQLiteDatabase sd = dbm.getWritableDatabase();

		return sd.delete(DESKPKG_TABLE, selection, selectionArgs);

	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * The row id from SQLiteDatabase.insert, -1 when _deskpkgname is missing, is dropped; the
	 * caller always gets its own URI back.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		DBMain dbm = DBMain.getInstance(getContext());
		SQLiteDatabase sd = dbm.getWritableDatabase();
		sd.insert(DESKPKG_TABLE, null, values);
		return uri;

	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		DBMain db = DBMain.getInstance(getContext());
		SQLiteDatabase sd = db.getReadableDatabase();

		return sd.query(DESKPKG_TABLE, projection, selection, selectionArgs, null,
				null, sortOrder);

	}

	/**
	 * Returns how many rows matched; with a null selection every package row takes the new values.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		DBMain dbm = DBMain.getInstance(getContext());
		SQLiteDatabase sd = dbm.getWritableDatabase();

		return sd.update(DESKPKG_TABLE, values, selection, selectionArgs);

	}
}
