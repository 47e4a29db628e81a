/* Stand-in for the Baidu map SDK (com.baidu.mapapi): something drawn on the map. */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
	final BaiduMap map;
	private int zIndex;
	private Bundle extraInfo;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
		map.overlaysChanged();
	}

	/**
	 * Kept but never handed back here. The real Overlay returns it from getExtraInfo.
	 */
	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
