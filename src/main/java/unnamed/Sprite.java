/*
 * Pairs an image with a drawing offset; both size getters return 0 while no image is set.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Sprite {
    public Image image;
    public int offsetX;
    public int offsetY;

    public Sprite() {
        image = null;
        offsetX = 0;
        offsetY = 0;
    }

    public final int getImageWidth() {
        return image != null ? image.getWidth() : 0;
    }

    public final int getImageHeight() {
        return image != null ? image.getHeight() : 0;
    }
}
