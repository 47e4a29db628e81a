package calbelia.mafamily.utils;

/**
 * 定位方式：服务器记录里的 LocType（百度定位 SDK 的结果码）转成文字
 */
public class LocationUtis {

	/** GPS 定位结果 */
	public static final int TYPE_GPS = 61;
	/** 定位缓存的结果 */
	public static final int TYPE_CACHE = 65;
	/** 离线定位结果 */
	public static final int TYPE_OFFLINE = 66;
	/** 网络连接失败时，查找本地离线定位的结果 */
	public static final int TYPE_OFFLINE_NET_FAIL = 68;
	/** 网络定位结果（WIFI/基站） */
	public static final int TYPE_NETWORK = 161;

	/**
	 * 66 and 68 both count as offline. Any other code, including error codes, gives "其他定位".
	 */
	public static String locateMode(int locType) {
		switch (locType) {
		case TYPE_GPS:
			return "GPS定位";
		case TYPE_NETWORK:
			return "网络定位";
		case TYPE_CACHE:
			return "缓存定位";
		case TYPE_OFFLINE:
		case TYPE_OFFLINE_NET_FAIL:
			return "离线定位";
		default:
			return "其他定位";
		}
	}
}
