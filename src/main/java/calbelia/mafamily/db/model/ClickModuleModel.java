package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import calbelia.mafamily.dbl.provider.ClickModuleProvider;
import calbelia.mafamily.utils.PhoneInfoUtils;
import calbelia.mafamily.utils.SPUtils;

/**
 * Per-user counters of the points/task modules, kept in clickModuleTable through
 * ClickModuleProvider: one row per _uid (the server uid, SP "myuid") with one _*_times column per
 * module and the phone number of the last member added. The counters are what has not been
 * reported yet: after a successful upload the table is emptied and a fresh zero row is added.
 */
public class ClickModuleModel {
	private Context mContext;

	/**
	 * The counter columns callers may name. Other names are refused, since a column name cannot
	 * be passed as an SQL parameter.
	 */
	private static final String[] TIMES_COLUMNS = { ClickModuleProvider.APPDETAILS_TIMES,
			ClickModuleProvider.LOCATION_TIMES, ClickModuleProvider.TRACK_TIMES,
			ClickModuleProvider.CHAT_TIMES, ClickModuleProvider.LOCK_TIMES,
			ClickModuleProvider.ADDLOCK_TIMES, ClickModuleProvider.ELE_TIMES,
			ClickModuleProvider.UPDATEHEADPIC_TIMES, ClickModuleProvider.UPDATENICKNAME_TIMES,
			ClickModuleProvider.SHAREQQ_TIMES, ClickModuleProvider.SHAREMICRO_TIMES,
			ClickModuleProvider.SHAREQZONE_TIMES, ClickModuleProvider.SHAREFRIENDS_TIMES,
			ClickModuleProvider.SHAREWEB_TIMES, ClickModuleProvider.SHARESHORTMSG_TIMES,
			ClickModuleProvider.LAUNCH_TIMES };

	public ClickModuleModel(Context c) {
		this.mContext = c;
	}

	private static boolean isTimesColumn(String column) {
		for (String c : TIMES_COLUMNS) {
			if (c.equals(column)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The counter of this module for uid; 0 when uid has no row, the column is unknown or the
	 * query fails.
	 */
	public int getClickTimes(String column, String uid) {
		// Returns 0 for a null uid or an unlisted column without querying.
		if (!isTimesColumn(column) || uid == null) {
			return 0;
		}
		int times = 0;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(ClickModuleProvider.CLICKMODULE_URI,
					new String[] { column }, ClickModuleProvider.UID + "=?", new String[] { uid },
					ClickModuleProvider.ID + " DESC");
			if (cursor != null && cursor.moveToFirst()) {
				// Index 0 is the single column asked for.
				times = cursor.getInt(0);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return times;
	}

	/**
	 * Sets the counter of this module for uid, adding a zero row for uid first when it has none.
	 * An unknown column changes nothing.
	 */
	public void updateClickTimes(String column, String uid, int times) {
		if (!isTimesColumn(column) || uid == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put(column, times);
		update(uid, cv);
	}

	/**
	 * The phone number of the member last added by uid, or null when there is none.
	 */
	public String getAddTel(String uid) {
		if (uid == null) {
			return null;
		}
		String tel = null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(ClickModuleProvider.CLICKMODULE_URI,
					new String[] { ClickModuleProvider.ADDMEMBER_UID },
					ClickModuleProvider.UID + "=?", new String[] { uid },
					ClickModuleProvider.ID + " DESC");
			if (cursor != null && cursor.moveToFirst()) {
				// May be "" rather than null, since updateAddTel stores a null tel as "".
				tel = cursor.getString(0);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tel;
	}

	/**
	 * Records tel as the member just added by uid.
	 */
	public void updateAddTel(String tel, String uid) {
		if (uid == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		// A null tel is stored as "".
		cv.put(ClickModuleProvider.ADDMEMBER_UID, tel == null ? "" : tel);
		update(uid, cv);
	}

	/**
	 * Removes every row, for all users.
	 */
	public void deleteClickModuleTable() {
		mContext.getContentResolver().delete(ClickModuleProvider.CLICKMODULE_URI, null, null);
	}

	/**
	 * Adds a row with all counters at zero for the signed-in user (SP "myuid").
	 */
	public void insertAction() {
		// A null uid from SP is stored as "" by insertZeroRow.
		insertZeroRow(SPUtils.getMySelf("myuid"));
	}

	/**
	 * Sets the given columns on every row of uid. When uid has no row, a zero row is added and the
	 * update is applied again, so only the given columns differ from zero. For example,
	 * updateClickTimes(CHAT_TIMES, "42", 3) on an empty table gives one row for uid 42 with chat
	 * count 3 and all other counters 0.
	 */
	private void update(String uid, ContentValues cv) {
		int rows = mContext.getContentResolver().update(ClickModuleProvider.CLICKMODULE_URI, cv,
				ClickModuleProvider.UID + "=?", new String[] { uid });
		if (rows <= 0) {
			insertZeroRow(uid);
			mContext.getContentResolver().update(ClickModuleProvider.CLICKMODULE_URI, cv,
					ClickModuleProvider.UID + "=?", new String[] { uid });
		}
	}

	private void insertZeroRow(String uid) {
		ContentValues cv = new ContentValues();
		cv.put(ClickModuleProvider.UID, uid == null ? "" : uid);
		// Written only when the row is created, in local time; later updates do not change it.
		cv.put(ClickModuleProvider.CURRENT_TIME,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
		for (String column : TIMES_COLUMNS) {
			cv.put(column, 0);
		}
		cv.put(ClickModuleProvider.ADDMEMBER_UID, "");
		String channel = PhoneInfoUtils.getVersionChannel(mContext);
		// A null channel is stored as "".
		cv.put(ClickModuleProvider.CHANNELCODE, channel == null ? "" : channel);
		mContext.getContentResolver().insert(ClickModuleProvider.CLICKMODULE_URI, cv);
	}
}
