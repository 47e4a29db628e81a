package calbelia.mafamily.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mofind.android.base.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import calbelia.mafamily.act.main.FS;

/**
 * 网络图片加载：先查内存缓存，再查文件缓存，最后下载（后台线程），在主线程显示
 */
public class ImageLoaderUtil {

	private static final String TAG = "ImageLoaderUtil";
	/**
	 * Milliseconds: 15 s to connect and 20 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;

	private static ImageLoaderUtil instance;

	private final ImageCache memoryCache = new ImageCache();
	/**
	 * At most three downloads or decodes run at once.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Results are posted to the main thread because views are only changed there.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoaderUtil getInstance() {
		if (instance == null) {
			instance = new ImageLoaderUtil();
		}
		return instance;
	}

	/**
	 * 把 url 的图片显示到 iv 上（iv 在此期间被用来显示别的 url 时不再覆盖）
	 */
	public void display(final String url, final ImageView iv) {
		if (url == null || iv == null) {
			return;
		}
		// The tag is set before any return, so the newest display() call on a view wins; the
		// posted runnable checks it.
		iv.setTag(url);
		Bitmap cached = memoryCache.getBitmapFromCache(url);
		if (cached != null) {
			iv.setImageBitmap(cached);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				// The file name is the MD5 of the URL, under the app cache folder "images".
				File file = new File(getCacheDir(), MD5.getMD5(url.getBytes()));
				if (!file.exists() && !download(url, file)) {
					return;
				}
				final Bitmap bmp;
				try {
					bmp = BitmapFactory.decodeFile(file.getPath());
				} catch (OutOfMemoryError e) {
					L.e(TAG, "decode", e);
					return;
				}
				// A file that can't be decoded is deleted, so the next call downloads it again.
				if (bmp == null) {
					file.delete();
					return;
				}
				// The bitmap is cached before the tag check, so a result the view no longer wants
				// still serves later calls.
				memoryCache.addBitmap(url, bmp);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(iv.getTag())) {
							iv.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private File getCacheDir() {
		File dir = new File(FS.getInstance().getCacheDir(), "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 下载 url 到文件（先写临时文件，成功后改名）；在调用线程里执行
	 */
	public static boolean download(String url, File file) {
		HttpURLConnection conn = null;
		// Bytes go to ".tmp" first and are renamed only when complete. So any file under the final
		// name is a whole download, which the exists() checks rely on.
		File tmp = new File(file.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any status other than 200, including redirects, writes nothing.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Closed before renaming so every byte is on disk. Setting it to null stops finally
			// from closing it twice.
			out.close();
			out = null;
			return tmp.renameTo(file);
		} catch (Exception e) {
			L.e(TAG, "download " + url, e);
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				// ignore
			}
			// After a successful rename the .tmp file no longer exists. This only removes what is
			// left after a failure.
			if (tmp.exists()) {
				tmp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
