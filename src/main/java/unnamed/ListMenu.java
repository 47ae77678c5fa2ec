/*
 * Each item is a filled round box with its label centred in it, and a pulsing highlight is drawn
 * behind the selected item. Mode 0 always draws nine cells, while the other modes draw count
 * items. In the list modes, action 18 sends the selected entry of values to the owner's screen.
 * Every action is then passed on to Widget.accepts, and its result is returned.
 */
package unnamed;

import com.lanmera.game.GameCanvas;

/**
 * Selection menu drawn as a 3x3 grid in mode 0 or as a vertical list otherwise.
 */
public final class ListMenu extends Widget
{
  /**
   * Number of items drawn and navigated in modes 1 to 3; mode 0 ignores it.
   */
  public byte count = 0;
  public byte mode = 0;
  /**
   * When non-null, this needs an entry for each drawn item, which means nine in mode 0.
   */
  public String[] labels = null;
  public short[] values = null;

  public ListMenu(byte count)
  {
    this.mode = 3;
  }

  public final void paint(GraphicsPainter g)
  {
    Drawing.clipRectToScreen(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    Drawing.fillRoundFrame(g, this.x, this.y, this.width, this.height, 3476747);
    switch (this.mode)
    {
    case 0:
      // Column col starts at x + col * itemWidth + 10 * (col + 1), which leaves a 10-pixel gap
      // before each cell: with itemWidth 40, column 2 starts at x + 110. Rows follow the same
      // rule.
      for (int row = 0; row < 3; row++)
        for (int col = 0; col < 3; col++)
        {
          if (this.selectedIndex == col + row * 3)
            if (GameCanvas.frameCount % 10 > 4)
              Drawing.fillRoundFrame(g, this.x + col * this.itemWidth + 10 * (col + 1) - 2, row * this.itemHeight + this.y + 10 * (row + 1) - 2, this.itemWidth + 4, this.itemHeight + 4, 16776646);
            else
              Drawing.fillRoundFrame(g, this.x + col * this.itemWidth + 10 * (col + 1) - 4, row * this.itemHeight + this.y + 10 * (row + 1) - 4, this.itemWidth + 8, this.itemHeight + 8, 16776646);
          drawItem(g, this.x + col * this.itemWidth + 10 * (col + 1), row * this.itemHeight + this.y + 10 * (row + 1), this.itemWidth, this.itemHeight, col + row * 3);
        }
      break;
    case 1:
      // Items sit itemHeight + 5 apart below a 5-pixel top gap: with itemHeight 20, item 2 sits at
      // y + 55.
      for (int i = 0; i < this.count; i++)
      {
        if (this.selectedIndex == i)
          if (GameCanvas.frameCount % 10 > 4)
            Drawing.fillRoundFrame(g, this.x - 1 + 10, this.y + 5 + this.itemHeight * i + i * 5 - 1, this.itemWidth + 2, this.itemHeight + 2, 16776646);
          else
            Drawing.fillRoundFrame(g, this.x - 2 + 10, this.y + 5 + this.itemHeight * i + i * 5 - 2, this.itemWidth + 4, this.itemHeight + 4, 16776646);
        drawItem(g, this.x + 10, this.y + 5 + this.itemHeight * i + i * 5, this.itemWidth, this.itemHeight, i);
      }
      break;
    // Modes 2 and 3 differ from mode 1 only in indent, placing items at x + 2 instead of x + 10.
    case 2:
    case 3:
      for (int i = 0; i < this.count; i++)
      {
        if (this.selectedIndex == i)
          if (GameCanvas.frameCount % 10 > 4)
            Drawing.fillRoundFrame(g, this.x + 1, this.y + 5 + this.itemHeight * i + i * 5 - 1, this.itemWidth + 2, this.itemHeight + 2, 16776646);
          else
            Drawing.fillRoundFrame(g, this.x, this.y + 5 + this.itemHeight * i + i * 5 - 2, this.itemWidth + 4, this.itemHeight + 4, 16776646);
        drawItem(g, this.x + 2, this.y + 5 + this.itemHeight * i + i * 5, this.itemWidth, this.itemHeight, i);
      }
    }
  }

  private void drawItem(GraphicsPainter g, int sx, int sy, int w, int h, int value)
  {
    Drawing.fillRoundFrame(g, sx, sy, w, h, 14981445);
    if (this.labels != null)
    {
      Drawing.drawColoredText(g, this.labels[value], sx + w / 2 - FontManager.getStringWidth(this.labels[value]) / 2, sy + h / 2 - GameUtil.fontHeight / 2, 0);
    }
  }

  public final boolean accepts(int action, int keyCode)
  {
	  // Actions 13 and 17 step by 3 and wrap within the same column: from 1, action 13 gives -2
	  // and then 7. Actions 12 and 15 step by 1 and wrap across the whole range 0 to 8.
	  if ( this.mode == 0 ) {
		  switch ( action ) {
		  case 13:
			  this.selectedIndex = (short)( this.selectedIndex - 3 );
			  if ( this.selectedIndex < 0 )
				  this.selectedIndex = ( short )( this.selectedIndex + 9 );
			  break;
		  case 17:
			  this.selectedIndex = (short)( this.selectedIndex + 3 );
			  if ( this.selectedIndex > 8 )
				  this.selectedIndex = ( short )( this.selectedIndex - 9 );
			  break;
		  case 12:
			  this.selectedIndex = (short)( this.selectedIndex - 1 );
			  if ( this.selectedIndex < 0 )
				  this.selectedIndex = 8;
			  break;
		  case 15:
			  this.selectedIndex = (short)( this.selectedIndex + 1 );
			  if ( this.selectedIndex > 8 )
				  this.selectedIndex = 0;
			  break;
		  }
	  } else {
		  // In the list modes only 13 and 17 move the selection, and they wrap between 0 and count
		  // - 1.
		  switch ( action ) {
		  case 13:
			  this.selectedIndex = ( short )( this.selectedIndex - 1 );
			  if ( this.selectedIndex < 0 )
				  this.selectedIndex = ( short )( this.count - 1 );
			  break;
		  case 17:
			  this.selectedIndex = ( short )( this.selectedIndex + 1 );
			  if ( this.selectedIndex > this.count - 1 )
				  this.selectedIndex = 0;
			  break;
		  case 18:
			  this.owner.screen.onKey( this.values[this.selectedIndex] , this );
		  }
	  }
	  return super.accepts( action , keyCode );
  }
}
