package unnamed;

// =============================
// GameData: the match's result and what is kept of a match that was left
// =============================
public class GameData {

    public static Scoreboard scoreboard = new Scoreboard();

    // The level given to the last gameScreen.start
    public static int level = 0;

    // A saved game waits at the opponent screen
    public static boolean opponentReady = false;

    // A match left through the in-game menu can be returned to
    public static boolean hasMatchSave = false;

    public static boolean menuBackgroundLoaded = false;

    // The in-game menu's bar
    public static Widget barLayout;

    public static Font scoreFont;

    public static boolean hasSaveGame() {
        return hasMatchSave || opponentReady;
    }
}
