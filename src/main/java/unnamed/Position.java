/*
 * Keeps a Chinese chess position on a 256-entry mailbox board for the move search: generating and
 * checking moves, making and undoing them, detecting check and repetition, scoring positions, and
 * choosing opening-book moves. Every change goes through addPiece and delPiece, which keep the
 * board, the piece lists, the two Zobrist hashes key and lock, and the per-side material sums in
 * step. makeMove and makeNullMove push onto a move stack that undoMove and undoNullMove pop in
 * reverse order. Repetition detection walks that stack back to the last capture or null move. The
 * position tables are filled once in the static initialiser.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 象棋局面: 16x16 的棋盘数组 (第 3..12 行, 第 3..11 列是棋盘), 着法生成, 将军判断, 重复检测,
 * 评价和开局库。格子 sq = (row + 3) * 16 + col + 3, row 0 是最上面 (黑方), 着法 = src + dst * 256。
 * 棋子代码与 grid 相同: 0 空, 黑 1-7, 红 8-14, 顺序为 帅 仕 相 马 车 炮 兵。side 0 红方走, 1 黑方走。
 */
public class Position
{
    /**
     * Shared by every Position, both for filling the Zobrist tables and for picking book moves.
     */
    public static Rc4Random random = new Rc4Random(new byte[] {0});

    /**
     * 0 means red to move and 1 black; it changes only through changeSide, so the hashes stay in
     * step with it.
     */
    public int side;
    /** 距搜索根节点的步数, Searcher 自己置 0。 */
    public int ply;
    /**
     * Two independent Zobrist hashes of the pieces and the side to move: key is compared for
     * repetition and lock for book lookup.
     */
    public int key;
    public int lock;

    /**
     * Squares outside the 10x9 area stay 0 and IN_BOARD marks them, so move steps that run off the
     * board still stay inside the array.
     */
    private final int[] board = new int[256];
    /**
     * Square of each side's king, set when the king is added; it is not cleared on capture, so
     * checked also tests that the king is still on that square.
     */
    private final int[] kingSq = new int[2];
    /** 双方的子力加位置分, [0] 红, [1] 黑。 */
    private final int[] material = new int[2];
    /** 双方棋子所在的格子 (顺序随走子变化), 着法生成只看这些格子。 */
    private final int[][] pieceList = new int[2][32];
    private final int[] pieceCount = new int[2];
    /**
     * Slot of each square's piece in its side's pieceList, so delPiece can remove the piece
     * without searching.
     */
    private final int[] listIndex = new int[256];

    // 着法栈 (与 ply 无关), 下标 0 是哨兵
    private int moveNum;
    /**
     * One entry per move made: the move, the captured piece, the key before the move, and whether
     * the new side to move is in check. Entry 0 is a sentinel with move 0, which stops the
     * repetition walk.
     */
    private int[] mvList = new int[256];
    private int[] capList = new int[256];
    private boolean[] chkList = new boolean[256];
    private int[] keyList = new int[256];

    private static final int[] KING_DELTA = {-16, -1, 1, 16};
    private static final int[] ADVISOR_DELTA = {-17, -15, 15, 17};
    /**
     * Horse jumps are two rows and one column (±33, ±31) or one row and two columns (±18, ±14);
     * HORSE_LEG holds the blocking square at the same index.
     */
    private static final int[] HORSE_DELTA = {-33, -31, -18, 14, -14, 18, 31, 33};
    private static final int[] HORSE_LEG = {-16, -16, -1, -1, 1, 1, 16, 16};
    /**
     * Elephant steps are two rows and two columns; half of each delta is the eye square, which
     * must be empty.
     */
    private static final int[] ELEPHANT_DELTA = {-34, -30, 30, 34};
    /** MVV/LVA 用的子力: 帅 5, 仕 1, 相 1, 马 3, 车 4, 炮 3, 兵 2。 */
    private static final int[] MVV_LVA = {5, 1, 1, 3, 4, 3, 2};

