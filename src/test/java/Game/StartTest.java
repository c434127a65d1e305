package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.jalvirel.mad.SoundPlayer;
import com.siemens.mp.media.Player;

/**
 * The start, the splash screens and the sound question
 */
public class StartTest
{
	@Test
	public void splashesThenSoundQuestionThenMenu() throws Exception
	{
		Phone.start();
		// Passing false opens without creating, so this fails unless the start made the store; the
		// start leaves 3 records.
		RecordStore store = RecordStore.openRecordStore("ArthurGame", false);
		assertEquals(3, store.getNumRecords());
		store.closeRecordStore();

		// The frame timer moves the splash screens on every 1.5 s
		Phone.waitFor(MenuScreen.SCREEN_SPLASH_2);
		long shown = System.currentTimeMillis();
		Phone.waitFor(MenuScreen.SCREEN_SPLASH_3);
		// 1400, not 1500, allows 100 ms of timer slack.
		assertTrue(System.currentTimeMillis() - shown >= 1400);
		Phone.waitFor(MenuScreen.SCREEN_SETTINGS);
		Phone.stopTimer();

		// * says yes: sound on, the menu music playing, then the main menu
		Phone.key(42);
		assertTrue(GameScreen.soundEnabled);
		// Slot 0 of the private sounds array holds the menu music.
		Object[] players = (Object[]) Phone.field(SoundPlayer.class, null, "sounds");
		assertEquals(Player.STARTED, ((Player) players[0]).getState());
		assertEquals(MenuScreen.SCREEN_MAINMENU, Phone.screen());

		// From About, # says no and goes back to About
		Phone.key(56);
		Phone.key(53);
		Phone.key(53);
		assertEquals(MenuScreen.SCREEN_SETTINGS, Phone.screen());
		Phone.key(35);
		assertFalse(GameScreen.soundEnabled);
		assertEquals(MenuScreen.SCREEN_ABOUTGAME, Phone.screen());
	}
}
