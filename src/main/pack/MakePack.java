import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes the resource pack that ResourceLoader reads (/res/data.res), ids 0 to 128, from the text
 * sources beside this file: strings.txt and level1.txt to level3.txt. No art exists: every image is a
 * placeholder of one flat colour, in the size the game draws it, and the sprite data is made to fit.
 * The build runs it: java MakePack.java <folder of the sources> <pack file to write>
 */
public class MakePack
{
	/**
	 * Ids run from 0 to 128, so entries holds 129 slots; the last is the image list.
	 */
	static final int LAST_ID = 128;

	/** Each resource as the pack stores it */
	static byte[][] entries = new byte[LAST_ID + 1][];

	/** Actor types 18 to 29: image id, sprite data id, width, height, colour (SpriteTemplate.TABLE) */
	static final int[][] ACTORS =
	{
		{112, 78, 10, 14, 0x2040ff},	// 18 player
		{113, 79, 12, 10, 0xc02020},	// 19 walker
		{114, 80, 12,  8, 0xa040c0},	// 20 flier
		{115, 81,  6,  6, 0xffd700},	// 21 coin
		{116, 82,  8, 12, 0x208020},	// 22 decoration
		{117, 83,  6,  3, 0xffffff},	// 23 weapon
		{118, 84,  7,  7, 0xff6080},	// 24 heart
		{120, 86,  9,  9, 0xff00ff},	// 25 heart container
		{121, 87,  8,  4, 0x808080},	// 26 spikes
		{123, 89, 12, 16, 0x000000},	// 27 exit
		{122, 88,  8,  8, 0x00e0e0},	// 28 extra life
		{124, 90, 12, 16, 0x800000},	// 29 guard
	};

	/** Level map characters of the actor types 18 to 29 (x, the weapon, is only thrown); digits stand for guards too */
	static final String ACTOR_CHARS = "PwfcdxhHsELG";

	/** 3x5 digit glyphs, a row of three bits each */
	static final int[][] DIGITS =
	{
		{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 3, 1, 7}, {5, 5, 7, 1, 1},
		{7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7},
	};

