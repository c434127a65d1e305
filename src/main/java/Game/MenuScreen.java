/*
 * Drives the game's menu screens. setScreen records the new and previous screen IDs in static
 * fields, then calls one of four init methods that set this object up as a text list, an image
 * grid, scrolling text or a timed full-screen image. update checks the soft keys through
 * handlePress, then key 16, a timer or a finished scroll, and sets result to 0 or 1 before calling
 * onSelect. onSelect either picks the next screen or sets GameScreen.nextState. paint draws the
 * current screenType, using paintBackground to place the title and to set cursorY, where the
 * content starts. screenType, currentScreen and previousScreen are static, so every instance
 * shares them.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
	/**
	 *
	 * Instance variables
	 *
	 */
	// Result
	public int result;

	// Menu attributes
	private long timer;
	/**
	 * Soft-key labels; a null label leaves that key's text undrawn and makes handlePress ignore
	 * that key.
	 */
	private String leftText, rightText;
	/**
	 * init sets this when either label is non-null; handlePress acts only while it is true, and
	 * paintBackground reserves bottomBarHeight for the bar.
	 */
	private boolean visible;
	/**
	 * Second condition for drawing the soft-key bar; reset() sets it true, and initTimed clears it
	 * for every timed screen except SCREEN_CONTINUE.
	 */
	private boolean hasSoftKeys;

	// Title
	protected String title;
	/**
	 * Wrapped text rows; initScroll fills it with the body text, but paintBackground replaces it
	 * with the wrapped title whenever title is non-null.
	 */
	protected String[] lines;

	// List
	private String[] items;
	/**
	 * Number of list rows, each fontHeight+1 pixels tall, that fit between topOffset and the
	 * soft-key bar; set by initList.
	 */
	private int visibleRows;
	/**
	 * Index of the first list item drawn; moveListSelection shifts it by one row when the cursor
	 * leaves the visible window.
	 */
	private int scrollOffset;

	// Cursor
	protected int selectedIndex = 0;
	/**
	 * Drawing position shared by paint and paintBackground; update's end-of-scroll test also reads
	 * cursorY, so that test uses the value left by the last paint.
	 */
	protected int cursorX, cursorY;

	/**
	 * maxItems is the capacity given to init; itemCount counts the items added so far, except that
	 * initGrid sets it equal to maxItems.
	 */
	protected int itemCount = 0, maxItems;
	/**
	 * Used in pixels both between grid cells and as a margin on each side when counting how many
	 * cells fit in a row.
	 */
	private int spacing;	// Gap between items

	// Images
	private Image icon, scrollArrow;

	/**
	 * Pixel row where the menu area starts; every layout calculation subtracts it, and in this
	 * class only its initializer sets it.
	 */
	int topOffset = 0;
	/**
	 * One text line plus 2 pixels, taken from GameScreen.fontHeight when the object is built, so
	 * fontHeight must already be set by then.
	 */
	public final int bottomBarHeight = GameScreen.fontHeight+2;

	/**
	 * Per-item flag: the selection movers skip disabled items, and list paint draws the icon on
	 * both sides of them. init allocates the array and addItem clears the flag for each new item.
	 */
	protected boolean[] disabled;
	/**
	 * init clears active and each init method sets it again at its end; update and paint do
	 * nothing while it is false. When navigable is false, neither selection mover runs.
	 */
	public boolean active, navigable;
	/**
	 * When true, the grid shows only the selected frame, and update does not move the selection.
	 */
	private boolean singleRow;	// For grid based menus

	// Text scroll position
	protected int scrollY;
	/**
	 * Layout kind, one of the *_SCREEN type constants, set by the init methods; setScreen's
	 * parameter of the same name is a screen ID, not this value.
	 */
	protected static int screenType;

	/**
	 * Screen IDs set by setScreen; previousScreen lets settings return to SCREEN_ABOUTGAME and
	 * lets quit return to the screen it was opened from.
	 */
	private static int currentScreen, previousScreen;

	// Screen types
	public final static byte
		LIST_SCREEN		= 0,
		GRID_SCREEN		= 1,
		TEXT_SCREEN		= 2,
		TIMED_SCREEN	= 3;

	/**
	 * Values passed to setScreen and matched in onSelect and paint; an ID with no case in
	 * setScreen still updates currentScreen and previousScreen but leaves the layout unchanged.
	 */
	public final static byte // Screen IDs
		SCREEN_SPLASH_1			= 1,
		SCREEN_SPLASH_2			= 2,
		SCREEN_SPLASH_3			= 3,
		SCREEN_CONTINUE			= 4,
		SCREEN_MAINMENU			= 5,
		SCREEN_PLAYMENU			= 6,
		SCREEN_ABOUTGAME		= 7,
		SCREEN_HELP				= 8,
		SCREEN_QUIT				= 9,
		SCREEN_SETTINGS			= 13,
		SCREEN_CHANGELOG		= 14,
		SCREEN_VERIFYQUIT		= 16,
		SCREEN_CHOOSE_LOAD_OPT	= 17,
		SCREEN_GAMESAVED		= 18,
		SCREEN_CREDITS			= 19,
		SCREEN_LEVELCOMPLETE	= 20,
		SCREEN_LIFELOST			= 21,
		SCREEN_GAMECOMPLETE		= 22;


