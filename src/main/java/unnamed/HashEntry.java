package unnamed;

/** An entry in the transposition table. */
class HashEntry {
	/**
	 * Stored as a byte, so depth must stay below 128.
	 */
	byte depth;
	byte flag; /* 1 = upper bound, 2 = lower bound, 3 = exact */
	short score;
	int move; /* The best move */
	/**
	 * Compared with pos.lock on every probe. Set to 0 when the table is cleared.
	 */
	int lock; /* Lock of the stored position */
}
