/*
 * A two-state switch drawn from three bitmaps: an on or off background with a slider on top. Touch
 * drives it: a press inside the background starts a slide, moves track the finger, a release flips
 * the state and notifies the OnChangedListener, and a cancel ends the slide without flipping.
 * onDraw reads nowStatus, onSlip and nowX to place the slider, clamped inside the background,
 * while setChecked changes the state without notifying.
 */
package calbelia.mafamily.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calbelia.love.R;

import calbelia.mafamily.utils.UIUtils;

public class WiperSwitchButton extends View implements View.OnTouchListener {
	private Bitmap bg_on;
	private Bitmap bg_off;
	private Bitmap slipper_btn;

	// 滑动点水平位移
	private float nowX;
	// 开关当前状态的标志位
	private boolean nowStatus = false;
	// 是否正在滑动
	private boolean onSlip = false;

	// 按下时的x坐标  
	private float downX;
	// 事件回调接口
	private OnChangedListener listener;

	public WiperSwitchButton(Context context) {
		super(context);
		init();
	}

	public WiperSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WiperSwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);

		// Any width and height the caller asks for are replaced by the on bitmap's scaled size,
		// and super is called a second time so the changed params are applied.
		params.width = bg_on.getScaledWidth(UIUtils.currentDisplayMetrics());
		params.height = bg_on.getScaledHeight(UIUtils.currentDisplayMetrics());

		super.setLayoutParams(params);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for a press outside the off bitmap refuses the gesture, so its later
			// events do not reach this listener.
			if (event.getX() > bg_off
					.getScaledWidth(UIUtils.currentDisplayMetrics())
					|| event.getY() > bg_off
							.getScaledHeight(UIUtils.currentDisplayMetrics()))
				return false;
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_MOVE:

			nowX = event.getX();

			break;
		case MotionEvent.ACTION_UP:
			onSlip = false;
			// Every release flips the state whatever the drag distance; nowX is not consulted.
			nowStatus = !nowStatus;
			if (listener != null) {
				listener.OnChanged(this, nowStatus);
			}
			break;
		case MotionEvent.ACTION_CANCEL:// 手势被父控件拦截：不切换，滑块回到当前状态的位置
			onSlip = false;
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * 初始化<br/>
	 * 在这里我加载了图片，并且让该View来响应点击和滑动事件。<br/>
	 * 该函数会在构造函数里被调用<br/>
	 */
	public void init() {
		bg_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.on_btn);
		bg_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.off_btn);
		slipper_btn = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_white);

		setOnTouchListener(this);
	}

	/**
	 * 绘图函数<br/>
	 * 先按当前状态绘制背景，再绘制滑动按钮，并把按钮位置限制在背景范围内。<br/>
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x;

		if (!nowStatus) {
			canvas.drawBitmap(bg_off, matrix, paint);
		} else {
			canvas.drawBitmap(bg_on, matrix, paint);
		}

		if (onSlip) {
			// While sliding, the slider is centered under the finger: with a 100px background and
			// a 40px slider, nowX 30 gives x 10, and nowX 120 gives 80, which the clamp below cuts
			// to 60.
			if (nowX >= bg_on.getScaledWidth(UIUtils.currentDisplayMetrics()))
				x = bg_on.getScaledWidth(UIUtils.currentDisplayMetrics())
						- slipper_btn
								.getScaledWidth(UIUtils.currentDisplayMetrics())
						/ 2;
			else
				x = nowX
						- slipper_btn
								.getScaledWidth(UIUtils.currentDisplayMetrics())
						/ 2;

		} else {
			if (nowStatus) {
				x = bg_on.getScaledWidth(UIUtils.currentDisplayMetrics())
						- slipper_btn
								.getScaledWidth(UIUtils.currentDisplayMetrics());

			} else
				x = 0;
		}

		// Keeps x between 0 and the background width minus the slider width.
		if (x < 0)
			x = 0;
		else if (x > bg_on.getScaledWidth(UIUtils.currentDisplayMetrics())
				- slipper_btn.getScaledWidth(UIUtils.currentDisplayMetrics()))
			x = bg_on.getScaledWidth(UIUtils.currentDisplayMetrics())
					- slipper_btn
							.getScaledWidth(UIUtils.currentDisplayMetrics());
		canvas.drawBitmap(slipper_btn, x, 0, paint);
	}

	/**
	 * 设置状态改变监听器
	 * 
	 * @param listener
	 */
	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		if (checked) {
			// nowX is read only while sliding, so the state alone decides where the slider is
			// drawn, and the listener is not called.
			nowX = bg_off.getScaledWidth(UIUtils.currentDisplayMetrics());
		} else
			nowX = 0;
		nowStatus = checked;
		invalidate();
	}

	/**
	 * EXACTLY yields the spec size, AT_MOST the smaller of default and spec (a default of 80 with
	 * a limit of 60 gives 60), and UNSPECIFIED the default.
	 */
	protected int measureDimension(int defaultSize, int measureSpec) {
		int result = defaultSize;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// Not larger than the given limit
			result = Math.min(defaultSize, specSize);
		}
		return result;
	}

	public interface OnChangedListener {
		abstract public void OnChanged(WiperSwitchButton wiperSwitch,boolean checkState);
	}

}
