package calbelia.mafamily.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's points record from the integral API: coins, level and rank, experience points,
 * medals, finished one-time tasks, coins and medals waiting to be collected, today's daily tasks,
 * how many members were added and whether a referee was entered (is_commend).
 */
public class IntegralLevelEntity {

	private int coin;
	private int level;
	private String rank;
	private int points;
	private int next_points;
	private int addTimes;
	/**
	 * An int flag from the server, not a boolean.
	 */
	private int is_commend;
	private ArrayList<MedalEntity> medals;
	/**
	 * Codes of the one-time tasks that are already finished.
	 */
	private List<Integer> disposable;
	/**
	 * Keys are codes as text, so an int code must be turned into a String before lookup: get(5)
	 * finds nothing where get("5") would.
	 */
	private Map<String, Integer> notreceive_coins;
	private Map<String, Integer> notreceive_medals;
	/**
	 * This holds one day's tasks only; its date says which day.
	 */
	private DialyTaskEntity dialyTaskEntity;

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getNext_points() {
		return next_points;
	}

	public void setNext_points(int next_points) {
		this.next_points = next_points;
	}

	public int getAddTimes() {
		return addTimes;
	}

	public void setAddTimes(int addTimes) {
		this.addTimes = addTimes;
	}

	public int getIs_commend() {
		return is_commend;
	}

	public void setIs_commend(int is_commend) {
		this.is_commend = is_commend;
	}

	public ArrayList<MedalEntity> getMedals() {
		return medals;
	}

	public void setMedals(ArrayList<MedalEntity> medals) {
		this.medals = medals;
	}

	public List<Integer> getDisposable() {
		return disposable;
	}

	public void setDisposable(List<Integer> disposable) {
		this.disposable = disposable;
	}

	public Map<String, Integer> getNotreceive_coins() {
		return notreceive_coins;
	}

	public void setNotreceive_coins(Map<String, Integer> notreceive_coins) {
		this.notreceive_coins = notreceive_coins;
	}

	public Map<String, Integer> getNotreceive_medals() {
		return notreceive_medals;
	}

	public void setNotreceive_medals(Map<String, Integer> notreceive_medals) {
		this.notreceive_medals = notreceive_medals;
	}

	public DialyTaskEntity getDialyTaskEntity() {
		return dialyTaskEntity;
	}

	public void setDialyTaskEntity(DialyTaskEntity dialyTaskEntity) {
		this.dialyTaskEntity = dialyTaskEntity;
	}
}
