package unnamed;

/**
 * Searches the game tree for a good move using principal variation search, with a
 * quiescence search at the leaf nodes.
 */
public class Searcher
{
    /**
     * Best root move so far. searchRoot updates it, and the next iteration tries it first.
     */
    private int bestMove;

    private int nodeCount;
    Position pos;

    // timer
    private int elapsedMillis;

    // hash table stuff
    private HashEntry[] hashTable;
    /**
     * Equals (1 << hashBits) - 1, and a key's low bits pick the slot. For example, hashBits 16
     * gives mask 0xFFFF and 65536 entries.
     */
    private int hashMask;

    // history heuristic stuff
    int[] history = new int[4096];

    // killer moves
    int[][] killers = new int[64][2];

    /**
     * Creates a new searcher associated with the position pos with a hash table of 2^hashBits entries.
     */
    public Searcher(Position pos, int hashBits)
    {
        this.pos = pos;
        hashMask = (1 << hashBits) - 1;
        hashTable = new HashEntry[hashMask + 1];
        for (int i = 0; i <= hashMask; i++)
        {
            hashTable[i] = new HashEntry();
        }
    }

    /** Searches with noNull set to true. */
    private int searchNoNull(int alpha, int beta, int depth)
    {

        return search(alpha, beta, depth, true);
    }

    /**
     * Alpha-beta search of the game tree. A null move is tried only when noNull is false,
     * the side to move is not in check and the position allows it.
     */
    private int search(int alpha, int beta, int depth, boolean noNull)
    {

        // 1 means no move beat alpha (an upper bound). It becomes 3 when alpha improves and 2 on a
        // beta cutoff.
        int hashF = 1;
        int score;
        int bestScore;
        int bestMove = 0;
        int move;

        if (depth <= 0)
            return quiesce(alpha, beta);
        nodeCount++;

        // If pos.matedScore() already reaches beta, the node fails high without any search.
        score = pos.matedScore();
        if (score >= beta)
            return score;

        int hashMove;
        int rep = pos.repetitionStatus();
        if (rep > 0)
        {
            return pos.repetitionScore(rep);
        }
        else
        {
            int[] hashScore = new int[1];
            score = probeHash(alpha, beta, depth, hashScore);
            // probeHash returns -10000 when the entry cannot be used. Any other value is returned
            // as the node's score.
            if (score > -10000)
                return score;
            else
                hashMove = hashScore[0];
        }

        // maximum ply reached
        if (pos.ply == 64)
        {
            // 64 is also the number of rows in killers, which MoveIterator indexes by ply.
            return pos.evaluate();
        }

        // null move (illegal if side to move is in check)
        if (!noNull && !pos.inCheck() && pos.nullMoveAllowed())
        {
            // Null-move pruning. The other side moves at a depth reduced by R + 1 with a zero
            // window at beta; for example, depth 5 is searched at 2.
            pos.makeNullMove();
            int R = 2;
            // searchNoNull() passes noNull true, so the child never tries a null move itself.
            score = -searchNoNull(-beta, 1 - beta, depth - R - 1);
            pos.undoNullMove();

            // Where pos.needsNullVerification() holds, a fail-high must be confirmed by a
            // full-depth search before returning.
            if (score >= beta && pos.needsNullVerification())
            {
                // verify with a full search
                int score2 = searchNoNull(alpha, beta, depth);
                if (score2 >= beta)
                {
                    return score;
                }
            }
        }

        MoveIterator mv = new MoveIterator(this, hashMove);

        bestScore = -10000;
        while ((move = mv.next()) > 0)
        {
            if (!pos.makeMove(move))
                continue;
            // extend when in check or when there is only one legal move
            int nDepth = (pos.inCheck() || mv.singleMove) ? depth : depth - 1;

            // The first legal move gets the full window. Later moves use a zero window and are
            // re-searched only when they land strictly inside (alpha, beta).
            if (bestScore == -10000)
            {
                // regular search
                score = -search(-beta, -alpha, nDepth);

            }
            else
            {
                // null window search
                score = -search(-alpha - 1, -alpha, nDepth);
                if ((score > alpha) && (score < beta))
                {
                    // re-search
                    score = -search(-beta, -alpha, nDepth);
                }
            }
            // undoMove must run before any break so the caller gets its position back.
            pos.undoMove();

            if (score > bestScore)
            {
                bestScore = score;
                if (score >= beta)
                {
                    hashF = 2;
                    bestMove = move;
                    break;
                }
                if (score > alpha)
                {
                    hashF = 3;
                    bestMove = move;
                    alpha = score;
                }
            }
        }

        // bestScore still -10000 means makeMove rejected every move.
        if (bestScore == -10000)
        {
            // no legal move
            return pos.matedScore();
        }

        storeHash(hashF, bestScore, depth, bestMove);

        // Only cutoffs and alpha improvements set bestMove, so fail-low nodes leave history and
        // killers untouched.
        if (bestMove > 0)
            updateHistory(bestMove, depth);
        return bestScore;
    }

