package unnamed;

// =============================
// Scoreboard: runs of a match, [0] the player, [1] the opponent
// =============================
public class Scoreboard {

    public int[] scores = new int[2];

    public void reset() {
        scores[0] = 0;
        scores[1] = 0;
    }
}
