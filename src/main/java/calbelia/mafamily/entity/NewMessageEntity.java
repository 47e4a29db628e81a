package calbelia.mafamily.entity;

/**
 * A lock-screen list row. type 1 is a family member's location record (title holds the member's
 * uid); types 0, 2, 3 and 4 are app notifications. time is "yyyy-MM-dd HH:mm:ss".
 */
public class NewMessageEntity {

	private String packageName;
	private String title;
	private String text;
	private String time;
	private String content;
	/**
	 * type and role are not set by the constructor and read 0 until set. Since 0 is itself a
	 * notification type, set type explicitly for location rows.
	 */
	private int type;
	private int role;

	public NewMessageEntity(String packageName, String title, String text, String time,
			String content) {
		this.packageName = packageName;
		this.title = title;
		this.text = text;
		this.time = time;
		this.content = content;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
