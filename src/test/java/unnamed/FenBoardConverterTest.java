/*
 * Tests FenBoardConverter bound to a Board: FEN text to and from a [row][col] grid, Chinese move
 * notation to grid coordinates, initial grids built from app settings, and moves played through
 * computeNextGrid, takeBack and syncBoard. Row 0 is black's back rank and row 9 red's; codes 1 to
 * 7 are black pieces and 8 to 14 red ones, with 1 and 8 the kings. Most tests load a position with
 * setGrid first, because the converter works on the grid and turn its Board holds.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import jw.game.chess.pub.MyApplication;

public class FenBoardConverterTest {
	Board board = new Board(450, 800);
	FenBoardConverter fb = new FenBoardConverter(board);

	/**
	 * Compares both ends as one string so a failure shows the whole move; getStartX is the row and
	 * getStartY the column.
	 */
	static void assertMove(MoveInfo m, int r0, int c0, int r1, int c1) {
		assertEquals(r0 + "," + c0 + "->" + r1 + "," + c1,
				m.getStartX() + "," + m.getStartY() + "->" + m.getEndX() + "," + m.getEndY());
	}

	@Test
	public void fenRoundTrip() {
		int[][] g = fb.parseFen(FenBoardConverter.START_FEN);
		// 13 is the red cannon on (7,7), 1 and 8 the kings on column 4, 7 a black pawn on (3,0).
		assertEquals(13, g[7][7]);
		assertEquals(1, g[0][4]);
		assertEquals(8, g[9][4]);
		assertEquals(7, g[3][0]);
		fb.setGrid(g);
		assertEquals(FenBoardConverter.START_FEN, fb.toFen());
		// H and E are read as horse (11) and elephant (10), and written back as N and B.
		g = fb.parseFen("4k4/9/9/9/9/9/9/9/9/3HKE3 b - - 0 1");
		assertEquals(11, g[9][3]);
		assertEquals(10, g[9][5]);
		fb.setGrid(g);
		board.setStartSide(true);
		assertEquals("4k4/9/9/9/9/9/9/9/9/3NKB3 b - - 0 1", fb.toFen());
		// Game.setFen reads the same board and takes "b" as black to move.
		Game game = new Game("pgn");
		game.setFen("4k4/9/9/9/9/9/9/9/9/3NKB3 b - - 0 1");
		assertTrue(game.isBlackToMove());
		assertEquals(11, game.getBoard()[9][3]);
	}

	@Test
	public void notation() {
		int[][] g = fb.parseFen(FenBoardConverter.START_FEN);
		// Red files are counted from red's right, so file n is column 9 - n: 二 is column 7 and 五
		// column 4, and the cannon stays on row 7.
		assertMove(fb.parseFirstMove("炮二平五", g), 7, 7, 7, 4);
		// 相三进五: the elephant on column 6 (9 - 3) goes two rows up to column 4, landing on (7,4).
		assertMove(fb.parseFirstMove("相三进五", g), 9, 6, 7, 4);
		assertMove(fb.parseFirstMove("仕四进五", g), 9, 5, 8, 4);
		// The variant characters 傌 and 俥 are accepted like 马 and 车.
		assertMove(fb.parseFirstMove("傌八进七", g), 9, 1, 7, 2);
		assertMove(fb.parseFirstMove("俥一进一", g), 9, 8, 8, 8);
		assertMove(fb.parseFirstMove("兵七进一", g), 6, 2, 5, 2);
		// Black files use digits counted from column 0, so file n is column n - 1: 马８进７ goes from
		// (0,7) to (2,6); full-width ８ and ASCII 2 both parse.
		assertMove(fb.parseSecondMove("马８进７", g), 0, 7, 2, 6);
		assertMove(fb.parseSecondMove("马2进3", g), 0, 1, 2, 2);
		assertMove(fb.parseSecondMove("将5进1", g), 0, 4, 1, 4);
		// For black 进 raises the row, so the pawn on (3,2) goes to (4,2).
		assertMove(fb.parseSecondMove("卒３进１", g), 3, 2, 4, 2);
		assertMove(fb.parseSecondMove("包8平5", g), 2, 7, 2, 4);
		// Gives null because (9,3) holds red's own advisor in the start position.
		assertNull(fb.parseFirstMove("帅五平四", g));
		// 同一路两个子: 前/后
		g = fb.parseFen("4k4/9/1c7/9/1c7/8R/9/9/9/4K3R w");
		// For red the front rook is the one with the smaller row, (5,8); the back one is (9,8),
		// and 进二 takes it to (7,8).
		assertMove(fb.parseFirstMove("前车平四", g), 5, 8, 5, 5);
		assertMove(fb.parseFirstMove("后车进二", g), 9, 8, 7, 8);
		// For black the front cannon has the larger row, (4,1); both 前炮退1 and 后炮进１ therefore end
		// on (3,1).
		assertMove(fb.parseSecondMove("前炮退1", g), 4, 1, 3, 1);
		assertMove(fb.parseSecondMove("后炮进１", g), 2, 1, 3, 1);
		// 回放
		board.setGrid(g);
		// applyMove changes the grid held by the Board, so the red rook (12) moves from (9,8) to
		// (7,8).
		fb.applyMove(fb.parseFirstMove("后车进二", g));
		assertEquals(12, board.getGrid()[7][8]);
		assertEquals(0, board.getGrid()[9][8]);
	}

	@Test
	public void initialGrid() {
		// Side 1 makes the player red; handicaps 3 and 6 are chosen so the expected empty squares
		// differ between the two setups.
		MyApplication app = new MyApplication();
		app.setPlayerSide(1);
		app.setPlayerFirst(true);
		app.setComputerHandicap(3);
		app.setUserHandicap(6);
		board.setGrid(fb.createInitialGrid(app));
		int[][] g = board.getGrid();
		assertTrue(board.isRedSide());
		assertTrue(board.isPlayerTurn());
		// All piece codes are positive, so a sum of 0 means all four squares (the black horses and
		// both red rooks) are empty, while the black rook and a red horse stay.
		assertEquals(0, g[0][1] + g[0][7] + g[9][0] + g[9][8]);
		assertEquals(5, g[0][0]);
		assertEquals(11, g[9][1]);

		app.setPlayerSide(2);
		app.setPlayerFirst(false);
		app.setComputerHandicap(1);
		app.setUserHandicap(5);
		board.setGrid(fb.createInitialGrid(app));
		g = board.getGrid();
		assertFalse(board.isRedSide());
		assertFalse(board.isPlayerTurn());
		// With the player on side 2 the board is not red-sided, and (9,1) and (0,8) are emptied
		// instead while the red horse on (9,7) stays.
		assertEquals(0, g[9][1] + g[0][8]);
		assertEquals(11, g[9][7]);
		// The player is black and does not move first, so red is to move and the FEN side field is
		// w.
		assertTrue(fb.toFen().endsWith(" w - - 0 1"));
	}

	// 红车 [5][0] 到 [0][0] 将死黑将
	static final String MATE_IN_ONE = "4k4/8R/9/9/9/R8/9/9/9/3K5 w";

	@Test
	public void playerMatesAndTakesBack() {
		board.setGrid(fb.parseFen(MATE_IN_ONE));
		assertTrue(board.isPlayerTurn());
		assertFalse(fb.isLegal(new MoveInfo(8, 0, 9, 3, 9, 4))); // 帅照面
		assertFalse(fb.isLegal(new MoveInfo(12, 0, 5, 0, 4, 1)));
		assertTrue(fb.isLegal(new MoveInfo(12, 0, 5, 0, 4, 0)));
		// isCheck follows the move last passed to isLegal: the rook on (4,0) gives no check, the
		// rook on (0,0) does.
		assertFalse(fb.isCheck());
		assertTrue(fb.isLegal(new MoveInfo(12, 0, 5, 0, 0, 0)));
		assertTrue(fb.isCheck());
		// With a null move and false the pending player move is applied; state 1 maps to status 8
		// and the move is logged as a TYPE_NOTE entry.
		board.setGrid(fb.computeNextGrid(null, false));
		assertTrue(fb.isCheck());
		assertEquals(1, board.getState());
		assertEquals(8, fb.statusFor(board.getState()));
		assertEquals(12, board.getGrid()[0][0]);
		assertEquals(1, board.getHistory().size());
		assertEquals(MoveInfo.TYPE_NOTE, board.getHistory().peek().getMoveType()); // 玩家的着法
		assertFalse(board.isPlayerTurn());
		// takeBack empties the history, puts the rook back on (5,0) and returns the turn to the
		// player.
		fb.takeBack();
		assertEquals(0, board.getState());
		assertTrue(board.getHistory().isEmpty());
		assertEquals(12, board.getGrid()[5][0]);
		assertTrue(board.isPlayerTurn());
		// Only the two kings and a black pawn on (8,4) remain; after the red king takes it neither
		// side can attack, which is state 6.
		board.setGrid(fb.parseFen("3k5/9/9/9/9/9/9/9/4p4/4K4 w"));
		fb.resetSearch();
		assertTrue(fb.isLegal(new MoveInfo(8, 0, 9, 4, 8, 4)));
		board.setGrid(fb.computeNextGrid(null, false));
		assertEquals(6, board.getState()); // 双方都没有进攻子力
	}

	@Test
	public void computerMatesAndUndo() {
		// The player is black and red starts, so it is the computer's turn and pickMove supplies
		// red's move.
		board.setRedSide(false);
		board.setGrid(fb.parseFen(MATE_IN_ONE));
		board.setStartSide(false);
		assertFalse(board.isPlayerTurn());
		MoveInfo m = fb.pickMove(0);
		assertTrue(fb.isLegal(m));
		// Passing true applies the move as the computer's: state 2, a TYPE_MOVE entry, and the
		// turn goes to the player.
		board.setGrid(fb.computeNextGrid(null, true));
		assertEquals(2, board.getState());
		assertEquals(MoveInfo.TYPE_MOVE, board.getHistory().peek().getMoveType());
		assertTrue(board.isPlayerTurn());
		// syncBoard sets the board back to its starting position: state 0, the rook on (5,0) and
		// red's computer turn again.
		fb.syncBoard(board);
		assertEquals(0, board.getState());
		assertEquals(12, board.getGrid()[5][0]);
		assertFalse(board.isPlayerTurn());
	}
}
