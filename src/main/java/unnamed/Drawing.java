/*
 * Static helpers over a GraphicsPainter for clip rectangles, filled frames, outlined or coloured
 * text, sprite drawing and an animated frame that grows or slides in over several calls. clipRect
 * does the clip work: clipRectToBounds and clipRectToScreen narrow the rectangle first and then
 * hand it to clipRect. The fill helpers set the colour, clip to the screen through clipRect, then
 * fill. The clip and colour they set stay on the painter, so later draws inherit them until
 * another call replaces them.
 */
package unnamed;

import com.lanmera.game.MyMIDlet;

public final class Drawing {
   public static void clipTo(GraphicsPainter painter, int x, int y, int width, int height) {
      painter.setClip(0, 0, width, height);
   }

   /**
    * Moves a negative origin to 0 and shrinks the size by the overhang, then optionally trims the
    * rectangle to the screen. Example: x = -5, width = 20 gives x = 0, width = 15. A zero size
    * still counts as valid and returns true. Only a negative width or height sets an empty clip
    * and returns false. A null painter just yields the test result.
    */
   public static boolean clipRect(GraphicsPainter painter, int x, int y, int width, int height, boolean clampToScreen) {
      if(x < 0) {
         width += x;
         x = 0;
      }

      if(y < 0) {
         height += y;
         y = 0;
      }

      if(clampToScreen) {
         if(x + width > com.lanmera.game.GameCanvas.screenWidth) {
            width = com.lanmera.game.GameCanvas.screenWidth - x;
         }

         if(y + height > com.lanmera.game.GameCanvas.screenHeight) {
            height = com.lanmera.game.GameCanvas.screenHeight - y;
         }
      }

      if(width >= 0 && height >= 0) {
         if(painter != null) {
            painter.setClip(x, y, width, height);
         }

         return true;
      } else {
         if(painter != null) {
            painter.setClip(0, 0, 0, 0);
         }

         return false;
      }
   }

   /**
    * Draws one frame of a frame-by-frame animation and returns true while more frames remain,
    * meaning frame is below 60 and not yet frameCount. frameCount must be nonzero. Sizes divide
    * before they multiply, so they truncate. Example: height 53, frameCount 10, frame 10 gives 53
    * / 10 * 10 = 50, not 53.
    */
   public static boolean drawProgressBar(GraphicsPainter painter, byte style, int x, int y, int width, int height, int frame, int steps, int frameCount) {
      if(frame < 60) {
         int barHeight = height / frameCount * frame;
         // Style 0 grows down from the top, 1 grows outward from the vertical centre, 2 slides in
         // from the left, 3 slides down from the top, and 4 grows from the centre on both axes.
         // The inner fill is inset 2 px to leave a 2 px border of the outer colour.
         if(style == 0) {
            fillRoundFrame(painter, x, y, width, barHeight, 16773120);
            fillRoundFrame(painter, x + 2, y + 2, width - 4, barHeight - 4, 16777215);
         } else if(style == 1) {
            fillRoundFrame(painter, x, y + (height - barHeight) / 2, width, barHeight, 16773120);
            fillRoundFrame(painter, x + 2, y + (height - barHeight) / 2 + 2, width - 4, barHeight - 4, 16777215);
         } else if(style == 2) {
            int right = (x + width) / frameCount * frame;
            fillRoundFrame(painter, -width + right, y, width, height, 16773120);
            fillRoundFrame(painter, -width + right + 2, y + 2, width - 4, height - 4, 16777215);
         } else if(style == 3) {
            int bottom = (y + height) / frameCount * frame;
            fillRoundFrame(painter, x, -height + bottom, width, height, 16773120);
            fillRoundFrame(painter, x + 2, -height + bottom + 2, width - 4, height - 4, 16777215);
         } else if(style == 4) {
            int barWidth = width / frameCount * frame;
            fillRoundFrame(painter, x + (width - barWidth) / 2, y + (height - barHeight) / 2, barWidth, barHeight, 16773120);
            fillRoundFrame(painter, x + (width - barWidth) / 2 + 2, y + (height - barHeight) / 2 + 2, barWidth - 4, barHeight - 4, 16777215);
         }

         if(frame != frameCount) {
            return true;
         }
      }

      return false;
   }

   /**
    * Intersects the rectangle with the area, then applies clipRect's rules. Example: x = 5, width
    * = 30, areaX = 10, areaWidth = 20 becomes x = 10, width = 25, and the right edge is then
    * trimmed to width 20.
    */
   public static boolean clipRectToBounds(GraphicsPainter painter, int x, int y, int width, int height, int areaX, int areaY, int areaWidth, int areaHeight, boolean clampToScreen) {
      if(x < areaX) {
         width -= areaX - x;
         x = areaX;
      }

      if(x + width > areaX + areaWidth) {
         width = areaX + areaWidth - x;
      }

      if(y < areaY) {
         height -= areaY - y;
         y = areaY;
      }

      if(y + height > areaY + areaHeight) {
         height = areaY + areaHeight - y;
      }

      return clipRect(painter, x, y, width, height, clampToScreen);
   }

