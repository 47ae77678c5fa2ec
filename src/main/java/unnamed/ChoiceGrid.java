/*
 * A panel with an optional label line, a wrapped message and a grid of choice cells;
 * Navigator.showChoice fills in the panel and grid geometry. paint draws the panel frames, lets
 * Button.paint draw the message, then draws the label and each cell with its centred text, and the
 * selected cell pulses. accepts moves the selection. On action 18 it sends the selected action
 * code to the owner's screen and marks itself focusable, so Navigator removes it from its list on
 * the next render pass.
 */
package unnamed;

import com.lanmera.game.GameCanvas;

public final class ChoiceGrid extends Button
{
  public byte kind3 = 0;
  private byte flag = 0;
  private byte selected = 0;
  public byte cellMargin = 10;
  private byte cellPadding = 5;
  public byte reserved = 20;
  /**
   * Drawn at the panel's top left only when it is a non-null String; a short[] value is skipped.
   */
  public Object label = null;
  /**
   * Must hold a String[] with at least rows * columns entries; entry row * columns + col labels
   * that cell.
   */
  public Object labels = null;
  private Object extraData = null;

  public int left = 0;
  public int top = 0;
  public int panelWidth = 0;
  public int panelHeight = 0;
  public byte columns = 0;
  public byte rows = 0;
  public int gridX = 0;
  public int gridY = 0;
  public int cellWidth = 0;
  public int cellHeight = 0;

  private byte openFrame = 0;

  /**
   * Indexed like labels; needs an entry for every cell that can be selected.
   */
  public short[] actions = null;

  public final void paint(GraphicsPainter g)
  {
    // While the opening animation reports true, nothing else is drawn and openFrame advances one
    // step per paint.
    if (Drawing.drawProgressBar(g, (byte)0, this.left, this.top, this.panelWidth, this.panelHeight, this.openFrame, 60, 8))
    {
      this.openFrame = (byte)(this.openFrame + 1);
      return;
    }
    Drawing.fillRoundFrame(g, this.left + 3, this.top + 3, this.panelWidth, this.panelHeight, 2236962);
    Drawing.fillRoundFrame(g, this.left, this.top, this.panelWidth, this.panelHeight, 16773120);
    Drawing.fillRoundFrame(g, this.left + 2, this.top + 2, this.panelWidth - 4, this.panelHeight - 4, 16777215);
    // A border one pixel outside the text box bounds, drawn before super.paint puts the text on
    // top of it.
    Drawing.fillRoundFrame(g, this.frame.bounds[0] - 1, this.frame.bounds[1] - 1, this.frame.bounds[2] + 2, this.frame.bounds[3] + 2, 13421772);
    super.paint(g);
    int cellX;
    if ((this.label != null) && (!(this.label instanceof short[])))
    {
      String text = (String)this.label;
      cellX = this.left + 6;
      int textY = this.top + 8;
      Drawing.clipRectToScreen(g, this.left, this.top, this.panelWidth, this.panelHeight);
      Drawing.setColor(g, 0);
      Drawing.drawText(g, text, cellX, textY);
    }

    String[] lines = (String[])this.labels;
    cellX = 0;
    int cellY = 0;
    int textW = 0;
    for (int row = 0; row < this.rows; row++)
    {
      for (int col = 0; col < this.columns; col++)
      {
        Drawing.clipRectToScreen(g, this.left, this.top, this.panelWidth, this.panelHeight);
        // Cell slots are cellWidth apart and shifted right by half of cellPadding; each drawn cell
        // is cellPadding narrower and cellMargin shorter than its slot.
        cellX = this.gridX + this.cellWidth * col + this.cellPadding / 2;
        cellY = this.gridY + row * this.cellHeight;

        int idx = row * this.columns + col;
        if (idx == this.selected)
        {
          // The selected cell pulses: for 3 of every 10 frames it is drawn one pixel larger on
          // each side.
          if (GameCanvas.frameCount % 10 < 3)
          {
            Drawing.fillRoundFrame(g, cellX + 1, cellY + 1, this.cellWidth - this.cellPadding + 3, this.cellHeight - this.cellMargin + 3, 6710886);
            Drawing.fillRoundFrame(g, cellX - 1, cellY - 1, this.cellWidth - this.cellPadding + 2, this.cellHeight - this.cellMargin + 2, 13395456);
          }
          else
          {
            Drawing.fillRoundFrame(g, cellX + 2, cellY + 2, this.cellWidth - this.cellPadding, this.cellHeight - this.cellMargin, 6710886);
            Drawing.fillRoundFrame(g, cellX, cellY, this.cellWidth - this.cellPadding, this.cellHeight - this.cellMargin, 13395456);
          }
        }
        else
        {
          Drawing.fillRoundFrame(g, cellX + 2, cellY + 2, this.cellWidth - this.cellPadding, this.cellHeight - this.cellMargin, 6710886);
          Drawing.fillRoundFrame(g, cellX, cellY, this.cellWidth - this.cellPadding, this.cellHeight - this.cellMargin, 6724095);
        }
        Drawing.clipRectToScreen(g, this.left, this.top, this.panelWidth, this.panelHeight);
        textW = FontManager.getStringWidth(lines[(row * this.columns + col)]);
        // Centres the text in the drawn cell: with cellWidth 100, cellPadding 5 and a text 35
        // wide, the text starts 30 pixels in.
        cellX += (this.cellWidth - this.cellPadding - textW) / 2;
        cellY += (this.cellHeight - this.cellMargin - GameUtil.fontHeight) / 2;
        Drawing.drawTextWithOutline(g, lines[(row * this.columns + col)], cellX, cellY, 0xFF0000, 2);
      }
    }
  }

  public final boolean accepts(int action, int keyCode)
  {
    // Row and column come from the flat index, and moves clamp at the edges instead of wrapping.
    // With 2 columns and selected 3 (row 1, column 1), action 12 gives column 0, so selected
    // becomes 2.
    int col = this.selected % this.columns;
    int row = this.selected / this.columns;
    if (action == 12)
    {
      col--;
      if (col < 0)
        col = 0;
    }
    else if (action == 15)
    {
      col++;
      if (col > this.columns - 1)
        col = this.columns - 1;
    }
    else if (action == 13)
    {
      row--;
      if (row < 0)
        row = 0;
    }
    else if (action == 17)
    {
      row++;
      if (row > this.rows - 1)
        row = this.rows - 1;
    }
    this.selected = (byte)(col + row * this.columns);
    if (action == 18)
    {
      this.owner.screen.onKey(this.actions[this.selected], this);
      this.focusable = true;
    }
    return true;
  }
}