    private static final boolean[] IN_BOARD = new boolean[256];
    private static final boolean[] IN_FORT = new boolean[256];
    /** 马腿, 下标 dst - src + 256, 0 表示不是马步。 */
    private static final int[] LEG_OF_SPAN = new int[512];

    private static final int[][] PST = new int[15][256];
    private static final int[][] ZOBRIST_KEY = new int[15][256];
    private static final int[][] ZOBRIST_LOCK = new int[15][256];
    private static final int ZOBRIST_KEY_SIDE;
    private static final int ZOBRIST_LOCK_SIDE;

    static
    {
        for (int sq = 0; sq < 256; sq++)
        {
            int r = (sq >> 4) - 3, c = (sq & 15) - 3;
            IN_BOARD[sq] = r >= 0 && r <= 9 && c >= 0 && c <= 8;
            // This palace test covers both palaces; a one-step king or advisor move can never
            // reach the other palace.
            IN_FORT[sq] = (r <= 2 || r >= 7) && IN_BOARD[sq] && c >= 3 && c <= 5;
        }
        for (int i = 0; i < 8; i++)
        {
            // Example: a jump of -33 (two rows up, one column left) stores leg -16, the square
            // straight up.
            LEG_OF_SPAN[HORSE_DELTA[i] + 256] = HORSE_LEG[i];
        }
        ZOBRIST_KEY_SIDE = random.nextInt();
        ZOBRIST_LOCK_SIDE = random.nextInt();
        for (int pc = 1; pc < 15; pc++)
        {
            for (int sq = 0; sq < 256; sq++)
            {
                ZOBRIST_KEY[pc][sq] = random.nextInt();
                ZOBRIST_LOCK[pc][sq] = random.nextInt();
                if (IN_BOARD[sq])
                {
                    int r = rowOf(sq);
                    // Red counts rows from row 9 and black from row 0, so one scoring function
                    // serves both colours.
                    PST[pc][sq] = pieceValue((pc - 1) % 7, pc >= 8 ? 9 - r : r, colOf(sq));
                }
            }
        }
    }

    /** 位置分: adv 是离己方底线的行数 (0..9), col 是列 (0..8)。 */
    private static int pieceValue(int type, int adv, int col)
    {
        // center is 4 on column 4 and 0 on the edge columns 0 and 8.
        int center = 4 - Math.abs(col - 4);
        switch (type)
        {
            case 0: // 帅: 离开底线略扣分
                return -3 * adv * adv;
            case 1: // 仕
                return adv == 1 ? 23 : 20;
            case 2: // 相
                return (adv == 2 && col == 4) ? 23 : (center == 0 ? 18 : 20);
            case 3: // 马
                // Example: a horse on column 4 of its own back rank scores 88 + 8 - 4 = 92; on
                // column 0 it loses a further 6.
                return 88 + 2 * center + new int[] {-4, 0, 2, 4, 4, 8, 12, 12, 8, 2}[adv]
                        - (center == 0 ? 6 : 0);
            case 4: // 车
                return 200 + center + new int[] {-4, 0, 2, 2, 4, 6, 8, 10, 8, 6}[adv];
            case 5: // 炮
                return 92 + (col == 4 ? 6 : center) + new int[] {0, 1, 2, 0, 0, 0, 0, 0, 2, 4}[adv];
            default: // 兵: 过河后升值, 靠近九宫更多
                if (adv < 5)
                    return 9 + (adv == 4 ? 2 : 0) + (col == 4 ? 2 : 0);
                // A pawn past the river scores by its rank, highest on the third rank beyond the
                // river, plus 4 on column 4 and 2 on columns 3 and 5.
                return new int[] {20, 24, 28, 26, 12}[adv - 5] + (center >= 3 ? 2 * center - 4 : 0);
        }
    }

    public static int square(int row, int col)
    {
        // Example: row 0, column 0 gives 51 (0x33), and row 9, column 8 gives 203.
        return ((row + 3) << 4) + col + 3;
    }

    public static int rowOf(int sq)
    {
        return (sq >> 4) - 3;
    }

