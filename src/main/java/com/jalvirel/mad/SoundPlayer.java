package com.jalvirel.mad;

import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;
import com.siemens.mp.media.PlayerListener;
import com.siemens.mp.media.control.VolumeControl;

import java.io.ByteArrayInputStream;

/**
 * Sound manager
 */
public final class SoundPlayer implements PlayerListener 
{
	/** Enable sound? */
	private static boolean MADSound = true;
	
	/**
	 * Vibration ticks left; it is reduced once per frame tick.
	 */
	private static long  MADCountdown = 0;
	private static boolean MADVibration=false;
	/**
	 * Shared by all players, so the last playSound call decides whether any sound that ends is
	 * started again.
	 */
	private static boolean isLoopedMedia=false;
	
	private static int volume=50;
	private static boolean mute=false;
	private static VolumeControl volumeControl;
	
	//
	// SOUNDS
	//

	/** Internal counter of the number of loaded sounds */
	private static int soundsCount = 0;

	/** Loaded sounds */
	private static Player[] sounds = null;

    /**
     * Decrement the vibration countdown, ending the vibration when it reaches zero
     */
	private static final void tickCountdown()
    {
		
			if (MADVibration)
			{ 
				// Reaching zero ends the vibration rather than counting below zero.
				if(MADCountdown<=0)
				{
					MADCountdown=0;
					MADVibration=false;
				}else MADCountdown--;
			}
		
    }
	
    /**
     * Update the vibration countdown
     */
    public static final void updateCountdown()
    {
        // Update vibration countdown
        SoundPlayer.tickCountdown();
    }	
	public final void playerUpdate(Player player,
			String event, Object eventData)
	{
		try
		{
			// A closed player is left alone; a finished looping one is stopped and started again,
			// and a finished one-shot is closed for good.
			if(event.equals(PlayerListener.END_OF_MEDIA)&&player.getState()!=Player.CLOSED)
				{
				System.out.println("UMAD -->> MADMedia::playerUpdate -- stop player");
				if(isLoopedMedia)
					{
					player.stop();
					player.start();
					}
				else
					{
					player.stop();
					player.deallocate();
					player.close();
					}
				}
		}
		catch(Exception e)
		{
			System.out.println("UMAD -->> MADMedia::playerUpdate -- Exception : " +e.toString());
		}
	}
		
	
	/** 
	 * Allocate a limited number of sounds. Can be called only once 
	 * 
	 * @param number Number of sounds to allocate
	 * @return 1 if ok, 0 otherwise
	 */
	public static final int allocatePlayers(int number)
	{
		// Method can only be called once
		if (soundsCount != 0)
		{
			// Any nonzero count makes this refuse, so the slot array can be sized only once until
			// releaseAll resets it.
			return 0;
		}

		// Set it!
		soundsCount = number;
		
		//
		// Mediatool Sounds source
		// Set the size of the sounds buffers 
		// 
		if (sounds != null && sounds.length > 0)
		{
			return 0;
		}
		
		sounds = new Player[soundsCount];
				
		// Set everything to null
		for (int i = 0; i < soundsCount; i++) sounds[i] = null;

		return 1;
	}
	
	/* Grows the number of players */
	public static final void growPlayers()
	{
		// If zero sounds were allocated, 
		if (soundsCount == 0)
		{
			// Let's allocate one sound... 
			allocatePlayers(1);
 			// allocatePlayers sets soundsCount to 1, so the single new slot is index 0.
 			return;
		}
		
		// We arrive here if we have >= 1 sounds
		int i;
		
		// Allocate a new sounds source array		 
		Player newSounds[] = new Player[++soundsCount];
		
		// Copies the old slots into the array one larger, and leaves the new last slot empty.
		for (i = 0; i < soundsCount - 1; i++) 
		{
			newSounds[i] = sounds[i];
		}
		newSounds[i] = null;

		// Free the previous memory if necessary
		if (sounds.length > 0)
		{
			sounds = null;
		}

		// Use the new memory
		sounds = newSounds;
	}

