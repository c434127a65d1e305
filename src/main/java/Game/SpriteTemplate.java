/*
 * Pairs an image ID with a frame-data ID and loads both on demand. TABLE maps an index to a
 * template or null. load reads the image through GameScreen.loadImage and the data through
 * Sprite.loadData only while no image is held. createSprite passes both references to a new
 * Sprite, so sprites made from one template share them. unload drops both, and the next load reads
 * them again.
 */
package Game;

import javax.microedition.lcdui.Image;

public final class SpriteTemplate
{
	/**
	 *
	 * Instance variables
	 *
	 */
	protected Image image;
	/**
	 * Frame, keyframe and animation table in the layout Sprite reads; it is null until load.
	 */
	public int[] frameData;

	public final int spriteId;
	public final int dataId;

	// Table
	public static final SpriteTemplate[] TABLE =

	{

	null, null, null, null, null, null, null, null, null,
	null, null, null, null, null, null, null, null, null,

	new SpriteTemplate(112, 78),
	new SpriteTemplate(113, 79),
	new SpriteTemplate(114, 80),
	new SpriteTemplate(115, 81),
	new SpriteTemplate(116, 82),
	new SpriteTemplate(117, 83),
	new SpriteTemplate(118, 84),
	new SpriteTemplate(120, 86),
	new SpriteTemplate(121, 87),
	new SpriteTemplate(123, 89),
	new SpriteTemplate(122, 88),
	new SpriteTemplate(124, 90),
	null,
	null,
	null,
	null,
	};

//____________________________________________________________________________
//                        ** CONSTRUCTOR **
//____________________________________________________________________________

	public SpriteTemplate(int imageID, int dataID)
	{
		spriteId = imageID; dataId = dataID;
	}

//____________________________________________________________________________
//                        ** PUBLIC METHODS **
//____________________________________________________________________________

	// Buffer image and framedata

	public final void load()
	{
		// Only image is checked; load sets both fields together and unload clears both together.
		if (image == null)
		{
			image = GameScreen.loadImage(spriteId);
			frameData = Sprite.loadData(dataId);
		}
	}

//____________________________________________________________________________

	public final void unload() { image = null; frameData = null; }

//____________________________________________________________________________

	public final Sprite createSprite() { return new Sprite(image, frameData); }
}
