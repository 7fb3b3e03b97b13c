package unnamed;

/**
 * Serves the moves of one position in the search tree: first the hash move, then the two killer
 * moves, then the remaining moves ordered by history score. When the side to move is in check,
 * all legal moves are generated and ordered up front.
 */
class MoveIterator
{
    final Searcher owner;
    
    // stage:
    // 0(top),
    // 1(hash),
    // 2(killer 1),
    // 3(killer 2),
    // 4(history / evaluation)
    private int stage;

    private int hashMove;

    private int killer1;
    private int killer2;

    private int[] moves;
    private int[] scores;
    private int moveIndex;
    private int moveCount;

    /**
     * Initialize the move list with the hash and killer moves for the given position. The rest of
     * the moves are generated and scored only after those have been served.
     * 
     * @param hash the previously-determined best move.
     */
    MoveIterator(Searcher owner, int hash)
    {
    	this.owner = owner;
        this.singleMove = false;
        // In check, legal moves are found by make/undo. The hash move is put first with
        // Integer.MAX_VALUE, and the killers are 0 so stage 4 filters nothing.
        if (this.owner.pos.inCheck())
        {
            stage = 4;

            hashMove = 0;
            killer1 = 0;
            killer2 = 0;

            moves = new int[128];
            scores = new int[128];
            moveCount = 0;

            int[] movesUnsorted = new int[128];
            int n = owner.pos.generateMoves(movesUnsorted);

            for (int i = 0; i < n; i++)
            {
                int m = movesUnsorted[i];
                {
                    if (owner.pos.makeMove(m))
                    {
                    	this.owner.pos.undoMove();

                        moves[moveCount] = m;
                        scores[moveCount] = (m == hash) ? Integer.MAX_VALUE : owner.history[this.owner.pos.historyIndex(m)];
                        moveCount++;
                    }
                }
            }

            ArrayBitUtils.shellSort(moves, scores, 0, moveCount);
            moveIndex = 0;
            // Lets the search extend the depth when exactly one legal move exists.
            this.singleMove = (moveCount == 1);
        }
        else
        {
            stage = 0;

            hashMove = hash;

            // Killers are indexed by ply, so pos.ply must be below 64.
            killer1 = this.owner.killers[this.owner.pos.ply][0];
            killer2 = this.owner.killers[this.owner.pos.ply][1];
        }
    }

    boolean singleMove;

    /**
     * Returns the next move, or 0 when there are no more moves. The hash move and the killer
     * moves are served first, the remaining moves by descending history score.
     */
    int next()
    {
        while (true)
        {
            switch (stage)
            {
                // The cases fall through: a stage returns only if it has a move, otherwise it
                // continues into the next stage.
                case 0:
                    stage = 1;
                    if (hashMove > 0)
                        return hashMove;

                case 1:
                    stage = 2;
                    // Killers come from other nodes at this ply, so they are checked with isLegal
                    // here.
                    if ((killer1 != hashMove) && (killer1 > 0)
                            && owner.pos.isLegal(killer1))
                        return killer1;

                case 2:
                    stage = 3;
                    if ((killer2 != hashMove) && (killer2 > 0)
                            && owner.pos.isLegal(killer2))
                        return killer2;

                case 3:
                    stage = 4;

                    moves = new int[128];

                    scores = new int[128];

                    moveCount = owner.pos.generateMoves(moves);
                    // we use the history heuristic
                    // to order the rest of the moves
                    for (int i = 0; i < moveCount; i++)
                    {
                        scores[i] = owner.history[owner.pos.historyIndex(moves[i])];
                    }
                    ArrayBitUtils.shellSort(moves, scores, 0, moveCount);
                    moveIndex = 0;
                case 4:
                    while (moveIndex < moveCount)
                    {
                        int m0 = moves[moveIndex];
                        moveIndex++;
                        // Skips the hash and killer moves already served. Moves are not checked
                        // for legality here; the caller's makeMove rejects illegal ones.
                        if ((m0 != hashMove) && (m0 != killer1) && (m0 != killer2))
                            return m0;
                    }
                    return 0;
            }
            return 0;
        }
    }
}
