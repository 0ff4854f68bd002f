/*
 * Shows the match-up card for the current opponent with the batter and bowler names, and hands
 * over to CricketScreen's hiscore result step while FIRE (0x10) or the left soft key (0x200) is
 * held.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// =============================
// LoadingScreen: the match-up before the match; DONE goes on
// =============================
public class LoadingScreen extends Widget {

    public void draw(Graphics g) {
        OpponentScreen.drawCard(g, this, "MATCH UP", OpponentScreen.opponentIndex,
                Match.batter + " VS " + Match.bowler);
    }

    public void onKey(int keyCode) {
        if ((ScreenSettings.keysPressed & 0x210) != 0) {
            CricketScreen.instance.showHiscoreResult();
        }
    }
}
