package calbelia.mafamily.entity;

/**
 * One usage session of an app (times in milliseconds). differs holds the total time of all
 * sessions of the same app, filled in by the usage list.
 */
public class AppInfo {

	private String appName;
	private String packageName;
	private long startTime;
	private long endTime;
	/**
	 * This is zero until setDiffers() is called. It is not this session's endTime minus startTime.
	 */
	private long differs;

	public AppInfo(String appName, String packageName, long startTime, long endTime) {
		this.appName = appName;
		this.packageName = packageName;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getDiffers() {
		return differs;
	}

	public void setDiffers(long differs) {
		this.differs = differs;
	}
}
