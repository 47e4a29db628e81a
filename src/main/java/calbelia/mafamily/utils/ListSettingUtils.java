package calbelia.mafamily.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.entity.SecurityAppEntity;

/**
 * 手机上装了哪些安全/清理类应用（它们可能把本应用的后台服务清掉，需要加入白名单）。
 * 注意：Android 11 起要在 AndroidManifest 的 <queries> 里列出这些包名才能查到。
 */
public class ListSettingUtils {

	/** 常见的安全/清理类应用的包名 */
	public static final String[] SECURITY_APPS = {
			"com.qihoo360.mobilesafe",        // 360手机卫士
			"com.qihoo.cleandroid_cn",        // 360清理大师
			"com.tencent.qqpimsecure",        // 腾讯手机管家
			"com.lbe.security",               // LBE安全大师
			"cn.opda.a.phonoalbumshoushou",   // 百度手机卫士
			"com.cleanmaster.mguard_cn",      // 猎豹清理大师
			"com.cleanmaster.security_cn",    // 猎豹安全大师
			"com.ijinshan.mguard",            // 金山手机卫士
			"com.anguanjia.safe",             // 安全管家
	};

	private static ListSettingUtils instance;

	public static synchronized ListSettingUtils getInstance() {
		if (instance == null) {
			instance = new ListSettingUtils();
		}
		return instance;
	}

	/**
	 * 已安装的安全类应用
	 */
	public List<SecurityAppEntity> getAllApk(Context c) {
		// Results follow the order of SECURITY_APPS. The list is empty when none is found.
		List<SecurityAppEntity> list = new ArrayList<SecurityAppEntity>();
		PackageManager pm = c.getPackageManager();
		for (String pkg : SECURITY_APPS) {
			try {
				// NameNotFoundException means the package is not installed or not visible to this
				// app.
				ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
				CharSequence label = info.loadLabel(pm);
				// Falls back to the package name when there is no label.
				list.add(new SecurityAppEntity(label == null ? pkg : label.toString(), pkg));
			} catch (PackageManager.NameNotFoundException e) {
				// 没有安装
			}
		}
		return list;
	}

	/**
	 * 是否需要显示“白名单设置”（装有安全类应用时）
	 */
	public boolean isShowSafeApp(Context c) {
		// Every call asks PackageManager again, once for each package in the list.
		return !getAllApk(c).isEmpty();
	}
}
