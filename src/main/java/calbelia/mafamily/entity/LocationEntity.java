package calbelia.mafamily.entity;

/**
 * A member's current position fix as the fence screen receives it. Latitude and longitude are
 * degrees times 1,000,000 held as strings, like the fences themselves.
 */
public class LocationEntity {

	private String uid;
	/**
	 * Degrees times 1,000,000 as text, like the fences: "39915000" is 39.915, so it compares
	 * directly with fence coordinates.
	 */
	private String latitude;
	private String longitude;
	private String time;
	private String locType;

	public LocationEntity(String uid, String latitude, String longitude, String time,
			String locType) {
		this.uid = uid;
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
		this.locType = locType;
	}

	public String getUid() {
		return uid;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getTime() {
		return time;
	}

	public String getLocType() {
		return locType;
	}
}
