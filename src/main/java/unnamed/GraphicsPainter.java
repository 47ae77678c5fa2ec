/*
 * Thin wrapper over an MIDP Graphics object; the graphics field must be assigned before any call.
 * The trailing anchor arguments are ignored and everything is drawn with a top-left anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsPainter {
    public Graphics graphics;

    public GraphicsPainter() {
        graphics = null;
    }

    public final void setColor(int color) {
        graphics.setColor(color);
    }

    public final void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public final void drawImage(Image image, int x, int y, int unused) {
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public final void drawText(String text, int x, int y, int unused) {
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws only when the image is at least 2 pixels in one dimension, so a 1x1 image is skipped.
     * Any exception from drawRegion is caught and the source rectangle is printed for diagnosis.
     */
    public final void drawRegion(Image image, int sx, int sy, int sw, int sh,
                                  int region, int x, int y, int unused) {
        try {
            if (image.getWidth() >= 2 || image.getHeight() >= 2) {
                graphics.drawRegion(image, sx, sy, sw, sh, region, x, y,
                                   Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
            System.out.println("w = " + image.getWidth() + ",h = " +
                              image.getHeight() + ",sx = " + sx + ",sy = " +
                              sy + ",sw = " + sw + ",sh = " + sh + ",region = " +
                              region);
            e.printStackTrace();
        }
    }
}