//____________________________________________________________________________

// Initialization methods

	// Common initialization
	public final void init(int items, String lsk, String rsk, String title)
	{
		// Stays false until the calling init method sets it at its end.
		active = false;
		navigable = true;
		maxItems = items;
		itemCount = 0;
		selectedIndex = 0;
		// A fresh array, so every slot starts enabled; its length is the capacity even on screens
		// with zero items.
		disabled = new boolean[items];
		this.title = title;
		// reset hides the soft keys, turns hasSoftKeys on and sets result to -1; the setVisible
		// call that follows decides the final visibility.
		reset();

		// Setup softkeys
		if (lsk != null || rsk != null)
			setVisible(true);
		else
			setVisible(false);

		// Labels are stored even when null; a null label is what disables the matching key.
		setLeftText(lsk);
		setRightText(rsk);
	}

//____________________________________________________________________________

	public final void showNextScreen() { setScreen(GameScreen.nextScreen); }

//____________________________________________________________________________

	// Init text list
	public final void initList(int items, String lsk, String rsk, String title)
	{
		screenType = LIST_SCREEN;
		init(items, lsk, rsk, title);
		this.items = new String[items];
		// Image 105 is drawn beside each disabled item in paint.
		icon = GameScreen.loadImage(105);
		scrollOffset = 0;
		// Example: with screenHeight 208, fontHeight 14 (so a 16-pixel bar) and topOffset 0,
		// (208-16-0-3)/15 = 12 rows.
		visibleRows = (GameScreen.screenHeight-bottomBarHeight-topOffset-3) / (GameScreen.fontHeight+1);

		// itemCount is still 0 here, because the addItem calls come after initList; paint draws
		// the arrows only when the items overflow the window.
		if (visibleRows > itemCount)
			scrollArrow = GameScreen.loadImage(106);
		
		active = true;
	}

//____________________________________________________________________________

	// Add a new list item
	public final void addItem(String item)
	{
		// Items beyond the capacity given to initList are dropped without notice.
		if (itemCount >= maxItems) return;

		items[itemCount] = item;
		disabled[itemCount] = false;

		itemCount++;
	}

//____________________________________________________________________________

	// Init image grid (same size frames)
	public final void initGrid(int items, boolean singleRow, int icon, int selection,
									String lsk, String rsk, String title, int spacing)
	{
		screenType = GRID_SCREEN;
		init(items, lsk, rsk, title);
		// Grid cells are frames of one image, so every slot counts as an item without any addItem
		// calls.
		itemCount = maxItems;
		this.singleRow = singleRow;
		// The starting selection comes from the caller; for settings it is 1 when sound is on and
		// 0 otherwise.
		selectedIndex = selection;
		this.spacing = spacing;
		// paint splits this image horizontally into itemCount frames of equal width.
		this.icon = GameScreen.loadImage(icon);
		active = true;
	}

//____________________________________________________________________________

	public final void initScroll(int items, String lsk, String rsk, String text)
	{
		screenType = TEXT_SCREEN;
		// The title is passed as null so paintBackground leaves lines, the body text, in place and
		// starts content at topOffset.
		init(items, lsk, rsk, null);

		// timer holds the time of the last scroll step; update moves the text up one pixel once at
		// least 10 ms have passed.
		timer = GameScreen.currentTimeMillis();
		scrollY = 0;
		// Wrapped to the screen width less the 1-pixel border on each side that paint's clip
		// leaves.
		lines = GameScreen.wrapText(text, GameScreen.screenWidth-2);
		active = true;
	}

