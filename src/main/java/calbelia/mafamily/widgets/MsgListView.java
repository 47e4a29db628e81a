package calbelia.mafamily.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 聊天消息列表：下拉刷新（加载更早的消息）、上拉加载更多的 ListView。
 * 列表顶部有一个头部视图：在顶端往下拉时头部随手指露出，拉过头部高度松手即进入刷新状态并回调
 * IXListViewListener.onRefresh()，直到调用 stopRefresh() 才收起。
 * 上拉：开启 setPullLoadEnable(true) 后，在底端往上拉过一定距离松手回调 onLoadMore()。
 * 头部占列表第 0 行，所以列表位置比适配器位置大 1。
 */
public class MsgListView extends ListView implements AbsListView.OnScrollListener {
	/** 手指移动距离与头部/尾部露出高度之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Milliseconds for the collapse animations.
	 */
	private static final int SCROLL_DURATION = 400;
	/** 头部内容高度（dp） */
	private static final int HEADER_HEIGHT_DP = 56;
	/** 尾部拉出多高（dp）松手算加载更多 */
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;

	/**
	 * -1 means no gesture is being tracked; it is reset on up or cancel.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Tells computeScroll which view the shared scroller drives.
	 */
	private int mScrollBack;
	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	/**
	 * Header content height in px. Pulling the header taller than this makes it ready to refresh.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mPullRefreshing = false;

	// 尾部
	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private int mFooterHintHeight;
	private int mPullLoadDelta;
	private boolean mEnablePullLoad = false;

	private int mTotalItemCount;

	/**
	 * 下拉刷新/上拉加载回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public MsgListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Goes through super because this class overrides setOnScrollListener to store the outside
		// listener; both scroll callbacks are forwarded to it.
		super.setOnScrollListener(this);
		float density = context.getResources().getDisplayMetrics().density;
		// 56 dp at density 2 gives 112 px.
		mHeaderViewHeight = (int) (HEADER_HEIGHT_DP * density + 0.5f);
		mPullLoadDelta = (int) (PULL_LOAD_MORE_DELTA_DP * density + 0.5f);

		// 头部：外层高度可变（0 表示收起），内容贴底
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		// The header starts at height 0 (collapsed). Its content has a fixed height and sits at
		// the bottom, so growing the outer layout reveals it from the bottom up.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context);
		int pb = (int) (24 * density + 0.5f);
		LinearLayout.LayoutParams pbLp = new LinearLayout.LayoutParams(pb, pb);
		pbLp.rightMargin = (int) (8 * density + 0.5f);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderProgress, pbLp);
		mHeaderHint = new TextView(context);
		mHeaderHint.setTextColor(Color.GRAY);
		mHeaderHint.setTextSize(14);
		mHeaderHint.setText("下拉加载更多消息");
		mHeaderContent.addView(mHeaderHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
		// Not selectable; it takes list position 0.
		addHeaderView(mHeaderView, null, false);

		// 尾部：提示文字，底边距随上拉变化
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		mFooterHint = new TextView(context);
		mFooterHint.setTextColor(Color.GRAY);
		mFooterHint.setTextSize(14);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setText("上拉加载更多");
		mFooterHintHeight = (int) (40 * density + 0.5f);
		LinearLayout.LayoutParams fLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterHintHeight);
		mFooterView.addView(mFooterHint, fLp);
		// The hint is hidden until setPullLoadEnable(true); the footer row itself is always in the
		// list.
		mFooterHint.setVisibility(View.GONE);
		addFooterView(mFooterView, null, false);
	}

	/**
	 * 开关上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Toggling also clears any leftover pull distance.
		setFooterBottomMargin(0);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		// No-op unless a refresh is running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	// ---------------------------- 头部 ----------------------------

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// An unchanged state returns early, so the hint text isn't reset on every move.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在加载...");
		} else if (state == STATE_READY) {
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("松开加载更多消息");
		} else {
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("下拉加载更多消息");
		}
		mHeaderState = state;
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		// During a refresh the state stays REFRESHING whatever the height.
		if (!mPullRefreshing) {
			if (getHeaderVisibleHeight() > mHeaderViewHeight) {
				setHeaderState(STATE_READY);
			} else {
				setHeaderState(STATE_NORMAL);
			}
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	/**
	 * 收起头部：刷新中保留头部高度，否则全部收起
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header at or under full height is left alone, and a taller one
		// settles back to full height. Otherwise the header collapses to 0.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		// Scroller Y is the header height: going from 200 to 112 is a dy of -88.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	// ---------------------------- 尾部 ----------------------------

	private int getFooterBottomMargin() {
		// The footer's pull distance is kept as its bottom padding.
		return mFooterView.getPaddingBottom();
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		mFooterView.setPadding(0, 0, 0, margin);
	}

	private void updateFooterHeight(float delta) {
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad) {
			mFooterHint.setText(height > mPullLoadDelta ? "松开加载更多" : "上拉加载更多");
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	// ---------------------------- 触摸 ----------------------------

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was seen, the first event seeds mLastY, so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y, so the list moving as the header grows doesn't skew the delta.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The 1.8 ratio turns a 90 px finger move into 50 px of header. mTotalItemCount counts
			// header and footer rows, so the bottom check means the footer row is visible last.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶端下拉：露出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底端上拉：拉高尾部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// 抬起/取消
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// mPullRefreshing makes onRefresh fire once per refresh, until stopRefresh.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getFooterBottomMargin() > 0) {
				// Each release past the threshold calls onLoadMore again; there is no in-progress
				// flag.
				if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadDelta) {
					mFooterHint.setText("上拉加载更多");
					if (mListViewListener != null) {
						mListViewListener.onLoadMore();
					}
				}
				resetFooterHeight();
			}
			break;
		}
		// The event still reaches the list, so normal scrolling continues.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Applies the animation one frame at a time; postInvalidate schedules the next frame until
		// the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for the bottom check in onTouchEvent.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