    /**
     * Probes the transposition table. Stores the hash move (or 0) in hashMove[0] and returns the
     * stored score if it can be used here, otherwise -10000.
     */
    private int probeHash(int alpha, int beta, int depth, int[] hashMove)
    {
        int retval = -10000;
        boolean mateNode = false;

        HashEntry entr = hashEntryAt();

        // The entry keeps the full lock. A mismatch means the slot holds another position, and the
        // hash move is reported as 0.
        if (entr.lock != pos.lock)
        {
            hashMove[0] = 0;
            return retval;
        }

        hashMove[0] = entr.move;
        // The stored score is adjusted to this ply in a copy, so the entry keeps its own.
        int score = entr.score;

        // Scores from 9801 to 9900 (and -9900 to -9801) give no cutoff, though the hash move is
        // still returned.
        if (score > 9800)
        {
            // score is a mate score
            if (score <= 9900)
                return retval;
            score -= pos.ply;
            mateNode = true;
        }
        else if (score < -9800)
        {
            // score is a 'get mated' score
            if (score >= -9900)
                return retval;
            score += pos.ply;
            mateNode = true;
        }
        else if (score == pos.drawScore())
            return retval; // bail out on draw scores in hash table

        // Mate scores are used at any depth. Other scores are used only if they were stored at
        // least as deep as requested.
        if (entr.depth >= depth || mateNode)
        {
            // A lower bound (2) is used only if it reaches beta, and an upper bound (1) only if it
            // is at or below alpha. Any other flag is treated as exact.
            if (entr.flag == 2)
                retval = (score >= beta) ? score : -10000;
            else if (entr.flag == 1)
                retval = (score <= alpha) ? score : retval;
            else
                retval = score;
        }

        return retval;
    }

    /** Stores the result of searching a particular position in the transposition table. */
    private void storeHash(int flag, int score, int depth, int move)
    {
        HashEntry entr = hashEntryAt();

        // Depth-preferred replacement: a deeper entry already in the slot is kept, whatever
        // position it holds.
        if (entr.depth > depth)
            return;

        if (score > 9800)
        {
            // store mates w.r.t. the current ply
            if (move == 0 && score <= 9900)
                return;
            // Mate scores are made relative to the node. For example, 9950 found at ply 4 is
            // stored as 9954, and probing it at ply 6 gives 9948.
            entr.score = (short) (score + pos.ply);
        }
        else if (score < -9800)
        {
            // store mated scores w.r.t. the current ply
            if (move == 0 && score >= -9900)
                return;
            entr.score = (short) (score - pos.ply);
        }
        else
        {
            // don't store draw scores without a move
            if (score == pos.drawScore() && move == 0)
                return;
            entr.score = (short) score;
        }

        // Flag and depth change only together with the score, move and lock they describe.
        entr.flag = (byte) flag;
        entr.depth = (byte) depth;
        entr.move = move;
        entr.lock = pos.lock;
    }