//____________________________________________________________________________

	// Init timed full screen image
	public final void initTimed(int icon)
	{
		screenType = TIMED_SCREEN;
		// Zero items; only a left soft-key label is set.
		init(0, GameScreen.loadString(62), null, null);

		// setScreen has already updated currentScreen, so this reads the screen now being shown.
		if (currentScreen == SCREEN_CONTINUE)
			hasSoftKeys = true;
		else
			hasSoftKeys = false;

		// Deadline 1.5 seconds ahead; after it, update calls onSelect with result 0 unless this is
		// SCREEN_CONTINUE.
		timer = GameScreen.currentTimeMillis() + 1500L;
		this.icon = GameScreen.loadImage(icon);
		active = true;
	}

//____________________________________________________________________________

// Lengthy initialization functions

	public final void setScreen(int screenType)
	{
		// Saved before it is overwritten, so onSelect can go back one step; only one level of
		// history is kept.
		previousScreen = currentScreen;
		currentScreen = screenType;

		switch (screenType)
		{
			case SCREEN_SPLASH_1:

				initTimed(101);
			break;

//____________________________________________________________________________

			case SCREEN_SPLASH_2:

				initTimed(102);
			break;

//____________________________________________________________________________

			case SCREEN_SPLASH_3:

				initTimed(103);
			break;

//____________________________________________________________________________

			case SCREEN_MAINMENU:

				// The capacity matches the five addItem calls, and their order is what onSelect's
				// selectedIndex cases 0 to 4 refer to.
				initList(5, GameScreen.loadString(62), null, null);

				addItem(GameScreen.loadString(66));
				addItem(GameScreen.loadString(64));
				addItem(GameScreen.loadString(36));
				addItem(GameScreen.loadString(20));
				addItem(GameScreen.loadString(67));

				GameScreen.playNow(0);
			break;

//____________________________________________________________________________

			case SCREEN_PLAYMENU:

				// When record 2 exists, the extra item is added first, so in onSelect index 0
				// opens SCREEN_CHOOSE_LOAD_OPT and index 1 starts at level 0; otherwise index 0
				// starts at level 0.
				if (GameScreen.hasRecord(2))
				{
					initList(2, GameScreen.loadString(62), GameScreen.loadString(10), null);
					addItem(GameScreen.loadString(41));
				}
				else
					initList(1, GameScreen.loadString(62), GameScreen.loadString(10), null);

				addItem(GameScreen.loadString(66));
			break;

//____________________________________________________________________________

			case SCREEN_ABOUTGAME:

				// In onSelect, index 0 opens SCREEN_SETTINGS and index 1 opens SCREEN_CHANGELOG.
				initList(2, GameScreen.loadString(62),
						GameScreen.loadString(10), null);

				addItem(GameScreen.loadString(71));
				addItem(GameScreen.loadString(0));
			break;

//____________________________________________________________________________

			case SCREEN_HELP:

				initScroll(0, GameScreen.loadString(62), null, GameScreen.loadString(37));
			break;

//____________________________________________________________________________

			case SCREEN_QUIT:

				// No items: the title carries the question, and the soft keys answer it, with
				// result 0 from the left key.
				initList(0, GameScreen.loadString(73), GameScreen.loadString(60), GameScreen.loadString(6));
			break;

//____________________________________________________________________________

			case SCREEN_SETTINGS:

				// A single-row grid of two frames from image 104, preselected by the current sound
				// setting. The answer comes from result: 0 from the left soft key or key 16 turns
				// sound on.
				initGrid(2, true, 104, (GameScreen.soundEnabled ? 1 : 0),
							GameScreen.loadString(63),
							GameScreen.loadString(61),
							GameScreen.loadString(9), 0);
			break;

//____________________________________________________________________________

			case SCREEN_CHANGELOG:

				// The version comes from the MIDlet-Version application property, read through the
				// MIDlet held in GameScreen.arthur.
				initScroll(0, GameScreen.loadString(62), null,
					GameScreen.loadString(1) + "\n\n" + "(v"
					+ GameScreen.arthur.getAppProperty("MIDlet-Version") + ")");
			break;

//____________________________________________________________________________

			case SCREEN_VERIFYQUIT:

				// Left key only; onSelect returns to the main menu.
				initList(0, GameScreen.loadString(62), null, GameScreen.loadString(26));
			break;

//____________________________________________________________________________

			case SCREEN_CHOOSE_LOAD_OPT:

				initList(0, GameScreen.loadString(62),
						GameScreen.loadString(10), GameScreen.loadString(5));
			break;

//____________________________________________________________________________

			case SCREEN_GAMESAVED:

				initList(0, GameScreen.loadString(18),
						GameScreen.loadString(24), GameScreen.loadString(27));
			break;

//____________________________________________________________________________

			case SCREEN_CREDITS:

				initScroll(0, GameScreen.loadString(62), null, GameScreen.loadString(21));
			break;

//____________________________________________________________________________

			case SCREEN_LEVELCOMPLETE:

				// In onSelect, result 0 sets nextState 2, and result 1 saves record 2 and shows
				// SCREEN_GAMESAVED.
				initList(0, GameScreen.loadString(18),
						GameScreen.loadString(69), GameScreen.loadString(8));
			break;

//____________________________________________________________________________

			case SCREEN_LIFELOST:

				initList(0, GameScreen.loadString(67),
						GameScreen.loadString(18), GameScreen.loadString(4));
			break;

//____________________________________________________________________________

			case SCREEN_GAMECOMPLETE:

				initList(0, GameScreen.loadString(62), null, GameScreen.loadString(72));
			break;
		}
	}

