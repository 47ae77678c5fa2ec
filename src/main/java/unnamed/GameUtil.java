/*
 * Static helpers shared across the game: MIDI playback through a cache of MidiPlayer objects keyed
 * by sound id, byte and short decoding with big-endian readers for short and int but little-endian
 * for long, index-tolerant array accessors, a small UTF-8 decoder, rectangle overlap and random
 * numbers. Sound calls consult the global soundMuted flag first. Static fields with initializers
 * are set in textual order before the static block runs, so font metrics are measured before
 * Bootstrap is constructed.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.media.MediaException;

public final class GameUtil {
    public static FontManager defaultFont = FontManager.getInstance(0, 0, 8);
    public static int twoCharWidth = FontManager.getStringWidth("\ufffd\ufffd");
    public static byte fontHeight = (byte) FontManager.getFontHeight();
    private static Random random = new Random();
    /**
     * When true, playSound and stopSound both return at once, so sounds already playing keep
     * playing until they end.
     */
    public static byte currentState;
    public static boolean soundMuted;
    /**
     * Read by SmsSender after a successful send: 1 adds coins, 10 completes the game, other values
     * do nothing.
     */
    public static int smsAction;
    /**
     * At most one MidiPlayer per sound id, because playSound returns at the first match and only
     * adds a player when none matched.
     */
    private static Vector activePlayers;

    static {
        new Bootstrap();
        currentState = 0;
        soundMuted = false;
        smsAction = 0;
        activePlayers = new Vector();
    }

    public GameUtil() {
    }

    /**
     * Prints a separator and a type label, then the contents: strings one per line, numeric arrays
     * on one line separated by three spaces, 2D arrays one row per line. Any other type prints
     * nothing.
     */
    public static void printDebug(Object obj) {
        if (obj instanceof String) {
            System.out.println("===================================");
            System.out.println("println-String");
            System.out.println((String) obj);
        } else if (obj instanceof String[]) {
            String[] strArray = (String[]) obj;
            System.out.println("===================================");
            System.out.println("println-String[]");
            for (int i = 0; i < strArray.length; i++) {
                System.out.println(strArray[i]);
            }
        } else if (obj instanceof int[]) {
            int[] intArray = (int[]) obj;
            System.out.println("===================================");
            System.out.println("println-int[]");
            for (int i = 0; i < intArray.length; i++) {
                System.out.print(intArray[i]);
                System.out.print("   ");
            }
            System.out.println("");
        } else if (obj instanceof short[]) {
            short[] shortArray = (short[]) obj;
            System.out.println("===================================");
            System.out.println("println-short[]");
            for (int i = 0; i < shortArray.length; i++) {
                System.out.print(shortArray[i]);
                System.out.print("   ");
            }
            System.out.println("");
        } else if (obj instanceof byte[]) {
            byte[] byteArray = (byte[]) obj;
            System.out.println("===================================");
            System.out.println("println-byte[]");
            for (int i = 0; i < byteArray.length; i++) {
                System.out.print(byteArray[i]);
                System.out.print("   ");
            }
            System.out.println("");
        } else if (obj instanceof short[][]) {
            short[][] shortArray2D = (short[][]) obj;
            System.out.println("===================================");
            System.out.println("println-short[][]");
            for (int i = 0; i < shortArray2D.length; i++) {
                for (int j = 0; j < shortArray2D[i].length; j++) {
                    System.out.print(shortArray2D[i][j]);
                    System.out.print("   ");
                }
                System.out.println("");
            }
            System.out.println("");
        } else if (obj instanceof int[][]) {
            int[][] intArray2D = (int[][]) obj;
            System.out.println("===================================");
            System.out.println("println-int[][]");
            for (int i = 0; i < intArray2D.length; i++) {
                for (int j = 0; j < intArray2D[i].length; j++) {
                    System.out.print(intArray2D[i][j]);
                    System.out.print("   ");
                }
                System.out.println("");
            }
            System.out.println("");
        } else if (obj instanceof byte[][]) {
            byte[][] byteArray2D = (byte[][]) obj;
            System.out.println("===================================");
            System.out.println("println-byte[][]");
            for (int i = 0; i < byteArray2D.length; i++) {
                for (int j = 0; j < byteArray2D[i].length; j++) {
                    System.out.print(byteArray2D[i][j]);
                    System.out.print("   ");
                }
                System.out.println("");
            }
            System.out.println("");
        }
    }

    /**
     * Both arguments are ignored; it always plays sound 1 with loop count -1, which MMAPI treats
     * as looping without end.
     */
    public static void playDefaultSound(int resourceId, boolean param2) {
        playSound(1, -1);
    }

    /**
     * Reuses the cached player for this id when one exists and only creates, loads and starts a
     * new one when the id has never been played.
     */
    public static void playSound(int resourceId, int loopCount) {
        if (soundMuted) {
            return;
        }

        int i;
        for (i = 0; i < activePlayers.size(); i++) {
            MidiPlayer midiPlayer = (MidiPlayer) activePlayers.elementAt(i);
            if (midiPlayer.soundId == resourceId) {
                if (midiPlayer.playing) {
                    return;
                }
                // A cached entry whose load left no player stays cached, so later requests for
                // that id do nothing.
                if (midiPlayer.player != null) {
                    try {
                        midiPlayer.player.start();
                        return;
                    } catch (MediaException e) {
                        return;
                    }
                }
                return;
            }
        }

        // The new player is cached even if loading failed, and is started before being cached.
        MidiPlayer newPlayer = new MidiPlayer();
        newPlayer.load(GameResources.midiStreams[resourceId], resourceId, loopCount);
        newPlayer.start();
        activePlayers.addElement(newPlayer);
    }

    /**
     * Stops only the first cached player for the id and keeps it cached, so a later playSound
     * restarts it rather than reloading.
     */
    public static void stopSound(int soundIndex) {
        if (soundMuted) {
            return;
        }
        for (int i = 0; i < activePlayers.size(); i++) {
            MidiPlayer midiPlayer = (MidiPlayer) activePlayers.elementAt(i);
            if (midiPlayer.soundId == soundIndex) {
                midiPlayer.stop();
                return;
            }
        }
    }

    public static int absValue(int value) {
        return Math.abs(value);
    }

    public static boolean isFlagSet(byte[] data, int offset) {
        return 12 < data.length && data[12] == 1;
    }

    /**
     * Big-endian: 0x01020304 becomes {1, 2, 3, 4}.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = bytes.length - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }

    /**
     * High half goes to offset and low half to offset + 1: 0x00012345 writes {0x0001, 0x2345}.
     * Needs two free slots.
     */
    public static void writeIntToShorts(int value, short[] shorts, int offset) {
        shorts[offset] = (short) (value >> 16);
        shorts[offset + 1] = (short) value;
    }

    /**
     * An index at or past the end returns 0 instead of throwing; a negative index still throws.
     */
    public static byte byteAt(byte[] bytes, int index) {
        if (index < bytes.length) {
            return bytes[index];
        }
        return 0;
    }

    public static short shortAt(short[] shorts, int index) {
        if (index < shorts.length) {
            return shorts[index];
        }
        return 0;
    }

    /**
     * Writes past the end are silently dropped; a negative index still throws.
     */
    public static void setByteAt(byte[] bytes, int index, byte value) {
        if (index < bytes.length) {
            bytes[index] = value;
        }
    }

    public static void setShortAt(short[] shorts, int index, short value) {
        if (index < shorts.length) {
            shorts[index] = value;
        }
    }

    /**
     * Horizontal overlap is strict but vertical is inclusive: boxes at x 0 and x 10, each 10 wide,
     * do not overlap, while boxes at y 0 and y 10, each 10 high, do count as touching vertically.
     */
    public static boolean rectsOverlap(int px1, int py1, int w1, int h1,
                                       int px2, int py2, int w2, int h2) {
        if (px1 <= px2) {
            if (px2 - px1 < w1) {
                if (py1 <= py2) {
                    if (py2 - py1 <= h1) {
                        return true;
                    }
                } else {
                    if (py1 - py2 <= h2) {
                        return true;
                    }
                }
            }
        } else if (px1 - px2 < w2) {
            if (py1 <= py2) {
                if (py2 - py1 <= h1) {
                    return true;
                }
            } else {
                if (py1 - py2 <= h2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Little-endian, unlike readShort and readInt: the byte at offset is the lowest. Needs eight
     * bytes from offset.
     */
    public static long readLong(byte[] bytes, int offset) {
        return (long) (bytes[offset] & 0xFF) |
                     ((long) (bytes[offset + 1] & 0xFF) << 8) |
                     ((long) (bytes[offset + 2] & 0xFF) << 16) |
                     ((long) (bytes[offset + 3] & 0xFF) << 24) |
                     ((long) (bytes[offset + 4] & 0xFF) << 32) |
                     ((long) (bytes[offset + 5] & 0xFF) << 40) |
                     ((long) (bytes[offset + 6] & 0xFF) << 48) |
                     ((long) (bytes[offset + 7] & 0xFF) << 56);
    }

    public static String decodeUtf8(byte[] bytes) {
        return decodeUtf8Range(bytes, 0, bytes.length);
    }

    /**
     * Bytes below 128 map straight to chars; a 2-byte lead keeps its low 5 bits and a 3-byte lead
     * its low 4, each followed by 6 bits per continuation byte. Example: 0xC3 0xA9 gives (3 << 6)
     * + 0x29 = 233.
     */
    public static String decodeUtf8Range(byte[] bytes, int offset, int length) {
        char c = '~';
        StringBuffer sb = new StringBuffer();
        for (int i = offset; i < offset + length; i++) {
            int b = bytes[i] & 0xFF;
            if (b < 128) {
                c = (char) b;
            } else if (b > 192) {
                if (b < 224) {
                    i++;
                    c = (char) (((b & 0x1F) << 6) + (bytes[i] & 0x3F));
                } else if (b <= 239) {
                    i++;
                    int part1 = ((b & 0xF) << 12) + ((bytes[i] & 0x3F) << 6);
                    i++;
                    c = (char) (part1 + (bytes[i] & 0x3F));
                } else if (b <= 247) {
                    i++;
                    int part1 = ((b & 0xF) << 18) + ((bytes[i] & 0x3F) << 12);
                    i++;
                    int part2 = ((bytes[i] & 0x3F) << 6);
                    i++;
                    c = (char) (part1 + part2 + (bytes[i] & 0x3F));
                } else if (b <= 251) {
                    i++;
                    int part1 = ((b & 0xF) << 24) + ((bytes[i] & 0x3F) << 18);
                    i++;
                    int part2 = ((bytes[i] & 0x3F) << 12);
                    i++;
                    int part3 = ((bytes[i] & 0x3F) << 6);
                    i++;
                    c = (char) (part1 + part2 + part3 + (bytes[i] & 0x3F));
                } else {
                    // this branch starts reading at the lead byte itself
                    int part1 = ((b & 0xF) << 30) + ((bytes[i] & 0x3F) << 24);
                    i++;
                    int part2 = ((bytes[i] & 0x3F) << 18);
                    i++;
                    int part3 = ((bytes[i] & 0x3F) << 12);
                    i++;
                    int part4 = ((bytes[i] & 0x3F) << 6);
                    i++;
                    c = (char) (part1 + part2 + part3 + part4 + (bytes[i] & 0x3F));
                    i++;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Each pass rebuilds the string and searches again from the start: "a-b-c" with "-" to "+"
     * gives "a+b+c".
     */
    public static String replaceAll(String str, String search, String replace) {
        int idx = str.indexOf(search);
        while (idx != -1) {
            StringBuffer sb = new StringBuffer();
            sb.append(str.substring(0, idx));
            sb.append(replace);
            sb.append(str.substring(idx + search.length()));
            str = sb.toString();
            idx = str.indexOf(search);
        }
        return str;
    }

    /**
     * Big-endian: {0x12, 0x34} gives 0x1234; masking the low byte keeps its sign from spreading
     * into the high byte.
     */
    public static short readShort(byte[] bytes, int offset) {
        return (short) ((bytes[offset++] << 8) | (bytes[offset] & 0xFF));
    }

    /**
     * Big-endian: {0, 0, 1, 2} gives 258.
     */
    public static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24) |
               ((bytes[offset + 1] & 0xFF) << 16) |
               ((bytes[offset + 2] & 0xFF) << 8) |
               (bytes[offset + 3] & 0xFF);
    }

    /**
     * A null array yields a one-element array; otherwise a new array one longer holds the old
     * elements plus the value at the end.
     */
    public static short[] appendShort(short[] array, short value) {
        if (array == null) {
            return new short[]{value};
        }

        int oldLen = array.length;
        short[] newArray = new short[oldLen + 1];
        System.arraycopy(array, 0, newArray, 0, oldLen);

        newArray[oldLen] = value;
        return newArray;
    }

    /**
     * When arr1 is null the same arr2 object is returned, not a copy; otherwise a new array holds
     * arr1 followed by arr2.
     */
    public static byte[] concatBytes(byte[] arr1, byte[] arr2) {
        if (arr1 != null) {
            int len1 = arr1.length;
            byte[] result = new byte[len1 + arr2.length];
            System.arraycopy(arr1, 0, result, 0, len1);
            System.arraycopy(arr2, 0, result, len1, arr2.length);
            return result;
        }
        return arr2;
    }

    /**
     * The remainder of nextInt lies strictly between -max and max; the unsigned form takes its
     * absolute value, so max 5 gives 0 to 4. A max of 0 throws ArithmeticException.
     */
    public static int randomInt(int max, boolean signed) {
        if (signed) {
            return random.nextInt() % max;
        }
        return Math.abs(random.nextInt() % max);
    }
}