	/**
	 * Load a sound from MIDI data
	 * @param datas Sound data
	 * @return Player ID
	 */
	public final static int loadSound(byte [] datas)
	{		
			
			// Find a free array entry
			int i;

			// The first empty slot is reused; if all are full, i equals the old count, which is
			// exactly the index of the slot growPlayers adds.
			for (i = 0; i < soundsCount && sounds[i] != null; i++);

			// We didn't find an empty place -> extend the array of one cell
			if (i == soundsCount) growPlayers();
			
			try
			{
			sounds[i] = Manager.createPlayer(new ByteArrayInputStream(datas), "audio/x-mid");
			sounds[i].setLoopCount(1);
			sounds[i].realize();
			
			// Each newly loaded player gets the shared volume and mute settings, and this field
			// afterwards points at the newest player's control.
			volumeControl = (VolumeControl) sounds[i].getControl("VolumeControl");
			volumeControl.setLevel(volume);
			volumeControl.setMute(mute);
			
			}
			catch (Exception e)
			{
				System.out.println("UMAD -->> MADMedia::loadSound ()-- Exception : " +e.toString());
				// -2 means the load failed; a player created before the failure is closed and
				// its slot freed.
				if (sounds[i] != null)
				{
					sounds[i].close();
					sounds[i] = null;
				}
				return -2;
			}

			return i;
	}

	/**
	 * Release a specific sound buffer
	 * @param id Player ID
	 * @return 1 if released
	 */
	public final static int releaseSound(int id)
	{
			if(sounds == null)
			{
				return 0;
			}
			
			
			
			try
			{	
					if (sounds[id]==null)
					{
						return 0;
					}
					else
					{
						sounds[id].stop();
						sounds[id].deallocate();
						sounds[id].close();
						// Clearing the slot lets loadSound reuse it.
						sounds[id] = null;
					}			
				}
				catch (Exception e)
				{
					System.out.println("UMAD -->> MADMedia::releaseSound (" + id + ")-- Exception : " +e.toString());
					return -2;
				}
				return 1;
	 	
	}
	
	/**
	 * Release all the sounds buffers
	 */
	public final static int releaseAll()
	{
		// Unload unused buffers
		int count = 0;
		
		for (int i = 0; i < soundsCount; i++)
		{
			if (SoundPlayer.releaseSound(i) == 1)
			{
				count++;
			}
		}
		
		soundsCount = 0;
		// Dropping the array returns the state to unallocated, so allocatePlayers works again.
		sounds = null;
		
		return count;
	}

	/**
	 * Play loaded sound once
	 * @param playerID Sound ID
	 */
	public final static int playOnce( int playerID )
	{
		return SoundPlayer.playSound( playerID, false );
	}

	/**
	 * Play loaded sound
	 * @param playerID Sound ID
	 * 
	 * @param isLoop Loop the sound
	 */
	public final static int playSound( int playerID, boolean isLoop )
	{
			if ( ! MADSound ) return -3;
			
			isLoopedMedia=isLoop;
			try
			{
				if(sounds==null)
				{
					return 0;
			
				}
				
				if(sounds[playerID]==null)
				{
					return 0;
				}
				else
				{
				     // The loop count is changed only on players that are neither playing nor
				     // closed; start is tried in every case.
				     if(!(sounds[playerID].getState()==Player.STARTED||sounds[playerID].getState()==Player.CLOSED))
						{
							if(isLoopedMedia)
								sounds[playerID].setLoopCount(-1);
							else
							 	sounds[playerID].setLoopCount(1);
						}
					sounds[playerID].start();					
				}
			}
			catch (Exception e)
			{
				System.out.println("UMAD -->> MADMedia::playLoadedSound (" + playerID + ")-- Exception : " +e.toString()+":"+e.getMessage());
				try
				{
					
					// On a failed start, every other player gives up its resources and the start
					// is tried once more.
					for(int i=0;i<soundsCount;i++)
						{
							if(i!=playerID&&sounds[i]!=null)
							  sounds[i].deallocate();						
						}
					sounds[playerID].start();					
					return 1;
				}
				catch(Exception ex)
				{
					System.out.println("UMAD -->> MADMedia::playLoadedSound (" + playerID + ")-- Exception 2 : " +ex.toString());
					return -2;
				}
			}

			return 1;
	}
	
	/**
	 * Stop a specific sound 
	 * @param id Sound ID
	 */
	public final static int stopSound( int id )
	{
		if ( ! MADSound )
		{
			return -3;
		}

			try
			{
				if(sounds==null||sounds[id]==null)
				{					
					return 0;
				}
				else
				{
					sounds[id].stop();
					// Rewinds to the start so the next play begins from the top; an unrealized
					// player is not rewound.
					if(sounds[id].getState()!=Player.UNREALIZED)
						sounds[id].setMediaTime(0);
				}
	 		  }
			  catch (Exception e)
			  {
			  	System.out.println("UMAD -->> MADMedia::stopLoadedSound (" + id + ")-- Exception : " +e.toString());
			  	return -2;
			  }
	 	
		return 1;
	}

	
}