//____________________________________________________________________________


// Game logic

	public final void onSelect()
	{
		// Dispatches on the screen now shown. result tells what triggered the call: 0 comes from
		// the left soft key, key 16 or an expired timer, and 1 from the right soft key or a
		// finished text scroll. Screens with no case here ignore the call.
		switch (currentScreen)
		{
			case SCREEN_SPLASH_1:
				if (result != -1)
					setScreen(SCREEN_SPLASH_2);
			break;

//____________________________________________________________________________

			case SCREEN_SPLASH_2:
				if (result != -1)
					setScreen(SCREEN_SPLASH_3);
			break;

//____________________________________________________________________________

			case SCREEN_SPLASH_3:
				// The splash chain ends at the sound settings grid, which then leads on to the
				// main menu.
				if (result != -1)
					setScreen(SCREEN_SETTINGS);
			break;

//____________________________________________________________________________

			case SCREEN_MAINMENU:

				switch (selectedIndex)
				{
					case 0: setScreen(SCREEN_PLAYMENU); break;
					case 1: setScreen(SCREEN_ABOUTGAME); break;
					case 2: setScreen(SCREEN_HELP); break;
					case 3: setScreen(SCREEN_CREDITS); break;
					case 4: setScreen(SCREEN_QUIT); break;
				}
			break;

//____________________________________________________________________________

			case SCREEN_SETTINGS:

				// result 0 turns sound on and calls playNow(0); any other result turns it off and
				// calls playQueued. Either way, record 1 is saved before leaving.
				if (result == 0) // Yes
				{
					GameScreen.soundEnabled = true;
					GameScreen.playNow(0);
				}
				else
				{
					GameScreen.soundEnabled = false;
					GameScreen.playQueued();
				}

				GameScreen.saveRecord(1);
				// previousScreen still names the screen shown before settings, because setScreen
				// has not run again yet.
				if (previousScreen == SCREEN_ABOUTGAME) // Check if we pushed Settings from About
					setScreen(SCREEN_ABOUTGAME);
				else
					setScreen(SCREEN_MAINMENU);
			break;

//____________________________________________________________________________

			case SCREEN_PLAYMENU:

				// result 0 acts on the selected item; result 1 goes back to the main menu.
				if (result == 0) // Yes
				{
					// Clear any previous progress
					GameScreen.resetProgress();

					// Has progress
					if (GameScreen.hasRecord(2))
						switch (selectedIndex)
						{
							case 0: setScreen(SCREEN_CHOOSE_LOAD_OPT); break;
							// No new screen is set here; the change is signalled only through
							// GameScreen.nextState.
							case 1: GameScreen.level = 0; GameScreen.nextState = 2; break;
						}

					// Start a new game
					else switch (selectedIndex)
					{
						case 0: GameScreen.level = 0; GameScreen.nextState = 2; break;
					}
				}
				else
					setScreen(SCREEN_MAINMENU);
			break;

//____________________________________________________________________________

			case SCREEN_VERIFYQUIT: setScreen(SCREEN_MAINMENU); break;

//____________________________________________________________________________

			case SCREEN_CHANGELOG: setScreen(SCREEN_ABOUTGAME); break;

//____________________________________________________________________________

			case SCREEN_ABOUTGAME:

				if (result == 0) // Yes
				{
					switch (selectedIndex)
					{
						case 0: setScreen(SCREEN_SETTINGS); break;
						case 1: setScreen(SCREEN_CHANGELOG); break;
					}
				}
				else
					setScreen(SCREEN_MAINMENU);
			break;

//____________________________________________________________________________

			case SCREEN_HELP: setScreen(SCREEN_MAINMENU); break;

//____________________________________________________________________________

			case SCREEN_CREDITS: setScreen(SCREEN_MAINMENU); break;

//____________________________________________________________________________

			case SCREEN_CHOOSE_LOAD_OPT:

				// Record 2 is loaded before nextState is set.
				if (result == 0) // Yes
				{
					GameScreen.loadRecord(2);
					GameScreen.nextState = 2;
				}
				else
					setScreen(SCREEN_PLAYMENU);
			break;

//____________________________________________________________________________

			case SCREEN_GAMECOMPLETE:

				if (result == 0) // Yes
					setScreen(SCREEN_MAINMENU);
			break;

//____________________________________________________________________________

			case SCREEN_QUIT:
				// result 1 returns to previousScreen, which in the shown flows is the main menu,
				// the only screen that opens quit.
				if (result == 0) // Yes
					GameScreen.nextState = 4;
				else
					setScreen(previousScreen);
			break;

//____________________________________________________________________________

			case SCREEN_GAMESAVED:
				if (result == 0) // Yes
					GameScreen.nextState = 2;
				else
					setScreen(SCREEN_LIFELOST);
			break;

//____________________________________________________________________________

			case SCREEN_LIFELOST:
				// Here result 0 reopens the play menu, and result 1 sets nextState 2.
				if (result == 0)
					setScreen(SCREEN_PLAYMENU);
				else
					GameScreen.nextState = 2;
			break;

//____________________________________________________________________________

			case SCREEN_LEVELCOMPLETE:
				
				if (result == 0)
					GameScreen.nextState = 2;
				else
				{
					// Record 2 is the one SCREEN_PLAYMENU checks to offer the load option.
					GameScreen.saveRecord(2);
					setScreen(SCREEN_GAMESAVED);
				}
			break;
		}
	}

