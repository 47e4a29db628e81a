package calbelia.mafamily.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下翻页的 ViewPager。
 * 触摸时交换 X/Y 坐标，让 ViewPager 把上下滑动当作左右滑动处理；
 * 每次滚动和布局后把各页从水平位置平移到竖直位置（第 n 页在当前页下方 n 屏）。
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		super(context);
		init();
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 水平方向的边缘光晕在竖直翻页时没有意义
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * 把触摸点的 X/Y 按宽高比例交换
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Skipped before layout, when width or height is 0, to avoid dividing by zero.
		if (width > 0 && height > 0) {
			// The mapping is proportional, so a full-height swipe becomes a full-width one: on a
			// 1080x1920 view, y=960 becomes x=540.
			float newX = (ev.getY() / height) * width;
			float newY = (ev.getX() / width) * height;
			ev.setLocation(newX, newY);
		}
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// 换回原坐标，没被拦截的事件照常交给子 View
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		// Reapplied after every scroll step and every layout, because both change child positions.
		transformPages();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		transformPages();
	}

	/**
	 * 竖直翻页效果：页面相对当前滚动位置的偏移（以页为单位）为 p 时，
	 * 抵消水平位移，并向下移动 p 个页面高度
	 */
	private void transformPages() {
		int width = getWidth();
		if (width <= 0) {
			return;
		}
		int scrollX = getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Decor views keep their place and are not moved with the pages.
			if (child.getLayoutParams() instanceof LayoutParams
					&& ((LayoutParams) child.getLayoutParams()).isDecor) {
				continue;
			}
			// Offset in pages: left 2160, scrollX 1080 and width 1080 give 1, so the page is
			// shifted back one width and down one height.
			float position = (child.getLeft() - scrollX) / (float) width;
			child.setTranslationX(child.getWidth() * -position);
			child.setTranslationY(position * child.getHeight());
		}
	}
}
