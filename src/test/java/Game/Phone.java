package Game;

import java.lang.reflect.Field;

/**
 * Starts the MIDlet in MicroEmulator's windowless phone, in the test's own JVM, and drives it.
 */
public final class Phone
{
	public static void start() throws Exception
	{
		// With the system class loader the MIDlet's classes are the test's own, so static fields
		// such as Arthur.engine are shared.
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "Arthur.jad", "Game.Arthur"});
	}

	/** Lets the frame timer run until the menu shows this screen */
	public static void waitFor(int screen) throws Exception
	{
		// Polls every 10 ms for up to 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; screen() != screen; Thread.sleep(10))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("screen " + screen + " never came; at " + screen());
	}

	/** Stops the frame timer as the phone's pause does, so the test ticks the game itself */
	public static void stopTimer() throws Exception
	{
		GameScreen.arthur.pauseApp();
		Thread.sleep(200);
	}

	public static void tick(int count)
	{
		for (int i = 0; i < count; i++)
			Arthur.engine.onTick();
	}

	/** A key held for one tick */
	public static void key(int keyCode)
	{
		Arthur.engine.onKeyPressed(keyCode);
		tick(1);
		// Released after one tick, with one tick more before the next key.
		Arthur.engine.onKeyReleased(keyCode);
		tick(1);
	}

	public static Object field(Class owner, Object of, String name) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		// Needed for private fields; of is null for static ones.
		field.setAccessible(true);
		return field.get(of);
	}

	public static int screen() throws Exception
	{
		return ((Integer) field(MenuScreen.class, null, "currentScreen")).intValue();
	}
}
