package calbelia.mafamily.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 带翻页效果的 ViewPager（表情翻页用）。
 * 适配器在 instantiateItem 里用 setObjectForPosition 登记每页，翻页时按位置取到左右两页，
 * 左页随滑动缩小变淡，右页由小变大、由淡变亮。
 */
public class JazzyViewPager extends ViewPager {
	/** 翻页时页面最小缩放 */
	private static final float SCALE_MAX = 0.5f;

	/**
	 * Entries are dropped only in setAdapter, so a stale object can remain; findViewFromObject
	 * checks it against the current children.
	 */
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// 换适配器时旧的页面登记作废
		mObjs.clear();
		super.setAdapter(adapter);
	}

	/**
	 * 登记 position 位置的页面对象（instantiateItem 返回的对象）
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	/**
	 * 取 position 位置的页面视图；没有登记或已不在本控件内时返回 null
	 */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		if (o == null) {
			return null;
		}
		PagerAdapter a = getAdapter();
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// Only a child the adapter matches to the object counts, so a page already removed
			// gives null.
			if (a != null && a.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		// 没有在翻页时（offset 为 0）把页面复原
		if (offset < 0.0001f) {
			reset(left);
			reset(right);
		} else {
			if (left != null) {
				// The left page goes from scale 1 to 0.5 as offset runs from 0 to 1: at 0.5 it is
				// 0.75 and half transparent.
				float scale = (1 - SCALE_MAX) * (1 - offset) + SCALE_MAX;
				// A center pivot makes the page shrink toward its middle.
				left.setPivotX(left.getMeasuredWidth() * 0.5f);
				left.setPivotY(left.getMeasuredHeight() * 0.5f);
				left.setScaleX(scale);
				left.setScaleY(scale);
				left.setAlpha(1 - offset);
			}
			if (right != null) {
				// The right page mirrors it, growing from 0.5 up to 1 while fading in.
				float scale = (1 - SCALE_MAX) * offset + SCALE_MAX;
				right.setPivotX(right.getMeasuredWidth() * 0.5f);
				right.setPivotY(right.getMeasuredHeight() * 0.5f);
				right.setScaleX(scale);
				right.setScaleY(scale);
				right.setAlpha(offset);
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void reset(View v) {
		if (v != null) {
			v.setScaleX(1);
			v.setScaleY(1);
			v.setAlpha(1);
		}
	}
}