//____________________________________________________________________________

	public final void moveGridSelection()
	{
		// Needs at least two items. Key code 1 steps back and key code 2 steps forward, wrapping
		// at both ends; a disabled item next to the cursor is stepped over once.
		if (!navigable || maxItems <= 1) return;

		if (GameScreen.keyPressed == 1)
		{
			selectedIndex--;

			if (selectedIndex < 0)
				selectedIndex = itemCount-1;

			if (disabled[selectedIndex])
				selectedIndex--;

			// Reached when stepping back over a disabled item at index 0; the cursor wraps to the
			// last item, for example 1 to 0 (disabled) to -1 to itemCount-1.
			if (selectedIndex < 0)
			{
				selectedIndex = itemCount-1;
				return;
			}
		}
		else
		if (GameScreen.keyPressed == 2)
		{
			selectedIndex++;

			if (selectedIndex >= itemCount)
				selectedIndex = 0;

			if (disabled[selectedIndex])
				selectedIndex++;

			// The same wrap for stepping forward over a disabled last item.
			if (selectedIndex >= itemCount)
				selectedIndex = 0;
		}
	}

//____________________________________________________________________________

	public final void moveListSelection()
	{
		if (!navigable || maxItems <= 1) return;

		// t keeps the starting index so that the cursor can be put back when no enabled item lies
		// in the chosen direction.
		int t = selectedIndex;

		if (GameScreen.keyPressed == 4)
		{
			// Key code 4 walks toward index 0 without wrapping and stops at the first enabled item
			// or at index 0.
			while (selectedIndex > 0)
			{
				selectedIndex--;

				if (!disabled[selectedIndex])
					break;
			}

			if (selectedIndex < 0)
				selectedIndex = t;

			// The window scrolls up one row when the cursor moves above its first visible row.
			if (selectedIndex-scrollOffset < 0)
			{
				scrollOffset--;
				if (scrollOffset < 0)
				{
					scrollOffset = 0;
					return;
				}
			}
		}
		else
		if (GameScreen.keyPressed == 8)
		{
			// Key code 8 walks toward the last item; if the walk ends on a disabled item, the
			// check below puts the cursor back at t.
			while (selectedIndex < itemCount-1)
			{
				selectedIndex++;

				if (!disabled[selectedIndex])
					break;
			}

			if (disabled[selectedIndex])
				selectedIndex = t;

			// Example: with visibleRows 12 and scrollOffset 0, moving to index 12 gives 12-0 >=
			// 12, so scrollOffset becomes 1 and items 1 to 12 are shown.
			if (selectedIndex-scrollOffset >= visibleRows)
			{
				scrollOffset++;
				if (scrollOffset >= itemCount)
				{
					scrollOffset = itemCount-1;
					return;
				}
			}
		}
	}

