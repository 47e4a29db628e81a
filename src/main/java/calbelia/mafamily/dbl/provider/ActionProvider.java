/*
 * Exposes actionTable of the shared maSQL database as a content provider. Every call ignores the
 * URI it is given and runs the selection, values and sort order straight against that one table
 * through the DBMain singleton, so callers write plain SQL WHERE clauses over the _id,
 * _start_time, _end_time and _action_num columns. The static addColumn helper changes the same
 * table's layout outside the provider path.
 */
package calbelia.mafamily.dbl.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mofind.android.base.L;

public class ActionProvider extends ContentProvider{
	
	/**
	 * No path segment of this URI is parsed, so an id appended to it does not narrow any
	 * operation.
	 */
	public final static Uri ACTION_URI = Uri.parse("content://calbelia.mafamily.dbl.provider.ActionProvider");
	/**
	 * These match the actionTable columns built in DBMain.onCreate; all but _id are NOT NULL, so
	 * an insert must supply _start_time, _end_time and _action_num.
	 */
	public final static String ID="_id",START_TIME = "_start_time",END_TIME = "_end_time",ACTION_NUM= "_action_num";
	private final String TAG = ActionProvider.class.getSimpleName();
	
	private SQLiteDatabase dbRead; 
	private SQLiteDatabase dbWrite; 
	public final static String ACTION_TABLE = "actionTable";
	
	@Override
	public boolean onCreate() {
		
        boolean ret = true;
        
        // Opening both handles here makes DBMain create or upgrade the file when the provider
        // starts; any failure is logged and reported as false instead of thrown.
        try {
        	dbRead = DBMain.getInstance(getContext()).getReadableDatabase();
        	dbWrite = DBMain.getInstance(getContext()).getWritableDatabase();
        } catch (Exception ex) {
        	L.e("maf", "error--", ex);
            ret = false;
        }
        
        return ret;
	}

	/**
	 * Synchronized, so calls on this provider run one at a time; returns the count from
	 * SQLiteDatabase.delete, and a null selection removes every row.
	 */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		DBMain dbm = DBMain.getInstance(getContext());
        SQLiteDatabase sd = dbm.getWritableDatabase();

        return sd.delete(ACTION_TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Returns the caller's URI whatever the outcome; the new row id, or -1 when a NOT NULL column
	 * such as _action_num is missing, is not passed back.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		DBMain dbm = DBMain.getInstance(getContext());
        SQLiteDatabase sd = dbm.getWritableDatabase();
        sd.insert(ACTION_TABLE, null, values);
        return uri;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		 DBMain db = DBMain.getInstance(getContext());
	     SQLiteDatabase sd = db.getReadableDatabase();
	        
	     return sd.query(ACTION_TABLE, projection, selection, selectionArgs, null, null, sortOrder);

	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		DBMain dbm = DBMain.getInstance(getContext());
        SQLiteDatabase sd = dbm.getWritableDatabase();

        return sd.update(ACTION_TABLE, values, selection, selectionArgs);
	}

    /**
     * Joins the three arguments with single spaces, e.g. ("_flag", "INTEGER", "DEFAULT 0") runs
     * ALTER TABLE actionTable ADD COLUMN _flag INTEGER DEFAULT 0;. The column is not in
     * DBMain.onCreate, so DBMain.onUpgrade, which copies only columns the rebuilt table has, drops
     * it on the next version change.
     */
    public static void addColumn(final Context context, final String ColumnName,
            final String ColumnType, final String AdditionalDetails) {

        DBMain db = DBMain.getInstance(context);
        SQLiteDatabase sd = db.getReadableDatabase();
        sd.execSQL("ALTER TABLE actionTable ADD COLUMN " + ColumnName + " " + ColumnType + " "+ AdditionalDetails + ";");

    }
}
