package calbelia.mafamily.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.mofind.android.base.L;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import calbelia.mafamily.act.eye.SafeSettingActivity;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.lockscreen.SetGuideActivity;

public class SystemUtils {
	
	/**
	 * Created lazily by getInstance and shared by every caller for the life of the process.
	 */
	private static SystemUtils instance = null;
	/**
	 * Set only in the IS_MIUI branch of the constructor, so it stays null on every other device;
	 * goStartSetting and goTrustList compare it with "V6" and "V7".
	 */
	private String miuiVersion = null;
	private boolean IS_MIUI = false;
	private boolean IS_LETV = false;
	private boolean IS_HUAWEI = false;
	private boolean IS_MEIZU = false;
	private boolean IS_SAMSUNG = false;
	private boolean IS_VIVO = false;
	
	private SystemUtils(){
		// The checks run in a fixed order and stop at the first match, so at most one IS_* flag is
		// true; a device that passes several checks is treated as the earliest one.
		if(StartDetectionUtils.isMIUI()){
			IS_MIUI = true;
			miuiVersion = StartDetectionUtils.getMIUIVersion();
		}else if(StartDetectionUtils.isLETV()){
			IS_LETV = true;
		}else if (StartDetectionUtils.isHUAWEI()) {
			IS_HUAWEI = true;
		} else if (StartDetectionUtils.isMEIZU()) {
			IS_MEIZU = true;
		} else if (StartDetectionUtils.isSAMSUNG()) {
			IS_SAMSUNG = true;
		} else if (StartDetectionUtils.isVIVO()) {
			IS_VIVO = true;
		}else{
			IS_MIUI = false;
			IS_LETV = false;
			IS_HUAWEI = false;
			IS_MEIZU = false;
			IS_SAMSUNG = false;
			IS_VIVO=false;
		}
	}
	
	/**
	 * The first call builds the instance and runs vendor detection; later calls return the same
	 * object.
	 */
	public static SystemUtils getInstance(){
		if(instance==null){
			instance = new SystemUtils();
		}
		return instance;
	}
	
	public boolean isMIUI() {
		return IS_MIUI;
	}
	
	public boolean isLETV() {
		return IS_LETV;
	}
	
	public boolean isHUAWEI() {
		return IS_HUAWEI;
	}
	
	public boolean isMEIZU() {
		return IS_MEIZU;
	}
	public boolean isSAMSUNG() {
		return IS_SAMSUNG;
	}
	
	public boolean isVIVO() {
		return IS_VIVO;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; the ViewType extra tells
	 * SetGuideActivity which guide to show.
	 */
	private void startGuideView(Context ctx, int type){
		Intent toSet = new Intent(ctx, SetGuideActivity.class);
		toSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		toSet.putExtra("ViewType", type);
		ctx.startActivity(toSet);
	}
	
	/**
	 * Unlike the two-argument form, this one can pass the settings intent inside the extras
	 * ("intent", with "isIncludeIntent" true) instead of starting it here; a null intentToSet
	 * leaves both extras out, so the guide gets only its ViewType.
	 */
	private void startGuideView(Context ctx, int type, Intent intentToSet){
		Intent toSet = new Intent(ctx, SetGuideActivity.class);
		toSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		toSet.putExtra("ViewType", type);
		if(intentToSet!=null){
			toSet.putExtra("isIncludeIntent", true);
			toSet.putExtra("intent", intentToSet);
		}
		L.i("startGuideView");
		ctx.startActivity(toSet);
	}
	
	/**
	 * Does nothing unless IS_MIUI. The first component is tried, and if starting it throws, a
	 * second class name in the same package is tried; a second failure is thrown to the caller.
	 */
	public void goHideMode(Context ctx) {
		if(IS_MIUI){
			try{
				Intent itokeeper = new Intent();
				ComponentName cm = new ComponentName("com.miui.powerkeeper", "com.miui.poweroptimize.hidemode.PowerHideModeActivity");
				itokeeper.setComponent(cm);
				itokeeper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(itokeeper);
			}catch(Exception e){
				Intent itokeeper = new Intent();
				ComponentName cm = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.PowerHideModeActivity");
				itokeeper.setComponent(cm);
				itokeeper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(itokeeper);
			}
		}
	}
	
	public synchronized void goNotifySetting(Context ctx){
		// On API 19 and higher the notification listener settings open; older releases get the
		// accessibility settings with the matching guide type.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			ctx.startActivity(intent);
			startGuideView(ctx, SetGuideActivity.TYPE_GO_NTF_SETTING_19);
		}else {
			Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");  
			ctx.startActivity(intent);
			startGuideView(ctx, SetGuideActivity.TYPE_GO_NTF_SETTING_BELOW);
		}
	}
	
