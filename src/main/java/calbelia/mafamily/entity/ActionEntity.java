package calbelia.mafamily.entity;

/**
 * One use of a function for the usage-frequency upload (URLUtils.getActionPara). toString() is
 * the JSON element the server expects: {"eId":..,"count":..,"start":..,"duration":..}.
 */
public class ActionEntity {

	private int eId;
	private int count;
	private long start;
	private long duration;

	public ActionEntity(int eId, int count, long start, long duration) {
		this.eId = eId;
		this.count = count;
		this.start = start;
		this.duration = duration;
	}

	public int geteId() {
		return eId;
	}

	public int getCount() {
		return count;
	}

	public long getStart() {
		return start;
	}

	public long getDuration() {
		return duration;
	}

	@Override
	public String toString() {
		// All values are written as bare numbers, so the element stays valid JSON for any int or
		// long value, negatives included.
		return "{\"eId\":" + eId + ",\"count\":" + count + ",\"start\":" + start
				+ ",\"duration\":" + duration + "}";
	}
}
