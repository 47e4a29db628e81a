package calbelia.mafamily.entity;

/**
 * One family chat message, one row of msgTable. sort: "0" text, "1" system text, "2" voice,
 * "3" image. cid is assigned by the server and parses as an int.
 */
public class MessageBean {

	/**
	 * cid stays null until setCid is called; the server assigns it, so a message built locally has
	 * no cid.
	 */
	private String cid;
	private String fid;
	private String uid;
	private String unickname;
	private String time;
	private String sort;
	private String text;
	/**
	 * The voice_* fields belong to sort "2" messages and the image_* fields to sort "3" messages.
	 */
	private String voice_path;
	private String voice_mins;
	private String image_path;
	private String image_preview_path;


	/**
	 * Only sort is set here. Every other field stays null until its setter runs.
	 */
	public MessageBean(String sort) {
		this.sort = sort;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUnickname() {
		return unickname;
	}

	public void setUnickname(String unickname) {
		this.unickname = unickname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getVoice_path() {
		return voice_path;
	}

	public void setVoice_path(String voice_path) {
		this.voice_path = voice_path;
	}

	public String getVoice_mins() {
		return voice_mins;
	}

	public void setVoice_mins(String voice_mins) {
		this.voice_mins = voice_mins;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public String getImage_preview_path() {
		return image_preview_path;
	}

	public void setImage_preview_path(String image_preview_path) {
		this.image_preview_path = image_preview_path;
	}
}
