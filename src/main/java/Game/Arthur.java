package Game;

import javax.microedition.midlet.MIDlet;

public final class Arthur extends MIDlet
{
	/**
	 *
	 * Static variables
	 *
	 */
	public static GameScreen engine;

//____________________________________________________________________________
//                          MIDLET METHODS
//____________________________________________________________________________

	protected final void startApp()
	{
		// startApp runs again on every resume, so the engine is created only on the first call and
		// then reused.
		if (engine == null)
			engine = new GameScreen(this);

		engine.start();
	}

//____________________________________________________________________________

	protected final void pauseApp() { if (engine != null) engine.stop();}

//____________________________________________________________________________

	protected final void destroyApp(boolean clean)
	{
		// Clean up
		if (clean)
		{
			engine.stop();
			engine = null;
		}
	}

//____________________________________________________________________________

	public final void exitGame()
	{
		// destroyApp(true) stops the engine and clears the static reference before the platform
		// is told the MIDlet is gone.
		destroyApp(true);
		notifyDestroyed();
	}
}
