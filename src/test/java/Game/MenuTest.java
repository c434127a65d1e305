package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The main menu, About and its changelog, the scrolling help, and quitting
 */
public class MenuTest
{
	@Test
	public void menuAboutHelpAndQuit() throws Exception
	{
		Phone.start();
		Phone.waitFor(MenuScreen.SCREEN_SETTINGS);
		Phone.stopTimer();
		// Key codes are characters: 35 '#', 42 '*', 50 '2', 53 '5', 56 '8'.
		Phone.key(35);

		// 8 moves down, 2 up, 5 selects
		Phone.key(56);
		Phone.key(56);
		Phone.key(50);
		Phone.key(53);
		assertEquals(MenuScreen.SCREEN_ABOUTGAME, Phone.screen());
		Phone.key(56);
		Phone.key(53);
		// lines is private, so it is read through reflection from the game's menu.
		String[] lines = (String[]) Phone.field(MenuScreen.class, Phone.field(GameScreen.class, Arthur.engine, "ui_menu"), "lines");
		assertEquals("(v1.0.0)", lines[lines.length - 1]);
		Phone.key(42);
		Phone.key(35);

		// The help scrolls up, then goes back to the main menu
		Phone.key(56);
		Phone.key(56);
		Phone.key(53);
		int ticks = 0;
		for (; Phone.screen() == MenuScreen.SCREEN_HELP; ticks++)
		{
			Thread.sleep(11);
			Phone.tick(1);
		}
		// The help needs more ticks than GameScreen.screenHeight to end.
		assertTrue(ticks > GameScreen.screenHeight);
		assertEquals(MenuScreen.SCREEN_MAINMENU, Phone.screen());

		// Quit asks first: no goes back, yes ends the MIDlet
		for (int i = 0; i < 4; i++)
			Phone.key(56);
		Phone.key(53);
		assertEquals(MenuScreen.SCREEN_QUIT, Phone.screen());
		// On the quit screen '#' answers no and '*' yes.
		Phone.key(35);
		assertEquals(MenuScreen.SCREEN_MAINMENU, Phone.screen());
		for (int i = 0; i < 4; i++)
			Phone.key(56);
		Phone.key(53);
		Phone.key(42);
		// Quitting clears the engine.
		assertNull(Arthur.engine);
	}
}
