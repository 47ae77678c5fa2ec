package unnamed;

import javax.microedition.lcdui.Canvas;

import com.lanmera.game.GameCanvas;

public final class KeyMapper {
    // Key code constants
    private static short leftKeyCode;
    private static short upKeyCode;
    private static short rightKeyCode;
    private static short downKeyCode;
    public static short fireKeyCode;
    private static byte[] digitKeyCodes;

    static {
        // Codes below -9990 skip getGameAction in mapKeyToAction, so these constants match only by
        // direct comparison.
        leftKeyCode = -9994;
        upKeyCode = -9997;
        rightKeyCode = -9998;
        downKeyCode = -9996;
        fireKeyCode = -9995;
        digitKeyCodes = new byte[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#'};
    }

    public KeyMapper() {
    }

    /**
     * Converts a soft key constant to an index (0=left, 1=right)
     * Returns -1 if not a soft key
     */
    public static byte softKeyIndex(int keyCode) {
        // The soft-key helpers return 0 on a match and -9999 otherwise, so "!= -9999" means
        // matched.
        if (isLeftSoftKey(keyCode) != -9999) {
            return 0;
        } else if (isRightSoftKey(keyCode) != -9999) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns 0 if keyCode is left soft key, -9999 otherwise
     */
    private static short isLeftSoftKey(int keyCode) {
        return keyCode == 1000 || keyCode == -6
                ? (short) 0
                : (short) -9999;
    }

    /**
     * Returns 0 if keyCode is right soft key, -9999 otherwise
     */
    private static short isRightSoftKey(int keyCode) {
        return keyCode == 1001 || keyCode == -7
                ? (short) 0
                : (short) -9999;
    }

    /**
     * Converts a digit key code (0-9, *, #) to an index (0-11)
     * Returns -111 if not a digit key
     */
    public static byte digitIndex(int keyCode) {
        for (byte i = 0; i < digitKeyCodes.length; i++) {
            if (keyCode == digitKeyCodes[i]) {
                return i;
            }
        }
        // -111 is the shared "no match" value, also returned by mapKeyToAction.
        return -111;
    }

    /**
     * Maps a key code to an action constant
     * Returns action code or -111 if unknown
     */
    public static byte mapKeyToAction(int keyCode) {
        int action = 0;

        if (keyCode < -9990) {
            action = -99999;
        } else {
            try {
                // Soft keys and codes of 1000 and above are not passed to getGameAction and are
                // matched by value later. Any exception leaves action at 0.
                if (keyCode < 1000 && keyCode != -7 && keyCode != -6) {
                    action = GameCanvas.getInstance().getGameAction(keyCode);
                }
            } catch (Exception e) {
                // Ignore exceptions during action lookup
            }
        }

        // Map UP key
        if ((action == Canvas.UP && keyCode != 114) || keyCode == upKeyCode) {
            return 13;
        }

        // Map LEFT key
        if (action == Canvas.LEFT || keyCode == leftKeyCode) {
            return 12;
        }

        // Map RIGHT key
        if (action == Canvas.RIGHT || keyCode == rightKeyCode) {
            return 15;
        }

        // Map DOWN key
        if ((action == Canvas.DOWN && keyCode != 118) || keyCode == downKeyCode) {
            return 17;
        }

        // Map FIRE key; the 5 key fires too, though not every device reports it as FIRE
        if (action == Canvas.FIRE || keyCode == fireKeyCode || keyCode == Canvas.KEY_NUM5) {
            return 18;
        }

        // Map special key codes to action codes
        switch (keyCode) {
            case -8:
            case 0:
            case 8:
                return 19;

            case 35:
                return 11;

            case 42:
                return 10;

            case 48:
                return 20;
        }

        // Check for soft keys
        if (isLeftSoftKey(keyCode) == 0) {
            return 33;
        } else if (isRightSoftKey(keyCode) == 0) {
            return 34;
        }

        return -111;
    }
}
