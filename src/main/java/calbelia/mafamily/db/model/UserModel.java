/*
 * Keeps family member records behind UserProvider.USER_URI and converts between rows and
 * UserInfoEntity. Every column is read as text: role, ecallnum, weeknum and durationTime are
 * parsed back with Integer.parseInt, and sclockstate is "1" or "0". The updateIcon, updatePhone
 * and updateName methods first read all rows through queryUserInfoAll. Each then rewrites the
 * whole matching row with one field changed. updateTime and updateIsLock instead build the row
 * from the entity passed in. All writes select rows by _uid.
 */
package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.dbl.provider.UserProvider;
import calbelia.mafamily.entity.UserInfoEntity;

public class UserModel {
	
	private Context mContext;
	/**
	 * Shared by queryUserInfoAll and queryUserInfo. Both replace it with a new list whenever the
	 * provider returns a cursor.
	 */
	private List<UserInfoEntity> userinfoAll;
	
	public UserModel(Context c){
		this.mContext = c;
	}
	
	/**
	 * Returns the list held in the field, so a null cursor gives whatever an earlier call left, or
	 * null. An empty table gives an empty list. A row that fails to parse, or any other exception,
	 * stops the loop, and only the entities before it are returned.
	 */
	public List<UserInfoEntity> queryUserInfoAll(){
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(UserProvider.USER_URI,
					                                                  null, null, null, null);
            if(cursor != null){
            	userinfoAll = new ArrayList<UserInfoEntity>();
            	if(cursor.moveToFirst()){
        		  int indexUID           = cursor.getColumnIndex("_uid");
        		  int indexFID           = cursor.getColumnIndex("_fid");
                  int indexNICKNAME      = cursor.getColumnIndex("_nickname");
                  int indexICON          = cursor.getColumnIndex("_icon");
                  int indexBIRTHDAY      = cursor.getColumnIndex("_birthday");
                  int indexGENDER        = cursor.getColumnIndex("_gender");
                  int indexROLE          = cursor.getColumnIndex("_role");
                  int indexTELEPHONE     = cursor.getColumnIndex("_telephone");
                  int indexSCLOCKPWD     = cursor.getColumnIndex("_sclockpwd");
                  int indexECALLNUM      = cursor.getColumnIndex("_ecallnum");
                  int indexWEEKNUM       = cursor.getColumnIndex("_weeknum");
                  int indexSCLOCKSTATE   = cursor.getColumnIndex("_sclockstate");
                  int indexDURATION_TIME = cursor.getColumnIndex("_durationTime");
        		  do{
        			String uid           = cursor.getString(indexUID);
          			String fid           = cursor.getString(indexFID);
        			String nickname      = cursor.getString(indexNICKNAME);
        			String icon          = cursor.getString(indexICON);
        			String birthday      = cursor.getString(indexBIRTHDAY);
        			String gender        = cursor.getString(indexGENDER);
        			// role, eCallNum, weekNum and durationTime must be integer text. For example,
        			// "2" parses to 2, while null or "" throws and ends the read in the catch.
        			int role             = Integer.parseInt(cursor.getString(indexROLE));
        			String telephone     = cursor.getString(indexTELEPHONE);
        			String scLockPwd     = cursor.getString(indexSCLOCKPWD);
        			int eCallNum         = Integer.parseInt(cursor.getString(indexECALLNUM));
        			int weekNum          = Integer.parseInt(cursor.getString(indexWEEKNUM));
        			// Only the exact text "1" counts as locked; "0", "true" or any other value
        			// reads as false.
        			boolean scLockState =  cursor.getString(indexSCLOCKSTATE).equals("1");
        			int durationTime     = Integer.parseInt(cursor.getString(indexDURATION_TIME));
        			
        			  
        			  UserInfoEntity userinfo = new UserInfoEntity(uid, fid, nickname, 
        					  icon, birthday, gender, role, scLockPwd, telephone, 
        					  eCallNum, weekNum, scLockState, durationTime);
        			  
        			  userinfoAll.add(userinfo);
        			  
        		  }while(cursor.moveToNext());
        	  }
            }
            
		}catch(Exception e){
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return userinfoAll;
		
	} 
	
