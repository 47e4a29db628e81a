/*
 * Gathers app-wide helpers behind one lazily created instance: family-membership and invite
 * checks, click counting, network-gated invite and login requests, screen-brightness control, map
 * launching, view occlusion tests, and server calls for a new family id, app updates and promotion
 * images. Most helpers read shared state from the FS singleton (its content resolver, member list
 * and self record) and from SPUtils preferences. Network helpers first ask NetUtils for the
 * connection state and return with a toast when there is none. HTTP replies arrive in callbacks
 * that write back into preferences, the database, FS or static URLUtils fields, and report through
 * Handler messages or dialogs.
 */
package calbelia.mafamily.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.mofind.android.net.HttpUtils;
import com.mofind.android.net.JSONParser;
import com.mofind.widget.dialog.DialogUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.setup.GrowUpActivity;
import calbelia.mafamily.db.model.ActionModel;
import calbelia.mafamily.db.model.SelfModel;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.ClickActionEntity;
import calbelia.mafamily.entity.MemberInfoEntity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.UpdateService;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySelfUtils {
	private static final String TAG = "MySelfUtils";
	/**
	 * Created on the first getInstance call; the method is synchronized on the class, so
	 * concurrent first calls share one instance.
	 */
	private static MySelfUtils _instance;
	/**
	 * Read and written only through getMembers and setMembers; no other method here touches it.
	 */
	private List<UserInfoEntity> members;
	public static synchronized MySelfUtils getInstance() {
		if (_instance == null)
			_instance = new MySelfUtils();
		return _instance;
	}
	/**
	 * 查询是否需要邀请新人
	 * 
	 * @return
	 */
	public boolean inviter() {
		// True only when the local user table holds exactly one row; an empty table or two or more
		// rows give false.
		boolean f = false;
		UserModel userModel = new UserModel(FS.getInstance());
		List<UserInfoEntity> users = new ArrayList<UserInfoEntity>();
		users = userModel.queryUserInfoAll();
		if (users.size() == 1) {
			f = true;
		}
		return f;
	}
	/**
	 * 记录点击了该功能
	 * 
	 * @param clickTag
	 */
	public void getTagClick(Context c, int clickTag) {
		// Default record for a first click: the tag as a string with a count of one.
		ClickActionEntity click = new ClickActionEntity(
				String.valueOf(clickTag), 1);
		ActionModel actionModel = new ActionModel(c);
		List<ClickActionEntity> clicks = new ArrayList<ClickActionEntity>();
		// When earlier records exist, the last one is taken and its count raised by one, e.g. a
		// stored count of 3 is written back as 4.
		clicks = actionModel.getCount(clickTag);
		if (clicks.size() > 0) {
			click = clicks.get(clicks.size() - 1);
			int count = click.getCount();
			click.setActionNum(clickTag);
			click.setCount(++count);
			actionModel.insertClickTimes(click);
		}
		actionModel.insertClickTimes(click);
	}
	/**
	 * 判断被邀请人是否已是家庭成员
	 * 
	 * @param invitedUid
	 *            被邀请人uid
	 */
	public boolean isAFamily(String invitedUid){
		boolean isAFamily = false;
		// Scans FS's member list in order and returns at the first uid equal to invitedUid; an
		// empty list gives false.
		if(!FS.getInstance().mMemberAll.isEmpty()){
			for(int i = 0; i<FS.getInstance().mMemberAll.size(); i++){
				if(FS.getInstance().mMemberAll.get(i).getUid().equals(invitedUid)){
					isAFamily =  true;
					return isAFamily;
				}
			}
		}
		return isAFamily;
	}
	/**
	 * 发送邀请函
	 * 
	 * @param context
	 *            上下文
	 * @param addUid
	 *          被邀请人uid
	 * @param role
	 *             （2为成员）(1为管理)
	 */
	public void sendRequest(Activity context, String addUid, String role,
			int flag) {
		// Without a connection the invite is not sent and the activity stays open.
		if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
			showToast(context,"当前没有网络连接,请检查后重试");
			return;
		}
		// The request carries the family id and uid from FS's self record, then the invited uid
		// and the role.
		UDPSocket.getInstance(context).sendNewInviteMemberRequest(
				FS.getInstance().self().getFid(),
				FS.getInstance().self().getUid(), addUid, role);

		// Flag picks the toast: 1 and 4 each report waiting for approval, 5 reports a sent invite,
		// and other values show none.
		if (flag == 1) {
			showToast(context,"已添加，等待对方管理员同意。");
		}
		if ( flag == 4 ) {
			showToast(context,"已添加，等待对方同意。");
		}
		if (flag == 5) {
			showToast(context,"邀请已发送。");
		}
		// Every flag except 4 closes the calling activity after sending, so with flag 4 the screen
		// remains.
		if (flag != 4) {
			context.finish();
		}
	}
	
	/**
	 * Asks whether to apply to join the other family; only the positive button sends the request,
	 * and always with role "1".
	 */
	public void showApplyDialog(final Activity act, final String uid, final int flag){
		 AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle("提示");
			builder.setMessage("对方已有家庭。是否申请加入对方家庭？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendRequest(act, uid, "1",flag);
				}
			});
			builder.setNegativeButton("否", null);
			builder.show();
	 }
	
	/**
	 * Same dialog as the other overload, but both buttons send message 291 to the handler so the
	 * caller learns the dialog closed; the positive one sends the request first. Dismissing with
	 * the back key sends no message.
	 */
	public void showApplyDialog(final Activity act, final String uid, final int flag, final Handler handler){
		 AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle("提示");
			builder.setMessage("对方已有家庭。是否申请加入对方家庭？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendRequest(act, uid, "1",flag);
					handler.sendEmptyMessage(291);
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.sendEmptyMessage(291);
				}
			});
			builder.show();
	}
	
	private void showToast(Context c, String tips){
		Toast.makeText(c, tips, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 获取所添加人的角色，是管理员还是成员
	 * 
	 * @param uid
	 */
	public void getAddMemberRole(Context c,String uid) {

		// Offline, the lookup is skipped; otherwise a read-info request for uid goes out over UDP,
		// and this method returns no result itself.
		if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
				Toast.makeText(c, "当前没有网络连接,请检查后重试",
						Toast.LENGTH_SHORT).show();
			return;
		}

		UDPSocket.getInstance(c).sendNymReadInfoRequest(
				uid);

	}
	public List<UserInfoEntity> getMembers() {
		return members;
	}
	public void setMembers(List<UserInfoEntity> members) {
		this.members = members;
	}
	public void autoLogin(Context c, Handler handler){
			if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
				Toast.makeText(c, "您的网络已断开，请检查重试。", Toast.LENGTH_SHORT).show();
				return;
			}
			// Logs in again only when a verify code is stored, using the stored number and a
			// timestamp in whole seconds, e.g. 12345678 ms becomes "12345"; the timeout is then
			// armed on the same handler.
			if (!TextUtils.isEmpty(SPUtils.getVerifyCode())) {
				String number = SPUtils.getNum();
				LoginUtils.getInstance().doLogin(c, number, SPUtils.getVerifyCode(),
						(System.currentTimeMillis() / 1000) + "", handler);
				LoginUtils.getInstance().setTimeOut(handler);
			}
	}
	public boolean isBackgroundRunning(Context c){
        // Prefix compared below; any process whose name starts with it matches, including
        // separately named processes of the package.
        String processName = "com.calbelia.love";
        boolean ishide = false;
        ActivityManager am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);  
        KeyguardManager keyguardManager = (KeyguardManager)c.getSystemService(Context.KEYGUARD_SERVICE);

        // Without an activity manager the method reports not hidden.
        if(am == null){
            return ishide;
        }
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        
        // Decides on the first matching process only: hidden when its importance is neither
        // foreground nor visible, or when the keyguard restricts input, so a locked screen counts
        // as hidden even in the foreground. No match gives false.
        for(ActivityManager.RunningAppProcessInfo process:processList){
            if(process.processName.startsWith(processName)){
                boolean isBackground = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                
                //是否是锁屏状态
                boolean isLockedState  = keyguardManager.inKeyguardRestrictedInputMode();
                
                if(isBackground || isLockedState){
                    return true;
                }else{
                    return false;
                }
            }
        }
        
        return ishide;
    }
	/**
	 * 获得当前屏幕的亮度模式值
	 *
	 * @return 1亮度模式为自动，0亮度模式是手动
	 */
	public int getBrightnessMode() {
		// Defaults to 0, the manual mode value, when the setting cannot be read.
		int mode = 0;
		try {
			mode = Settings.System.getInt(FS.getInstance().getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {
			L.e(TAG, "获得当前屏幕的亮度模式失败：", e);
		}
		return mode;
	}
	/**
	 * 设置亮度模式值
	 *
	 * @param mode
	 *            1 自动 0手动
	 */
	public void setBrightnessMode(int mode) {
		// Any exception is dropped, so the mode may stay unchanged without notice.
		try {
			Settings.System.putInt(FS.getInstance().getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		} catch (Exception e) {

		}
	}
	/**
	 * 获得系统屏幕亮度值  范围0-255，读取失败时返回MAX_BRIGHTNESS
	 */
	public static final int MAX_BRIGHTNESS = 255;
	/**
	 * Lowest brightness the dialog allows; seek bar progress 0 maps to this value.
	 */
	public static final int MIN_BRIGHTNESS = 30;
	public int getSysScreenBrightness() {
		// Falls back to MAX_BRIGHTNESS when reading fails.
		int screenBrightness = MAX_BRIGHTNESS;
		try {
			screenBrightness = Settings.System.getInt(FS.getInstance()
					.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
		}
		return screenBrightness;
	}
	/**
	 * 设置系统屏幕亮度值  范围0-255
	 */
	public void setSysScreenBrightness(int brightness) {
		try {
			ContentResolver resolver = FS.getInstance().getContentResolver();
			// After writing, observers of this settings URI are notified so they pick up the new
			// value.
			Uri uri = Settings.System.getUriFor("screen_brightness");
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
			resolver.notifyChange(uri, null);
		} catch (Exception e) {
		}
	}
	/**
	 * 设置当前Activity的屏幕亮度值
	 */
	public void setActScreenBrightness(Activity context, int brightness){
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// Scales 0-255 to the window's 0-1 range, e.g. 128 gives about 0.502; -255 gives -1, a
		// negative value the window treats as no override.
		lp.screenBrightness = brightness / 255f;
		context.getWindow().setAttributes(lp);
	}
	/**
	 * 设置屏幕舒适度对话框
	 */
	public void showBrightnessSettingsDialog(final Activity act){
		// Shows an auto-mode check box and a brightness bar that change system settings live; OK
		// keeps the changes, while cancel restores the values read on opening. A null activity
		// shows nothing.
		if(act == null)
			return;
		// Mode and brightness are captured before any change so both cancel paths can restore
		// them.
		final int oldBrightness = getSysScreenBrightness();
		final int oldBrightnessMode = getBrightnessMode();
		boolean isAutoMode = oldBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		View v = act.getLayoutInflater().inflate(R.layout.dlg_auto_screenlight,null);
		CheckBox cb = (CheckBox) v.findViewById(R.id.cb_auto_mode);
		cb.setChecked(isAutoMode);
		final SeekBar seekbar = (SeekBar) v.findViewById(R.id.seekbar);
		if (isAutoMode)
			seekbar.setEnabled(false);
		else
			seekbar.setEnabled(true);
		// The bar spans 0 to 225, offset by MIN_BRIGHTNESS: a stored brightness of 100 shows as
		// progress 70, and anything below 30 is clamped to 0.
		int projrss = oldBrightness - MIN_BRIGHTNESS;
		seekbar.setMax(MAX_BRIGHTNESS - MIN_BRIGHTNESS);
		seekbar.setProgress(projrss>=0 ? projrss : 0 );
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checking switches the system to automatic mode and locks the bar; unchecking
				// switches to manual and unlocks it without changing brightness.
				if (isChecked) {
					//当前屏幕亮度
					int sysBrightnessNow = getSysScreenBrightness();
					setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
					seekbar.setProgress(sysBrightnessNow - MIN_BRIGHTNESS);//滚动条的值等于当前亮度值，防止其他地方改变后引起不同步
					seekbar.setEnabled(false);
				} else {
					//手动调节亮度
					setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					seekbar.setEnabled(true);
				}
			}
		});
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Every progress change, including the programmatic one from the check box, writes
				// both window and system brightness, e.g. progress 70 sets 100.
				int brightness = progress + MIN_BRIGHTNESS;
				// 设置Activity当前亮度
				setActScreenBrightness(act, brightness);
				// 同时设置系统亮度
				setSysScreenBrightness(brightness);
			}
		});
		AlertDialog.Builder b = new AlertDialog.Builder(act);
		b.setTitle("屏幕舒适度");// dlg_auto_screenlight
		b.setView(v);
		// OK keeps the new system values and only drops the window override.
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//设置回-1，恢复系统首选值（根据系统的设置来决定用户的亮度）
				setActScreenBrightness(act, -255);
			}
		});
		b.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				recoverBrightnessSetting(act, oldBrightnessMode, oldBrightness);
			}
		});
		// The cancel button and the back key both restore the captured mode and brightness.
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {//取消时把亮度值复原
			public void onCancel(DialogInterface dialog) {
				recoverBrightnessSetting(act, oldBrightnessMode, oldBrightness);
			}
		});
		b.show();
	}
	/**
	 * Restores the mode before the brightness, then clears the window override.
	 */
	private void recoverBrightnessSetting(final Activity act, final int oldBrightnessMode, final int oldBrightness){
		// 设置回原来的亮度模式
		setBrightnessMode(oldBrightnessMode);
		// 原来的系统亮度值
		setSysScreenBrightness(oldBrightness);
		//设置回-1，恢复系统首选值（根据系统的设置来决定用户的亮度）
		setActScreenBrightness(act, -255);
	}
	/**
	 * 检测是否拥有某项权限
	 */
	public boolean hasAuthority(final Context context, final String authority) {
		boolean ret = true;
		PackageManager pm = context.getPackageManager();
		// Checks the permission against a hard-coded package name rather than the context's own
		// package; only PERMISSION_GRANTED yields true.
		int result = pm.checkPermission(authority, "com.calbelia.love");
		if (result == PackageManager.PERMISSION_GRANTED) {
			//有权限
			ret = true;
		} else {
			//无权限
			ret = false;
		}
		return ret;
	}
	/**
	 * 判断是否安装地图选项
	 */
	private boolean isMapsInstalled(Context c ,String pkname){
		PackageManager manager = c.getPackageManager();
	    try {
	        // Lookup succeeds only for an installed package; NameNotFoundException means it is
	        // absent.
	        manager.getApplicationInfo(pkname, 0) ;
	    } catch(android.content.pm.PackageManager.NameNotFoundException e) {
	        //抛出找不到的异常，说明没有安装
	        return false;
	    }
	    	return true;
	}
	/**
	 * 打开本地地图APP
	 */
	public void goMaps(Context c, double latitude, double longitude, String nickName, String address) {
		Intent mapIntent = new Intent() ;
		// Tries the first map app through its intent URI, then the second map app, and otherwise
		// opens a web marker page; name and address are concatenated straight into the URI.
		if(isMapsInstalled(c,"com.baidu.BaiduMap")){
		    //百度地图信息
		    try {
				Intent intent = Intent.getIntent("intent://map/marker?location="+latitude+","+longitude+"&title=\""+nickName+"\"的位置&content="+address+"&src=天天爱#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				c.startActivity(intent); //启动调用
		    } catch (URISyntaxException e) {
		        e.printStackTrace();
		    }
		}else if(isMapsInstalled(c,"com.autonavi.minimap")){
			//高德地图信息
			double returnAutoNaviLa = latitude -0.005636;
			double returnAutoNaviLon = longitude -0.00677;
			
	        try{
	        	mapIntent.setData(Uri.parse("androidamap://viewMap?sourceApplication=天天爱&poiname=\""+nickName+"\"的位置&lat="+returnAutoNaviLa+"&lon="+returnAutoNaviLon+"&dev=0")) ;
	        	c.startActivity(mapIntent);  
	        }
	        catch(Exception e) {
	        }
		} else {
			try {
				// If no activity can open the web page, the user is told to install a map app.
				c.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://api.map.baidu.com/marker?location="+latitude+","+longitude+"&title=\""+nickName+"\"的位置&content="+address+"&output=html")));
			} catch (Exception e) {
				Toast.makeText(c, "请安装地图软件进行导航", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 判断view是否被遮挡或不能完整显示
	 *  
	 *  被遮挡返回true，可完整展示返回false
	 */
	public boolean isViewCovered(View adview, View view) {
		View currentView = view;

		Rect currentViewRect = new Rect();
		// First test: the view must be on screen with a visible rect at least as large as adview's
		// measured size, e.g. a 300x50 visible rect against a 320x50 adview counts as covered.
		boolean partVisible = currentView.getGlobalVisibleRect(currentViewRect);
		boolean totalHeightVisible = (currentViewRect.bottom - currentViewRect.top) >= adview.getMeasuredHeight();
		boolean totalWidthVisible =  (currentViewRect.right - currentViewRect.left) >= adview.getMeasuredWidth();
		boolean totalViewVisible = partVisible && totalHeightVisible && totalWidthVisible;
		if (!totalViewVisible) 
			return true;

		// Then climbs the hierarchy: an invisible parent means covered, and any later sibling,
		// drawn on top, whose visible rect overlaps the view covers it. A parent that is not a
		// ViewGroup ends the walk with false.
		while (currentView.getParent() instanceof ViewGroup) {
			ViewGroup currentParent = (ViewGroup)currentView.getParent();
			if (currentParent.getVisibility() != View.VISIBLE)
				return true;
			int start = indexOfViewInParent(currentView, currentParent);
			for (int i = start + 1; i < currentParent.getChildCount(); i++) {
				Rect viewRect = new Rect();
				// The original view's rect is compared at every level, not the rect of the
				// ancestor being walked.
				view.getGlobalVisibleRect(viewRect);
				View otherView = currentParent.getChildAt(i);
				Rect otherViewRect = new Rect();
				otherView.getGlobalVisibleRect(otherViewRect);
				if (Rect.intersects(viewRect, otherViewRect)) 
					return true;
			}
			currentView = currentParent;
		}
		return false;
	}

	/**
	 * Returns the child's index, or the child count when it is not a direct child, which makes the
	 * caller's sibling loop run zero times.
	 */
	private int indexOfViewInParent(View view, ViewGroup parent) {
		int index;
		for (index = 0; index < parent.getChildCount(); index++) {
			if (parent.getChildAt(index) == view)
				break;
		}
		return index;
	}
	
	
	/**
	 * Message codes posted to the handler passed to getNewFid.
	 */
	public final static int REFRESHFID_SUCCESS = 561;
	public final static int REFRESHFID_ERROR = 562;
	/**
	 * 重新获取新的Fid
	 */
	public void getNewFid(final String uid, final String urad, final Handler handler){
		// uid and urad are joined into the query string.
		String url= "http://api.calbelia.com//api/gpc_get_api.phps?"+uid+"_"+urad+"_variety";
		HttpUtils.startHttpGet(url, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				// A failed request, an empty decoded body or a non-empty status field each post
				// REFRESHFID_ERROR when a handler was given.
				if(isResult){
					// The body is passed through TripleDESUtil with uid and urad before it is
					// parsed.
					jsonStr = TripleDESUtil.getJsonObjStr(uid, urad, jsonStr);
					if(!TextUtils.isEmpty(jsonStr)){
						JSONObject jo = JSONParser.getJSONObject(jsonStr);
						String errMsg = JSONParser.getString(jo, "status");
						// An empty status means success; FS data is cleared before the new family
						// id is written back.
						if(TextUtils.isEmpty(errMsg)){
							FS.getInstance().cleanData(FS.getInstance());
							String role = JSONParser.getString(jo, "role");
							String fid = JSONParser.getString(jo, "fid");
							String frad = JSONParser.getString(jo, "frad");
							// Profile fields come from preferences; only role, fid and frad come
							// from the reply.
							String name = SPUtils.getMySelf("myname");
							String phone = SPUtils.getMySelf("myphone");
							String avatar = SPUtils.getMySelf("avatar");
							String irad = SPUtils.getMySelf("myirad");
							String lockpwd = SPUtils.getMySelf("mylockpwd");
							//记录关键的数据信息
							MemberInfoEntity memEntity = new MemberInfoEntity(uid, urad, name, role, phone, avatar);
							memEntity.setFrad(frad);
							memEntity.setFid(fid);
							memEntity.setIrad(irad);
							memEntity.setLockpwd(lockpwd);
							// 存储到SharedPreferences
							SPUtils.saveMySelf(memEntity);
							UserInfoEntity userInfo = new UserInfoEntity();
							// The preference and in-memory self records use the phone as their
							// uid.
							userInfo.setUid(phone);
							userInfo.setFid(fid);
							userInfo.setNickname(name);
							userInfo.setTelephone(phone);
							userInfo.setRole(Integer.parseInt(role));
							if (lockpwd != null)
							userInfo.setScLockPwd(lockpwd);
							// A null lock password is left unset on the preference record but
							// stored as an empty string in the database values.
							if (lockpwd == null)
								lockpwd ="";
							SPUtils.saveSelf(userInfo);
							FS.getInstance().self().setTelephone(phone);//账号电话
							FS.getInstance().self().setUid(phone); //账号
							FS.getInstance().self().setRole(Integer.parseInt(role)); //角色
							FS.getInstance().self().setNickname(name);	//昵称
							FS.getInstance().self().setFid(fid);
							HashMap<String, String> values = new HashMap<String, String>();
							values.put("uid", uid);//uid
							values.put("fid", fid);
							values.put("name", name);//昵称
							values.put("role", role);	//角色
							values.put("avatar", avatar);//头像
							values.put("phone", phone);//电话
							values.put("lockpwd",lockpwd );
							values.put("urad",urad);
							values.put("frad",frad);
							values.put("irad",irad);
							//直接写入到我的资料表
							SelfModel selfModel = new SelfModel(FS.getInstance());
							// The database row is updated last, after preferences and FS, and only
							// then is success posted.
							selfModel.updateData(values);
							if(handler != null)
								handler.obtainMessage(REFRESHFID_SUCCESS).sendToTarget();
						} else {
							if(handler != null)
								handler.obtainMessage(REFRESHFID_ERROR).sendToTarget();
						}
					}else {
						if(handler != null)
							handler.obtainMessage(REFRESHFID_ERROR).sendToTarget();
					}
				} else if(handler != null) {
					handler.obtainMessage(REFRESHFID_ERROR).sendToTarget();
				}
			}
		});
	}
	/**
	 * 从北京时间中心获取网络当前时间
	 */
	public void getNetTime(){
		URL url;
		try {
			url = new URL("http://www.bjtime.cn");
			URLConnection uc = url.openConnection();// 生成连接对象
			// connect blocks the calling thread until the server answers or fails; the Date comes
			// from the response's date header, and errors are only printed.
			uc.connect(); // 发出连接
			long ld = uc.getDate(); // 取得网站日期时间
			Date dt = new Date(ld); // 转换为标准时间对象
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取软件升级包的参数
	 * @return
	 */
	public static Map<String, String> getApkUpdatePara(Context c ,String uid) {
		// Builds the update-check form: device identifiers from PhoneInfoUtils, a key from
		// URLUtils for this uid, and fixed OS, type and app-name values.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid",uid);//有UID
		map.put("imei", PhoneInfoUtils.getIMEI(c));//有IMEI
		map.put("imsi", PhoneInfoUtils.getIMSI(c));//有imsi
		map.put("uuid", PhoneInfoUtils.getMyUUID(c));//有uuid
		map.put("key", URLUtils.getKey(c,uid));//有key
		map.put("os_name", "android");//有系统  android
		map.put("cs_version", PhoneInfoUtils.getVersionCode(c));//有版本 (手机上应用版本)
		map.put("cs_type", "1");
		map.put("app_name", "love");//有应用名
		return map;
	}
	/**
	 * 检查在线版本
	 */
	public void getUpdateApp(final Context c, final boolean isSetup){
		String url = "http://client.calbelia.com/api/gpc_update.php";
		Map<String,String> map = getApkUpdatePara(c,SPUtils.getMySelf("myuid"));
		HttpUtils.startHttpPost(url, map, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				// Any exception in the handler is swallowed, so parse errors end silently.
				try {
					if(isResult){
						JSONObject jo = JSONParser.getJSONObject(jsonStr);
						String state = JSONParser.getString(jo, "status");
						String version = JSONParser.getString(jo, "version");
						String versionName = JSONParser.getString(jo, "ext_version");
						String jsonLog = JSONParser.getString(jo, "change_log");
						// Version name and download path go into static URLUtils fields before any
						// branch, so they change even when no update is offered.
						URLUtils.updateVersionName = versionName;
						URLUtils.downloadPath = JSONParser.getString(jo, "url");
						String isforce = JSONParser.getString(jo, "force");
						String views = JSONParser.getString(jo, "view");
						JSONArray logAry = JSONParser.getJSONArray(jsonLog);
						String logs = "";
						// Status "true" with no version means up to date and "false" means an
						// error, each toasted only when isSetup is true; any other status is
						// treated as an offer.
						if("true".equals(state) && version == null) { 
							if(isSetup)
								Toast.makeText(c, "当前为最新版本", Toast.LENGTH_SHORT).show();
						} else if("false".equals(state)){ 
							if(isSetup)
								Toast.makeText(c, "数据出错", Toast.LENGTH_SHORT).show();
						}	else {
							// Log lines are joined with trailing newlines and prefixed by the
							// version name and a blank line; an empty or missing log becomes fixed
							// text.
							if(logAry != null && logAry.length() > 0){
								for (int i = 0; i < logAry.length(); i++) {
									String log = JSONParser.getString(logAry, i) +"\n";
									logs = logs + log;
								}
							} else
								logs = "无更新日志";
							logs = URLUtils.updateVersionName +"\n\n"+ logs;
							// An offer is shown only with both a version and a download path.
							if (version != null && URLUtils.downloadPath != null) {
								TextView tv = new TextView(c);
								tv.setPadding(20, 20, 20, 20);
								tv.setText(logs);
								// A forced update always shows; otherwise a manual check shows the
								// normal dialog, and an automatic one shows it only when the self
								// role appears in the comma list, e.g. role 2 matches "1,2" on its
								// second entry.
								if ("true".equals(isforce)) {//强制更新
									DialogUtil.showViewDialogAsForce(c, "新版本-强烈建议更新到此版本", tv, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(c, UpdateService.class);
											c.startService(intent);
										}
									});
								}else
								if(isSetup){
									DialogUtil.showViewDialog(c, "新版本",
											tv, new DialogInterface.OnClickListener(){
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Intent intent = new Intent(c, UpdateService.class);
														c.startService(intent);
													}
												}, true);
								} else if (!TextUtils.isEmpty(views)){
									String[] vs = views.split(",");
									for (int i = 0; i < vs.length; i++) {
										if((FS.getInstance().self().getRole()+"").equals(vs[i])){
											DialogUtil.showViewDialog(c, "新版本",
													tv, new DialogInterface.OnClickListener(){
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Intent intent = new Intent(c, UpdateService.class);
																c.startService(intent);
															}
														}, true);
											return;
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
	/**
	 * 成长页：服务器有进行中的活动时（gpc_get_promotion 回复的 data 为图片地址），用 GrowUpActivity 逐页显示
	 */
	public void getGrowUp(final Activity act){
		Map<String,String> map = URLUtils.getCalbeliaActivityPara(act, SPUtils.getMySelf("myuid"));
		HttpUtils.startHttpPost(URLUtils.URL_NEW_ACTIVITY, map, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				// data is read as a string field and parsed again as an array; a failed request or
				// missing data yields null and no images.
				JSONArray data = isResult ? JSONParser.getJSONArray(JSONParser.getString(JSONParser.getJSONObject(jsonStr), "data")) : null;
				ArrayList<String> images = new ArrayList<String>();
				for (int i = 0; data != null && i < data.length(); i++) {
					images.add(JSONParser.getString(data, i));
				}
				// Launches only with at least one image and while the activity is not finishing,
				// since the reply can arrive after it closes.
				if (images.size() > 0 && !act.isFinishing()) {
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("imagesurl", images);
					Intent intent = new Intent(act, GrowUpActivity.class);
					intent.putExtra("bundle", bundle);
					act.startActivity(intent);
					act.overridePendingTransition(R.anim.activity_help_open, 0);
				}
			}
		});
	}
}
