/*
 * Draws one centered line of text whose color comes from a vertical LinearGradient holding a
 * narrow band of slide color inside the default color. An infinite ValueAnimator moves the
 * gradient position from 90 to 600 every 1.8 seconds; each update builds a new shader and
 * schedules a redraw, and onDraw applies the latest shader. Detaching cancels the animation and
 * remembers whether it was running, so attaching again resumes it, and stopAnimatorAndChangeColor
 * freezes the text in the slide color.
 */
package calbelia.mafamily.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.calbelia.love.R;

/** 
 * 创建该控件主要用于实现炫彩的字体效果 
 * 通过在动画过程中实时改变画笔的Shader来改变文字的字体颜色。 
 * 本例中所用到的Shader是LinearGradient，即线性渐变。 
 * 通过设置LinearGradient中的参数来改变渐变位置以实现动画效果。
 */
public class TwinkleView extends View {
	 private ValueAnimator animator;
	 private static final int mUpdateStep = 15;
	 private String mStringToShow;
	 private int mTextSize;
	 int mDefaultColor;
	 int mSlideColor;
	 private float mTextHeight;
	 private Paint mTextPaint;
	 private int mWidth;
	 private int mHeight;
	 private static final int mMaxWidth=600;
	 private static final int mMinWidth=90;
	 private static final int mSlideIconOffSetTop = 2;
	 private float mIndex = 0;
	 //L线性渐变参数
	 private Shader mShader;
	 private boolean mRestartOnAttach; //移出窗口时动画在播放
	 /**
	  * Attributes are read by their R.styleable.TwinkleView indices. The text size falls
	  * back to 20.
	  */
	 public TwinkleView(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TwinkleView);
		 mStringToShow=mTypedArray.getString(R.styleable.TwinkleView_text);
		 mTextSize = (int) mTypedArray.getDimension(R.styleable.TwinkleView_textSize,20);
		 mDefaultColor = mTypedArray.getColor(R.styleable.TwinkleView_defaultColor, Color.GRAY);
		 mSlideColor = mTypedArray.getColor(R.styleable.TwinkleView_slideColor, Color.WHITE);
		 mTypedArray.recycle();
		 //动画
		 animator=ValueAnimator.ofFloat(mMinWidth,mMaxWidth);
		 animator.setDuration(1800L);
		 animator.addUpdateListener(mAnimatorUpdateListener);
		 animator.setRepeatCount(ValueAnimator.INFINITE);
		 // Starting before the paint exists works because the update listener only builds a shader
		 // and posts a redraw.
		 animator.start();
		 //画笔
		 mTextPaint = new Paint();
		 mTextPaint.setAntiAlias(true);
		 mTextPaint.setColor(mSlideColor);
		 mTextPaint.setTextSize(mTextSize);
		 mTextPaint.setTextAlign(Paint.Align.CENTER);
		 // ascent() is negative, so subtracting mTextHeight/2 in onDraw moves the baseline down: a
		 // height of 100 and an ascent of -20 give 50 + 10 - 2 = 58.
		 mTextHeight = mTextPaint.ascent();
		 setFocusable(true);
	 }
	 
	 
	 private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		 @Override
		 public void onAnimationUpdate(ValueAnimator animation) {
			mIndex = Float.parseFloat(animation.getAnimatedValue().toString());
			// With no positions array the eight colors are spread evenly from y=mIndex up to
			// y=mIndex-300, so the slide color lies between about mIndex-129 and mIndex-171; at
			// mIndex 300 that band covers y 129 to 171.
			mShader = new LinearGradient(100, mIndex,100, (mIndex-300), new int[]
			{mDefaultColor,mDefaultColor,mDefaultColor,mSlideColor,mSlideColor,mDefaultColor,mDefaultColor,mDefaultColor}, null, Shader.TileMode.CLAMP);
			postInvalidate();
		 }
	 };
	 @Override
	 protected void onDraw(Canvas canvas) {
		 // Before the first animation frame mShader is null, which leaves the paint unshaded and
		 // the text in the plain slide color.
		 mTextPaint.setShader(mShader);
		 canvas.drawText(mStringToShow, mWidth/2, (mHeight/mSlideIconOffSetTop)-mTextHeight/2-mSlideIconOffSetTop, mTextPaint);
	 }
	//停止改变渐变效果，并调用onDraw方法
	 public void stopAnimatorAndChangeColor(){
		 animator.cancel();
		 //动画的最开始的初始的颜色要和动画结束的最后的颜色一样
		 mShader=new LinearGradient(0, 100, mIndex, 100, new int[]{mSlideColor,mSlideColor}, null, Shader.TileMode.CLAMP);
		 invalidate();
	 }
	 public void startAnimator(){
		 animator.start();
	 }
	 
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
	}
	
	//移出窗口时停止无限循环的动画，不再占着视图；再放回窗口时接着播放
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mRestartOnAttach = animator.isStarted();
		animator.cancel();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mRestartOnAttach) {
			mRestartOnAttach = false;
			animator.start();
		}
	}
	
	//重置相关
	public void resetControl(){
		animator.start();
		setX(0);
		invalidate();
	}
}
