/*
 * Stand-in for the Siemens phone API (com.siemens.mp.media.control), which no registry serves:
 * hands the volume on to an MMAPI VolumeControl in MicroEmulator.
 */
package com.siemens.mp.media.control;

public final class VolumeControl
{
	private final javax.microedition.media.control.VolumeControl control;

	public VolumeControl( javax.microedition.media.control.VolumeControl control )
	{
		this.control = control;
	}

	public int setLevel( int level ) { return control.setLevel( level ); }

	public void setMute( boolean mute ) { control.setMute( mute ); }
}
