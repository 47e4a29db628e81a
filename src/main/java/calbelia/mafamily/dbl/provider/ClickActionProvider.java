/*
 * Serves clickTable of the maSQL database as a content provider, a table of _id plus the integers
 * _click_num and _action_num. All operations go through the DBMain singleton, ignore their URI
 * argument and forward selection, values and sort order; they are synchronized, so calls on one
 * instance never overlap.
 */
package calbelia.mafamily.dbl.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mofind.android.base.L;

public class ClickActionProvider extends ContentProvider{
	
	/**
	 * Same field name as ActionProvider.ACTION_URI but a different authority, so qualify it by
	 * class when both are in use.
	 */
	public final static Uri ACTION_URI = Uri.parse("content://calbelia.mafamily.dbl.provider.ClickActionProvider");
	/**
	 * Both count columns are INTEGER NOT NULL, so an insert missing either is rejected by SQLite.
	 */
	public final static String ID="_id",ACTION_NUM = "_action_num",CLICK_NUM = "_click_num";
	
	private DBMain dbMain;
	private SQLiteDatabase dbRead; 
	private SQLiteDatabase dbWrite; 
	public final static String CLICK_TABLE = "clickTable";
	
	@Override
	public boolean onCreate() {

        boolean ret = true;
        
        // Any failure opening the database is logged and makes onCreate return false.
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
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		DBMain dbm = DBMain.getInstance(getContext());
        SQLiteDatabase sd = dbm.getWritableDatabase();

        return sd.delete(CLICK_TABLE, selection, selectionArgs);
	}

	@Override
	public synchronized String getType(Uri uri) {
		return null;
	}

	/**
	 * The caller's URI comes back even when SQLite rejects the row, because the row id from insert
	 * is not checked.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		DBMain dbm = DBMain.getInstance(getContext());
        SQLiteDatabase sd = dbm.getWritableDatabase();
        sd.insert(CLICK_TABLE, null, values);
        return uri;
	}
	/**
	 * Nothing in the URI narrows the result; only selection and selectionArgs filter clickTable
	 * rows.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		 DBMain db = DBMain.getInstance(getContext());
	     SQLiteDatabase sd = db.getReadableDatabase();
	        
	     return sd.query(CLICK_TABLE, projection, selection, selectionArgs, null, null, sortOrder);        
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		DBMain dbm = DBMain.getInstance(getContext());
        SQLiteDatabase sd = dbm.getWritableDatabase();

        return sd.update(CLICK_TABLE, values, selection, selectionArgs);
	}

}
