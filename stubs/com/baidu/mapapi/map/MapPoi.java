/* Stand-in for the Baidu map SDK (com.baidu.mapapi): a point of interest tapped on the map (the stand-in map has none). */
package com.baidu.mapapi.map;

/**
 * This one cannot be created and has no getters. The real MapPoi gives a name and position.
 */
public final class MapPoi {
	private MapPoi() {
	}
}
