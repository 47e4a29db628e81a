package calbelia.mafamily.entity;

import java.util.List;

/**
 * One page of the coin mall (or of the user's exchanges): the goods on it and the page count.
 */
public class MallGoodsEntity {

	/**
	 * This is a page count, not an item count; goods holds only the current page.
	 */
	private int total_page;
	private List<GoodsListEntity> goods;

	public int getTotal_page() {
		return total_page;
	}

	public void setTotal_page(int total_page) {
		this.total_page = total_page;
	}

	public List<GoodsListEntity> getGoods() {
		return goods;
	}

	public void setGoods(List<GoodsListEntity> goods) {
		this.goods = goods;
	}
}
