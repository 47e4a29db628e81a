/*
 * Reads and writes the profile record behind SelfProvider.SELF_URI, mapping provider columns
 * prefixed "_my_" to plain map keys such as "uid" and "name". queryInfoAll and querySelfData read
 * it. updateData picks update or insert depending on whether a row already exists, and
 * deleteSelfTable empties the table. Each read catches all exceptions and closes its cursor in
 * finally.
 */
package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

import calbelia.mafamily.dbl.provider.SelfProvider;

public class SelfModel {
	/**
	 * Holds the last map built by queryInfoAll and is kept between calls. A null cursor therefore
	 * returns the previous map, or null before the first successful read.
	 */
	private HashMap<String, String> selfMap;
	private Context mContext;

	public SelfModel(Context c) {
		this.mContext = c;
	}

	/**
	 * Every row writes the same ten keys, so with several rows the last row's values win. If an
	 * exception occurs mid-row, the keys put so far stay in the map and it is still returned.
	 */
	public HashMap<String, String> queryInfoAll() {
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					SelfProvider.SELF_URI, null, null, null, null);
			if (cursor != null) {
				selfMap = new HashMap<String, String>();
				if (cursor.moveToFirst()) {
					do {
						String uid = cursor.getString(cursor.getColumnIndex("_my_uid"));
						String fid = cursor.getString(cursor.getColumnIndex("_my_fid"));
						String urad = cursor.getString(cursor.getColumnIndex("_my_urad"));
						String frad = cursor.getString(cursor.getColumnIndex("_my_frad"));
						String irad= cursor.getString(cursor.getColumnIndex("_my_irad"));
						String name = cursor.getString(cursor.getColumnIndex("_my_name"));
						String role = cursor.getString(cursor.getColumnIndex("_my_role"));
						String phone = cursor.getString(cursor.getColumnIndex("_my_phone"));
						String lockpwd = cursor.getString(cursor.getColumnIndex("_my_lockpwd"));
						String avatar = cursor.getString(cursor.getColumnIndex("_my_avatar"));
						
						selfMap.put("uid", uid);
						selfMap.put("fid", fid);
						selfMap.put("name", name);
						selfMap.put("role", role);
						selfMap.put("avatar", avatar);
						selfMap.put("phone", phone);
						selfMap.put("lockpwd", lockpwd);
						selfMap.put("urad", urad);
						selfMap.put("frad", frad);
						selfMap.put("irad", irad);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return selfMap;
	}
	
	/**
	 * type is a provider column name such as "_my_name", not a map key. Only the first row is
	 * read. An empty table, a null cursor or any exception leaves the result null; getColumnIndex
	 * gives -1 for an unknown column.
	 */
	public String querySelfData(String type){
		String res = null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					SelfProvider.SELF_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int i = cursor.getColumnIndex(type);
					res = cursor.getString(i);
				}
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
	 * Any existing row sends infoMap to update, and an empty table sends it to insert. update only
	 * matches the row whose "_my_uid" equals infoMap's "uid", so a stored row under another uid
	 * stays unchanged and nothing is inserted.
	 */
	public void updateData(HashMap<String, String> infoMap) {
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					SelfProvider.SELF_URI, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					update(infoMap);
				} else {
					insert(infoMap);
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * A key missing from infoMap is stored as null, because HashMap.get returns null for it.
	 */
	public void insert(HashMap<String, String> infoMap) {
		ContentValues cv = new ContentValues();
		cv.put("_my_uid", infoMap.get("uid"));
		cv.put("_my_fid", infoMap.get("fid"));
		cv.put("_my_name", infoMap.get("name"));
		cv.put("_my_role", infoMap.get("role"));
		cv.put("_my_avatar", infoMap.get("avatar"));
		cv.put("_my_phone", infoMap.get("phone"));
		cv.put("_my_lockpwd", infoMap.get("lockpwd"));
		cv.put("_my_urad", infoMap.get("urad"));
		cv.put("_my_frad", infoMap.get("frad"));
		cv.put("_my_irad", infoMap.get("irad"));
		mContext.getContentResolver().insert(SelfProvider.SELF_URI, cv);
	}

	public void update( HashMap<String, String> infoMap) {
		ContentValues cv = new ContentValues();
		cv.put("_my_uid", infoMap.get("uid"));
		cv.put("_my_fid", infoMap.get("fid"));
		cv.put("_my_name", infoMap.get("name"));
		cv.put("_my_role", infoMap.get("role"));
		cv.put("_my_avatar", infoMap.get("avatar"));
		cv.put("_my_phone", infoMap.get("phone"));
		cv.put("_my_lockpwd", infoMap.get("lockpwd"));
		cv.put("_my_urad", infoMap.get("urad"));
		cv.put("_my_frad", infoMap.get("frad"));
		cv.put("_my_irad", infoMap.get("irad"));

		// The selection argument comes from the map being written, so the row is matched by the
		// incoming uid.
		mContext.getContentResolver().update(SelfProvider.SELF_URI, cv, "_my_uid" + "=?", new String[] { infoMap.get("uid") });
	}

	public void deleteSelfTable() {
		// A null selection deletes every row.
		mContext.getContentResolver().delete(SelfProvider.SELF_URI, null, null);
	}
}
