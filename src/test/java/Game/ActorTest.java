/*
 * Checks the actor rules by starting the MIDlet headless, stopping its frame timer, and stepping
 * the level by hand. Before each test, flatLevel resets progress, switches to the game state,
 * strips the actor list down to the player and rebuilds the terrain so only row 19 is solid. Each
 * test adds actors through add, calls update, and asserts on positions, facing, health, lives,
 * score and the next screen and state.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the actors play by, in level 1 emptied to the player on a flat floor (row 19, y 152)
 */
public class ActorTest
{
	static Level world;
	static Actor player;

	@BeforeClass
	public static void startPhone() throws Exception
	{
		Phone.start();
		Phone.waitFor(MenuScreen.SCREEN_SETTINGS);
		Phone.stopTimer();
	}

	@Before
	public void flatLevel()
	{
		GameScreen.resetProgress();
		Level.score = 0;
		GameScreen.nextState = 2;
		Arthur.engine.changeState();
		world = GameScreen.world;
		player = GameScreen.player;
		player.setPosition(100, 152);
		// Points the list head at itself, which empties the circular list, so only actors added
		// afterwards are updated.
		world.actorList.next = world.actorList.prev = world.actorList;
		world.addActor(player);
		// Builds a new all-zero terrain of the same length, so only the floor row set below is
		// solid.
		world.terrain = new byte[world.terrain.length];
		for (int col = 0; col < 64; col++)
			solid(col, 19);
	}

	static void solid(int col, int row)
	{
		// Packs 2 bits per tile, four tiles to a byte, lowest bits first, on a map 64 tiles wide;
		// tile (15, 18) is index 1167, which is byte 291, shift 6.
		int index = row * 64 + col;
		world.terrain[index / 4] |= 1 << ((index % 4) * 2);
	}

	static Actor add(int type, int x, int y, byte[] data)
	{
		// Loads the template first, because start builds the sprite from it.
		SpriteTemplate.TABLE[type].load();
		Actor act = new Actor(type);
		act.setPosition(x, y);
		act.data = data;
		act.start(0);
		world.addActor(act);
		return act;
	}

	static void update(int count)
	{
		for (int i = 0; i < count; i++)
			world.update();
	}

	@Test
	public void terrainMoves()
	{
		// Gravity lands on the floor; a wall stops a walk
		player.setPosition(100, 100);
		update(30);
		// The floor top is row 19 times 8 = 152, the feet position.
		assertEquals(152, player.y >> 8);
		assertTrue((player.status & 1) != 0);
		solid(15, 18);
		GameScreen.keyState = 2;
		update(20);
		GameScreen.keyState = 0;
		// The wall spans x 120 to 127, and the player's right edge is x + 4, so the player stops
		// at x 115.
		assertEquals(115, player.x >> 8);

		// A walker turns at that wall, and at the ledge where the floor ends
		Actor walker = add(19, 60, 152, null);
		update(60);
		assertEquals(1, walker.flags & 1);
		// Clears bytes 304 and 305, which are tiles 0 to 7 of row 19, so the floor now starts at x
		// 64.
		world.terrain[19 * 64 / 4] = 0;
		world.terrain[19 * 64 / 4 + 1] = 0;
		update(60);
		assertEquals(0, walker.flags & 1);
		assertEquals(152, walker.y >> 8);

		// A flier keeps its height and turns at terrain
		Actor flier = add(20, 60, 100, null);
		solid(12, 12);
		update(40);
		assertEquals(1, flier.flags & 1);
		assertEquals(100, flier.y >> 8);
	}

	@Test
	public void hitsAndGrace()
	{
		// A touch costs a heart, then none through the grace time
		Actor walker = add(19, 100, 152, null);
		walker.flags = 1;
		update(1);
		assertEquals(2, GameScreen.health);
		player.setPosition(100, 152);
		walker.setPosition(100, 152);
		update(1);
		assertEquals(2, GameScreen.health);
		walker.setPosition(300, 152);

		// The weapon removes an enemy for a point; a guard takes as many hits as its data says
		Actor guard = add(29, 140, 152, new byte[] {2});
		guard.flags = 1;
		for (int hit = 0; hit < 2; hit++)
		{
			assertTrue(guard.isActive());
			GameScreen.keyState = 16;
			update(20);
		}
		assertFalse(guard.isActive());
		assertEquals(1, Level.score);
		assertFalse(world.actorList.prev.isActive());
	}

	@Test
	public void pickups()
	{
		GameScreen.health = 2;
		Actor coin = add(21, 100, 152, null);
		add(24, 100, 152, null);
		update(1);
		assertFalse(coin.isActive());
		assertEquals(1, Level.score);
		assertEquals(3, GameScreen.health);

		add(24, 100, 152, null);
		add(25, 100, 152, null);
		add(28, 100, 152, null);
		update(1);
		assertEquals(4, GameScreen.maxHealth);
		assertEquals(4, GameScreen.health);
		assertEquals(4, GameScreen.lives);
	}

	@Test
	public void exitOpensOnceItsLinkIsGone()
	{
		Actor guard = add(29, 300, 152, null);
		Actor exit = add(27, 100, 152, null);
		exit.link = guard;
		update(1);
		assertEquals(2, GameScreen.nextState);

		guard.setPosition(108, 152);
		GameScreen.keyState = 16;
		// Takes two updates because the exit comes before the weapon in the list: the guard is
		// gone only after the exit's turn in the first tick.
		update(2);
		assertEquals(1, GameScreen.nextState);
		assertEquals(MenuScreen.SCREEN_LEVELCOMPLETE, GameScreen.nextScreen);
		assertEquals(1, GameScreen.level);
	}

	@Test
	public void lastHeartCostsALifeAndLastLifeRestarts()
	{
		GameScreen.level = 1;
		GameScreen.health = 1;
		add(26, 100, 152, null);
		update(1);
		assertEquals(2, GameScreen.lives);
		assertEquals(MenuScreen.SCREEN_LIFELOST, GameScreen.nextScreen);
		assertEquals(1, GameScreen.nextState);

		player.setPosition(400, 152);
		// Moves the player away for longer than the 20-tick grace time so the spikes can hurt it
		// again.
		update(30);
		player.setPosition(100, 152);
		GameScreen.health = 1;
		GameScreen.lives = 1;
		update(10);
		assertEquals(3, GameScreen.lives);
		assertEquals(0, GameScreen.level);
	}
}
