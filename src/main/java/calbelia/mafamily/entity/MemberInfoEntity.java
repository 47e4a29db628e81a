package calbelia.mafamily.entity;

/**
 * A member record as the server sends it: uid is the server's numeric user id and the *rad
 * values are the keys the HTTP crypto uses. role is kept as the server's string.
 */
public class MemberInfoEntity {

	private String uid;
	private String urad;
	/**
	 * name, role, phone and avatar have no setters, so they are fixed by the six-argument
	 * constructor.
	 */
	private String name;
	private String role;
	private String phone;
	private String avatar;
	private String fid;
	private String frad;
	private String irad;
	private String lockpwd;

	/**
	 * Leaves every field null until the setters are called.
	 */
	public MemberInfoEntity() {
	}

	/**
	 * The argument order is role before phone, unlike MembersModel's column order. fid, frad, irad
	 * and lockpwd stay null.
	 */
	public MemberInfoEntity(String uid, String urad, String name, String role, String phone,
			String avatar) {
		this.uid = uid;
		this.urad = urad;
		this.name = name;
		this.role = role;
		this.phone = phone;
		this.avatar = avatar;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUrad() {
		return urad;
	}

	public void setUrad(String urad) {
		this.urad = urad;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}

	public String getPhone() {
		return phone;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFrad() {
		return frad;
	}

	public void setFrad(String frad) {
		this.frad = frad;
	}

	public String getIrad() {
		return irad;
	}

	public void setIrad(String irad) {
		this.irad = irad;
	}

	public String getLockpwd() {
		return lockpwd;
	}

	public void setLockpwd(String lockpwd) {
		this.lockpwd = lockpwd;
	}
}