    /** Returns the hash entry for the position's key. */
    private HashEntry hashEntryAt()
    {
        // Different positions can share a slot. They are told apart by lock == pos.lock.
        return hashTable[pos.key & hashMask];
    }

    /**
     * Evaluates a position by searching captures (or all moves when in check) until the position
     * is quiet.
     */
    private int quiesce(int alpha, int beta)
    {
        nodeCount++;

        int score = pos.matedScore();
        if (score >= beta)
            return score;

        int bestScore = -10000;
        int rep = pos.repetitionStatus();

        if (rep > 0)
        {
            return pos.repetitionScore(rep);
        }
        if (pos.ply == 64)
        {
            return pos.evaluate();
        }

        int[] mlist = new int[128];
        int mcount = 0;

        // In check there is no stand-pat. All generated moves are searched, ordered by history
        // score.
        if (pos.inCheck())
        {
            mcount = pos.generateMoves(mlist);
            int[] scores = new int[mcount];
            for (int mindex = 0; mindex < mcount; mindex++)
            {
                scores[mindex] = history[pos.historyIndex(mlist[mindex])];
            }
            ArrayBitUtils.shellSort(mlist, scores, 0, mcount);
        }
        else
        {
            // stand pat
            bestScore = pos.evaluate();
            // An evaluation at or below -10000 is clamped to -10000.
            if (bestScore > -10000)
            {
                if (bestScore >= beta)
                    return bestScore;
                if (bestScore > alpha)
                    alpha = bestScore;
            }
            else
            {
                bestScore = -10000;
            }

            int[] scores = new int[128];
            int n = pos.generateCaptures(mlist, scores);
            ArrayBitUtils.shellSort(mlist, scores, 0, n);

            // stop at the first capture not worth searching
            mcount = 0;
            while (mcount < n)
            {
                // Captures are sorted by descending score. The loop stops at the first one scored
                // below 10, or below 20 when its destination is on the mover's own half.
                if (scores[mcount] < 10)
                    break;
                if (scores[mcount] < 20
                        && Position.isOwnHalf(Position.destination(mlist[mcount]), pos.side))
                    break;
                mcount++;
            }
        }

        for (int mindex = 0; mindex < mcount; mindex++)
        {
            int m = mlist[mindex];

            if (!pos.makeMove(m))
                continue;

            score = -quiesce(-beta, -alpha);
            pos.undoMove();

            // Only strictly better scores count.
            if (score <= bestScore)
                continue;
            bestScore = score;
            if (score >= beta)
                break;
            if (score > alpha)
                alpha = score;
        }

        // No move improved on -10000, so the mated score is returned.
        if (bestScore == -10000)
            bestScore = pos.matedScore();
        return bestScore;
    }

    /** Returns the best move found within the given time in milliseconds. */
    public int findBestMove(int maxTime)
    {
        // Depth is limited to 64, the same as the ply limit.
        return iterativeDeepening(64, maxTime);
    }

    /**
     * Returns true if no move other than the current best move reaches the threshold at the given
     * depth.
     */
    public boolean allMovesFailLow(int threshold, int depth)
    {

        int move;
        MoveIterator mv = new MoveIterator(this, bestMove);
        mv.next(); // skip the current best move
        while ((move = mv.next()) > 0)
        {
            if (!pos.makeMove(move))
                continue;

            // extend when in check
            int nDepth = pos.inCheck() ? depth : depth - 1;

            // A zero window just below threshold. Any other move reaching threshold means the best
            // move is not the only one that holds.
            int val = -search(-threshold, 1 - threshold, nDepth);
            pos.undoMove();
            if (val >= threshold)
                return false;
        }
        return true;
    }

