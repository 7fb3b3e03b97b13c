/*
 * Holds one board square's piece code, row and column, set at construction and read through
 * getters.
 */
package unnamed;

/**
 * 棋盘上的一个格子: 棋子代码 (0 为空), 行, 列。
 */
public class PieceHit
{
	private int type;
	private int row;
	private int col;

	public PieceHit(int type, int row, int col)
	{
		this.type = type;
		this.row = row;
		this.col = col;
	}

	public int getType()
	{
		return type;
	}

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}
}
