package unnamed;

// =============================
// HiscoreTable: the survival table, ten rows from the best down
// =============================
public class HiscoreTable {

    private static final int ROWS = 10;

    private HiscoreEntry[] rows = new HiscoreEntry[ROWS];

    public HiscoreTable() {
        // Empty rows score nothing, so any score above 0 takes their place
        for (int i = 0; i < ROWS; i++) {
            rows[i] = new HiscoreEntry(0);
            rows[i].name = "---";
        }
    }

    /**
     * The place (1..10) the entry would take, below every row with the same or a higher score;
     * 0 for none.
     */
    public int rank(HiscoreEntry entry) {
        for (int i = 0; i < ROWS; i++) {
            if (entry.score > rows[i].score) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Puts the entry at its place; the last row drops out.
     */
    public void insert(HiscoreEntry entry) {
        int place = rank(entry) - 1;
        if (place < 0) {
            return;
        }
        for (int i = ROWS - 1; i > place; i--) {
            rows[i] = rows[i - 1];
        }
        rows[place] = entry;
    }

    public String getNames() {
        String names = "";
        for (int i = 0; i < ROWS; i++) {
            names += (i > 0 ? "\n" : "") + rows[i].name;
        }
        return names;
    }

    public String getScores() {
        String scores = "";
        for (int i = 0; i < ROWS; i++) {
            scores += (i > 0 ? "\n" : "") + rows[i].score;
        }
        return scores;
    }
}
