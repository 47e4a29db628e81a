package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.dbl.provider.DBMain;
import calbelia.mafamily.entity.MemberInfoEntity;

/**
 * The family members as the server sends them (server uid, urad key, name, phone, role, avatar),
 * kept in membersTable. The table has no provider, so this goes to DBMain directly.
 */
public class MembersModel {
	public final static String MEMBERS_TABLE = "membersTable";
	public final static String UID = "_uid", URAD = "_urad", NAME = "_name", PHONE = "_phone",
			ROLE = "_role", AVATAR = "_avatar";

	/**
	 * Stores the member under its server uid: the row of that uid is replaced, or added when
	 * there is none, so each sync leaves one current row per member. Missing values are stored
	 * as "" (the columns are NOT NULL); a member without uid is not stored.
	 */
	public static synchronized void insertMembers(Context context, MemberInfoEntity member) {
		// A member without a uid has no key to update against, so nothing is written for it.
		if (member == null || member.getUid() == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put(UID, member.getUid());
		cv.put(URAD, notNull(member.getUrad()));
		cv.put(NAME, notNull(member.getName()));
		cv.put(PHONE, notNull(member.getPhone()));
		cv.put(ROLE, notNull(member.getRole()));
		cv.put(AVATAR, notNull(member.getAvatar()));
		try {
			SQLiteDatabase db = DBMain.getInstance(context).getWritableDatabase();
			// Updating first and inserting only when no row matched keeps one row per uid. The
			// check and the insert are separate statements, so they stay inside this synchronized
			// method.
			int rows = db.update(MEMBERS_TABLE, cv, UID + "=?", new String[] { member.getUid() });
			if (rows <= 0) {
				db.insert(MEMBERS_TABLE, null, cv);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * All stored members in the order they were first stored; an empty list for an empty table
	 * and null when the database cannot be read.
	 */
	public static synchronized List<MemberInfoEntity> queryMembers(Context context) {
		List<MemberInfoEntity> res = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBMain.getInstance(context).getReadableDatabase();
			// An update rewrites values in place and keeps _id, so ordering by _id keeps the order
			// in which members were first stored.
			cursor = db.query(MEMBERS_TABLE, null, null, null, null, null, "_id ASC");
			res = new ArrayList<MemberInfoEntity>();
			if (cursor.moveToFirst()) {
				int uidID = cursor.getColumnIndex(UID);
				int uradID = cursor.getColumnIndex(URAD);
				int nameID = cursor.getColumnIndex(NAME);
				int phoneID = cursor.getColumnIndex(PHONE);
				int roleID = cursor.getColumnIndex(ROLE);
				int avatarID = cursor.getColumnIndex(AVATAR);
				do {
					// The constructor takes role before phone, which is the reverse of the column
					// reads here; keep this argument order.
					res.add(new MemberInfoEntity(cursor.getString(uidID), cursor.getString(uradID),
							cursor.getString(nameID), cursor.getString(roleID),
							cursor.getString(phoneID), cursor.getString(avatarID)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// A failure part way through drops the rows read so far, so callers can tell null
			// apart from an empty table.
			res = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
