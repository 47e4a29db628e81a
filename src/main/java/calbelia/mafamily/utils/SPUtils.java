/*
 * Persists settings, sign-in details, per-member flags and usage counters as key-value pairs in
 * one preference file, named by spfname, through PreferenceUtils bound to FS.getInstance(). Every
 * method is static and synchronized, so all reads and writes made through this class run one at a
 * time on the SPUtils class lock. Keys are the constants below, literals inside methods, or
 * strings built by joining a caller's uid, tag or plan fields with a suffix. Each reader passes
 * its own default for a missing key, and methods that can reach the same key may pass different
 * defaults. setLockUid and isLockUid keep a '>'-separated list of locked member ids in one value.
 */
package calbelia.mafamily.utils;

import android.content.Context;

import com.mofind.android.utils.PreferenceUtils;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.MemberInfoEntity;
import calbelia.mafamily.entity.UserInfoEntity;

public class SPUtils {

	/**
	 * Name of the single preference file every accessor opens; values written under one name
	 * cannot be read back under another.
	 */
	private static final String spfname = "MAFAS";
	public static final String PASSWORD = "pass";
	public static final String NICKNAME = "nickname";// 昵称
	public static final String ROLE = "role";// 群组权限
	/**
	 * UID, FID, ROLE and NICKNAME are filled together by saveSelf from a UserInfoEntity; ROLE is
	 * stored as an int, while MYROLE below holds a string.
	 */
	public static final String UID = "uid";
	public static final String FID = "fid";
	public static final String RANDOM = "random";
	
	public static final String ELENAME = "elename";//选择电子围栏名称
	/**
	 * The MY* keys and MYAVATOR are filled together by saveMySelf from a MemberInfoEntity and read
	 * back one at a time through getMySelf. The key text of MYAVATOR is "avatar", without the "my"
	 * prefix the others carry.
	 */
	public static final String MYFID = "myfid";
	public static final String MYROLE = "myrole";
	public static final String MYUID = "myuid";
	public static final String MYNAME = "myname";
	public static final String MYFRAD = "myfrad";
	public static final String MYIRAD = "myirad";
	public static final String MYURAD = "myurad";
	public static final String MYLOCKPWD = "mylockpwd";
	public static final String MYPHONE = "myphone";
	public static final String MYAVATOR = "avatar";
	public static final String LOGIN_STATE = "loginstate";
	public static final String IS_PAGE_FIRST = "isPageFirst";
	public static final String IS_REG_FIRST = "isRegFirst";
	/**
	 * Holds every locked member id in one string joined by '>', written only by setLockUid and
	 * read by isLockUid. An id that itself contains '>' would be split into pieces when read.
	 */
	public static final String LOCKUSERLIST = "lockuserlist";
	/**
	 * Same key text as MYLOCKPWD, so saveMySelf replaces whatever setBabyLockPwd wrote, and
	 * getBabyLockPwd returns the lock password from the last saved member record.
	 */
	public static final String BABY_LOCK_PASSWORD = MYLOCKPWD;//儿童锁密码（登录时存的锁屏密码）
	public static final String MSG_NOTIFY_VOICE="MsgNotifyVoice";//轨迹结束 语音提示
	public static final String MSG_NOTIFY_VERBERATE="MsgNotifyVerberate";//轨迹结束 震动
	
	public static final String LOCK_SETTED = "LockSetted";//全部设置
	public static final String GPS_FRIST_SUCCESS = "gpsFristSuccess";//第一次是否成功
	public static final String LOCK_START = "LockStart";//是否已经开始
	/**
	 * The key text differs from the constant name; this key backs setLocTypeCount and
	 * getLocTypeCount.
	 */
	public static final String RTCCOUNT = "rtc_count";
	public static final String GPS_RECORD = "recordGPS";

	public static final String WARNING_SHOW = "WarningShow";//报平安时 防盗锁是否关闭了
	public static final String GPS_WORK = "gpsWork";//gps是否工作中
	/**
	 * These three keys are private and reached only through their own setter and getter pairs
	 * further down.
	 */
	private static final String UIDBYPHONENUM = "UidByPhoneNum";//该手机号码绑定的uid
	private static final String VersionChannel = "VersionChannel";//渠道号
	private static final String VERSION = "Version";//版本号
	
	/**
	 * Read by getMAPSDK, which returns "BMap" while nothing has been written here.
	 */
	public static final String MAPSDK="mapsdk";//地图种类
	
	//设置baby_lock_password
		public static synchronized void setBabyLockPwd(String pwd) {
					// The value is stored as plain text under mylockpwd, the key sign-in writes the
					// lock password to. The getter returns a fixed default while it is unset or empty.
					PreferenceUtils.getInstance(FS.getInstance(), spfname)
					.writeString(BABY_LOCK_PASSWORD,pwd); 
		}
		//获得baby_lock_password
		public static synchronized String getBabyLockPwd() {
					String pwd = PreferenceUtils.getInstance(FS.getInstance(), spfname)
							.readString(BABY_LOCK_PASSWORD,"");
					// Example: after setBabyLockPwd("") this returns "123456"; after
					// setBabyLockPwd("8080") it returns "8080". The null test covers a reader that
					// returns null instead of the supplied default.
					return pwd == null || pwd.length() == 0 ? "123456" : pwd;
		}

