package calbelia.mafamily.medalaward;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 勋章面板的纯色背景，铺满自己的区域。它在最底层，每次重画脏矩形时先把该区域涂成底色。
 */
public class MedalPanelBkgnd extends GameSprite {
	private Paint pt = new Paint();
	private Rect rc = new Rect();

	public MedalPanelBkgnd(int aTag, int l, int t, int r, int b, IGameSpriteRectCalcListener aRectCalcListener, int aColor) {
		super(aTag, l, t, r, b, aRectCalcListener);
		pt.setStyle(Paint.Style.FILL);
		pt.setColor(aColor);
	}

	@Override
	public void Draw(Canvas c, Rect rect) {
		if (isIntersects(rect)) {
			rc.set(left, top, right, bottom);
			// 只涂本次重画的部分
			if (rc.intersect(rect)) {
				c.drawRect(rc, pt);
			}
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

	/** 纯色绘制，没有位图 */
	@Override
	public Bitmap getSpriteBitmap() {
		return null;
	}

	@Override
	public boolean isTransparent() {
		return false;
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
