/*
 * Wraps a TextBox in a box: setup lays the text out inside the box's padding, and paint draws any
 * pending opening animation, then the frame, then the text. accepts hands every action to the text
 * box and always returns true. Type 0 draws a flat frame with no padding, type 1 a padded double
 * round frame that opens with the animation, and other types draw only the text.
 */
package unnamed;

public class Button extends Widget
{
  private byte buttonType = 0;
  public TextBox frame = null;
  /**
   * While non-negative, this counts down once per visible paint and hides the button on reaching
   * 0; -1 turns the countdown off.
   */
  private short timer = -1;
  private boolean animating = false;
  private int paddingX = 0;
  private int paddingY = 0;
  private byte animFrame = -1;
  private short boxX = 0;
  private short boxY = 0;
  private short boxWidth = 0;
  private short boxHeight = 0;

  public final void setup(String text, int px, int py, int pw, int ph, int margin, byte buttonType)
  {
    if (this.frame == null)
      this.frame = new TextBox();
    this.buttonType = buttonType;
    this.paddingX = 0;
    this.paddingY = 0;

    if (this.buttonType != 0)
    {
      if (this.buttonType == 1)
      {
        this.paddingX = 2;
        this.paddingY = 2;
        this.animFrame = 0;
        this.animating = true;
      }

    }

    if (margin == 1)
      px = 0;
    int textWidth = pw - this.paddingX * 2;
    int textHeight = 0;
    // A ph of -1 lets the text box choose its own height, and the box grows to fit: with paddingY
    // 2 and a laid-out text height of 30, boxHeight becomes 30 + 4 = 34.
    if (ph == -1)
    {
      this.frame.layout(text, textWidth, -1);
    }
    else
    {
      textHeight = ph - this.paddingY * 2;
      this.frame.layout(text, textWidth, textHeight);
    }

    this.boxX = (short)px;
    this.boxY = (short)py;
    this.boxWidth = (short)pw;
    if (ph == -1)
      this.boxHeight = (short)(this.frame.bounds[3] + (this.paddingY << 1));
    else
      this.boxHeight = (short)ph;
    // Moves the laid-out text inside the padding and keeps the size that layout produced.
    this.frame.setBounds(new short[] { (short)(px + this.paddingX), (short)(py + this.paddingY), this.frame.bounds[2], this.frame.bounds[3] });
  }

  public void paint(GraphicsPainter g)
  {
    if (!this.visible)
      return;
    if (this.animating)
    {
      if (Drawing.drawProgressBar(g, (byte)4, this.boxX, this.boxY, this.boxWidth, this.boxHeight, (byte)this.animFrame, 60, 3))
      {
        this.animFrame = (byte)(this.animFrame + 1);
        return;
      }
    }
    if (this.timer >= 0)
    {
      if (this.timer <= 0)
      {
        this.visible = false;
        return;
      }
      else
        this.timer = (short)(this.timer - 1);
    }
    if (this.buttonType == 0)
      Drawing.fillFrame(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 0);
    else
      if (this.buttonType == 1)
      {
        Drawing.fillRoundFrame(g, this.boxX + 2, this.boxY + 2, this.boxWidth, this.boxHeight, 2236962);
        Drawing.fillRoundFrame(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 16777215);
      }
    if (this.frame != null)
      this.frame.paint(g);
  }

  public boolean accepts(int action, int keyCode)
  {
    if (this.frame != null)
      this.frame.scrollBy(action);
    return true;
  }
}
