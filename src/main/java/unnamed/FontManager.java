/*
 * Keeps one shared Font in a lazily created singleton. getInstance must run before the static
 * measuring methods, because they read instance.font directly.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class FontManager {
   public Font font = null;
   private static FontManager instance = null;

   public static FontManager getInstance(int face, int style, int size) {
      if(instance == null) {
         instance = new FontManager();
      }

      // Each call fetches the system face, plain style, small size font again.
      instance.font = Font.getFont(0, 0, 8);
      return instance;
   }

   public static int getFontHeight() {
      return instance.font.getHeight();
   }

   public static int getStringWidth(String text) {
      return instance.font.stringWidth(text);
   }

   public static int getCharWidth(char ch) {
      return instance.font.charWidth(ch);
   }

}
