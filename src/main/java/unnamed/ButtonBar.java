/*
 * Holds one soft-key code for each bottom corner of the screen and paints a label for each code it
 * knows. setKeys or the public fields set the codes, and getKey reads them back by side. paint
 * reads the codes again on every call, so a change shows on the next paint.
 */
package unnamed;

import com.lanmera.game.GameCanvas;

public final class ButtonBar
{
    /**
     * Left code. paint shows a label only for the values 1, 3 or 6; any other value leaves the
     * corner empty.
     */
    public byte leftKey;
    public byte rightKey;

    public ButtonBar(Navigator navigator)
    {
        // leftKey keeps its default of 0, so a new bar shows no labels until setKeys runs.
        rightKey = 0;
    }

    public final void setKeys(byte left, byte right)
    {
        leftKey = left;
        rightKey = right;
    }

    public final byte getKey(byte side)
    {
        // Side 0 is the left key and side 1 the right key; any other side gives 0.
        if(side == 0)
            return leftKey;
        if(side == 1)
            return rightKey;
        else
            return 0;
    }

    /**
     * Labels sit 2 pixels from the screen edges, with their line at screenHeight - fontHeight - 2.
     */
    public final void paint(GraphicsPainter painter)
    {
        Drawing.clearScreen(painter);
        if(leftKey == 1)
            Drawing.drawTextWithOutline(painter, "\u83DC\u5355", 2, (GameCanvas.screenHeight - GameUtil.fontHeight) - 2, 0xff0000, 2);
        else
        if(leftKey == 3)
            Drawing.drawTextWithOutline(painter, "\u786E\u5B9A", 2, (GameCanvas.screenHeight - GameUtil.fontHeight) - 2, 0xff0000, 2);
        else
        if(leftKey == 6)
            Drawing.drawTextWithOutline(painter, "\u5F00\u542F", 2, (GameCanvas.screenHeight - GameUtil.fontHeight) - 2, 0xff0000, 2);
        // The right label is right-aligned: its x is screenWidth minus the text width minus 2.
        if(rightKey == 2)
            Drawing.drawTextWithOutline(painter, "\u8FD4\u56DE", (GameCanvas.screenWidth - FontManager.getStringWidth("\u8FD4\u56DE")) - 2, (GameCanvas.screenHeight - GameUtil.fontHeight) - 2, 0xff0000, 2);
        else
        if(rightKey == 7)
            Drawing.drawTextWithOutline(painter, "\u5173\u95ED", (GameCanvas.screenWidth - FontManager.getStringWidth("\u5173\u95ED")) - 2, (GameCanvas.screenHeight - GameUtil.fontHeight) - 2, 0xff0000, 2);
    }
}
