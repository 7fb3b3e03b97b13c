/*
 * Tests XqfParser on files built in memory: a 0x400-byte header holding the "XQ" mark, a version
 * byte, 32 piece squares, a result byte and length-prefixed GBK text fields, then one 8-byte
 * record per move, each followed by its note. Squares are written as x*10+y and come back as grid
 * row 9 - y and column x. The cases cover a full game with tags and notes, a position with no
 * moves and a version the parser refuses.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class XqfParserTest {
	// 全局开局局面(见XQF 1.0说明)
	static final int[] START = { 80, 70, 60, 50, 40, 30, 20, 10, 0, 72, 12, 83, 63, 43, 23, 3,
			9, 19, 29, 39, 49, 59, 69, 79, 89, 17, 77, 6, 26, 46, 66, 86 };

	/** An XQF file: moves are {from, to} as x*10+y, notes[k] the comment of record k (0 the root). */
	static String xqf(int version, int[] pos, int[][] moves, String... notes) throws Exception {
		byte[] h = new byte[0x400];
		// Version 10 is parsed; version 0x12 gives null.
		h[0] = 'X'; h[1] = 'Q'; h[2] = (byte) version;
		// Entries of 255, as in the endgame case, put no piece on the board.
		for (int i = 0; i < 32; i++) h[0x10 + i] = (byte) pos[i];
		// Read back as result 2.
		h[0x33] = 2;
		// Read back as the game name, event, red player and black player.
		text(h, 0x50, "仙人指路"); text(h, 0xD0, "中立杯"); text(h, 0x130, "柳大华"); text(h, 0x140, "吕钦");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(h);
		// Record 0 is the root with no move, so n moves write n + 1 records.
		for (int k = 0; k <= moves.length; k++) {
			byte[] note = k < notes.length && notes[k] != null ? notes[k].getBytes("GBK") : new byte[0];
			int[] m = k == 0 ? new int[] { 0, 0 } : moves[k - 1];
			// 24 and 32 are added to the from and to squares; the third byte is 0xF0 on every
			// record but the last, and the fifth holds the note length.
			out.write(new byte[] { (byte) (m[0] + 24), (byte) (m[1] + 32), (byte) (k < moves.length ? 0xF0 : 0),
					0, (byte) note.length, 0, 0, 0 });
			out.write(note);
		}
		File f = File.createTempFile("xqf", ".xqf");
		f.deleteOnExit();
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(out.toByteArray());
		fos.close();
		return f.getPath();
	}

	static void text(byte[] h, int off, String s) throws Exception {
		// The length goes into a single byte, so a text must stay under 256 GBK bytes.
		byte[] b = s.getBytes("GBK");
		h[off] = (byte) b.length;
		System.arraycopy(b, 0, h, off + 1, b.length);
	}

	static void assertMove(MoveInfo m, int piece, int sr, int sc, int er, int ec) {
		assertEquals(MoveInfo.TYPE_MOVE, m.getMoveType());
		assertArrayEquals(new int[] { piece, sr, sc, er, ec },
				new int[] { m.getPieceType(), m.getStartX(), m.getStartY(), m.getEndX(), m.getEndY() });
	}

	@Test
	public void readsPositionTagsMovesAndComments() throws Exception {
		// 兵七进一 马８进７ 炮二平五
		Game g = new XqfParser().parse(xqf(10, START, new int[][] { { 23, 24 }, { 79, 67 }, { 72, 42 } },
				"开局", null, "跳马"));
		assertEquals("xqf", g.getType());
		int[][] b = g.getBoard();
		assertEquals(1, b[0][4]);
		assertEquals(8, b[9][4]);
		assertEquals(13, b[7][7]);
		assertEquals(12, b[9][0]);
		assertEquals(7, b[3][0]);
		// The root record plus three moves.
		assertEquals(4, g.getMoveInfos().size());
		// {23,24} is x 2, y 3 to y 4, which is row 6, column 2 to row 5, column 2: the red pawn
		// (14).
		assertMove((MoveInfo) g.getMoveInfos().get(1), 14, 6, 2, 5, 2);
		assertMove((MoveInfo) g.getMoveInfos().get(2), 4, 0, 7, 2, 6);
		assertMove((MoveInfo) g.getMoveInfos().get(3), 13, 7, 7, 7, 4);
		assertEquals("开局", g.getComments().get(0));
		// A null note leaves a null comment for that record.
		assertNull(g.getComments().get(1));
		assertEquals("跳马", g.getComments().get(2));
		assertEquals("仙人指路", g.getGameName());
		assertEquals("中立杯", g.getEvent());
		assertEquals("柳大华", g.getRedPlayer());
		assertEquals("吕钦", g.getBlackPlayer());
		assertEquals(2, g.getResult());
		assertTrue(g.getRemark().contains("吕钦"));
	}

	@Test
	public void readsEndgameWithoutMoves() throws Exception {
		int[] pos = new int[32];
		java.util.Arrays.fill(pos, 255);
		// 30 becomes (9,3), 49 becomes (0,4) and 85 becomes (4,8), so the red rook sits at row 4,
		// column 8 and not on its start square (9,0).
		pos[4] = 30; pos[20] = 49; pos[0] = 85; // 帅, 将, 红车
		Game g = new XqfParser().parse(xqf(10, pos, new int[0][]));
		int[][] b = g.getBoard();
		assertEquals(8, b[9][3]);
		assertEquals(1, b[0][4]);
		assertEquals(12, b[4][8]);
		assertEquals(0, b[9][0]);
		// Only the root record.
		assertEquals(1, g.getMoveInfos().size());
	}

	@Test
	public void encryptedVersionGivesNull() throws Exception {
		assertNull(new XqfParser().parse(xqf(0x12, START, new int[][] { { 23, 24 } })));
	}
}
