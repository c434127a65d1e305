package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.jalvirel.mad.GameBase;

/**
 * The phone's pause stops the frame timer and the start runs it again; hiding the canvas
 * opens the pause overlay
 */
public class PhonePauseTest
{
	@Test
	public void pauseStopsTimerAndHidingOpensOverlay() throws Exception
	{
		Phone.start();
		Phone.waitFor(MenuScreen.SCREEN_SETTINGS);
		// # turns sound off, then 5 picks Play and Play again; frames now advance only through
		// tick.
		Phone.stopTimer();
		Phone.key(35);
		Phone.key(53);
		Phone.key(53);
		Phone.tick(1);
		Actor player = GameScreen.player;

		// Holding right walks while the timer runs, and not while the phone has paused the MIDlet
		Arthur.engine.onKeyPressed(54);
		int x = player.x;
		// startApp starts the stopped timer again, so from here frames run on their own.
		GameScreen.arthur.startApp();
		Thread.sleep(500);
		assertTrue(player.x > x);
		GameScreen.arthur.pauseApp();
		// Lets a frame already under way finish before x is read.
		Thread.sleep(100);
		x = player.x;
		Thread.sleep(500);
		assertEquals(x, player.x);
		Arthur.engine.onKeyReleased(54);

		Display.getDisplay(GameScreen.arthur).setCurrent(new Form("Call"));
		Thread.sleep(300);
		assertEquals(Boolean.TRUE, Phone.field(GameScreen.class, Arthur.engine, "showingPauseOverlay"));
		Display.getDisplay(GameScreen.arthur).setCurrent(GameBase.canvas);
	}
}
