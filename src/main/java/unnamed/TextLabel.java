/*
 * Fills the whole screen and draws the text centred on it both ways, ignoring the widget's own
 * position.
 */
package unnamed;

import com.lanmera.game.GameCanvas;

public final class TextLabel extends Widget
{
  public String text = null;

  public final void paint(GraphicsPainter g)
  {
    Drawing.fillFrame(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
    Drawing.setColor(g, 16777215);
    Drawing.drawText(g, this.text, (GameCanvas.screenWidth - FontManager.getStringWidth(this.text)) / 2, (GameCanvas.screenHeight - GameUtil.fontHeight) / 2);
  }
}
