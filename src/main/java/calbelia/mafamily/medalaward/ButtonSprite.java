package calbelia.mafamily.medalaward;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 圆角按钮：底色加居中文字（字号 sp）。按下时底色变暗，在按钮内抬起产生点击。
 */
public class ButtonSprite extends GameSprite {
	private String mText;
	private float mTextSize;
	private int mTextColor;
	private int mBgColor;
	private int mPressedColor;
	private boolean mPressed = false;
	private Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rcf = new RectF();

	public ButtonSprite(int aTag, int l, int t, int r, int b, IGameSpriteRectCalcListener aRectCalcListener,
			String text, float textSize, int textColor, int bgColor) {
		super(aTag, l, t, r, b, aRectCalcListener);
		mText = text != null ? text : "";
		// Converted once from sp to px with the system scale, so a later change of font scale does
		// not resize this button.
		mTextSize = textSize * Resources.getSystem().getDisplayMetrics().scaledDensity;
		mTextColor = textColor;
		// Example: a background of 0xFF808080 gives a pressed colour of 0xFF666666; alpha is kept.
		mBgColor = bgColor;
		// 按下色：底色压暗 20%
		mPressedColor = Color.argb(Color.alpha(bgColor), Color.red(bgColor) * 4 / 5, Color.green(bgColor) * 4 / 5, Color.blue(bgColor) * 4 / 5);
	}

	@Override
	public void Draw(Canvas c, Rect rect) {
		if (!isIntersects(rect)) {
			return;
		}
		rcf.set(left, top, right, bottom);
		// The corner radius is a quarter of the shorter side; 200x80 gives 20.
		float radius = Math.min(right - left, bottom - top) / 4f;
		pt.setStyle(Paint.Style.FILL);
		pt.setColor(mPressed ? mPressedColor : mBgColor);
		c.drawRoundRect(rcf, radius, radius, pt);

		pt.setColor(mTextColor);
		pt.setTextSize(mTextSize);
		pt.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = pt.getFontMetrics();
		// ascent is negative, so subtracting half of ascent+descent lowers the baseline enough to
		// centre the glyphs.
		float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
		c.save();
		// Clipped so that long text does not spill past the button edges.
		c.clipRect(left, top, right, bottom);
		c.drawText(mText, (left + right) / 2f, baseline, pt);
		c.restore();
		pt.setTextAlign(Paint.Align.LEFT);
	}

	@Override
	public boolean dontPerformClick() {
		return false;
	}

	@Override
	public boolean PerformTouchDown() {
		mPressed = true;
		needRedraw();
		return true;
	}

	@Override
	public boolean PerformTouchUp() {
		mPressed = false;
		needRedraw();
		return true;
	}

	/** 用 Paint 绘制，没有位图 */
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