    public static int colOf(int sq)
    {
        return (sq & 15) - 3;
    }

    public static int move(int src, int dst)
    {
        // Example: moving from 51 to 67 (one row down) gives 51 + 67 * 256 = 17203.
        return src + (dst << 8);
    }

    public static int source(int mv)
    {
        return mv & 255;
    }

    public static int destination(int mv)
    {
        return mv >> 8;
    }

    /** 红方 (0) 的己方是下半盘 (第 5..9 行), 黑方是上半盘。 */
    public static boolean isOwnHalf(int sq, int side)
    {
        // Bit 0x80 is set from square 128 upward, which is row 5 and below, red's half.
        return ((sq & 0x80) != 0) == (side == 0);
    }

    private static int sideOf(int pc)
    {
        return pc >= 8 ? 0 : 1;
    }

    /** 本方棋子代码的基数: 红 8, 黑 1 (基数 + 类型 = 代码)。 */
    private static int base(int sd)
    {
        return sd == 0 ? 8 : 1;
    }

    private void addPiece(int sq, int pc)
    {
        board[sq] = pc;
        // XOR makes addPiece and delPiece exact inverses, so undoing a move restores both hashes.
        key ^= ZOBRIST_KEY[pc][sq];
        lock ^= ZOBRIST_LOCK[pc][sq];
        int sd = sideOf(pc);
        material[sd] += PST[pc][sq];
        listIndex[sq] = pieceCount[sd];
        pieceList[sd][pieceCount[sd]++] = sq;
        if (pc == 1 || pc == 8)
            kingSq[sideOf(pc)] = sq;
    }

    private void delPiece(int sq, int pc)
    {
        board[sq] = 0;
        key ^= ZOBRIST_KEY[pc][sq];
        lock ^= ZOBRIST_LOCK[pc][sq];
        int sd = sideOf(pc);
        material[sd] -= PST[pc][sq];
        // The last piece in the list takes the freed slot, so the list stays packed but its order
        // changes.
        int last = pieceList[sd][--pieceCount[sd]];
        pieceList[sd][listIndex[sq]] = last;
        listIndex[last] = listIndex[sq];
    }

    private void changeSide()
    {
        side = 1 - side;
        key ^= ZOBRIST_KEY_SIDE;
        lock ^= ZOBRIST_LOCK_SIDE;
    }

    public void fromGrid(int[][] grid, int sideToMove)
    {
        for (int sq = 0; sq < 256; sq++)
            board[sq] = 0;
        key = lock = 0;
        material[0] = material[1] = 0;
        pieceCount[0] = pieceCount[1] = 0;
        kingSq[0] = kingSq[1] = 0;
        // side starts at 0, and changeSide is used for black, so the side term enters the hashes
        // the same way as in play.
        side = 0;
        for (int r = 0; r < 10; r++)
        {
            for (int c = 0; c < 9; c++)
            {
                if (grid[r][c] != 0)
                    addPiece(square(r, c), grid[r][c]);
            }
        }
        if (sideToMove != 0)
            changeSide();
        ply = 0;
        // The stack restarts at 1, just above the sentinel, so moves made before fromGrid can be
        // neither undone nor seen by repetition checks.
        moveNum = 1;
        mvList[0] = 0;
        capList[0] = 0;
        keyList[0] = key;
        // Records whether the side to move starts in check, since inCheck reads this entry before
        // any move is made.
        chkList[0] = checked(side);
    }

    public int[][] toGrid()
    {
        int[][] grid = new int[10][9];
        for (int r = 0; r < 10; r++)
        {
            for (int c = 0; c < 9; c++)
                grid[r][c] = board[square(r, c)];
        }
        return grid;
    }

    public int pieceAt(int sq)
    {
        return board[sq];
    }

