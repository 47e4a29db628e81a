package calbelia.mafamily.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.mofind.android.base.L;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import calbelia.mafamily.act.main.FS;

/**
 * 成员头像文件
 * 头像存放在 UserLogoFilesPath() 下；下载的头像文件名为头像 url 的 MD5，
 * 并用 SPUtils.setMD5ImgUrl(uid, 文件名) 记下每个成员对应的头像文件。
 */
public class IconImageUtils {

	private static final String TAG = "IconImageUtils";

	private static IconImageUtils instance;

	/**
	 * One worker thread, so avatar downloads run one after another and never in parallel.
	 */
	private final ExecutorService pool = Executors.newSingleThreadExecutor();
	/** 正在下载的头像文件，避免重复下载 */
	private final Set<String> downloading = new HashSet<String>();

	public static synchronized IconImageUtils getInstance() {
		if (instance == null) {
			instance = new IconImageUtils();
		}
		return instance;
	}

	/**
	 * 头像目录（有 SD 卡时在 SD 卡上），不存在时创建
	 */
	public String UserLogoFilesPath() {
		Context c = FS.getInstance();
		// 有 SD 卡且可写时放在 SD 卡的 MABaby 目录下，否则放在应用自己的目录下
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sd = new File(Environment.getExternalStorageDirectory() + File.separator + "MABaby"
					+ File.separator + "MAFamilyLogo");
			// The SD card folder is used only if it exists or can be created and is writable.
			// Otherwise the app's own files folder is used.
			if ((sd.exists() || sd.mkdirs()) && sd.canWrite()) {
				return sd.getPath();
			}
		}
		File dir = new File(c.getFilesDir().getAbsolutePath() + File.separator + "MABaby"
				+ File.separator + "MAFamilyLogo");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/**
	 * 头像 url 对应的文件名
	 */
	public String getIconFileName(String avatarUrl) {
		// The same URL always gives the same name. A new avatar URL gets a new file, and nothing
		// here deletes the old one.
		return MD5.getMD5(avatarUrl.getBytes());
	}

	/**
	 * 成员的头像还没下载时在后台下载；下载完成（或已存在）后记下该成员的头像文件名
	 *
	 * @param uid       成员 uid（手机号）
	 * @param avatarUrl 头像地址
	 */
	public void downIconImgIfNotExits(final String uid, final String avatarUrl) {
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(avatarUrl)) {
			return;
		}
		final String fileName = getIconFileName(avatarUrl);
		final File file = new File(UserLogoFilesPath(), fileName);
		// The file is already on disk, so the member's file name is recorded without downloading.
		if (file.exists()) {
			SPUtils.setMD5ImgUrl(uid, fileName);
			return;
		}
		synchronized (downloading) {
			// add returns false when this path is already queued. That call then returns without
			// recording its uid; a later call after the file exists records it.
			if (!downloading.add(file.getPath())) {
				return;
			}
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The file is checked again in case it appeared after the caller's check.
					if (file.exists() || ImageLoaderUtil.download(avatarUrl, file)) {
						SPUtils.setMD5ImgUrl(uid, fileName);
					} else {
						L.e(TAG, "avatar download failed: " + avatarUrl);
					}
				} finally {
					// The path is removed even on failure or exception, so a later call can retry.
					synchronized (downloading) {
						downloading.remove(file.getPath());
					}
				}
			}
		});
	}
}
