package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new game, play, the pause overlay, level complete, saving and losing
 */
public class PlayTest
{
	/**
	 * One phone serves the whole class, with the sound question answered by # (no).
	 */
	@BeforeClass
	public static void startPhone() throws Exception
	{
		Phone.start();
		Phone.waitFor(MenuScreen.SCREEN_SETTINGS);
		Phone.stopTimer();
		Phone.key(35);
	}

	/** Play, then Play again in the play menu (or the second item when a game is saved) */
	@Before
	public void newGame() throws Exception
	{
		// Tests may run in any order, so each one goes back to the main menu from wherever the
		// last one ended.
		GameScreen.nextScreen = MenuScreen.SCREEN_MAINMENU;
		GameScreen.nextState = 1;
		Arthur.engine.changeState();
		Phone.tick(1);
		Phone.key(53);
		// A save left by the level-complete test moves Play again to the second item, reached with
		// 8.
		if (GameScreen.hasRecord(2))
			Phone.key(56);
		Phone.key(53);
		Phone.tick(2);
	}

	static int actorsOfType(int type)
	{
		int count = 0;
		// The actor list is circular with actorList as its head, so the walk ends on coming back
		// to it.
		for (Actor act = GameScreen.world.actorList.next; act != GameScreen.world.actorList; act = act.next)
			if (act.type == type)
				count++;
		return count;
	}

	@Test
	public void newGameWalksJumpsAndThrows() throws Exception
	{
		assertEquals(0, GameScreen.level);
		assertEquals(176, GameScreen.world.getMapHeight());
		Actor player = GameScreen.player;
		// Positions keep 8 fraction bits: 20 << 8 = 5120 is pixel 20.
		assertEquals(20 << 8, player.x);
		assertTrue((player.status & 1) != 0);

		Arthur.engine.onKeyPressed(54);
		Phone.tick(10);
		Arthur.engine.onKeyReleased(54);
		// Ten frames moved the player 20 px, so 2 px a frame.
		assertEquals(40 << 8, player.x);

		Phone.key(50);
		assertTrue(player.y >> 8 < 152);
		Phone.tick(30);
		assertEquals(152, player.y >> 8);

		Phone.key(53);
		assertEquals(1, actorsOfType(23));
	}

	/** Holding right and jump from the start of level 2 gets the player over its first wall, 24 px high */
	@Test
	public void jumpClearsTheFirstWallOfLevel2() throws Exception
	{
		GameScreen.level = 1;
		Arthur.engine.changeState();
		Arthur.engine.onKeyPressed(54);
		Arthur.engine.onKeyPressed(50);
		Phone.tick(80);
		assertTrue(GameScreen.player.x >> 8 > 124);
	}

	static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** A map without the level overlay, and a layer scrolled above its top drawing each row in its place */
	@Test
	public void tileMapAndLayerDrawing()
	{
		new TileMap(92, 107, 8, 8).unload();

		TileLayer layer = new TileLayer(GameScreen.screenWidth / 8 + 1, GameScreen.screenHeight / 8 + 1, Image.createImage(8, 8), 8, 8);
		layer.setTile(0, 0, 1);
		// A view y of -5 puts row 0 at y 5 to 12, so y 2 stays black and y 10 shows the white
		// blank tile.
		layer.setView(0, -5);
		Image screen = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
		Graphics g = screen.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		layer.drawTiles(g);
		assertEquals(0, pixel(screen, 0, 2));
		assertEquals(0xffffff, pixel(screen, 0, 10));
	}

	@Test
	public void pauseOverlayStopsPlayThenLeaves() throws Exception
	{
		Actor player = GameScreen.player;
		Phone.key(42);
		Arthur.engine.onKeyPressed(54);
		Phone.tick(5);
		Arthur.engine.onKeyReleased(54);
		// * opened the overlay, so five frames of holding right leave x at 20 px.
		assertEquals(20 << 8, player.x);

		// 8 moves to "Main menu", 5 chooses it
		Phone.key(56);
		Phone.key(53);
		Phone.tick(1);
		assertEquals(MenuScreen.SCREEN_MAINMENU, Phone.screen());
	}

	@Test
	public void levelCompleteSaveThenContinueSavedGame() throws Exception
	{
		Level.score = 7;
		// Pixel 488 finishes the level, and the level is already raised to 1 on the complete
		// screen.
		GameScreen.player.x = 488 << 8;
		Phone.tick(30);
		assertEquals(MenuScreen.SCREEN_LEVELCOMPLETE, Phone.screen());
		assertEquals(1, GameScreen.level);

		// # saves: level, lives, maxHealth, health, score
		Phone.key(35);
		assertEquals(MenuScreen.SCREEN_GAMESAVED, Phone.screen());
		GameScreen.level = 0;
		Level.score = 0;
		assertTrue(GameScreen.loadRecord(2));
		assertEquals(1, GameScreen.level);
		assertEquals(7, Level.score);

		// Play offers the saved game, which plays level 2
		GameScreen.nextScreen = MenuScreen.SCREEN_MAINMENU;
		Arthur.engine.changeState();
		Phone.tick(1);
		Phone.key(53);
		Phone.key(53);
		assertEquals(MenuScreen.SCREEN_CHOOSE_LOAD_OPT, Phone.screen());
		Phone.key(42);
		Phone.tick(2);
		assertEquals(1, GameScreen.level);
		assertEquals(7, Level.score);
		assertEquals(2, actorsOfType(20));

		// After level 3, the final screen, then the main menu
		GameScreen.level = 2;
		GameScreen.advanceLevel();
		Phone.tick(2);
		assertEquals(MenuScreen.SCREEN_GAMECOMPLETE, Phone.screen());
		Phone.key(42);
		assertEquals(MenuScreen.SCREEN_MAINMENU, Phone.screen());
	}

	@Test
	public void losingALifeOffersTheLevelAgain() throws Exception
	{
		// Pixel 400 is below the 176 px map, which costs a life and drops the world.
		GameScreen.player.y = 400 << 8;
		Phone.tick(3);
		assertEquals(MenuScreen.SCREEN_LIFELOST, Phone.screen());
		assertEquals(2, GameScreen.lives);
		assertNull(GameScreen.world);

		// # continues: the level again, with full health, and the left choice does not run as well
		Arthur.engine.onKeyPressed(35);
		Phone.tick(1);
		assertEquals(MenuScreen.SCREEN_LIFELOST, Phone.screen());
		Arthur.engine.onKeyReleased(35);
		Phone.tick(1);
		assertNotNull(GameScreen.world);
		assertEquals(GameScreen.maxHealth, GameScreen.health);
	}
}