    /** sd 方的帅是否被将 (含双帅照面)。 */
    private boolean checked(int sd)
    {
        int ks = kingSq[sd];
        // If no king is recorded, or its recorded square no longer holds it after a capture, the
        // side counts as not in check.
        if (ks == 0 || board[ks] != base(sd))
            return false;
        int opp = base(1 - sd);
        // 兵: 对方的兵从己方前方或两侧攻击
        int pawn = opp + 6;
        // A red king (sd 0) is attacked by a black pawn on the square above it (-16) or beside it.
        if (board[ks + (sd == 0 ? -16 : 16)] == pawn || board[ks - 1] == pawn || board[ks + 1] == pawn)
            return true;
        // 马: 从 ks + d 跳到 ks, 马腿在马的一侧
        for (int i = 0; i < 8; i++)
        {
            int h = ks + HORSE_DELTA[i];
            if (board[h] == opp + 3 && board[h + LEG_OF_SPAN[ks - h + 256]] == 0)
                return true;
        }
        // 车, 帅 (照面) 和炮
        for (int i = 0; i < 4; i++)
        {
            int d = KING_DELTA[i];
            int sq = ks + d;
            // Walks to the first piece on each line; an enemy rook there, or the enemy king on the
            // same file, gives check.
            while (IN_BOARD[sq] && board[sq] == 0)
                sq += d;
            if (!IN_BOARD[sq])
                continue;
            if (board[sq] == opp + 4 || board[sq] == opp)
                return true;
            // Past that first piece, the next piece on the line gives check if it is an enemy
            // cannon.
            sq += d;
            while (IN_BOARD[sq] && board[sq] == 0)
                sq += d;
            if (IN_BOARD[sq] && board[sq] == opp + 5)
                return true;
        }
        return false;
    }

    public boolean inCheck()
    {
        // Reads the entry of the last move made, which records whether the side now to move is
        // attacked.
        return chkList[moveNum - 1];
    }

    private void push(int mv, int captured, int oldKey)
    {
        // All four stack arrays double in size when full, so long games and deep searches do not
        // run out of room.
        if (moveNum == mvList.length)
        {
            int n = moveNum * 2;
            mvList = java.util.Arrays.copyOf(mvList, n);
            capList = java.util.Arrays.copyOf(capList, n);
            chkList = java.util.Arrays.copyOf(chkList, n);
            keyList = java.util.Arrays.copyOf(keyList, n);
        }
        mvList[moveNum] = mv;
        capList[moveNum] = captured;
        keyList[moveNum] = oldKey;
        // A null move is never recorded as a check.
        chkList[moveNum] = mv != 0 && checked(side);
        moveNum++;
        ply++;
    }

    public boolean makeMove(int mv)
    {
        int src = source(mv), dst = destination(mv);
        int oldKey = key;
        int pc = board[src];
        int captured = board[dst];
        if (captured != 0)
            delPiece(dst, captured);
        delPiece(src, pc);
        addPiece(dst, pc);
        // side is still the mover here, so a move that leaves the mover's own king attacked is
        // rejected: the pieces are restored and false is returned without a change of side or a
        // push.
        if (checked(side))
        {
            delPiece(dst, pc);
            addPiece(src, pc);
            if (captured != 0)
                addPiece(dst, captured);
            return false;
        }
        changeSide();
        push(mv, captured, oldKey);
        return true;
    }

    public void undoMove()
    {
        // Must pair with an earlier makeMove that returned true; the pieces are moved back from
        // the recorded move and capture.
        moveNum--;
        ply--;
        changeSide();
        int mv = mvList[moveNum];
        int src = source(mv), dst = destination(mv);
        int pc = board[dst];
        delPiece(dst, pc);
        addPiece(src, pc);
        if (capList[moveNum] != 0)
            addPiece(dst, capList[moveNum]);
    }

    public void makeNullMove()
    {
        int oldKey = key;
        changeSide();
        // Stored as move 0, which also ends the repetition walk, so positions before a null move
        // are never compared.
        push(0, 0, oldKey);
    }

    public void undoNullMove()
    {
        moveNum--;
        ply--;
        changeSide();
    }

