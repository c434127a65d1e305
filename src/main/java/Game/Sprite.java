package Game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
	/**
	 *
	 * Instance variables
	 *
	 */
	public Image image;

	private int[] frameData = null;
	public int transform;
	public int frameX, frameY;		// Frame data
	public int frameWidth, frameHeight;
	public int originX, originY;	// Keyframe data

	public int keyframeTotal;
	public int rightOffset, bottomOffset, leftOffset, topOffset;
	public int keyframeStart;
	/**
	 * -1 means no animation is set, so the first setAnimation(0) is not skipped as a repeat.
	 */
	public int animIndex = -1, keyframeIndex = -1;	// Animation data
	public int keyframeCount, keyframeBase;
	public int curX, curY, curFrame;

	public int delay = 0;	// Control data
	public int delayCounter = 0;
	public int pauseLoop = 0, pauseCounter = 0;

	public int mirror;
	private boolean showOnPause = true;
	public boolean visible = true;
	public boolean reverse = false;


	/**
	 *
	 * Constructor
	 *
	 */
	Sprite(Image image, int[] frameData)
	{
		this.image = image;
		// The array is held by reference, so every sprite made from one template reads the same
		// frame data.
		this.frameData = frameData;
	}


	/**
	 *
	 * Load sprite frame data
	 * The data is a count followed by that many shorts:
	 *
	 *		[1]		-> frame table offset
	 *		[3]		-> keyframe offset table
	 *		[4]		-> animation count
	 *		[5]		-> animation offset table
	 *
	 *	Frames:
	 *
	 *		X, Y, W, H
	 *
	 *	Keyframes:
	 *
	 *		2 skipped values, origin X, origin Y, module total,
	 *		bounding box offsets right, bottom, left, top,
	 *		then X offset, Y offset, frame for each module
	 *
	 *	Animations:
	 *
	 *		4 skipped values, keyframe count, (loop << 8) | delay,
	 *		then X, Y, keyframe for each step
	 *
	 */
	public static final int[] loadData(int dataID)
	{
		// Any read failure, including a stream that ends early or a negative count, becomes an
		// unchecked RuntimeException, so no partial data is returned.
		try
		{
			int t;
			DataInputStream dis = GameScreen.openDataStream(dataID);
			int[] frameData = new int[dis.readShort()];
			for (t = 0; t < frameData.length; t++)
				frameData[t] = dis.readShort();
			dis.close();
			return frameData;
		}
		catch (Exception e) { throw new RuntimeException("Unable to load: "+e); }
	}

//____________________________________________________________________________
//                        ** FRAME FUNCTIONS **
//____________________________________________________________________________

	/**
	 * Prepare frame data
	 */
	final void readFrame(int frameIndex)
	{
		// Each frame entry is 4 shorts starting at the offset in frameData[1]; e.g. frame 3 with
		// the table at 20 reads indices 32..35.
		frameIndex = (frameIndex << 2) + frameData[1];
		frameX = frameData[frameIndex++];
		frameY = frameData[frameIndex++];
		frameWidth = frameData[frameIndex++];
		frameHeight = frameData[frameIndex];
	}

//____________________________________________________________________________

	final void draw(Graphics g, int x, int y)
	{
		int i;

		// Mirrored: draw the frame one column at a time, right to left
		if (mirror == 4)
		{
			// Mirror value 4 copies 1-pixel columns from the left of the source to the right of
			// the destination, moving x leftwards; e.g. width 10 at x=50 starts at 59 and ends at
			// 50.
			x += frameWidth-1;
			int sourceX = frameX;

			for (i = frameWidth; i-- > 0;)
				GameScreen.drawImageRegion(g, image, sourceX++, frameY, 1, frameHeight,
											0, x--, y, transform);
		}
		else
			// Draw frame
			GameScreen.drawImageRegion(g, image, frameX, frameY, frameWidth, frameHeight,
										mirror, x, y, transform);
	}

//____________________________________________________________________________

	final void readKeyframe(int keyframeIndex)
	{
		// frameData[3] is the start of the keyframe offset table; the entry found there is the
		// keyframe's own start.
		keyframeIndex = frameData[frameData[3]+keyframeIndex];
		keyframeIndex += 2;	// Skip long

		originX = frameData[keyframeIndex++];
		originY = frameData[keyframeIndex++];
		keyframeTotal = frameData[keyframeIndex++];
		rightOffset = frameData[keyframeIndex++];
		bottomOffset = frameData[keyframeIndex++];
		leftOffset = frameData[keyframeIndex++];
		topOffset = frameData[keyframeIndex++];
		// Module triples (X offset, Y offset, frame) begin here; drawAll walks keyframeTotal of
		// them.
		keyframeStart = keyframeIndex;
	}

//____________________________________________________________________________

	final void drawAll(Graphics g, int x, int y)
	{
		int i = keyframeStart, t;

		// If flipping
		if (mirror == 4)
			for (t = 0; t < keyframeTotal; t++)
			{
				readFrame(frameData[i+2]);
				// When mirrored, the module's X offset is subtracted and its width taken off so
				// its right edge lands at x minus the offset; e.g. x=100, offset 8, width 16 draws
				// at 77, covering 77..92.
				draw(g, x-frameData[i]-frameWidth+1, y+frameData[i+1]);
				i += 3;
			}
		else
			for (t = 0; t < keyframeTotal; t++)
			{
				readFrame(frameData[i+2]);
				draw(g, x+frameData[i], y+frameData[i+1]);
				i += 3;
			}
	}

