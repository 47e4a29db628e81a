/* Stand-in for the Baidu map SDK (com.baidu.mapapi): builds MapStatusUpdate values. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * The real factory also offers newLatLngZoom, zoomBy and newMapStatus.
 */
public final class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng, Float.NaN, 0f);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom, 0f);
	}

	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(null, Float.NaN, 1f);
	}

	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(null, Float.NaN, -1f);
	}
}
