package calbelia.mafamily.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.mofind.android.base.L;

import java.io.File;

import calbelia.mafamily.adapter.MallGoodsAdapter;

/**
 * 下载商品图片：execute(MallGoodsAdapter.ViewHolder holder, String url, Integer position)。
 * 图片存到 CoinMallUtils.getGoodsImgPath()/getImgName(url)，下载完显示到 holder 的图标上
 * （该图标在此期间没有换成别的商品的图片时）。
 */
public class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

	private static final String TAG = "ImageLoadTask";

	private ImageView imageView;
	private String url;

	@Override
	protected Bitmap doInBackground(Object... params) {
		MallGoodsAdapter.ViewHolder holder = (MallGoodsAdapter.ViewHolder) params[0];
		url = (String) params[1];
		imageView = holder.iv_coinmall_goodsicon;
		if (imageView == null || url == null) {
			return null;
		}
		// The tag marks which URL this icon is currently waiting for.
		imageView.setTag(url);
		Context c = imageView.getContext();
		CoinMallUtils utils = CoinMallUtils.getInstance();
		File file = new File(utils.getGoodsImgPath(c), utils.getImgName(url));
		// A file already on disk is reused. A failed download returns null and leaves the icon
		// unchanged.
		if (!file.exists() && !ImageLoaderUtil.download(url, file)) {
			L.e(TAG, "download failed: " + url);
			return null;
		}
		return utils.getSDBitmap(file.getPath());
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The holder's icon may have been reused for another item in the meantime. The bitmap is
		// shown only if the tag is still this url.
		if (bitmap != null && imageView != null && url != null && url.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