	/**
	 * Scans every row and compares _uid in Java, returning the first match. The remaining columns
	 * are read only for that row. Returns null when no row matches, when the cursor is null, or on
	 * any exception, including a null queryId.
	 */
	public UserInfoEntity queryUserInfo(String queryId){
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(UserProvider.USER_URI,
					                                                  null, null, null, null);
            if(cursor != null){
            	// Also resets the shared list to an empty one, which queryUserInfoAll would return
            	// if its own cursor were null.
            	userinfoAll = new ArrayList<UserInfoEntity>();
            	if(cursor.moveToFirst()){
        		  int indexUID           = cursor.getColumnIndex("_uid");
        		  do{
        			String uid           = cursor.getString(indexUID);
        			if (queryId.equals(uid)) {
        				String fid = cursor.getString(cursor.getColumnIndex("_fid"));
        				String nickname = cursor.getString(cursor.getColumnIndex("_nickname"));
        				String icon = cursor.getString(cursor.getColumnIndex("_icon"));
        				String birthday = cursor.getString(cursor.getColumnIndex("_birthday"));
        				String gender = cursor.getString(cursor.getColumnIndex("_gender"));
        				int role = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_role")));
        				String telephone = cursor.getString(cursor.getColumnIndex("_telephone"));
        				String scLockPwd = cursor.getString(cursor.getColumnIndex("_sclockpwd"));
        				int eCallNum = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_ecallnum")));
        				int weekNum = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_weeknum")));
        				boolean scLockState = cursor.getString(cursor.getColumnIndex("_sclockstate")).equals("1");
        				int durationTime = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_durationTime")));

        				UserInfoEntity userinfo = new UserInfoEntity(uid, fid, nickname,
        						icon, birthday, gender, role, scLockPwd,
        						telephone, eCallNum, weekNum, scLockState,
        						durationTime);

        				return userinfo;
        			}
        			  
        		  }while(cursor.moveToNext());
        	  }
            }
            
		}catch(Exception e){
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return null;
		
	} 
	
	public void insertUserInfo(UserInfoEntity u){
		 ContentValues cv = new ContentValues();
		  cv.put("_uid", u.getUid());
		  cv.put("_fid", u.getFid());
		  cv.put("_birthday", u.getBirthday());
		  cv.put("_ecallnum", u.geteCallNum());
		  cv.put("_gender", u.getGender());
		  cv.put("_icon", u.getIcon());
		  cv.put("_nickname", u.getNickname());
		  // role and weeknum are written as decimal text, and sclockstate as "1"/"0", matching how
		  // the read methods parse them back.
		  cv.put("_role", u.getRole()+"");
		  cv.put("_sclockpwd", u.getScLockPwd());
		  cv.put("_sclockstate", u.isScLockState() ? "1" : "0");
		  cv.put("_telephone", u.getTelephone());
		  cv.put("_weeknum", u.getWeekNum()+"");
		  cv.put("_durationTime", u.getDurationTime());
		  mContext.getContentResolver().insert(UserProvider.USER_URI, cv);	
	}
	
	/**
	 * Deletes by _uid for each row whose id equals uid, so every row with that uid is removed by
	 * the first delete. A null _uid in a row throws and ends the scan.
	 */
	public void deleteUserInfo(String uid){
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(UserProvider.USER_URI, null, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
        		  do{
        			int index           = cursor.getColumnIndex("_uid");
        		    String id           = cursor.getString(index);
        			if (id.equals(uid)) {
        			  mContext.getContentResolver().delete(UserProvider.USER_URI, "_uid" + "=?", new String[] { id });
        			}
        		  }while(cursor.moveToNext());
        	  }
           
		}catch(Exception e){
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
	}
	
	
	/**
	 * Rebuilds the row from the stored values with only _icon replaced. Each entity with a
	 * matching uid triggers the same update, so duplicate uids cause repeated writes to all of
	 * them. If queryUserInfoAll stopped early, rows past that point are not found.
	 */
	public void updateIcon(UserInfoEntity user, String icon){
		List<UserInfoEntity> users = queryUserInfoAll();
		if (users == null)
			return;
		for(UserInfoEntity u : users){
			if(u.getUid().equals(user.getUid())){
				  ContentValues cv = new ContentValues();
				  cv.put("_uid", u.getUid());
				  cv.put("_fid", u.getFid());
				  cv.put("_birthday", u.getBirthday());
				  cv.put("_ecallnum", u.geteCallNum());
				  cv.put("_gender", u.getGender());
				  cv.put("_icon", icon);
				  cv.put("_nickname", u.getNickname());
				  cv.put("_role", u.getRole()+"");
				  cv.put("_sclockpwd", u.getScLockPwd());
				  cv.put("_sclockstate", u.isScLockState() ? "1" : "0");
				  cv.put("_telephone", u.getTelephone());
				  cv.put("_weeknum", u.getWeekNum()+"");
				  cv.put("_durationTime", u.getDurationTime());
				  String uidStr = user.getUid();
				  mContext.getContentResolver().update(UserProvider.USER_URI, cv, "_uid" + "=?", new String[] { uidStr });
			}
		}
	}
	
