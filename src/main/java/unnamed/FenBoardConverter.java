/*
 * Connects the on-screen Board to the engine Position and Searcher, and converts between boards,
 * FEN strings and Chinese move notation. A human move goes through isLegal, which checks it in the
 * engine and stores it as pending, and then through computeNextGrid, which plays it, adds it to
 * the board history and sets the game state; pickMove asks the searcher for the computer's move.
 * Before checking or searching, sync rebuilds the engine position from the board whenever their
 * pieces or side to move differ. Grids handed back are also stored in board.nextGrid so that
 * Board.setGrid keeps the engine's side to move.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jw.game.chess.pub.MyApplication;

/**
 * 面板与引擎 (Position/Searcher) 之间的桥梁, FEN 转换, 以及棋谱中文记法的解析。
 */
public class FenBoardConverter
{
	public static final String START_FEN = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w - - 0 1";
	// FEN 字母, 下标 + 1 为黑子代码, 下标 + 8 为红子代码
	private static final String FEN_LETTERS = "kabnrcp";
	/**
	 * The array index is the piece type, in the same order as FEN_LETTERS; typeOf accepts any
	 * character of a string, so several spellings name the same piece.
	 */
	private static final String[] PIECE_NAMES = {"帅将帥將", "仕士", "相象", "马傌馬", "车俥車", "炮砲包", "兵卒"};
	// 红方用中文数字, 黑方用数字 (全角或半角)
	private static final String FILES = "一二三四五六七八九123456789１２３４５６７８９";
	// 让子: 0 不让, 1 左马, 2 右马, 3 双马, 4 左车, 5 右车, 6 双车 (屏幕上的左右)
	private static final int[][] HANDICAP_COLS = {{}, {1}, {7}, {1, 7}, {0}, {8}, {0, 8}};
	// 初级/中级/高级的思考时间 (毫秒)
	private static final int[] THINK_MILLIS = {300, 1000, 2000};
	// 多少步 (半回合) 没有吃子判和
	private static final int QUIET_LIMIT = 120;

	private Board board;
	private Position pos = new Position();
	private Searcher searcher;
	// 自上次按面板重建局面后走的步数, 以及每步后的未吃子步数
	private int made;
	/**
	 * Entry k is the count of half-moves without a capture after the k-th move since the last
	 * load; entry 0 is 0, so the list always holds made + 1 entries.
	 */
	private List<Integer> quiet = new ArrayList<Integer>();
	/**
	 * Move in Position's encoding, stored by isLegal and played by computeNextGrid.
	 */
	private int pending;
	private boolean check;

	public FenBoardConverter(Board board)
	{
		this.board = board;
		// The engine starts on an empty board, so the first sync finds a difference and loads the
		// real board.
		pos.fromGrid(new int[10][9], 0);
		quiet.add(0);
	}

	public void setBoard(Board board)
	{
		this.board = board;
	}

	public void setGrid(int[][] grid)
	{
		board.setGrid(grid);
	}

	/** 面板上的棋子或走子方变了 (新局, 残局, 存档) 就按面板重建引擎局面。 */
	private void sync()
	{
		// When the board already shows the engine position nothing is rebuilt, so the engine's
		// move stack survives; undo and repetition checks both rely on that stack.
		if (pos.side != board.getSide() || !Arrays.deepEquals(pos.toGrid(), board.getGrid()))
		{
			load();
		}
	}

	private void load()
	{
		pos.fromGrid(board.getGrid(), board.getSide());
		made = 0;
		quiet.clear();
		quiet.add(0);
	}

	/** 当前局面下着法是否合法 (含不能送将, 帅不照面); 合法则记为待走的着法。 */
	public boolean isLegal(MoveInfo move)
	{
		sync();
		// startX and endX are rows and startY and endY are columns, because Position.square takes
		// the row first.
		int mv = Position.move(Position.square(move.getStartX(), move.getStartY()),
				Position.square(move.getEndX(), move.getEndY()));
		// Position.isLegal ignores self-check; makeMove refuses a move that leaves the mover's
		// king attacked, and in that case leaves the position as it was.
		if (!pos.isLegal(mv) || !pos.makeMove(mv))
		{
			return false;
		}
		// Read after the move and before the undo, so isCheck reports whether this move gives
		// check.
		check = pos.inCheck();
		pos.undoMove();
		pending = mv;
		return true;
	}

	/** 待走 (或刚走) 的着法是否将军。 */
	public boolean isCheck()
	{
		return check;
	}

