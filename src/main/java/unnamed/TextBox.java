package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text in several fonts with inline images, wrapped at words to the box width. alignment: 1
 * centres each line, 2 centres the content vertically when shorter than the box.
 */
public class TextBox extends Widget {
    public int alignment;
    // 0: each font's own height
    public int lineHeight;
    // Pixels, 0 at the top, negative when scrolled down
    public int scrollY;
    public Layout contentBounds = new Layout();

    // What was added, in order: a Font then its String per append, a Piece per image
    Vector items = new Vector();

    // Laid out pieces of text and images, positions relative to the content top
    private Vector runs = new Vector();
    // 16.16 scroll position
    private int position;

    // Layout state of the line being filled
    private int lineStart, lineW, lineH, layoutY, maxW;

    // An image (as item and run) or a laid out piece of text
    static final class Piece {
        Font font;
        String text;
        Sprite sprite;
        int frame;
        boolean ownLine;
        int x, y, w, h;
    }

    public void append(Font f, String s) {
        items.addElement(f);
        items.addElement(s);
    }

    public void addImage(Sprite s, int frame) {
        addPiece(s, frame, false);
    }

    public void addImageLine(Sprite s, int frame) {
        addPiece(s, frame, true);
    }

    private void addPiece(Sprite s, int frame, boolean ownLine) {
        Piece p = new Piece();
        p.sprite = s;
        p.frame = frame;
        p.ownLine = ownLine;
        items.addElement(p);
    }

    public void clear() {
        items.removeAllElements();
        runs.removeAllElements();
        position = 0;
        scrollY = 0;
        contentBounds.width = 0;
        contentBounds.height = 0;
    }

    public void layout() {
        runs.removeAllElements();
        lineStart = lineW = lineH = layoutY = maxW = 0;
        Font font = null;
        for (int i = 0; i < items.size(); i++) {
            Object o = items.elementAt(i);
            if (o instanceof Font) {
                font = (Font) o;
            } else if (o instanceof String) {
                addText(font, (String) o);
            } else if (o instanceof Piece) {
                Piece p = (Piece) o;
                p.w = p.sprite != null ? p.sprite.getWidth(p.frame) : 0;
                p.h = p.sprite != null ? p.sprite.getHeight(p.frame) : 0;
                if (lineHasSomething() && (p.ownLine || lineW + p.w > bounds.width)) {
                    endLine(font);
                }
                addRun(p, p.w);
            }
        }
        if (lineHasSomething()) {
            endLine(font);
        }
        contentBounds.x = bounds.x;
        contentBounds.y = bounds.y;
        contentBounds.width = (short) maxW;
        contentBounds.height = (short) layoutY;
        scroll(0);
    }

    private boolean lineHasSomething() {
        return runs.size() > lineStart;
    }

    private int fontHeight(Font f) {
        return lineHeight > 0 ? lineHeight : f != null ? f.getHeight() : 0;
    }

    private int width(Font f, String s, int from, int to) {
        int w = 0;
        if (f != null) {
            for (int i = from; i < to; i++) {
                w += f.charWidth(s.charAt(i));
            }
        }
        return w;
    }

    private void addRun(Piece p, int w) {
        p.x = lineW;
        lineW += w;
        if (p.h > lineH) {
            lineH = p.h;
        }
        runs.addElement(p);
    }

    // Adds s[from, to) as one piece of text on the current line
    private void addTextRun(Font f, String s, int from, int to, int w) {
        if (to > from) {
            Piece p = new Piece();
            p.font = f;
            p.text = s.substring(from, to);
            p.h = fontHeight(f);
            addRun(p, w);
        }
    }

    private void addText(Font f, String s) {
        int start = 0;
        while (start <= s.length()) {
            int nl = s.indexOf('\n', start);
            int end = nl < 0 ? s.length() : nl;
            // Words with their leading spaces; a word that does not fit starts a new line
            int ps = start, pw = 0, i = start;
            while (i < end) {
                int j = i;
                while (j < end && s.charAt(j) == ' ') {
                    j++;
                }
                int k = j;
                while (k < end && s.charAt(k) != ' ') {
                    k++;
                }
                int tw = width(f, s, i, k);
                if (lineW + pw + tw > bounds.width && (lineW + pw > 0 || lineHasSomething())) {
                    addTextRun(f, s, ps, i, pw);
                    pw = 0;
                    if (k == j) {
                        // Only spaces left: dropped at the break
                        ps = i = k;
                        continue;
                    }
                    endLine(f);
                    ps = j;
                    tw = width(f, s, j, k);
                }
                pw += tw;
                i = k;
            }
            addTextRun(f, s, ps, end, pw);
            if (nl < 0) {
                break;
            }
            endLine(f);
            start = nl + 1;
        }
    }

    // Closes the current line: centres its pieces and moves down by its height
    private void endLine(Font f) {
        int h = fontHeight(f);
        if (lineH > h) {
            h = lineH;
        }
        int dx = (alignment & Graphics.HCENTER) != 0 ? (bounds.width - lineW) / 2 : 0;
        for (int i = lineStart; i < runs.size(); i++) {
            Piece p = (Piece) runs.elementAt(i);
            p.x += dx;
            p.y = layoutY + (h - p.h) / 2;
        }
        layoutY += h;
        if (lineW > maxW) {
            maxW = lineW;
        }
        lineStart = runs.size();
        lineW = lineH = 0;
    }

    // step in 16.16 pixels; false when the move was cut short at either end
    public boolean scroll(int step) {
        int min = contentBounds.height > bounds.height ? (bounds.height - contentBounds.height) << 16 : 0;
        int p = position + step;
        boolean moved = true;
        if (p < min) {
            p = min;
            moved = false;
        }
        if (p > 0) {
            p = 0;
            moved = false;
        }
        position = p;
        scrollY = p >> 16;
        return moved;
    }

    public void draw(Graphics g) {
        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        int top = bounds.y + scrollY;
        if ((alignment & Graphics.VCENTER) != 0 && contentBounds.height < bounds.height) {
            top += (bounds.height - contentBounds.height) / 2;
        }
        for (int i = 0; i < runs.size(); i++) {
            Piece p = (Piece) runs.elementAt(i);
            int y = top + p.y;
            if (y >= bounds.y + bounds.height || y + p.h <= bounds.y) {
                continue;
            }
            if (p.sprite != null) {
                p.sprite.draw(g, p.frame, bounds.x + p.x, y);
            } else if (p.font != null) {
                p.font.drawString(g, p.text, bounds.x + p.x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, ScreenSettings.screenWidth, ScreenSettings.screenHeight);
        Sprite.clipDirty = true;
    }
}
