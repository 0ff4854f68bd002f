package unnamed;

import javax.microedition.lcdui.Graphics;

// One line of a Menu; its content slides in or out while animated
public class MenuItem extends Widget {
    public Widget content;
    public boolean disabled;
    public boolean selectable;
    public Widget target;

    // Set by the framework: kinds 16/17 enter, 32/33 leave; bit 1 picks the right side
    public int animKind, animStart, animDuration;

    // Milliseconds, advanced by the framework each frame
    public static int clock;

    // false: a title that can't be chosen
    public MenuItem(boolean selectable) {
        this.selectable = selectable;
    }

    // Selectable; opens target when chosen
    public MenuItem(Widget target) {
        this.selectable = true;
        this.target = target;
    }

    public void draw(Graphics g) {
        if (content == null) {
            return;
        }
        int dx = 0;
        if (animKind != 0) {
            int t = clock - animStart;
            int off = (animKind & 1) != 0 ? ScreenSettings.screenWidth : -ScreenSettings.screenWidth;
            if ((animKind & 16) != 0) {
                if (t < 0) {
                    dx = off;
                } else if (t < animDuration) {
                    dx = off - off * t / animDuration;
                }
            } else if ((animKind & 32) != 0) {
                if (t >= animDuration) {
                    dx = off;
                } else if (t > 0) {
                    dx = off * t / animDuration;
                }
            }
        }
        g.translate(dx, 0);
        content.draw(g);
        g.translate(-dx, 0);
    }
}