	/**
	 * 走待走的着法, 记入历史 (电脑的着法类型为 TYPE_MOVE, 玩家的为 TYPE_NOTE, 悔棋按它区分), 按玩家的角度
	 * 更新状态, 返回新棋盘。
	 */
	public int[][] computeNextGrid(MyApplication app, boolean isComputer)
	{
		// pending must come from a successful isLegal; the captured piece is read before makeMove
		// clears its square.
		int src = Position.source(pending), dst = Position.destination(pending);
		int piece = pos.pieceAt(src);
		boolean capture = pos.pieceAt(dst) != 0;
		pos.makeMove(pending);
		made++;
		// Example: after 5 quiet half-moves, a non-capture appends 6 and a capture appends 0.
		quiet.add(capture ? 0 : quiet.get(quiet.size() - 1) + 1);
		check = pos.inCheck();
		board.getHistory().push(new MoveInfo(piece, isComputer ? MoveInfo.TYPE_MOVE : MoveInfo.TYPE_NOTE,
				Position.rowOf(src), Position.colOf(src), Position.rowOf(dst), Position.colOf(dst)));
		board.setState(stateAfterMove());
		return nextGrid();
	}

	private int stateAfterMove()
	{
		// After the move pos.side is the side now to move, so the player moved when that side is
		// not the player's colour.
		boolean playerMoved = pos.side != (board.isRedSide() ? 0 : 1);
		if (pos.isMate())
		{
			// No legal move while in check is mate, a win for whoever just moved; with no check,
			// the side to move is stalemated, which is also a loss.
			if (pos.inCheck())
			{
				return playerMoved ? 1 : 2;
			}
			return playerMoved ? 4 : 3;
		}
		// repetitionCount(2) needs two earlier occurrences of this position with the same side to
		// move, so the third appearance is a draw.
		if (pos.repetitionCount(2) != 0)
		{
			return 5;
		}
		// A QUIET_LIMIT of 120 half-moves is 60 moves by each side without a capture; a board with
		// no horse, rook, cannon or pawn on either side is also a draw.
		if (quiet.get(quiet.size() - 1) >= QUIET_LIMIT || !hasAttackers(pos.toGrid()))
		{
			return 6;
		}
		return 0;
	}

	/** 还有马, 车, 炮或兵。 */
	private static boolean hasAttackers(int[][] grid)
	{
		for (int[] row : grid)
		{
			for (int pc : row)
			{
				// (pc - 1) % 7 gives the type for both colours: red rook 12 gives 4, black pawn 7
				// gives 6; types 3 to 6 are horse, rook, cannon and pawn.
				if (pc != 0 && (pc - 1) % 7 >= 3)
				{
					return true;
				}
			}
		}
		return false;
	}

	/** 交给 board.setGrid 的棋盘, 带着引擎局面的走子方。 */
	private int[][] nextGrid()
	{
		int[][] g = pos.toGrid();
		// Board.setGrid compares the array it receives with nextGrid by identity, so only this
		// exact array carries pos.side across.
		board.nextGrid = g;
		board.nextSide = pos.side;
		return g;
	}

	private void undo()
	{
		if (board.getHistory().isEmpty())
		{
			return;
		}
		board.getHistory().pop();
		// Moves made before the last load cannot be undone in the engine, so for those only the
		// board history loses the entry.
		if (made > 0)
		{
			pos.undoMove();
			made--;
			quiet.remove(quiet.size() - 1);
		}
	}

	/** 电脑按级别思考, 返回着法, 无棋可走时返回 null。 */
	public MoveInfo pickMove(int level)
	{
		sync();
		if (searcher == null)
		{
			// Made once and then reused with the same position until resetSearch clears it.
			searcher = new Searcher(pos, 16);
		}
		// level indexes THINK_MILLIS, so it must be 0, 1 or 2; a level of 1 gives one second.
		int mv = searcher.findBestMove(THINK_MILLIS[level]);
		if (mv == 0)
		{
			return null;
		}
		int src = Position.source(mv), dst = Position.destination(mv);
		return new MoveInfo(pos.pieceAt(src), MoveInfo.TYPE_MOVE, Position.rowOf(src),
				Position.colOf(src), Position.rowOf(dst), Position.colOf(dst));
	}

	/** 退回最后一步。 */
	public void takeBack()
	{
		undo();
		check = false;
		board.setState(0);
		// After the undo, the board receives the engine grid together with the engine's side to
		// move.
		board.setGrid(nextGrid());
	}

	/** 悔棋: 退回最后两步 (只有一步时退一步)。 */
	public void syncBoard(Board board)
	{
		this.board = board;
		// This undo removes one move without redrawing; takeBack then removes the next move and
		// redraws. With only one move in history, takeBack's undo finds the history empty and does
		// nothing.
		undo();
		takeBack();
	}

