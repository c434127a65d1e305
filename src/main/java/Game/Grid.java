package Game;

import javax.microedition.lcdui.Graphics;

/**
 * A layer measured in pixels, drawn from the view position that the tile map gives it.
 */
public abstract class Grid
{
	/**
	 *
	 * Instance variables
	 *
	 */
	private final int width, height;
	/**
	 * The tile map sets the view position; getX and getY return it, not a place of the grid
	 * itself.
	 */
	private int viewX, viewY;

//____________________________________________________________________________
//                         ** CONSTRUCTOR **
//____________________________________________________________________________

	Grid(int width, int height)
	{
		// Width and height are in pixels and fixed for the grid's life.
		this.width = width;
		this.height = height;
	}

//____________________________________________________________________________
//                        ** PUBLIC METHODS **
//____________________________________________________________________________

	public final void setView(int x, int y) { viewX = x; viewY = y; }

	public final int getX() { return viewX; }

	public final int getY() { return viewY; }

	public final int getWidth() { return width; }

	public final int getHeight() { return height; }

//____________________________________________________________________________

	public abstract void drawTiles(Graphics g);
}