	public static void main(String[] args) throws Exception
	{
		// args[0] is the folder of the text sources, args[1] the pack to write.
		File sources = new File(args[0]);

		// Strings
		for (String line : Files.readAllLines(new File(sources, "strings.txt").toPath(), StandardCharsets.UTF_8))
		{
			// Blank lines and lines starting with ';' are skipped.
			if (line.isEmpty() || line.startsWith(";"))
				continue;
			// The id is the text before the first space, and a line with no space throws. A
			// literal backslash-n in the text becomes a newline.
			int space = line.indexOf(' ');
			putString(Integer.parseInt(line.substring(0, space)), line.substring(space + 1).replace("\\n", "\n"));
		}

		// Menu images: splashes, the sound choice (two frames), list icon, scroll arrows (two frames), arrow
		putImage(101, flat(96, 48, 0xe0a040));
		putImage(102, flat(96, 48, 0x4060c0));
		putImage(103, flat(96, 48, 0x40a040));
		putImage(104, flat(80, 24, 0xc08040));
		putImage(105, flat(6, 6, 0x8e5814));
		putImage(106, flat(16, 6, 0x8e5814));
		putImage(107, flat(8, 6, 0xffffff));

		// Hearts: frame 0 a full heart, 1 and 2 the lines of an empty one. Animation m-3 shows m empty
		// hearts (m from 3 to 9), animation 7+h-1 shows h full ones (h from 1 to 9)
		putImage(109, flat(7, 7, 0xe02020));
		List<int[]> keyframes = new ArrayList<int[]>();
		for (int i = 0; i < 16; i++)
		{
			// Keyframes 0 to 6 hold 3 to 9 empty hearts, 7 to 15 hold 1 to 9 full ones; i = 9
			// gives 3 full hearts at x 1, 9 and 17.
			int count = (i < 7) ? i + 3 : i - 6;
			List<Integer> key = new ArrayList<Integer>();
			for (int n = 0; n < count; n++)
			{
				int x = 1 + n * 8;
				// An empty heart is four lines: frame 1 at the top and bottom, frame 2 at the left
				// and 6 pixels right, a 7-pixel outline.
				if (i < 7)
					addAll(key, x, 1, 1, x, 7, 1, x, 1, 2, x + 6, 1, 2);
				else
					addAll(key, x, 1, 0);
			}
			keyframes.add(keyframe(0, 0, 0, 0, key));
		}
		// 16 animations, one for each keyframe.
		putSprite(75, new int[][] {{0, 0, 7, 7}, {0, 0, 7, 1}, {0, 0, 1, 7}}, keyframes, 16);

		// Lives: frame n-1 shows n squares
		BufferedImage lives = new BufferedImage(120, 5, BufferedImage.TYPE_INT_ARGB);
		int[][] livesFrames = new int[20][];
		for (int n = 0; n < 20; n++)
		{
			// Squares 6 pixels apart; 20 of them fill the 120-pixel strip.
			fill(lives, n * 6, 0, 5, 5, 0xffe040);
			// Frame n spans n + 1 squares: frame 2 is 17 pixels wide.
			livesFrames[n] = new int[] {0, 0, n * 6 + 5, 5};
		}
		putImage(110, lives);
		putSprite(76, livesFrames, new ArrayList<int[]>(), 0);

		// Digits, 4 pixels apart, and the score panel they are drawn on
		BufferedImage digits = new BufferedImage(40, 6, BufferedImage.TYPE_INT_ARGB);
		int[][] digitFrames = new int[10][];
		for (int d = 0; d < 10; d++)
		{
			// 4 >> col tests bit 2 for the leftmost column, so a glyph row reads as three-bit
			// binary: 5 is a dot at each side.
			for (int row = 0; row < 5; row++)
				for (int col = 0; col < 3; col++)
					if ((DIGITS[d][row] & (4 >> col)) != 0)
						fill(digits, d * 4 + col, row, 1, 1, 0x202020);
			// Each frame is 4 wide: the glyph and a blank column.
			digitFrames[d] = new int[] {d * 4, 0, 4, 6};
		}
		putImage(111, digits);
		putSprite(77, digitFrames, new ArrayList<int[]>(), 0);
		putImage(119, flat(22, 8, 0xf7e7c6));
		putSprite(85, new int[][] {{0, 0, 22, 8}}, new ArrayList<int[]>(), 0);

		// Actors: keyframe 0 stands on the position, keyframe 1 a pixel higher with the same box.
		// Animations: 0 standing, 1 walking, 2 in the air
		for (int[] actor : ACTORS)
		{
			int w = actor[2], h = actor[3];
			putImage(actor[0], flat(w, h, actor[4]));
			List<int[]> actorKeys = new ArrayList<int[]>();
			for (int lift = 0; lift < 2; lift++)
			{
				List<Integer> key = new ArrayList<Integer>();
				// The image is centred on the position with its bottom on it; keyframe 1 lifts it
				// a pixel.
				addAll(key, -(w / 2), -h - lift, 0);
				// The box is the same in both keyframes: w 10 gives left -5, right 5; w 9 gives
				// left -4, right 5.
				actorKeys.add(keyframe(w - w / 2, 0, -(w / 2), -h, key));
			}
			putSprite(actor[1], new int[][] {{0, 0, w, h}}, actorKeys, -1);
		}

		// The tileset: 8x8 tiles, 8 to a row
		putImage(125, flat(64, 8, 0x8e5814));

		// Three levels: terrain, map and actors at 91-93, 94-96 and 97-99
		for (int level = 0; level < 3; level++)
			putLevel(new File(sources, "level" + (level + 1) + ".txt"), 91 + level * 3);

		// The menu music
		putRaw(100, music());

		// The pre-transformed image list that GameBase loads: an index of no bytes, then no bytes of entries
		entries[LAST_ID] = new byte[8];

		// Ids that nothing reads hold an empty string
		for (int id = 0; id <= LAST_ID; id++)
			if (entries[id] == null)
				putString(id, "");

		// Every slot has a value by now, so writePack meets no null.
		writePack(new File(args[1]));
	}

//____________________________________________________________________________

	/**
	 * The pack: the byte count of the rest, the first id, each id's offset from the start of the file,
	 * then the resources
	 */
	static void writePack(File file) throws IOException
	{
		// Where the first resource starts: the count, the first id and 4 bytes per id; 129 ids
		// give 524.
		int offset = 4 + 4 + entries.length * 4;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		// The first id, always 0.
		out.writeInt(0);
		for (byte[] entry : entries)
		{
			out.writeInt(offset);
			offset += entry.length;
		}
		for (byte[] entry : entries)
			out.write(entry);

		file.getParentFile().mkdirs();
		DataOutputStream pack = new DataOutputStream(new FileOutputStream(file));
		// The leading count covers everything after it, not itself.
		pack.writeInt(body.size());
		body.writeTo(pack);
		pack.close();
	}

//____________________________________________________________________________

