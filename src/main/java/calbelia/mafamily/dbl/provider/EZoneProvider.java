/*
 * Serves ezoneTable from the maSQL database through a content provider, rows holding _cid, _fid
 * and _uid ids, a latitude, longitude and radius, an enabled flag and a name. Calls pass through
 * the DBMain singleton to that one table with the URI ignored, and all of them are synchronized on
 * the provider instance.
 */
package calbelia.mafamily.dbl.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mofind.android.base.L;

public class EZoneProvider extends ContentProvider {

	public final static Uri EZONE_URI = Uri
			.parse("content://calbelia.mafamily.dbl.provider.EZoneProvider");
	/**
	 * _cid, _fid and _uid are required; latitude, longitude and radius are nullable TEXT, so an
	 * ascending sort on _radius puts "100" before "90"; _enabled is 1 when left out of an insert.
	 */
	public final static String ID = "_id", UID = "_uid", FID = "_fid",
			CID = "_cid", LATITUDE = "_latitude", LONGITUDE = "_longitude",
			RADIUS = "_radius",ENABLED="_enabled",FENCENAME="_fenceName";
	public final static String EZONE_TABLE = "ezoneTable";

	private SQLiteDatabase dbRead;
	private SQLiteDatabase dbWrite;

	@Override
	public boolean onCreate() {

		boolean ret = true;

		// Opening both handles here runs DBMain's create or upgrade step; an exception is logged
		// and onCreate returns false.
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

		return sd.delete(EZONE_TABLE, selection, selectionArgs);
	}

	@Override
	public synchronized String getType(Uri uri) {
		return null;
	}

	/**
	 * Returns the request URI whether or not SQLite stored the row; the new row id is not passed
	 * back.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		DBMain dbm = DBMain.getInstance(getContext());
		SQLiteDatabase sd = dbm.getWritableDatabase();
		sd.insert(EZONE_TABLE, null, values);
		return uri;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		DBMain db = DBMain.getInstance(getContext());
		SQLiteDatabase sd = db.getReadableDatabase();

		return sd.query(EZONE_TABLE, projection, selection, selectionArgs,
				null, null, sortOrder);

	}

	/**
	 * Only the columns present in values change, the rest keep their stored contents; returns the
	 * number of rows changed.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		DBMain dbm = DBMain.getInstance(getContext());
		SQLiteDatabase sd = dbm.getWritableDatabase();

		return sd.update(EZONE_TABLE, values, selection, selectionArgs);
	}
}
