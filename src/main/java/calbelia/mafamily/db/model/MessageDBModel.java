package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.dbl.provider.DBMain;
import calbelia.mafamily.entity.MessageBean;

/**
 * The family chat history, kept in msgTable for reading while offline. The table has no
 * provider, so this goes to DBMain directly. A message is identified by its family (_fid) and its
 * server-assigned _cid; each is stored once.
 */
public class MessageDBModel {
	public final static String MSG_TABLE = "msgTable";
	public final static String ID = "_id", CID = "_cid", FID = "_fid", UID = "_uid",
			UNICKNAME = "_unickname", TIME = "_time", SORT = "_sort", TEXT = "_text",
			VOICE_PATH = "_voice_path", VOICE_MINS = "_voice_mins", IMAGE_PATH = "_image_path",
			IMAGE_PREVIEW_PATH = "_image_preview_path";

	/**
	 * Stores one message unless the family already has a message with its cid. A message without
	 * cid, fid or uid is not stored (the columns are NOT NULL).
	 */
	public static synchronized void insertMessage(Context context, MessageBean msg) {
		if (msg == null || msg.getCid() == null || msg.getFid() == null || msg.getUid() == null) {
			return;
		}
		try {
			SQLiteDatabase db = DBMain.getInstance(context).getWritableDatabase();
			// exists() and then insert is a check followed by an act; it stays consistent only
			// because every writer in this class holds the class lock.
			if (!exists(db, msg.getFid(), msg.getCid())) {
				db.insert(MSG_TABLE, null, toValues(msg));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Stores the messages in one transaction, skipping those whose cid the family already has
	 * (a history page usually overlaps what is stored).
	 */
	public static synchronized void insertMessageList(Context context, List<MessageBean> msgs) {
		if (msgs == null || msgs.isEmpty()) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = DBMain.getInstance(context).getWritableDatabase();
			// The whole page is one transaction: its inserts become visible together, and an
			// exception on any message rolls back the whole page.
			db.beginTransaction();
			for (MessageBean msg : msgs) {
				if (msg == null || msg.getCid() == null || msg.getFid() == null
						|| msg.getUid() == null) {
					// An incomplete message is skipped without ending the batch.
					continue;
				}
				// exists() runs on the same connection inside the transaction, so it sees rows
				// inserted earlier in this loop. A page that lists one cid twice stores it once.
				if (!exists(db, msg.getFid(), msg.getCid())) {
					db.insert(MSG_TABLE, null, toValues(msg));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			// inTransaction() covers a failing beginTransaction(), so endTransaction() is never
			// called without an open transaction. Without setTransactionSuccessful() this rolls
			// back.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Writes the message's voice file path to its stored row. Nothing happens when the message is
	 * not stored yet or has no path.
	 */
	public static synchronized void updataMessageVoicePath(Context context, MessageBean msg) {
		if (msg == null || msg.getCid() == null || msg.getVoice_path() == null) {
			return;
		}
		try {
			SQLiteDatabase db = DBMain.getInstance(context).getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(VOICE_PATH, msg.getVoice_path());
			// Without a fid the update matches that cid in every family, so each stored message
			// with that cid gets the path.
			if (msg.getFid() != null) {
				db.update(MSG_TABLE, cv, CID + "=? AND " + FID + "=?",
						new String[] { msg.getCid(), msg.getFid() });
			} else {
				db.update(MSG_TABLE, cv, CID + "=?", new String[] { msg.getCid() });
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The family's stored messages in ascending cid order (oldest first); an empty list when none
	 * are stored and null when the database cannot be read.
	 */
	public static synchronized List<MessageBean> loadMessage(Context context, String fid) {
		if (fid == null) {
			return null;
		}
		List<MessageBean> res = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBMain.getInstance(context).getReadableDatabase();
			// cid is text, so it is cast to sort numerically: "10" comes after "9", where text
			// order would put it first. _id breaks ties between equal cids.
			cursor = db.query(MSG_TABLE, null, FID + "=?", new String[] { fid }, null, null,
					"CAST(" + CID + " AS INTEGER) ASC, " + ID + " ASC");
			res = new ArrayList<MessageBean>();
			if (cursor.moveToFirst()) {
				int cidID = cursor.getColumnIndex(CID);
				int fidID = cursor.getColumnIndex(FID);
				int uidID = cursor.getColumnIndex(UID);
				int nickID = cursor.getColumnIndex(UNICKNAME);
				int timeID = cursor.getColumnIndex(TIME);
				int sortID = cursor.getColumnIndex(SORT);
				int textID = cursor.getColumnIndex(TEXT);
				int voiceID = cursor.getColumnIndex(VOICE_PATH);
				int minsID = cursor.getColumnIndex(VOICE_MINS);
				int imageID = cursor.getColumnIndex(IMAGE_PATH);
				int previewID = cursor.getColumnIndex(IMAGE_PREVIEW_PATH);
				do {
					MessageBean msg = new MessageBean(cursor.getString(sortID));
					msg.setCid(cursor.getString(cidID));
					msg.setFid(cursor.getString(fidID));
					msg.setUid(cursor.getString(uidID));
					msg.setUnickname(cursor.getString(nickID));
					msg.setTime(cursor.getString(timeID));
					msg.setText(cursor.getString(textID));
					msg.setVoice_path(cursor.getString(voiceID));
					msg.setVoice_mins(cursor.getString(minsID));
					msg.setImage_path(cursor.getString(imageID));
					msg.setImage_preview_path(cursor.getString(previewID));
					res.add(msg);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			res = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * Limit "1" because only presence matters. It runs on the caller's db so it sees uncommitted
	 * rows of the caller's transaction; exceptions go to the caller.
	 */
	private static boolean exists(SQLiteDatabase db, String fid, String cid) {
		Cursor cursor = null;
		try {
			cursor = db.query(MSG_TABLE, new String[] { ID }, CID + "=? AND " + FID + "=?",
					new String[] { cid, fid }, null, null, null, "1");
			return cursor.moveToFirst();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Optional fields may be null and are stored as NULL; cid, fid and uid are checked non-null by
	 * every caller before this is reached.
	 */
	private static ContentValues toValues(MessageBean msg) {
		ContentValues cv = new ContentValues();
		cv.put(CID, msg.getCid());
		cv.put(FID, msg.getFid());
		cv.put(UID, msg.getUid());
		cv.put(UNICKNAME, msg.getUnickname());
		cv.put(TIME, msg.getTime());
		cv.put(SORT, msg.getSort());
		cv.put(TEXT, msg.getText());
		cv.put(VOICE_PATH, msg.getVoice_path());
		cv.put(VOICE_MINS, msg.getVoice_mins());
		cv.put(IMAGE_PATH, msg.getImage_path());
		cv.put(IMAGE_PREVIEW_PATH, msg.getImage_preview_path());
		return cv;
	}
}
