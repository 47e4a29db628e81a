package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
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

	/**
	 * The plan that locks the phone at {@code now}, or null: see {@link #isActive}.
	 */
	public static WeekPlanBean getActivePlan(Context c, Calendar now) {
		List<WeekPlanBean> plans = queryAll(c);
		if (plans != null) {
			for (WeekPlanBean plan : plans) {
				if (isActive(plan, now)) {
					return plan;
				}
			}
		}
		return null;
	}

	/**
	 * A plan locks while it is enabled ("1"), today is one of its days (week holds the digits
	 * 1 = Monday ... 7 = Sunday, e.g. "12345") and the time of day is from its start up to its stop
	 * ("HHmm" or "HH:mm"; a stop before the start runs past midnight).
	 */
	public static boolean isActive(WeekPlanBean plan, Calendar now) {
		if (!"1".equals(plan.getEnabled()) || plan.getWeek() == null) {
			return false;
		}
		int day = now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : now.get(Calendar.DAY_OF_WEEK) - 1;
		if (plan.getWeek().indexOf((char) ('0' + day)) < 0) {
			return false;
		}
		int start = minutes(plan.getStart_time());
		int stop = minutes(plan.getEnd_time());
		if (start < 0 || stop < 0 || start == stop) {
			return false;
		}
		int m = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		return start < stop ? m >= start && m < stop : m >= start || m < stop;
	}

	/** "HHmm" or "HH:mm" as minutes of the day; -1 when unreadable */
	private static int minutes(String hhmm) {
		String t = hhmm == null ? "" : hhmm.replace(":", "").trim();
		if (t.length() != 4) {
			return -1;
		}
		try {
			int h = Integer.parseInt(t.substring(0, 2));
			int m = Integer.parseInt(t.substring(2));
			return h < 24 && m < 60 ? h * 60 + m : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

}
