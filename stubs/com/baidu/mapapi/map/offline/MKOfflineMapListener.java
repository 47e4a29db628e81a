/* Stand-in for the Baidu map SDK (com.baidu.mapapi): offline-map event receiver. */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	/** type is an MKOfflineMap.TYPE_* constant; state is the city ID it concerns. Called on the main thread. */
	void onGetOfflineMapState(int type, int state);
}
