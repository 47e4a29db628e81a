package calbelia.mafamily.utils;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

/**
 * 离线地图：同一时间只有一个 MKOfflineMap，状态回调交给离线地图页面
 */
public class BMapOfflineUtil {

	private static MKOfflineMap mOffline = null;

	public static synchronized MKOfflineMap getOfflineMap(MKOfflineMapListener listener) {
		if (mOffline != null) {
			mOffline.destroy();
		}
		mOffline = new MKOfflineMap();
		mOffline.init(listener);
		return mOffline;
	}

	public static synchronized void destory() {
		if (mOffline != null) {
			mOffline.destroy();
			mOffline = null;
		}
	}
}
