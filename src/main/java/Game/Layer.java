package Game;

import javax.microedition.lcdui.Graphics;

/**
 * What a level draws behind and over its tiles.
 */
abstract class Layer
{
	abstract void load();

	abstract void unload();

	abstract void drawBackground(Graphics g);

	abstract void drawScore(Graphics g);
}
