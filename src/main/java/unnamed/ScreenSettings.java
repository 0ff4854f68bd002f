package unnamed;

import javax.microedition.lcdui.Graphics;

// =============================
// ScreenSettings
// =============================
public class ScreenSettings {

    // The design screen is 176 x 208; the real size is set before CricketScreen is loaded
    public static int screenWidth = 176;
    public static int screenHeight = 208;

    // Bits of the keys held: 0x01 UP, 0x02 LEFT, 0x04 RIGHT, 0x08 DOWN, 0x10 FIRE, 0x200 left soft key
    public static int keysPressed = 0;

    public static final int defaultAnchor = Graphics.TOP | Graphics.LEFT;

    public boolean resourcesLoaded = false;

    /**
     * Design y (on the 208 high design screen) to screen y.
     */
    public static int scaleY(int y) {
        return y * screenHeight / 208;
    }
}
