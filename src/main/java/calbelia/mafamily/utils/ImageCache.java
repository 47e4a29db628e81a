package calbelia.mafamily.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存，最多占用应用可用内存的 1/8
 */
public class ImageCache {

	private LruCache<String, Bitmap> mMemoryCache;

	public ImageCache() {
		// KB, to match sizeOf. For example, a 256 MB heap gives 262144 KB and a cache of 32768 KB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 以 KB 计
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	public void addBitmap(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		// An existing entry for the key is kept and never replaced.
		if (getBitmapFromCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromCache(String key) {
		if (key == null) {
			return null;
		}
		return mMemoryCache.get(key);
	}

	/**
	 * 清空缓存（不回收图片，正在显示的图片仍然可用）
	 */
	public void clear() {
		mMemoryCache.evictAll();
	}
}
