/*
 * Passes an RGB color to the Graphics context unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ColorUtil {
    public static void setColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }
}
