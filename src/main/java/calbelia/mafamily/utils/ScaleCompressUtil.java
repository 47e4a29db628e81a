package calbelia.mafamily.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.mofind.android.base.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片缩放压缩（聊天发送图片）
 */
public class ScaleCompressUtil {

	private static final String TAG = "ScaleCompressUtil";
	private static final int DEFAULT_QUALITY = 90;
	private static final int MIN_QUALITY = 10;

	/** 压缩出来的图片对应的 JPEG 质量，saveBitmap 用同样的质量保存 */
	private static final Map<Bitmap, Integer> QUALITY = new WeakHashMap<Bitmap, Integer>();

	/**
	 * 读取 uri 的图片，按 inSampleSize 缩小，再降低 JPEG 质量直到不超过 maxKB
	 *
	 * @param inSampleSize 缩小倍数（宽高各除以它）
	 * @param maxKB        压缩后 JPEG 的最大大小(KB)
	 * @return 压缩后的图片；读不到图片时为 null
	 */
	public static Bitmap compressImageFromUri2os(Context c, Uri uri, int inSampleSize, int maxKB) {
		if (c == null || uri == null) {
			return null;
		}
		Bitmap src = null;
		InputStream in = null;
		try {
			in = c.getContentResolver().openInputStream(uri);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Values below 1 are treated as 1.
			opts.inSampleSize = Math.max(1, inSampleSize);
			src = BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			L.e(TAG, "open " + uri, e);
		} catch (SecurityException e) {
			L.e(TAG, "open " + uri, e);
		} catch (OutOfMemoryError e) {
			L.e(TAG, "decode " + uri, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		if (src == null) {
			return null;
		}
		int quality = DEFAULT_QUALITY;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.JPEG, quality, os);
		// Quality steps down 90, 80, … 10 and stops at 10 even if still over maxKB. The KB check
		// rounds down, so 103423 bytes (100 KB) passes for maxKB 100.
		while (os.size() / 1024 > maxKB && quality > MIN_QUALITY) {
			quality -= 10;
			os.reset();
			src.compress(Bitmap.CompressFormat.JPEG, quality, os);
		}
		byte[] data = os.toByteArray();
		// Decoded back from the JPEG bytes so the result matches what was encoded. If that decode
		// fails, src is returned and not recycled.
		Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (result == null) {
			result = src;
		} else if (result != src) {
			src.recycle();
		}
		synchronized (QUALITY) {
			// Recorded so saveBitmap writes this bitmap at the same quality it was compressed to.
			QUALITY.put(result, quality);
		}
		return result;
	}

	/**
	 * 以 JPEG 保存图片（由 compressImageFromUri2os 得到的图片沿用它压缩时的质量）
	 */
	public static void saveBitmap(Bitmap bmp, String path) {
		if (bmp == null || path == null) {
			return;
		}
		// Bitmaps not made by compressImageFromUri2os are saved at 90.
		int quality = DEFAULT_QUALITY;
		synchronized (QUALITY) {
			Integer q = QUALITY.get(bmp);
			if (q != null) {
				quality = q;
			}
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			// Only logged; the caller is not told that saving failed.
			L.e(TAG, "save " + path, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
