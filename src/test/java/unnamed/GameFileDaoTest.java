/*
 * Robolectric tests over the qyt.db asset: before each test a fresh copy is placed in
 * DatabaseHelper.DB_DIR and afterwards it is deleted, so marks and deletions in one test do not
 * reach the next. Rows form a tree through parent ids: listFiles lists the children of one id,
 * with fileType 0 for folders and 1 for level entries. loadGame builds a Game from a row, and the
 * replay test plays every stored move through FenBoardConverter's notation parser and Position's
 * rules.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The queries the three browsers run on the shipped qyt.db, and its records replayed by the rules. */
@RunWith(RobolectricTestRunner.class)
public class GameFileDaoTest {
    Context ctx;

    @Before
    public void copyDb() {
        ctx = RuntimeEnvironment.getApplication();
        new File(DatabaseHelper.DB_DIR).mkdirs(); // the app's data folder, as on a device
        // Any leftover copy is removed first so each test starts from the rows of the asset.
        new File(DatabaseHelper.DB_DIR, "qyt.db").delete();
        assertTrue(new DatabaseHelper(ctx).copyDatabaseFromAssets());
    }

    @After
    public void dropDb() {
        new File(DatabaseHelper.DB_DIR, "qyt.db").delete();
    }

    /**
     * Asserts exactly one child and that it is a folder, then returns it; used to step from a
     * category id to its folder.
     */
    FileInfo only(int parentId) {
        List<FileInfo> l = GameFileDao.listFiles(ctx, parentId);
        assertEquals(1, l.size());
        assertEquals(0, l.get(0).fileType);
        return l.get(0);
    }

    /**
     * Joins the child names in listing order, each followed by ';', so an empty listing gives "".
     */
    String names(int parentId) {
        StringBuilder sb = new StringBuilder();
        for (Object o : GameFileDao.listFiles(ctx, parentId)) {
            sb.append(((FileInfo) o).fileName).append(';');
        }
        return sb.toString();
    }

    @Test
    public void categoriesListTheirFolders() {
        assertEquals("基本杀法", only(1).fileName);
        assertEquals("第1局 马后炮;第2局 重炮;第3局 双车错;", names(only(1).fileId));
        assertEquals("中炮过河车对屏风马;飞相局对屏风马;", names(only(2).fileId));
        assertEquals("第1关;第2关;第3关;", names(only(3).fileId));
        for (Object o : GameFileDao.listFiles(ctx, only(3).fileId)) { // the level browser starts type 1
            assertEquals(1, ((FileInfo) o).fileType);
        }
        // An unknown parent gives an empty list, not null.
        assertTrue(GameFileDao.listFiles(ctx, 99).isEmpty());
    }

    @Test
    public void loadsPositionMovesAndNotes() {
        // With true the moves are loaded too; with false, as for game 5 below, the move list stays
        // empty.
        Game g = GameFileDao.loadGame(ctx, 13, true);
        assertEquals("5k3/4a4/9/9/2R6/5C2R/c8/9/2p3p2/4K4 w - - 0 1", g.getFen());
        assertEquals(3, g.getMoves().size());
        // Index 0 holds two four-space strings as a placeholder before move 1, so move n sits at
        // index n.
        assertEquals("[    ,     ]", java.util.Arrays.toString((String[]) g.getMoves().get(0)));
        assertArrayEquals(new String[] { "车七平四", "将６平５" }, (String[]) g.getMoves().get(1));
        assertEquals("红车平四路，借炮力将军。", g.getComments().get(0)); // keyed by the Integer half-move count
        assertTrue(g.toString().contains("{红车平四路，借炮力将军。\n}\n1. 车七平四 将６平５\n")); // printed with its note
        // Result 1 stands for 1-0 and 2 for 0-1, the same codes PgnParser produces.
        assertEquals(1, g.getResult());
        assertFalse(g.isBlackToMove());
        Game p = GameFileDao.loadGame(ctx, 5, false); // an endgame opens without its moves
        assertTrue(p.getMoves().isEmpty());
        assertEquals("4k4/9/4N4/6P2/C8/9/2p3p2/6n2/8r/3K5 w - - 0 1", p.getFen());
        assertEquals(2, GameFileDao.loadGame(ctx, 9, true).getResult());
    }

