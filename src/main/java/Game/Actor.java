package Game;

import javax.microedition.lcdui.Graphics;

/**
 * One thing in the level, by type: 18 the player, 19 walker, 20 flier, 21 coin, 22 decoration,
 * 23 the thrown weapon, 24 heart, 25 heart container, 26 spikes, 27 exit, 28 extra life, 29 guard.
 * Its position is the middle of its feet, in 8.8 fixed point; flags bit 1 makes it face left.
 */
public final class Actor
{
	/**
	 *
	 * Instance variables
	 *
	 */
	public static final int typeCount = 30;

	/**
	 * next runs round a ring that comes back to this actor; updateWeapon's scan stops on that.
	 */
	public Actor prev, next, link;
	public int linkIndex, type;
	public int x, y;
	public int flags;
	/** Bit 1: standing on the ground */
	public int status;
	/**
	 * When given, data[0] is the number of weapon hits; start reads it.
	 */
	public byte[] data;

	private Sprite sprite;
	private int vx, vy;			// Speed, 8.8 fixed point per tick
	private int grace;			// Ticks left without harm after a lost heart
	private int hits;			// Weapon hits an enemy takes before it is gone
	private boolean gone;

//____________________________________________________________________________
//                         ** CONSTRUCTOR **
//____________________________________________________________________________

	public Actor(int type) { this.type = type; }

//____________________________________________________________________________
//                        ** PUBLIC METHODS **
//____________________________________________________________________________

	public final void setPosition(int x, int y) { this.x = x << 8; this.y = y << 8; }

//____________________________________________________________________________

	public final void start(int animation)
	{
		sprite = SpriteTemplate.TABLE[type].createSprite();
		sprite.setAnimation(animation);
		// Without data one hit is enough. A data[0] of zero or below also goes at the first hit,
		// as the count is lowered before it is tested.
		hits = (data != null) ? data[0] : 1;
	}

//____________________________________________________________________________

	public final boolean isActive() { return !gone && inView(32); }

//____________________________________________________________________________

	public final void draw(Graphics g)
	{
		// Blinks through the grace time
		if ((grace & 2) != 0)
			return;

		Level world = GameScreen.world;
		// Only flags bit 1 picks the mirrored drawing.
		sprite.mirror = ((flags & 1) != 0) ? 4 : 0;
		// Level pixels to screen pixels: minus the camera, plus the view offset.
		sprite.drawKeyframe(g, (x >> 8) - world.cameraX + world.viewOffsetX,
								(y >> 8) - world.cameraY + world.viewOffsetY);
	}

//____________________________________________________________________________

	public final void dispose() { sprite = null; link = null; data = null; }

//____________________________________________________________________________
//                          ** ACTOR TYPES **
//____________________________________________________________________________

	// The player: walks, jumps from the ground, throws the weapon the way it faces
	final void updatePlayer()
	{
		// Speed is zeroed each tick, so the player walks only while a key is held; with both held,
		// right wins as it is tested last.
		vx = 0;
		if ((GameScreen.keyState & 1) != 0) { vx = -512; flags |= 1; }
		if ((GameScreen.keyState & 2) != 0) { vx = 512; flags &= ~1; }
		// A jump needs the ground bit from the last fall(); -1664 is 6.5 pixels a tick upward.
		if ((GameScreen.keyState & 4) != 0 && (status & 1) != 0)
			vy = -1664;

		// One throw for each press
		if ((GameScreen.keyState & 16) != 0)
		{
			// Clearing the bit keeps a held key to one throw.
			GameScreen.keyState ^= 16;
			Actor weapon = new Actor(23);
			weapon.x = x;
			// Thrown from 4 pixels above the feet, the way the player faces.
			weapon.y = y - (4 << 8);
			weapon.flags = flags & 1;
			// The sprite must exist before the weapon joins the list, where it is updated and
			// tested for touch.
			weapon.start(0);
			GameScreen.world.addActor(weapon);
		}

		// Across first, then gravity, so terrain stops each axis on its own.
		move(vx, 0);
		fall();
		if (grace > 0)
			grace--;

		// 2 in the air, 1 walking, 0 standing, the actor animations MakePack writes.
		sprite.setAnimation(((status & 1) == 0) ? 2 : ((vx != 0) ? 1 : 0));
		sprite.step();

		// Below the map there is no floor: every heart goes at once
		if ((y >> 8) + sprite.getTop() > GameScreen.world.getMapHeight())
		{
			// Zeroing grace makes the fall count even right after a hit; taking every heart ends
			// the life.
			grace = 0;
			hurtPlayer(GameScreen.health);
		}
	}

//____________________________________________________________________________