	static void putString(int id, String text) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// writeUTF gives a 2-byte length, then modified UTF-8; over 65535 bytes it throws.
		new DataOutputStream(bytes).writeUTF(text);
		entries[id] = bytes.toByteArray();
	}

	static void putRaw(int id, byte[] data) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Every raw resource starts with its byte count as a big-endian int.
		out.writeInt(data.length);
		out.write(data);
		entries[id] = bytes.toByteArray();
	}

	static void putImage(int id, BufferedImage image) throws IOException
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		putRaw(id, png.toByteArray());
	}

//____________________________________________________________________________

	static BufferedImage flat(int width, int height, int rgb)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		fill(image, 0, 0, width, height, rgb);
		return image;
	}

	static void fill(BufferedImage image, int x, int y, int width, int height, int rgb)
	{
		Graphics2D g = image.createGraphics();
		// new Color(rgb) ignores any alpha bits, so fills are opaque and the rest of an ARGB image
		// stays transparent.
		g.setColor(new Color(rgb));
		g.fillRect(x, y, width, height);
		g.dispose();
	}

	static void addAll(List<Integer> list, int... values)
	{
		for (int value : values)
			list.add(value);
	}

//____________________________________________________________________________

	/**
	 * A keyframe as Sprite.readKeyframe reads it: 2 skipped values, origin, module count, bounding box
	 * offsets right, bottom, left, top, then X offset, Y offset and frame of each module
	 */
	static int[] keyframe(int right, int bottom, int left, int top, List<Integer> modules)
	{
		int[] key = new int[9 + modules.size()];
		// The module list holds three values per module; key[0] to key[3] stay 0.
		key[4] = modules.size() / 3;
		key[5] = right; key[6] = bottom; key[7] = left; key[8] = top;
		for (int i = 0; i < modules.size(); i++)
			key[9 + i] = modules.get(i);
		return key;
	}

	/**
	 * Appends a table of the parts' offsets, then the parts; returns where the table starts
	 */
	static int addTable(List<Integer> data, List<int[]> parts)
	{
		// Offsets count values from the start of data, after the short count; each slot is filled
		// as its part is appended.
		int table = data.size();
		for (int i = 0; i < parts.size(); i++)
			data.add(0);
		for (int i = 0; i < parts.size(); i++)
		{
			data.set(table + i, data.size());
			addAll(data, parts.get(i));
		}
		return table;
	}

	/**
	 * Sprite data as Sprite.loadData reads it: a count of shorts, then [1] the frame table offset,
	 * [3] the keyframe offset table, [4] the animation count and [5] the animation offset table.
	 * animations: one for each keyframe; or -1 for the actors' standing, walking and air animations
	 */
	static void putSprite(int id, int[][] frames, List<int[]> keyframes, int animations) throws IOException
	{
		List<Integer> data = new ArrayList<Integer>();
		// Header: frame count, 6 (frames follow the six header values directly), keyframe count,
		// then three slots filled below. Each frame is four values.
		addAll(data, frames.length, 6, keyframes.size(), 0, 0, 0);
		for (int[] frame : frames)
			addAll(data, frame);

		data.set(3, addTable(data, keyframes));

		// Each animation: 4 skipped values, keyframe count, (loop << 8) | delay, then X, Y, keyframe of each step
		List<int[]> anims = new ArrayList<int[]>();
		if (animations < 0)
		{
			anims.add(new int[] {0, 0, 0, 0, 1, 0, 0, 0, 0});
			// Walking alternates keyframes 0 and 1; the value 2 gives loop 0 and delay 2.
			anims.add(new int[] {0, 0, 0, 0, 2, 2, 0, 0, 0, 0, 0, 1});
			anims.add(new int[] {0, 0, 0, 0, 1, 0, 0, 0, 1});
		}
		else
			for (int i = 0; i < animations; i++)
				anims.add(new int[] {0, 0, 0, 0, 1, 0, 0, 0, i});

		data.set(4, anims.size());
		data.set(5, addTable(data, anims));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Every value is written as a short, so counts and offsets must fit 16 bits.
		out.writeShort(data.size());
		for (int value : data)
			out.writeShort(value);
		putRaw(id, bytes.toByteArray());
	}

