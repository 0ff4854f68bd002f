/*
 * Draws text with a bitmap font whose glyphs are frames of one sprite. Each width is the frame's
 * width plus letterSpacing, and the height is frame 0's height plus lineSpacing. A missing sprite
 * draws nothing, but each character still advances by letterSpacing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Bitmap font: the sprite's frames are the glyphs for ASCII 32..95
public class Font {
    public int letterSpacing = 1, lineSpacing = 2, yOffset;

    private Sprite glyphs;

    public Font(AnimationSet set, String sprite) {
        if (set != null) {
            glyphs = set.getSprite(sprite);
        }
    }

    // Lower case maps to upper case; anything outside 32..95 is a space
    static int frameOf(char c) {
        if (c >= 'a' && c <= 'z') {
            c -= 32;
        }
        // Example: 'a' (97) becomes 'A' (65), which is frame 33, while '~' (126) gives frame 0,
        // the space.
        return c < 32 || c > 95 ? 0 : c - 32;
    }

    int charWidth(char c) {
        return (glyphs != null ? glyphs.getWidth(frameOf(c)) : 0) + letterSpacing;
    }

    public short getHeight() {
        return (short) ((glyphs != null ? glyphs.getHeight(0) : 0) + lineSpacing);
    }

    public short stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += charWidth(s.charAt(i));
        }
        return (short) w;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        // HCENTER takes half of stringWidth off x, and RIGHT takes all of it.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(s) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(s);
        }
        y += yOffset;
        for (int i = 0; i < s.length(); i++) {
            int f = frameOf(s.charAt(i));
            // Frame 0 is the space, so it is skipped, but its width still moves x on.
            if (f != 0 && glyphs != null) {
                glyphs.draw(g, f, x, y);
            }
            x += charWidth(s.charAt(i));
        }
    }
}
