/*
 * Stores message records (package name, title, text, time, content) behind
 * UserLocProvider.USERLOC_URI and identifies them by title. queryAllMsg turns rows into
 * NewMessageEntity objects tagged with type 1 and a role looked up from the title. updataLocRecord
 * builds on it, replacing a stored record only when the new time is later. When it returns false,
 * the caller inserts through insertOneNewMsg. Times are text in the pattern of the shared
 * formatter.
 */
package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import calbelia.mafamily.dbl.provider.UserLocProvider;
import calbelia.mafamily.entity.NewMessageEntity;
import calbelia.mafamily.utils.MemberListUtils;

public class UserLocModel {
	private Context context;
	
	/**
	 * Parses _time strings for the comparison in updataLocRecord. A time in any other pattern
	 * throws ParseException there, and the stored record is then left unchanged.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	
	public UserLocModel(Context context){
		this.context = context;
	}
	
	/**
	 * Returns null only when the provider gives no cursor. An empty table gives an empty list. An
	 * exception stops the loop and returns the messages read before it.
	 */
	public List<NewMessageEntity> queryAllMsg(){
		List<NewMessageEntity> res = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(UserLocProvider.USERLOC_URI, null, null, null, null);
			
			if(cursor != null){
				res = new ArrayList<NewMessageEntity>();
				if(cursor.moveToFirst()){
					// Column indexes are looked up once, before the loop, since every row has the
					// same columns.
					int pkgnameID = cursor.getColumnIndex("_pkgname");
					int titleID   = cursor.getColumnIndex("_title");
					int textID    = cursor.getColumnIndex("_text");
					int timeID    = cursor.getColumnIndex("_time");
					int contentID = cursor.getColumnIndex("_content");
					do{
						String pkgName = cursor.getString(pkgnameID);
						String title   = cursor.getString(titleID);
						String text    = cursor.getString(textID);
						String time    = cursor.getString(timeID);
						String content = cursor.getString(contentID);
						
						NewMessageEntity msg = new NewMessageEntity(pkgName, title, text, time, content);
						msg.setType(1);
						
						// Role is not a stored column; it is recomputed from the title on every
						// query.
						int role = MemberListUtils.getInstance().getRole(title);
						msg.setRole(role);
						
						res.add(msg);
					}while(cursor.moveToNext());
				}
			}
		} 
		catch (Exception e) {
			
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
        return res;
	}
	
	/**
	 * Uses the context argument, not the field. No check for an existing title is made, so calling
	 * this after updataLocRecord returned true adds a second row with that title.
	 */
	public void insertOneNewMsg(NewMessageEntity msg,  Context context){
		ContentValues cv = new ContentValues();
		cv.put("_pkgname", msg.getPackageName());
		cv.put("_title", msg.getTitle());
		cv.put("_text", msg.getText());
		cv.put("_time", msg.getTime());
		cv.put("_content", msg.getContent());
	    context.getContentResolver().insert(UserLocProvider.USERLOC_URI, cv);
	}

    /**
     * Scans every row and deletes by _title. The first match removes all rows with that title at
     * once, so later matches in the same cursor delete nothing. A null title in a row throws and
     * ends the scan in the catch.
     */
    public void deleteMsgByUid(String title){
		Cursor cursor = null;
		try{
		   cursor = context.getContentResolver().query(UserLocProvider.USERLOC_URI,
				   null, null, null, null);
		   if(cursor != null){
			   if(cursor.moveToFirst()){
				   int titleID = cursor.getColumnIndex("_title");
			       do{
			    	   String titleStr = cursor.getString(titleID);
			    	   if(titleStr.equals(title)){
			    		   context.getContentResolver().delete(UserLocProvider.USERLOC_URI, 
			    				   "_title" + "=?", new String[] { titleStr });
			    	   }
			       }while(cursor.moveToNext());
			   }
		   }
		}
		 catch(Exception e){
			
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
    
    /**
     * True means a row with this title exists, whether or not it was replaced. False means nothing
     * was written (also when the table could not be read), so the caller must insert.
     */
    public boolean updataLocRecord(NewMessageEntity newMsg){
    	boolean exist = false;
        
		// Only the first message with a matching title is compared, because the loop returns on
		// that match.
		List<NewMessageEntity> allMsgs = queryAllMsg();
		if (allMsgs == null)
			return exist;
		for (NewMessageEntity msg : allMsgs) {
			if(msg.getTitle().equals(newMsg.getTitle())){
				exist = true;
				
				// The stored record is only replaced when the new one is more recent.
				try {
					// Example: a new time ending "10:05:00" against a stored one ending "10:04:59"
					// on the same day gives newTime larger by 1000 ms, so the row is rewritten.
					// Equal times leave it as it is.
					long newTime = formatter.parse(newMsg.getTime()).getTime();
					long oldTime = formatter.parse(msg.getTime()).getTime();
					if (newTime > oldTime) {
						ContentValues cv = new ContentValues();
						cv.put("_pkgname", newMsg.getPackageName());
						cv.put("_title", newMsg.getTitle());
						cv.put("_text", newMsg.getText());
						cv.put("_time", newMsg.getTime());
						cv.put("_content", newMsg.getContent());
						String uidStr = newMsg.getTitle();
						context.getContentResolver().update(UserLocProvider.USERLOC_URI, cv,
								"_title" + "=?", new String[] { uidStr });
					}
				} catch (ParseException e) {
				}
				
				// A time that fails to parse skips the rewrite but still reports the title as
				// present, so the caller does not insert.
				return true;
			}
		}
    	
    	return exist;
    }
	
	public void deleteMsgTable(){
		// A null selection deletes every stored message.
		context.getContentResolver().delete(UserLocProvider.USERLOC_URI, null, null);
	}
	
}
