/*
 * Breaks text with embedded control codes into wrapped lines and paints them inside a bounds
 * rectangle with vertical scrolling. layout must run first. It fills lines, lineHeights,
 * lineOffsets and the parallel tag tables, sets ready, and creates a Scrollbar when the content is
 * taller than the box. paint draws lines firstLine up to lastLine and splits each line at its tag
 * columns to change colour, draw images or mark links. Each paint call also advances the automatic
 * scroll and fling state. scrollOffset is shared by paint and scrollBy and shifts content upward
 * when negative.
 */
package unnamed;

import java.util.Vector;

public final class TextBox {
   public static char CODE_LINK = 1;
   private static char CODE_SPRITE = 2;
   private static char CODE_ICON = 3;
   private static char CODE_SPECIAL = 4;
   /**
    * A colour tag selects entry code - 10000.
    */
   private static int[] palette = new int[]{0, 16777215, 16728576, 229632, 3245, 9306327, 14090407, 31615, 43263, 16711752, 16711680, 16773120, 14474460, 9699328, 16740978, 3912703, 1572860, 1441551, 16711908, 7995271, 16564821, 8997660, 8997660, 8997660, 8997660, 8997660, 10177540};
   private short spacing = 0;
   /**
    * Holds x, y, width, height. A height of -1 when layout runs makes the box take the content's
    * height.
    */
   public short[] bounds = null;
   /**
    * Second vertical limit for the clip, screen-sized by default. Its layout matches bounds.
    */
   private short[] clipBounds = null;
   private int scratch = 0;
   private Vector lines = null;
   private short[] lineHeights = null;
   /**
    * Top y of each line relative to the box, the running sum of earlier line heights.
    */
   private short[] lineOffsets = null;
   /**
    * One row per line that has tags: the line index, then (column, code) pairs in the order found.
    */
   private short[][] inlineTags = null;
   /**
    * Mirrors inlineTags entry for entry, but each pair holds the pixel x where the tag sits
    * instead of its code.
    */
   private short[][] tagOffsets = null;
   private byte padByte = 0;
   /**
    * Counter for the automatic scroll: it counts up while content overflows and down while
    * scrolling back.
    */
   private short scrollSpeed = 0;
   private byte mode = 0;
   private int activeLink = -1;
   private boolean ready = false;
   private int lastTick = -1;
   private int gap = 0;
   private short firstLine = 0;
   private short lastLine = 0;
   private short marginX = 0;
   private short marginY = 0;
   /**
    * Kept at or below 0 by the clamps in paint and scrollBy.
    */
   private int scrollOffset = 0;
   /**
    * Decays a little on every paint while it is nonzero.
    */
   private int flingVelocity = 0;
   private Scrollbar scrollbar = null;
   private byte extra = 0;

