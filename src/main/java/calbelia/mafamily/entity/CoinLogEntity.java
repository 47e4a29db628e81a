package calbelia.mafamily.entity;

/**
 * One line of the coin log: the task or goods code, the amount of coins and the date text as the
 * server sends it.
 */
public class CoinLogEntity {

	private int code;
	private int amount;
	/**
	 * This is kept as the server's text and is never parsed here.
	 */
	private String date;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