	// Walker: turns at walls and ledges
	final void updateWalker()
	{
		// One pixel a tick.
		int dx = ((flags & 1) != 0) ? -256 : 256;
		boolean blocked = !move(dx, 0);
		// The pixel column at the leading edge of the box.
		int front = (x >> 8) + ((dx < 0) ? sprite.getLeft() : sprite.getRight() - 1);

		// The ledge test looks one pixel under that column, and only on the ground, so a falling
		// walker does not turn every tick.
		if (blocked || ((status & 1) != 0 && GameScreen.world.getTile(front, (y >> 8) + 1) == 0))
			flags ^= 1;

		fall();
		hurtPlayerOnTouch();
	}

//____________________________________________________________________________

	// Flier: back and forth without gravity, turning at terrain
	final void updateFlier()
	{
		// No fall() here, so a flier's y never changes.
		if (!move(((flags & 1) != 0) ? -256 : 256, 0))
			flags ^= 1;

		hurtPlayerOnTouch();
	}

//____________________________________________________________________________

	final void updateCoin()
	{
		if (takenByPlayer())
			Level.score++;
	}

//____________________________________________________________________________

	// The weapon: flies straight until terrain, the edge of the view or an enemy stops it
	final void updateWeapon()
	{
		// 4 pixels a tick, moved a pixel at a time, so thin terrain still stops it; leaving the
		// view removes it.
		if (!move(((flags & 1) != 0) ? -1024 : 1024, 0) || !inView(0))
		{
			gone = true;
			return;
		}

		// Only the first enemy touched takes the hit, and only a kill scores.
		for (Actor act = next; act != this; act = act.next)
		{
			if ((act.type == 19 || act.type == 20 || act.type == 29) && !act.gone && touches(act))
			{
				gone = true;
				if (--act.hits <= 0)
				{
					act.gone = true;
					Level.score++;
				}
				return;
			}
		}
	}

//____________________________________________________________________________

	final void updateHeart()
	{
		// The pickup is taken even at full health, since takenByPlayer runs first.
		if (takenByPlayer() && GameScreen.health < GameScreen.maxHealth)
			GameScreen.health++;
	}

//____________________________________________________________________________

	final void updateHeartContainer()
	{
		// Raises the maximum and fills every heart.
		if (takenByPlayer())
			GameScreen.health = ++GameScreen.maxHealth;
	}

//____________________________________________________________________________

	final void updateSpikes() { hurtPlayerOnTouch(); }

//____________________________________________________________________________

	// Exit: with a link, it opens once the linked actor is gone
	final void updateExit()
	{
		// With no link the exit is open from the start.
		if ((link == null || link.gone) && touches(GameScreen.player))
			GameScreen.advanceLevel();
	}

//____________________________________________________________________________

	final void updateExtraLife()
	{
		if (takenByPlayer())
			GameScreen.lives++;
	}

//____________________________________________________________________________

	// Guard: a walker that takes data[0] weapon hits
	final void updateGuard() { updateWalker(); }

//____________________________________________________________________________
//                           ** HELPERS **
//____________________________________________________________________________

