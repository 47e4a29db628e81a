package calbelia.mafamily.entity;

/**
 * One of the four medals. medalNum is how many the user holds, medalStatus 0 means not owned;
 * hasAward marks a medal that is waiting to be collected.
 */
public class MedalEntity {

	private int medalID;
	/**
	 * The count held; medalStatus, not this count, says whether the medal is owned.
	 */
	private int medalNum;
	private int medalStatus;
	/**
	 * Marks only a reward waiting to be collected.
	 */
	private boolean hasAward;

	public int getMedalID() {
		return medalID;
	}

	public void setMedalID(int medalID) {
		this.medalID = medalID;
	}

	public int getMedalNum() {
		return medalNum;
	}

	public void setMedalNum(int medalNum) {
		this.medalNum = medalNum;
	}

	public int getMedalStatus() {
		return medalStatus;
	}

	public void setMedalStatus(int medalStatus) {
		this.medalStatus = medalStatus;
	}

	public boolean isHasAward() {
		return hasAward;
	}

	public void setHasAward(boolean hasAward) {
		this.hasAward = hasAward;
	}
}
