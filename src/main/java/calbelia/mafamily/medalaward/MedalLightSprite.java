package calbelia.mafamily.medalaward;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * 勋章背后的光芒：中心一团白色光晕加一圈放射光线，光线每帧转动一点。
 * 光芒图案只画一次（getSpriteBitmap），之后每帧旋转绘制，并裁剪在精灵区域内。
 */
public class MedalLightSprite extends GameSprite {
	/** 光线条数 */
	private static final int RAY_COUNT = 12;
	/** 每帧转动的角度 */
	private static final float ANGLE_STEP = 1.5f;

	/**
	 * Built on first draw at the area's size at that moment; a later resize does not rebuild it.
	 */
	private Bitmap mLightBitmap;
	private Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Matrix matrix = new Matrix();
	private float mAngle = 0;

	public MedalLightSprite(int aTag, int l, int t, int r, int b, IGameSpriteRectCalcListener aRectCalcListener) {
		super(aTag, l, t, r, b, aRectCalcListener);
	}

	@Override
	public void Draw(Canvas c, Rect rect) {
		if (isIntersects(rect)) {
			Bitmap bmp = getSpriteBitmap();
			if (bmp != null) {
				float cx = (left + right) / 2f;
				float cy = (top + bottom) / 2f;
				matrix.reset();
				matrix.postTranslate(cx - bmp.getWidth() / 2f, cy - bmp.getHeight() / 2f);
				// Translate centres the bitmap on the area, then it is rotated about that same
				// centre. In the other order it would swing around the origin.
				matrix.postRotate(mAngle, cx, cy);
				c.save();
				c.clipRect(left, top, right, bottom);
				c.drawBitmap(bmp, matrix, pt);
				c.restore();
			}
			// The angle advances once per drawn frame, so speed follows the frame rate; at 20 fps,
			// 1.5° per frame is 30° a second.
			mAngle += ANGLE_STEP;
			if (mAngle >= 360) {
				mAngle -= 360;
			}
			// 一直转动
			needRedraw();
		}
	}

	/**
	 * 画光芒图案：边长取区域的长边，使旋转后仍能铺满区域
	 */
	private Bitmap createLightBitmap() {
		// Example: a 300x200 area gives a 300 square, and the clip trims the overhang.
		int side = Math.max(right - left, bottom - top);
		if (side <= 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		float half = side / 2f;

		// 放射光线：扇形，越往外越淡
		Paint rayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rayPaint.setStyle(Paint.Style.FILL);
		rayPaint.setShader(new RadialGradient(half, half, half,
				new int[] { Color.argb(0xB0, 0xFF, 0xFF, 0xFF), Color.argb(0x50, 0xFF, 0xF3, 0xC0), Color.argb(0x00, 0xFF, 0xFF, 0xFF) },
				new float[] { 0f, 0.6f, 1f }, Shader.TileMode.CLAMP));
		// rayWidth is a half-angle, so each ray spans pi/RAY_COUNT. With 12 rays that is 15° wide
		// every 30°.
		double rayWidth = Math.PI / RAY_COUNT / 2;
		for (int i = 0; i < RAY_COUNT; i++) {
			double a = 2 * Math.PI * i / RAY_COUNT;
			Path p = new Path();
			p.moveTo(half, half);
			p.lineTo((float) (half + half * Math.cos(a - rayWidth)), (float) (half + half * Math.sin(a - rayWidth)));
			p.lineTo((float) (half + half * Math.cos(a + rayWidth)), (float) (half + half * Math.sin(a + rayWidth)));
			p.close();
			cv.drawPath(p, rayPaint);
		}

		// 中心光晕
		float glowR = half * 0.6f;
		Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		glowPaint.setShader(new RadialGradient(half, half, glowR,
				new int[] { Color.argb(0xE0, 0xFF, 0xFF, 0xFF), Color.argb(0x80, 0xFF, 0xF8, 0xD8), Color.argb(0x00, 0xFF, 0xFF, 0xFF) },
				new float[] { 0f, 0.5f, 1f }, Shader.TileMode.CLAMP));
		// The glow is drawn after the rays so it sits on top of them; its radius is 60% of half
		// the side.
		cv.drawCircle(half, half, glowR, glowPaint);
		return bmp;
	}

	@Override
	public Bitmap getSpriteBitmap() {
		// Rebuilt if recycled, so drawing after releaseBitmap creates a fresh bitmap.
		if (mLightBitmap == null || mLightBitmap.isRecycled()) {
			mLightBitmap = createLightBitmap();
		}
		return mLightBitmap;
	}

	private void releaseBitmap() {
		if (mLightBitmap != null) {
			if (!mLightBitmap.isRecycled()) {
				mLightBitmap.recycle();
			}
			mLightBitmap = null;
		}
	}

	@Override
	public boolean dontPerformClick() {
		return true;
	}

	@Override
	public boolean PerformTouchDown() {
		return false;
	}

	@Override
	public boolean PerformTouchUp() {
		return false;
	}

	@Override
	public boolean isTransparent() {
		return true;
	}

	@Override
	public void onDelete() {
		rcsNeedRedraw.clear();
		releaseBitmap();
		if (mActionListener != null) {
			mActionListener.onDeleted(this);
		}
	}

	@Override
	public void onFree() {
		rcsNeedRedraw.clear();
		releaseBitmap();
	}
}
