/*
 * Holds one optional array of each listed type; all start null and callers fill what they need.
 */
package unnamed;

public final class ArrayBundle {
    public byte[] bytes;
    public short[] shorts;
    public int[] ints;
    public String[] strings;
    public long[] longs;

    public ArrayBundle() {
        bytes = null;
        shorts = null;
        ints = null;
        strings = null;
        longs = null;
    }
}
