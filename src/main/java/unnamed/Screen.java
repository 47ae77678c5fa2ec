/*
 * Base handler for widget actions, plus static loaders for images, packaged resources and
 * record-store data. dispatch turns a command byte into an onKey call and takes the key code from
 * the widget, from the game state or from a default. Subclasses override onKey; the base version
 * only answers 19999, by simulating a fire key press. The loaders catch their own failures and
 * return null, a Sprite without an image, or a partial list instead of throwing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.lanmera.game.GameCanvas;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Screen {
    public Navigator controller = null;

    public Screen(Navigator navigator) {
        this.controller = navigator;
    }

    /**
     * Command 0 is ignored and 98 removes the top sprite. With no sprites, a primary command
     * passes the game's stateCode and any other command passes 0, both with a null source.
     * Otherwise the widget's commandId or nextId is passed, so widget must be non-null in that
     * case.
     */
    public final void dispatch(byte command, boolean primary, Widget widget) {
        if (command == 0)
            return;
        if (command == 98) {
            this.controller.removeLast();
            return;
        }
        if (this.controller.isEmpty()) {
            if (primary) {
                onKey(this.controller.game.stateCode, null);
                return;
            }
            onKey(0, null);
            return;
        }
        if (primary) {
            onKey(widget.commandId, widget);
            return;
        }
        onKey(widget.nextId, widget);
    }

    public void onKey(int keyCode, Widget source) {
        if (keyCode == 19999)
            GameCanvas.getInstance().keyPressed(KeyMapper.fireKeyCode);
    }

    /**
     * Leaves controller null, so dispatch cannot be used on an instance built this way.
     */
    public Screen() {
    }

    public static Sprite loadImage(String path) {
        Sprite sprite = new Sprite();
        try {
            System.out.println(path);
            sprite.image = Image.createImage(path);
            sprite.offsetX = sprite.image.getWidth();
            sprite.offsetY = sprite.image.getHeight();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return sprite;
    }

    public static byte[] readResource(String path) {
        System.out.println(path);
        byte[] bytes = null;
        DataInputStream input = null;
        try {
            input = new DataInputStream((new String()).getClass().getResourceAsStream(path));
            bytes = new byte[input.available()];
            input.readFully(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A missing resource leaves input wrapping no stream, and closing it throws too.
            try {
                if (input != null)
                    input.close();
            } catch (Exception ioException) {
                ioException.printStackTrace();
            }
        }
        return bytes;
    }

    public static byte[] readRecord(String record) {
        byte[] bytes = null;
        // Slashes become '#' before the name is used as a record store. The store is created if it
        // is missing, and the first record the enumeration yields is returned; an empty or failing
        // store gives null.
        record = GameUtil.replaceAll(record, "/", "#");
        RecordStore store = null;
        try {
            RecordEnumeration enumeration;
            bytes = (enumeration = (store = RecordStore.openRecordStore(record, true)).enumerateRecords(null, null, false)).nextRecord();
        } catch (Exception exception) {
        } finally {
            try {
                if (store != null)
                    store.closeRecordStore();
            } catch (Exception exception1) {
            }
        }
        return bytes;
    }

    public static Vector readRecordList(String path) {
        Vector vector = new Vector();
        DataInputStream input = null;
        int offset = 0;
        try {
            input = new DataInputStream((new String()).getClass().getResourceAsStream(path));
            byte[] bytes;
            try {
                bytes = new byte[input.available()];
                input.readFully(bytes);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                // A failed read returns null, while a later failure keeps the entries already
                // added.
                return null;
            }
            // each entry: one type byte, then a length-prefixed payload
            while (offset < bytes.length) {
                // Per entry the code skips a byte, takes the next byte as type, skips four bytes,
                // reads a length from the next four and copies that many payload bytes. The stored
                // entry is the type byte followed by the payload, so a 3-byte payload advances
                // offset by 13 and yields a 4-byte entry.
                offset++;
                byte type = bytes[offset];
                int typeIndex = offset;
                offset++;
                offset += 4;
                int length = GameUtil.readInt(bytes, offset);
                offset += 4;
                byte[] entry = new byte[length + 1];
                System.arraycopy(bytes, typeIndex, entry, 0, 1);
                System.arraycopy(bytes, offset, entry, 1, length);
                offset += length;
                vector.addElement(entry);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException ioException1) {
                    ioException1.printStackTrace();
                }
        }
        return vector;
    }
}
