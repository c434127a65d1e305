/*
 * Drives SoundPlayer's slots with the menu music. Each slot's Player state is read through
 * reflection on the private static array "sounds". releaseAll runs first to empty any slots left
 * by earlier tests, so the two loads get slots 0 and 1.
 */
package com.jalvirel.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.siemens.mp.media.Player;

import Game.Phone;

/**
 * The sound players, through the Siemens media stub, on the menu music
 */
public class SoundPlayerTest
{
	static int state(int id) throws Exception
	{
		return ((Player) ((Object[]) Phone.field(SoundPlayer.class, null, "sounds"))[id]).getState();
	}

	@Test
	public void loadsPlaysStopsAndReleases() throws Exception
	{
		Phone.start();
		Phone.stopTimer();
		SoundPlayer.releaseAll();
		byte[] music = ResourceLoader.getRawData(100);

		assertEquals(0, SoundPlayer.loadSound(music));
		assertEquals(1, SoundPlayer.loadSound(music));
		// Both play calls return 1 on success.
		assertEquals(1, SoundPlayer.playOnce(0));
		assertEquals(1, SoundPlayer.playSound(1, true));
		assertEquals(Player.STARTED, state(0));
		assertEquals(Player.STARTED, state(1));

		assertEquals(1, SoundPlayer.stopSound(0));
		// The stub Player has no PREFETCHED constant, so the MMAPI one is used.
		assertEquals(javax.microedition.media.Player.PREFETCHED, state(0));

		// A released slot is loaded again first; releasing all frees every player
		assertEquals(1, SoundPlayer.releaseSound(0));
		assertEquals(0, SoundPlayer.loadSound(music));
		// Returns the number of players freed: slot 0 reloaded plus slot 1.
		assertEquals(2, SoundPlayer.releaseAll());
		assertNull(Phone.field(SoundPlayer.class, null, "sounds"));
		// With the array gone, playOnce returns 0 rather than throwing.
		assertEquals(0, SoundPlayer.playOnce(0));
	}
}
