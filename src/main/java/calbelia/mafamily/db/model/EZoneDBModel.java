package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;

import calbelia.mafamily.dbl.provider.EZoneProvider;
import calbelia.mafamily.entity.EleEntity;

/**
 * The electronic fences last fetched from the server, kept in ezoneTable through EZoneProvider.
 */
public class EZoneDBModel {

	/**
	 * Removes every fence row, for all users and families.
	 */
	public static void deleteEZoneTable(Context context) {
		context.getContentResolver().delete(EZoneProvider.EZONE_URI, null, null);
	}

	/**
	 * Adds one fence; the fence name is its desc. A fence without cid, fid or uid is not stored
	 * (the columns are NOT NULL).
	 */
	public static void insertEZone(Context context, EleEntity ele) {
		ContentValues cv = new ContentValues();
		cv.put(EZoneProvider.CID, ele.getCid());
		cv.put(EZoneProvider.FID, ele.getFid());
		cv.put(EZoneProvider.UID, ele.getUid());
		cv.put(EZoneProvider.LATITUDE, ele.getLatitude());
		cv.put(EZoneProvider.LONGITUDE, ele.getLongitude());
		cv.put(EZoneProvider.RADIUS, ele.getRadius());
		// enabled is written only when the fence has it; otherwise this code puts nothing in that
		// column.
		if (ele.getEnabled() != null) {
			cv.put(EZoneProvider.ENABLED, ele.getEnabled());
		}
		cv.put(EZoneProvider.FENCENAME, ele.getDesc());
		context.getContentResolver().insert(EZoneProvider.EZONE_URI, cv);
	}
}