//____________________________________________________________________________

	/**
	 * One level from its text: the terrain (2 bits a tile, four to a byte, lowest bits first), the map
	 * (width and height in tiles, then the tiles RLE-coded with escape 0xFF) and the actor stream
	 */
	static void putLevel(File file, int terrainId) throws IOException
	{
		List<String> rows = new ArrayList<String>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			if (!line.isEmpty() && !line.startsWith(";"))
				rows.add(line);

		// The width is the first row's; a shorter later row throws at charAt.
		int width = rows.get(0).length(), height = rows.size();
		// Four 2-bit tiles to a byte, rounded up.
		byte[] terrain = new byte[(width * height + 3) / 4];
		byte[] tiles = new byte[width * height];
		List<int[]> actors = new ArrayList<int[]>();
		int firstGuard = -1;

		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
			{
				char c = rows.get(y).charAt(x);
				int index = y * width + x;
				if (c == '#')
				{
					tiles[index] = 1;
					// Tile index 5 lands in byte 1, bits 2 and 3; only the value 1 is ever
					// written.
					terrain[index / 4] |= 1 << ((index % 4) * 2);
					continue;
				}
				// A character outside ACTOR_CHARS gives type 17 and is skipped like '.'.
				int type = Character.isDigit(c) ? 29 : 18 + ACTOR_CHARS.indexOf(c);
				if (c == '.' || type < 18)
					continue;

				// The player comes first, so it is drawn over the others
				int[] actor = {type, x * 8 + 4, (y + 1) * 8, Character.isDigit(c) ? c - '0' : 0};
				if (type == 18)
					actors.add(0, actor);
				else
					actors.add(actor);
			}

		// Searched after the player moved to the front, so this is the guard's index in the
		// stream.
		for (int i = 0; i < actors.size(); i++)
			if (actors.get(i)[0] == 29 && firstGuard < 0)
				firstGuard = i;

		ByteArrayOutputStream map = new ByteArrayOutputStream();
		// Width and height as big-endian 16-bit values.
		map.write(width >> 8); map.write(width); map.write(height >> 8); map.write(height);
		for (int i = 0; i < tiles.length; )
		{
			int run = 1;
			while (i + run < tiles.length && tiles[i + run] == tiles[i] && run < 255)
				run++;
			// Runs of three or more, at most 255, become 0xFF, count, tile: 10 empty tiles give FF
			// 0A 00. Tiles are only 0 or 1, so a literal never reads as the escape.
			if (run >= 3)
			{
				map.write(0xFF); map.write(run); map.write(tiles[i]);
				i += run;
			}
			else
				map.write(tiles[i++]);
		}

		// Each actor: type, x and y doubled, mirror, dir, link, data length, data
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		out.writeShort(actors.size());
		for (int[] actor : actors)
		{
			out.writeByte(actor[0]);
			// x is the cell's middle and y its bottom edge, where the feet stand.
			out.writeShort(actor[1] * 2);
			out.writeShort(actor[2] * 2);
			out.writeByte(0);
			out.writeByte(0);
			// Every exit links to the first guard, or -1 when the level has none.
			out.writeShort((actor[0] == 27) ? firstGuard : -1);
			// A '0' guard writes no data and so takes one hit.
			out.writeShort((actor[3] != 0) ? 1 : 0);
			if (actor[3] != 0)
				out.writeByte(actor[3]);
		}

		putRaw(terrainId, terrain);
		putRaw(terrainId + 1, map.toByteArray());
		putRaw(terrainId + 2, stream.toByteArray());
	}

//____________________________________________________________________________

	/**
	 * A short tune as a standard MIDI file
	 */
	static byte[] music() throws Exception
	{
		int[] notes = {60, 64, 67, 72, 67, 64, 65, 69, 72, 77, 72, 69, 67, 71, 74, 79, 74, 71, 72, 67, 60};
		// 4 ticks a quarter note, so each note lasts 2 ticks, an eighth, with no gap.
		Sequence sequence = new Sequence(Sequence.PPQ, 4);
		Track track = sequence.createTrack();
		for (int i = 0; i < notes.length; i++)
		{
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 90), i * 2));
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), i * 2 + 2));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// File type 0: a single track.
		MidiSystem.write(sequence, 0, bytes);
		return bytes.toByteArray();
	}
}
