/*
 * Owns the single SQLite file maSQL that every provider in this package reads and writes.
 * getInstance lazily builds one shared SQLiteOpenHelper, which calls onCreate to build fifteen
 * tables when the file is new and onUpgrade when its stored version is below 30. onUpgrade
 * rebuilds every table from onCreate's definitions and copies back the columns both layouts share,
 * so onCreate holds the current schema.
 */
package calbelia.mafamily.dbl.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DBMain extends SQLiteOpenHelper {
	public final static String DATABASE_NAME = "maSQL";

	/**
	 * Created on the first getInstance and never replaced, since destoryInstance closes it without
	 * clearing this field.
	 */
	private static DBMain instance;

	private DBMain(Context context) {
		// Version 30 is stored in the file; raising it makes SQLiteOpenHelper run onUpgrade on
		// existing installs the next time the database is opened.
		super(context, DATABASE_NAME, null, 30);
	}

	/**
	 * Synchronized so two threads starting at once cannot build two helpers; only the first
	 * caller's Context is used and later ones are ignored.
	 */
	public synchronized static DBMain getInstance(Context context) {
		if (instance == null) {
			instance = new DBMain(context);
		}

		return instance;
	}

	/**
	 * Each statement uses IF NOT EXISTS, so onUpgrade can call this again after renaming the old
	 * tables. No table references another, so the creation order does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS userTable(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_uid TEXT NOT NULL," + "_fid TEXT NOT NULL," + "_nickname TEXT," + "_icon TEXT,"
				+ "_birthday TEXT," + "_gender TEXT,"
				+ "_role TEXT NOT NULL," + "_telephone TEXT NOT NULL,"
				+ "_sclockpwd TEXT,"+"_ecallnum TEXT,"+"_weeknum TEXT,"+"_sclockstate TEXT,"+"_durationTime TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS weekplanTable(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_plan_id TEXT NOT NULL," + "_family_id TEXT NOT NULL,"
				+ "_user_id TEXT NOT NULL," + "_start_time TEXT NOT NULL,"
				+ "_end_time TEXT NOT NULL," + "_week TEXT NOT NULL,"
				+ "_enabled TEXT NOT NULL)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS actionTable(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_start_time TEXT NOT NULL," + "_end_time TEXT NOT NULL," + "_action_num INTEGER NOT NULL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS clickTable(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_click_num INTEGER NOT NULL," + "_action_num INTEGER NOT NULL)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS appTable("+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_uid TEXT NOT NULL,"+ "_fid TEXT NOT NULL,"+ "_app_name TEXT NOT NULL," + "_start_time TEXT NOT NULL,"
				+ "_end_time TEXT NOT NULL,"+"_date TEXT NOT NULL,"+"_package_name TEXT NOT NULL)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS msgTable("+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+"_cid TEXT NOT NULL,"
				+ "_fid TEXT NOT NULL,"+ "_uid TEXT NOT NULL," + "_unickname TEXT,"
				+ "_time TEXT ,"+"_sort TEXT ,"+ "_text TEXT ,"+ "_voice_path TEXT," 
				+ "_voice_mins TEXT,"+"_image_path TEXT,"+"_image_preview_path TEXT)");
		
		// _enabled is the only column with a default in this schema, so ezone rows inserted
		// without it start as 1.
		db.execSQL("CREATE TABLE IF NOT EXISTS ezoneTable("+"_id INTEGER PRIMARY KEY AUTOINCREMENT," + "_cid TEXT NOT NULL,"
				+ "_fid TEXT NOT NULL," + "_uid TEXT NOT NULL," + "_latitude TEXT ," + "_longitude TEXT ,"
				+ "_radius TEXT ,"+"_enabled integer default 1,"+"_fenceName TEXT)");
				
		db.execSQL("CREATE TABLE IF NOT EXISTS trackTable(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_fid TEXT NOT NULL," + "_uid TEXT NOT NULL," + "_latitude TEXT NOT NULL," 
				+ "_longitude TEXT NOT NULL,"+ "_current_time TEXT NOT NULL,"+ "_locate_type TEXT NOT NULL)");
		
		// Every column except _id is NOT NULL with no default; ClickModuleProvider.insert turns
		// the resulting -1 on a missing field into a null URI.
		db.execSQL("CREATE TABLE IF NOT EXISTS clickModuleTable("+"_id INTEGER PRIMARY KEY AUTOINCREMENT," + "_uid TEXT NOT NULL,"
				+ "_current_time TEXT NOT NULL," + "_appdetails_times INTEGER NOT NULL,"
				+ "_location_times INTEGER NOT NULL," + "_track_times INTEGER NOT NULL,"
				+ "_chat_times INTEGER NOT NULL,"+"_lock_times INTEGER NOT NULL,"
				+ "_addlock_times INTEGER NOT NULL,"+ "_ele_times INTEGER NOT NULL,"
				+ "_updateheadpic_times INTEGER NOT NULL,"+ "_updatenickname_times INTEGER NOT NULL,"
				+"_shareqq_times INTEGER NOT NULL," + "_sharemicro_times INTEGER NOT NULL,"
				+ "_shareqzone_times INTEGER NOT NULL," + "_sharefriends_times INTEGER NOT NULL," 
				+ "_shareweb_times INTEGER NOT NULL,"+ "_shareshortmsg_times INTEGER NOT NULL,"+ "_launch_times INTEGER NOT NULL,"
				+ "_addmember_uid TEXT NOT NULL,"+ "_channelcode TEXT NOT NULL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS membersTable(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_uid TEXT NOT NULL," + "_urad TEXT NOT NULL," + "_name TEXT NOT NULL,"
				+ "_phone TEXT NOT NULL," + "_role TEXT NOT NULL," + "_avatar TEXT NOT NULL)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS newmsgTable(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_pkgname TEXT NOT NULL," + "_title TEXT NOT NULL," + "_text TEXT NOT NULL," 
				+ "_time TEXT NOT NULL,"+ "_content TEXT NOT NULL)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS userlocTable(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_pkgname TEXT NOT NULL," + "_title TEXT NOT NULL," + "_text TEXT NOT NULL," 
				+ "_time TEXT NOT NULL,"+ "_content TEXT NOT NULL)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS appDetailsTab(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_uid TEXT NOT NULL," + "_pkgname TEXT NOT NULL," + "_appname TEXT NOT NULL," 
				+ "_starttime LONG NOT NULL,"+ "_stoptime LONG NOT NULL)");

		db.execSQL("CREATE TABLE IF NOT EXISTS deskPkgTable(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_deskpkgname TEXT NOT NULL)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS selfTable(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_my_uid TEXT NOT NULL," + "_my_fid TEXT NOT NULL," + "_my_urad TEXT NOT NULL," 
				+ "_my_frad TEXT NOT NULL,"+ "_my_irad TEXT NOT NULL,"+ "_my_role TEXT NOT NULL,"
				+ "_my_name TEXT NOT NULL," + "_my_lockpwd TEXT NOT NULL,"+ "_my_phone TEXT NOT NULL,"+"_my_avatar TEXT NOT NULL)");

	}

	/**
	 * Ignores oldVersion and newVersion and runs the same rebuild for any step, e.g. 29 to 30 or
	 * 12 to 30. SQLiteOpenHelper runs this inside one transaction, so a statement that throws
	 * rolls the whole rebuild back and the stored version stays unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 旧版本的表可能缺少新的列：先改名，按当前结构重建，再拷回新旧都有的列（缺少必填列的行不能保留）
		List<String> tables = new ArrayList<String>();
		// Lists the app's own tables, leaving out SQLite's internal ones and android_metadata,
		// which the platform manages; names are collected and the cursor closed before any rename,
		// so sqlite_master is not read while it changes.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name<>'android_metadata'", null);
		while (c.moveToNext())
			tables.add(c.getString(0));
		c.close();
		// All tables are renamed before onCreate runs; otherwise IF NOT EXISTS would skip them and
		// keep their old layout.
		for (String t : tables)
			db.execSQL("ALTER TABLE " + t + " RENAME TO old_" + t);
		onCreate(db);
		for (String t : tables) {
			// A table that onCreate no longer defines has no columns under its own name, so
			// nothing is copied and its old data is dropped; a new nullable column is left NULL or
			// at its default in copied rows.
			List<String> cols = columns(db, "old_" + t);
			cols.retainAll(columns(db, t));
			if (!cols.isEmpty()) {
				String s = TextUtils.join(",", cols);
				// _id is among the shared columns, so row ids survive; e.g. an old ezoneTable
				// without _fenceName copies the other eight columns and leaves _fenceName NULL in
				// every row.
				db.execSQL("INSERT OR IGNORE INTO " + t + "(" + s + ") SELECT " + s + " FROM old_" + t);
			}
			// Runs even when nothing was copied, so no old_ table outlives the upgrade.
			db.execSQL("DROP TABLE old_" + t);
		}
	}

	private static List<String> columns(SQLiteDatabase db, String table) {
		List<String> cols = new ArrayList<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext())
			cols.add(c.getString(1));
		c.close();
		return cols;
	}
	
	/**
	 * Closes the helper's open database; because instance is not reset, a later getInstance
	 * returns this same helper, and its next getReadableDatabase or getWritableDatabase opens the
	 * file again.
	 */
	public synchronized static void destoryInstance(){
		if(instance!=null){
			instance.close();
		}
	}

}