	/** 新的一局: 按面板重建引擎局面 (清掉上一局的着法和重复记录)。 */
	public void resetSearch()
	{
		// load rebuilds pos from the board, which clears the move stack that repetition checks
		// walk.
		load();
		searcher = null;
		pending = 0;
		check = false;
	}

	/** 开局棋盘: 玩家执哪方, 谁先走, 双方让子。 */
	public int[][] createInitialGrid(MyApplication app)
	{
		int[][] g = parseFen(START_FEN);
		// Player side 1 is red, and the computer's pieces are then on row 0.
		boolean red = app.getPlayerSide() == 1;
		board.setRedSide(red);
		// 红方在下 (第 9 行), 黑方在上 (第 0 行)
		for (int c : HANDICAP_COLS[app.getComputerHandicap()])
		{
			// Example: a red player with computer handicap 3 clears g[0][1] and g[0][7], the black
			// horses.
			g[red ? 0 : 9][c] = 0;
		}
		for (int c : HANDICAP_COLS[app.getUserHandicap()])
		{
			g[red ? 9 : 0][c] = 0;
		}
		int player = red ? 0 : 1;
		board.nextGrid = g;
		// The side field of START_FEN is not read; nextSide alone decides who moves first.
		board.nextSide = app.isPlayerFirst() ? player : 1 - player;
		return g;
	}

	/** 状态对应 loadStatusIcon 的图标编号。 */
	public int statusFor(int state)
	{
		switch (state)
		{
			case 1:
				return 8;
			case 2:
				return 9;
			case 4:
				return 10;
			case 3:
				return 11;
			case 5:
				return 12;
			case 6:
				return 13;
			default:
				return 0;
		}
	}

	public String toFen()
	{
		StringBuilder sb = new StringBuilder();
		int[][] g = board.getGrid();
		for (int r = 0; r < 10; r++)
		{
			int empty = 0;
			for (int c = 0; c < 9; c++)
			{
				int pc = g[r][c];
				if (pc == 0)
				{
					empty++;
					continue;
				}
				if (empty > 0)
				{
					sb.append(empty);
				}
				empty = 0;
				// Example: red rook 12 gives index 4, 'r', which is uppercased to 'R'; black
				// cannon 6 gives 'c'.
				char ch = FEN_LETTERS.charAt((pc - 1) % 7);
				sb.append(pc > 7 ? Character.toUpperCase(ch) : ch);
			}
			if (empty > 0)
			{
				sb.append(empty);
			}
			if (r < 9)
			{
				sb.append('/');
			}
		}
		// Only the side field reflects the game; the remaining four fields are fixed.
		return sb.append(board.getSide() == 0 ? " w" : " b").append(" - - 0 1").toString();
	}

	/** FEN 的棋子部分转成棋盘 (E/H 也当作相/马)。 */
	public int[][] parseFen(String fen)
	{
		int[][] g = new int[10][9];
		int r = 0, c = 0;
		// Only the first space-separated field, the piece placement, is read.
		for (char ch : fen.trim().split(" ")[0].toCharArray())
		{
			if (ch == '/')
			{
				r++;
				c = 0;
			}
			else if (ch >= '1' && ch <= '9')
			{
				c += ch - '0';
			}
			else
			{
				char lc = Character.toLowerCase(ch);
				// E and H are mapped to B and N before the lookup; an unknown letter leaves its
				// square empty but still uses up a column.
				int t = FEN_LETTERS.indexOf(lc == 'e' ? 'b' : lc == 'h' ? 'n' : lc);
				if (t >= 0 && r < 10 && c < 9)
				{
					// Uppercase is red: 'R' at index 4 becomes 12, and 'r' becomes 5.
					g[r][c] = Character.isUpperCase(ch) ? t + 8 : t + 1;
				}
				c++;
			}
		}
		return g;
	}

	public void reset()
	{
		pending = 0;
		check = false;
	}

	/** 棋谱回放: 在面板上走一步。 */
	public void applyMove(MoveInfo move)
	{
		int[][] g = board.getGrid();
		// Changes only the board; the next isLegal or pickMove sees the difference in sync and
		// reloads the engine.
		g[move.getEndX()][move.getEndY()] = g[move.getStartX()][move.getStartY()];
		g[move.getStartX()][move.getStartY()] = 0;
		board.setSide(1 - board.getSide());
	}

	/** 红方的着法, 如 "炮二平五"。 */
	public MoveInfo parseFirstMove(String text, int[][] grid)
	{
		return parseMove(text.trim(), grid, 0);
	}

