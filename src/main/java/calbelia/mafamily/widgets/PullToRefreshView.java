package calbelia.mafamily.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器（竖直 LinearLayout）。布局里放一个列表（AdapterView）或 ScrollView 作为唯一子视图，
 * 本控件在它上方加头部、下方加尾部。
 * 列表在顶端时往下拉露出头部，拉满松手回调 OnHeaderRefreshListener.onHeaderRefresh，直到 onHeaderRefreshComplete() 收起；
 * 列表在底端时往上拉露出尾部，拉满松手回调 OnFooterRefreshListener.onFooterRefresh，直到 onFooterRefreshComplete() 收起。
 * 头部用负的上边距藏在顶部之外，拉动时改这个边距让整个内容上下移动。
 */
public class PullToRefreshView extends LinearLayout {
	/** 手指移动距离换算成内容移动距离的比例 */
	private static final float PULL_RATIO = 0.5f;
	private static final int HEADER_HEIGHT_DP = 60;

	/**
	 * These values are shared by the header and footer states.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	/**
	 * The header's top margin moves all content: -H at rest, 0 with the header fully shown, -(H+F)
	 * with the footer fully shown. At density 3, H = F = 180 px, so the footer shows at -360.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	private int mLastMotionY;
	private int mTouchSlop;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/** 本次拉动方向，-1 为未在拉动 */
	private int mPullState = -1;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// Moves within this distance are not taken as a pull.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderViewHeight = (int) (HEADER_HEIGHT_DP * density + 0.5f);
		mFooterViewHeight = mHeaderViewHeight;

		mHeaderProgressBar = new ProgressBar(context);
		mHeaderTextView = new TextView(context);
		mHeaderView = buildBar(context, mHeaderProgressBar, mHeaderTextView, density);
		mHeaderTextView.setText("下拉刷新");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// 头部藏在顶部之外
		lp.topMargin = -mHeaderViewHeight;
		// Index 0 puts the header above the content.
		addView(mHeaderView, 0, lp);
	}

	private View buildBar(Context context, ProgressBar pb, TextView tv, float density) {
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		int size = (int) (24 * density + 0.5f);
		LinearLayout.LayoutParams pbLp = new LinearLayout.LayoutParams(size, size);
		pbLp.rightMargin = (int) (8 * density + 0.5f);
		pb.setVisibility(View.GONE);
		bar.addView(pb, pbLp);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(14);
		bar.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFooterProgressBar = new ProgressBar(getContext());
		mFooterTextView = new TextView(getContext());
		mFooterView = buildBar(getContext(), mFooterProgressBar, mFooterTextView, getResources().getDisplayMetrics().density);
		mFooterTextView.setText("上拉加载更多");
		// Added after inflation, so it lands below the content. Only inflation calls
		// onFinishInflate, so a view built in code has no footer and the footer fields stay null.
		addView(mFooterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterViewHeight));
		initContentAdapterView();
	}

	/**
	 * 找到布局里的内容视图（列表或 ScrollView）
	 */
	private void initContentAdapterView() {
		// The header at index 0 is neither an AdapterView nor a ScrollView, so the first content
		// view of either kind wins.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
				break;
			}
			if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
				break;
			}
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw Y, so shifting the content by margin doesn't change the measured finger position.
		int y = (int) e.getRawY();
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (isRefreshViewScroll(deltaY)) {
				// The pull starts from here, so distance already moved within the slop is not
				// applied to the margin.
				mLastMotionY = y;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// Returns true to keep receiving the rest of a gesture no child took.
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				// A header pulled to fully shown or past it starts a refresh; otherwise it snaps
				// back with no animation.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				// The footer needs a margin of -(H+F) or lower, e.g. -360 at density 3.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			// -1 until the next pull is recognised.
			mPullState = -1;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * 判断这次移动是否该由本控件拉出头部/尾部
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either end is refreshing.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		// deltaY is measured from the DOWN point, so the finger must first pass the slop.
		if (Math.abs(deltaY) <= mTouchSlop) {
			return false;
		}
		if (mAdapterView != null) {
			if (deltaY > 0) {
				if (mOnHeaderRefreshListener == null) {
					return false;
				}
				View child = mAdapterView.getChildAt(0);
				// An empty list can still be pulled down.
				if (child == null) {
					// 列表为空也可以下拉刷新
					mPullState = PULL_DOWN_STATE;
					return true;
				}
				// At the top means the first row is position 0 and its top hasn't scrolled above
				// the padding.
				if (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() >= mAdapterView.getPaddingTop()) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else {
				if (mOnFooterRefreshListener == null) {
					return false;
				}
				View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				if (lastChild == null) {
					return false;
				}
				// At the bottom means the last row is fully shown and is the adapter's last item.
				if (lastChild.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom()
						&& mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		} else if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			if (deltaY > 0 && mOnHeaderRefreshListener != null && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			}
			if (deltaY < 0 && mOnFooterRefreshListener != null && child != null
					&& child.getMeasuredHeight() <= getHeight() + mScrollView.getScrollY()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The text flips when the header reaches fully shown (margin 0), and only when the state
		// changes.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText("松开后刷新");
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText("下拉刷新");
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText("松开后加载");
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight && mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText("上拉加载更多");
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * 按手指移动改头部上边距，返回新边距。下拉不低于隐藏位置，上拉不高于隐藏位置。
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Half the finger move is applied: 40 px down raises the margin by 20.
		float newTopMargin = params.topMargin + deltaY * PULL_RATIO;
		if (mPullState == PULL_DOWN_STATE) {
			// A down pull stays between hidden (-H) and one extra header height past fully shown
			// (+H).
			newTopMargin = Math.max(newTopMargin, -mHeaderViewHeight);
			newTopMargin = Math.min(newTopMargin, mHeaderViewHeight);
		} else if (mPullState == PULL_UP_STATE) {
			// An up pull stays between -H and -(H+2F), so the footer can be overpulled by one more
			// height.
			newTopMargin = Math.min(newTopMargin, -mHeaderViewHeight);
			newTopMargin = Math.max(newTopMargin, -(mHeaderViewHeight + 2 * mFooterViewHeight));
		}
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Held fully shown until onHeaderRefreshComplete.
		setHeaderTopMargin(0);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText("正在刷新...");
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Held so the footer stays shown until onFooterRefreshComplete.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText("正在加载...");
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * 头部刷新结束，收起头部
	 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText("下拉刷新");
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * 尾部加载结束，收起尾部
	 */
	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		// The footer views exist only after inflation.
		if (mFooterProgressBar != null) {
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText("上拉加载更多");
		}
		mFooterState = PULL_TO_REFRESH;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		return params.topMargin;
	}
}