    /**
     * Searches all root moves to the given depth and updates bestMove. Scores that are not mate
     * scores get a small random change so that play varies.
     */
    private int searchRoot(int depth)
    {

        int bestScore = -10000;

        MoveIterator mv = new MoveIterator(this, bestMove);

        int move;
        while ((move = mv.next()) > 0)
        {
            if (!pos.makeMove(move))
                continue;

            // extend when in check
            int nDepth = pos.inCheck() ? depth : depth - 1;

            int score;
            // The first legal move gets the window (-10000, 10000). Later moves use a zero window
            // at bestScore and get a full re-search when they beat it.
            if (bestScore == -10000)
            {
                // regular alpha-beta search
                score = -searchNoNull(-10000, 10000, nDepth);

            }
            else
            {
                // null window search
                score = -search(-bestScore - 1, -bestScore, nDepth);
                if ((score > bestScore))
                {
                    // re-search
                    score = -searchNoNull(-10000, -bestScore, nDepth);
                }
            }
            pos.undoMove();

            if (score > bestScore)
            {
                bestMove = move;
                if (score > -9800 && score < 9800)
                {
                    // Adds a value from -7 to 7, so 50 may become anything from 43 to 57. A result
                    // equal to drawScore is lowered by one.
                    bestScore = score
                            + (Position.random.nextInt() & 7)
                            - (Position.random.nextInt() & 7);
                    if (bestScore == pos.drawScore())
                        bestScore--;
                }
                else
                    bestScore = score;
            }
        }
        // This runs even when no move was legal, using the bestMove left from the previous
        // iteration.
        updateHistory(bestMove, depth);

        return bestScore;
    }

    /**
     * Iterative deepening from depth 1 up to maxDepth; stops when maxTime milliseconds have passed,
     * a mate score is found or all other moves fail low.
     */
    public int iterativeDeepening(int maxDepth, int maxTime)
    {
        // try the book move first
        bestMove = pos.bookMove();
        if (bestMove > 0)
        {
            pos.makeMove(bestMove);
            // The book move is used only if pos.repetitionCount(3) is 0 after making it. Otherwise
            // a normal search follows.
            if (pos.repetitionCount(3) == 0)
            {
                pos.undoMove();
                return bestMove;
            }
            pos.undoMove();
        }

        // clear the hash table
        for (int i = 0; i <= hashMask; i++)
        {
            HashEntry hp = hashTable[i];
            hp.flag = 0;
            hp.depth = 0;
            hp.score = 0;
            hp.lock = 0;
            hp.move = 0;
        }

        // clear killer moves and set history value to zero
        for (int i = 0; i < 64; i++)
        {
            int[] kk = killers[i];
            kk[1] = 0;
            kk[0] = 0;
        }
        for (int i = 0; i < 64 * 64; i++)
        {
            history[i] = 0;
        }
        // Cleared after the book check, so the first searchRoot has no preferred move.
        bestMove = 0;
        nodeCount = 0;

        int depth = 1;

        pos.ply = 0;

        long startTime = System.currentTimeMillis();

        while (depth <= maxDepth)
        {
            int score = searchRoot(depth);

            elapsedMillis = (int) (System.currentTimeMillis() - startTime);

            // The time check runs only after a depth completes, so maxTime can be exceeded by one
            // iteration. allMovesFailLow(-9799) being true means every other move is mated.
            if (elapsedMillis > maxTime || score > 9800 || score < -9800
                    || allMovesFailLow(-9799, depth))
                break;

            depth++;

        }

        return bestMove;
    }

    /** Searches with noNull set to false. */
    private int search(int alpha, int beta, int depth)
    {
        return search(alpha, beta, depth, false);
    }

    /**
     * Updates the history score for the given move (weighted by depth squared) and the two killer
     * moves for the current ply.
     */
    private void updateHistory(int move, int depth)
    {
        int i = pos.historyIndex(move);
        // The weight is depth squared; for example, depth 4 adds 16.
        history[i] += depth * depth;
        int[] kl = killers[pos.ply];
        // Killers keep the two most recent distinct cutoff moves at this ply. A repeat of kl[0]
        // leaves both unchanged.
        if (kl[0] != move)
        {
            kl[1] = kl[0];
            kl[0] = move;
        }
    }

}
