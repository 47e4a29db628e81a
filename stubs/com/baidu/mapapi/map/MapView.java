/* Stand-in for the Baidu map SDK (com.baidu.mapapi): the map view (markers on a plain background, no tiles). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Children as in the SDK: 0 the map surface, 1 the logo (apps remove it with removeViewAt(1)),
 * then the zoom buttons and the scale text; an info window view is added on top while shown.
 */
public class MapView extends FrameLayout {
	private BaiduMap map;
	private Surface surface;
	private LinearLayout zoomControls;
	private TextView scaleView;
	private View infoView;
	private boolean destroyed = false;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		map = new BaiduMap(this);
		surface = new Surface(context);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView logo = new TextView(context);
		logo.setText("百度地图");
		logo.setTextColor(Color.GRAY);
		logo.setPadding(8, 4, 8, 4);
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));

		zoomControls = new LinearLayout(context);
		zoomControls.setOrientation(LinearLayout.VERTICAL);
		Button in = new Button(context);
		in.setText("+");
		in.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomIn());
			}
		});
		Button out = new Button(context);
		out.setText("-");
		out.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomOut());
			}
		});
		zoomControls.addView(in);
		zoomControls.addView(out);
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

		scaleView = new TextView(context);
		scaleView.setTextColor(Color.DKGRAY);
		scaleView.setPadding(8, 4, 8, 4);
		addView(scaleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	public void showScaleControl(boolean show) {
		scaleView.setVisibility(show ? VISIBLE : GONE);
	}

	public void onResume() {
		if (!destroyed) {
			surface.invalidate();
		}
	}

	public void onPause() {
		// Nothing animates between frames, so there is nothing to stop.
	}

	public void onDestroy() {
		if (!destroyed) {
			map.clear();
			destroyed = true;
		}
	}

	void mapChanged() {
		if (destroyed) {
			return;
		}
		updateScale();
		surface.invalidate();
		if (infoView != null) {
			requestLayout();
		}
	}

	void infoWindowChanged(InfoWindow old, InfoWindow now) {
		if (infoView != null) {
			removeView(infoView);
			infoView = null;
		}
		if (now != null && now.view != null && !destroyed) {
			if (now.view.getParent() instanceof ViewGroup) {
				((ViewGroup) now.view.getParent()).removeView(now.view);
			}
			infoView = now.view;
			addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow w = map.getInfoWindow();
		if (infoView != null && w != null) {
			PointF p = map.toScreen(w.position);
			int vw = infoView.getMeasuredWidth();
			int vh = infoView.getMeasuredHeight();
			int l = Math.round(p.x - vw / 2f);
			int t = Math.round(p.y + w.yOffset - vh);
			infoView.layout(l, t, l + vw, t + vh);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateScale();
	}

	/** Ground distance covered by 100 px at the map centre. */
	private void updateScale() {
		if (getWidth() == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		LatLng a = map.fromScreen(cx, cy);
		LatLng b = map.fromScreen(cx + 100, cy);
		double m = DistanceUtil.getDistance(a, b);
		scaleView.setText(m >= 1000 ? String.format("%.1f公里", m / 1000) : String.format("%d米", Math.round(m)));
	}

	/** Draws the markers and turns touches into drags and taps. */
	private class Surface extends View {
		private final int touchSlop;
		private float downX, downY, lastX, lastY;
		private boolean dragging;

		Surface(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(0xF5, 0xF3, 0xF0));
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			for (Marker m : map.markersInDrawOrder()) {
				Bitmap b = m.getIcon() == null ? null : m.getIcon().getBitmap();
				if (b == null || b.isRecycled()) {
					continue;
				}
				PointF p = map.toScreen(m.getPosition());
				canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight(), null);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			// Only a one-finger drag and a tap are recognised. The real map also zooms with a
			// pinch.
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = e.getX();
				downY = lastY = e.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > touchSlop) {
					dragging = true;
					map.dragStart();
				}
				if (dragging) {
					map.dragBy(e.getX() - lastX, e.getY() - lastY);
					lastX = e.getX();
					lastY = e.getY();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					map.dragEnd();
				} else {
					map.tap(e.getX(), e.getY());
				}
				dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					map.dragEnd();
				}
				dragging = false;
				return true;
			default:
				return true;
			}
		}
	}
}