   /*
    * Splits the text into lines. Inline tags are stored per line as
    * (column, value) pairs: 10000+ palette colour, 20000+ sprite,
    * 28000+ icon, 29000+ link id.
    */
   public final void layout(String text, int width, int height) {
      if(this.bounds == null) {
         this.bounds = new short[4];
      }

      // Measuring mode: a huge temporary height lets all text lay out, and -1 stays in bounds[3]
      // so the final content height is stored later.
      if(height == -1) {
         height = 400000;
         this.bounds[3] = -1;
      }

      this.scrollOffset = this.scrollSpeed = 0;
      // A negative width is read as its low 16 bits. Example: -156 becomes 65380.
      if(width < 0) {
         width &= 0xffff;
      }

      if(this.bounds[3] != -1) {
         this.bounds[3] = (short)height;
      }

      int maxWidth = width;
      this.ready = false;
      if(maxWidth < 0) {
         maxWidth &= 0xffff;
      }

      int lineWidth = 0;
      short lineHeight = 0;
      short column = 0;
      short lineIndex = 0;
      StringBuffer buffer = new StringBuffer();
      this.lines = new Vector();
      this.lineHeights = null;
      this.inlineTags = null;
      this.tagOffsets = null;
      this.scrollbar = null;

      for(int pos = 0; pos < text.length(); ++pos) {
         char ch;
         // Colour and link codes take one parameter character. The parameter minus 16 gives the
         // index, so parameter 18 yields colour tag 10002. The ++pos skips the parameter. The tag
         // records both the character column and the pixel x.
         if ((ch = text.charAt(pos)) != CODE_LINK) {
            if (ch == CODE_SPECIAL) {
               short tag = (short) (text.charAt(pos + 1) - 16 + 29000);
               this.inlineTags = addTag(lineIndex, column, tag, this.inlineTags);
               this.tagOffsets = addTag(lineIndex, column, (short) lineWidth, this.tagOffsets);
               ++pos;
               continue;
            }
         } else {
            short tag = (short) (text.charAt(pos + 1) - 16 + 10000);
            this.inlineTags = addTag(lineIndex, column, tag, this.inlineTags);
            this.tagOffsets = addTag(lineIndex, column, (short) lineWidth, this.tagOffsets);
            ++pos;
            continue;
         }

         // Images and icons take two parameter characters and advance 20 px with height 16. If the
         // first parameter exceeds 50, they advance 15 px with height 15. A line that cannot fit
         // the advance is flushed first, so the image starts the next line.
         if (ch == CODE_SPRITE || ch == CODE_ICON) {
            int advance = 20;
            int iconHeight = 16;
            if (text.charAt(pos + 1) > 50) {
               advance = 15;
               iconHeight = 15;
            }

            if (lineWidth + advance > maxWidth) {
               this.lines.addElement(buffer.toString());
               this.lineHeights = GameUtil.appendShort(this.lineHeights, lineHeight);
               if (pos + 1 < text.length() && text.charAt(pos + 1) == '\n') {
                  ++pos;
               }

               buffer = new StringBuffer();
               column = 0;
               ++lineIndex;
               lineHeight = 0;
               lineWidth = 0;
            }

            if (ch == CODE_SPRITE) {
               // The image code packs the first parameter into the high byte and the second into
               // the low byte, plus 20000. Example: parameters 0 and 5 give 20005.
               this.inlineTags = addTag(lineIndex, column, (short) ((short) (text.charAt(pos + 1) << 8 | text.charAt(pos + 2) & 255) + 20000), this.inlineTags);
            } else {
               this.inlineTags = addTag(lineIndex, column, (short) (text.charAt(pos + 1) - 16 + 28000), this.inlineTags);
            }

            this.tagOffsets = addTag(lineIndex, column, (short) lineWidth, this.tagOffsets);
            lineWidth += advance;
            if (lineHeight < 16) {
               lineHeight = 16;
            } else if (lineHeight < iconHeight) {
               lineHeight = (short) iconHeight;
            }

            pos += 2;
            continue;
         }

         // A line holding text is at least GameUtil.fontHeight tall.
         if (lineHeight < GameUtil.fontHeight) {
            lineHeight = GameUtil.fontHeight;
         }

         int charWidth = FontManager.getCharWidth(ch);
         // A character that would overflow starts the next line itself. A newline ends the line
         // without being stored. column counts only stored characters, so tag columns index
         // straight into the line strings.
         if (lineWidth + charWidth > maxWidth || ch == '\n') {
            this.lines.addElement(buffer.toString());
            this.lineHeights = GameUtil.appendShort(this.lineHeights, lineHeight);
            buffer = new StringBuffer();
            column = 0;
            ++lineIndex;
            lineHeight = 0;
            lineWidth = 0;
         }

         if (ch != '\n') {
            buffer.append(ch);
            if (lineHeight < GameUtil.fontHeight) {
               lineHeight = GameUtil.fontHeight;
            }

            ++column;
            lineWidth += charWidth;
         }
      }

      // Flush the last line, even an empty one when no line is stored yet. If it is empty but tags
      // point past the last stored line, empty lines are added so paint can index every tagged line.
      if (buffer.length() > 0 || this.lineHeights == null) {
         this.lines.addElement(buffer.toString());
         this.lineHeights = GameUtil.appendShort(this.lineHeights, lineHeight);
      } else if (this.inlineTags != null) {
         for(int tag = this.inlineTags.length - 1; tag >= 0; --tag) {
            if (this.lineHeights == null || this.inlineTags[tag][0] > this.lineHeights.length - 1) {
               this.lines.addElement("");
               this.lineHeights = GameUtil.appendShort(this.lineHeights, lineHeight);
            }
         }
      }

      // Example: line heights 12, 16, 12 give offsets 0, 12, 28 and a content height of 40.
      this.lineOffsets = new short[this.lineHeights.length];

      for(int line = 1; line < this.lineOffsets.length; ++line) {
         this.lineOffsets[line] = (short)(this.lineOffsets[line - 1] + this.lineHeights[line - 1]);
      }

      // No scrollbar is made in measuring mode, since bounds[3] is still -1 there.
      if(this.lineOffsets[this.lineOffsets.length - 1] + this.lineHeights[this.lineHeights.length - 1] > this.bounds[3] && this.bounds[3] > 0) {
         this.scrollbar = new Scrollbar();
      }

      this.ready = true;
      this.bounds[2] = (short)width;
      if(this.bounds[3] == -1) {
         this.bounds[3] = (short)(this.lineOffsets[this.lineOffsets.length - 1] + this.lineHeights[this.lineHeights.length - 1]);
      }

      this.firstLine = 0;
      // lastLine is set one past the last line index, so paint covers every line.
      this.lastLine = (short)this.lineOffsets.length;
      if(this.clipBounds == null) {
         this.clipBounds = new short[]{0, 0, com.lanmera.game.GameCanvas.screenWidth, com.lanmera.game.GameCanvas.screenHeight};
      }

   }

