package calbelia.mafamily.widgets;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mofind.android.base.L;

import calbelia.mafamily.utils.MySelfUtils;

/**
 * 主界面各页（Fragment）的基类。mTag 为页面统计标签；onResume/onPause/onDetach 时
 * 调用子类的 onSelfResume/onSelfPause/onSelfDetach。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/** 页面统计标签，0 表示不统计 */
	protected int mTag = 0;
	/**
	 * Held from onAttach to onDetach for click records; null outside that span.
	 */
	private Activity mHost;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mHost = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		onSelfResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		onSelfPause();
	}

	@Override
	public void onDetach() {
		// Runs before super.onDetach and before mHost is cleared, so the subclass hook still runs
		// while attached.
		onSelfDetach();
		super.onDetach();
		mHost = null;
	}

	/**
	 * 记录页面内的点击次数
	 */
	@Override
	public void onClick(View v) {
		// Clicks that arrive after detach are ignored.
		if (mTag == 0 || mHost == null)
			return;
		try {
			MySelfUtils.getInstance().getTagClick(mHost, mTag);
		} catch (Exception e) {
			L.e("BaseFragment", "record click", e);
		}
	}

	/** 页面显示 */
	public abstract void onSelfResume();

	/** 页面隐藏 */
	public abstract void onSelfPause();

	/** 页面离开宿主 */
	public abstract void onSelfDetach();
}
