/*
 * Lays out children along one axis with given sizes: direction 1 places them side by side from a
 * left edge that centres their total width, and any other value stacks them from the top. Each
 * child takes its size along the axis and the scroller's full extent across it, then lays out its
 * own content.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Children of fixed sizes: 1 side by side (centred), 2 one under another
public class Scroller extends Widget {
    private int direction;
    private Vector children = new Vector();
    private Vector sizes = new Vector();

    public Scroller(int direction) {
        this.direction = direction;
    }

    public void add(Widget w, int size) {
        children.addElement(w);
        sizes.addElement(new Integer(size));
    }

    /**
     * The index must be one already added; the new size takes effect at the next layout.
     */
    public void setSize(int index, int size) {
        sizes.setElementAt(new Integer(size), index);
    }

    public void layout() {
        int pos;
        if (direction == 1) {
            int total = 0;
            for (int i = 0; i < sizes.size(); i++) {
                total += ((Integer) sizes.elementAt(i)).intValue();
            }
            // Example: width 176 with sizes 40 and 60 gives total 100 and a start at x + 38, so
            // the second child starts at x + 78; a total wider than the box makes the offset
            // negative.
            pos = bounds.x + (bounds.width - total) / 2;
        } else {
            pos = bounds.y;
        }
        for (int i = 0; i < children.size(); i++) {
            Widget w = (Widget) children.elementAt(i);
            int size = ((Integer) sizes.elementAt(i)).intValue();
            if (direction == 1) {
                w.bounds.x = (short) pos;
                w.bounds.y = bounds.y;
                w.bounds.width = (short) size;
                w.bounds.height = bounds.height;
            } else {
                w.bounds.x = bounds.x;
                w.bounds.y = (short) pos;
                w.bounds.width = bounds.width;
                w.bounds.height = (short) size;
            }
            pos += size;
            w.layout();
        }
    }

    public void draw(Graphics g) {
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).draw(g);
        }
    }
}
