package calbelia.mafamily.entity;

/**
 * An installed security or cleaner app found on the phone.
 */
public class SecurityAppEntity {

	private String appName;
	private String pkName;

	/**
	 * Both values are fixed at construction; there are no setters.
	 */
	public SecurityAppEntity(String appName, String pkName) {
		this.appName = appName;
		this.pkName = pkName;
	}

	public String getAppName() {
		return appName;
	}

	public String getPkName() {
		return pkName;
	}
}
