/*
 * Stand-in for the Siemens phone API (com.siemens.mp.color_game), which no registry serves:
 * the canvas the engine draws on, handed on to MIDP 2.0's GameCanvas in MicroEmulator.
 */
package com.siemens.mp.color_game;

public abstract class GameCanvas extends javax.microedition.lcdui.game.GameCanvas
{
	protected GameCanvas( boolean suppressKeyEvents )
	{
		super( suppressKeyEvents );
	}
}
