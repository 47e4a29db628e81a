package calbelia.mafamily.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.widget.Toast;

import com.mofind.android.base.L;

import java.io.File;

import calbelia.mafamily.utils.ImageLoaderUtil;
import calbelia.mafamily.utils.URLUtils;

/**
 * 下载新版本安装包（URLUtils.downloadPath），完成后打开系统安装界面。
 */
public class UpdateService extends Service {


	private Handler mHandler;
	private boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = URLUtils.downloadPath;
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, "下载地址错误", Toast.LENGTH_SHORT).show();
			stopSelf();
			return START_NOT_STICKY;
		}
		if (downloading) {
			Toast.makeText(this, "正在下载新版本，请稍候", Toast.LENGTH_SHORT).show();
			return START_NOT_STICKY;
		}
		downloading = true;
		Toast.makeText(this, "正在下载新版本...", Toast.LENGTH_SHORT).show();
		final File apk = getApkFile();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = ImageLoaderUtil.download(url, apk);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						downloading = false;
						if (ok) {
							install(apk);
						} else {
							Toast.makeText(UpdateService.this, "下载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
						}
						stopSelf();
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * 安装包保存位置：应用外部文件目录（没有时用内部目录）下的 update/
	 */
	private File getApkFile() {
		File root = getExternalFilesDir(null);
		if (root == null)
			root = getFilesDir();
		File dir = new File(root, "update");
		if (!dir.exists())
			dir.mkdirs();
		String name = URLUtils.updateVersionName;
		if (TextUtils.isEmpty(name))
			name = "new";
		name = name.replaceAll("[^0-9A-Za-z._-]", "_");
		return new File(dir, "mafamily_" + name + ".apk");
	}

	private void install(File apk) {
		// 安装器通过 file:// 读取安装包
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		apk.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (Exception e) {
			L.e("UpdateService", "install", e);
			Toast.makeText(this, "无法打开安装程序", Toast.LENGTH_SHORT).show();
		}
	}
}
