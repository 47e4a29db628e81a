package calbelia.mafamily.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import calbelia.mafamily.entity.AppInfo;

/**
 * 一天的时间轴（0 点到 24 点），把一个应用的每段使用时间画成轴上的色块。
 * 日期取最早一段的开始时间所在的那一天，超出这一天的部分被截掉。
 */
public class UITimeOccursControl extends View {
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	private static final int COLOR_AXIS = Color.rgb(0xE5, 0xE5, 0xE5);
	private static final int COLOR_OCCURS = Color.rgb(0xFF, 0x7E, 0x00);
	private static final int COLOR_TEXT = Color.rgb(0x99, 0x99, 0x99);
	/** 未指定高度时的默认高度（dp） */
	private static final int DEFAULT_HEIGHT_DP = 40;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private float mDensity;
	/** 当天 0 点（毫秒） */
	private long mDayStart = 0;
	/** 每段使用时间 {开始, 结束}，已截到当天内 */
	private List<long[]> mOccurs = new ArrayList<long[]>();

	public UITimeOccursControl(Context context) {
		super(context);
		init();
	}

	public UITimeOccursControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UITimeOccursControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDensity = getResources().getDisplayMetrics().density;
	}

	/**
	 * 设置要画的使用记录（同一个应用的多段，时间为毫秒）
	 */
	public void setWasterTimes(List<AppInfo> apps) {
		mOccurs.clear();
		mDayStart = 0;
		if (apps != null && !apps.isEmpty()) {
			// The day is the local midnight, in the default time zone, of the earliest start.
			long first = Long.MAX_VALUE;
			for (AppInfo app : apps) {
				if (app.getStartTime() < first) {
					first = app.getStartTime();
				}
			}
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(first);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			mDayStart = cal.getTimeInMillis();
			// The axis always spans a fixed 24 hours from mDayStart.
			long dayEnd = mDayStart + DAY_MS;
			for (AppInfo app : apps) {
				// Clip each segment to the day. Segments wholly outside it, or with end <= start,
				// are dropped. With null or empty input nothing is drawn on the axis.
				long s = Math.max(app.getStartTime(), mDayStart);
				long e = Math.min(app.getEndTime(), dayEnd);
				if (e > s) {
					mOccurs.add(new long[] { s, e });
				}
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width takes what the parent offers. Height defaults to 40 dp.
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = resolveSize((int) (DEFAULT_HEIGHT_DP * mDensity + 0.5f), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// An 8 dp margin inside the padding so the centred "0" and "24" labels at the ends fit.
		float l = getPaddingLeft() + 8 * mDensity;
		float r = getWidth() - getPaddingRight() - 8 * mDensity;
		float t = getPaddingTop();
		float b = getHeight() - getPaddingBottom();
		if (r <= l || b <= t) {
			return;
		}
		float textSize = 10 * mDensity;
		// 上部是时间轴，下部写刻度
		float barTop = t + (b - t - textSize) / 4f;
		float barBottom = b - textSize - 4 * mDensity;
		if (barBottom <= barTop) {
			// Keep the bar at least 1 px high in a short view.
			barBottom = barTop + 1;
		}
		float width = r - l;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(COLOR_AXIS);
		mRect.set(l, barTop, r, barBottom);
		canvas.drawRect(mRect, mPaint);

		// 使用时段，太短的至少画 1dp 宽
		mPaint.setColor(COLOR_OCCURS);
		for (long[] o : mOccurs) {
			// Linear in time. On a 1000 px axis, 06:00 falls at l + 250.
			float x1 = l + width * (o[0] - mDayStart) / DAY_MS;
			float x2 = l + width * (o[1] - mDayStart) / DAY_MS;
			if (x2 - x1 < mDensity) {
				x2 = x1 + mDensity;
			}
			// Clamp to r so a widened segment just before midnight does not pass the end of the
			// axis.
			mRect.set(x1, barTop, Math.min(x2, r), barBottom);
			canvas.drawRect(mRect, mPaint);
		}

		// 刻度：每 6 小时一个
		mPaint.setColor(COLOR_TEXT);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Five ticks: 0, 6, 12, 18 and 24.
		for (int hour = 0; hour <= 24; hour += 6) {
			float x = l + width * hour / 24f;
			canvas.drawLine(x, barBottom, x, barBottom + 2 * mDensity, mPaint);
			canvas.drawText(String.valueOf(hour), x, b - 1 * mDensity, mPaint);
		}
		mPaint.setTextAlign(Paint.Align.LEFT);
	}
}