   public final void setBounds(short[] bounds) {
      this.bounds = bounds;
   }

   public final void setClipBounds(short[] clipBounds) {
      this.clipBounds = clipBounds;
   }

   public final void paintAt(GraphicsPainter painter, short x, short y) {
      this.marginX = 2;
      this.marginY = 2;
      this.paint(painter);
   }

   public final void paint(GraphicsPainter painter) {
      if(!this.ready) {
         return;
      }

      // While the content bottom lies below the box, the counter rises and after 10 calls moves
      // content up 2 px per call. Once the content fits, a positive counter is reset. From then on
      // it counts down, and after 10 more calls it moves back 6 px per call until the offset
      // reaches 0. The counter then resets and the cycle repeats.
      if(this.scrollSpeed >= 0 && this.lineOffsets[this.lineOffsets.length - 1] + this.lineHeights[this.lineHeights.length - 1] + this.scrollOffset > this.bounds[3]) {
         ++this.scrollSpeed;
         if(this.scrollSpeed > 10) {
            this.scrollOffset -= 2;
         }
      } else if(this.scrollSpeed > 0) {
         this.scrollSpeed = 0;
      } else {
         --this.scrollSpeed;
         if(this.scrollSpeed < -10 && this.scrollOffset < 0) {
            this.scrollOffset += 6;
            if(this.scrollOffset >= 0) {
               this.scrollOffset = 0;
               this.scrollSpeed = 0;
            }
         }
      }

      // Resets the colour each paint so a colour tag from the previous frame does not carry over
      // to untagged text.
      setColor(painter, palette[0], true);
      this.activeLink = -1;

      for(short line = this.firstLine; line < this.lastLine; ++line) {
         // paintAt sets 2 px margins. A direct paint call reuses whatever margins are current, 0
         // at first.
         short x = (short)(this.marginX + this.bounds[0]);
         short y = (short)(this.bounds[1] + this.lineOffsets[line] + this.scrollOffset + this.marginY);
         Object element;
         if((element = this.lines.elementAt(line)) == null) {
            continue;
         }

         String lineText = (String)element;
         // Limits the row vertically to bounds and clipBounds. Horizontally only the screen limits
         // it.
         this.drawClipped(painter, x, y, this.bounds[2], this.lineHeights[line]);
         // addTag keeps at most one row per line, so the first match is the only one.
         short tagIndex = -1;
         if(this.inlineTags != null) {
            for(short index = 0; index < this.inlineTags.length; ++index) {
               if(line == this.inlineTags[index][0]) {
                  tagIndex = index;
                  break;
               }
            }
         }

         if(tagIndex == -1) {
            this.drawText(painter, line, x, y, 0, lineText.length(), lineText);
            continue;
         }

         // Text before the first tag's column is drawn at the line start.
         this.drawText(painter, line, x, y, 0, this.inlineTags[tagIndex][1], lineText);
         // A row holds 1 + 2n entries, so this division gives n tags.
         int tagCount = this.inlineTags[tagIndex].length / 2;
         int offset = this.tagOffsets[tagIndex][2];

         for(int tag = 0; tag < tagCount; ++tag) {
            int code;
            // The mask reads the stored short as unsigned. Codes 20000 to 28000 are images: ids
            // below 50 are drawn from GameResources centred in the row, and larger ids only set a
            // clip. Codes up to 28999 then restore the whole-box clip, and the text after them
            // starts 20 px past the tag's x.
            if((code = this.inlineTags[tagIndex][tag * 2 + 2] & 0xffff) >= 20000 && code < 29000) {
               this.activeLink = -1;
               offset = this.tagOffsets[tagIndex][tag * 2 + 2];
               this.drawClipped(painter, (short)(x + offset), y, (short)16, (short)16);
               if(code <= 28000) {
                  int imageId;
                  if((imageId = code - 20000) < 50) {
                     Sprite sprite = GameResources.getImage(imageId);
                     this.drawClipped(painter, (short)(x + offset), (short)(y + (this.lineHeights[line] - sprite.getImageHeight()) / 2), (short)sprite.getImageWidth(), (short)sprite.getImageHeight());
                     Drawing.drawSprite(painter, sprite, (short)(x + offset), (short)(y + (this.lineHeights[line] - sprite.getImageHeight()) / 2));
                  } else {
                     this.drawClipped(painter, (short)(x + offset), y, (short)20, (short)16);
                  }
               }

               this.drawClipped(painter, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
               offset += 20;
            } else if(code < 20000) {
               this.activeLink = -1;
               offset = this.tagOffsets[tagIndex][tag * 2 + 2];
               painter.setColor(palette[code - 10000]);
               if(code - 10000 == 0) {
                  this.setColor(painter, palette[this.inlineTags[tagIndex][tag * 2 + 2] - 10000], true);
               } else {
                  this.setColor(painter, palette[this.inlineTags[tagIndex][tag * 2 + 2] - 10000], false);
               }
            } else if(code >= 29000) {
               // The link id stays in activeLink until another image or colour tag, or the next
               // paint, resets it.
               this.activeLink = code - 29000;
               offset = this.tagOffsets[tagIndex][tag * 2 + 2];
            }

            // After the last tag, the loop exits without drawing text. The trailing segment is
            // handled below the loop.
            if(tag == tagCount - 1) {
               break;
            }

            // Draws the characters from this tag's column up to the next tag's column, starting at
            // this tag's x.
            this.drawText(painter, line, (short)(x + offset), y, this.inlineTags[tagIndex][tag * 2 + 1], this.inlineTags[tagIndex][2 * (tag + 1) + 1], lineText);
         }

         // Draws any text after the last tag column, from that tag's x.
         --tagCount;
         if(this.inlineTags[tagIndex][tagCount * 2 + 1] < lineText.length()) {
            this.drawText(painter, line, (short)(x + offset), y, this.inlineTags[tagIndex][tagCount * 2 + 1], lineText.length(), lineText);
         }
      }

      // step = |velocity| / (2 * speedDivisor), capped at 50, and the move is step / 5 in the
      // velocity's direction. Example: velocity -300 with speedDivisor 3 gives divisor 6, step 50
      // and a move of -10. The velocity then shrinks by (divisor - 1) / divisor, from 300 to 250,
      // and integer division eventually brings it to 0.
      if(this.flingVelocity != 0) {
         int direction = this.flingVelocity / GameUtil.absValue(this.flingVelocity);
         int divisor = 2 * com.lanmera.game.GameCanvas.speedDivisor;
         int step;
         if((step = GameUtil.absValue(this.flingVelocity) / divisor) > 50) {
            step = 50;
         }

         int delta = step * direction / 5;
         int newOffset;
         // Content cannot move below its top position.
         if((newOffset = this.scrollOffset + delta) >= 0) {
            newOffset = 0;
         }

         // Stops the content's bottom from rising above the box's bottom.
         if(this.lineOffsets[this.lineOffsets.length - 1] + this.lineHeights[this.lineHeights.length - 1] + newOffset <= this.bounds[3]) {
            newOffset = this.bounds[3] - (this.lineOffsets[this.lineOffsets.length - 1] + this.lineHeights[this.lineHeights.length - 1]);
         }

         this.scrollOffset = newOffset;
         this.flingVelocity = GameUtil.absValue(this.flingVelocity) * (divisor - 1) / divisor * direction;
      }
   }

   /**
    * Cuts columns start to end - 1 from the stored line. Example: start 3, end 7 gives four
    * characters.
    */
   private void drawText(GraphicsPainter painter, short line, short x, short y, int start, int end, String text) {
      Drawing.drawText(painter, ((String)this.lines.elementAt(line)).substring(start, end), x, y);
   }

   private void setColor(GraphicsPainter painter, int color, boolean primary) {
      painter.setColor(color);
   }

   /**
    * Key 13 scrolls toward the top and key 17 toward the end, each by GameUtil.fontHeight pixels,
    * with the same clamps as a fling.
    */
   public final void scrollBy(int key) {
      // Keys are ignored when layout made no scrollbar, that is, when the content fits the box.
      if(this.scrollbar != null) {
         if(key == 13) {
            if(this.scrollOffset < 0) {
               this.scrollOffset += GameUtil.fontHeight;
               if(this.scrollOffset > 0) {
                  this.scrollOffset = 0;
               }
            }
         } else if(key == 17) {
            this.scrollOffset -= GameUtil.fontHeight;
            if(this.lineOffsets[this.lineOffsets.length - 1] + this.lineHeights[this.lineHeights.length - 1] + this.scrollOffset <= this.bounds[3]) {
               this.scrollOffset = this.bounds[3] - (this.lineOffsets[this.lineOffsets.length - 1] + this.lineHeights[this.lineHeights.length - 1]);
            }
         }

      }
   }

   /**
    * Trims the row vertically to bounds and then clipBounds, clamps both axes to the screen, and
    * sets the clip. Returns false without changing the clip when the row starts below either
    * bottom edge. Example: bounds y 100, height 50 and a row at y 90, height 16 give y 100, height
    * 6.
    */
   private boolean drawClipped(GraphicsPainter painter, short x, short y, short width, short height) {
      if(y < this.bounds[1]) {
         height -= this.bounds[1] - y;
         y = this.bounds[1];
      }

      short boundsHeight = this.bounds[3];
      if(y > this.bounds[1] + boundsHeight) {
         return false;
      }

      if(y + height > this.bounds[1] + boundsHeight) {
         height = (short)(this.bounds[1] + boundsHeight - y);
      }

      if(y < this.clipBounds[1]) {
         height -= this.clipBounds[1] - y;
         y = this.clipBounds[1];
      }

      if(y > this.clipBounds[1] + this.clipBounds[3]) {
         return false;
      }

      if(y + height > this.clipBounds[1] + this.clipBounds[3]) {
         height = (short)(this.clipBounds[1] + this.clipBounds[3] - y);
      }

      int clipHeight = height;
      int clipWidth = width;
      short clipY = y;
      short clipX = x;
      if(clipX < 0) {
         clipWidth += clipX;
         clipX = 0;
      }

      if(clipY < 0) {
         clipHeight += clipY;
         clipY = 0;
      }

      if(clipX + clipWidth > com.lanmera.game.GameCanvas.screenWidth) {
         clipWidth = com.lanmera.game.GameCanvas.screenWidth - clipX;
      }

      if(clipY + clipHeight > com.lanmera.game.GameCanvas.screenHeight) {
         clipHeight = com.lanmera.game.GameCanvas.screenHeight - clipY;
      }

      if(clipWidth >= 0 && clipHeight >= 0) {
         painter.setClip(clipX, clipY, clipWidth, clipHeight);
      } else {
         painter.setClip(0, 0, 0, 0);
      }

      return true;
   }

   private static short[][] addTag(short line, short column, short value, short[][] tags) {
      if(tags != null) {
         short found = -1;

         for(short index = 0; index < tags.length; ++index) {
            if(line == tags[index][0]) {
               found = index;
               break;
            }
         }

         if(found != -1) {
            short[] entry = new short[tags[found].length + 2];
            System.arraycopy(tags[found], 0, entry, 0, tags[found].length);
            entry[tags[found].length] = column;
            entry[tags[found].length + 1] = value;
            tags[found] = entry;
            return tags;
         } else {
            short[][] grown = new short[tags.length + 1][];
            System.arraycopy(tags, 0, grown, 0, tags.length);
            grown[tags.length] = new short[]{line, column, value};
            return grown;
         }
      } else {
         return new short[][]{{line, column, value}};
      }
   }

}
