package unnamed;

// =============================
// HiscoreEntry: a row of the survival table
// =============================
public class HiscoreEntry {

    public int score;
    public String name;

    public HiscoreEntry(int score) {
        this.score = score;
    }
}
