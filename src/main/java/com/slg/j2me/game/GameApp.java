/*
 * Runs the game as a MIDlet: the first startApp builds one frame loop, shows it and starts its
 * thread, later calls only clear Application.paused, and destroyApp saves settings and clears
 * Application.active to end the loop. The static state picks which screen the loop updates, paints
 * and sends keys to: 0 idle and 1 menus on CricketScreen, 2 the match on GameScreen. Settings are
 * the menu screen's saveState bytes, kept as one record and read back in startUp before resources
 * load.
 */
package com.slg.j2me.game;

import com.slg.j2me.lib.sys.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.CricketScreen;
import unnamed.GameData;
import unnamed.GameState;
import unnamed.HiscoreStore;
import unnamed.HiscoreTable;
import unnamed.ScreenSettings;

// =============================
// GameApp: the MIDlet that the host starts
// =============================
public class GameApp extends MIDlet {

    // 0 title, 1 menus, 2 match
    public static int state = 0;

    public static HiscoreStore hiscores = new HiscoreStore();
    public static HiscoreTable survivalScores = new HiscoreTable();
    public static GameScreen gameScreen;

    private static CricketScreen screen;
    private static Application loop;

    private static final String SETTINGS_STORE = "settings";

    /**
     * startApp runs again after pauseApp, so the loop and its thread are made only once.
     */
    protected void startApp() {
        if (loop == null) {
            loop = new Loop(this);
            Display.getDisplay(this).setCurrent(loop);
            loop.start();
        }
        Application.paused = false;
    }

    protected void pauseApp() {
        Application.paused = true;
    }

    protected void destroyApp(boolean unconditional) {
        // Runs before the loop is ended; it does nothing while the screen is not yet built.
        saveSettings();
        // Ends the loop
        Application.active = false;
    }

    /**
     * State 1 with the main menu as the only screen.
     */
    public static void showMenu() {
        setState(1);
        screen.resetState();
    }

    /**
     * 2 hides the menus for the match; coming back from it resumes them.
     */
    public static void setState(int newState) {
        // The old state is checked before it is overwritten: entering 2 hides the menus, leaving 2
        // for any state resumes them, and going from 0 to 1 calls neither.
        if (newState == 2) {
            screen.onHide();
        } else if (state == 2) {
            screen.onResume();
        }
        state = newState;
    }

    private static void saveSettings() {
        if (screen == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            screen.saveState(new DataOutputStream(bytes));
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(SETTINGS_STORE, true);
            // A first save adds the record, which gets ID 1 in a new store; later saves overwrite
            // record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadSettings() {
        try {
            // Opened with create set, so a first run finds no records and the screen keeps its
            // defaults.
            RecordStore store = RecordStore.openRecordStore(SETTINGS_STORE, true);
            if (store.getNumRecords() > 0) {
                screen.loadState(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final class Loop extends Application {

        Loop(MIDlet owner) {
            super(owner);
        }

        protected void startUp() {
            // CricketScreen builds its widgets when it is loaded, so the size comes first
            ScreenSettings.screenWidth = getWidth();
            ScreenSettings.screenHeight = getHeight();
            // The screen must exist before loadSettings, which calls loadState on it.
            screen = new CricketScreen();
            loadSettings();
            screen.loadResources();
            GameData.scoreFont = GameState.gameFont;
            gameScreen = new GameScreen();
            // The logo shows while loading
            repaint();
            // serviceRepaints waits for that paint, so it is on screen before onShow runs.
            serviceRepaints();
            screen.onShow();
        }

        protected void updateFrame() {
            // Any state other than 0 or 1 updates the match.
            if (state == 0) {
                screen.updateIdle();
            } else if (state == 1) {
                screen.updateFrame();
            } else {
                gameScreen.updateFrame();
            }
        }

        protected void paintFrame(Graphics g) {
            // The display can ask for a paint before startUp has built the screen.
            if (screen == null) {
                return;
            }
            if (state == 2) {
                gameScreen.paint(g);
            } else if (screen.resourcesLoaded) {
                screen.paintScreen(g);
            } else if (screen.background != null) {
                g.drawImage(screen.background, 0, 0, ScreenSettings.defaultAnchor);
            }
        }

        protected void keyDown(int keyCode) {
            if (state == 2) {
                gameScreen.onKey(keyCode);
            } else {
                screen.onKey(keyCode);
            }
        }

        /**
         * Application.quit calls this on the loop, so quitting saves the same way as destroyApp.
         */
        protected void saveSettings() {
            GameApp.saveSettings();
        }
    }
}
