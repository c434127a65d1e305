/*
 * Stand-in for the Siemens phone API (com.siemens.mp.media), which no registry serves:
 * a player that hands every call on to an MMAPI player in MicroEmulator.
 */
package com.siemens.mp.media;

import javax.microedition.media.MediaException;

import com.siemens.mp.media.control.VolumeControl;

public final class Player
{
	/**
	 * This stub defines only three state constants. The phone API's MMAPI-style Player also has
	 * REALIZED and PREFETCHED.
	 */
	public static final int UNREALIZED = javax.microedition.media.Player.UNREALIZED;
	public static final int STARTED = javax.microedition.media.Player.STARTED;
	public static final int CLOSED = javax.microedition.media.Player.CLOSED;

	private final javax.microedition.media.Player player;

	Player( javax.microedition.media.Player player )
	{
		this.player = player;
	}

	public void realize() throws MediaException { player.realize(); }

	public void start() throws MediaException { player.start(); }

	public void stop() throws MediaException { player.stop(); }

	public void deallocate() { player.deallocate(); }

	public void close() { player.close(); }

	public long setMediaTime( long time ) throws MediaException { return player.setMediaTime( time ); }

	public int getState() { return player.getState(); }

	public void setLoopCount( int count ) { player.setLoopCount( count ); }

	public Object getControl( String type )
	{
		javax.microedition.media.Control control = player.getControl( type );
		if ( control instanceof javax.microedition.media.control.VolumeControl )
			return new VolumeControl( (javax.microedition.media.control.VolumeControl) control );
		return control;
	}
}
