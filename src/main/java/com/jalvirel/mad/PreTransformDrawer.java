package com.jalvirel.mad;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * Draws parts of images, with support for a list of pre-transformed images.
 * 
 */
public final class PreTransformDrawer
{
	/**
	 * Pre transformation list.
	 * <br>Each entry takes 8 slots: id, source image, pre-transformed image, x, y, width, height, transform
	 */
	public static Vector preTransforms = new Vector(); 
			
	/**
	 * Draw a part of an image, clipped to the canvas and the current clip zone
	 * @param g Graphics
	 * @param image Image
	 * @param x X source Image
	 * @param y Y source Image
	 * @param w Width source Image
	 * @param h Height source Image
	 * @param transform Transform (0 for none)
	 * @param x_dest X destination
	 * @param y_dest Y destination
	 * @param anchor Anchor
	 */
	public static final void drawPreTransformed(Graphics g, Image image, int x, int y, int w, int h, int transform, int x_dest, int y_dest, int anchor)
	{
		// A transform needs an existing pre transformation
		if (transform != 0)
		{
			Image imageTransform = null;
			
			System.out.println("UMAD -->> srcX"+x);
			System.out.println("UMAD -->> srcY"+y);
			System.out.println("UMAD -->> srcWidth"+w);
			System.out.println("UMAD -->> srcHeight"+h);
			System.out.println("UMAD -->> transform"+transform);
			
			// Entries are flat groups of 8 slots, so i always points at an id slot and i+1 to i+7
			// hold the rest of that entry.
			for (int i=0; i<preTransforms.size(); i += 8)
			{
				System.out.println("UMAD -->> PRETRANS_IMAGES_SRC_X"+ ((Integer)preTransforms.elementAt(i + 3)).intValue());
				System.out.println("UMAD -->> PRETRANS_IMAGES_SRC_Y"+ ((Integer)preTransforms.elementAt(i + 4)).intValue());
				System.out.println("UMAD -->> PRETRANS_IMAGES_SRC_W"+ ((Integer)preTransforms.elementAt(i + 5)).intValue());
				System.out.println("UMAD -->> PRETRANS_IMAGES_SRC_H"+ ((Integer)preTransforms.elementAt(i + 6)).intValue());
				System.out.println("UMAD -->> PRETRANS_IMAGES_MODIFICATION"+ ((Integer)preTransforms.elementAt(i + 7)).intValue());				
									// Check if we have the original image and we can conclude
				if ( preTransforms.elementAt(i + 1) == image &&
					 ((Integer)preTransforms.elementAt(i + 3)).intValue() == x &&
					 ((Integer)preTransforms.elementAt(i + 4)).intValue() == y &&
					 ((Integer)preTransforms.elementAt(i + 5)).intValue() == w &&
					 ((Integer)preTransforms.elementAt(i + 6)).intValue() == h &&
					 ((Integer)preTransforms.elementAt(i + 7)).intValue() == transform )
				{									
					imageTransform = (Image)preTransforms.elementAt(i + 2); 
					break;
				}
			}
			
			// With no matching entry nothing is drawn at all, not even an untransformed version.
			if (imageTransform == null)
			{
				System.out.println("UMAD -->> MADGraphics.drawImage error: pre transformation doen't exist");
				return;
			}
			
			// The pre-transformed image is the whole region, drawn at the destination
			image = imageTransform;
			x = y = 0;
			w = image.getWidth();
			h = image.getHeight();
		}
		
		// Max and min values of the frame, cliped by the canvas
		int min_x = x_dest;
		int min_y = y_dest;
		// The frame ends at dest + size, cut at the canvas edge; for example x_dest 230, w 20 on a
		// 240-wide canvas gives max_x 240.
		int max_x = Math.min(GameBase.canvas.getWidth(), x_dest + w);
		int max_y = Math.min(GameBase.canvas.getHeight(), y_dest + h);

		// Max and min values allowed by the clip zone
		int min_clip_x = g.getClipX();
		int min_clip_y = g.getClipY();
		int max_clip_x = min_clip_x + g.getClipWidth();
		int max_clip_y = min_clip_y + g.getClipHeight();

		// Resize, if necessary
		if (min_x < min_clip_x) min_x = min_clip_x;
		// Narrows the frame further to the caller's clip, so the drawing never spreads outside it.
		if (max_x > max_clip_x) max_x = max_clip_x;
		if (min_y < min_clip_y) min_y = min_clip_y;
		if (max_y > max_clip_y) max_y = max_clip_y;
		
		// Set the graphics object clip zone
		g.setClip(min_x, min_y, max_x - min_x, max_y - min_y);

		// Draw the frame
		g.drawImage(image, x_dest - x, y_dest - y, anchor);

		// Restore the graphics object clip zone
		g.setClip(min_clip_x, min_clip_y, max_clip_x - min_clip_x, max_clip_y - min_clip_y);
	}

}
