package calbelia.mafamily.entity;

/**
 * A lock-screen week plan, one row of weekplanTable. target_id is the member the plan applies
 * to; user_id is the phone of the user who fetched it. All values are the server's strings.
 */
public class WeekPlanBean {

	/**
	 * There is no constructor. Every field starts null and is filled only through setters.
	 */
	private String plan_id;
	private String family_id;
	private String user_id;
	/**
	 * target_id and user_id can differ, because a plan fetched by one user may apply to another
	 * member.
	 */
	private String target_id;
	private String start_time;
	private String end_time;
	private String week;
	private String enabled;

	public String getPlan_id() {
		return plan_id;
	}

	public void setPlan_id(String plan_id) {
		this.plan_id = plan_id;
	}

	public String getFamily_id() {
		return family_id;
	}

	public void setFamily_id(String family_id) {
		this.family_id = family_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
}