    /** Every stored move is legal from the stored start; the puzzles and levels end in mate. */
    @Test
    public void recordsReplayByTheRules() {
        // Built without a Board; only the parsing methods are used here.
        FenBoardConverter conv = new FenBoardConverter(null);
        for (int id : new int[] { 5, 6, 7, 9, 10, 12, 13, 14 }) {
            Game g = GameFileDao.loadGame(ctx, id, true);
            int[][] grid = conv.parseFen(g.getFen());
            Position pos = new Position();
            // Side 0 starts every record with red to move.
            pos.fromGrid(grid, 0);
            // Starts at 1 to skip the blank placeholder pair.
            for (int i = 1; i < g.getMoves().size(); i++) {
                for (int h = 0; h < 2; h++) {
                    String t = ((String[]) g.getMoves().get(i))[h];
                    // A record may end on a lone red move, whose black half is blank.
                    if (t.trim().isEmpty()) continue;
                    MoveInfo m = h == 0 ? conv.parseFirstMove(t, grid) : conv.parseSecondMove(t, grid);
                    assertNotNull(id + " " + t, m);
                    int mv = Position.move(Position.square(m.getStartX(), m.getStartY()),
                            Position.square(m.getEndX(), m.getEndY()));
                    // isLegal checks the move's shape and makeMove can still refuse it when it
                    // exposes the mover's king, so both must hold.
                    assertTrue(id + " " + t, pos.isLegal(mv) && pos.makeMove(mv));
                    // The grid is rebuilt from the position so the next notation is parsed against
                    // the board after this move.
                    grid = pos.toGrid();
                }
            }
            // Only records with result 1 must end in mate, and the others must not.
            assertEquals(id + "", g.getResult() == 1, pos.isMate() && pos.inCheck());
        }
    }

    @Test
    public void marksSolvedAndRead() {
        GameFileDao.markSuccess(ctx, 12);
        GameFileDao.markRead(ctx, 9);
        // Game 12 is the first entry under parent 11 and game 9 the first under parent 8, so only
        // those rows change.
        List<FileInfo> levels = GameFileDao.listFiles(ctx, 11);
        assertEquals(1, levels.get(0).isSuccess);
        assertEquals(0, levels.get(1).isSuccess);
        assertEquals(1, ((FileInfo) GameFileDao.listFiles(ctx, 8).get(0)).isRead);
    }

    @Test
    public void deletesAnEntryAndAFolderWithItsEntries() {
        FileInfo e = (FileInfo) GameFileDao.listFiles(ctx, 4).get(0);
        GameFileDao.deleteGame(ctx, e);
        assertEquals("第2局 重炮;第3局 双车错;", names(4));
        // Deleting the category-3 folder also empties parent 11, and loading game 12 then gives a
        // Game with an empty FEN and no moves rather than null.
        GameFileDao.deleteGame(ctx, only(3));
        assertTrue(GameFileDao.listFiles(ctx, 3).isEmpty());
        assertTrue(GameFileDao.listFiles(ctx, 11).isEmpty());
        Game g = GameFileDao.loadGame(ctx, 12, true);
        assertEquals("", g.getFen());
        assertTrue(g.getMoves().isEmpty() && g.getComments().isEmpty());
    }

    @Test
    public void syncMarksEntriesFoundAsPgnFiles() throws Exception {
        // Files named after entries, with .pgn_ in either case, are placed under paths that match
        // the level and game folders.
        File lv = new File(ctx.getFilesDir(), "挑战/入门挑战");
        File ex = new File(ctx.getFilesDir(), "观棋/实战对局");
        lv.mkdirs();
        ex.mkdirs();
        new File(lv, "第2关.PGN_").createNewFile();
        new File(ex, "飞相局对屏风马.pgn_").createNewFile();
        new GameFileDao().syncFiles(ctx);
        // Only the level with a matching file (the second, 第2关) is marked solved, and the matching
        // game under parent 8 is marked read.
        assertEquals(1, ((FileInfo) GameFileDao.listFiles(ctx, 11).get(1)).isSuccess);
        assertEquals(0, ((FileInfo) GameFileDao.listFiles(ctx, 11).get(0)).isSuccess);
        assertEquals(1, ((FileInfo) GameFileDao.listFiles(ctx, 8).get(1)).isRead);
    }
}
