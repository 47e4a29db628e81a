package calbelia.mafamily.dbl.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mofind.android.base.L;

/**
 * Provider over weekplanTable in DBMain's database. The uri is not matched: all calls act on
 * weekplanTable, and selection and arguments reach SQLite as given.
 */
public class WeekPlanProvider extends ContentProvider {

	public final static Uri WEEKPLAN_URI = Uri
			.parse("content://calbelia.mafamily.dbl.provider.WeekPlanProvider");
	public final static String ID = "_id", PLAN_ID = "_plan_id", FAMILY_ID = "_family_id",
			USER_ID = "_user_id", START_TIME = "_start_time", END_TIME = "_end_time",
			WEEK = "_week", ENABLED = "_enabled";
	public final static String WEEKPLAN_TABLE = "weekplanTable";

	/**
	 * These are assigned in onCreate only; each method below gets the database from DBMain
	 * instead.
	 */
	private SQLiteDatabase dbRead;
	private SQLiteDatabase dbWrite;

	@Override
	public boolean onCreate() {
		boolean ret = true;

		// A failure to open either handle is logged and turns onCreate's result into false.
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

		// A null selection deletes the whole plan table.
		return sd.delete(WEEKPLAN_TABLE, selection, selectionArgs);
	}

	@Override
	public synchronized String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		DBMain dbm = DBMain.getInstance(getContext());
		SQLiteDatabase sd = dbm.getWritableDatabase();

		// The returned uri is the input uri, not one naming the new row, and an insert that fails
		// (-1) goes unreported.
		sd.insert(WEEKPLAN_TABLE, null, values);

		return uri;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		DBMain db = DBMain.getInstance(getContext());
		SQLiteDatabase sd = db.getReadableDatabase();

		// No notification uri is set and no change is notified, so observers of WEEKPLAN_URI see
		// no updates.
		return sd.query(WEEKPLAN_TABLE, projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		DBMain dbm = DBMain.getInstance(getContext());
		SQLiteDatabase sd = dbm.getWritableDatabase();

		return sd.update(WEEKPLAN_TABLE, values, selection, selectionArgs);
	}
}