// * Interface and display functions

	final void reset()
	{
		// Called by init; result -1 marks that no choice has been made yet.
		setVisible(false);
		hasSoftKeys = true;
		result = -1;
	}

//____________________________________________________________________________

	public final void update()
	{
		// Runs before the fade check, so the soft keys act even while GameScreen.fadeState is not
		// -1.
		handlePress();

		if (GameScreen.fadeState != -1)	// If fading in/out
			return;

		// If pressed fire; a softkey was already handled above
		if (GameScreen.keyPressed == 16)
		{
			// Key 16 is treated as result 0, the same as the left soft key.
			result = 0;
			onSelect();
		}

		// If not active
		if (!active)
			return;

		switch (screenType)
		{
			case TEXT_SCREEN:
				// Scroll, if the time is right
				if (GameScreen.currentTimeMillis() >= timer+10)
				{
					// Each update takes at most one step, so the scroll never moves faster than
					// one pixel per update.
					timer = GameScreen.currentTimeMillis();
					// End test example: with 10 lines, fontHeight 14, screenHeight 208, cursorY 0
					// and bar 16, the limit is -(140+208-0-16) = -332; the text top is then at
					// 192-332 = -140, so the whole block has left the top.
					scrollY--;
					// If past the bottom of the screen
					if (scrollY <= -(lines.length*GameScreen.fontHeight + GameScreen.screenHeight-cursorY-bottomBarHeight))
					{
						result = 1;
						onSelect();
					}
				}
			break;

			case LIST_SCREEN:
				// Only list screens move their selection with key codes 4 and 8.
				moveListSelection();
			break;

			case TIMED_SCREEN:
				// If not waiting for a key
				if (currentScreen != SCREEN_CONTINUE && GameScreen.currentTimeMillis() >= timer)
				{
					// The expired timer counts as result 0.
					result = 0;
					onSelect();
				}
			break;

			case GRID_SCREEN:
				// Single-row grids keep their selection; onSelect reads result instead.
				if (!singleRow)
					moveGridSelection();
			break;
		}
	}

