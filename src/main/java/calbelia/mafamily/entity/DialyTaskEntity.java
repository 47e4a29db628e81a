package calbelia.mafamily.entity;

import java.util.Map;

/**
 * Today's daily tasks: date as yyyyMMdd and, per task code, the count done that day.
 */
public class DialyTaskEntity {

	/**
	 * yyyyMMdd held as an int, so later days compare as larger numbers.
	 */
	private int date;
	/**
	 * Keys are task codes as text.
	 */
	private Map<String, Integer> code;

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public Map<String, Integer> getCode() {
		return code;
	}

	public void setCode(Map<String, Integer> code) {
		this.code = code;
	}
}
