package calbelia.mafamily.act.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.mofind.android.base.L;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.PhoneNumUtil;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 扫一扫：识别家人的二维码（内容是对方的 uid，即手机号，见 CodeUtils.qr_code），
 * 识别后打开 QRAddMemberActivity（extra "adduid"）邀请对方，本界面关闭。
 * <p>
 * 画面来源：界面显示期间打开后置摄像头（android.hardware.Camera），每半秒取一帧取景画面（NV21）识别；
 * 也可由 Intent extra "frame"（图片的 Uri 或文件路径）给出一张图片，或从相册选取（没有摄像头或打不开时提示从相册选取）。
 */
public class CaptureActivity extends BaseActivity {

	private static final String TAG = "CaptureActivity";

	/** Intent extra：要识别的图片（Uri 或文件路径） */
	public static final String EXTRA_FRAME = "frame";

	private static final int REQUEST_PICK_IMAGE = 301;
	/** 取景画面识别间隔（毫秒） */
	private static final long SCAN_INTERVAL = 500;
	/** 图片解码的最大边长（像素） */
	private static final int MAX_DECODE_SIZE = 1024;

	private ImageView frameIv;
	private TextView tipTv;
	private final Handler scanHandler = new Handler();
	private boolean scanning = false;
	private boolean done = false;
	private Camera camera;

	/**
	 * Each run asks for a single frame. The callback schedules the next run, so at most one frame
	 * is processed every SCAN_INTERVAL.
	 */
	private final Runnable scanTask = new Runnable() {
		@Override
		public void run() {
			if (scanning && !done && camera != null) {
				camera.setOneShotPreviewCallback(previewCallback);
			}
		}
	};

	/** 取景画面的一帧（NV21，大小为摄像头的预览尺寸） */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			if (!scanning || done) {
				return;
			}
			Camera.Size size = cam.getParameters().getPreviewSize();
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			// The preview texture is not shown on screen, so this reduced grayscale copy is what
			// the user sees.
			frameIv.setImageBitmap(Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			String text = decode(source);
			// When onScanned succeeds the loop stops. Any other result schedules the next frame.
			if (text != null && onScanned(text, false)) {
				return;
			}
			scanHandler.postDelayed(scanTask, SCAN_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_qr_scan);
		frameIv = (ImageView) findViewById(R.id.capture_frame);
		tipTv = (TextView) findViewById(R.id.capture_tip);
		findViewById(R.id.capture_album).setOnClickListener(this);

		Uri frameUri = getFrameExtra(getIntent());
		if (frameUri != null) {
			Bitmap bmp = loadBitmap(frameUri);
			if (bmp != null) {
				frameIv.setImageBitmap(bmp);
			}
			decodeImage(bmp);
		}
	}

