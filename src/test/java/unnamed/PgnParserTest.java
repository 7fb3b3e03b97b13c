/*
 * Tests PgnParser.parse on temporary files written in GB2312: tag pairs, numbered move pairs,
 * brace comments and the result, with a blank pair at index 0 of the move list. Comments are keyed
 * by the number of half-moves played before them, and a path with another extension yields null.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class PgnParserTest {
	/**
	 * Encodes the text as GB2312 so the parser has to decode the Chinese tags and moves; the file
	 * is deleted when the JVM exits.
	 */
	static String pgn(String text) throws Exception {
		File f = File.createTempFile("pgn", ".pgn");
		f.deleteOnExit();
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(text.getBytes("GB2312"));
		fos.close();
		return f.getPath();
	}

	@Test
	public void readsTagsMovesCommentsAndResult() throws Exception {
		Game g = new PgnParser().parse(pgn("[Game \"Chinese Chess\"]\n[Event \"全国赛\"]\n[Red \"胡荣华\"]\n"
				+ "[Black \"吕钦\"]\n[Result \"0-1\"]\n{开局\n}\n1. 炮二平五 马８进７\n{跳马\n}\n"
				+ "2. 马二进三 车９平８\n0-1\n"));
		assertEquals("pgn", g.getType());
		assertEquals("全国赛", g.getEvent());
		assertEquals("胡荣华", g.getRedPlayer());
		assertEquals("吕钦", g.getBlackPlayer());
		assertEquals(2, g.getResult());
		// Three entries: the blank placeholder plus two move pairs.
		assertEquals(3, g.getMoves().size());
		assertArrayEquals(new String[] { "炮二平五", "马８进７" }, (String[]) g.getMoves().get(1));
		assertArrayEquals(new String[] { "马二进三", "车９平８" }, (String[]) g.getMoves().get(2));
		assertEquals("开局", g.getComments().get(0));
		// The comment after move 1 follows two half-moves, so its key is 2.
		assertEquals("跳马", g.getComments().get(2));
		assertTrue(g.getRemark().contains("红方棋手 \"胡荣华\""));
	}

	@Test
	public void readsResultAfterLoneFirstMove() throws Exception {
		Game g = new PgnParser().parse(pgn("1. 炮二平五 马８进７\n2. 车一平二 1-0\n"));
		// A lone red move before "1-0" is padded with four spaces for black.
		assertArrayEquals(new String[] { "车一平二", "    " }, (String[]) g.getMoves().get(2));
		assertEquals(1, g.getResult());
	}

	@Test
	public void readsPastBlankLinesAndOneLineComments() throws Exception {
		Game g = new PgnParser().parse(pgn("[Result \"1-0\"]\n\n{开局}\n1. 炮二平五 马８进７\n{跳马}\n"
				+ "2. 马二进三 车９平８\n"));
		assertEquals(1, g.getResult());
		assertEquals(3, g.getMoves().size());
		// Comments closed on the same line and blank lines after the tags are read like the
		// multi-line form.
		assertEquals("开局", g.getComments().get(0));
		assertEquals("跳马", g.getComments().get(2));
	}

	@Test
	public void otherFilesGiveNull() throws Exception {
		assertNull(new PgnParser().parse("/tmp/a.txt"));
	}
}
