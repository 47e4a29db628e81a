/* Stand-in for the Baidu map SDK (com.baidu.mapapi): an entry of the offline-map city list. */
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** Package size in bytes. */
	public int size;
	/** 0 country package, 1 province (see childCities), 2 city. */
	public int cityType;
	public ArrayList<MKOLSearchRecord> childCities;
}
