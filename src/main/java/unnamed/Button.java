package unnamed;

public class Button extends Widget
{
  private byte kind2 = 0;
  public TextBox frame = null;
  private short timer = -1;
  private boolean animating = false;
  private int paddingX = 0;
  private int paddingY = 0;
  private byte animFrame = -1;
  private short x2 = 0;
  private short y2 = 0;
  private short width2 = 0;
  private short height2 = 0;

  /**
   * frame is created once and reused. Type 1 adds a 2 px inset and starts the opening animation,
   * and margin 1 forces x to 0.
   */
  public final void setup(String text, int px, int py, int pw, int ph, int margin, byte buttonType)
  {
    if (this.frame == null)
      this.frame = new TextBox();
    this.kind2 = buttonType;
    this.paddingX = 0;
    this.paddingY = 0;

    if (this.kind2 != 0)
    {
      if (this.kind2 == 1)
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
    // ph -1 means the height follows the laid-out text plus twice paddingY.
    if (ph == -1)
    {
      this.frame.layout(text, textWidth, -1);
    }
    else
    {
      textHeight = ph - this.paddingY * 2;
      this.frame.layout(text, textWidth, textHeight);
    }

    this.x2 = (short)px;
    this.y2 = (short)py;
    this.width2 = (short)pw;
    if (ph == -1)
      this.height2 = (short)(this.frame.bounds[3] + (this.paddingY << 1));
    else
      this.height2 = (short)ph;
    // Moves the text frame inside the padding, keeping the size the layout gave it.
    this.frame.setBounds(new short[] { (short)(px + this.paddingX), (short)(py + this.paddingY), this.frame.bounds[2], this.frame.bounds[3] });
  }

  public void paint(GraphicsPainter g)
  {
    if (!this.visible)
      return;
    if (this.animating)
    {
      if (Drawing.drawProgressBar(g, (byte)4, this.x2, this.y2, this.width2, this.height2, (byte)this.animFrame, 60, 3))
      {
        this.animFrame = (byte)(this.animFrame + 1);
        return;
      }
    }
    // A timer of -1 means no limit. Otherwise it counts down one per paint and hides the button at
    // 0.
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
    // Type 0 fills black, type 1 draws a white rounded box with a shadow, and other types draw
    // only the text.
    if (this.kind2 == 0)
      Drawing.fillFrame(g, this.x2, this.y2, this.width2, this.height2, 0);
    else
      if (this.kind2 == 1)
      {
        Drawing.fillRoundFrame(g, this.x2 + 2, this.y2 + 2, this.width2, this.height2, 2236962);
        Drawing.fillRoundFrame(g, this.x2, this.y2, this.width2, this.height2, 16777215);
      }
    if (this.frame != null)
      this.frame.paint(g);
  }

  /**
   * Keys scroll the text frame; the result is always true.
   */
  public boolean accepts(int keyCode, int gameAction)
  {
    if (this.frame != null)
      this.frame.scrollBy(keyCode);
    return true;
  }
}
