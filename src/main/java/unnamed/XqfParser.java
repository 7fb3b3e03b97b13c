package unnamed;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 解析象棋演播室(XQStudio)的xqf棋谱文件，只读主线。
 */
public class XqfParser {

	// xqf的32个棋子依次为红方车马相仕帅仕相马车炮炮兵兵兵兵兵, 黑方同序; 这里是黑方的棋子代码, 红方加7
	private static final int[] PIECES = { 5, 4, 3, 2, 1, 2, 3, 4, 5, 6, 6, 7, 7, 7, 7, 7 };

	/**
	 * Returns null for a file that cannot be read, is not XQF, or has version 11 or above (those
	 * are encrypted). Moves are MoveInfo rows from index 1, index 0 being the root. Comments are
	 * keyed by the Integer count of half-moves before them: 0 for the root's comment, k for the
	 * comment after half-move k, as PgnParser keys them.
	 */
	public Game parse(String path) {
		byte[] d;
		try {
			File f = new File(path);
			d = new byte[(int) f.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			in.readFully(d);
			in.close();
			if (d.length < 0x408 || d[0] != 'X' || d[1] != 'Q' || (d[2] & 0xFF) >= 11) {
				return null;
			}
			Game game = new Game("xqf");
			// 0x10起32字节为棋子位置, 值为x*10+y, x为列(0-8), y为行(0-9, 0在红方底线), 大于89为不在盘上
			int[][] board = new int[10][9];
			int[][] grid = new int[10][9];
			for (int i = 0; i < 32; i++) {
				int pos = d[0x10 + i] & 0xFF;
				if (pos < 90) {
					board[9 - pos % 10][pos / 10] = PIECES[i % 16] + (i < 16 ? 7 : 0);
					grid[9 - pos % 10][pos / 10] = board[9 - pos % 10][pos / 10];
				}
			}
			game.setBoard(board);
			game.setResult(d[0x33]);
			game.setGameName(text(d, 0x50));
			game.setEvent(text(d, 0xD0));
			game.setDate(text(d, 0x110));
			game.setSite(text(d, 0x120));
			game.setRedPlayer(text(d, 0x130));
			game.setBlackPlayer(text(d, 0x140));
			game.setAnnotator(text(d, 0x1D0));
			game.setRemark("标题:" + game.getGameName() + "\n比赛名:" + game.getEvent() + "\n日期:"
					+ game.getDate() + "\n地点:" + game.getSite() + "\n红方棋手:" + game.getRedPlayer()
					+ "\n黑方棋手:" + game.getBlackPlayer() + "\n结果:" + game.getResultText() + "\n讲评:"
					+ game.getAnnotator() + "\n作者:" + text(d, 0x1E0) + "\n");

			// 0x400起为着法记录: 起点+24, 终点+32, 标记(0x80有下一步), 保留, 4字节注释长度, 注释
			boolean hasNext = true;
			int p = 0x400;
			for (int k = 0; hasNext && p + 8 <= d.length; k++) {
				int from = (d[p] - 24) & 0xFF;
				int to = (d[p + 1] - 32) & 0xFF;
				hasNext = (d[p + 2] & 0x80) != 0;
				int len = (d[p + 4] & 0xFF) | (d[p + 5] & 0xFF) << 8 | (d[p + 6] & 0xFF) << 16
						| (d[p + 7] & 0xFF) << 24;
				p += 8;
				if (k == 0) {
					// 第0步是根节点, 不是着法
					game.getMoveInfos().add(new MoveInfo(0, MoveInfo.TYPE_NOTE, 0, 0, 0, 0));
				} else {
					int sr = 9 - from % 10, sc = from / 10, er = 9 - to % 10, ec = to / 10;
					game.getMoveInfos().add(new MoveInfo(grid[sr][sc], MoveInfo.TYPE_MOVE, sr, sc, er, ec));
					grid[er][ec] = grid[sr][sc];
					grid[sr][sc] = 0;
				}
				if (len > 0) {
					game.getComments().put(k, new String(d, p, len, "GBK"));
					p += len;
				}
			}
			return game;
		} catch (IOException e) {
			return null;
		}
	}

	// 首字节为长度的GBK字符串
	private String text(byte[] d, int off) throws IOException {
		return new String(d, off + 1, d[off] & 0xFF, "GBK");
	}
}
