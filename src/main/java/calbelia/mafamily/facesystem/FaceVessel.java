package calbelia.mafamily.facesystem;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;

import com.mofind.android.base.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情包容器：把随应用发布的表情资源包（assets 下的 apk，如 assets/normalface.apk）
 * 装到应用私有目录 files/face/ 下，供 FaceAccessor 用 AssetManager.addAssetPath 加载
 * （addAssetPath 要求真实文件路径，不能直接读 assets）。
 */
public class FaceVessel {
	/** 安装成功 */
	public static final int MSG_INIT_OK = 101;
	/** 安装失败（调用方会过 2 秒重试） */
	public static final int MSG_INIT_FAIL = 102;
	/** 应用私有目录下存放表情包的子目录 */
	private static final String FACE_DIR = "face";

	private static FaceVessel vessel;

	/** 最近一次安装成功的包名（文件名），按传入顺序 */
	private final List<String> installed = new ArrayList<String>();

	private FaceVessel() {
	}

	public static FaceVessel getInstance() {
		if (null == vessel) {
			synchronized (FaceVessel.class) {
				if (null == vessel) {
					vessel = new FaceVessel();
				}
			}
		}
		return vessel;
	}

	/**
	 * 在后台线程把 apkNames 中的表情包从 assets 装到 files/face/。
	 * 全部成功给 handler 发 101，任一失败发 102。
	 */
	public void initFacePackage(Context context, final String[] apkNames, final Handler handler) {
		// The application context is used so the background thread does not keep an Activity
		// alive.
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Thread("FaceVessel") {
			@Override
			public void run() {
				boolean ok = installAll(app, apkNames);
				if (handler != null) {
					// Sent from the background thread. The handler's looper decides which thread
					// receives it.
					handler.sendEmptyMessage(ok ? MSG_INIT_OK : MSG_INIT_FAIL);
				}
			}
		}.start();
	}

	/**
	 * synchronized so that two installs, or an install and loadAllFacePkgs, do not interleave over
	 * the same files and list.
	 */
	private synchronized boolean installAll(Context context, String[] apkNames) {
		if (apkNames == null || apkNames.length == 0) {
			return false;
		}
		File dir = getFaceDir(context);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			L.e("maf", "表情目录创建失败: " + dir.getAbsolutePath());
			return false;
		}
		List<String> names = new ArrayList<String>();
		for (String name : apkNames) {
			try {
				install(context, name, new File(dir, name));
				names.add(name);
			} catch (IOException e) {
				L.e("maf", "error--", e);
				// One failure stops the remaining packages and leaves installed unchanged, so
				// loadAllFacePkgs still sees the last full success.
				return false;
			}
		}
		// installed is replaced only after every package has been copied.
		installed.clear();
		installed.addAll(names);
		return true;
	}

	/**
	 * 复制一个包；目标已存在且大小与 assets 中相同时不再复制。先写临时文件再改名，避免留下半个文件。
	 */
	private void install(Context context, String name, File target) throws IOException {
		// -1 means the length is unknown. In that case the size check is skipped and the file is
		// always copied again.
		long assetLength = -1;
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(name);
			assetLength = afd.getLength();
			afd.close();
		} catch (IOException e) {
			// 压缩存放的 asset 不能 openFd，取不到长度，直接复制
		}
		// Equal size is taken as equal content, so a different file of the same size is not
		// replaced.
		if (assetLength >= 0 && target.isFile() && target.length() == assetLength) {
			return;
		}
		// The temp file sits beside the target so that renameTo stays within one directory.
		File tmp = new File(target.getParentFile(), name + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(name);
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					L.e("maf", "error--", e);
				}
			}
			if (out != null) {
				// If this close throws, the exception propagates. The next attempt overwrites the
				// temp file, since FileOutputStream truncates it.
				out.close();
			}
		}
		// The old copy is deleted first because whether renameTo replaces an existing file depends
		// on the platform.
		if (target.exists() && !target.delete()) {
			throw new IOException("无法替换表情包: " + target.getAbsolutePath());
		}
		if (!tmp.renameTo(target)) {
			throw new IOException("无法保存表情包: " + target.getAbsolutePath());
		}
	}

	/**
	 * 已安装的表情包（initFacePackage 成功之后）。文件不在了时抛 IOException。
	 */
	public synchronized List<FacePackage> loadAllFacePkgs(Context context) throws IOException {
		List<FacePackage> pkgs = new ArrayList<FacePackage>();
		File dir = getFaceDir(context);
		// Only names from the last successful install are listed, and other files in the directory
		// are ignored. Before any success the list is empty.
		for (String name : installed) {
			File f = new File(dir, name);
			if (!f.isFile() || !f.canRead()) {
				throw new IOException("表情包不存在: " + f.getAbsolutePath());
			}
			pkgs.add(new FacePackage(name, f.getAbsolutePath()));
		}
		return pkgs;
	}

	private File getFaceDir(Context context) {
		return new File(context.getFilesDir(), FACE_DIR);
	}
}