    /** 伪合法着法判断 (不管走后是否被将)。 */
    public boolean isLegal(int mv)
    {
        int src = source(mv), dst = destination(mv);
        // A destination above 255 cannot be a square.
        if (dst > 255 || !IN_BOARD[src] || !IN_BOARD[dst])
            return false;
        int pc = board[src];
        if (pc == 0 || sideOf(pc) != side)
            return false;
        if (board[dst] != 0 && sideOf(board[dst]) == side)
            return false;
        int d = dst - src;
        switch ((pc - 1) % 7)
        {
            case 0:
                return IN_FORT[dst] && (d == 1 || d == -1 || d == 16 || d == -16);
            case 1:
                return IN_FORT[dst] && (d == 15 || d == -15 || d == 17 || d == -17);
            case 2:
                // Example: +34 is two rows down and two columns right, and its eye is src + 17,
                // the diagonal neighbour.
                return (d == 30 || d == -30 || d == 34 || d == -34) && isOwnHalf(dst, side)
                        && board[src + d / 2] == 0;
            case 3:
                return d > -256 && d < 256 && LEG_OF_SPAN[d + 256] != 0
                        && board[src + LEG_OF_SPAN[d + 256]] == 0;
            case 4:
            case 5:
            {
                int step;
                // Equal high nibbles mean the same row; equal low nibbles mean the same column.
                if ((src & 0xF0) == (dst & 0xF0))
                    step = d > 0 ? 1 : -1;
                else if ((src & 15) == (dst & 15))
                    step = d > 0 ? 16 : -16;
                else
                    return false;
                int between = 0;
                for (int sq = src + step; sq != dst; sq += step)
                {
                    if (board[sq] != 0)
                        between++;
                }
                // A rook, or a cannon moving to an empty square, needs a clear line; a capturing
                // cannon needs exactly one piece in between.
                if ((pc - 1) % 7 == 4 || board[dst] == 0)
                    return between == 0;
                return between == 1;
            }
            default:
                if (d == (side == 0 ? -16 : 16))
                    return true;
                // Sideways steps are allowed only once the pawn stands on the far half.
                return !isOwnHalf(src, side) && (d == 1 || d == -1);
        }
    }

    /** 全部伪合法着法, 吃子着法按 MVV/LVA 排在前面 (历史表相同时便于剪枝)。 */
    public int generateMoves(int[] mvs)
    {
        // Captures go into mvs[0..n) with scores and are sorted there; quiet moves are then
        // appended from index n, and the total count is returned. mvs must be large enough for
        // every move, as the 128-entry arrays used here are.
        int[] scores = new int[128];
        int n = generate(mvs, scores, 0);
        ArrayBitUtils.shellSort(mvs, scores, 0, n);
        return generate(mvs, null, n);
    }

    public int generateCaptures(int[] mvs, int[] scores)
    {
        return generate(mvs, scores, 0);
    }

    /** scores 为 null 时从 mvs[n] 起生成不吃子的着法, 否则只生成吃子着法并打 MVV/LVA 分。 */
    private int generate(int[] mvs, int[] scores, int n)
    {
        for (int k = 0; k < pieceCount[side]; k++)
        {
            int src = pieceList[side][k];
            int pc = board[src];
            int type = (pc - 1) % 7;
            switch (type)
            {
                case 0:
                case 1:
                    for (int i = 0; i < 4; i++)
                    {
                        int dst = src + (type == 0 ? KING_DELTA[i] : ADVISOR_DELTA[i]);
                        if (IN_FORT[dst])
                            n = add(mvs, scores, n, src, dst, type);
                    }
                    break;
                case 2:
                    for (int i = 0; i < 4; i++)
                    {
                        int dst = src + ELEPHANT_DELTA[i];
                        if (IN_BOARD[dst] && isOwnHalf(dst, side) && board[src + ELEPHANT_DELTA[i] / 2] == 0)
                            n = add(mvs, scores, n, src, dst, type);
                    }
                    break;
                case 3:
                    for (int i = 0; i < 8; i++)
                    {
                        int dst = src + HORSE_DELTA[i];
                        if (IN_BOARD[dst] && board[src + HORSE_LEG[i]] == 0)
                            n = add(mvs, scores, n, src, dst, type);
                    }
                    break;
                case 4:
                case 5:
                    for (int i = 0; i < 4; i++)
                    {
                        int d = KING_DELTA[i];
                        int dst = src + d;
                        while (IN_BOARD[dst] && board[dst] == 0)
                        {
                            // Quiet rook and cannon moves are written while the empty squares are
                            // scanned; the capture target is handled after the scan.
                            if (scores == null)
                                mvs[n++] = move(src, dst);
                            dst += d;
                        }
                        // A cannon skips past the screen to the next piece, while a rook keeps the
                        // first piece it meets.
                        if (type == 5 && IN_BOARD[dst])
                        {
                            // 炮翻过炮架
                            dst += d;
                            while (IN_BOARD[dst] && board[dst] == 0)
                                dst += d;
                        }
                        // add keeps this move only if the piece there belongs to the opponent.
                        if (IN_BOARD[dst] && scores != null)
                            n = add(mvs, scores, n, src, dst, type);
                    }
                    break;
                default:
                    n = add(mvs, scores, n, src, src + (side == 0 ? -16 : 16), type);
                    if (!isOwnHalf(src, side))
                    {
                        n = add(mvs, scores, n, src, src - 1, type);
                        n = add(mvs, scores, n, src, src + 1, type);
                    }
            }
        }
        return n;
    }

