package calbelia.mafamily.medalaward;

/**
 * 精灵的区域。绘图面板用它计算需要重画的脏矩形。
 */
public interface IGameSprite {
	/**
	 * Coordinates are in panel pixels; GameSprite treats right and bottom as exclusive.
	 */
	public int getLeft();

	public int getTop();

	public int getRight();

	public int getBottom();
}
