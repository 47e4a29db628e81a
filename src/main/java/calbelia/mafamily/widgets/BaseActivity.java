package calbelia.mafamily.widgets;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import com.mofind.android.base.L;

import calbelia.mafamily.dbl.provider.ActionProvider;
import calbelia.mafamily.utils.MySelfUtils;

/**
 * 所有页面的基类：mActivity 指向自身；mTag 为页面统计标签（子类在 super.onCreate 之后设置），
 * 页面可见时长记入 actionTable，点击次数记入 clickTable，由 FS 定时上报。
 * 不设置内容视图（子类在 super.onCreate 之后还要 requestWindowFeature）。
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected Activity mActivity;
	/** 页面统计标签，0 表示不统计 */
	protected int mTag = 0;

	/**
	 * 0 means no visible span is open; it is set in onResume and cleared after each record.
	 */
	private long resumeTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		recordPageTime();
	}

	/**
	 * 记录本次页面可见的开始、结束时间
	 */
	private void recordPageTime() {
		// mTag is read here, at pause, so a subclass can set it any time after super.onCreate.
		// Untagged pages, and pauses without a matching resume, record nothing.
		if (mTag == 0 || resumeTime == 0)
			return;
		long end = System.currentTimeMillis();
		try {
			ContentValues values = new ContentValues();
			values.put(ActionProvider.START_TIME, String.valueOf(resumeTime));
			values.put(ActionProvider.END_TIME, String.valueOf(end));
			values.put(ActionProvider.ACTION_NUM, mTag);
			getContentResolver().insert(ActionProvider.ACTION_URI, values);
		} catch (Exception e) {
			L.e("BaseActivity", "record page time", e);
		}
		resumeTime = 0;
	}

	/**
	 * 记录页面内的点击次数
	 */
	@Override
	public void onClick(View v) {
		// Subclasses that override onClick must call super for the click to be counted.
		if (mTag == 0)
			return;
		try {
			MySelfUtils.getInstance().getTagClick(this, mTag);
		} catch (Exception e) {
			L.e("BaseActivity", "record click", e);
		}
	}

	/**
	 * 布局中 android:onClick="backOnClick" 的返回按钮
	 */
	public void backOnClick(View v) {
		finish();
	}
}