//____________________________________________________________________________

	public final void paint(Graphics g)
	{
		if (!active) return;

		// cursorY starts at 0 each frame; each layout below then sets it, mostly through
		// paintBackground.
		cursorY = 0;

		switch (screenType)
		{
			// Show a full screen image
			case TIMED_SCREEN:
				// Background colour per splash; any other timed screen keeps the Graphics object's
				// current colour.
				switch (currentScreen)
				{
					case SCREEN_SPLASH_1:
						g.setColor(0x22263d);
						break;
						
					case SCREEN_SPLASH_2:
					case SCREEN_SPLASH_3:
						g.setColor(0xffffff);
					break;
				}

				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				// Centred: (screen size - image size) / 2, done with a right shift.
				g.drawImage(icon, (GameScreen.screenWidth-icon.getWidth())>>1,
						(GameScreen.screenHeight-icon.getHeight())>>1, 0);
			break;

//____________________________________________________________________________
			case TEXT_SCREEN:
				// Show border
				paintBackground(g, 0);
				// The clip keeps the scrolling text inside a 1-pixel border and above the soft-key
				// bar.
				g.setClip(1, cursorY+1, GameScreen.screenWidth-2, GameScreen.screenHeight-cursorY-bottomBarHeight-3);
				g.setColor(0x8e5814);
				// The text starts at the top of the soft-key bar and rises as scrollY falls.
				GameScreen.drawLines(g, lines, GameScreen.screenWidth/2, GameScreen.screenHeight-bottomBarHeight+scrollY, Graphics.TOP|Graphics.HCENTER);
			break;

//____________________________________________________________________________
			case GRID_SCREEN:
				// Draw grid
				if (icon != null)
				{
					int selectX = 0, selectY = 0;

					cursorX = spacing + icon.getWidth()/itemCount;
					cursorY += 3;

					if (singleRow)
					{
						paintBackground(g, icon.getHeight());
						// Centres one frame, whose width is the image width divided by itemCount.
						cursorX = (GameScreen.screenWidth - icon.getWidth()/itemCount) >>1;
						GameScreen.drawImageFrame(g, icon, itemCount, selectedIndex, 0, cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
					}
					else
					{
						int i, j, spriteCount, actualCount, spriteWidth = icon.getWidth()/itemCount;
						// Cells per row: frame widths that fit in the screen width less a spacing
						// margin on each side, capped at 3. Example: width 176, spacing 4 and
						// frame width 40 give 168/40 = 4, capped to 3.
						if ((spriteCount = (GameScreen.screenWidth - (spacing<<1)) / spriteWidth) > 3)
							spriteCount = 3;
						// Rounded up by the next line: 7 items at 3 per row give 2 + 1 = 3 rows.
						int rowCount = itemCount / spriteCount;

						if (itemCount % spriteCount != 0) rowCount++;

						paintBackground(g, icon.getHeight() * rowCount);

						actualCount = 0;
						// For each row
						for (i = 0; i < rowCount; i++)
						{
							// The last row holds what is left over, for example 7 - 2*3 = 1 cell.
							if (i == rowCount-1)
								spriteCount = itemCount - (i * spriteCount);

							// Centres the row, counting each cell as its frame width plus spacing.
							cursorX = (GameScreen.screenWidth - (spriteCount * (spriteWidth + spacing)))>>1;
							// For each column
							for (j = 0; j < spriteCount; j++)
							{
								GameScreen.drawImageFrame(g, icon, itemCount, actualCount, 0, cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
								if (actualCount == selectedIndex)
								{
									g.setColor(0xffffff);
									// The selection box is one pixel smaller than the frame in
									// each direction, so it stays inside the frame.
									g.drawRect(cursorX, cursorY, icon.getWidth()/itemCount-1, icon.getHeight()-1);
								}
								cursorX += spriteWidth + spacing;
								actualCount++;
							}

							cursorY += icon.getHeight() + spacing;
						}
					}
				}
			break;

//____________________________________________________________________________
			case LIST_SCREEN:
				int i, theme = 0, h = 0, j = 0;

				h = GameScreen.fontHeight +1;

				// Background height covers the rows shown, min(itemCount, visibleRows) of
				// fontHeight+1 pixels each, plus 3; for example, 5 items at font height 14 give
				// 5*15+3 = 78.
				if (visibleRows > itemCount)
					h *= itemCount;
				else
					h *= visibleRows;

				h += 3;

				paintBackground(g, h);

				cursorY++;

				for (i = scrollOffset; i < itemCount; i++)
				{
					if (i-scrollOffset >= visibleRows)
						break;

					// Disabled items get the icon 5 pixels from each side of their text,
					// vertically centred on the line.
					if (disabled[i])
					{
						// Draw icon
						g.drawImage(icon, (GameScreen.screenWidth / 2) - GameScreen.font.stringWidth(items[i])/2 - icon.getWidth() - 5,
							cursorY+(GameScreen.fontHeight - icon.getHeight() >>1), 0);
							
						g.drawImage(icon, (GameScreen.screenWidth / 2) + GameScreen.font.stringWidth(items[i])/2 + 5,
							cursorY+(GameScreen.fontHeight - icon.getHeight() >>1), 0);
					}

					// Choose theme
					theme = 0x8e5414;
					// Only the cursor bar below uses this colour; the shadow colour replaces it
					// before any text is drawn.
					g.setColor(0xf0c897);

					// Draw cursor
					if (i == selectedIndex)
					{
						// The cursor bar spans the screen width less 14 pixels on each side, with
						// 12-pixel corner arcs.
						j = GameScreen.screenWidth -28;
						g.fillRoundRect((GameScreen.screenWidth - j) >> 1,
								cursorY-1, j, (GameScreen.fontHeight+1), 12, 12);
						theme = 0x000000;
					}
					
					// Shadow copy one pixel right and down, drawn before the item text in the
					// theme colour.
					g.setColor(0xd3c9bb);
					GameScreen.drawText(g, items[i],
							(GameScreen.screenWidth >> 1) + 1,
							cursorY + 1, Graphics.TOP|Graphics.HCENTER);

					// Draw item
					g.setColor(theme);
					if (items[i] != null)
						GameScreen.drawText(g, items[i],
								GameScreen.screenWidth / 2,
								cursorY, Graphics.TOP|Graphics.HCENTER);

					cursorY += GameScreen.fontHeight + 1;
				}

				// Undoes the last advance so that cursorY rests on the last row drawn.
				cursorY -= GameScreen.fontHeight + 1;

				// i below itemCount means the loop stopped at the window edge with items still
				// below, so frame 0 of the two-frame arrow strip is drawn at the list's
				// mid-height.
				if (i < itemCount)
				{
					// Draw scroll arrows
					GameScreen.drawImageFrame(g, scrollArrow, 2, 0, 0,
							(GameScreen.screenWidth - (scrollArrow.getWidth()>>1)- 5),
							topOffset + (h >> 1), Graphics.TOP|Graphics.LEFT);
				}

				// Items hidden above: frame 1 is drawn just above frame 0's position.
				if (scrollOffset > 0)
				{
					GameScreen.drawImageFrame(g, scrollArrow, 2, 1, 0,
							(GameScreen.screenWidth - (scrollArrow.getWidth()>>1)- 5),
							topOffset + (h >> 1) - scrollArrow.getHeight() -1,
							Graphics.TOP|Graphics.LEFT);
				}
			break;
		}
	}

//____________________________________________________________________________

	// Draws the menu background with the title text
	// Returns cursorY for override if needed
	public final int paintBackground(Graphics g, int bottomHeight)
	{
		// Clear the screen
		g.setColor(0, 0, 0);
		// The whole screen is cleared to black before the menu panel is drawn.
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

		// cursorY first holds the free space: the full height less the content, the title, the
		// soft-key bar and topOffset.
		cursorY = GameScreen.screenHeight;

		int t;
		// t counts the equal gaps the free space is split into: 2 around the content when there is
		// content, one more when a title is added, or 2 for a title alone.
		if (bottomHeight != 0)
		{
			t = 2;
			cursorY -= bottomHeight;
		}
		else
			t = 0;

		// If there's a title
		if (title != null)
		{
			if (t == 0) t = 2;
			else t++;
			// Wraps the title to the width less 4 and stores it in lines, replacing what was
			// there.
			lines = GameScreen.wrapText(title, GameScreen.screenWidth-4);
			cursorY -= lines.length * GameScreen.fontHeight;
		}

		// If has softKeys
		if (isVisible())
			cursorY -= bottomBarHeight;

		cursorY -= topOffset;

		g.setColor(0xf7e7c6);	// Background
		// The panel fills from topOffset to one pixel above the soft-key bar, whether or not the
		// bar is shown.
		g.fillRect(0, topOffset, GameScreen.screenWidth, GameScreen.screenHeight - topOffset - bottomBarHeight -1);

		// Setup gaps
		if (t != 0)
		{
			// bottomHeight is reused as the gap size. Example: height 208, content 78, a one-line
			// title of 14, soft keys 16, topOffset 0: free space 100, t 3, gap 33; the title goes
			// at y 33 and the content starts at 33+14+33 = 80.
			bottomHeight = cursorY / t;	// Gap increment
			cursorY = bottomHeight + topOffset;
			if (title != null)
			{
				g.setColor(0x8e5814);
				GameScreen.drawLines(g, lines, GameScreen.screenWidth/2, cursorY, Graphics.TOP|Graphics.HCENTER);
				cursorY += lines.length * GameScreen.fontHeight;
				cursorY += bottomHeight;
			}
		}
		else
			cursorY = topOffset;

		// Painted last, so the bar sits on top of the panel.
		paintSoftKeys(g);

		return cursorY;
	}

//____________________________________________________________________________

	public final void handlePress()
	{
		// The soft keys work only while visible is set.
		if (!isVisible())
			return;

		// If pressed one of the softkeys
		switch (GameScreen.keyPressed)
		{
			// Key 32 is matched to leftText and gives result 0; key 64 is matched to rightText and
			// gives 1. A key whose label is null does nothing.
			case 32:
				if (leftText != null)
				{
					result = 0;
					onSelect();
					return;
				}
			break;

//____________________________________________________________________________

			case 64:
				if (rightText != null)
				{
					result = 1;
					onSelect();
				}
			break;
		}
	}

//____________________________________________________________________________

	public final void paintSoftKeys(Graphics g)
	{
		// Draw softkeys
		if (visible && hasSoftKeys)
		{
			// Labels are drawn one text line above the screen bottom, 4 pixels in from each side.
			int bottomMark = GameScreen.screenHeight-GameScreen.fontHeight;
			g.setColor(0xf7efbd);
			g.fillRect(0, GameScreen.screenHeight - bottomBarHeight, GameScreen.screenWidth, bottomBarHeight);

			g.setColor(0x8e5814);
			if (leftText != null)
				GameScreen.drawText(g, leftText, 4, bottomMark, Graphics.TOP|Graphics.LEFT);
			if (rightText != null)
				GameScreen.drawText(g, rightText, GameScreen.screenWidth - 4, bottomMark, Graphics.TOP|Graphics.RIGHT);
		}
	}

//____________________________________________________________________________

	public final void setVisible(boolean v) { visible = v; if (v) result = -1; }

//____________________________________________________________________________

	public final boolean isVisible() { return visible; }

//____________________________________________________________________________

	public final void setLeftText(String s) { leftText = s; }

//____________________________________________________________________________

	public final void setRightText(String s) { rightText = s; }

}