	/**
	 * Paired with getLoginState, which reads false on a fresh file; clean also writes false here.
	 */
	public static synchronized void setLoginState(boolean state) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname)
				.writeBoolean(LOGIN_STATE, state);
	}

	public static synchronized boolean getLoginState() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname)
				.readBoolean(LOGIN_STATE, false);
	}

	/**
	 * Resets only two flags on sign-out: the pager flag goes back to true and the login state to
	 * false. The context argument is not used, because the file is opened through FS.getInstance()
	 * as everywhere else. The uid, password, LoginOK and every other key keep their values.
	 */
	public static synchronized void clean(Context context) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname)
				.writeBoolean(IS_PAGE_FIRST, true);
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				LOGIN_STATE, false);
	}

	public static synchronized void setPassWord(String value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				PASSWORD, value);
	}

	/**
	 * The default is the four-letter text "null", not a null reference, so a caller checking
	 * whether a password was saved must compare against that text.
	 */
	public static synchronized String getPassWord() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname)
				.readString(PASSWORD, "null");
	}

	/**
	 * Returns the text "我" until saveSelf stores a nickname.
	 */
	public static synchronized String getNickName() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname)
				.readString(NICKNAME, "我");
	}

	/**
	 * Four separate writes, one per field; because the method holds the class lock, no other
	 * SPUtils accessor runs between them. A null info throws NullPointerException at the first
	 * getter, before anything is written.
	 */
	public static synchronized void saveSelf(UserInfoEntity info) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(UID,
				info.getUid());
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(FID,
				info.getFid());

		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt(ROLE,
				info.getRole());
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				NICKNAME, info.getNickname());
	}

	/**
	 * getUID and getFID both return "0" until saveSelf stores real ids, and getRole returns -1 in
	 * that case.
	 */
	public static synchronized String getUID() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(
				UID, "0");
	}

	public static synchronized String getFID() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(
				FID, "0");
	}
	
	public static synchronized int getRole() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt(
				ROLE, -1);
	}
	
	/**
	 * No setter in this class writes RANDOM; within this class only setTagStringValue with the key
	 * "random" can fill it, and otherwise the reader returns "0".
	 */
	public static synchronized String getRandomKey() {
		return PreferenceUtils.getInstance(FS.getInstance(),spfname)
				.readString(RANDOM, "0");
	}
	
	/**
	 * Reads true on a fresh file until savePagerIsFirst(false) runs; clean writes true again.
	 */
	public static synchronized void savePagerIsFirst(boolean isFirst) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				IS_PAGE_FIRST, isFirst);
	}

	public static synchronized boolean getPagerIsFirst() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname)
				.readBoolean(IS_PAGE_FIRST, true);
	}

	/**
	 * Same pattern as the pager flag: reads true until saveRegIsFirst(false) is called.
	 */
	public static synchronized void saveRegIsFirst(boolean isFirst) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				IS_REG_FIRST, isFirst);
	}

	public static synchronized boolean getRegIsFirst() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname)
				.readBoolean(IS_REG_FIRST, true);
	}
	
	//尝试卸载
	public static synchronized void  setUninstallLocked(boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("isUninstallLocked", value);
	}
	//尝试卸载
	public static synchronized boolean getUninstallLocked() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("isUninstallLocked",false);
	}
	//是否是人工锁定的
	public static synchronized void  setIsLockedByHand(boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("IsLockedByHand", value);
	}
	public static synchronized boolean getIsLockedByHand() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("IsLockedByHand",false);
	}
	//是否方案锁定(上锁状态下锁定)
	public static synchronized void  setIsLockedState(boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("IsLockedState",value);
	}
	public static synchronized boolean getIsLockedState() {
		
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("IsLockedState",false);
	}
	
	/**
	 * This overload uses the uid text itself as the key, with no prefix or suffix, so it shares
	 * the namespace with every fixed key; a uid must not equal another key's text, such as
	 * "isUninstallLocked", or the two flags would be one value.
	 */
	public static synchronized void setUninstallLocked(String uid, boolean isUninstall) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(uid, isUninstall);
	}
	public static synchronized boolean getUninstallLocked(String uid) {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(uid, false);
	}
	
	//获取电子围栏名称
	public static synchronized String getELENAME() {
		// Returns an empty string while no fence name has been chosen.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(ELENAME, "");
	}
	//设置电子围栏名称
	public static synchronized void setELENAME(String aEleName) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(ELENAME, aEleName);
	}
	//判断家庭成员是否被锁定
	public static synchronized boolean isLockUid(String aUID){
		// Splits the stored list on '>' and compares each part with equals, returning at the first
		// match. Example: stored "7>12" and aUID "12" gives parts ["7","12"] and returns true;
		// aUID "1" returns false because matching is whole-part, not substring. A null aUID never
		// matches, since equals(null) is false.
		boolean bret = false;
		String strUids = PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(LOCKUSERLIST, "");
		// Needed because "".split(">") yields one empty element, which would make an empty aUID
		// count as locked.
		if(strUids.length()>0){
			String[] uids = strUids.split(">");
			if(uids!=null){
				
				for(int i=0;i<uids.length;i++){
					if(uids[i].equals(aUID))
						return true;
					
				}
			}
		}
		return bret;
	}
	//锁定家庭成员
	public static synchronized void setLockUid(String aUID, boolean isLock){
		String strUids = PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(LOCKUSERLIST, "");
		// With an empty list only a lock writes anything; unlocking an id that was never stored
		// leaves the value empty.
		if(strUids.length()<=0){//设置第一个
			if(isLock){
				// The first id is stored alone, without a separator, so later appends produce
				// "a>b" rather than ">a>b".
				PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(LOCKUSERLIST, aUID);
			}
		}else{
			if(isLock){
				String[] uids = strUids.split(">");
				boolean bfound=false;
				if(uids!=null){
					
					for(int i=0;i<uids.length;i++){
						if(uids[i].equals(aUID)){
							bfound = true;
							break;
						}
					}
				}
				// Example: with "7>12" stored, locking "9" writes "7>12>9"; locking "12" again
				// finds it and writes nothing.
				if(!bfound){
					strUids += ">" + aUID;
					PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(LOCKUSERLIST, strUids);
				}
			}else{//解锁
				// If the id is not in the list, ifound stays -1 and the stored value is left
				// untouched.
				String[] uids = strUids.split(">");
				int ifound=-1;
				if(uids!=null){
					
					for(int i=0;i<uids.length;i++){
						if(uids[i].equals(aUID)){
							ifound = i;
							break;
						}
					}
				}
				// Each kept id is written with a trailing '>' and the last separator is cut off
				// after the loop. Example: "7>12>9" with "12" unlocked builds "7>9>", then trims
				// it to "7>9"; unlocking the only id "7" writes an empty string, which isLockUid
				// treats as no locked members.
				if(ifound>=0){
					strUids = "";
					for(int i=0;i<uids.length;i++){
						if(i!=ifound){
							strUids += uids[i] + ">";
						}
					}
					// The length test keeps substring from being called with an end index of -1,
					// which would throw StringIndexOutOfBoundsException when the removed id was
					// the only one.
					if(strUids.length()>0)
						strUids = strUids.substring(0, strUids.length()-1);	
					PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(LOCKUSERLIST, strUids);					
				}
			}
		}
		
	}

	
	/**
	 * Voice and vibration prompts both read true until their setters store false.
	 */
	public static synchronized boolean getMsgNotifyVoice(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(MSG_NOTIFY_VOICE, true);
	}
	
	public static synchronized void setMsgNotifyVoice(boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(MSG_NOTIFY_VOICE,aValue);
	}
	
	public static synchronized boolean getMsgNotifyVerberate(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(MSG_NOTIFY_VERBERATE, true);
	}
	
	public static synchronized void setMsgNotifyVerberate(boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(MSG_NOTIFY_VERBERATE,aValue);
	}

	/**
	 * This pair and the other tag-keyed boolean pairs below write straight under the caller's tag,
	 * with no prefix. Passing the same tag to two different pairs reads and writes one stored
	 * value, and most of them default to false.
	 */
	public static synchronized boolean getGuardShowen(String aGuardTag){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(aGuardTag, false);
	}
	
	public static synchronized void setGuardShowen(String aGuardTag,boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(aGuardTag, aValue);
	}
	public static synchronized boolean getUserGuideShowen(String aGuardTag){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(aGuardTag, false);
	}
	
	public static synchronized void setUserGuideShowen(String aGuardTag,boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(aGuardTag, aValue);
	}
	
	public static synchronized boolean getStartTips(String aGuardTag){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(aGuardTag, false);
	}
	
	public static synchronized void setStartTips(String aGuardTag,boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(aGuardTag, aValue);
	}
	
	public static synchronized String getTagStringValue(String aTag){
		// The tag is used unchanged as the key, so any string key in this file, including a fixed
		// one such as ELENAME, can be read or replaced through this pair; a missing key yields "".
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(aTag, "");
	}
	
	public static synchronized void setTagStringValue(String aTag,String aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(aTag, aValue);
	}
	
	//获得标志值
	public static synchronized boolean getTagBoolValue(String aTag){
		// Returns false for a tag that has never been written.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(aTag, false);
	}
	
	//设置标志值
	public static synchronized void setTagBoolValue(String aTag,boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(aTag, aValue);
	}
	
	public static synchronized boolean getWifiAutoUpdate(String aTag){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(aTag, false);
	}
	
	public static synchronized void setWifiAutoUpdate(String aTag,boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(aTag, aValue);
	}
	
	/**
	 * Unlike the other tag-keyed readers this one defaults to true, so an unwritten tag reads true
	 * here but false through getGuardShowen or getTagBoolValue.
	 */
	public static synchronized boolean getOfflineMapTips(String aTag){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(aTag, true);
	}
	
	public static synchronized void setOfflineMapTips(String aTag,boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(aTag, aValue);
	}
	
	public static synchronized boolean isDisclaimerChecked(String aTag){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(aTag, false);
	}
	
	public static synchronized void setDisclaimer(String aTag,boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(aTag, aValue);
	}
	
	public static synchronized boolean isStatusRecord(String aTag){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(aTag, false);
	}
	
	public static synchronized void setStatusRecord(String aTag,boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(aTag, aValue);
	}
	
	public static synchronized boolean isUserChanged(String aTag){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(aTag, false);
	}
	
	public static synchronized void setUserChanged(String aTag,boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(aTag, aValue);
	}
	
	//0：断网，1：已连接
	public static synchronized int getNetStatus(){
		// The default is 1, so before any saveNetStatus call the stored status counts as
		// connected; any other int passed to saveNetStatus is stored as given.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt("NetStatus", 1);
	}
	
	public static synchronized void saveNetStatus(int status) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt(
				"NetStatus", status);
	}
	
	public static synchronized boolean isMIUItipsShow(String aTag){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(aTag, false);
	}
	
	public static synchronized void setMIUItipsShow(String aTag,boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(aTag, aValue);
	}
	
	public static synchronized boolean isAndroidLtipsShow(String aTag){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(aTag, false);
	}
	
	public static synchronized void setAndroidLtipsShow(String aTag,boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(aTag, aValue);
	}
	
	public static synchronized String getMAPSDK(){
		// Returns "BMap" until setMAPSDK stores another name; the value is stored exactly as
		// passed.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(MAPSDK, "BMap");
	}
	
	public static synchronized void setMAPSDK(String aMapSdk){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(MAPSDK, aMapSdk);
	}
	//设置uid是否已点击卸载按钮
	public static synchronized void setisdoxiezai(String uid,Boolean value){
		// The key is "isdoxiezai" followed by the uid, so each uid has its own flag, defaulting to
		// false.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("isdoxiezai"+uid, value);
	}
			public static synchronized boolean getisdoxiezai(String uid ){
				return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("isdoxiezai"+uid, false);
	}
	
	public static synchronized boolean getWarningShow(String aTag){
		// This tag-keyed reader defaults to false, while getIsWarningShow reads the fixed
		// WARNING_SHOW key with a default of true; an unwritten WarningShow key therefore reads
		// false here and true there.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(aTag,false);
	}
	public static synchronized void setWarningShow(String aTag,boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(aTag,aValue);
	}
	
	public static synchronized boolean getIsWarningShow(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(WARNING_SHOW,true);
	}
	public static synchronized void setIsWarningShow(boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(WARNING_SHOW,aValue);
	}
	
	public static synchronized boolean getLockStart() {
		// LOCK_START and LOCK_SETTED both read false until their setters store true.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(LOCK_START, false);
	}
	
	public static synchronized void setLockStart(boolean aValue) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(LOCK_START,aValue);
	}
	
	public static synchronized boolean getLockSetted(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(LOCK_SETTED, false);
	}
	
	public static synchronized void setLockSetted(boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(LOCK_SETTED,aValue);
	}
	
	public static synchronized boolean getLockSetItemClicked(String tag){
		// The key is the caller's tag unchanged, so it shares a namespace with every other
		// tag-keyed flag.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(tag, false);
	}
	
	public static synchronized void setLockSetItemClicked(String tag,boolean value){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(tag,value);
	}
	
	public static synchronized boolean getGPSRecord(){
		// GPS recording reads false by default, while getFristRecordSucceed reads true until
		// setFristRecordSucceed stores false.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(GPS_RECORD, false);
	}
	
	public static synchronized void setGPSRecord(boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(GPS_RECORD,aValue);
	}
	
	public static synchronized boolean getFristRecordSucceed(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(GPS_FRIST_SUCCESS, true);
	}
	
	public static synchronized void setFristRecordSucceed(boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(GPS_FRIST_SUCCESS,aValue);
	}
	
	public static synchronized boolean getGPSWork(){
		// Reads false until setGPSWork stores true.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(GPS_WORK,false);
	}
	
	public static synchronized void setGPSWork(boolean aValue){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(GPS_WORK,aValue);
	}
	
	public static synchronized void setUidByPhoneNum(String uid){
		// Returns an empty string until a uid has been bound.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(UIDBYPHONENUM,uid);
	}
	public static synchronized String getUidByPhoneNum(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(UIDBYPHONENUM,"");
	}
	
	public static synchronized void setVersionChannel(String channel){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(VersionChannel,channel);
	}
	
	public static synchronized String getVersionChannel(){
		// Returns the literal "qijian" until setVersionChannel stores a value; the uid overload
		// further down uses a different key and default.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(VersionChannel, "qijian");
	}
	
	public static synchronized void setVersion(String version){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(VERSION,version);
	}
	
	public static synchronized String getVersion(){
		// Returns the literal "2.0" until setVersion stores a value.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(VERSION, "2.0");
	}

	public static synchronized void setLocTypeCount(int count){
		// Stored under RTCCOUNT, whose text is "rtc_count", and reads 0 until written.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt(RTCCOUNT,count);
	}
	
	public static synchronized int getLocTypeCount(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt(RTCCOUNT,0);
	}
	
	public static synchronized int getPageNum() {
		// Reads 0 until savePageNum stores a page number.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt(
				"PageNum", 0);
	}

	public static synchronized void savePageNum(int status) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt(
				"PageNum", status);
	}
	
	public static synchronized void setIsFirstLock(String uid,boolean value){
		// Per-uid flags built as uid plus a suffix, so uid "42" uses the key "42IsFirstLock". Each
		// reads true until its setter stores false for that uid, so every new uid starts with all
		// first-time flags set.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(uid+"IsFirstLock",value);
	}
	
	public static synchronized boolean getIsFirstLock(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(uid+"IsFirstLock",true);
	}
	
	public static synchronized void setIsFirstAddLockplan(String uid,boolean value){
		// Same uid-plus-suffix pattern as the lock flag, with its own suffix and a default of
		// true.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(uid+"IsFirstAddLockplan",value);
	}
	
	public static synchronized boolean getIsFirstAddLockplan(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(uid+"IsFirstAddLockplan",true);
	}
	
	
	public static synchronized void setIsFirstQQShare(String uid,boolean value){
		// Each share channel below has its own suffix, so the flags are independent per uid and
		// per channel, all reading true until cleared.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(uid+"IsFirstQQShare",value);
	}
	
	public static synchronized boolean getIsFirstQQShare(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(uid+"IsFirstQQShare",true);
	}
	
	public static synchronized void setIsFirstMicroShare(String uid,boolean value){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(uid+"IsFirstMicroShare",value);
	}
	
	public static synchronized boolean getIsFirstMicroShare(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(uid+"IsFirstMicroShare",true);
	}
	
	public static synchronized void setIsFirstQZoneShare(String uid,boolean value){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(uid+"IsFirstQZoneShare",value);
	}
	
	public static synchronized boolean getIsFirstQZoneShare(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(uid+"IsFirstQZoneShare",true);
	}
	
	public static synchronized void setIsFirstFriendShare(String uid,boolean value){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(uid+"IsFirstFriendShare",value);
	}
	
	public static synchronized boolean getIsFirstFriendShare(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(uid+"IsFirstFriendShare",true);
	}
	
	public static synchronized void setIsFirstWebShare(String uid,boolean value){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(uid+"IsFirstWebShare",value);
	}
	
	public static synchronized boolean getIsFirstWebShare(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(uid+"IsFirstWebShare",true);
	}
	
	public static synchronized void setIsFirstSMSShare(String uid,boolean value){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(uid+"IsFirstSMSShare",value);
	}
	
	public static synchronized boolean getIsFirstSMSShare(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(uid+"IsFirstSMSShare",true);
	}
	
	
	public static synchronized void setIsLaunch(String uid,boolean value){
		// Reads true until written; cleanTask sets it back to true for the given uid.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(uid+"IsLaunch",value);
	}
	
	public static synchronized boolean getIsLaunch(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(uid+"IsLaunch",true);
		
	}
	
	public static synchronized void setIsMyLaunch(String uid,boolean value){
		// Separate suffix from IsLaunch; cleanTask does not reset this flag.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(uid+"IsMyLaunch",value);
	}
	
	public static synchronized boolean getIsMyLaunch(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(uid+"IsMyLaunch",true);
		
	}
	
	
	
	public static synchronized void setLaunchTimes(String uid,int value){
		// These per-uid int counters read 0 until written, and cleanTask sets all five back to 0.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt(uid+"LaunchTimes",value);
	}
	
	public static synchronized int getLaunchTimes(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt(uid+"LaunchTimes",0);
		
	}
	
	public static synchronized void setAppDetailTimes(String uid,int value){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt(uid+"AppDetailTimes",value);
	}
	
	public static synchronized int getAppDetailTimes(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt(uid+"AppDetailTimes",0);
		
	}
	
	
	public static synchronized void setLocationTimes(String uid,int value){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt(uid+"LocationTimes",value);
	}
	
	public static synchronized int getLocationTimes(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt(uid+"LocationTimes",0);
		
	}
	
	public static synchronized void setTrackTimes(String uid,int value){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt(uid+"TrackTimes",value);
	}
	
	public static synchronized int getTrackTimes(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt(uid+"TrackTimes",0);
		
	}
	
	public static synchronized void setChatTimes(String uid,int value){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt(uid+"ChatTimes",value);
	}
	
	public static synchronized int getChatTimes(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt(uid+"ChatTimes",0);
		
	}
	
	public static synchronized void setVersionChannel(String uid,String channel){
		// The key is uid plus "VersionChannel", with a default of "aa". With an empty uid the key
		// equals the one the no-uid overload uses, yet that reader's default is "qijian", so the
		// two disagree while the key is unwritten.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(uid+"VersionChannel",channel);
	}
	
	public static synchronized String getVersionChannel(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(uid+"VersionChannel", "aa");
		
	}
	
	public static synchronized void setCurDate(String uid,String date){
		// Per-uid date text; the reader returns a fixed literal until this setter runs.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(uid+"curdate",date);
	}
	
	public static synchronized String getCurDate(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(uid+"curdate", "20150226");
		
	}
	
	
	public static synchronized void setLoginOK(boolean value){
		// Independent of LOGIN_STATE; clean does not reset this flag.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("LoginOK",value);
	}
	
	public static synchronized boolean getLoginOK(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("LoginOK",false);
		
	}
	
	public static synchronized void setMedalPagePop(boolean value){
		// Reads false until setMedalPagePop stores true.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("MedalPagePop",value);
	}
	
	public static synchronized boolean getMedalPagePop(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("MedalPagePop",false);
		
	}
	
	public static synchronized void setDataKeepTag(boolean value){
		// Reads false until setDataKeepTag stores true.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("DataKeepTag",value);
	}
	
	public static synchronized boolean getDataKeepTag(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("DataKeepTag",false);
		
	}
	
	
	public static synchronized void cleanTask(String uid){
		// Zeroes the chat, track, location, app detail and launch counters for one uid and sets
		// its IsLaunch flag back to true. Each setter locks the same class monitor this method
		// already holds, which Java allows to be entered again by the same thread. IsMyLaunch, the
		// share flags and the other per-uid keys keep their values.
		setChatTimes(uid,0);
		setTrackTimes(uid,0);
		setLocationTimes(uid,0);
		setAppDetailTimes(uid,0);
		setLaunchTimes(uid,0);
		setIsLaunch(uid,true);
	}
	

	public static synchronized void setNewFileName(String name) {
		// Returns an empty string until a file name is stored.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				"FileName", name);
	}

	public static synchronized String getNewFileName() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname)
				.readString("FileName", "");
	}
	
	public static synchronized void setGuideStep(boolean value) {
		// GuideStep and MAAward both read true until their setters store false.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				"GuideStep", value);
	}

	public static synchronized boolean getGuideStep() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname)
				.readBoolean("GuideStep", true);
	}
	
	public static synchronized void setMAAward(boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				"MAAward", value);
	}

	public static synchronized boolean getMAAward() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname)
				.readBoolean("MAAward", true);
	}
	
	public static synchronized void saveMySelf(MemberInfoEntity info) {
		// Writes ten string fields one after another. MYLOCKPWD here is also the
		// BABY_LOCK_PASSWORD key, so saving a member record replaces the child lock password with
		// info.getLockpwd(). A null info throws NullPointerException before any write.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				MYUID, info.getUid());
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				MYFID, info.getFid());
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				MYROLE, info.getRole());
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				MYNAME, info.getName());
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				MYURAD, info.getUrad());
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				MYFRAD, info.getFrad());
		
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				MYIRAD, info.getIrad());
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				MYLOCKPWD, info.getLockpwd());
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				MYPHONE, info.getPhone());
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				MYAVATOR, info.getAvatar());
	}
	
	
	public static synchronized String getMySelf(String tag) {
		// Reads any string key with a default of "", so callers pass the MY* constants that
		// saveMySelf filled, but any other string key in the file can also be read through it.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname)
				.readString(tag, "");
	}
	
	
	public static synchronized void setVerifyCode(String value) {
		// The verify code and the Num value are plain strings that read "" until written.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				"VerifyCode", value);
	}
	
	public static synchronized String getVerifyCode() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString("VerifyCode", "");
	}
	
	public static synchronized void setNum(String value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				"Num", value);
	}
	
	public static synchronized String getNum(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString("Num", "");
	}
	
	public static synchronized void setHasMemberClick(boolean value) {
		// HasMemberClick and MapHasMemberClick are separate keys, each reading false until set.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				"HasMemberClick", value);
	}
	
	public static synchronized boolean getHasMemberClick(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("HasMemberClick", false);
	}
	
	public static synchronized void setMapHasMemberClick(boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				"MapHasMemberClick", value);
	}
	
	public static synchronized boolean getMapHasMemberClick(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("MapHasMemberClick", false);
	}
	
	public static synchronized void setIsFirstLaunch(boolean value) {
		// A device-wide flag, separate from the per-uid IsLaunch keys, reading true until cleared.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				"IsFirstLaunch", value);
	}
	
	public static synchronized boolean getIsFirstLaunch(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("IsFirstLaunch", true);
	}
	
	public static synchronized void setDeviceType(String uid,String value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				uid+"DeviceType", value);
	}
	
	public static synchronized String getDeviceType(String uid){
		// The per-uid device type reads the text "0" until written.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(uid+"DeviceType", "0");
	}
	
	public static synchronized void setScreenHeight(int height) {
		// Stored under "LocViewHeight" and "LocViewWidth" despite the method names; the readers
		// return 600 and 480 until a setter runs.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt(
				"LocViewHeight", height);
	}
	
	public static synchronized int getScreenHeight(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt("LocViewHeight", 600);
	}
	
	public static synchronized void setScreenWidth(int width) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt(
				"LocViewWidth", width);
	}
	
	public static synchronized int getScreenWidth(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt("LocViewWidth", 480);
	}
	
	public static synchronized void setLoginType(String uid,String value) {
		// The per-uid login type reads "" until written.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				uid+"LoginType", value);
	}
	
	public static synchronized String getLoginType(String uid){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(uid+"LoginType", "");
	}
	
	public static synchronized void setRightSlide() {
		// Only ever writes true; neither method here stores false, so once set the flag can be
		// cleared only through setTagBoolValue("RightSlide", false). ShareForCoins below follows
		// the same one-way pattern.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				"RightSlide", true);
	}
	
	public static synchronized boolean getRightSlide(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(
				"RightSlide", false);
	}
	
	public static synchronized void setShareForCoins() {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				"ShareForCoins", true);
	}
	
	public static synchronized boolean getShareForCoins(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(
				"ShareForCoins", false);
	}
	
	public static synchronized void setRdLoginAccess(String value) {
		// The four RdLogin values are stored as separate strings, each reading "" until written;
		// none of them is parsed or checked here.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				"RdLoginAccess", value);
	}
	
	public static synchronized String getRdLoginAccess() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(
				"RdLoginAccess", "");
	}
	
	public static synchronized void setRdLoginRefresh(String value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				"RdLoginRefresh", value);
	}
	
	public static synchronized String getRdLoginRefresh() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(
				"RdLoginRefresh", "");
	}
	
	public static synchronized void setRdLoginOpenId(String value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				"RdLoginOpenId", value);
	}
	
	public static synchronized String getRdLoginOpenId() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(
				"RdLoginOpenId", "");
	}
	
	public static synchronized void setRdLoginExpires(String value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				"RdLoginExpires", value);
	}
	
	public static synchronized String getRdLoginExpires() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(
				"RdLoginExpires", "");
	}
	
	public static synchronized String getEventLogTime() {
		// The default is a null reference rather than empty text, so callers must check for null;
		// whether the time was set is tracked separately under "EventLogTimeSet".
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(
				"EventLogTime", null);
	}
	public static synchronized void setEventLogTime(String value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				"EventLogTime", value);
	}
	
	public static synchronized boolean getEventLogTimeSetted() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(
				"EventLogTimeSet", false);
	}
	
	public static synchronized void setEventLogTimeSetted(boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				"EventLogTimeSet", value);
	}
	
	public static synchronized boolean getSavingMode() {
		// Reads false until setSavingMode stores true.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(
				"PowerSavingMode", false);
	}
	
	public static synchronized void setSavingMode(boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				"PowerSavingMode", value);
	}
	
	public static synchronized String getImageDate() {
		// Like the event log time, this reads as a null reference until written.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(
				"ImageDate", null);
	}
	
	public static synchronized void setImageDate(String value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				"ImageDate", value);
	}
	
	public static synchronized int getWallPaperPosition(){
		// Reads 0 until a position is stored; the wallpaper path below defaults to a null
		// reference instead.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt("WallPaperPosition", 0);
	}
	
	public static synchronized void setWallPaperPosition(int position) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt(
				"WallPaperPosition", position);
	}
	
	public static synchronized String getRefereeCode(String uid) {
		// Per-uid referee code, built as uid plus "RefereeCode", reading "" until written.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(
				uid+"RefereeCode", "");
	}
	
	public static synchronized void setRefereeCode(String uid,String value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				uid+"RefereeCode", value);
	}
	
	public static synchronized int getShareCoin(String uid) {
		// Per-uid coin count, reading 0 until written; callers store the full new value, since
		// nothing here adds to it.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt(uid+"ShareCoin", 0);
	}

	public static synchronized void setShareCoin(String uid,int value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt(
				uid+"ShareCoin", value);
	}
	
	public static synchronized String getWallPaperPath(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString("WallPaperPath", null);
	}
	
	public static synchronized void setWallPaperPath(String path) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				"WallPaperPath", path);
	}
	
	public static synchronized void setScrrenLight(String uid,boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				uid+"ScrrenLight", value);
	}
	
	public static synchronized boolean getScrrenLight(String uid){
		// Per-uid flag reading true until its setter stores false.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(
				uid+"ScrrenLight", true);
	}
	
	public static synchronized void setLockTime(String uid,String value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				uid+"LockTime", value);
	}
	
	public static synchronized String getLockTime(String uid){
		// The lock time is kept as text per uid and returned as the string "900" until set;
		// callers must parse it themselves.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(
				uid+"LockTime", "900");
	}
	
	public static synchronized void setTopApp(String value){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(
				"TopApp", value);
	}
	
	public static synchronized String getTopApp(){
		// Returns "" until setTopApp stores a value.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString("TopApp", "");
	}
	
	public static synchronized void setIsUsingApp(String pkgName, long starttime) {
		// Keeps one long per package under "IsUsingApp" plus the package name; the reader returns
		// 0 when nothing has been stored for that package.
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeLong(
				"IsUsingApp"+pkgName, starttime);
	}
	
	public static synchronized long getIsUsingApp(String pkgName){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readLong(
				"IsUsingApp"+pkgName, 0);
	}
	
	public static synchronized boolean isWeekPlanClose(String planid, String week,String starttime,String endtime) {
		// The key joins the four fields with no separator, e.g. "p1", "3", "0800" and "1000" give
		// "p1308001000", so the setter must be called with the same fields in the same order.
		// Different splits that join to the same text share one flag. An unwritten slot reads
		// true.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean(
				planid+week+starttime+endtime, true);
	}
	
	public static synchronized void setWeekPlanClose(String planid, String week,String starttime,String endtime,boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean(
				planid+week+starttime+endtime, value);
	}
	
	public static synchronized boolean getIsToServer(){
		// Reads false until setIsToServer stores true.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("IsToServer", false);
	}
	
	public static synchronized void setIsToServer(boolean value){
		 PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("IsToServer",value);
	}
	
	public static synchronized void setMD5ImgUrl(String aUID,String imgPath){
		// The key is "img_" plus the uid; the builder capacity only sizes the buffer. The reader's
		// default is the text "null", not a null reference.
		StringBuilder sbSet=new StringBuilder(32);sbSet.append("img_");sbSet.append(aUID);
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString(sbSet.toString(), imgPath);
	}
	
	public static synchronized String getMD5ImgUrl(String aUID){
		StringBuilder sbGet=new StringBuilder(64);sbGet.append("img_");sbGet.append(aUID);
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString(sbGet.toString(), "null");
	}
	
	public static synchronized long getDeskAppDate(){
		// Returns a fixed non-zero literal until setDeskAppDate runs, so a stored 0 is not the
		// same as an unset value.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readLong("DeskAppDate", 123456789);
	}
	
	public static synchronized void setDeskAppDate(long value){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeLong("DeskAppDate", value);
	}
	
	
	//保存上一个包名
	public static synchronized void setLastPackageName(String lastPackageName) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString("lastPackageName", lastPackageName);  
}
	public static synchronized String getLastPackageName() {
		// Returns "" until a package name is saved.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString("lastPackageName", "");
}
	//获取手机锁定状态
	public static synchronized boolean getLockPhoneState() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("LockPhoneState", false);
	}
	//设置手机锁定状态
	public static synchronized void setLockPhoneState(boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("LockPhoneState",value);
	}
	
	public static synchronized String getWeekPlanTime(){
		// Returns the last joined plan text stored, or "0" if none; it has the same form as the
		// key isWeekPlanClose builds from the same four fields.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readString("WeekPlanTime", "0");
	}
	
	public static synchronized void setWeekPlanTime(String planid, String week,String starttime,String endtime){
		 // Keeps only one plan slot: each call replaces the previous joined value.
		 PreferenceUtils.getInstance(FS.getInstance(), spfname).writeString("WeekPlanTime",planid+week+starttime+endtime);
	}
	
	public static synchronized boolean getCanShowAuthTips() {
		// CanShowAuthTips and IsStopTime both read false until set.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("CanShowAuthTips", false);
	}
	
	public static synchronized void setCanShowAuthTips(boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("CanShowAuthTips", value);
	}
	
	public static synchronized boolean getIsStopTime() {
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("IsStopTime", false);
	}
	
	public static synchronized void setIsStopTime(boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("IsStopTime", value);
	}
	
	public static synchronized int getLocStatusCount() {
		// Reads 0 until setLocStatusCount stores a count.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt("LocStatusCount",0);
	}
	
	public static synchronized void setLocStatusCount(int value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt("LocStatusCount", value);
	}
	
	public static synchronized boolean getIsVoiceCode(){
		// IsVoiceCode and IsShowAD both read false until set.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("IsVoiceCode", false);
	}
	
	public static synchronized void setIsVoiceCode(boolean value){
		 PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("IsVoiceCode",value);
	}
	
	public static synchronized boolean getIsShowAD(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("IsShowAD", false);
	}
	
	public static synchronized void setIsShowAD(boolean value){
		 PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("IsShowAD",value);
	}
	
	public static synchronized int getOfflineMapCheck() {
		// Reads 0 until setOfflineMapCheck stores a value.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readInt("OfflineMapCheck",0);
	}
	
	public static synchronized void setOfflineMapCheck(int value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeInt("OfflineMapCheck", value);
	}
	
	public static synchronized boolean getBarViewShow(){
		// The stored key text is "getBarViewShow", get prefix included; the setter uses the same
		// literal, and changing only one of the two would make them use different keys.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("getBarViewShow", false);
	}
	
	public static synchronized void setBarViewShow(boolean value){
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("getBarViewShow", value);
	}
	
	
	public static synchronized boolean getAddSetting(){
		// AddSetting and GuideSetting both read true until their setters store false.
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("AddSetting", true);
	}
	
	public static synchronized void setAddSetting(boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("AddSetting", value);
	}
	
	public static synchronized boolean getGuideSetting(){
		return PreferenceUtils.getInstance(FS.getInstance(), spfname).readBoolean("GuideSetting", true);
	}
	
	public static synchronized void setGuideSetting(boolean value) {
		PreferenceUtils.getInstance(FS.getInstance(), spfname).writeBoolean("GuideSetting", value);
	}
	
	
}
