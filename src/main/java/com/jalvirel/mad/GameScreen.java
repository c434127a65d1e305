package com.jalvirel.mad;

import com.siemens.mp.color_game.GameCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen manager
 */
public final class GameScreen extends GameCanvas 
{
	/** Associated game */
	private GameBase game = null;
	
	/** Is the screen/thread running or suspended */
	private boolean active = false;
	
	/** Frame timer */
	private Timer timer;

	/** Timer for one execution */
	private Timer onceTimer = null;

	/** Flag to indicate we're using "one shot" tasks */
	private boolean oneShotTimer = false;

	/** Task to execute upon each timer tick */
	private TimerTask tickTask = null;

	/** Task to execute upon one execution */
	private TimerTask onceTask = null;
	
	/** Back buffer, used when the device is not double buffered */
	private Image bufferImage = null;

	/** Graphics of the back buffer */
	private Graphics bufferGraphics = null;
	
	/** Skip painting the first time */
	private boolean skipFirstPaint = true;

	/** Constructor */
	public GameScreen( GameBase parent )
	{
		super( false );
		if ( ! isDoubleBuffered() )
		{
			// Without native double buffering every frame is drawn into this off-screen image of
			// the full canvas size and then copied in one step.
			bufferImage = Image.createImage( getWidth(), getHeight() );
			bufferGraphics = bufferImage.getGraphics();
		}
		game = parent;
	}

	/** Screen paint callback */
	public final void paint( Graphics g )
	{
		// Skip the first paint
		if (skipFirstPaint)
		{
			// The first paint call is swallowed without drawing, so onPaint is never called before
			// the frame timer has run once.
			skipFirstPaint = false;
			return;
		}
		
		if ( isDoubleBuffered() )
		{
			game.onPaint( g );
		}
		else
		{
			game.onPaint( bufferGraphics );
			// The back buffer already holds the whole frame, so it is copied at the origin with no
			// scaling.
			g.drawImage( bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT );
		}
	}

	/** Key pressed callback */
	protected final void keyPressed( int keyCode )
	{
		game.onKeyPressed( keyCode );
		getGameAction( keyCode );
	}

	/** Key repeated callback */
	protected final void keyRepeated( int keyCode )
	{
	}

	/** Key released callback */
	protected final void keyReleased( int keyCode )
	{
		game.onKeyReleased( keyCode );
		getGameAction( keyCode );
	}

	/** Pointer pressed callback */
	protected final void pointerPressed( int x, int y )
	{
	}

	/** Pointer released callback */
	protected final void pointerReleased( int x, int y )
	{
	}

	/** Pointer dragged callback */
	protected final void pointerDragged( int x, int y )
	{
	}

	/** Hide notify callback - on high priority system events that hide the application screen */
	protected final void hideNotify()
	{
		game.onHide();
		// Ticks keep firing while hidden but return at once, because run() checks active first.
		suspend();
	}

	/** Show notify callback - on high priority system events that show the application screen */
	protected final void showNotify()
	{
		game.onShow();
		resume();
	}

	/**
	 * Start frame timer 
	 */
	public final void startFrameTimer( final int ms, int type )
	{
		/* If existing previous timer, free it before proceeding */
		if ( tickTask != null )
		{
			// Stops the old timer before a new one is created, so two timers never tick the same
			// game.
			stopTimers();
		}
		
		/* Set active and has not finished */
		active = true;
		oneShotTimer = false;			// Timer is not of one shot execution
		
		/* Create the main frame task and timer */
		tickTask = new TimerTask() 
		{
			// Set by a runnable on the UI thread and polled by the timer thread.
			volatile boolean ui_thread_work_done = false;
			public final void run() 
			{
				if ( ! active )
				{
					return;
				}
				// The game logic and the vibration countdown advance once per tick, so a countdown
				// of N lasts about N ticks.
				game.onTick();
	            SoundPlayer.updateCountdown();

				if ( !oneShotTimer )
				{
					repaint();
					// Blocks the timer thread until the UI thread has handled the repaint, so the
					// next onTick never overlaps a paint still in progress.
					waitForUiThread();
				}
			}
			
			// Wait until the UI thread has run a serial call after the repaint
            final void waitForUiThread() {
                Runnable ui_runnable = new Runnable() {
                    public final void run() {
                        ui_thread_work_done = true;
                    }
                };
                
                // Reset before posting, so a flag left over from the previous frame cannot end the
                // wait early.
                ui_thread_work_done = false;
                Display.getDisplay(GameBase.midlet).callSerially(ui_runnable);
                
                while (! ui_thread_work_done)
                {
                    // Busy-waits while yielding, which lets the UI thread run the posted runnable.
                    Thread.yield();
                }
            }
		};
		timer = new Timer(); 
		
		// Type 1 uses fixed-delay scheduling, other types fixed-rate scheduling
		if ( type == 1 )
		{
			// With fixed delay, a late tick pushes every later tick back.
			timer.schedule( tickTask, 0, ms );
		}
		else
		{
			// With fixed rate, missed ticks are run in a burst to catch up, which together with
			// the UI wait can leave no idle time between frames.
			timer.scheduleAtFixedRate( tickTask, 0, ms );
		}
	}

	/**
	 * Stop main frame timer and one execution timer if existing
	 */
	public final void stopTimers()
	{
		/* If existing one-shot timer, cancel it */
		if ( oneShotTimer )
		{
			if ( onceTimer != null )
			{
				onceTimer.cancel();
			}
			if ( onceTask != null )
			{
				onceTask.cancel();
			}
		}

		/* Cancel frame timer */
		if ( timer != null ) timer.cancel();
		// The task is cancelled as well as the timer, so a run already under way does not
		// reschedule anything.
		if ( tickTask != null ) tickTask.cancel();
		
		/* Set things to their default values */
		onceTask = null;
		// Leaves active false until the next startFrameTimer, so resume alone has no timer to
		// drive.
		active = false;
		oneShotTimer = false;
		timer = null;
		onceTimer = null;
	}
	
	/**
	 * Suspend the screen manager
	 */
	public final void suspend()
	{
		active = false;
	}
	
	/**
	 * Resume the screen manager
	 */
	public final void resume()
	{
		active = true;
	}

	/**
	 * Get the screen height
	 * @return Height
	 */
	public final int getHeight()
	{
		return super.getHeight();
	}
	
}
