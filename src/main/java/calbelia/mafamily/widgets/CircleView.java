package calbelia.mafamily.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形底色：在视图中心画一个实心圆（直径取宽高的较小者），用作头像后面的圆形背景。
 */
public class CircleView extends View {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 圆的颜色（ARGB），默认透明 */
	private int mBackColor = 0x00000000;

	public CircleView(Context context) {
		super(context);
		init();
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mBackColor);
	}

	/**
	 * 设置圆的颜色（ARGB，如 0x2e000000 为半透明黑）
	 */
	public void setBackColor(int argb) {
		mBackColor = argb;
		mPaint.setColor(argb);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The drawing area excludes padding; an empty area draws nothing.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// Centered in the padded area with a radius of half the shorter side: 100 x 60 gives a
		// radius of 30.
		canvas.drawCircle(cx, cy, Math.min(w, h) / 2f, mPaint);
	}
}