	public void goLockSetting(Context ctx){
		// On IS_MIUI devices the developer settings screen opens; elsewhere an explicit lock-type
		// chooser component is tried, and if starting it throws, the exception is swallowed and no
		// guide is shown.
		if(IS_MIUI){
			Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");  
			ctx.startActivity(intent);
			startGuideView(ctx, SetGuideActivity.TYPE_GO_LOCK_SETTING_MI);
		}else{
			try{
				Intent intent = new Intent("/");
	            ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric");
	            intent.setComponent(cm);
	            ctx.startActivity(intent);
	            startGuideView(ctx, SetGuideActivity.TYPE_GO_LOCK_SETTING_OTHER);
			}catch(Exception e){
				
			}
			
		}
	}
	
	/**
	 * 判断系统是否提供使用情况访问设置界面
	 * @param ctx 上下文
	 * @return true:有； false 没有
	 */
	@SuppressLint("NewApi")
	public boolean hasUsageAccess(Context ctx) {
		// Below API 21 the answer is true without any query; from API 21 it is true only when at
		// least one activity resolves the usage-access settings action.
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			PackageManager packageManager = ctx.getPackageManager();
			Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 查询手机内的使用应用列表，判断是否能取到数据
	 * @param ctx　上下文句柄
	 */
	@SuppressLint("NewApi")
	public boolean hasEnable(Context ctx) {
		// Asks for stats from time 0 up to now; a null or empty list means the query yielded
		// nothing and is treated as not enabled. Below API 21 the result is always true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			long end = System.currentTimeMillis();
			UsageStatsManager usm = (UsageStatsManager) ctx.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
			List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, end);
			if (appList == null || appList.isEmpty()) {
				return false;
			}
		}
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean doAskPermissionOnL(Context ctx){
		// Returns true whenever the usage-access screen resolves, even if startActivity then
		// throws, because that exception is swallowed.
		boolean result = true;
		if(hasUsageAccess(ctx)){
			Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
			try{
				ctx.startActivity(intent);
				startGuideView(ctx, SetGuideActivity.TYPE_GO_LOCK_USAGESTATES);
			}catch(Exception e){
				
			}
		}else{
			result = false;
		}
		return result;
	}
	/**
	 * Android 5.0 及以上打开"使用情况访问"设置界面
	 * @param ctx
	 * @return 是否跳转过
	 */
	public synchronized boolean AskPermissionOnL(Context ctx){
		// Below API 21 no screen is opened and the result is false.
		boolean result = false;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			result = doAskPermissionOnL(ctx);
		}else{
			result = false;
		}
		return result;
	}
	
	public synchronized boolean gotLetvLaunchBoot(Context ctx){
		// The result is always true once startActivity returns; a failure to start reaches the
		// caller as an exception.
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("com.letv.android.supermanager");     
		ctx.startActivity(intent); 
		return true;
	}
	
	/**
	 * 请把MA加入到应用保护白名单
	 * @param ctx
	 * @return 是否弹出说明窗口
	 */
	public synchronized boolean goWhiteList(Context ctx){
		boolean result = false;
		// ListSettingUtils decides whether the SafeSettingActivity explanation is shown, and the
		// return value reports that decision.
		if(ListSettingUtils.getInstance().isShowSafeApp(ctx)){
			Intent intent = new Intent(ctx, SafeSettingActivity.class);
			ctx.startActivity(intent);	
			result = true;
		}else{
			result = false;
		}
		return result;
	}
	
	public String getTopActivity(Context ctx){
		 ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE); 

		 // Only one task is requested, and its base activity's package is returned; since API 21
		 // getRunningTasks is limited to the caller's own tasks, so there it does not report the
		 // foreground app in general.
		 List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1); 

		 if (runningTaskInfos != null) 

		 return (runningTaskInfos.get(0).baseActivity.getPackageName()); 

		 else 

		 return null; 

	}
	
	/**
	 * 打开系统设置
	 * @param ctx
	 * @return 设置界面是否打开成功 
	 */
	public boolean startSystemSetting(Context ctx){
		boolean result = false;
		// result becomes true only if startActivity returns without throwing.
		try{
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			ctx.startActivity(intent);
			result = true;
		}catch(Exception e){
		}
		return result;
	}
	
	public void getMIUIversion(){
		
	}
	
	public boolean goStartSetting(Context ctx){
		boolean result = false;
		if(IS_MIUI){
			// equalsIgnoreCase means "v6" or "v7" also match, while a null miuiVersion matches
			// neither and falls to the app details branch; for example "V8" opens the details
			// screen with the V5 guide.
			if("V6".equalsIgnoreCase(miuiVersion)
					||"V7".equalsIgnoreCase(miuiVersion)){//MIUI V6/V7
				Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");  
  	          	intent.setClassName("com.miui.securitycenter",  "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
  	          	// The permission editor receives this app's package name, taken from FS.
  	          	intent.putExtra("extra_pkgname", FS.getInstance().getPackageName());
  	          	ctx.startActivity(intent);
  	          	startGuideView(ctx, SetGuideActivity.TYPE_GO_START_SETTING_V6);
			}else{//其他版本
				// The package: URI makes ACTION_APPLICATION_DETAILS_SETTINGS open the details
				// screen of exactly that package.
				String pkgName = StartDetectionUtils.getPkgName(ctx);
				Uri packageURI = Uri.parse("package:" + pkgName);
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				ctx.startActivity(intent);
				startGuideView(ctx, SetGuideActivity.TYPE_GO_START_SETTING_V5);
			}
			// True means only that IS_MIUI was set and both startActivity calls returned; on other
			// devices nothing is opened.
			result = true;
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * 打开MIUI的自启动管理
	 * @param ctx
	 * @return 是否为MIUI（是否尝试打开过）
	 */
	public synchronized boolean goTrustList(Context ctx){
		boolean result = false;
		if(IS_MIUI){
			// Same version split as goStartSetting, but here start failures are caught, so the
			// method still returns true on any IS_MIUI device even if no screen opened.
			if("V6".equalsIgnoreCase(miuiVersion)
					||"V7".equalsIgnoreCase(miuiVersion)){//MIUI V6/V7
				try {
					Intent localIntent = new Intent();
					localIntent.setComponent(new ComponentName(
							"com.miui.securitycenter",
							"com.miui.permcenter.autostart.AutoStartManagementActivity"));
					ctx.startActivity(localIntent);
					startGuideView(ctx, SetGuideActivity.TYPE_GO_TRUSTLIST_V6);
				} catch (Exception e) {
				}
			}else{//其他版本
				PackageManager pm = ctx.getPackageManager();  
				PackageInfo info = null;
				try {
					// The editor is addressed by uid rather than by package name, so this app's
					// PackageInfo is fetched first to read applicationInfo.uid.
					info = pm.getPackageInfo(FS.getInstance().getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				Intent i=new Intent("miui.intent.action.APP_PERM_EDITOR");
				i.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
				i.putExtra("extra_package_uid", info.applicationInfo.uid);  
				try {  
				    ctx.startActivity(i);  
				    startGuideView(ctx, SetGuideActivity.TYPE_GO_TRUSTLIST_V5);
				} catch (Exception e) {  
					
				}
			}
			result = true;
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * 进入MIUI的系统安全管理设置界面
	 * @param ctx
	 * @return 是否为MIUI（是否尝试打开过）
	 */
	public boolean startMIUISecurity(Context ctx){
		boolean result = false;
		if(IS_MIUI){
			// Two class names are tried in turn under the same action; if both fail, the stack
			// trace is printed and the result is still true, because it reflects only IS_MIUI.
			try {
                Intent i = new Intent();
                i.setClassName("com.miui.securitycenter", "com.miui.securitycenter.ui.settings.SettingsActivity");
                i.setAction("miui.intent.action.APP_SETTINGS");
                ctx.startActivity(i);
            } catch (Exception e1) {
                try {
                    Intent i = new Intent();
                    i.setClassName("com.miui.securitycenter", "com.miui.securitycenter.settings.SettingsActivity");
                    i.setAction("miui.intent.action.APP_SETTINGS");
                    ctx.startActivity(i);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
			result = true;
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * 进入 com.letv.android.permissionautoboot 启动
	 */
	public boolean startPermissionAutoBootActivity(Context ctx){
		boolean result = true;
		boolean hasLetvsafe = false;
		try {
		    // GET_UNINSTALLED_PACKAGES also finds packages whose data remains after uninstall;
		    // NameNotFoundException leaves hasLetvsafe false.
		    ApplicationInfo info = ctx.getPackageManager()
		            .getApplicationInfo("com.letv.android.letvsafe",
		                    PackageManager.GET_UNINSTALLED_PACKAGES);
		    if (info != null) {
		        hasLetvsafe = true;
		    } else {
		        hasLetvsafe = false;
		    }
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The action is started only when that package was found, and only then does the method
		// return true.
		if(hasLetvsafe){
			String ACTION_PERMISSION_AUTOBOOT = "com.letv.android.permissionautoboot";
			Intent intent = new Intent(ACTION_PERMISSION_AUTOBOOT);
			ctx.startActivity(intent);
			startGuideView(ctx, SetGuideActivity.TYPE_GO_LOCK_TRUSTLIST_LETV);
		}else{
			result = false;
		}
		return result;
	}
	
	public void startPermissionAppPermission(Context ctx){
		boolean hasLetvsafe = false;
		try {
		    ApplicationInfo info = ctx.getPackageManager()
		            .getApplicationInfo("com.letv.android.letvsafe",
		                    PackageManager.GET_UNINSTALLED_PACKAGES);
		    if (info != null) {
		        hasLetvsafe = true;
		    } else {
		        hasLetvsafe = false;
		    }
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Same presence check as startPermissionAutoBootActivity, but with a different action and
		// guide type and no result reported.
		if(hasLetvsafe){
			String ACTION_PERMISSION_AUTOBOOT = "com.letv.android.permissionandapps";
			Intent intent = new Intent(ACTION_PERMISSION_AUTOBOOT);
			ctx.startActivity(intent);
			startGuideView(ctx, SetGuideActivity.TYPE_GO_LOCK_SETTING_LETV);
		}
	}
	/**
	 * 华为进入支持系统保护界面
	 * @param context 
	 */
	public void startProtectApp(Context context) {
		 try {  
		        // The activity is started through the am shell command in a child process rather
		        // than through startActivity; the process is not waited on, and an IOException
		        // from exec is ignored.
		        String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";  
		        // From API 17 the command names the current user with --user followed by the
		        // serial from getUserSerial.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {  
		            String userSerial = getUserSerial(context);  
		            cmd += " --user " + userSerial;  
		        }
		        Runtime.getRuntime().exec(cmd);  
		    } catch (IOException ignored) {  
		    }  
	}
	/**
	 * 获取当前用户的序列号
	 * @param context
	 * @return 序列号，获取失败时返回空串
	 */
	
	 public String getUserSerial(Context context) {  
	        // Both calls go through reflection: Process.myUserHandle gives the calling user's
	        // handle, and getSerialNumberForUser on the user service turns it into a long. Any
	        // reflective failure, or a missing service, yields "".
	        Object userManager = context.getSystemService(Context.USER_SERVICE);  
	        if (userManager == null) return "";  
	        try {  
	            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);  
	            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);  
	            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());  
	            long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);  
	            return String.valueOf(userSerial);  
	        } catch (NoSuchMethodException ignored) {  
	        } catch (IllegalArgumentException ignored) {  
	        } catch (IllegalAccessException ignored) {  
	        } catch (InvocationTargetException ignored) {  
	        }  
	        return "";  
	    } 
	 
	 /**
	  *华为进入应用权限管理
	  */
	 public void startPermission(Context context){
		 // There is no try/catch here, so if the component does not exist, the start exception
		 // reaches the caller.
		 Intent intent = new Intent("/");
         ComponentName cn = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
         intent.setComponent(cn);
         context.startActivity(intent);
	 }
	 
	 /**
	  * 华为进入手机管家
	  */
	 public boolean startHUAWEISystemManager(Context ctx){
		 boolean result = false;
		 // Any exception while building or starting the launch intent leaves the result false.
		 try{
			 Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");    
			 ctx.startActivity(intent); 
			 result = true;
		 }catch(Exception e){}
		return result;
	 }
	 
	 public synchronized boolean gotMeiLaunchSecurity(Context ctx){
			// Like gotLetvLaunchBoot, this reports true whenever startActivity returns.
			Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("com.meizu.safe");     
			ctx.startActivity(intent); 
			return true;
		}

	/**
	 * 魅族应用权限管理
	 */
	public boolean startMEIZUPermission(Context ctx) {
		boolean result = false;
		try {
			 Intent i = new Intent();
			 i.setClassName("com.meizu.safe",  "com.meizu.safe.security.AppSecActivity");
			 // The target screen gets a fixed package-name extra rather than one read at run time.
			 i.putExtra("packageName", "com.calbelia.love"); 
			 ctx.startActivity(i);
			 startGuideView(ctx, SetGuideActivity.TYPE_GO_LOCK_MEIZU_PERMISSION);
			 // True only when both the screen and the guide started without throwing.
			 result = true;
		} catch (Exception e) {
		}
		return result;
	 
	 }	
	public boolean startSamsungAppPermmission(Context ctx) {
		try{
			// The settings intent is not started here; it travels inside the guide's extras, and
			// the method returns false regardless.
			Intent intent = new Intent(Settings.ACTION_SETTINGS); 
			startGuideView(ctx, SetGuideActivity.TYPE_GO_LOCK_SAMSUNG_LAUNCHBOOT,intent);
		}catch (Exception e) {  
			e.printStackTrace();
        }
		return false;

	}
	
	public boolean startSamsungSystemSetting(Context ctx){
		boolean result = false;
		try{
			Intent intent = new Intent(Settings.ACTION_SETTINGS); 
			// Same hand-off as startSamsungAppPermmission, but here result turns true once the
			// guide start returns.
			startGuideView(ctx, SetGuideActivity.TYPE_GO_LOCK_SAMSUNG_POWERSAVING,intent);
			result = true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public boolean startVIVOLanuchboot(Context ctx) {
		// getLaunchIntentForPackage returns null when no launcher entry exists, and the guide is
		// then started without an embedded intent. This method and the next two differ only in
		// guide type and always return false.
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(
				"com.iqoo.secure");
		startGuideView(ctx, SetGuideActivity.TYPE_GO_LOCK_VIVO_LANCHBOOT,intent);
		return false;
	}
	public boolean startVIVOAppPermission(Activity ctx) {
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(
				"com.iqoo.secure");
		startGuideView(ctx, SetGuideActivity.TYPE_GO_LOCK_VIVO_PERMISSION,intent);
		return false;
	}
	public boolean startVIVOPowersaving(Context ctx) {
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(
				"com.iqoo.secure");
		startGuideView(ctx, SetGuideActivity.TYPE_GO_LOCK_VIVO_POWERSAVING,intent);
		return false;
	}

	public String getCurrentActivityName(Context context) {

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager
				.getRunningTasks(1);
		// Reads the top activity of the first running task and returns its class name.
		ActivityManager.RunningTaskInfo cinfo = runningTaskInfo.get(0);
		ComponentName componentInfo = cinfo.topActivity;
		return componentInfo.getClassName();
	}
	
}
