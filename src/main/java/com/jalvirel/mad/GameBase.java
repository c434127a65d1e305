package com.jalvirel.mad;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Base for an application
 */
public abstract class GameBase
{
	/** Game canvas (screen manager) */
	public static GameScreen canvas = null;

	/** Parent MIDLet (Application Manager) */
	public static MIDlet midlet = null;
	
	/**
	 * Constructor 
	 **/
	public GameBase( MIDlet application, int firstId, int lastId )
	{
		/* Preload the pre-transformed images */
		ResourceLoader.loadImages( firstId, lastId ) ;

		/* Set midlet */
		midlet = application;
		
		/* Create canvas */
		canvas = new GameScreen( this );
		
		/* Init sound engine */
		new SoundPlayer();
		
		/* Show canvas on screen */
		Display.getDisplay( midlet ).setCurrent( canvas );
	}
	
	// Interface that must be implemented by any application
	
	/*
	 game tick
	 @see GameScreen#startFrameTimer
	 */
	public abstract void onTick();
	
	/*
	 KeyPressed CallBack 
	 @param keyCode code of the key
	 */
	public abstract void onKeyPressed( int keyCode );
	
	/*
	 KeyReleased CallBack 
	 @param keyCode code of the key
	 */
	public abstract void onKeyReleased( int keyCode );
	
	/*
	 On Show CallBack 
	 */
	public abstract void onShow();
	
	/*
	 On Hide CallBack 
	 */
	public abstract void onHide();
	
	/* Paint CallBack */
	public abstract void onPaint( Graphics graphicsObject );

}
