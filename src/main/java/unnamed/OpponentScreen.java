package unnamed;

import javax.microedition.lcdui.Graphics;

// =============================
// OpponentScreen: the opponent of the next match; DONE plays him, MORE shows the next in a quick match
// =============================
public class OpponentScreen extends Widget {

    // 1..9
    public static int opponentIndex = 1;

    // Placeholder names. Index 0 is never an opponent; beating the last (9) ends survival.
    public static String[] opponentNames = { "YOU", "OPPONENT 1", "OPPONENT 2", "OPPONENT 3", "OPPONENT 4",
            "OPPONENT 5", "OPPONENT 6", "OPPONENT 7", "OPPONENT 8", "OPPONENT 9" };

    public static Sprite icon;
    // A frame per name, then the locked frame
    public static Sprite portrait;

    public static Scoreboard scores = GameData.scoreboard;

    // Who bats and who bowls against each opponent (index = opponent); the last entries are the
    // tutorial's
    public static String[] batters = new String[11];
    public static String[] bowlers = new String[11];

    static {
        for (int i = 0; i < batters.length; i++) {
            batters[i] = opponentNames[0];
            bowlers[i] = i < opponentNames.length ? opponentNames[i] : "COACH";
        }
    }

    public OpponentScreen() {
        AnimationSet set = new AnimationSet("/opponents.is.anim", false, true, false);
        portrait = set.getSprite("portrait");
        icon = set.getSprite("icon");
    }

    public void setOpponent(int index) {
        opponentIndex = index;
    }

    /**
     * A new match between Match.batter and Match.bowler: the scoreboard starts at nothing.
     */
    public static void setupMatch() {
        scores.reset();
    }

    /**
     * The match against opponentIndex: its players, then the loading screen.
     */
    public static void launchMatch() {
        Match.batter = batters[opponentIndex];
        Match.bowler = bowlers[opponentIndex];
        setupMatch();
        CricketScreen.instance.openScreen(CricketScreen.loadingScreen);
    }

    public void draw(Graphics g) {
        boolean locked = opponentIndex > CricketScreen.unlockLevels[0];
        drawCard(g, this, CricketScreen.gameMode == 1 ? "ROUND " + (Match.round + 1) : "OPPONENT",
                locked && portrait != null ? portrait.frameCount - 1 : opponentIndex,
                opponentNames[opponentIndex]);
    }

    public void onKey(int keyCode) {
        if ((ScreenSettings.keysPressed & 0x210) != 0) {
            if (CricketScreen.gameMode == 0 && opponentIndex > CricketScreen.unlockLevels[0]) {
                CricketScreen.showLockedOpponent(opponentIndex);
            } else {
                launchMatch();
            }
        } else if (keyCode == -7 && CricketScreen.gameMode == 0) {
            opponentIndex = opponentIndex % (opponentNames.length - 1) + 1;
        }
    }

    /**
     * A title, a portrait frame and a line under it, centred in the widget.
     */
    static void drawCard(Graphics g, Widget widget, String title, int frame, String line) {
        int x = widget.bounds.x + widget.bounds.width / 2;
        int y = widget.bounds.y + 8;
        GameState.gameFont.drawString(g, title, x, y, Graphics.TOP | Graphics.HCENTER);
        y += GameState.gameFont.getHeight() + 8;
        if (portrait != null) {
            portrait.draw(g, frame, x - portrait.getWidth(frame) / 2, y);
            y += portrait.getHeight(frame) + 8;
        }
        GameState.smallFont.drawString(g, line, x, y, Graphics.TOP | Graphics.HCENTER);
    }
}