	/** 黑方的着法, 如 "马８进７"。 */
	public MoveInfo parseSecondMove(String text, int[][] grid)
	{
		return parseMove(text.trim(), grid, 1);
	}

	private static int typeOf(char ch)
	{
		for (int t = 0; t < PIECE_NAMES.length; t++)
		{
			if (PIECE_NAMES[t].indexOf(ch) >= 0)
			{
				return t;
			}
		}
		return -1;
	}

	/** 路数 (1..9) 转成列: 红方从右往左数, 黑方从左往右数。 */
	private static int colOfFile(char ch, int sd)
	{
		// Example: for red, '二' is file 2 and column 7; for black, '８' is file 8 and also column
		// 7.
		int f = FILES.indexOf(ch) % 9 + 1;
		return sd == 0 ? 9 - f : f - 1;
	}

	private MoveInfo parseMove(String text, int[][] grid, int sd)
	{
		int base = sd == 0 ? 8 : 1;
		// 进: 红方往上 (行减小), 黑方往下
		int fwd = sd == 0 ? -1 : 1;
		// The notation is four characters: piece and file (or 前, 后 or 中 and then the piece), the
		// action, and the target file or step count.
		char c0 = text.charAt(0), act = text.charAt(2), last = text.charAt(3);
		boolean byOrder = "前后中".indexOf(c0) >= 0;
		int type = typeOf(byOrder ? text.charAt(1) : c0);
		if (type < 0)
		{
			return null;
		}
		int pc = base + type;
		// Any action other than 进, 進 or 退, such as 平, gives dir 0.
		int dir = act == '进' || act == '進' ? fwd : act == '退' ? -fwd : 0;
		for (int col = 0; col < 9; col++)
		{
			if (!byOrder && col != colOfFile(text.charAt(1), sd))
			{
				continue;
			}
			// 这一列上的同种子, 从前 (靠近对方) 往后排
			List<Integer> rows = new ArrayList<Integer>();
			for (int i = 0; i < 10; i++)
			{
				// Red scans rows from 0 and black from 9, so rows[0] is the piece nearest the
				// opponent.
				int r = sd == 0 ? i : 9 - i;
				if (grid[r][col] == pc)
				{
					rows.add(r);
				}
			}
			if (byOrder)
			{
				// 前, 后 and 中 need at least two such pieces in one column; 中 takes the second from
				// the front.
				if (rows.size() < 2)
				{
					continue;
				}
				int r = c0 == '前' ? rows.get(0) : c0 == '后' ? rows.get(rows.size() - 1) : rows.get(1);
				rows.clear();
				rows.add(r);
			}
			for (int row : rows)
			{
				int tr, tc;
				if (type >= 1 && type <= 3)
				{
					// 仕, 相, 马: 最后一字是目标路数
					tc = colOfFile(last, sd);
					int dc = Math.abs(tc - col);
					// Advisors move one row and elephants two; a horse that moves one column moves
					// two rows, otherwise one. Example '马８进７' for black: column 7 to column 6, so
					// dc is 1 and the row grows by 2.
					tr = row + dir * (type == 1 ? 1 : type == 2 ? 2 : (dc == 1 ? 2 : 1));
				}
				else if (dir == 0)
				{
					tr = row;
					tc = colOfFile(last, sd);
				}
				else
				{
					// For a forward or backward move along a file, the last character is a step
					// count: '车一进三' for red moves three rows up.
					tr = row + dir * (FILES.indexOf(last) % 9 + 1);
					tc = col;
				}
				// The first candidate that passes canReach is returned; canReach looks only at the
				// target square.
				if (canReach(grid, type, sd, tr, tc))
				{
					return new MoveInfo(pc, MoveInfo.TYPE_MOVE, row, col, tr, tc);
				}
			}
		}
		return null;
	}

	/** 目标格在棋盘上, 不是己方的子, 仕帅不出九宫, 相不过河。 */
	private static boolean canReach(int[][] grid, int type, int sd, int tr, int tc)
	{
		if (tr < 0 || tr > 9 || tc < 0 || tc > 8)
		{
			return false;
		}
		int target = grid[tr][tc];
		// target > 7 means a red piece, so this rejects a target of the mover's own colour.
		if (target != 0 && (target > 7) == (sd == 0))
		{
			return false;
		}
		if (type <= 1)
		{
			// Kings and advisors must land in columns 3 to 5 and in their own palace rows: 7 to 9
			// for red, 0 to 2 for black.
			return tc >= 3 && tc <= 5 && (sd == 0 ? tr >= 7 : tr <= 2);
		}
		return type != 2 || Position.isOwnHalf(Position.square(tr, tc), sd);
	}
}
