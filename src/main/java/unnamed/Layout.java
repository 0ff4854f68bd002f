package unnamed;

// Position and size of a widget, in screen pixels
public class Layout {
    public short x, y, width, height;
}
