/*
 * Keeps an ordered list of items, tracks which one is selected and stacks them top-down in its
 * bounds. Selection skips titles and disabled items; selectedIndex -1 means none, and getSelected
 * returns null for that or for any out-of-range index. layout sizes each item from its content, so
 * content must already have its own size.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Items stacked top-down
public class Menu extends Widget {
    public Vector items = new Vector();
    public int selectedIndex = -1;
    public boolean centered;

    public void addItem(MenuItem item) {
        items.addElement(item);
    }

    public MenuItem getSelected() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return null;
        }
        return (MenuItem) items.elementAt(selectedIndex);
    }

    // Selects the first item that can be chosen, or none
    public void resetSelection() {
        selectedIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.selectable && !item.disabled) {
                selectedIndex = i;
                return;
            }
        }
    }

    // Moves the selection to the next item that can be chosen, up (-1) or down (1); stays at the ends
    public void moveSelection(int step) {
        // Starts one past the current item, so from -1 with step 1 it finds the first choosable
        // item; if none lies that way the selection stays as it was.
        for (int i = selectedIndex + step; i >= 0 && i < items.size(); i += step) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.selectable && !item.disabled) {
                selectedIndex = i;
                return;
            }
        }
    }

    public void layout() {
        int y = bounds.y + 2;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            Widget c = item.content;
            item.bounds.width = c != null ? c.bounds.width : 0;
            item.bounds.height = c != null ? c.bounds.height : 0;
            // Centred example: menu width 176 and item width 60 put the item at x + 58; uncentred
            // items are inset 8 px.
            item.bounds.x = (short) (centered ? bounds.x + (bounds.width - item.bounds.width) / 2 : bounds.x + 8);
            item.bounds.y = (short) y;
            if (c != null) {
                c.bounds.x = item.bounds.x;
                c.bounds.y = item.bounds.y;
                c.layout();
            }
            // Clears any slide animation, so a freshly laid out item draws in place.
            item.animKind = 0;
            // Items are 4 px apart, and the first starts 2 px below the top.
            y += item.bounds.height + 4;
        }
    }

    public void draw(Graphics g) {
        for (int i = 0; i < items.size(); i++) {
            ((MenuItem) items.elementAt(i)).draw(g);
        }
    }
}
