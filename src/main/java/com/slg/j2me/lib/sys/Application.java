package com.slg.j2me.lib.sys;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.ScreenSettings;
import unnamed.SoundPlayer;

// =============================
// Application: the frame loop on a full screen Canvas
// =============================
public abstract class Application extends Canvas implements Runnable {

    // Time of the last frame: 16.16 fixed point seconds, and milliseconds
    public static int frameTime = 0;
    public static int frameMillis = 0;

    // The MIDlet is started and the canvas shown / the MIDlet or the canvas is paused
    public static boolean active = false;
    public static boolean paused = false;

    public static MIDlet midlet;

    private static Application instance;

    // Longest frame that counts, so that a stall does not jump the game ahead
    private static final int MAX_FRAME = 100;
    private static final int FRAME_MILLIS = 30;

    private static boolean timerReset = true;

    // Key events from the display, handled on the loop's thread: {code, 1 pressed / 0 released}
    private final Vector keyEvents = new Vector();

    protected Application(MIDlet owner) {
        midlet = owner;
        instance = this;
        setFullScreenMode(true);
    }

    // Start-up work, run on the loop's thread before the first frame
    protected abstract void startUp();

    protected abstract void updateFrame();

    protected abstract void paintFrame(Graphics g);

    protected abstract void keyDown(int keyCode);

    // Writes the settings
    protected abstract void saveSettings();

    /**
     * Starts the loop, which runs while the MIDlet is active.
     */
    public void start() {
        active = true;
        new Thread(this).start();
    }

    public void run() {
        startUp();
        long last = System.currentTimeMillis();
        while (active) {
            long now = System.currentTimeMillis();
            int ms = (int) (now - last);
            last = now;
            if (timerReset) {
                timerReset = false;
                ms = 0;
            }
            frameMillis = ms > MAX_FRAME ? MAX_FRAME : ms;
            frameTime = (frameMillis << 16) / 1000;
            handleKeys();
            if (!paused) {
                updateFrame();
                repaint();
                serviceRepaints();
            }
            long wait = FRAME_MILLIS - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                active = false;
            }
        }
    }

    private void handleKeys() {
        while (true) {
            int[] event;
            synchronized (keyEvents) {
                if (keyEvents.isEmpty()) {
                    return;
                }
                event = (int[]) keyEvents.elementAt(0);
                keyEvents.removeElementAt(0);
            }
            int bits = keyBits(event[0]);
            if (event[1] == 1) {
                ScreenSettings.keysPressed |= bits;
                keyDown(event[0]);
            } else {
                ScreenSettings.keysPressed &= ~bits;
            }
        }
    }

    private int keyBits(int keyCode) {
        switch (keyCode) {
            case -6:
                return 0x200;
            case -7:
                return 0;
            case KEY_NUM2:
                return 0x01;
            case KEY_NUM4:
                return 0x02;
            case KEY_NUM6:
                return 0x04;
            case KEY_NUM8:
                return 0x08;
            case KEY_NUM5:
                return 0x10;
            default:
                break;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case UP:
                return 0x01;
            case LEFT:
                return 0x02;
            case RIGHT:
                return 0x04;
            case DOWN:
                return 0x08;
            case FIRE:
                return 0x10;
            default:
                return 0;
        }
    }

    private void queueKey(int keyCode, int pressed) {
        synchronized (keyEvents) {
            keyEvents.addElement(new int[] { keyCode, pressed });
        }
    }

    protected void keyPressed(int keyCode) {
        queueKey(keyCode, 1);
    }

    protected void keyReleased(int keyCode) {
        queueKey(keyCode, 0);
    }

    protected void paint(Graphics g) {
        paintFrame(g);
    }

    protected void showNotify() {
        paused = false;
        resetFrameTimer();
    }

    protected void hideNotify() {
        paused = true;
    }

    /**
     * The next frame does not count the time spent before it (loading).
     */
    public static void resetFrameTimer() {
        timerReset = true;
    }

    /**
     * Readies the tunes.
     */
    public static void initAudio() {
        SoundPlayer.load();
    }

    public static void clearCaches() {
        gc();
    }

    public static void gc() {
        System.gc();
    }

    /**
     * Saves the settings and ends the MIDlet.
     */
    public static void quit() {
        instance.saveSettings();
        SoundPlayer.setEnabled(false);
        active = false;
        midlet.notifyDestroyed();
    }
}
