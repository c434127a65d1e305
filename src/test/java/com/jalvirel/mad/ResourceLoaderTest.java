/*
 * Writes a resource pack to target/test-classes/res/data1.res before any test runs. The tests then
 * check that ResourceLoader reads strings, images and raw data the same way in mode 1 and mode 0.
 * They also check that PreTransformDrawer draws the pre-transformed image whose flag matches the
 * transform asked for. The phone is started and its frame timer stopped first, so nothing else
 * draws or loads while the tests run.
 */
package com.jalvirel.mad;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import Game.Phone;

/**
 * The resource pack in both modes, and pre-transformed images, read from a pack that the
 * test writes as /res/data1.res
 */
public class ResourceLoaderTest
{
	/**
	 * Colours are compared as 0xRRGGBB, so pixels read back are masked to their low 24 bits.
	 */
	static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff;

	@BeforeClass
	public static void startPhone() throws Exception
	{
		Phone.start();
		Phone.stopTimer();

		// Pack 1: 0 an image, 1 a string of two language blocks, 2 a list of two pre-transformed
		// images of region 0,0,4,4 of image 0: flag 1 green, flag 2 blue
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(list);
		out.writeInt(0);
		byte[] green = png(4, GREEN), blue = png(4, BLUE);
		// Byte length of the list body that follows. Each entry takes 15 header bytes (a short, a
		// byte, four shorts and the int length written by sized) plus its PNG.
		out.writeInt(2 * 15 + green.length + blue.length);
		writePreTransform(out, 1, green);
		writePreTransform(out, 2, blue);

		ByteArrayOutputStream text = new ByteArrayOutputStream();
		new DataOutputStream(text).writeUTF("English|Deutsch");
		// Entry 1 holds two language blocks joined by '|'. Entry 0 is length-prefixed, like the
		// images inside the list.
		byte[][] entries = {sized(png(8, RED)), text.toByteArray(), list.toByteArray()};

		File file = new File("target/test-classes/res/data1.res");
		file.getParentFile().mkdirs();
		DataOutputStream pack = new DataOutputStream(new FileOutputStream(file));
		// The header is the size int, an int 0 and one int offset per entry, so the data starts at
		// 8 + 3*4 = 20. The size counts every byte after the first int: 16 plus the entries.
		int offset = 8 + entries.length * 4, size = offset - 4;
		for (byte[] entry : entries)
			size += entry.length;
		pack.writeInt(size);
		pack.writeInt(0);
		for (byte[] entry : entries)
		{
			// Offsets count from the start of the file. Entry 0 sits at 20 and entry 1 at 20 +
			// entry 0's length.
			pack.writeInt(offset);
			offset += entry.length;
		}
		for (byte[] entry : entries)
			pack.write(entry);
		pack.close();
	}

	static byte[] png(int size, int rgb) throws Exception
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < size * size; i++)
			image.setRGB(i % size, i / size, rgb);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	static byte[] sized(byte[] data) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(data.length);
		out.write(data);
		return bytes.toByteArray();
	}

	static void writePreTransform(DataOutputStream out, int flag, byte[] image) throws Exception
	{
		out.writeShort(0);
		out.writeByte(flag);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(4);
		out.writeShort(4);
		out.write(sized(image));
	}

	@Test
	public void readsStringsImagesAndDataInBothModes()
	{
		// Runs mode 1 and then mode 0, so both read paths must give the same results.
		for (int mode = 1; mode >= 0; mode--)
		{
			ResourceLoader.setMode(mode);
			assertEquals("Play", ResourceLoader.getString(66));
			assertEquals(96, ResourceLoader.getImage(101).getWidth());
			assertEquals("MThd", new String(ResourceLoader.getRawData(100), 0, 4));
			// Index 1 picks the first of the two '|' blocks, "English".
			assertEquals("English", ResourceLoader.getStringFromPack(1, 1));
		}
	}

	/**
	 * Draws region 0,0,4,4 into a fresh 8x8 image and reads pixel (1,1), which lies inside the
	 * drawn region.
	 */
	static int drawnPixel(Image source, int transform)
	{
		Image target = Image.createImage(8, 8);
		PreTransformDrawer.drawPreTransformed(target.getGraphics(), source, 0, 0, 4, 4, transform, 0, 0, Graphics.TOP | Graphics.LEFT);
		int[] pixel = new int[1];
		target.getRGB(pixel, 0, 1, 1, 1, 1, 1);
		return pixel[0] & 0xffffff;
	}

	@Test
	public void drawsEachPreTransformedEntryOwnImage()
	{
		// The list is read from the stream, in mode 1
		ResourceLoader.setMode(1);
		ResourceLoader.loadImagePack(0, 3, 1);
		Image source = ResourceLoader.getImageFromPack(0, 1);

		assertEquals(RED, drawnPixel(source, 0));
		assertEquals(GREEN, drawnPixel(source, 1));
		assertEquals(BLUE, drawnPixel(source, 2));
		// No entry has flag 3, so the test expects the mutable image's white fill to stay.
		assertEquals(0xffffff, drawnPixel(source, 3));
	}
}
