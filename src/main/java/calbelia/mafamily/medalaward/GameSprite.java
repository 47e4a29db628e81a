package calbelia.mafamily.medalaward;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 绘图面板上的精灵基类。精灵占据矩形 left/top/right/bottom，自己在 Canvas 上绘制。
 * 所有方法都在面板的绘图线程上调用（构造、绘制、触摸都经 queueEvent 排队），所以这里不加锁。
 */
public abstract class GameSprite implements IGameSprite {

	/**
	 * 精灵的点击/删除通知
	 */
	public interface IGameSpriteAction {
		public void onClick(GameSprite aSprite);

		public void onDeleted(GameSprite aSprite);
	}

	/**
	 * 精灵需要重画时通知面板，面板按精灵当前区域记下脏矩形
	 */
	public interface IGameSpriteRectCalcListener {
		public void onSpriteRectNeedCalc(IGameSprite aSprite);
	}

	/**
	 * right and bottom are exclusive, as in Rect. An empty or inverted area never intersects and
	 * never gets touches.
	 */
	protected int left, top, right, bottom;
	/** 自上次绘制以来请求重画的区域，绘制时清空 */
	protected Collection<Rect> rcsNeedRedraw = new ArrayList<Rect>();
	protected IGameSpriteAction mActionListener = null;
	protected IGameSpriteRectCalcListener mRectCalcListener = null;

	private int mTag;
	/** 按下点落在本精灵内，等待抬起 */
	private boolean mTouchDown = false;

	public GameSprite(int aTag, int l, int t, int r, int b, IGameSpriteRectCalcListener aRectCalcListener) {
		mTag = aTag;
		left = l;
		top = t;
		right = r;
		bottom = b;
		// Set before needRedraw so that the panel hears about the new sprite.
		mRectCalcListener = aRectCalcListener;
		// 新精灵要画出来一次
		needRedraw();
	}

	public int getTag() {
		return mTag;
	}

	public void setActionListener(IGameSpriteAction aListener) {
		mActionListener = aListener;
	}

	@Override
	public int getLeft() {
		return left;
	}

	@Override
	public int getTop() {
		return top;
	}

	@Override
	public int getRight() {
		return right;
	}

	@Override
	public int getBottom() {
		return bottom;
	}

	/**
	 * 本精灵区域与给定矩形是否相交
	 */
	public boolean isIntersects(Rect rc) {
		if (rc == null) {
			return false;
		}
		// The empty check comes first because Rect.intersects does not reject empty or inverted
		// rectangles.
		return left < right && top < bottom && Rect.intersects(rc, new Rect(left, top, right, bottom));
	}

	/**
	 * 请求重画本精灵所在区域
	 */
	public void needRedraw() {
		Rect rc = new Rect(left, top, right, bottom);
		boolean has = false;
		// A request already covered by a pending rect is not added again, but the listener is
		// still called every time.
		for (Rect r : rcsNeedRedraw) {
			if (r.contains(rc)) {
				has = true;
				break;
			}
		}
		if (!has) {
			rcsNeedRedraw.add(rc);
		}
		if (mRectCalcListener != null) {
			mRectCalcListener.onSpriteRectNeedCalc(this);
		}
	}

	/**
	 * 面板每帧对每个精灵调用，rect 为本帧重画的区域
	 */
	public void doDraw(Canvas c, Rect rect) {
		// 先清空：本帧会重画所有已请求的区域；Draw 里再次请求的留给下一帧
		rcsNeedRedraw.clear();
		Draw(c, rect);
	}

	/**
	 * 按下/抬起落在本精灵内时交给 PerformTouchDown/PerformTouchUp；
	 * 在精灵内按下并在精灵内抬起算一次点击（dontPerformClick() 为 true 的精灵除外）。
	 * 返回 true 表示事件被本精灵消费，面板不再往下层精灵传递。
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Bounds are half-open, so a point on right or bottom counts as outside.
		boolean inside = x >= left && x < right && y >= top && y < bottom;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (inside) {
				mTouchDown = true;
				return PerformTouchDown();
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			// Once the finger leaves, moving back in does not restore the press, so that gesture
			// can no longer click.
			if (mTouchDown && !inside) {
				// 手指移出精灵，取消这次按下
				mTouchDown = false;
				PerformTouchUp();
				return false;
			}
			// MOVE is consumed only while a press that started here is still inside.
			return mTouchDown && inside;
		case MotionEvent.ACTION_UP:
			if (mTouchDown) {
				mTouchDown = false;
				boolean consumed = PerformTouchUp();
				// The click fires after PerformTouchUp and only when lifted inside;
				// PerformTouchUp's return value does not gate it.
				if (inside && !dontPerformClick() && mActionListener != null) {
					mActionListener.onClick(this);
				}
				return consumed;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (mTouchDown) {
				mTouchDown = false;
				PerformTouchUp();
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * 从面板上删除本精灵：区域重画（精灵消失），由 onDelete 释放并通知 onDeleted
	 */
	public void deleteMe() {
		needRedraw();
		// needRedraw runs first, so the panel is already told about the vacated area even though
		// onDelete clears rcsNeedRedraw.
		onDelete();
	}

	/**
	 * 面板销毁时释放资源（不通知监听）
	 */
	public void freeMe() {
		onFree();
	}

	public abstract void Draw(Canvas c, Rect rect);

	/** true: 不产生点击 */
	public abstract boolean dontPerformClick();

	/** 按下，返回是否消费 */
	public abstract boolean PerformTouchDown();

	/** 抬起，返回是否消费 */
	public abstract boolean PerformTouchUp();

	/** 精灵使用的位图，没有位图（纯 Paint 绘制）时为 null */
	public abstract Bitmap getSpriteBitmap();

	public abstract boolean isTransparent();

	public abstract void onDelete();

	public abstract void onFree();
}
