/*
 * Draws one frame of a sprite at the widget's top-left corner, sized once from that frame; a null
 * sprite leaves it zero-sized and draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// One sprite frame as a widget
public class Icon extends Widget {
    public int frame;

    Sprite sprite;

    public Icon(Sprite sprite, int frame) {
        this.sprite = sprite;
        this.frame = frame;
        if (sprite != null) {
            bounds.width = sprite.getWidth(frame);
            bounds.height = sprite.getHeight(frame);
        }
    }

    public void draw(Graphics g) {
        if (sprite != null) {
            sprite.draw(g, frame, bounds.x, bounds.y);
        }
    }
}
