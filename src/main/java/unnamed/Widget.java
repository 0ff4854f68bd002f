package unnamed;

import javax.microedition.lcdui.Graphics;

// Base of everything shown on a screen
public class Widget {
    public Layout bounds = new Layout();

    public void layout() {
    }

    public void release() {
    }

    public void draw(Graphics g) {
    }

    // Raw key code; only screens that read their own keys override this
    public void onKey(int keyCode) {
    }
}
