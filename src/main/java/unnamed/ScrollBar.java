package unnamed;

import javax.microedition.lcdui.Graphics;

// Vertical bar: a thin track and a thumb at the scroll position
public class ScrollBar extends Widget {
    public int range;

    private int position;

    public void setPosition(int pos) {
        position = pos < 0 ? 0 : pos > range ? range : pos;
    }

    public void draw(Graphics g) {
        if (range <= 0 || bounds.height <= 0) {
            return;
        }
        int h = bounds.height;
        ColorUtil.setColor(g, 0x404040);
        g.fillRect(bounds.x + bounds.width / 2, bounds.y, 1, h);
        // Thumb height is the visible share of the content, at least 6 px
        int th = h * h / (h + range);
        if (th < 6) {
            th = 6;
        }
        ColorUtil.setColor(g, 0xE0E0E0);
        g.fillRect(bounds.x, bounds.y + (h - th) * (position < range ? position : range) / range, bounds.width, th);
    }
}
