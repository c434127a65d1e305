package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer extends Grid
{
	/**
	 *
	 * Instance variables
	 *
	 */
	private int tileWidth, tileHeight, rows, cols;
	/**
	 * One byte per cell, row-major.
	 */
	private byte[] tiles;
	private Image tileset;

//____________________________________________________________________________
//                         ** CONSTRUCTOR **
//____________________________________________________________________________

	TileLayer(int columns, int rows, Image tileset, int tileWidth, int tileHeight)
	{
		super(columns*tileWidth, rows*tileHeight);
		this.cols = columns;
		this.rows = rows;
		this.tileset = tileset;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		// Initialize tiles buffer
		tiles = new byte[columns*rows];
	}

//____________________________________________________________________________
//                        ** PUBLIC METHODS **
//____________________________________________________________________________

	final void setTile(int col, int row, int tileIndex) { tiles[row*cols+col] = (byte) tileIndex; }

//____________________________________________________________________________

	/**
	 * Draws the visible tiles
	 */
	public final void drawTiles(Graphics g)
	{
		// Use exact coordinates
		int x, y, left = getX(), top = getY();

		// The masks assume power-of-two tile sizes; e.g. top=37 with 16 px tiles starts at y=-5 on
		// row 2.
		if (getHeight() >= GameScreen.world.viewHeight)
		{
			// Layer fills the view: start at the partial top row
			y = -(top & tileHeight-1);
		}
		else
		{
			// Shorter layer: align it with the bottom of the view
			y = GameScreen.world.viewHeight - getHeight();
			// A layer shorter than the view is drawn from its first row, ignoring vertical scroll.
			top = 0;
		}

		int col;
		int row = (top - (top & tileHeight-1)) / tileHeight;	// Row index, rounded down like y

		// Loop through rows
		for (; y < GameScreen.world.viewHeight; y += tileHeight)
		{
			// Only rows are bounds-checked; left must keep every drawn column below cols.
			col = left / tileWidth;

			// Loop through columns
			for (x = -(left & tileWidth-1); x < GameScreen.world.viewWidth; x += tileWidth)
			{
				int index;

				// If row is in bounds
				if (row >= 0 && row < rows)
					index = tiles[row*cols + col]&0x0ff;
				else
					index = 0;

				// If not a blank space
				if (index != 0)
				{
					// Stored values are 1-based and read unsigned, 0 being empty, so up to 255
					// tiles laid out 8 per tileset row; e.g. value 11 is index 10, column 2, row
					// 1.
					index--;
					g.setClip(GameScreen.world.viewOffsetX+x, GameScreen.world.viewOffsetY+y,
								tileWidth, tileHeight);

					// Draw the tileset so that the wanted tile falls in the clip
					g.drawImage(tileset, GameScreen.world.viewOffsetX+x-(index&7)*tileWidth,
							GameScreen.world.viewOffsetY+y-(index/8)*tileHeight,
							Graphics.TOP|Graphics.LEFT);
				}
				// Advance column index
				col++;
			}
			// Advance row index
			row++;
		}
		// Restore canvas clipping
		g.setClip(GameScreen.world.viewOffsetX, GameScreen.world.viewOffsetY,
					GameScreen.world.viewWidth, GameScreen.world.viewHeight);
	}
}
