package unnamed;

/**
 * Base for on-screen elements. It holds shared placement, size, command ids and flags, leaves
 * paint to subclasses, and its accepts lets every action through unless a subclass overrides it.
 */
public abstract class Widget {
    public boolean visible = true;
    public boolean focusable = false;
    public byte kind = -1;
    public byte state = -1;
    public Navigator owner = null;
    public boolean pressed = false;
    public short commandId = 0;
    public short nextId = 0;
    public short x;
    public short y;
    public short width;
    public short height;
    public short itemWidth;
    public short itemHeight;
    public short selectedIndex;

    public abstract void paint(GraphicsPainter painter);

    public boolean accepts(int action, int keyCode) {
        return true;
    }
}
