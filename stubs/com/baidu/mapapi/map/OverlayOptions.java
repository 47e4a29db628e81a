/* Stand-in for the Baidu map SDK (com.baidu.mapapi): options from which the map makes an overlay. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay createOverlay(BaiduMap map);
}
