package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.dbl.provider.ClickActionProvider;
import calbelia.mafamily.entity.ClickActionEntity;

/**
 * Click counts per function tag, kept in clickTable through ClickActionProvider: one row per
 * _action_num holding its _click_num.
 */
public class ActionModel {
	private Context mContext;

	public ActionModel(Context c) {
		this.mContext = c;
	}

	/**
	 * The rows of this tag, oldest first. An empty list when the tag has no row or the query
	 * fails.
	 */
	public List<ClickActionEntity> getCount(int actionNum) {
		// Never null; the caller gets at least an empty list.
		List<ClickActionEntity> res = new ArrayList<ClickActionEntity>();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(ClickActionProvider.ACTION_URI,
					new String[] { ClickActionProvider.ACTION_NUM, ClickActionProvider.CLICK_NUM },
					ClickActionProvider.ACTION_NUM + "=?",
					new String[] { String.valueOf(actionNum) }, ClickActionProvider.ID + " ASC");
			if (cursor != null && cursor.moveToFirst()) {
				int numID = cursor.getColumnIndex(ClickActionProvider.ACTION_NUM);
				int clickID = cursor.getColumnIndex(ClickActionProvider.CLICK_NUM);
				do {
					res.add(new ClickActionEntity(cursor.getString(numID), cursor.getInt(clickID)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * Stores the count of the entity's tag: the tag's row is updated, or added when the tag has
	 * none yet. Writing the same entity twice leaves one row with that count.
	 */
	public void insertClickTimes(ClickActionEntity action) {
		ContentValues cv = new ContentValues();
		cv.put(ClickActionProvider.ACTION_NUM, action.getActionNum());
		cv.put(ClickActionProvider.CLICK_NUM, action.getCount());
		// Updates every row of the tag first. If several rows exist, all of them get the count.
		int rows = mContext.getContentResolver().update(ClickActionProvider.ACTION_URI, cv,
				ClickActionProvider.ACTION_NUM + "=?", new String[] { action.getActionNum() });
		// A new row is added only when no row matched.
		if (rows <= 0) {
			mContext.getContentResolver().insert(ClickActionProvider.ACTION_URI, cv);
		}
	}
}
