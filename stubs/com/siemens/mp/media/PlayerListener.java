/*
 * Stand-in for the Siemens phone API (com.siemens.mp.media), which no registry serves:
 * the player event callback, with MMAPI's event names.
 */
package com.siemens.mp.media;

public interface PlayerListener
{
	String END_OF_MEDIA = javax.microedition.media.PlayerListener.END_OF_MEDIA;

	void playerUpdate( Player player, String event, Object eventData );
}