	/**
	 * extra "frame"：Uri，或 Uri / 文件路径的文字
	 */
	private static Uri getFrameExtra(Intent intent) {
		if (intent == null || !intent.hasExtra(EXTRA_FRAME)) {
			return null;
		}
		// A text extra is not a Uri and gives no Uri here, so the string form is read next.
		Parcelable p = intent.getParcelableExtra(EXTRA_FRAME);
		if (p instanceof Uri) {
			return (Uri) p;
		}
		String s = intent.getStringExtra(EXTRA_FRAME);
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		// A leading "/" means a file path. Anything else is parsed as a Uri string.
		if (s.startsWith("/")) {
			return Uri.fromFile(new File(s));
		}
		return Uri.parse(s);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.capture_album:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			try {
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
			} catch (Exception e) {
				L.e(TAG, "no gallery", e);
				Toast.makeText(this, "没有找到相册", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			Bitmap bmp = loadBitmap(data.getData());
			if (bmp != null) {
				frameIv.setImageBitmap(bmp);
			}
			decodeImage(bmp);
		}
	}

	/**
	 * 识别一张图片（extra 或相册），识别不出时提示
	 */
	private void decodeImage(Bitmap bmp) {
		if (bmp == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		String text = decode(bmp);
		if (text == null) {
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			return;
		}
		onScanned(text, true);
	}

	/**
	 * 扫到的内容：是可以邀请的账号时打开邀请界面并返回 true
	 */
	private boolean onScanned(String text, boolean fromImage) {
		String uid = text.trim();
		String self = FS.getInstance().self().getUid();
		String err = null;
		if (!isAccount(uid)) {
			err = "无法识别的二维码";
		} else if (uid.equalsIgnoreCase(self)) {
			err = "自己不能添加自己，也没有必要！";
		} else if (MemberListUtils.getInstance().isAFamily(uid)) {
			err = "TA已经是您的家庭成员了";
		}
		if (err != null) {
			// 取景时同一个码会被连续扫到，只提示一次
			if (fromImage || !err.equals(tipTv.getTag())) {
				Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
			}
			tipTv.setTag(err);
			tipTv.setText(err);
			return false;
		}
		// Flags are set before finish so a frame already in flight is ignored and onResume does
		// not reopen the camera.
		done = true;
		scanning = false;
		scanHandler.removeCallbacks(scanTask);
		Intent intent = new Intent(this, QRAddMemberActivity.class);
		intent.putExtra("adduid", uid);
		startActivity(intent);
		finish();
		return true;
	}

	/**
	 * 账号（uid）与按号码添加时的要求相同：11位，手机号或 2/3/4 开头
	 */
	private static boolean isAccount(String uid) {
		if (TextUtils.isEmpty(uid) || uid.length() != 11) {
			return false;
		}
		for (int i = 0; i < uid.length(); i++) {
			if (!Character.isDigit(uid.charAt(i))) {
				return false;
			}
		}
		// Exactly 11 digits. For example, 21234567890 passes by its leading 2 even though it is
		// not a mobile number.
		return PhoneNumUtil.isMobileNo(uid) || uid.startsWith("2") || uid.startsWith("3")
				|| uid.startsWith("4");
	}

	/**
	 * 读取图片，边长大于 MAX_DECODE_SIZE 时缩小读取
	 */
	private Bitmap loadBitmap(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			// Powers of two only. For example, a 4000×3000 image gives sample 4 and is read at
			// 1000×750.
			while (opts.outWidth / sample > MAX_DECODE_SIZE || opts.outHeight / sample > MAX_DECODE_SIZE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			L.e(TAG, "load " + uri, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	/**
	 * 识别图片中的二维码，识别不出时为 null
	 */
	public static String decode(Bitmap bmp) {
		if (bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		return decode(new RGBLuminanceSource(w, h, pixels));
	}

	private static String decode(LuminanceSource source) {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		try {
			Result r = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return r.getText();
		} catch (NotFoundException e) {
			// 光照不均时换一种二值化再试
			try {
				Result r = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
				return r.getText();
			} catch (ReaderException e2) {
				return null;
			}
		} catch (ReaderException e) {
			return null;
		} finally {
			// Clears the reader's state so each call starts fresh.
			reader.reset();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (done) {
			return;
		}
		try {
			camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
			if (camera != null) {
				// Preview needs a target to deliver frames. This texture is never displayed.
				camera.setPreviewTexture(new SurfaceTexture(0));
				camera.startPreview();
			}
		} catch (Exception e) {
			L.e(TAG, "open camera", e);
			releaseCamera();
		}
		if (camera == null) {
			tipTv.setText("未找到摄像头，请从相册选取二维码图片");
			return;
		}
		scanning = true;
		// Removing first ensures only one scan loop runs.
		scanHandler.removeCallbacks(scanTask);
		scanHandler.post(scanTask);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		scanning = false;
		scanHandler.removeCallbacks(scanTask);
		// The camera is released on every pause so it is free for other apps. onResume opens it
		// again.
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void backOnClick(View v) {
		finish();
	}
}
