package calbelia.mafamily.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mofind.android.base.L;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import calbelia.mafamily.utils.IconImageUtils;
import calbelia.mafamily.utils.ImageLoaderUtil;
import calbelia.mafamily.utils.SPUtils;

/**
 * 成员头像缓存：记下成员的头像地址，把头像下载到头像目录（文件名为地址的MD5），
 * 完成后在主线程给所有注册的Handler发 40206。
 */
public class UserLogoManager {
	private static final String TAG = "UserLogoManager";
	public static final int LOGO_UPDATED = 40206;

	private static UserLogoManager instance;

	private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** uid -> 头像地址 */
	private final Map<String, String> logos = new ConcurrentHashMap<String, String>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "UserLogoManager");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized UserLogoManager getInstance() {
		if (instance == null) {
			instance = new UserLogoManager();
		}
		return instance;
	}

	public void registerCallBackHandler(Handler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void unregisterCallBackHandler(Handler handler) {
		handlers.remove(handler);
	}

	/** 成员的头像地址（没有记录时为 null） */
	public String getUserLogo(String uid) {
		return uid == null ? null : logos.get(uid);
	}

	/**
	 * 记下成员的新头像并取到本地。logo 为 http 地址时下载（已有同名文件则不再下载），
	 * 否则当作头像目录里的文件名。取到后记为该成员的头像文件并发 40206。
	 */
	public void addUserLogo(final String uid, final String logo) {
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(logo)) {
			return;
		}
		logos.put(uid, logo);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				String fileName;
				File file;
				if (logo.startsWith("http://") || logo.startsWith("https://")) {
					fileName = IconImageUtils.getInstance().getIconFileName(logo);
					file = new File(IconImageUtils.getInstance().UserLogoFilesPath(), fileName);
					if (!file.exists() && !ImageLoaderUtil.download(logo, file)) {
						return;
					}
				} else {
					fileName = new File(logo).getName();
					file = new File(IconImageUtils.getInstance().UserLogoFilesPath(), fileName);
					if (!file.exists()) {
						L.e(TAG, "no logo file " + file);
						return;
					}
				}
				SPUtils.setMD5ImgUrl(uid, fileName);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						for (Handler h : handlers) {
							h.sendMessage(h.obtainMessage(LOGO_UPDATED, uid));
						}
					}
				});
			}
		});
	}
}
