package unnamed;

import java.util.Random;

// =============================
// Match: the round of a challenge or survival run, who plays, and the game's random numbers
// =============================
public class Match {

    public static int round = 0;

    // The opponents of each difficulty's three rounds
    public static int[][] opponentsByLevel = { { 1, 2, 3 }, { 4, 5, 6 }, { 7, 8, 9 } };

    public static String batter;
    public static String bowler;

    private static Random random = new Random();

    public static void setRound(int newRound) {
        round = newRound;
    }

    /**
     * Survival's level, one higher for each opponent beaten.
     */
    public static int currentLevel() {
        return round;
    }

    /**
     * A random number from min to max, both included.
     */
    public static int random(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
