package unnamed;

import java.util.Stack;

/**
 * 对局面板: 棋子 grid[行][列] (第 0 行在上, 红方总在下面), 走子方, 玩家执哪一方, 走棋历史和胜负状态。
 * 状态: 0 对局中, 1/4 玩家胜 (将死/对方无子可走), 2/3 玩家负, 5/6 和棋 (重复/久无吃子或双方无进攻子力)。
 */
public class Board
{
	// MenuScreenUtil.getOtherBitmap 的下标
	public static final int BOARD_BG = 0;
	public static final int DIM_OVERLAY = 2;
	public static final int SQUARE_MARK = 3;
	public static final int SQUARE_MARK_FLIPPED = 4;
	// "请走棋" 和 "思考中"
	public static final int PLEASE_MOVE_NOTE = 5;
	public static final int THINKING_NOTE = 6;
	// loadStatusIcon 的将军图标编号
	public static final int CHECK_ICON = 7;

	private int width;
	private int[][] grid = new int[10][9];
	// 走子方: 0 红, 1 黑
	private int side = 0;
	private boolean redSide = true;
	private boolean busy = false;
	private boolean rotated = false;
	private int state = 0;
	private Stack<MoveInfo> history = new Stack<MoveInfo>();

	// FenBoardConverter 算出的下一个棋盘及其走子方, setGrid 收到它时沿用这个走子方
	int[][] nextGrid;
	int nextSide;

	public Board(int width, int height)
	{
		this.width = width;
	}

	public int[][] getGrid()
	{
		return grid;
	}

	/**
	 * 复制棋盘。FenBoardConverter 刚算出的棋盘带着它的走子方, 其他棋盘 (存档, 残局) 由玩家先走。
	 */
	public void setGrid(int[][] g)
	{
		for (int i = 0; i < 10; i++)
		{
			grid[i] = g[i].clone();
		}
		side = g == nextGrid ? nextSide : (redSide ? 0 : 1);
		nextGrid = null;
	}

	/** 黑方先走为 true。 */
	public void setStartSide(boolean blackToMove)
	{
		side = blackToMove ? 1 : 0;
	}

	int getSide()
	{
		return side;
	}

	void setSide(int side)
	{
		this.side = side;
	}

	/** 棋子的宽度, 与 MenuScreenUtil.qiziWidth 相同。 */
	public int cellSize()
	{
		return width / 9;
	}

	/** 轮到玩家走: 走子方是玩家的颜色。 */
	public boolean isPlayerTurn()
	{
		return side == (redSide ? 0 : 1);
	}

	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	public boolean isRedSide()
	{
		return redSide;
	}

	public void setRedSide(boolean redSide)
	{
		this.redSide = redSide;
	}

	public boolean isRotated()
	{
		return rotated;
	}

	public void setRotated(boolean rotated)
	{
		this.rotated = rotated;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public boolean isGameOver()
	{
		return state != 0;
	}

	public Stack<MoveInfo> getHistory()
	{
		return history;
	}

	/** 清空历史和状态, 棋子由随后的 setGrid 放上。 */
	public void reset()
	{
		history.clear();
		state = 0;
		busy = false;
	}
}
