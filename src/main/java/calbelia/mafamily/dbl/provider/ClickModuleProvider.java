/*
 * Exposes clickModuleTable in the maSQL database, rows of a uid, a time text, a set of integer
 * counters, an added-member uid and a channel code. Calls go through the DBMain singleton with the
 * URI ignored, and selection, values and sort order pass straight to the table. Unlike its
 * siblings, insert reports failure by returning null, and no method here is synchronized.
 */
package calbelia.mafamily.dbl.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mofind.android.base.L;

public class ClickModuleProvider extends ContentProvider {
	public final static Uri CLICKMODULE_URI = Uri.parse("content://calbelia.mafamily.dbl.provider.ClickModuleProvider");
	/**
	 * Together with ADDMEMBER_UID these name every clickModuleTable column; all twenty besides _id
	 * are NOT NULL without defaults, so a ContentValues must hold each of them, counters included,
	 * for an insert to succeed.
	 */
	public final static String ID="_id",UID="_uid",CURRENT_TIME="_current_time",APPDETAILS_TIMES="_appdetails_times",
			LOCATION_TIMES="_location_times",TRACK_TIMES="_track_times",CHAT_TIMES="_chat_times",LOCK_TIMES="_lock_times"
			,ADDLOCK_TIMES="_addlock_times",ELE_TIMES="_ele_times",UPDATEHEADPIC_TIMES="_updateheadpic_times"
			,UPDATENICKNAME_TIMES="_updatenickname_times",SHAREQQ_TIMES="_shareqq_times",SHAREMICRO_TIMES="_sharemicro_times"
			,SHAREQZONE_TIMES="_shareqzone_times",SHAREFRIENDS_TIMES="_sharefriends_times",SHAREWEB_TIMES="_shareweb_times"
			,SHARESHORTMSG_TIMES="_shareshortmsg_times",LAUNCH_TIMES="_launch_times",CHANNELCODE="_channelcode";
	/**
	 * Declared apart from the list above, but it is likewise a required text column.
	 */
	public final static String ADDMEMBER_UID="_addmember_uid";
	private SQLiteDatabase dbRead; 
	private SQLiteDatabase dbWrite; 
	public final static String CLICKMODULE_TABLE = "clickModuleTable";
	
	@Override
	public boolean onCreate() {

        boolean ret = true;
        
        try {
        	// Opening here triggers DBMain's create or upgrade step; an exception is logged and
        	// onCreate returns false.
        	dbRead = DBMain.getInstance(getContext()).getReadableDatabase();
        	dbWrite = DBMain.getInstance(getContext()).getWritableDatabase();
        } catch (Exception ex) {
        	L.e("maf", "error--", ex);
            ret = false;
        }
        
        return ret;
	}

	/**
	 * Returns the number of rows removed; a null selection clears the whole table.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		DBMain dbm = DBMain.getInstance(getContext());
        SQLiteDatabase sd = dbm.getWritableDatabase();
        return sd.delete(CLICKMODULE_TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * SQLiteDatabase.insert returns -1 when SQLite rejects the row, for example when _channelcode
	 * is absent, and that case becomes a null URI; on success the caller's URI, not one with the
	 * new row id, comes back.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		DBMain dbm = DBMain.getInstance(getContext());
        SQLiteDatabase sd = dbm.getWritableDatabase();
        if (sd.insert(CLICKMODULE_TABLE, null, values) == -1)
        	return null;
        return uri;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		 DBMain db = DBMain.getInstance(getContext());
	     SQLiteDatabase sd = db.getReadableDatabase();
	        
	     return sd.query(CLICKMODULE_TABLE, projection, selection, selectionArgs, null, null, sortOrder);        
	}

	/**
	 * Stored counters are overwritten with the given values, not incremented, so a caller adding
	 * to a count must read it first; returns the number of rows changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		DBMain dbm = DBMain.getInstance(getContext());
        SQLiteDatabase sd = dbm.getWritableDatabase();
        return sd.update(CLICKMODULE_TABLE, values, selection, selectionArgs);
	}
}