   public static boolean clipRectToScreen(GraphicsPainter painter, int x, int y, int width, int height) {
      return clipRect(painter, x, y, width, height, true);
   }

   public static void setColor(GraphicsPainter painter, int color) {
      painter.setColor(color);
   }

   public static void fillFrame(GraphicsPainter painter, int x, int y, int width, int height, int color) {
      painter.setColor(color);
      clipRectToScreen(painter, x, y, width, height);
      painter.fillRect(x, y, width, height);
   }

   /**
    * The two overlapping fills leave out the top and bottom rows and the leftmost and rightmost
    * columns respectively, so the four corner pixels stay unpainted.
    */
   public static void fillRoundFrame(GraphicsPainter painter, int x, int y, int width, int height, int color) {
      painter.setColor(color);
      clipRectToScreen(painter, x, y, width, height);
      painter.fillRect(x, y + 1, width, height - 2);
      painter.fillRect(x + 1, y, width - 2, height);
   }

   /**
    * The outline is drawn in colour 0 before the text colour is set. Mode 1 draws one copy offset
    * down-right, mode 2 draws all eight neighbours, and any other mode draws no outline. The
    * painter is left at colour 0 when text is null.
    */
   public static void drawTextWithOutline(GraphicsPainter painter, String text, int x, int y, int color, int outlineMode) {
      painter.setColor(0);
      if(text != null) {
         if(outlineMode == 1) {
            painter.drawText(text, x + 1, y + 1, 20);
         } else if(outlineMode == 2) {
            painter.drawText(text, x - 1, y - 1, 20);
            painter.drawText(text, x + 1, y + 1, 20);
            painter.drawText(text, x + 1, y - 1, 20);
            painter.drawText(text, x - 1, y + 1, 20);
            painter.drawText(text, x - 1, y, 20);
            painter.drawText(text, x + 1, y, 20);
            painter.drawText(text, x, y - 1, 20);
            painter.drawText(text, x, y + 1, 20);
         }

         painter.setColor(color);
         painter.drawText(text, x, y, 20);
      }

   }

   /**
    * The colour is applied even when text is null and stays for later draws.
    */
   public static void drawColoredText(GraphicsPainter painter, String text, int x, int y, int color) {
      painter.setColor(color);
      if(text != null) {
         painter.drawText(text, x, y, 20);
      }

   }

   public static void drawText(GraphicsPainter painter, String text, int x, int y) {
      if(text != null) {
         painter.drawText(text, x, y, 20);
      }

   }

   // Resets the clip to the whole screen.
   public static void clearScreen(GraphicsPainter painter) {
      clipRectToScreen(painter, 0, 0, com.lanmera.game.GameCanvas.screenWidth, com.lanmera.game.GameCanvas.screenHeight);
   }

   public static void drawSprite(GraphicsPainter painter, Sprite sprite, int x, int y) {
      if(sprite != null && sprite.image != null) {
         painter.drawImage(sprite.image, x, y, 20);
      }
   }

   /**
    * With transform 0 the whole image is drawn, shifted so that source point (srcX, srcY) lands on
    * (x, y). Only the current clip limits it to the region. Any other transform draws just the
    * region through drawRegion.
    */
   public static void drawSpriteRegion(GraphicsPainter painter, Sprite sprite, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, byte transform) {
      if(sprite == null) {
         return;
      }

      if(transform == 0) {
         painter.drawImage(sprite.image, x - srcX, y - srcY, 20);
      } else {
         painter.drawRegion(sprite.image, srcX, srcY, srcWidth, srcHeight, transform, x, y, 20);
      }

   }

   /**
    * Draws only while MyMIDlet.soundMode is 0, and skips images that are one pixel wide or tall. A
    * negative source origin is moved to 0 and the size reduced to match. Example: srcY = -4,
    * srcHeight = 20 becomes srcY = 0, srcHeight = 16.
    */
   public static void drawSpriteClipped(GraphicsPainter painter, Sprite sprite, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, byte transform) {
      if(MyMIDlet.soundMode == 0) {
         if(sprite.getImageWidth() == 1 || sprite.getImageHeight() == 1) {
            return;
         }

         if(srcY < 0) {
            srcHeight -= GameUtil.absValue(srcY);
            srcY = 0;
         }

         if(srcX < 0) {
            srcWidth -= GameUtil.absValue(srcX);
            srcX = 0;
         }

         painter.drawRegion(sprite.image, srcX, srcY, srcWidth, srcHeight, transform, x, y, 20);
      }
   }
}