	/**
	 * Moves against the terrain a pixel at a time; false when the terrain stopped it
	 */
	private final boolean move(int dx, int dy)
	{
		while (dx != 0 || dy != 0)
		{
			// At most a pixel of each axis per step: dx 640 moves 256, 256, then 128. On a hit the
			// actor stays at the last free position and the rest of the motion is dropped.
			int stepX = Math.max(-256, Math.min(256, dx)), stepY = Math.max(-256, Math.min(256, dy));

			if (hitsTerrain(x + stepX, y + stepY))
				return false;

			x += stepX; y += stepY;
			dx -= stepX; dy -= stepY;
		}
		return true;
	}

//____________________________________________________________________________

	/**
	 * Whether the bounding box at this position (8.8) overlaps solid terrain, tested a tile apart
	 */
	private final boolean hitsTerrain(int posX, int posY)
	{
		posX >>= 8; posY >>= 8;
		int left = posX + sprite.getLeft(), right = posX + sprite.getRight() - 1;
		int top = posY + sprite.getTop(), bottom = posY + sprite.getBottom() - 1;

		// Samples every 8 pixels and clamps the last sample to the far edge, so no 8-pixel tile
		// inside the box is skipped: left 95, right 104 tests 95, 103 and 104.
		for (int tileY = top; tileY < bottom + 8; tileY += 8)
			for (int tileX = left; tileX < right + 8; tileX += 8)
				if (GameScreen.world.getTile(Math.min(tileX, right), Math.min(tileY, bottom)) != 0)
					return true;

		return false;
	}

//____________________________________________________________________________

	/**
	 * Gravity; status bit 1 tells that it stands on the ground
	 */
	private final void fall()
	{
		// 128, half a pixel a tick, is added each tick up to 1536, 6 pixels a tick. The jump speed
		// -1664 is a multiple of 128, so it also ends at exactly 1536.
		if (vy < 1536)
			vy += 128;

		// Landing and hitting a ceiling both zero the fall speed.
		if (!move(0, vy))
			vy = 0;

		// The ground bit says whether one pixel lower would hit terrain.
		if (hitsTerrain(x, y + 256))
			status |= 1;
		else
			status &= ~1;
	}

//____________________________________________________________________________

	private final boolean touches(Actor act)
	{
		int ax = act.x >> 8, ay = act.y >> 8, bx = x >> 8, by = y >> 8;

		// The comparisons are strict, so boxes that only share an edge do not touch. Both sprites
		// must exist, so a disposed actor cannot be tested.
		return ax + act.sprite.getLeft() < bx + sprite.getRight() && bx + sprite.getLeft() < ax + act.sprite.getRight()
			&& ay + act.sprite.getTop() < by + sprite.getBottom() && by + sprite.getTop() < ay + act.sprite.getBottom();
	}

//____________________________________________________________________________

	/**
	 * Whether the player touches this pickup, which is gone then
	 */
	private final boolean takenByPlayer()
	{
		if (!touches(GameScreen.player))
			return false;

		gone = true;
		return true;
	}

//____________________________________________________________________________

	private final void hurtPlayerOnTouch()
	{
		if (touches(GameScreen.player))
			hurtPlayer(1);
	}

//____________________________________________________________________________

	/**
	 * Takes hearts from the player outside its grace time; the last heart costs a life, and with
	 * no lives left the game starts over
	 */
	private static final void hurtPlayer(int hearts)
	{
		Actor player = GameScreen.player;
		if (player.grace > 0)
			return;

		// Grace starts even on the hit that costs a life.
		player.grace = 20;
		// Any result of zero or below costs a life.
		if ((GameScreen.health -= hearts) > 0)
			return;

		if (--GameScreen.lives <= 0)
			GameScreen.resetProgress();

		// The life-lost screen follows even after the progress was reset.
		GameScreen.nextScreen = MenuScreen.SCREEN_LIFELOST;
		GameScreen.nextState = 1;
	}

//____________________________________________________________________________

	private final boolean inView(int margin)
	{
		Level world = GameScreen.world;
		int posX = x >> 8;

		// Only x is tested; the margin widens the view on both sides.
		return posX > world.cameraX - margin && posX < world.cameraX + world.viewWidth + margin;
	}
}
