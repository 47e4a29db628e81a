package calbelia.mafamily.utils.code;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.utils.SPUtils;

/**
 * 我的二维码：内容是当前登录用户的 uid（SPUtils.getUID()，即手机号）。
 * 扫码页（CaptureActivity）把扫到的文字作为 "adduid" 交给 QRAddMemberActivity。
 */
public class CodeUtils {

	/** 二维码边长（dp） */
	private static final int QR_SIZE_DP = 220;

	private static CodeUtils instance;

	private Context mContext;

	private CodeUtils(Context c) {
		// Keeps the application context, so the singleton does not hold on to an Activity.
		mContext = c.getApplicationContext() != null ? c.getApplicationContext() : c;
	}

	public static synchronized CodeUtils getInstance(Context c) {
		// The first caller's context is kept; contexts passed later are ignored.
		if (instance == null) {
			instance = new CodeUtils(c);
		}
		return instance;
	}

	/**
	 * 当前用户的二维码图片
	 */
	public Bitmap qr_code(BarcodeFormat format) throws WriterException {
		return createCode(SPUtils.getUID(), format);
	}

	/**
	 * 把文字编码成二维码（或其它条码）图片，黑码白底
	 */
	public Bitmap createCode(String content, BarcodeFormat format) throws WriterException {
		// Null or empty content is rejected with the same exception type the encoder throws.
		if (content == null || content.length() == 0) {
			throw new WriterException("empty content");
		}
		// 220 dp rounded to px: at density 3 this is a 660 x 660 request.
		int size = (int) (QR_SIZE_DP * mContext.getResources().getDisplayMetrics().density + 0.5f);
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Keeps the white border to one module.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new MultiFormatWriter().encode(content, format, size, size, hints);
		// Use the matrix's own size, which may differ from the requested one.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				// Row-major order: pixel (x, y) sits at y * width + x, matching setPixels with
				// stride width.
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
