/*
 * Records one rectangular touch area on the screen: an id and its left, right, top and bottom
 * edges, set at construction and only read afterwards.
 */
package unnamed;

/**
 * 屏幕上一个可点击区域: 编号及左右上下边界.
 */
public class Hitbox {
	private int id, left, right, top, bottom;

	public Hitbox(int id, int left, int right, int top, int bottom) {
		this.id = id;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public int getId() {
		return id;
	}

	public int getLeft() {
		return left;
	}

	public int getRight() {
		return right;
	}

	public int getTop() {
		return top;
	}

	public int getBottom() {
		return bottom;
	}
}
