/*
 * Splits its bounds into a text box and a 4-pixel scroll bar on the right, and keeps the bar's
 * range and thumb in step with the text's laid-out height and scroll offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Text with a scroll bar at its right edge
public class InfoPanel extends Widget {
    public TextBox text = new TextBox();
    public ScrollBar scrollBar = new ScrollBar();

    public void layout() {
        text.bounds.x = bounds.x;
        text.bounds.y = bounds.y;
        text.bounds.width = (short) (bounds.width - 4);
        text.bounds.height = bounds.height;
        text.layout();
        scrollBar.bounds.x = (short) (bounds.x + bounds.width - 4);
        scrollBar.bounds.y = bounds.y;
        scrollBar.bounds.width = 4;
        scrollBar.bounds.height = bounds.height;
        // Example: content 150 high in a 100 box gives range 50, and scrollY (0 or negative) is
        // negated into a thumb position from 0 to 50.
        int range = text.contentBounds.height - text.bounds.height;
        scrollBar.range = range > 0 ? range : 0;
        scrollBar.setPosition(-text.scrollY);
    }

    public void draw(Graphics g) {
        text.draw(g);
        scrollBar.draw(g);
    }
}