    private int add(int[] mvs, int[] scores, int n, int src, int dst, int type)
    {
        if (!IN_BOARD[dst])
            return n;
        int target = board[dst];
        if (target == 0)
        {
            if (scores == null)
                mvs[n++] = move(src, dst);
        }
        else if (sideOf(target) != side && scores != null)
        {
            // Most valuable victim first, then cheapest attacker: a pawn taking a rook scores 8 *
            // 4 - 2 = 30, and a rook taking a pawn scores 8 * 2 - 4 = 12.
            scores[n] = 8 * MVV_LVA[(target - 1) % 7] - MVV_LVA[type];
            mvs[n++] = move(src, dst);
        }
        return n;
    }

    /** 走子方无合法着法 (象棋中被将死或困毙都算输)。 */
    public boolean isMate()
    {
        int[] mvs = new int[128];
        // Tries each pseudo-legal move until one passes makeMove's self-check test; if none does,
        // the side to move has no legal move.
        int n = generateMoves(mvs);
        for (int i = 0; i < n; i++)
        {
            if (makeMove(mvs[i]))
            {
                undoMove();
                return false;
            }
        }
        return true;
    }

    public int evaluate()
    {
        // Scored for the side to move: red 1500 against black 1480 gives 23 with red to move and
        // -17 with black to move.
        return (side == 0 ? material[0] - material[1] : material[1] - material[0]) + 3;
    }

    public int matedScore()
    {
        // A mate found at fewer plies scores lower: ply 2 gives -9998, and ply 6 gives -9994.
        return ply - 10000;
    }

    public int drawScore()
    {
        // The sign alternates with ply: ply 0 gives -20, and ply 1 gives 20.
        return (ply & 1) == 0 ? -20 : 20;
    }

    public boolean nullMoveAllowed()
    {
        // True only when the side to move has more than 200 material points.
        return material[side] > 200;
    }

    public boolean needsNullVerification()
    {
        // True when the side to move has fewer than 500 material points.
        return material[side] < 500;
    }

    public int repetitionStatus()
    {
        return repetitionCount(1);
    }

