/*
 * Holds the widgets shown over the game scene and paints them each frame: sprites first, then
 * overlays, then the ButtonBar. addSprite makes this navigator the widget's owner, which lets the
 * widget reach the current screen. Each pass paints widgets, drops any that are marked focusable,
 * and copies the last sprite's kind and state into the ButtonBar keys. With no widgets the keys go
 * back to the scene id and 0. setGame must run before render, because render reads game and
 * renderer.
 */
package unnamed;

import java.util.Vector;

import com.lanmera.game.GameCanvas;
import com.lanmera.game.GameScene;

public final class Navigator {

	public ButtonBar	renderer;
	public Vector		sprites;
	public Screen		screen;
	public Vector		history;
	public GameScene	game;
	public Vector		overlays;

	public Navigator( ) {
		this.renderer = null;
		this.sprites = new Vector();
		this.screen = null;
		this.history = new Vector();
		this.game = null;
		this.overlays = new Vector();
	}

	/**
	 * The debug flag makes widget actions go to a DebugScreen instead of a CommandHandler.
	 */
	public final void setGame( GameScene game , boolean debug ) {
		this.game = game;
		if (debug)
			this.screen = new DebugScreen(this);
		else
			this.screen = new CommandHandler( this );
		this.renderer = new ButtonBar( this );
	}

	public final boolean isEmpty( ) {
		if (this.sprites.size() == 0)
				return true;
		else
				return false;
	}

	public final void render( GraphicsPainter painter ) {
		if (this.sprites.size() > 0) {
				renderList(painter, -1, this.sprites);
		}
		if (this.overlays.size() > 0)
				renderList(painter, 0, this.overlays);
		if ((this.sprites.size() == 0)
						&& (this.overlays.size() == 0)
						&& ((this.renderer.leftKey != this.game.sceneId) || (this.renderer.rightKey != 0)))
				this.renderer.setKeys(this.game.sceneId, (byte)0);
		this.renderer.paint(painter);
	}

	private void renderList( GraphicsPainter painter , int start , Vector v ) {
		Widget objs = null;
		Vector vec = null;
		if (start < 0)
				start = 0;
		for ( int i = start ; i < v.size() ; i++ ) {
				objs = (Widget)v.elementAt(i);
				// Both callers pass a start that becomes 0, so widgets are painted only while the
				// list holds fewer than 10.
				if (start > v.size() - 10) {
						objs.paint(painter);
						if (i == this.sprites.size() - 1)
								if ((objs.kind != this.renderer.leftKey)
												|| (objs.state != this.renderer.rightKey))
										this.renderer.setKeys(objs.kind, objs.state);
				}
				// A focusable widget leaves the list during this pass, so a ChoiceGrid disappears
				// once it has handled action 18.
				if (objs.focusable == true) {
						vec = v;
						if (objs != null)
								synchronized(vec) {
										vec.removeElement(objs);
										// the next widget has moved into this place
										i--;
								}
				}
		}
	}

	public final void addSprite( Widget w ) {
		w.owner = this;
		Vector vec = this.sprites;
		synchronized(vec) {
				vec.addElement(w);
		}
	}

	public final void removeLast( ) {
		Vector vec = this.sprites;
		synchronized(vec) {
				if (this.sprites.size() > 0) {
						this.sprites.removeElementAt(this.sprites.size() - 1);
				}
		}
	}

	public final void showChoice( String title , String text , String[] choices , short[] actions ) {
		ChoiceGrid grid = new ChoiceGrid();
		grid.label = title;
		grid.kind3 = 0;
		// Only 1 to 4 choices set a shape: 1 or 2 choices sit in one row, 3 stack in one column,
		// and 4 form a 2x2 grid.
		int rows = 1;
		if (choices.length == 1) {
				rows = 1;
				grid.rows = 1;
				grid.columns = 1;
		} else {
				if (choices.length == 2) {
						rows = 1;
						grid.rows = 1;
						grid.columns = 2;
				} else {
						if (choices.length == 3) {
								rows = 3;
								grid.rows = 3;
								grid.columns = 1;
						} else {
								if (choices.length == 4) {
										rows = 2;
										grid.rows = 2;
										grid.columns = 2;
								}
						}
				}
		}
		grid.reserved = 6;
		grid.cellMargin = 6;
		// Cell height is one text line plus 18. With fontHeight 14 that is 14 + 12 + 6 = 32.
		int perItem = GameUtil.fontHeight + (grid.reserved << 1) + grid.cellMargin;
		int fh = perItem * rows;
		// This first layout lets the text take its natural height at the inset width, so that
		// height can be compared with the room left on screen.
		grid.setup(text, GameCanvas.screenWidth / 10 + 8, GameCanvas.screenHeight / 16, (GameCanvas.screenWidth * 4) / 5 - 16, -1, 3, (byte)4);
		// Panel height besides the text: the grid rows plus 20, plus a label line and 4 more when
		// a label is set. With 2 rows of 32 and fontHeight 14, that is 64 + 20 + 18 = 102.
		int gridTop = fh + 16 + 4 + GameUtil.fontHeight + 4;
		if (grid.label == null)
				gridTop = fh + 16 + 4;
		// If the text would push the panel past seven eighths of the screen, it is laid out again
		// at a fixed height: on a 320-pixel screen with gridTop 102, the text gets 178.
		int maxFrameH = GameCanvas.screenHeight * 7 / 8 - gridTop;
		int gridH;
		if (maxFrameH < grid.frame.bounds[3]) {
				grid.setup(text, GameCanvas.screenWidth / 10 + 8, GameCanvas.screenHeight / 16, (GameCanvas.screenWidth * 4) / 5 - 16, maxFrameH, 3, (byte)4);
				gridH = maxFrameH;
		} else {
				gridH = grid.frame.bounds[3];
		}
		grid.left = GameCanvas.screenWidth / 10;
		grid.panelWidth = (GameCanvas.screenWidth * 4) / 5;
		grid.panelHeight = gridTop + gridH;
		// Centres the panel vertically. The text box is then placed 8 pixels in from the panel
		// corner, below the label line when there is one, and the grid starts 4 pixels under the
		// text.
		grid.top = (GameCanvas.screenHeight - grid.panelHeight) / 2;
		if (grid.label == null) {
				grid.frame.setBounds(new short[] { (short)(( short)grid.left + 8) , (short)(( short)grid.top + 8) , grid.frame.bounds[2] , grid.frame.bounds[3] });
				grid.gridY = grid.top + 8 + grid.frame.bounds[3] + 4;
		} else {
				grid.gridY = grid.top + 8 + 8 + GameUtil.fontHeight + grid.frame.bounds[3] + 4;
				grid.frame.setBounds(new short[]{ (short)(( short)grid.left + 8) , (short)(( short)grid.top + 8 + 8 + GameUtil.fontHeight) , grid.frame.bounds[2] , grid.frame.bounds[3] });
		}
		grid.gridX = grid.left + 8;
		grid.cellWidth = (grid.panelWidth - 16) / grid.columns;
		grid.cellHeight = perItem;
		grid.actions = actions;
		grid.labels = choices;
		addSprite(grid);
	}

}
