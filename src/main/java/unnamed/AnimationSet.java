package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A set of sprites sharing one sheet image. Resource format (big-endian): int spriteCount; per
 * sprite UTF name, short frameCount, per frame short x, y, w, h; then int pngLength and the PNG.
 */
public class AnimationSet {
    Image image;

    private String resource;
    private Vector sprites = new Vector();

    // The three flags are not read: the callers don't tell what they select.
    public AnimationSet(String resource, boolean a, boolean b, boolean c) {
        this.resource = resource;
        read(true);
    }

    public Sprite getSprite(String name) {
        for (int i = 0; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            if (s.name.equals(name)) {
                return s;
            }
        }
        return null;
    }

    public void load() {
        if (image == null) {
            read(false);
        }
    }

    public void unload() {
        image = null;
    }

    // Reads the resource; the sprites are kept only when all their data was read
    private void read(boolean withSprites) {
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(resource);
            if (in == null) {
                return;
            }
            DataInputStream dis = new DataInputStream(in);
            int count = dis.readInt();
            Vector list = new Vector();
            for (int i = 0; i < count; i++) {
                String name = dis.readUTF();
                int n = dis.readShort();
                Sprite s = new Sprite(this, name, n < 0 ? 0 : n);
                for (int f = 0; f < s.frameCount; f++) {
                    s.fx[f] = dis.readShort();
                    s.fy[f] = dis.readShort();
                    s.fw[f] = dis.readShort();
                    s.fh[f] = dis.readShort();
                }
                list.addElement(s);
            }
            if (withSprites) {
                sprites = list;
            }
            int len = dis.readInt();
            if (len > 0 && len <= 0x100000) {
                byte[] png = new byte[len];
                dis.readFully(png);
                image = Image.createImage(png, 0, len);
            }
        } catch (Throwable t) {
            // A missing or broken resource leaves the set without sprites or image
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