    /**
     * 局面第 n 次重复时返回 1 | 2 (走子方一直将军) | 4 (对方一直将军), 否则 0。吃子和空着之前的局面不算。
     */
    public int repetitionCount(int n)
    {
        boolean self = false;
        boolean perpCheck = true, oppPerpCheck = true;
        // Walks back from the last move and stops at the sentinel, at a null move or at a capture.
        for (int i = moveNum - 1; mvList[i] != 0 && capList[i] == 0; i--)
        {
            // Entries alternate: the first is the opponent's last move, the next is a move by the
            // side now to move, and so on. Only at this side's own moves does keyList hold a
            // position with the same side to move, so keys are compared only there; each entry's
            // check flag says whether that move gave check.
            if (self)
            {
                perpCheck = perpCheck && chkList[i];
                // Example: after four quiet half-moves in which both sides move a piece out and
                // back, the fourth entry back stores the starting key, which equals key, so n = 1
                // returns there.
                if (keyList[i] == key && --n == 0)
                    return 1 + (perpCheck ? 2 : 0) + (oppPerpCheck ? 4 : 0);
            }
            else
            {
                oppPerpCheck = oppPerpCheck && chkList[i];
            }
            self = !self;
        }
        return 0;
    }

    /** 长将者判负, 双方都长将或都不长将则为和。 */
    public int repetitionScore(int rep)
    {
        // Example at ply 4, where only the side to move has been checking throughout: rep & 2
        // gives 4 - 9900 = -9896.
        int score = ((rep & 2) == 0 ? 0 : ply - 9900) + ((rep & 4) == 0 ? 0 : 9900 - ply);
        return score == 0 ? drawScore() : score;
    }

    public int historyIndex(int mv)
    {
        // The index is the piece code times 256 plus the destination; piece codes stay below 15,
        // so the 12-bit mask never cuts them and the index stays under 3840.
        return ((board[source(mv)] << 8) | (destination(mv) & 255)) & 4095;
    }

    // 开局库: book.dat = int 条数, 然后每条 int lock, short 着法, short 权重, 按 lock 升序
    private static int[] bookLocks;
    private static int[] bookMoves;
    private static int[] bookWeights;

    private static synchronized void loadBook()
    {
        // The book is loaded once; bookLocks is the guard, so it is assigned last, after the other
        // two arrays.
        if (bookLocks != null)
            return;
        int[] locks = new int[0], moves = new int[0], weights = new int[0];
        InputStream in = Position.class.getResourceAsStream("book.dat");
        // A missing book.dat or a read error leaves all three arrays empty, and bookMove then
        // finds nothing.
        if (in != null)
        {
            try
            {
                InputStream is = new BufferedInputStream(in);
                int n = ArrayBitUtils.readInt(is);
                locks = new int[n];
                moves = new int[n];
                weights = new int[n];
                for (int i = 0; i < n; i++)
                {
                    locks[i] = ArrayBitUtils.readInt(is);
                    moves[i] = ArrayBitUtils.readShort(is);
                    weights[i] = ArrayBitUtils.readShort(is);
                }
            }
            catch (IOException e)
            {
                locks = moves = weights = new int[0];
            }
            finally
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        bookMoves = moves;
        bookWeights = weights;
        bookLocks = locks;
    }

    /** 按权重随机选一个开局库着法, 没有或不合法时返回 0。 */
    public int bookMove()
    {
        loadBook();
        // A negative index is treated as no entry for this position.
        int index = ArrayBitUtils.binarySearch(lock, bookLocks, 0, bookLocks.length);
        if (index < 0)
            return 0;
        int lo = index, hi = index + 1;
        // Several moves can share one lock, and the search may land anywhere in that run, so lo
        // and hi widen to cover all of it.
        while (lo > 0 && bookLocks[lo - 1] == lock)
            lo--;
        while (hi < bookLocks.length && bookLocks[hi] == lock)
            hi++;
        int total = 0;
        for (int i = lo; i < hi; i++)
            total += bookWeights[i];
        if (total <= 0)
            return 0;
        // Masking the sign bit keeps r between 0 and total - 1. Example: weights 3 and 1 give a
        // total of 4; r from 0 to 2 picks the first move, and r = 3 picks the second.
        int r = (random.nextInt() & 0x7FFFFFFF) % total;
        int i = lo;
        while (r >= bookWeights[i])
        {
            r -= bookWeights[i];
            i++;
        }
        int mv = bookMoves[i];
        // The move is played and undone only to confirm it is legal here; the position is left as
        // it was.
        if (!isLegal(mv) || !makeMove(mv))
            return 0;
        undoMove();
        return mv;
    }
}
