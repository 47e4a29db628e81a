/* Stand-in for the Baidu map SDK (com.baidu.mapapi): the download record of one offline city. */
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {
	public static final int UNDEFINED = 0;
	public static final int DOWNLOADING = 1;
	public static final int WAITING = 2;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;
	public static final int eOLDSMd5Error = 5;
	public static final int eOLDSNetError = 6;
	public static final int eOLDSIOError = 7;
	public static final int eOLDSWifiError = 8;

	public int cityID;
	public String cityName;
	/** Bytes downloaded so far. */
	public int size;
	/** Bytes of the whole package. */
	public int serversize;
	/** Percent downloaded, 0-100. */
	public int ratio;
	public int status;
	/** True when a newer package than the downloaded one is available. */
	public boolean update;
	/** Centre of the city. */
	public LatLng geoPt;
	/** Version of the downloaded package (stand-in's own bookkeeping, see MKOfflineMap.publishUpdate). */
	int version;

	MKOLUpdateElement copy() {
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = cityID;
		e.cityName = cityName;
		e.size = size;
		e.serversize = serversize;
		e.ratio = ratio;
		e.status = status;
		e.update = update;
		e.geoPt = geoPt;
		return e;
	}
}
