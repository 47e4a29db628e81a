package calbelia.mafamily.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import calbelia.mafamily.widgets.JazzyViewPager;

/**
 * 表情翻页适配器：每页是一个现成的视图（表情网格加删除键）。页面加入翻页控件时登记给它，供翻页效果使用。
 */
public class FacePageAdapter extends PagerAdapter {
	private List<View> pages;
	private JazzyViewPager pager;

	public FacePageAdapter(List<View> pages, JazzyViewPager pager) {
		this.pages = pages;
		this.pager = pager;
	}

	@Override
	public int getCount() {
		return pages != null ? pages.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are built in advance and reused, not created here.
		View page = pages.get(position);
		// 页面可能还挂在别处（重设适配器时），先摘下
		if (page.getParent() instanceof ViewGroup) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		if (pager != null) {
			// Registers the page for the pager's transition effects; with no pager, the pages
			// still show but are not registered.
			pager.setObjectForPosition(page, position);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This only detaches the page. It stays in the list and is attached again when its
		// position comes back.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
