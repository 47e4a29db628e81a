/* Stand-in for the maker's helper library com.mofind (image compression for the avatar upload). */
package com.mofind.android.utils;

import android.graphics.Bitmap;

import com.mofind.android.base.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class BitmapUtils {
	private static final String TAG = "BitmapUtils";

	/**
	 * Writes the bitmap to outPath as JPEG, lowering the quality until the file fits in maxKB
	 * kilobytes (or the quality floor is reached), then recycles the bitmap.
	 */
	public static void zoomImageWithRecycle(Bitmap bitmap, String outPath, int maxKB) {
		if (bitmap == null || outPath == null) {
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			while (bos.size() > maxKB * 1024 && quality > 10) {
				quality -= 10;
				bos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			}
			File file = new File(outPath);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bos.writeTo(fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			L.e(TAG, "zoomImageWithRecycle", e);
		} finally {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/** Name of a compressed image: the lowercase MD5 of its bytes. Null if the file cannot be read. */
	public static String getZoomImgName(String path) {
		if (path == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder(32);
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			L.e(TAG, "getZoomImgName", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
