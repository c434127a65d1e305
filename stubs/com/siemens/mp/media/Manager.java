/*
 * Stand-in for the Siemens phone API (com.siemens.mp.media), which no registry serves:
 * creates players through MMAPI (javax.microedition.media) in MicroEmulator.
 */
package com.siemens.mp.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;

public final class Manager
{
	public static Player createPlayer( InputStream stream, String type ) throws IOException, MediaException
	{
		// The phone names MIDI "audio/x-mid"; MMAPI knows it as "audio/midi"
		if ( "audio/x-mid".equals( type ) )
			type = "audio/midi";

		javax.microedition.media.Player player = javax.microedition.media.Manager.createPlayer( stream, type );
		if ( player == null )
			throw new MediaException( "Unsupported type " + type );
		return new Player( player );
	}
}
