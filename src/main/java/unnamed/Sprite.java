package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One named sprite of an AnimationSet: frame rectangles in the set's sheet image
public class Sprite {
    // Set once a draw has changed the clip
    public static boolean clipDirty;

    public int frameCount;

    String name;
    AnimationSet set;
    short[] fx, fy, fw, fh;

    Sprite(AnimationSet set, String name, int frameCount) {
        this.set = set;
        this.name = name;
        this.frameCount = frameCount;
        fx = new short[frameCount];
        fy = new short[frameCount];
        fw = new short[frameCount];
        fh = new short[frameCount];
    }

    public void draw(Graphics g, int frame, int x, int y) {
        Image img = set.image;
        if (img == null || frame < 0 || frame >= frameCount) {
            return;
        }
        // The frame rectangle is cut from the clip already in force (a TextBox clips to its
        // bounds), and that clip is put back afterwards.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, fw[frame], fh[frame]);
        g.drawImage(img, x - fx[frame], y - fy[frame], Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
        clipDirty = true;
    }

    public short getWidth(int frame) {
        return frame >= 0 && frame < frameCount ? fw[frame] : 0;
    }

    public short getHeight(int frame) {
        return frame >= 0 && frame < frameCount ? fh[frame] : 0;
    }

    // The whole sheet image of the set, null while unloaded
    public Image getFrame(int frame) {
        return set.image;
    }

    public void load() {
        set.load();
    }

    public void unload() {
        set.unload();
    }
}
