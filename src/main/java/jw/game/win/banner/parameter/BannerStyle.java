/*
 * Maps each banner layout style to the integer value it carries through getValue.
 */
package jw.game.win.banner.parameter;

public enum BannerStyle {

	/** 简洁型 */
	BANNER(1),
	/** 渐显型 */
	SLIDING(2),
	/** 惊鸿型 */
	ELFIN(3),
	/** 通知栏 */
	PUSH(11);

	private final int value;

	private BannerStyle(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}
}