//____________________________________________________________________________
//                      ** KEYFRAME FUNCTIONS **
//____________________________________________________________________________

	final void setAnimation(int animation)
	{
		// If the sequence is the same as current
		if (animIndex == animation)
			return;

		// Calling with the current animation returns early above, so it does not restart. Indices
		// at or above the count in frameData[4] are ignored and the current animation keeps
		// running.
		if (animation < frameData[4])	// If the animation exists
		{
			// Get the start of the specified keyframe sequence's offset
			int i = frameData[frameData[5]+animation];

			// Reset frame counter
			keyframeIndex = 0;
			animIndex = animation;	// Set the current animation #
			i += 4;  				// Skip header values

			keyframeCount = frameData[i++];
			animation = frameData[i++];
			// The packed word reuses the animation variable: the high byte is the loop/pause count
			// and the low byte the per-step delay; e.g. 0x0305 gives 3 and 5.
			sequenceType = (animation >> 8);
			defaultDelay = animation & 0xFF;
			keyframeBase = i;
			// setKeyframe reads from keyframeBase, so keyframeBase must be set first.
			setKeyframe(0);
			setDelay(defaultDelay);
			setLoop(sequenceType, true);
		}
	}

//____________________________________________________________________________

	public final void setKeyframe(int keyframe)
	{
		// Steps are 3 shorts (X, Y, keyframe); keyframeIndex keeps the step number, not the scaled
		// offset.
		keyframe *= 3;
		keyframeIndex = keyframe / 3;
		curX = frameData[keyframeBase+keyframe];
		curY = frameData[keyframeBase+keyframe+1];
		curFrame = frameData[keyframeBase+keyframe+2];
		readKeyframe(curFrame);
	}

//____________________________________________________________________________
//                    ** BOUNDING BOX FUNCTIONS **
//____________________________________________________________________________

	public final int getRight() { return (curX + rightOffset); }

//____________________________________________________________________________

	public final int getBottom() { return (curY + bottomOffset); }

//____________________________________________________________________________

	public final int getLeft() { return (curX + leftOffset); }

//____________________________________________________________________________

	public final int getTop() { return (curY + topOffset); }

//____________________________________________________________________________
//                      ** DRAWING FUNCTIONS **
//____________________________________________________________________________

	final void drawKeyframe(Graphics g, int X, int Y)
	{
		// If time to hide the sprite
		if (!visible) return;

		int offset = keyframeIndex * 3;

		if (mirror == 4)
			X -= frameData[keyframeBase + offset];
		else
			X += frameData[keyframeBase + offset];

		Y += frameData[keyframeBase + offset + 1];
		drawAll(g, X, Y);
	}

//____________________________________________________________________________
// * Animation control variables and functions

	/**
	 * Variables
	 */
	public int sequenceType;
	public int defaultDelay;

//____________________________________________________________________________

	/**
	 * Step forward through the sequence
	 */
	public final boolean stepForward()
	{
		// If current keyframe is not the last
		if (keyframeIndex < (keyframeCount-1))
			if (delayCounter > 0)
				delayCounter--;
			else
			{
				delayCounter = delay;
				setKeyframe(keyframeIndex+1);
			}
		else
		if (pauseCounter > 0)
		{
			// Pause on the last keyframe
			pauseCounter--;
			// During the hold, visibility follows showOnPause; it is set back to true on the wrap.
			visible = showOnPause;
		}
		else
		{
			pauseCounter = pauseLoop;

			if (delayCounter > 0)
				delayCounter--;
			else
			{
				delayCounter = delay;
				setKeyframe(0);
				visible = true;
			}
			return true;
		}
		return false;
	}

//____________________________________________________________________________

	/**
	 * Step backward through the sequence
	 */
	public final boolean stepBackward()
	{
		// If current keyframe is not the first
		if (keyframeIndex > 0)
			if (delayCounter > 0)
				delayCounter--;
			else
			{
				delayCounter = delay;
				setKeyframe(keyframeIndex-1);
			}
		else
		if (pauseCounter > 0)
		{
			// Pause on the first keyframe
			pauseCounter--;
			visible = showOnPause;
		}
		else
		{
			pauseCounter = pauseLoop;

			if (delayCounter > 0)
				delayCounter--;
			else
			{
				delayCounter = delay;
				setKeyframe(keyframeCount-1);
				visible = true;
			}
			return true;
		}
		return false;
	}

//____________________________________________________________________________

	public final boolean step() { return reverse ? stepBackward() : stepForward(); }
	
//____________________________________________________________________________

	/**
	 * Set the keyframe delay & loop variables
	 */
	public final void setDelay(int delay) { delayCounter = this.delay = delay; }
	/**
	 * This also reloads pauseCounter, so calling it mid-hold restarts the hold.
	 */
	public final void setLoop(int loop, boolean show)
	{
		pauseCounter = pauseLoop = loop;
		showOnPause = show;
	}
}
