/* Stand-in for the GifView library (com.ant.liao): plays a GIF resource with android.graphics.Movie. */
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
	private Movie movie;
	/** First frame, used when the platform cannot decode the GIF as a Movie. */
	private Bitmap still;
	private long startTime = 0;
	private int showWidth = -1;
	private int showHeight = -1;

	public GifView(Context context) {
		super(context);
		init();
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Movie draws only in software.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/** Loads the GIF from a raw or drawable resource and starts playing it. */
	public void setGifImage(int resId) {
		movie = null;
		still = null;
		InputStream in = getResources().openRawResource(resId);
		try {
			movie = Movie.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			movie = null;
			still = BitmapFactory.decodeResource(getResources(), resId);
		}
		startTime = 0;
		requestLayout();
		invalidate();
	}

	/** Draws the GIF scaled into a width x height box. */
	public void setShowDimension(int width, int height) {
		if (width > 0 && height > 0) {
			showWidth = width;
			showHeight = height;
			requestLayout();
			invalidate();
		}
	}

	private int contentWidth() {
		return movie != null ? movie.width() : (still != null ? still.getWidth() : 0);
	}

	private int contentHeight() {
		return movie != null ? movie.height() : (still != null ? still.getHeight() : 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = showWidth > 0 ? showWidth : contentWidth();
		int h = showHeight > 0 ? showHeight : contentHeight();
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cw = contentWidth();
		int ch = contentHeight();
		if (cw <= 0 || ch <= 0) {
			return;
		}
		int boxW = getWidth() - getPaddingLeft() - getPaddingRight();
		int boxH = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min(boxW / (float) cw, boxH / (float) ch);
		canvas.save();
		canvas.translate(getPaddingLeft() + (boxW - cw * scale) / 2f, getPaddingTop() + (boxH - ch * scale) / 2f);
		canvas.scale(scale, scale);
		if (movie != null) {
			long now = SystemClock.uptimeMillis();
			if (startTime == 0) {
				startTime = now;
			}
			int duration = movie.duration();
			if (duration <= 0) {
				duration = 1000;
			}
			movie.setTime((int) ((now - startTime) % duration));
			movie.draw(canvas, 0, 0);
			canvas.restore();
			if (getVisibility() == VISIBLE) {
				postInvalidateOnAnimation();
			}
		} else {
			canvas.drawBitmap(still, 0, 0, null);
			canvas.restore();
		}
	}
}
