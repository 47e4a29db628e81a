package calbelia.mafamily.entity;

import java.io.Serializable;

/**
 * A family member as the app shows it. uid is the member's phone number (the server's own numeric
 * id lives in MemberInfoEntity). Roles: 0 admin, 1 parent, 2 child; -1 means not known yet.
 * Serializable because it travels as the Intent extra "member".
 */
public class UserInfoEntity implements Serializable {

	/**
	 * Fixed at 1L, so adding fields stays compatible with copies serialized earlier. Removing a
	 * field or changing its type breaks reading them back.
	 */
	private static final long serialVersionUID = 1L;

	private String uid;
	private String fid;
	private String nickname;
	private String icon;
	private String birthday;
	private String gender;
	/**
	 * Defaults to -1 so that a member built with the no-arg constructor reads as "role not known"
	 * rather than as admin (0).
	 */
	private int role = -1;
	private String scLockPwd;
	private String telephone;
	/**
	 * birthday, gender, eCallNum, weekNum, scLockState and durationTime have getters but no
	 * setters. Only the full constructor sets them; otherwise they stay null, 0 or false.
	 */
	private int eCallNum;
	private int weekNum;
	private boolean scLockState;
	private int durationTime;

	public UserInfoEntity() {
	}

	/**
	 * Short form: icon, birthday, gender and scLockPwd stay null, and the counts stay 0.
	 */
	public UserInfoEntity(String uid, String fid, String nickname, int role, String telephone) {
		this.uid = uid;
		this.fid = fid;
		this.nickname = nickname;
		this.role = role;
		this.telephone = telephone;
	}

	public UserInfoEntity(String uid, String fid, String nickname, String icon, String birthday,
			String gender, int role, String scLockPwd, String telephone, int eCallNum, int weekNum,
			boolean scLockState, int durationTime) {
		this.uid = uid;
		this.fid = fid;
		this.nickname = nickname;
		this.icon = icon;
		this.birthday = birthday;
		this.gender = gender;
		this.role = role;
		this.scLockPwd = scLockPwd;
		this.telephone = telephone;
		this.eCallNum = eCallNum;
		this.weekNum = weekNum;
		this.scLockState = scLockState;
		this.durationTime = durationTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getScLockPwd() {
		return scLockPwd;
	}

	public void setScLockPwd(String scLockPwd) {
		this.scLockPwd = scLockPwd;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int geteCallNum() {
		return eCallNum;
	}

	public int getWeekNum() {
		return weekNum;
	}

	public boolean isScLockState() {
		return scLockState;
	}

	public int getDurationTime() {
		return durationTime;
	}
}
