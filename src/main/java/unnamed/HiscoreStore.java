package unnamed;

// =============================
// HiscoreStore: the best winning margin against each opponent (1..9)
// =============================
public class HiscoreStore {

    // The margin a first best must beat
    private static final int MARGIN_NEEDED = 10;

    private int[] best = new int[10];
    private int[] level = new int[10];
    private boolean[] stored = new boolean[10];

    /**
     * True only for a margin above the stored best, or above the margin needed while none is.
     */
    public boolean isNewBest(int opponent, int margin) {
        return margin > getBest(opponent);
    }

    public void setBest(int opponent, int margin, int bestLevel) {
        best[opponent] = margin;
        level[opponent] = bestLevel;
        stored[opponent] = true;
    }

    /**
     * The stored margin, or the margin needed while none is stored.
     */
    public int getBest(int opponent) {
        return stored[opponent] ? best[opponent] : MARGIN_NEEDED;
    }

    /**
     * 0 once a best is stored, 1 before.
     */
    public int getState(int opponent) {
        return stored[opponent] ? 0 : 1;
    }
}
