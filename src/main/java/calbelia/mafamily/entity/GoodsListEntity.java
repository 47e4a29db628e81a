package calbelia.mafamily.entity;

/**
 * One goods item of the coin mall. isEntity 0 is a virtual item (a voucher, sn holds its number),
 * 1 a physical one sent by courier. amount is the stock, saleAmount how many were exchanged,
 * limLevel the level needed and price the coins it costs. image is the picture URL.
 */
public class GoodsListEntity {

	private int id;
	private String name;
	private int price;
	private int limLevel;
	private int amount;
	private int saleAmount;
	/**
	 * This is an int flag, not a boolean: 0 means a virtual item and 1 a physical one. Other
	 * values fall into neither case.
	 */
	private int isEntity;
	private String image;
	private String instruction;
	private String detail;
	/**
	 * The voucher number, which goes with virtual items (isEntity 0).
	 */
	private String sn;
	/**
	 * The courier name and number go with physical items (isEntity 1).
	 */
	private String courier_name;
	private String courier_number;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getLimLevel() {
		return limLevel;
	}

	public void setLimLevel(int limLevel) {
		this.limLevel = limLevel;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getSaleAmount() {
		return saleAmount;
	}

	public void setSaleAmount(int saleAmount) {
		this.saleAmount = saleAmount;
	}

	public int getIsEntity() {
		return isEntity;
	}

	public void setIsEntity(int isEntity) {
		this.isEntity = isEntity;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getCourier_name() {
		return courier_name;
	}

	public void setCourier_name(String courier_name) {
		this.courier_name = courier_name;
	}

	public String getCourier_number() {
		return courier_number;
	}

	public void setCourier_number(String courier_number) {
		this.courier_number = courier_number;
	}
}
