/*
 * Shows one string in one font at the widget's top-left; height comes from the font once, width is
 * recomputed on each setText, and a null font or text sizes to zero and draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// One line of text in one font
public class Label extends Widget {
    Font font;
    String text;

    public Label(Font font, String text) {
        this.font = font;
        bounds.height = font != null ? font.getHeight() : 0;
        setText(text);
    }

    public void setText(String text) {
        this.text = text;
        bounds.width = font != null && text != null ? font.stringWidth(text) : 0;
    }

    public void draw(Graphics g) {
        if (font != null && text != null) {
            font.drawString(g, text, bounds.x, bounds.y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
