/*
 * Runs the game's top-level loop as a small state machine: state 1 is the menu, 2 is a level in
 * play and 4 exits. Any code switches screens by setting nextState, which onTick applies through
 * changeState once no fade is pending. Key events become a bit mask in keyState that the tick
 * reads and clears bit by bit, while onPaint draws whatever nextState names, plus hearts, lives
 * and the pause box. Static fields carry progress (level, lives, health, score) between levels and
 * into the "ArthurGame" record store, and helpers load resources, wrap and clip text and cut
 * frames out of image strips.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.jalvirel.mad.GameBase;
import com.jalvirel.mad.PreTransformDrawer;
import com.jalvirel.mad.ResourceLoader;
import com.jalvirel.mad.SoundPlayer;

public final class GameScreen extends GameBase {

    /**
     * Set by the constructor; state 4 calls exitGame on it.
     */
    public static Arthur arthur;

    public static Font font = null;
    public static int fontHeight;

    public static boolean running = false;
    /**
     * True only while changeState runs; onPaint then draws a loading text instead of the
     * half-built state.
     */
    public static boolean switchingState = false;

    /**
     * keyState holds the bits of every key now held (see keyToBit); keyPressed holds only the bits
     * of the latest press and is cleared at the end of each tick.
     */
    static int keyState, keyPressed;
    /**
     * Target state; onTick calls changeState whenever it differs from state. Starting at 1 makes
     * the first tick open the menu.
     */
    public static int nextState = 1;
    /**
     * Starts at -1, which no case handles, so the first changeState has nothing to tear down.
     */
    private static int state = -1;
    /**
     * 1 while a fade runs, 0 after stopFade, -1 when idle; any value but -1 holds back state
     * changes and updates until fadeEnd has passed.
     */
    public static int fadeState = -1;
    public static int level = 0;
    private static long fadeEnd = 0;
    /**
     * Four resource ids per level, handed to Level.load as tileset, map, terrain and actor data;
     * twelve entries give three levels, and advanceLevel derives that count as length / 4.
     */
    static int[] levelConfig = new int[]{125, 92, 91, 93, 125, 95, 94, 96, 125, 98, 97, 99};
    /**
     * Half-size of the centred fade clip in 16.16 fixed point: onPaint uses the value >> 16 as the
     * offset from the centre and >> 15 as the full extent.
     */
    private static int fadeWidth, fadeHeight;
    private MenuScreen ui_menu;
    private Sprite heartSprite;
    private Sprite livesSprite;

    private Image arrowImg;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * While set in state 2, ticks only move the pause selection; index 0 resumes and index 1
     * returns to the main menu.
     */
    private boolean showingPauseOverlay;
    private int pauseOverlayIndex;
    /**
     * Progress kept across levels; resetProgress restores these defaults and saveRecord and
     * loadRecord persist them.
     */
    public static int lives = 3, maxHealth = 3, health = 3;
    public static Level world;
    public static Actor player;
    /**
     * Play time in milliseconds: accumulateTime adds the span since lastTick and resetTick
     * restarts that span, so paused time is left out.
     */
    public static long totalTime = 0, lastTick = 0;

    /**
     * Measures the screen and picks the small system font before anything is drawn, then makes
     * sure the record store exists.
     */
    public GameScreen(Arthur m) {
        super(m, 101, 28);

        ResourceLoader.setMode(0);

        arthur = m;

        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        fontHeight = font.getHeight();
        world = null;
        ui_menu = null;
        GameScreen.fadeHeight = GameScreen.fadeWidth = -1;

        try {
            RecordStore p = RecordStore.openRecordStore("ArthurGame", true);

            // On first run, creates three empty records so ids 1 to 3 exist, since setRecord
            // cannot create new ids; record store exceptions are ignored here.
            if (p.getNumRecords() == 0) {

                p.addRecord(null, 0, 0);
                p.addRecord(null, 0, 0);
                p.addRecord(null, 0, 0);

            }
            p.closeRecordStore();
        } catch (Exception e) {
        }

        // Record 1 carries no fields, so this only reports whether it holds data and never changes
        // progress.
        loadRecord(1);
    }
    /**
     * Fading stuff.
     */
    public static byte nextScreen = MenuScreen.SCREEN_SPLASH_1;

    /**
     * Marks a fade as running for duration milliseconds; onTick returns fadeState to -1 once that
     * time has passed.
     */
    public static final void startFade(int direction, long duration) {
        fadeState = 1;
        fadeEnd = currentTimeMillis() + duration;
        fadeWidth = 0;
        fadeHeight = 0;
    }

    /**
     * State 0 makes onPaint clip the scene to the centred rectangle given by fadeWidth and
     * fadeHeight; onTick still waits for fadeEnd before returning fadeState to -1.
     */
    public static final void stopFade() {
        fadeState = 0;
        fadeWidth = 0;

        fadeHeight = 0;
    }
    /**
     * Sound handling with queues etc.
     */
    private static byte queuedSounds = 0;

    /**
     * Releases the loaded sounds and resets the count, so queued indices start again from 0.
     */
    public static final void stopAllSounds() {
        SoundPlayer.releaseAll();
        SoundPlayer.releaseSound(1);

        queuedSounds = 0;
    }

    /**
     * Loads raw resource s into the sound player only if nothing is queued yet; later calls are
     * ignored until stopAllSounds.
     */
    public static final void queueSound(int s) {
        if (queuedSounds >= 1) {
            return;
        }
        
        SoundPlayer.loadSound(ResourceLoader.getRawData(s));
        queuedSounds++;
    }

    public static boolean soundEnabled = false;

    /**
     * Plays only when sound is enabled and s is 0 or below; any s of 1 or more returns at once.
     */
    public static final void playNow(int s) {
        if (!soundEnabled || s >= 1) {
            return;
        }
        SoundPlayer.playSound(s, true);
    }

    /**
     * Plays each queued sound once by its load index, 0 up to queuedSounds - 1.
     */
    public static final void playQueued() {

        for (int i = 0; i < queuedSounds; ++i) {
            SoundPlayer.playOnce(i);
        }
    }

    public final void resetTick() {
        lastTick = currentTimeMillis();
    }

    public final void accumulateTime() {
        totalTime += currentTimeMillis() - lastTick;
    }

    /**
     * Always routes back to the menu state; with three levels, finishing index 0 (level becomes 1)
     * shows the level-complete screen and returns true, while finishing index 2 (level becomes 3)
     * shows the game-complete screen and returns false.
     */
    public static final boolean advanceLevel() {
        nextState = 1;
        ++level;
        if ((level < levelConfig.length / 4)) {
            nextScreen = MenuScreen.SCREEN_LEVELCOMPLETE;
            return true;
        }
        nextScreen = MenuScreen.SCREEN_GAMECOMPLETE;
        return false;
    }

    public static final void resetProgress() {
        level = 0;
        lives = 3;
        maxHealth = 3;
        health = 3;
    }
    /**
     * Game loop and state manager.
     */
    public final void changeState() {
        switchingState = true;
        stopAllSounds();
        switch (state) {
            case 1:
                ui_menu = null;
                break;
            case 2:
                heartSprite = null;
                livesSprite = null;
                // Unloading the level disposes its actors and clears the player, tile map and
                // sprite templates.
                if (world != null) {
                    world.unload();
                }
                world = null;
                break;
        }
        state = nextState;
        switch (state) {
            case 1:
                // Resource 100 is queued as the menu's sound before the menu is built.
                queueSound(100);
                ui_menu = new MenuScreen();
                ui_menu.showNextScreen();
                stopFade();
                break;
            case 2:
                try {
                    world = new Level();

                    // Each level owns four consecutive entries, so level 1 reads levelConfig[4] to
                    // levelConfig[7].
                    int i = level * 4;
                    world.load(new int[]{levelConfig[i], levelConfig[i + 1], levelConfig[(i + 2)], levelConfig[(i + 3)]});

                    // Refills health to maxHealth at every level start.
                    world.resetCounters();
                    heartSprite = new Sprite(loadImage(109), Sprite.loadData(75));
                    livesSprite = new Sprite(loadImage(110), Sprite.loadData(76));
                    arrowImg = loadImage(107);
                    // Play time restarts with each level load.
                    totalTime = 0;
                    resetTick();
                    showingPauseOverlay = false;
                } catch (Exception exception) {
                    // Any loading failure is rethrown unchecked with the cause in its message.
                    throw new RuntimeException("Unable to load: " + exception);
                }

        }

        // Keys held during the switch are dropped so a press meant for the old state does not act
        // in the new one.
        keyState = 0;
        keyPressed = 0;

        switchingState = false;
    }

    /**
     * Runs one frame: while a fade is pending it only watches the clock; otherwise it applies a
     * pending state change and updates the current state.
     */
    public final void onTick() {

        if (fadeState != -1) {
            long now = currentTimeMillis();
            if (now > fadeEnd) {

                fadeState = -1;
            }
        } else {
            if (nextState != state) {
                changeState();
            }
            switch (state) {
                case 2:
                    if (showingPauseOverlay) {
                        // Up and down move the selection between the two entries, wrapping around;
                        // each handled bit is cleared so one press moves one step even while the
                        // key stays held.
                        if ((keyState & 4) != 0) {
                            keyState ^= 4;
                            --pauseOverlayIndex;
                            if (pauseOverlayIndex < 0) {
                                pauseOverlayIndex = 1;
                            }
                        } else if ((keyState & 8) != 0) {
                            keyState ^= 8;
                            ++pauseOverlayIndex;
                            if (pauseOverlayIndex >= 2) {
                                pauseOverlayIndex = 0;
                            }
                        } else if ((keyState & 16) != 0) {
                            keyState ^= 16;
                            showingPauseOverlay = false;
                            if (pauseOverlayIndex != 0) {
                                nextState = 1;
                                nextScreen = MenuScreen.SCREEN_MAINMENU;
                            }
                        }
                        // Leaving the overlay restarts the tick clock, so the paused span is never
                        // added to totalTime.
                        if (!showingPauseOverlay) {
                            keyState = 0;
                            keyPressed = 0;
                            resetTick();
                        }
                        break;
                    }
                    // Pause (the star key or key code -1) opens the overlay and banks the time
                    // played so far.
                    if ((keyState & 32) != 0) {
                        keyState ^= 32;
                        showingPauseOverlay = true;
                        pauseOverlayIndex = 0;
                        accumulateTime();
                    }
                    world.update();
                    break;
                case 1:
                    ui_menu.update();
                    break;

                case 4:
                    arthur.exitGame();
                    break;
            }
        }

        // keyPressed lasts one tick; keyState persists until the key is released.
        keyPressed = 0;
    }

    public final void onPaint(Graphics g) {
        // During changeState only a loading text is drawn.
        if (switchingState) {
            String str = loadString(42) + "-><-";
            g.setColor(165, 156, 123);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Shift binds looser than minus, so the y is (screenHeight - fontHeight) >> 1.
            drawText(g, str, screenWidth >> 1, screenHeight - fontHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }

        g.setFont(font);

        // In fade state 0 the scene is clipped to a rectangle centred on the screen; e.g.
        // fadeWidth 0x100000 gives a half-width of 16 and a clip 32 pixels wide.
        if (fadeState == 0) {
            g.setClip((screenWidth >> 1) - (fadeWidth >> 16), (screenHeight >> 1) - (fadeHeight >> 16), fadeWidth >> 15, fadeHeight >> 15);
        } else {
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        // Painting follows nextState rather than state, and each case checks its objects for null
        // because they may not be built yet.
        switch (nextState) {
            case 1:
                if (ui_menu != null) {
                    ui_menu.paint(g);
                }
                break;
            case 2:
                if (world == null) {
                    break;
                }
                world.draw(g);
                if (!showingPauseOverlay) {
                    g.drawImage(arrowImg, arrowImg.getWidth(), world.viewOffsetY + world.viewHeight - 3, Graphics.HCENTER | Graphics.BOTTOM);
                }
                // Hearts and lives show whenever health is below maximum, or at full health while
                // bit 1 of the player's status is clear.
                if (player != null && (health != maxHealth || (health == maxHealth && (player.status & 1) == 0))) {
                    // The container animation comes from maxHealth and the filling from health:
                    // maxHealth 4 with health 2 uses animations 1 and 8.
                    heartSprite.setAnimation(maxHealth - 3);
                    heartSprite.drawKeyframe(g, 0, world.viewOffsetY);
                    if (health > 0) {
                        heartSprite.setAnimation(7 + (health - 1));
                        heartSprite.drawKeyframe(g, 0, world.viewOffsetY);
                    }
                    if (lives > 0) {
                        // The lives frame is lives - 1, e.g. frame 2 for three lives; nothing is
                        // drawn at zero lives.
                        livesSprite.readFrame(lives - 1);
                        livesSprite.draw(g, 15, world.viewOffsetY + 11);
                    }
                }
                if (showingPauseOverlay) {
                    String str = loadString(18) + "-><-";
                    // The box is as wide as the first entry's text with arrows plus 8 pixels each
                    // side, and two rows of fontHeight + 4 plus 8 tall; text 60 wide with
                    // fontHeight 12 gives 76 by 40.
                    int padVert = 4 + fontHeight, padHoz = 8;
                    int x, y, width, height;
                    width = font.stringWidth(str) + padHoz * 2;
                    height = (padVert * 2) + padHoz;
                    x = (screenWidth - width) >> 1;
                    y = (screenHeight - height) >> 1;
                    // Black and white outlines one pixel apart frame the box before the fill
                    // covers its inside.
                    g.setColor(0);
                    g.drawRect(x, y, width + 1, height + 1);
                    g.setColor(0xffffff);
                    g.drawRect(x - 1, y - 1, width + 1, height + 1);
                    g.setColor(165, 156, 123);
                    g.fillRect(x, y, width, height);
                    // Text is bottom-anchored, so the first entry sits one padVert below the top
                    // and each next one a further padVert down.
                    y += padVert;
                    for (int i = 0; i < 2; ++i) {
                        switch (i) {
                            case 0:
                                str = loadString(18);
                                break;
                            case 1:
                                str = loadString(43);
                                break;
                        }
                        // The selected entry is wrapped in arrows.
                        if (i == pauseOverlayIndex) {
                            str = "->" + str + "<-";
                        }
                        g.setColor(0, 0, 0);
                        drawText(g, str, screenWidth >> 1, y, Graphics.HCENTER | Graphics.BOTTOM);
                        y += padVert;
                    }
                }
                break;
        }
        // Fade state 1 paints black over the centred clip rectangle, on top of everything drawn
        // above.
        if (fadeState == 1) {
            g.setClip((screenWidth >> 1) - (fadeWidth >> 16), (screenHeight >> 1) - (fadeHeight >> 16), fadeWidth >> 15, fadeHeight >> 15);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
        }
    }

    public final void start() {
        canvas.startFrameTimer(70, 1);
    }

    public final void stop() {
        canvas.stopTimers();
    }

    // Key bits: 1 left, 2 right, 4 up, 8 down, 16 fire, 32 pause.
    final int keyToBit(int keyCode) {
        // Key codes are matched before game actions, so number keys always map the same way;
        // diagonals combine two bits (1 gives up and left), # and code -4 give 64, and unmatched
        // keys or a failing getGameAction give 0.
        try {
            switch (keyCode) {
                // Numpad stuff.
                case -1:
                case Canvas.KEY_STAR:
                    return 32;
                case -4:
                case Canvas.KEY_POUND:
                    return 64;
                case Canvas.KEY_NUM1:
                    return 4 | 1;
                case Canvas.KEY_NUM2:
                    return 4;
                case Canvas.KEY_NUM3:
                    return 2 | 4;
                case Canvas.KEY_NUM4:
                    return 1;
                case Canvas.KEY_NUM5:
                    return 16;
                case Canvas.KEY_NUM6:
                    return 2;
                case Canvas.KEY_NUM7:
                    return 8 | 1;
                case Canvas.KEY_NUM8:
                    return 8;
                case Canvas.KEY_NUM9:
                    return 8 | 2;
            }
            int ga = canvas.getGameAction(keyCode);

            switch (ga) {
                case Canvas.UP:
                    return 4;
                case Canvas.DOWN:
                    return 8;
                case Canvas.LEFT:
                    return 1;
                case Canvas.RIGHT:
                    return 2;
                case Canvas.FIRE:
                    return 16;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Adds the key's bits to the held mask and records them as this tick's press.
     */
    public final void onKeyPressed(int keyCode) {
        int c = keyToBit(keyCode);
        keyState |= c;
        keyPressed = c;
    }

    /**
     * Releasing clears every bit of that key, so releasing 1 also clears up and left even while 2
     * or 4 is still held.
     */
    public final void onKeyReleased(int keyCode) {
        keyState &= ~keyToBit(keyCode);
    }
    public static boolean shown = false;

    public final void onShow() {
        // onShow only arms the shown flag; onHide then opens the pause overlay once and disarms
        // it.
        if (shown) {
            return;
        }
        keyState = 0;
        keyPressed = 0;
        shown = true;
    }

    /**
     * Opens the pause overlay at most once; outside state 2 it plays queued sounds instead of
     * banking time, and the overlay is only drawn and handled in state 2.
     */
    private final void openMenu() {
        if (showingPauseOverlay) {
            return;
        }

        showingPauseOverlay = true;
        pauseOverlayIndex = 0;
        if (state != 2) {
            playQueued();
        }
        if (state == 2) {
            accumulateTime();
        }
    }

    public final void onHide() {
        if (!shown) {
            return;
        }
        openMenu();
        shown = false;
    }

    /**
     * Single clock for fades and play time.
     */
    static final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /*
     * Below are some methods used by other elements to communicate with the device.
     */
    public static final DataInputStream openDataStream(int id) {
        ByteArrayInputStream b = new ByteArrayInputStream(loadBytes(id));
        return new DataInputStream(b);
    }

    static final Image loadImage(int id) {
        return ResourceLoader.getImage(id);
    }
    
    static final byte[] loadBytes(int id) {
        return ResourceLoader.getRawData(id);
    }
    
    static final String loadString(int id) {
        return ResourceLoader.getString(id);
    }

    /**
     * True only for a record holding at least one byte; a missing store or id counts as false.
     */
    public static final synchronized boolean hasRecord(int recordId) {
        boolean ret = false;
        try {
            RecordStore rs = RecordStore.openRecordStore("ArthurGame", false);
            ret = rs.getRecordSize(recordId) != 0;
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Record 1 is written empty; any other id gets five big-endian ints (20 bytes): level, lives,
     * maxHealth, health, score. Failures are silently dropped.
     */
    public static final synchronized void saveRecord(int recordId) {
        try {
            RecordStore rs = RecordStore.openRecordStore("ArthurGame", false);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            if (recordId != 1) {
                dos.writeInt(level);
                dos.writeInt(lives);
                dos.writeInt(maxHealth);
                dos.writeInt(health);
                dos.writeInt(Level.score);
            }
            dos.flush();
            byte[] b = out.toByteArray();
            rs.setRecord(recordId, b, 0, b.length);
            rs.closeRecordStore();

        } catch (Exception e) {
        }
    }

    /**
     * Returns true if the record holds data; for ids other than 1 it restores the five fields in
     * the order saveRecord writes them.
     */
    public static final synchronized boolean loadRecord(int recordId) {
        boolean ret = false;
        try {
            // hasRecord opens and closes the store itself, so it is asked before rs is opened.
            boolean has = hasRecord(recordId);
            RecordStore rs = RecordStore.openRecordStore("ArthurGame", false);
            if (has) {
                byte[] b = rs.getRecord(recordId);
                ByteArrayInputStream in = new ByteArrayInputStream(b);
                DataInputStream dis = new DataInputStream(in);
                if (recordId != 1) {
                    level = dis.readInt();
                    lives = dis.readInt();
                    maxHealth = dis.readInt();
                    health = dis.readInt();
                    Level.score = dis.readInt();
                }
                ret = true;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Splits str into lines no wider than maxW pixels in the current font, counting widths from
     * the start of each line. Spaces and hyphens mark the last break point; an overflowing line
     * ends just before that character and resumes after it, dropping it. E.g. with 1-pixel
     * characters and maxW 5, "abc de fg" gives "abc" and "de fg".
     */
    public static final String[] wrapText(String str, int maxW) {
        String wrapped = "";

        int len, index = 0;
        int lastLineStart = 0;
        int lastSpace = -1;
        int wordWidth = 0;
        int newLines = 0;

        len = str.length();

        char[] ans = new char[len];

        str.getChars(0, len, ans, 0);

        while (index < len) {
            char c = ans[index++];

            wordWidth += font.charWidth(c);

            // An explicit newline always ends the line and resets the width.
            if (c == '\n') {
                wrapped += str.substring(lastLineStart, index - 1) + '\n';
                lastLineStart = index;
                lastSpace = -1;
                wordWidth = 0;
                ++newLines;
            } else if (c == ' ' || c == '-') {

                lastSpace = index - 1;

            }
            if (wordWidth > maxW) {

                // With no break point, stepping back makes the overflowing character the first of
                // the next line.
                if (lastSpace == -1) {

                    --index;
                    wrapped += str.substring(lastLineStart, index) + '\n';

                } else {
                    wrapped += str.substring(lastLineStart, lastSpace) + '\n';
                    index = lastSpace + 1;
                }
                lastLineStart = index;
                lastSpace = -1;
                wordWidth = 0;

                ++newLines;

            }
        }
        // The text after the last break becomes the final line; an empty str yields one empty
        // line.
        wrapped += str.substring(lastLineStart);

        // newLines counts each '\n' placed in wrapped, so the array holds every piece plus the
        // last.
        String[] arr = new String[newLines + 1];
        ans = new char[wrapped.length()];
        wrapped.getChars(0, wrapped.length(), ans, 0);

        len = 0;
        index = 0;
        for (int i = 0; i < ans.length; ++i) {
            if (ans[i] == '\n') {
                arr[len++] = wrapped.substring(index, i);
                index = i + 1;

            }
        }
        arr[len] = wrapped.substring(index);

        return arr;
    }

    /**
     * Draws lines fontHeight apart starting at y, skipping those whose y falls outside -fontHeight
     * to screenHeight.
     */
    public static final void drawLines(Graphics g, String[] lines, int x, int y, int anchor) {
        if (lines == null) {
            return;
        }
        for (int i = 0; i < lines.length; ++i) {
            int lx = x, ly = y + (fontHeight * i);
            if (ly < -fontHeight || ly > screenHeight) {
                continue;
            }
            g.drawString(lines[i], lx, ly, anchor);
        }
    }

    /**
     * Skips the string when y falls outside -fontHeight to screenHeight.
     */
    public static final void drawText(Graphics g, String text, int x, int y, int anchor) {
        if (y < -fontHeight || y > screenHeight) {
            return;
        }
        g.drawString(text, x, y, anchor);
    }

    /**
     * Treats image as a horizontal strip of equal frames; a 64-pixel-wide image with 4 frames
     * draws frame 2 from x 32, 16 pixels wide.
     */
    static final void drawImageFrame(Graphics graphics, Image image, int frames, int frame, int x, int y, int anchor, int transformation) {
        int imgWidth = image.getWidth();
        drawImageRegion(graphics, image, (imgWidth * frame / frames), 0, imgWidth / frames, image.getHeight(), x, y, anchor, transformation);
    }

    static final void drawImageRegion(Graphics g, Image image, int x_src, int y_src, int w, int h, int x, int y, int anchor, int transform) {
        PreTransformDrawer.drawPreTransformed(g, image, x_src, y_src, w, h, x, y, anchor, transform);
    }
}
