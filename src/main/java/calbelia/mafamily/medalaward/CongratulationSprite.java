package calbelia.mafamily.medalaward;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 一行多段文字的标题，例如 "获得" + "金" + "勋章"，每段有自己的字号（sp）和颜色。
 * 整行在区域内垂直居中，水平方向按 flag 对齐。
 */
public class CongratulationSprite extends GameSprite {
	/** flag：整行水平居中 */
	public static final int ALIGN_CENTER = 0;
	/** flag：靠左 */
	public static final int ALIGN_LEFT = 1;
	/** flag：靠右 */
	public static final int ALIGN_RIGHT = 2;

	/**
	 * Parts, sizes and colours are matched by index. A null part is not drawn, but its size still
	 * counts toward the line height.
	 */
	private String[] mParts;
	private float[] mTextSizes;
	private int[] mColors;
	private int mFlag;
	private Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mScaledDensity;

	public CongratulationSprite(int aTag, int l, int t, int r, int b, IGameSpriteRectCalcListener aRectCalcListener,
			String[] parts, float[] textSizes, int[] colors, int flag) {
		super(aTag, l, t, r, b, aRectCalcListener);
		mScaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
		setCaption(parts, textSizes, colors, flag);
	}

	/**
	 * 更换标题，三个数组按段对应；缺少的字号/颜色沿用上一段的
	 */
	public void setCaption(String[] parts, float[] textSizes, int[] colors, int flag) {
		// The arrays are kept as given, not copied, so changing them afterwards changes the next
		// draw.
		mParts = parts != null ? parts : new String[0];
		mTextSizes = textSizes != null ? textSizes : new float[0];
		mColors = colors != null ? colors : new int[0];
		mFlag = flag;
		needRedraw();
	}

	private float sizeOf(int i) {
		// 16sp is used only when no sizes were given at all.
		float sp = 16.0f;
		if (mTextSizes.length > 0) {
			// Example: sizes {20, 14} for three parts give 20, 14, 14.
			sp = mTextSizes[Math.min(i, mTextSizes.length - 1)];
		}
		return sp * mScaledDensity;
	}

	private int colorOf(int i) {
		if (mColors.length > 0) {
			return mColors[Math.min(i, mColors.length - 1)];
		}
		// Opaque black is used when no colours were given.
		return 0xFF000000;
	}

	@Override
	public void Draw(Canvas c, Rect rect) {
		if (!isIntersects(rect) || mParts.length == 0) {
			return;
		}
		// 整行宽度与最大的字高
		float total = 0;
		float maxAscent = 0, maxDescent = 0;
		for (int i = 0; i < mParts.length; i++) {
			pt.setTextSize(sizeOf(i));
			if (mParts[i] != null) {
				total += pt.measureText(mParts[i]);
			}
			Paint.FontMetrics fm = pt.getFontMetrics();
			// ascent is negative, hence the sign flip; the tallest part sets the line's height.
			maxAscent = Math.max(maxAscent, -fm.ascent);
			maxDescent = Math.max(maxDescent, fm.descent);
		}
		float x;
		if (mFlag == ALIGN_LEFT) {
			x = left;
		} else if (mFlag == ALIGN_RIGHT) {
			// When the line is wider than the area, it starts left of left and the clip cuts off
			// its start.
			x = right - total;
		} else {
			x = left + (right - left - total) / 2f;
		}
		// Centres the band from max ascent to max descent. Example: area 0..100, ascent 30 and
		// descent 10 give a baseline of 60.
		float baseline = top + (bottom - top) / 2f + (maxAscent - maxDescent) / 2f;
		c.save();
		c.clipRect(left, top, right, bottom);
		// This pass must set the same sizes as the measuring pass, or the parts will not join end
		// to end.
		for (int i = 0; i < mParts.length; i++) {
			if (mParts[i] == null) {
				continue;
			}
			pt.setTextSize(sizeOf(i));
			pt.setColor(colorOf(i));
			c.drawText(mParts[i], x, baseline, pt);
			x += pt.measureText(mParts[i]);
		}
		c.restore();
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

	/** 文字直接用 Paint 绘制，没有位图 */
	@Override
	public Bitmap getSpriteBitmap() {
		return null;
	}

	@Override
	public boolean isTransparent() {
		return true;
	}

	@Override
	public void onDelete() {
		rcsNeedRedraw.clear();
		if (mActionListener != null) {
			mActionListener.onDeleted(this);
		}
	}

	@Override
	public void onFree() {
		rcsNeedRedraw.clear();
	}
}
