package calbelia.mafamily.entity;

/**
 * Click count of one function tag (clickTable row). toString() is the JSON element of the click
 * upload (URLUtils.getClickJsonData): {"eId":..,"count":..}.
 */
public class ClickActionEntity {

	private String actionNum;
	private int count;

	public ClickActionEntity(String actionNum, int count) {
		this.actionNum = actionNum;
		this.count = count;
	}

	public String getActionNum() {
		return actionNum;
	}

	/**
	 * Takes an int but keeps its decimal text: after setActionNum(12), getActionNum() returns
	 * "12".
	 */
	public void setActionNum(int actionNum) {
		this.actionNum = String.valueOf(actionNum);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		// actionNum goes in unquoted, so it must hold digits for "eId" to stay a JSON number.
		return "{\"eId\":" + actionNum + ",\"count\":" + count + "}";
	}
}
