/* Stand-in for the Baidu map SDK (com.baidu.mapapi): a change to apply to the map status. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	private final LatLng target;
	private final float zoom;
	private final float zoomBy;

	MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}

	MapStatus applyTo(MapStatus old) {
		LatLng t = target != null ? target : old.target;
		float z = !Float.isNaN(zoom) ? zoom : old.zoom + zoomBy;
		return new MapStatus(t, z);
	}
}
