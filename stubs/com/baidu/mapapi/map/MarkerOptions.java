/* Stand-in for the Baidu map SDK (com.baidu.mapapi): options for a marker. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("marker's position can not be null");
		}
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		if (icon == null) {
			throw new IllegalArgumentException("marker's icon can not be null");
		}
		this.icon = icon;
		return this;
	}

	@Override
	Overlay createOverlay(BaiduMap map) {
		if (position == null || icon == null) {
			throw new IllegalStateException("marker needs position and icon");
		}
		return new Marker(map, position, icon);
	}
}
