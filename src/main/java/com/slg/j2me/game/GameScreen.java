package com.slg.j2me.game;

import com.slg.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;

import unnamed.CricketScreen;
import unnamed.Font;
import unnamed.GameData;
import unnamed.GameState;
import unnamed.Label;
import unnamed.Match;
import unnamed.Menu;
import unnamed.MenuItem;
import unnamed.ScreenSettings;
import unnamed.Sprite;

// =============================
// GameScreen: a plain stand-in for the match. The game's 3D batting, bowling and replays are not
// rebuilt here: the player bats an over against a ball that comes down to the bat, and the
// opponent's total is drawn at random.
// =============================
public class GameScreen {

    // Time between two balls, ms
    private static final int PAUSE = 600;

    // Time the ball takes to reach the bat, ms; ms since it was bowled (negative between balls)
    int ballTime;
    int ballClock;

    private int balls;
    private int ball;
    private int runs;
    private boolean out;
    private boolean tutorial;
    private String lastBall = "";

    // The in-game menu
    private Menu menu = new Menu();
    private MenuItem resumeItem = new MenuItem(true);
    private MenuItem leaveItem = new MenuItem(true);
    boolean menuOpen = false;

    public GameScreen() {
        resumeItem.content = new Label(GameState.gameFont, "RESUME");
        leaveItem.content = new Label(GameState.gameFont, "MAIN MENU");
        menu.addItem(resumeItem);
        menu.addItem(leaveItem);
        menu.centered = true;
        menu.bounds.width = (short) ScreenSettings.screenWidth;
        menu.bounds.height = (short) (GameState.gameFont.getHeight() * 2 + 12);
        menu.bounds.y = (short) ((ScreenSettings.screenHeight - menu.bounds.height) / 2);
        menu.layout();
        GameData.barLayout = menu;
    }

    /**
     * A new match: -1 the tutorial, else the difficulty (0..2) or survival's level.
     */
    public void start(int level) {
        GameData.level = level;
        GameData.hasMatchSave = false;
        GameData.opponentReady = false;
        tutorial = level < 0;
        int speed = level < 0 ? 0 : (level > 6 ? 6 : level);
        ballTime = 1500 - 150 * speed;
        balls = tutorial || CricketScreen.gameMode == 2 ? 3 : 6;
        ball = 0;
        runs = 0;
        out = false;
        ballClock = -PAUSE;
        lastBall = "";
        menuOpen = false;
        int range = 3 * (level < 0 ? 0 : level);
        GameData.scoreboard.scores[0] = 0;
        GameData.scoreboard.scores[1] = Match.random(3 + range, 12 + range);
    }

    public void updateFrame() {
        if (menuOpen) {
            return;
        }
        ballClock += Application.frameMillis;
        // Past the bat with no swing
        if (ballClock > ballTime * 3 / 2) {
            endBall(-1);
        }
    }

    public void onKey(int keyCode) {
        int keys = ScreenSettings.keysPressed;
        if (menuOpen) {
            if ((keys & 0x09) != 0) {
                menu.moveSelection((keys & 0x01) != 0 ? -1 : 1);
            } else if ((keys & 0x210) != 0) {
                menuOpen = false;
                if (menu.getSelected() == leaveItem) {
                    // The match is kept for CONTINUE
                    GameData.hasMatchSave = true;
                    GameApp.showMenu();
                }
            }
        } else if (keyCode == -7) {
            menuOpen = true;
            menu.resetSelection();
        } else if ((keys & 0x10) != 0 && ballClock >= 0) {
            // How far the ball is from the bat, in hundredths of its flight
            int miss = Math.abs(ballClock - ballTime) * 100 / ballTime;
            endBall(miss < 10 ? 6 : miss < 20 ? 4 : miss < 30 ? 2 : miss < 45 ? 1 : -1);
        }
    }

    // runs scored off the ball, -1 out
    private void endBall(int result) {
        ball++;
        if (result < 0) {
            out = true;
            lastBall = "OUT!";
        } else {
            runs += result;
            lastBall = result + (result == 1 ? " RUN" : " RUNS");
        }
        GameData.scoreboard.scores[0] = runs;
        ballClock = -PAUSE;
        if (out || ball >= balls) {
            finish();
        }
    }

    private void finish() {
        // Over: nothing is left to continue
        GameData.hasMatchSave = false;
        CricketScreen.matchState = runs > GameData.scoreboard.scores[1] ? 0 : 1;
        GameApp.setState(1);
        if (tutorial) {
            GameApp.showMenu();
        } else if (CricketScreen.gameMode == 2) {
            CricketScreen.instance.setSurvivalWon(!out);
        } else {
            CricketScreen.instance.finishMatch();
        }
    }

    public void paint(Graphics g) {
        int w = ScreenSettings.screenWidth;
        int h = ScreenSettings.screenHeight;
        g.setClip(0, 0, w, h);
        Sprite.clipDirty = false;
        g.setColor(0x2E7D32);
        g.fillRect(0, 0, w, h);
        Font font = GameState.smallFont;
        int anchor = Graphics.TOP | Graphics.HCENTER;
        int line = font.getHeight();
        font.drawString(g, Match.batter + " VS " + Match.bowler, w / 2, 4, anchor);
        font.drawString(g, "RUNS " + runs + "   BALL " + (ball < balls ? ball + 1 : balls) + " OF " + balls,
                w / 2, 4 + line, anchor);
        if (!tutorial && CricketScreen.gameMode != 2) {
            font.drawString(g, "TO WIN: " + (GameData.scoreboard.scores[1] + 1), w / 2, 4 + line * 2, anchor);
        }
        font.drawString(g, lastBall, w / 2, h / 2, anchor);
        // The bat, and the ball coming down to it
        int top = 8 + line * 3;
        int batY = h * 3 / 4;
        g.setColor(0xC8A165);
        g.fillRect(w / 2 - 12, batY, 24, 4);
        if (ballClock >= 0) {
            g.setColor(0xFFFFFF);
            g.fillArc(w / 2 - 3, top + (batY - top) * ballClock / ballTime - 3, 6, 6, 0, 360);
        }
        if (menuOpen) {
            CricketScreen.instance.paintMenuItems(g, menu);
            menu.draw(g);
        }
    }
}
