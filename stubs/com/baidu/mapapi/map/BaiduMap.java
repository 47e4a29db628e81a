/* Stand-in for the Baidu map SDK (com.baidu.mapapi): the map controller (status, overlays, info window, listeners). */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * No map tiles are drawn; the map keeps its status and overlays and projects them with Web
 * Mercator (256 px tiles) so markers, taps, drags and the info window behave as on a real map.
 */
public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView mapView;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ArrayList<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private float maxZoom = 19f;
	private float minZoom = 3f;
	private InfoWindow infoWindow;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		if (max < min) {
			return;
		}
		maxZoom = max;
		minZoom = min;
		status = new MapStatus(status.target, clampZoom(status.zoom));
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mapClickListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusChangeListener = l;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** Applies the update; if the status changes, the status listener set at that time hears start/change/finish afterwards on the main thread. */
	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		MapStatus next = update.applyTo(status);
		next = new MapStatus(next.target, clampZoom(next.zoom));
		if (next.sameAs(status)) {
			return;
		}
		status = next;
		mapView.mapChanged();
		final MapStatus reported = next;
		final OnMapStatusChangeListener l = statusChangeListener;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onMapStatusChangeStart(reported);
					l.onMapStatusChange(reported);
					l.onMapStatusChangeFinish(reported);
				}
			}
		});
	}

	public Overlay addOverlay(OverlayOptions options) {
		if (options == null) {
			return null;
		}
		Overlay o = options.createOverlay(this);
		overlays.add(o);
		mapView.mapChanged();
		return o;
	}

	void overlaysChanged() {
		mapView.mapChanged();
	}

	/** Markers in drawing order (lowest zIndex first; equal ones in adding order). */
	List<Marker> markersInDrawOrder() {
		ArrayList<Marker> list = new ArrayList<Marker>();
		for (Overlay o : overlays) {
			if (o instanceof Marker) {
				list.add((Marker) o);
			}
		}
		Collections.sort(list, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return a.getZIndex() < b.getZIndex() ? -1 : (a.getZIndex() == b.getZIndex() ? 0 : 1);
			}
		});
		return list;
	}

	public void showInfoWindow(InfoWindow window) {
		InfoWindow old = infoWindow;
		infoWindow = window;
		mapView.infoWindowChanged(old, window);
	}

	public void hideInfoWindow() {
		showInfoWindow(null);
	}

	InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
		mapView.mapChanged();
	}

	private float clampZoom(float z) {
		return Math.max(minZoom, Math.min(maxZoom, z));
	}

	// ---- projection (view pixels <-> LatLng) ----

	private double worldSize() {
		return 256.0 * Math.pow(2, status.zoom);
	}

	private static double mercX(double lng) {
		return (lng + 180.0) / 360.0;
	}

	private static double mercY(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	PointF toScreen(LatLng p) {
		double size = worldSize();
		float x = (float) ((mercX(p.longitude) - mercX(status.target.longitude)) * size + mapView.getWidth() / 2.0);
		float y = (float) ((mercY(p.latitude) - mercY(status.target.latitude)) * size + mapView.getHeight() / 2.0);
		return new PointF(x, y);
	}

	LatLng fromScreen(float x, float y) {
		double size = worldSize();
		double mx = mercX(status.target.longitude) + (x - mapView.getWidth() / 2.0) / size;
		double my = mercY(status.target.latitude) + (y - mapView.getHeight() / 2.0) / size;
		double lng = mx * 360.0 - 180.0;
		while (lng > 180) {
			lng -= 360;
		}
		while (lng < -180) {
			lng += 360;
		}
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new LatLng(lat, lng);
	}

	// ---- gestures, called by MapView ----

	void dragStart() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
		}
	}

	void dragBy(float dx, float dy) {
		LatLng c = fromScreen(mapView.getWidth() / 2f - dx, mapView.getHeight() / 2f - dy);
		status = new MapStatus(c, status.zoom);
		mapView.mapChanged();
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(status);
		}
	}

	void dragEnd() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeFinish(status);
		}
	}

	/** A tap: the topmost marker under the finger gets it first, else the map. */
	void tap(float x, float y) {
		List<Marker> markers = markersInDrawOrder();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			Bitmap b = m.getIcon() == null ? null : m.getIcon().getBitmap();
			if (b == null) {
				continue;
			}
			PointF p = toScreen(m.getPosition());
			if (x >= p.x - b.getWidth() / 2f && x <= p.x + b.getWidth() / 2f && y >= p.y - b.getHeight() && y <= p.y) {
				if (markerClickListener != null && markerClickListener.onMarkerClick(m)) {
					return;
				}
				break;
			}
		}
		// onMapPoiClick is never called here because the map has no points of interest. The real
		// map calls it when a labelled place is tapped.
		if (mapClickListener != null) {
			mapClickListener.onMapClick(fromScreen(x, y));
		}
	}
}
