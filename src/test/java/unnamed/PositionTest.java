/*
 * Tests the Position rules engine and its Searcher. Positions are loaded from [10][9] grids of
 * piece codes with fromGrid(grid, side), side 0 being red to move, and moves are packed with
 * Position.move from two squares. isLegal checks a move's shape against the board, while makeMove
 * plays it and returns false when it would leave the mover's king attacked or facing the other
 * king. The tests cover move counts, piece rules, check and mate, repetition, a mate search, the
 * hash table and the opening book.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PositionTest
{
    /**
     * Row 0 is black's back rank (1 king to 7 pawn), row 9 red's (8 king to 14 pawn), the codes
     * FenBoardConverter uses.
     */
    static final int[][] START = {
            {5, 4, 3, 2, 1, 2, 3, 4, 5}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 6, 0, 0, 0, 0, 0, 6, 0},
            {7, 0, 7, 0, 7, 0, 7, 0, 7}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0},
            {14, 0, 14, 0, 14, 0, 14, 0, 14}, {0, 13, 0, 0, 0, 0, 0, 13, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0},
            {12, 11, 10, 9, 8, 9, 10, 11, 12}};

    /** Row, col, piece triples; kings included. */
    static Position pos(int side, int... rcp)
    {
        // Squares not named in rcp stay 0, empty.
        int[][] g = new int[10][9];
        for (int i = 0; i < rcp.length; i += 3)
            g[rcp[i]][rcp[i + 1]] = rcp[i + 2];
        Position p = new Position();
        p.fromGrid(g, side);
        return p;
    }

    static int mv(int r0, int c0, int r1, int c1)
    {
        return Position.move(Position.square(r0, c0), Position.square(r1, c1));
    }

    /**
     * Counts the positions reached after depth plies; each generated move must pass isLegal, only
     * moves makeMove accepts are counted, and each of those is undone, so p ends as it began.
     */
    static long perft(Position p, int depth)
    {
        // Holds up to 128 generated moves.
        int[] mvs = new int[128];
        int n = p.generateMoves(mvs);
        long count = 0;
        for (int i = 0; i < n; i++)
        {
            assertTrue(p.isLegal(mvs[i]));
            if (p.makeMove(mvs[i]))
            {
                count += depth == 1 ? 1 : perft(p, depth - 1);
                p.undoMove();
            }
        }
        return count;
    }

    @Test
    public void startPositionPerft()
    {
        Position p = new Position();
        p.fromGrid(START, 0);
        int key = p.key, lock = p.lock;
        assertEquals(44, perft(p, 1));
        assertEquals(79666, perft(p, 3));
        // Unchanged key and lock after about 80,000 make/undo pairs show undoMove restores the
        // hash values too.
        assertEquals(key, p.key);
        assertEquals(lock, p.lock);
        assertArrayEquals(START, p.toGrid());
        assertEquals(13, p.pieceAt(Position.square(7, 7)));
    }

    @Test
    public void horseLegAndElephantEye()
    {
        // Red king (9,3), black king (0,4), a red horse on (5,4), and red elephants on (9,2) and
        // (5,6).
        Position p = pos(0, 9, 3, 8, 0, 4, 1, 5, 4, 11, 9, 2, 10, 5, 6, 10);
        assertTrue(p.isLegal(mv(5, 4, 3, 3)));
        assertTrue(p.isLegal(mv(9, 2, 7, 4)));
        assertFalse(p.isLegal(mv(5, 6, 3, 4))); // elephant may not cross the river
        // A black pawn on (4,4) blocks the horse's leg for the upward jump but not for (6,2),
        // whose leg (5,3) is free; a red pawn on (8,3) fills the elephant's eye on the way to
        // (7,4).
        p = pos(0, 9, 3, 8, 0, 4, 1, 5, 4, 11, 4, 4, 7, 9, 2, 10, 8, 3, 14);
        assertFalse(p.isLegal(mv(5, 4, 3, 3))); // leg blocked
        assertTrue(p.isLegal(mv(5, 4, 6, 2)));
        assertFalse(p.isLegal(mv(9, 2, 7, 4))); // eye blocked
    }

    @Test
    public void cannonNeedsOneScreen()
    {
        // Red cannon on (7,1), a black horse on (0,1) to capture, and a black pawn on (3,1) as the
        // screen.
        Position p = pos(0, 9, 3, 8, 0, 4, 1, 7, 1, 13, 0, 1, 4, 3, 1, 7);
        assertTrue(p.isLegal(mv(7, 1, 0, 1)));
        assertFalse(p.isLegal(mv(7, 1, 2, 1))); // no jumping without capture
        assertTrue(p.isLegal(mv(7, 1, 4, 1)));
        p = pos(0, 9, 3, 8, 0, 4, 1, 7, 1, 13, 0, 1, 4, 3, 1, 7, 5, 1, 14);
        assertFalse(p.isLegal(mv(7, 1, 0, 1))); // two screens
        p = pos(0, 9, 3, 8, 0, 4, 1, 7, 1, 13, 0, 1, 4);
        assertFalse(p.isLegal(mv(7, 1, 0, 1))); // no screen
    }

    @Test
    public void pawnAndPalace()
    {
        // Red pawn (6,0) has not crossed the river, so it may only go forward; pawn (4,8) has
        // crossed, so it may go sideways but not back; advisor (9,4) moves diagonally only and
        // king (9,3) may not leave the palace.
        Position p = pos(0, 9, 3, 8, 0, 4, 1, 6, 0, 14, 4, 8, 14, 9, 4, 9);
        assertTrue(p.isLegal(mv(6, 0, 5, 0)));
        assertFalse(p.isLegal(mv(6, 0, 6, 1)));
        assertTrue(p.isLegal(mv(4, 8, 4, 7)));
        assertFalse(p.isLegal(mv(4, 8, 5, 8)));
        assertTrue(p.isLegal(mv(9, 3, 8, 3)));
        assertFalse(p.isLegal(mv(9, 3, 9, 2)));
        assertTrue(p.isLegal(mv(9, 4, 8, 5)));
        assertFalse(p.isLegal(mv(9, 4, 8, 4)));
        // With black to move, the black pawn's forward step raises the row.
        p = pos(1, 9, 3, 8, 0, 4, 1, 3, 0, 7);
        assertTrue(p.isLegal(mv(3, 0, 4, 0)));
        assertFalse(p.isLegal(mv(3, 0, 2, 0)));
    }

    @Test
    public void checkFacingKingsAndMate()
    {
        Position p = pos(0, 9, 4, 8, 0, 4, 1, 5, 4, 12);
        // The red rook on (5,4) is the only piece between the kings on column 4, so the grid is
        // left unchanged.
        assertFalse(p.makeMove(mv(5, 4, 5, 3))); // the kings would face each other
        assertEquals(12, p.toGrid()[5][4]);
        assertTrue(p.makeMove(mv(5, 4, 4, 4)));
        // Black to move: the rook checks along column 4, but the king can step aside, so it is not
        // mate.
        p = pos(1, 9, 3, 8, 0, 4, 1, 5, 4, 12);
        assertTrue(p.inCheck());
        assertFalse(p.isMate());
        // The rook on (0,0) checks along row 0 and the rook on (1,8) covers row 1, leaving the
        // king no square.
        p = pos(1, 9, 3, 8, 0, 4, 1, 1, 8, 12, 0, 0, 12);
        assertTrue(p.inCheck());
        assertTrue(p.isMate());
    }

    @Test
    public void perpetualCheckIsBanned()
    {
        Position p = pos(0, 9, 3, 8, 0, 4, 1, 5, 8, 12);
        // Red's rook checks from (5,4) and then (5,5), while the black king shuffles between (0,4)
        // and (0,5).
        int[] line = {mv(5, 8, 5, 4), mv(0, 4, 0, 5), mv(5, 4, 5, 5), mv(0, 5, 0, 4), mv(5, 5, 5, 4),
                mv(0, 4, 0, 5)};
        for (int i = 0; i < 6; i++)
        {
            assertEquals(i == 5 ? 5 : 0, p.repetitionStatus()); // 5: the opponent kept checking
            assertTrue(p.makeMove(line[i]));
        }
        // After the six plies the status is 3, and its score is below -9800.
        assertEquals(3, p.repetitionStatus());
        assertTrue(p.repetitionScore(3) < -9800);
        assertEquals(0, p.repetitionCount(2));
        p.fromGrid(START, 0);
        // Both sides move a horse out and back, which returns the start position without any
        // check.
        int[] quiet = {mv(9, 7, 7, 6), mv(0, 7, 2, 6), mv(7, 6, 9, 7), mv(2, 6, 0, 7)};
        for (int m : quiet)
            p.makeMove(m);
        assertEquals(1, p.repetitionStatus());
        assertEquals(p.drawScore(), p.repetitionScore(1));
    }

    @Test
    public void searcherFindsMateInOne()
    {
        // Red king (9,5), black king (0,3), red rooks on (1,8) and (5,0); only the rook's move to
        // (0,0) mates.
        Position p = pos(0, 9, 5, 8, 0, 3, 1, 1, 8, 12, 5, 0, 12);
        int best = new Searcher(p, 16).findBestMove(1000);
        assertEquals(mv(5, 0, 0, 0), best);
        assertTrue(p.makeMove(best));
        assertTrue(p.isMate());
    }

    /** The hash table: a probe leaves the entry as stored, a refused store changes nothing. */
    @Test
    public void hashEntriesKeepWhatWasStored() throws Exception
    {
        Position p = new Position();
        p.fromGrid(START, 0);
        Searcher s = new Searcher(p, 4);
        // storeHash and probeHash are private, so they are looked up by parameter types and opened
        // with setAccessible.
        java.lang.reflect.Method store = Searcher.class.getDeclaredMethod("storeHash", int.class, int.class,
                int.class, int.class);
        java.lang.reflect.Method probe = Searcher.class.getDeclaredMethod("probeHash", int.class, int.class,
                int.class, int[].class);
        store.setAccessible(true);
        probe.setAccessible(true);
        int m = mv(7, 7, 7, 4);
        // ply is set before both the store and the probes, so both run at the same ply.
        p.ply = 2;
        store.invoke(s, 3, 9950, 1, m);
        for (int i = 0; i < 2; i++)
            assertEquals(9950, probe.invoke(s, -10000, 10000, 1, new int[1])); // the mate score, each time
        // The probe below uses depth 3 with a window from -10000 to 50.
        store.invoke(s, 3, 100, 1, m);
        store.invoke(s, 2, p.drawScore(), 3, 0); // a draw without a move is not stored
        assertEquals(-10000, probe.invoke(s, -10000, 50, 3, new int[1])); // depth 1 is too shallow
    }

    @Test
    public void bookAnswersTheStartPosition()
    {
        Position p = new Position();
        p.fromGrid(START, 0);
        // The book must give a positive move for the start position, and makeMove must accept it.
        int m = p.bookMove();
        assertTrue(m > 0 && p.makeMove(m));
    }
}
