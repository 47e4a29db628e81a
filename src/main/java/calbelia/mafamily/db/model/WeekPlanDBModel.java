package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.dbl.provider.WeekPlanProvider;
import calbelia.mafamily.entity.WeekPlanBean;

public class WeekPlanDBModel {

	/**
	 * Each call adds a row; nothing replaces an existing plan with the same _plan_id.
	 */
	public static void insertPlan(Context context, WeekPlanBean plan) {
		ContentValues cv = new ContentValues();
		cv.put("_plan_id", plan.getPlan_id());
		cv.put("_family_id", plan.getFamily_id());
		cv.put("_user_id", plan.getUser_id());
		cv.put("_start_time", plan.getStart_time());
		cv.put("_end_time", plan.getEnd_time());
		cv.put("_week", plan.getWeek());
		cv.put("_enabled", plan.getEnabled());
		context.getContentResolver().insert(WeekPlanProvider.WEEKPLAN_URI, cv);
	}

	/**
	 * Removes every plan row for all users and families.
	 */
	public static void clear(Context context) {
		context.getContentResolver().delete(WeekPlanProvider.WEEKPLAN_URI, null, null);
	}

	/**
	 * Returns null when the query yields no cursor and an empty list for an empty table. All
	 * columns come back as strings. The cursor is closed only after the loop completes.
	 */
	public static List<WeekPlanBean> queryAll(Context c) {
		List<WeekPlanBean> planList = null;
		Cursor cursor = c.getContentResolver().query(WeekPlanProvider.WEEKPLAN_URI, null, null, null, null);
		if (cursor != null) {
			planList = new ArrayList<WeekPlanBean>();
			if (cursor.moveToFirst()) {
				do {
					WeekPlanBean plan = new WeekPlanBean();
					plan.setPlan_id(cursor.getString(cursor.getColumnIndex("_plan_id")));
					plan.setFamily_id(cursor.getString(cursor.getColumnIndex("_family_id")));
					plan.setUser_id(cursor.getString(cursor.getColumnIndex("_user_id")));
					plan.setStart_time(cursor.getString(cursor.getColumnIndex("_start_time")));
					plan.setEnd_time(cursor.getString(cursor.getColumnIndex("_end_time")));
					plan.setWeek(cursor.getString(cursor.getColumnIndex("_week")));
					plan.setEnabled(cursor.getString(cursor.getColumnIndex("_enabled")));
					planList.add(plan);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return planList;
	}

}
