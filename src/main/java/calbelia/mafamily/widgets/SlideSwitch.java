package calbelia.mafamily.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关：圆角底槽加一个圆形滑块，开为主题色、关为灰色。
 * 点击切换，或拖动滑块过半后松手切换；用户切换后回调 SlideListener.open()/close()。
 * setStateWithNotListener 只改显示状态，不回调。
 */
public class SlideSwitch extends View {
	/** 开状态的底色 */
	private static final int COLOR_ON = Color.rgb(0xFF, 0x7E, 0x00);
	/** 关状态的底色 */
	private static final int COLOR_OFF = Color.rgb(0xCC, 0xCC, 0xCC);
	private static final int COLOR_KNOB = Color.WHITE;
	/** 未指定大小时的默认宽高（dp） */
	private static final int DEFAULT_WIDTH_DP = 52;
	private static final int DEFAULT_HEIGHT_DP = 30;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private boolean isOpen = false;
	private SlideListener listener;

	/** 滑块左边可移动的范围 0..mMaxLeft，mKnobLeft 为当前位置 */
	private float mKnobLeft = 0;
	private float mMaxLeft = 0;
	private float mDownX;
	private float mDownKnobLeft;
	private boolean mDragging = false;
	private int mTouchSlop;

	public interface SlideListener {
		public void open();

		public void close();
	}

	public SlideSwitch(Context context) {
		super(context);
		init(context);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置开关状态，不通知监听
	 */
	public void setStateWithNotListener(boolean open) {
		isOpen = open;
		// Before the first layout mMaxLeft is still 0, so "open" is drawn at 0 until onSizeChanged
		// moves it.
		mKnobLeft = open ? mMaxLeft : 0;
		invalidate();
	}

	/**
	 * 用户切换：状态改变时通知监听
	 */
	private void changeState(boolean open) {
		boolean changed = isOpen != open;
		// Compare before the call, because setStateWithNotListener overwrites isOpen.
		setStateWithNotListener(open);
		if (changed && listener != null) {
			if (open) {
				listener.open();
			} else {
				listener.close();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Default size in dp, rounded to px. resolveSize uses an exact spec as given and caps the
		// default at an at-most spec. At density 3 the default is 156x90 px.
		int w = resolveSize((int) (DEFAULT_WIDTH_DP * density + 0.5f), widthMeasureSpec);
		int h = resolveSize((int) (DEFAULT_HEIGHT_DP * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The knob is a circle as wide as the view is high, so its left edge runs from 0 to w - h.
		// For example, 104x60 px gives mMaxLeft = 44. The value is 0 when the view is taller than
		// wide.
		mMaxLeft = Math.max(0, w - h);
		// Re-derive the knob position from the state. Before the first layout mMaxLeft was 0, so
		// an earlier setStateWithNotListener(true) left the knob at 0.
		mKnobLeft = isOpen ? mMaxLeft : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		float radius = h / 2f;
		// 底槽：颜色按滑块位置在关/开色之间过渡
		float fraction = mMaxLeft > 0 ? mKnobLeft / mMaxLeft : (isOpen ? 1 : 0);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(blend(COLOR_OFF, COLOR_ON, fraction));
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		// 滑块
		float inset = Math.max(1, h / 15f);
		mPaint.setColor(COLOR_KNOB);
		canvas.drawCircle(mKnobLeft + radius, radius, radius - inset, mPaint);
	}

	private static int blend(int from, int to, float f) {
		// Clamp so every channel stays between the two colours. At f = 0.5, red is 204 + (255 -
		// 204) * 0.5 = 229.5, truncated to 229.
		f = Math.max(0, Math.min(1, f));
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
		return Color.rgb(r, g, b);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled switch takes no touches, so they go to the parent and nothing toggles.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownKnobLeft = mKnobLeft;
			mDragging = false;
			if (getParent() != null) {
				// Keep a scrolling parent from taking the gesture once the finger moves sideways.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Returning true on DOWN is what makes the later MOVE and UP events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			// Under the touch slop the gesture still counts as a tap. Once past it, it stays a
			// drag until UP or CANCEL. dx is measured from the down point.
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// Offset from where the knob was at DOWN, clamped to 0..mMaxLeft.
				mKnobLeft = Math.max(0, Math.min(mMaxLeft, mDownKnobLeft + dx));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			boolean target;
			if (mDragging) {
				// 拖过一半算切到那一边
				target = mKnobLeft > mMaxLeft / 2f;
			} else {
				// 点击：切换
				target = !isOpen;
				playSoundEffect(android.view.SoundEffectConstants.CLICK);
			}
			mDragging = false;
			// changeState notifies only when the state differs, so a drag back to the start is
			// silent.
			changeState(target);
			// 状态未变时把滑块送回原位
			mKnobLeft = isOpen ? mMaxLeft : 0;
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Cancel never changes the state or calls the listener.
			mDragging = false;
			mKnobLeft = isOpen ? mMaxLeft : 0;
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