	/**
	 * tel is written to both _uid and _telephone. The where clause still uses the old uid to find
	 * the row, so afterwards the record is found under tel, not under its previous uid.
	 */
	public void updatePhone(UserInfoEntity user, String tel){
		List<UserInfoEntity> users = queryUserInfoAll();
		if (users == null)
			return;
		for(UserInfoEntity u : users){
			if(u.getUid().equals(user.getUid())){
				  ContentValues cv = new ContentValues();
				  cv.put("_uid", tel);
				  cv.put("_fid", u.getFid());
				  cv.put("_birthday", u.getBirthday());
				  cv.put("_ecallnum", u.geteCallNum());
				  cv.put("_gender", u.getGender());
				  cv.put("_icon", u.getIcon());
				  cv.put("_nickname", u.getNickname());
				  cv.put("_role", u.getRole()+"");
				  cv.put("_sclockpwd", u.getScLockPwd());
				  cv.put("_sclockstate", u.isScLockState() ? "1" : "0");
				  cv.put("_telephone", tel);
				  cv.put("_weeknum", u.getWeekNum()+"");
				  cv.put("_durationTime", u.getDurationTime());
				  String uidStr = user.getUid();
				  mContext.getContentResolver().update(UserProvider.USER_URI, cv, "_uid" + "=?", new String[] { uidStr });
			}
		}
	}
	
	/**
	 * Same read-then-rewrite pattern as updateIcon, changing only _nickname.
	 */
	public void updateName(UserInfoEntity user, String name){
		List<UserInfoEntity> users = queryUserInfoAll();
		if (users == null)
			return;
		for(UserInfoEntity u : users){
			if(u.getUid().equals(user.getUid())){
				  ContentValues cv = new ContentValues();
				  cv.put("_uid", u.getUid());
				  cv.put("_fid", u.getFid());
				  cv.put("_birthday", u.getBirthday());
				  cv.put("_ecallnum", u.geteCallNum());
				  cv.put("_gender", u.getGender());
				  cv.put("_icon", u.getIcon());
				  cv.put("_nickname", name);
				  cv.put("_role", u.getRole()+"");
				  cv.put("_sclockpwd", u.getScLockPwd());
				  cv.put("_sclockstate", u.isScLockState() ? "1" : "0");
				  cv.put("_telephone", u.getTelephone());
				  cv.put("_weeknum", u.getWeekNum()+"");
				  cv.put("_durationTime", u.getDurationTime());
				  String uidStr = user.getUid();
				  mContext.getContentResolver().update(UserProvider.USER_URI, cv, "_uid" + "=?", new String[] { uidStr });
			}
		}
	}
	
	/**
	 * Does not re-read the table: every column comes from u, so any outdated field in u overwrites
	 * the stored one. time is stored as given and must be integer text, since the reads parse
	 * _durationTime with Integer.parseInt.
	 */
	public void updateTime(UserInfoEntity u, String time){
		  ContentValues cv = new ContentValues();
		  cv.put("_uid", u.getUid());
		  cv.put("_fid", u.getFid());
		  cv.put("_birthday", u.getBirthday());
		  cv.put("_ecallnum", u.geteCallNum());
		  cv.put("_gender", u.getGender());
		  cv.put("_icon", u.getIcon());
		  cv.put("_nickname", u.getNickname());
		  cv.put("_role", u.getRole()+"");
		  cv.put("_sclockpwd", u.getScLockPwd());
		  cv.put("_sclockstate", u.isScLockState() ? "1" : "0");
		  cv.put("_telephone", u.getTelephone());
		  cv.put("_weeknum", u.getWeekNum()+"");
		  cv.put("_durationTime", time);
		  String uidStr = u.getUid();
		  mContext.getContentResolver().update(UserProvider.USER_URI, cv, "_uid" + "=?", new String[] { uidStr });
	}
	
	/**
	 * Like updateTime, every column comes from u. Only _sclockstate takes the new value, written
	 * as "1" or "0".
	 */
	public void updateIsLock(UserInfoEntity u, boolean isLock){
		  ContentValues cv = new ContentValues();
		  cv.put("_uid", u.getUid());
		  cv.put("_fid", u.getFid());
		  cv.put("_birthday", u.getBirthday());
		  cv.put("_ecallnum", u.geteCallNum());
		  cv.put("_gender", u.getGender());
		  cv.put("_icon", u.getIcon());
		  cv.put("_nickname", u.getNickname());
		  cv.put("_role", u.getRole()+"");
		  cv.put("_sclockpwd", u.getScLockPwd());
		  cv.put("_sclockstate", isLock ? "1" : "0");
		  cv.put("_telephone", u.getTelephone());
		  cv.put("_weeknum", u.getWeekNum()+"");
		  cv.put("_durationTime", u.getDurationTime());
		  String uidStr = u.getUid();
		  mContext.getContentResolver().update(UserProvider.USER_URI, cv, "_uid" + "=?", new String[] { uidStr });
	}
	
	/**
	 * Inserts one row per entity with no check for existing uids, so repeating a call duplicates
	 * rows.
	 */
	public void insertMemberAll(List<UserInfoEntity> us){
		for(UserInfoEntity u : us){
			insertUserInfo(u);
		}
	}
	
	public void deleteUserInfoTable(){
		// A null selection deletes every member row.
		mContext.getContentResolver().delete(UserProvider.USER_URI, null, null);
	}
	
	
}
