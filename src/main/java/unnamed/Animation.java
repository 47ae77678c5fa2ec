/*
 * Base for frame animations: each instance holds fixed-size byte, short, int and long state arrays
 * wired into one ArrayBundle. Its drawing, timing and targeting hooks do nothing or return 0 until
 * a subclass such as Monster overrides them. Route and direction are read from fixed slots of the
 * byte state.
 */
package unnamed;

import com.lanmera.game.GameScene;

public class Animation {
    // per-piece transform lookup when drawing mirrored, normal and flipped
    public static final byte[] MIRRORED_TRANSFORMS = new byte[]{(byte) 1, (byte) 0, (byte) 4, (byte) 8, (byte) 7, (byte) 6, (byte) 5, (byte) 4, (byte) 3};
    /**
     * Each table maps a piece's transform code 0 to 8 to the code actually drawn; this one leaves
     * every code unchanged.
     */
    public static final byte[] NORMAL_TRANSFORMS = new byte[]{(byte) 0, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8};
    public static final byte[] FLIPPED_TRANSFORMS = new byte[]{(byte) 7, (byte) 4, (byte) 0, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8};
    public Actor actor = null;
    public GameScene scene = null;
    /**
     * These sizes fix the array lengths; Monster reads byte slots up to 12 and short slots 0, 3
     * and 4.
     */
    private static byte stateSize = 13;
    private static byte shortStateSize = 6;
    private static byte intStateSize = 1;
    private static byte longStateSize = 1;
    public byte[] state = new byte[stateSize];
    public short[] timers = new short[shortStateSize];
    private int[] intValues = new int[intStateSize];
    private long[] longValues = new long[longStateSize];
    private ArrayBundle store = new ArrayBundle();

    public Animation() {
        // The bundle holds the same array references, so writes through it show in state and
        // timers.
        this.store.bytes = this.state;
        this.store.ints = this.intValues;
        this.store.shorts = this.timers;
        this.store.longs = this.longValues;
        // Slot 4 starts at 1 because Monster.drawAt draws nothing while it is 0.
        GameUtil.setByteAt(this.state, 4, (byte) 1);
    }

    public final byte getRoute() {
        return GameUtil.byteAt(this.state, 11);
    }

    public final byte getDirection() {
        return GameUtil.byteAt(this.state, 7);
    }

    public void draw(GraphicsPainter graphicsPainter) {
    }

    public void setTarget(Object target, short count) {
    }

    public void setRoute(byte route) {
    }

    public void arrive() {
    }

    public short getWidth() {
        return (short) 0;
    }

    public short getHeight() {
        return (short) 0;
    }

    public void update() {
    }

    public void drawAt(GraphicsPainter painter, int x, int y, byte direction) {
    }
}
