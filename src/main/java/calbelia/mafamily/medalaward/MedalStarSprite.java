package calbelia.mafamily.medalaward;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.Random;

/**
 * 勋章周围一圈闪烁的小星星。星星位置在构造时随机定在区域中心外的一圈椭圆环上，
 * 每颗星按自己的相位忽明忽暗、忽大忽小。星星图案只画一次（getSpriteBitmap）。
 */
public class MedalStarSprite extends GameSprite {
	private static final int STAR_COUNT = 14;

	private Bitmap mStarBitmap;
	private Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Matrix matrix = new Matrix();
	/** 星星中心，相对区域宽高的比例 0..1 */
	private float[] starX = new float[STAR_COUNT];
	private float[] starY = new float[STAR_COUNT];
	private float[] starPhase = new float[STAR_COUNT];
	private float[] starSize = new float[STAR_COUNT];
	private int mFrame = 0;

	public MedalStarSprite(int aTag, int l, int t, int r, int b, IGameSpriteRectCalcListener aRectCalcListener) {
		super(aTag, l, t, r, b, aRectCalcListener);
		Random rnd = new Random();
		for (int i = 0; i < STAR_COUNT; i++) {
			// 均匀分布在一圈上，加一点抖动
			double a = 2 * Math.PI * (i + rnd.nextFloat() * 0.6f) / STAR_COUNT;
			float radius = 0.55f + rnd.nextFloat() * 0.4f;
			starX[i] = (float) (0.5f + 0.5f * radius * Math.cos(a));
			starY[i] = (float) (0.5f + 0.5f * radius * Math.sin(a));
			starPhase[i] = (float) (rnd.nextFloat() * 2 * Math.PI);
			starSize[i] = 0.6f + rnd.nextFloat() * 0.4f;
		}
	}

	@Override
	public void Draw(Canvas c, Rect rect) {
		if (isIntersects(rect)) {
			Bitmap bmp = getSpriteBitmap();
			if (bmp != null) {
				int w = right - left;
				int h = bottom - top;
				c.save();
				c.clipRect(left, top, right, bottom);
				for (int i = 0; i < STAR_COUNT; i++) {
					// 0..1 的闪烁值
					float v = (float) (0.5 + 0.5 * Math.sin(starPhase[i] + mFrame * 0.3));
					float scale = starSize[i] * (0.5f + 0.5f * v);
					float cx = left + starX[i] * w;
					float cy = top + starY[i] * h;
					matrix.reset();
					matrix.postTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
					matrix.postScale(scale, scale);
					matrix.postTranslate(cx, cy);
					pt.setAlpha((int) (60 + 195 * v));
					c.drawBitmap(bmp, matrix, pt);
				}
				c.restore();
			}
			mFrame++;
			// 一直闪烁
			needRedraw();
		}
	}

	/**
	 * 画一颗四角星，边长为区域短边的 1/8
	 */
	private Bitmap createStarBitmap() {
		int side = Math.min(right - left, bottom - top) / 8;
		if (side <= 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		float half = side / 2f;
		float waist = side / 10f;
		Path p = new Path();
		p.moveTo(half, 0);
		p.lineTo(half + waist, half - waist);
		p.lineTo(side, half);
		p.lineTo(half + waist, half + waist);
		p.lineTo(half, side);
		p.lineTo(half - waist, half + waist);
		p.lineTo(0, half);
		p.lineTo(half - waist, half - waist);
		p.close();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(0xFF, 0xFF, 0xFB, 0xE0));
		cv.drawPath(p, paint);
		paint.setColor(Color.WHITE);
		cv.drawCircle(half, half, waist * 1.5f, paint);
		return bmp;
	}

	@Override
	public Bitmap getSpriteBitmap() {
		if (mStarBitmap == null || mStarBitmap.isRecycled()) {
			mStarBitmap = createStarBitmap();
		}
		return mStarBitmap;
	}

	private void releaseBitmap() {
		if (mStarBitmap != null) {
			if (!mStarBitmap.isRecycled()) {
				mStarBitmap.recycle();
			}
			mStarBitmap = null;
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
