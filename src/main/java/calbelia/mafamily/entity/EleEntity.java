package calbelia.mafamily.entity;

/**
 * An electronic fence ("位置提醒"), one row of ezoneTable. id is the fence's position in the
 * server's list, cid the server's fence id (used to delete it). Latitude and longitude are
 * degrees times 1,000,000 held as strings; enabled is the server's "enable" flag.
 */
public class EleEntity {

	/**
	 * id is only a position in the fetched list; cid is what names the fence on the server.
	 */
	private String id;
	private String cid;
	private String uid;
	private String fid;
	/**
	 * Degrees times 1,000,000 as text: 116.397 is stored as "116397000", so divide by 1e6 before
	 * use.
	 */
	private String longitude;
	private String latitude;
	private String radius;
	private String enabled;
	private String desc;

	public EleEntity(String id, String cid, String uid, String fid, String longitude,
			String latitude, String radius, String enabled, String desc) {
		this.id = id;
		this.cid = cid;
		this.uid = uid;
		this.fid = fid;
		this.longitude = longitude;
		this.latitude = latitude;
		this.radius = radius;
		this.enabled = enabled;
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public String getCid() {
		return cid;
	}

	public String getUid() {
		return uid;
	}

	public String getFid() {
		return fid;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getRadius() {
		return radius;
	}

	public String getEnabled() {
		return enabled;
	}

	public String getDesc() {
		return desc;
	}
}
