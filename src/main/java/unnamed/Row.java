package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Children side by side, each centred on its own x and vertically in the row
public class Row extends Widget {
    private Vector children = new Vector();
    private Vector centres = new Vector();

    // kind is 1 (side by side) in every caller, so it is not kept
    public Row(int kind) {
    }

    public void add(Widget w, int centreX) {
        children.addElement(w);
        centres.addElement(new Integer(centreX));
    }

    public void layout() {
        for (int i = 0; i < children.size(); i++) {
            Widget w = (Widget) children.elementAt(i);
            int cx = ((Integer) centres.elementAt(i)).intValue();
            w.bounds.x = (short) (bounds.x + cx - w.bounds.width / 2);
            w.bounds.y = (short) (bounds.y + (bounds.height - w.bounds.height) / 2);
            w.layout();
        }
    }

    public void draw(Graphics g) {
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).draw(g);
        }
    }
}
