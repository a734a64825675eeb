/*
 * Runs the whole menu side of the game on one full-screen canvas. A thread loop ticks about twelve
 * times a second: it advances the screen named by _gameState, then repaints and sleeps. Each
 * screen loads its own strings, images and touch rectangles when the static initState is -1, then
 * moves initState to 0. Its exit path nulls those resources and sets initState back to -1, so the
 * next screen loads its own. Touches arrive as static touchX/touchY and keys as bit masks, and the
 * loop hit-tests both in the update step rather than in the event callbacks. Matches are handed to
 * PlayerSelectScreen or MatchScreen, which the loop updates and paints until their update()
 * returns false.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The same object is the body of gameThread. run() advances the state machine and paint() draws
 * whatever state run() left behind, so both read the same fields. A state's update must finish its
 * setup before the matching paint branch can draw it.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * The game loop runs on this thread. stop() clears the reference, but the loop actually ends
     * through _stopRequested.
     */
    private Thread gameThread;

    // Sub-screen instances (one active at a time)
    private PlayerSelectScreen tournamentScreen;
    /**
     * Set only when a quick match starts from the match settings screen, and cleared when its
     * update() returns false. hideNotify pauses it while state 6 is active.
     */
    private MatchScreen quickMatchScreen;

    /**
     * Built once in the constructor and used by every screen, including the static drawMenu.
     * Drawing code calls setStyle before its strings because this one font object is shared by all
     * screens.
     */
    public static BitmapFont _menuFont;

    // Global settings
    public static boolean isSoundOn = false;
    /**
     * Toggled in the settings screen; switching it on there also calls vibrate(100) as feedback.
     */
    public static boolean isVibrationOn = true;

    /**
     * Two flags for the previous and next arrows of the current screen: -1 means idle and 0 means
     * just touched. A touch sets a flag to 0 and paint hides that arrow on alternate frames
     * through optional(). The update returns the flag to -1 once pressTicks reaches 4. Each
     * screen's init rebuilds the array and its exit nulls it, so update code that can run after an
     * exit checks it for null first.
     */
    static byte[] touchZoneState;

    /**
     * Screen code. 14 shows the startup status text, 13 the sound prompt and logo, 0 the splash, 1
     * the main menu, 2 help, 3 settings, 4 credits, 5 exit, 6 quick match, 7 mode select, 8
     * character select, 9 match settings, 10 tournament, 12 records and 15 the resume choice. The
     * value -1 held before run() starts matches no case in either switch.
     */
    private int _gameState = -1;
    /**
     * Shared load flag for whichever screen is active. -1 means its resources still need loading,
     * and the screen's init raises it to 0. Every exit path sets it back to -1, so the next
     * screen's update calls its own init. Paint branches draw nothing while it is -1, so a screen
     * is never drawn with unloaded fields.
     */
    public static int initState = -1;

    /**
     * -1 for a quick match, otherwise the tournament mode chosen through state 7. State 9 tests
     * for -1 to choose between MatchScreen and PlayerSelectScreen.
     */
    private byte selectedMode;
    /**
     * Copied from selectedIndex when a player is confirmed in state 8, then passed to the match
     * screen.
     */
    private byte selectedPlayer;
    /**
     * Copied from difficultyIndex at the moment a match is started in state 9.
     */
    private byte selectedDifficulty;
    /**
     * Set by hideNotify and cleared by showNotify. While it is true the loop skips every state
     * update and paint returns at once, but the loop still repaints and sleeps each frame.
     */
    private boolean _flagPause;
    /**
     * Created in the constructor, started by start(), and shared statically so other classes can
     * reach it.
     */
    public static SoundPlayer audioPlayer;
    /** Set by stop(); the game loop ends once it is true. */
    private static boolean _stopRequested = false;

    /** Epoch-ms of the previous frame, used to cap the frame tick rate. */
    private static long _tick = System.currentTimeMillis();
    /**
     * Key mask from the previous frame, kept only to find which bits turned on since then.
     */
    private static int _prevKeys;
    /**
     * Bits of the keys down now. keyPressed, keyRepeated and holdKey set them; keyReleased and
     * clearKeys clear them. Input callbacks write these bits and the game loop reads them.
     */
    private static int _currentKeys;
    /**
     * Bits that are down now but were not down last frame, recomputed at the top of each loop
     * pass. Example: with UP (0x4) already held and FIRE (0x10) pressed, ~0x4 & 0x14 gives 0x10,
     * so isPressed(16) is true for exactly one frame.
     */
    private static int _justPressed;

    /**
     * Counts logo frames once the sound question is answered. At 32 the loop moves to the splash,
     * which at the 83 ms frame pace is about 2.7 seconds.
     */
    private byte logoFrame;
    /**
     * Static prompt strings from the string table; the loop nulls all three when the logo
     * finishes.
     */
    private static String soundPromptText;
    private static String soundPromptYes;
    private static String soundPromptNo;
    /**
     * True while the yes/no sound question is shown. The Yes and No touches act only while it is
     * true, and the logo animation advances only once it is false.
     */
    private boolean showSoundPrompt;
    private SpriteSheet logoSprite;
    /**
     * Flat list of touch rectangles for the current screen, four ints each (x, y, width, height).
     * Slots 0-3 and 4-7 usually hold the previous and next arrows, and 8-11 and 12-15 the soft
     * keys. Each init picks its own layout, so a state's update must read only the slots its own
     * init filled.
     */
    static int[] buttonRects;
    /**
     * Help, settings and records paint only while this is true, and they clear it after drawing.
     * Their updates set it back to true every frame, so those screens are redrawn each frame over
     * the shared backdrop.
     */
    public static boolean needToWipe = true;
    /**
     * Frame counter. The splash shows its prompt while repeatTimer % 12 < 6, which is six frames
     * out of every twelve.
     */
    private int repeatTimer = 0;
    private boolean showStr = false;
    /**
     * Splash prompt text, loaded by initSplash and dropped when the splash is left.
     */
    private String message;
    /**
     * Loaded once by the splash and passed to drawSoftKeys as the right label on later screens.
     * The Back graphic appears only if this text equals Back, ignoring case.
     */
    private static String backString;
    /**
     * Static item list for the active screen: main menu entries, player names, difficulty names,
     * record tabs or resume choices. Each init replaces it and most exits null it. Wrap and clamp
     * limits read its length.
     */
    private static String[] menuItems;
    /**
     * Three-row window into menuItems for the main menu. initMainMenu creates it and no shown path
     * nulls it, so the settings and resume screens, reached only through the menu, use its length
     * (3) as their row count.
     */
    private static String[] visibleMenuItems;
    private String mainMenuTitle;
    private String tournamentString;
    private String quickMatchString;
    private String recordsString;
    private String settingsString;
    private String helpString;
    private String creditsString;
    private String exitString;
    private String continueString;
    /**
     * Row of the highlight inside the three-row window, always 0 to 2, while selectedIndex is the
     * position in the full list.
     */
    private int menuCursor;
    /**
     * Backdrop of every menu screen. The splash loads it, initMainMenu reuses it when it is still
     * set, and releaseMainMenu nulls it before a match starts.
     */
    private Image splashImage;
    private Image titleImage;
    /**
     * A 640 x 5 strip of translucent white, built by initMainMenu and drawn down the whole screen
     * by paint.
     */
    static Image stripeImage;
    /**
     * Main menu sprite sheet. Help, settings, credits, records, resume and character select all
     * take frames and arrow rectangles from it, so it must stay loaded until releaseMainMenu.
     * After that, only initMainMenu creates it again.
     */
    private SpriteSheet menuSheet;
    /**
     * Loaded once in the constructor and never released. drawSoftKeys and every soft-key touch
     * rectangle use its frames 0 to 4.
     */
    static SpriteSheet softKeySheet;
    static int stripeHeight;
    /**
     * Width of one menu bar, from menuSheet frame 2; row touch areas use it with a fixed x of 25.
     */
    static int itemWidth;
    static int itemHeight;
    /**
     * Bar height plus 2 px. With a 40 px bar, rows drawn from y 140 start at 140, 182 and 224.
     */
    static int itemSpacing;
    /**
     * True when save slot 10 holds anything but -1. The Tournament entry then leads to the resume
     * choice (state 15) instead of starting fresh.
     */
    private boolean isContinueAllowed;
    /**
     * Static cursor shared by the main menu, settings, character select, match settings and resume
     * screens. In state 9 it names the selected settings row rather than an item.
     */
    private static byte selectedIndex;
    /**
     * menuSheet frames drawn as the pictures for help pages 0, 1 and 2.
     */
    private int[] helpFrames;
    /**
     * Bounds of menuSheet frame 0, filled with a solid color behind each help picture.
     */
    private int[] helpImageRect;
    private String[] helpTitles;
    private String[] helpTexts;
    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;
    private String fifthText;
    private Image dpadImage;
    private int dpadX;
    private int dpadY;
    /**
     * Current help page, 0 to helpTitles.length - 1, wrapping at both ends.
     */
    private int helpPage;
    private int helpTitleX;
    private int helpTitleY;
    /**
     * Help text placement; paint reads indexes 0-2 as the x, the y and the last argument of
     * drawWrapped.
     */
    private int[] helpTextRect;
    private BitmapFont smallFont;
    private String statsTabString;
    private String achievementsTabString;
    /**
     * 0 for the stats page and 1 for the achievements page; loadRecords picks its rows from this
     * value.
     */
    private int recordsPage;
    /**
     * Opened only around a read or write. run() and initMainMenu set it back to null afterwards,
     * while initRecords keeps it so loadRecords can reopen it on each page change.
     */
    private SaveData saveData;
    private SpriteSheet recordsSheet;
    /**
     * Label and value pairs for the current records page: three rows on page 0, four on page 1.
     */
    private String[][] recordRows;
    /**
     * Three settings rows. Rows 0 and 1 hold the same String objects as soundItem and
     * vibrationItem, and the toggle code finds them by comparing references.
     */
    private String[] settingsItems;
    private String soundItem;
    private String vibrationItem;
    private String soundOnString;
    private String soundOffString;
    private String vibrationOnString;
    private String vibrationOffString;
    private String thirdSettingString;
    private String creditsHeader;
    private String creditsText;
    private String versionString;
    /**
     * Set by drawCredits and drawSmallText on every draw. The credits update moves scrollOffset
     * only in a direction these flags allow.
     */
    private boolean canScrollUp;
    private boolean canScrollDown;
    /**
     * Screen rectangle of menuSheet frame 11. Credits text is clipped to it and scrolls inside it.
     */
    private int[] creditsClip;
    /**
     * Y of the current line while scrolling text is drawn. It is recomputed from scrollOffset on
     * each call and afterwards holds the y of the last line drawn.
     */
    private int textY = 360;
    /**
     * Credits auto-scroll step, added to scrollOffset on each paint: +1 moves the text up and -1
     * moves it back down. It is 0 only before the first draw.
     */
    private int textDirection;
    /**
     * Pixels the text has been moved up. Credits change it by 1 per paint automatically and by 5
     * per frame while Up or Down is held.
     */
    private int scrollOffset = 0;
    private String resumeGameString;
    private String newGameString;
    private SpriteSheet playerSelectSheet;
    private SpriteSheet characterSheet;
    private Image overlayImage;
    private Image transBg;
    /**
     * Panel rectangle used by whichever screen is active: the sound prompt box, the records panel
     * or the character portrait panel.
     */
    private int[] panelRect;
    /**
     * Second panel: the stats area in character select and the settings area in match settings,
     * each inset 1 px from its sprite frame.
     */
    private int[] secondPanelRect;
    /**
     * Row labels: four stat names in character select and three setting names in match settings.
     */
    private String[] optionLabels;
    private String firstStatLabel;
    private String secondStatLabel;
    private String thirdStatLabel;
    /**
     * Shared counter for the arrow blink. optional() raises it while an arrow flag is 0, and the
     * update resets it to 0 once it reaches 4. Both arrows share it, so two pressed flags raise it
     * twice per paint.
     */
    static int pressTicks;
    /**
     * Vertical middle of playerSelectSheet frame 0, where the first stat label is drawn.
     */
    private int statRowY;
    /**
     * Frame 0 height plus 8 px, the same step drawCharacterSelect uses to shift each stat bar.
     */
    private int statRowSpacing;
    /**
     * Index of the chosen difficulty, wrapping over the three names in menuItems.
     */
    private int difficultyIndex;
    /**
     * Index into Constants.settingValues[2]; it is kept after the screen closes and read when a
     * match is built.
     */
    private int setCountIndex;
    /**
     * Index into Constants.settingValues[1], kept and read the same way as setCountIndex.
     */
    private int gamesPerSetIndex;
    private String selectTitle;
    private String difficultyLabel;
    private String gamesPerSetLabel;
    private String setsLabel;
    private String easyString;
    private String mediumString;
    private String hardString;
    /**
     * Last pointer-down position, kept until the pointer is released. The update step hit-tests it
     * every frame, so a touch that stays down matches the same rectangle on each frame. For
     * example, a held arrow moves the cursor about twelve times a second.
     */
    public static int touchX;
    public static int touchY;
    /**
     * Text shown by paint while the state stays 14.
     */
    private String statusMessage;

    static
    {
        Font.getDefaultFont();
        // -1 marks no active touch; pointerReleased restores these values.
        touchX = -1;
        touchY = -1;
    }

    public GameCanvas()
    {
        _menuFont = new BitmapFont("/whitefont.png", "/whitefont.bin", (byte) 6, (byte) 2);
        // Recolors the menu font to the green B4DA4F, the same color (180, 218, 79) that paint
        // uses for the header bars. The result of the call is only logged.
        System.out.println("LoadFont:" + _menuFont.mapColors(new int[] {-2}, new int[] {0xFFB4DA4F}));
        (softKeySheet = new SpriteSheet("/softkey.png", "/softkey.bin")).load();
        // The hard-coded 640 x 360 layout throughout this class assumes the canvas covers the
        // whole screen.
        setFullScreenMode(true);
        // Created here but started only in start(), together with the game thread.
        audioPlayer = new SoundPlayer();
    }

    /**
     * Clears the stop flag before starting the thread. If the flag were left set by a previous
     * stop(), the new loop would exit at once.
     */
    public final void start()
    {
        _stopRequested = false;
        // A new thread each time; run() starts again from the startup check in state 14.
        this.gameThread = new Thread(this);
        this.gameThread.start();
        audioPlayer.start();
    }

    public final void stop()
    {
        // The loop checks this flag only at the top of each pass, so it ends after the current
        // frame's work and sleep.
        _stopRequested = true;
        this.gameThread = null;
    }

    public final void showNotify()
    {
        // The tournament (10) and quick match (6) screens manage their own sound, so menu music is
        // restarted only for the other states.
        if (this._gameState != 10 && this._gameState != 6)
        {
            // For these states hideNotify unloaded the sounds, so they are reloaded before
            // audioPlayer.lastSoundId is replayed with savedLoops.
            audioPlayer.loadSounds(false);
            audioPlayer.playSound(audioPlayer.lastSoundId, audioPlayer.savedLoops);
        }

        // Resumes updates and drawing on the next loop pass.
        this._flagPause = false;
    }

    public final void hideNotify()
    {
        // Sound stops in every state, before the state-specific handling below.
        audioPlayer.stopSound();
        // Clears the key masks so no key stays marked down across the pause.
        clearKeys();
        if (this._gameState == 10)
        {
            // The tournament screen handles its own sound shutdown while hidden.
            this.tournamentScreen.stopSound();
        }
        else if (this._gameState == 6)
        {
            // The quick match pauses itself; update() calls are also skipped while _flagPause is
            // set.
            this.quickMatchScreen.pause();
        }
        else
        {
            // Menu screens drop their loaded sounds; showNotify loads them again.
            audioPlayer.unloadSounds();
        }

        // From here the loop skips updates and paint draws nothing until showNotify.
        this._flagPause = true;
    }

    public final void run()
    {
        // Initial checks
        this._gameState = 14;
        // Startup check. The key loaded from /P.bin must equal the Synqua app property, and a
        // match goes straight to the sound prompt (state 13).
        this.saveData = new SaveData();
        String outPass = GameUtil.loadPassword("/P.bin");
        String passwordFlag = Sync_Tennis.instance.getAppProperty("Synqua");
        this.statusMessage = "Hummmm Piracy";
        if (outPass.equals(passwordFlag))
        {
            initState = -1;
            this._gameState = 13;
        }
        else if (passwordFlag.equals("Internal"))
        {
            // With the Internal property, save slot 2 counts launches. Below 5 the count is raised
            // by one, flushed, and the game starts. At 5 or more the state stays 14, so the loop
            // keeps painting only the status text.
            this.saveData.open();
            this.saveData.load();
            byte tFlag;
            if ((tFlag = SaveData.read((byte) 2)) < 5)
            {
                SaveData.write((byte) 2, (byte) (tFlag + 1));
                this.saveData.flush();
                initState = -1;
                this._gameState = 13;
            }
            // Assigned in both branches, but it is shown only when the state stayed at 14.
            this.statusMessage = "Time Up";
            this.saveData.close();
        }
        // Each later user of save data creates its own SaveData.
        this.saveData = null;

        while (!_stopRequested)
        {
            // Computed before any state update reads isPressed, so every screen sees the same
            // edges for this frame.
            _justPressed = ~_prevKeys & _currentKeys;
            _prevKeys = _currentKeys;
            if (!_flagPause)
            {
                switch (this._gameState)
                {
                    case 0:
                        if (initState == -1)
                        {
                            // Loads the splash images and strings and raises initState to 0.
                            this.initSplash();
                        }
                        // Any touch on the 640 x 360 screen leaves the splash. titleImage, message
                        // and overlayImage are dropped, but splashImage is kept as the main menu
                        // backdrop.
                        if (GameUtil.pointInRect(touchX, touchY, 0, 0, 640, 360))
                        {
                            this.message = null;
                            this.titleImage = null;
                            initState = -1;
                            buttonRects = null;
                            this.overlayImage = null;
                            this._gameState = 1;
                        }
                        // Drives the blink of the splash prompt in paint.
                        this.repeatTimer++;
                        break;
                    case 1:
                        if (initState == -1)
                        {
                            // Loads the menu sheet, strings and arrow rectangles and starts the
                            // looping menu music.
                            this.initMainMenu();
                        }
                        // Previous arrow: moves up one item and stops at 0 instead of wrapping.
                        if (GameUtil.pointInRect(touchX, touchY, buttonRects[0], buttonRects[1], buttonRects[2], buttonRects[3]))
                        {
                            touchZoneState[0] = 0;
                            if (--selectedIndex < 0)
                            {
                                selectedIndex = 0;
                            }
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[4], buttonRects[5], buttonRects[6], buttonRects[7]))
                        {
                            // Next arrow: moves down one item and stops at the last item.
                            touchZoneState[1] = 0;
                            if (++selectedIndex > menuItems.length - 1)
                            {
                                selectedIndex = (byte) (menuItems.length - 1);
                            }
                        }
                        // Scroll the visible window over the full menu list
                        if (selectedIndex >= visibleMenuItems.length)
                        {
                            // Past the third item, the window ends on the selected item. Example:
                            // selectedIndex 5 of 7 copies items 3, 4 and 5 and puts the cursor on
                            // row 2.
                            for (int iIndex = 0; iIndex < visibleMenuItems.length; iIndex++)
                            {
                                int iCurIndex = selectedIndex - (visibleMenuItems.length - 1) + iIndex;
                                System.out.println("iIndex:" + iCurIndex);
                                visibleMenuItems[iIndex] = menuItems[iCurIndex];
                            }
                            this.menuCursor = visibleMenuItems.length - 1;
                        }
                        else
                        {
                            // Within the first three items the window stays on items 0-2 and the
                            // cursor row equals the index.
                            for (int iIndex = 0; iIndex < visibleMenuItems.length; iIndex++)
                            {
                                visibleMenuItems[iIndex] = menuItems[iIndex];
                            }
                            this.menuCursor = selectedIndex;
                        }
                        // A row acts only if it is already the highlighted row. Touching another
                        // row does nothing, because selection moves only through the arrows.
                        for (int iIndex = 0; iIndex < visibleMenuItems.length; iIndex++)
                        {
                            if (GameUtil.pointInRect(touchX, touchY, 25, 140 + iIndex * itemSpacing, itemWidth, itemHeight) && this.menuCursor == iIndex)
                            {
                                // Entries are matched by reference against the loaded strings.
                                // This works because menuItems and visibleMenuItems hold those
                                // same objects; a string with equal text loaded separately would
                                // not match.
                                if (visibleMenuItems[this.menuCursor] == this.tournamentString)
                                {
                                    // When a saved tournament exists, the Tournament entry first goes
                                    // to the resume/new-game choice (state 15).
                                    if (this.isContinueAllowed)
                                    {
                                        this._gameState = 15;
                                    }
                                    else
                                    {
                                        this._gameState = 7;
                                        needToWipe = true;
                                    }
                                }
                                else if (visibleMenuItems[this.menuCursor] == this.quickMatchString)
                                {
                                    this.selectedMode = -1;
                                    this._gameState = 8;
                                    needToWipe = true;
                                }
                                else if (visibleMenuItems[this.menuCursor] == this.helpString)
                                {
                                    this._gameState = 2;
                                }
                                else if (visibleMenuItems[this.menuCursor] == this.settingsString)
                                {
                                    this._gameState = 3;
                                }
                                else if (visibleMenuItems[this.menuCursor] == this.creditsString)
                                {
                                    this._gameState = 4;
                                }
                                else if (visibleMenuItems[this.menuCursor] == this.exitString)
                                {
                                    this._gameState = 5;
                                }
                                else if (visibleMenuItems[this.menuCursor] == this.recordsString)
                                {
                                    this._gameState = 12;
                                }
                                else if (visibleMenuItems[this.menuCursor] == this.continueString)
                                {
                                    // Drops splashImage and menuSheet before the tournament screen
                                    // is built in resume mode.
                                    this.releaseMainMenu();
                                    this.tournamentScreen = new PlayerSelectScreen(this.selectedMode, this.selectedPlayer, this.selectedDifficulty, Constants.settingValues[1][this.gamesPerSetIndex], Constants.settingValues[2][this.setCountIndex], true);
                                    this._gameState = 10;
                                }
                                // Leaving the menu: strings, menuItems and rectangles are dropped,
                                // and initState goes back to -1 so the next screen's init runs.
                                // menuSheet and splashImage stay, because the next menu screens
                                // draw with them.
                                if (this._gameState != 1)
                                {
                                    this.tournamentString = null;
                                    this.settingsString = null;
                                    this.helpString = null;
                                    this.creditsString = null;
                                    this.exitString = null;
                                    this.recordsString = null;
                                    menuItems = null;
                                    initState = -1;
                                    this.continueString = null;
                                    this.mainMenuTitle = null;
                                    touchZoneState = null;
                                    buttonRects = null;
                                    pressTicks = 0;
                                }
                            }
                        }
                        // Ends the arrow blink once optional() has counted four paints. The
                        // _gameState check skips this after leaving the menu, when touchZoneState
                        // is already null.
                        if (pressTicks >= 4 && this._gameState == 1)
                        {
                            if (touchZoneState[0] == 0)
                            {
                                touchZoneState[0] = -1;
                                pressTicks = 0;
                            }
                            if (touchZoneState[1] == 0)
                            {
                                pressTicks = 0;
                                touchZoneState[1] = -1;
                            }
                        }
                        break;
                    case 2:
                        if (initState == -1)
                        {
                            // Loads the small font, page strings, dpad image and the arrow and
                            // Back rectangles.
                            this.initHelp();
                        }
                        // Right soft key (Back) returns to the main menu. Help-only resources are
                        // dropped; menuSheet is kept, but initMainMenu replaces it anyway.
                        if (GameUtil.pointInRect(touchX, touchY, buttonRects[8], buttonRects[9], buttonRects[10], buttonRects[11]))
                        {
                            initState = -1;
                            this._gameState = 1;
                            needToWipe = true;
                            this.smallFont = null;
                            this.fourthText = null;
                            this.thirdText = null;
                            this.secondText = null;
                            this.firstText = null;
                            this.helpTextRect = null;
                            touchZoneState = null;
                            buttonRects = null;
                            this.fifthText = null;
                            this.dpadImage = null;
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[0], buttonRects[1], buttonRects[2], buttonRects[3]))
                        {
                            touchZoneState[0] = 0;
                            // Pages wrap: before page 0 comes the last page, and after the last
                            // page comes page 0.
                            if (this.helpPage <= 0)
                            {
                                this.helpPage = this.helpTitles.length - 1;
                            }
                            else
                            {
                                this.helpPage--;
                            }
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[4], buttonRects[5], buttonRects[6], buttonRects[7]))
                        {
                            touchZoneState[1] = 0;
                            if (this.helpPage >= this.helpTitles.length - 1)
                            {
                                this.helpPage = 0;
                            }
                            else
                            {
                                this.helpPage++;
                            }
                        }
                        // The null check is needed because the Back branch above nulls
                        // touchZoneState in the same frame.
                        if (touchZoneState != null && pressTicks >= 4)
                        {
                            if (touchZoneState[0] == 0)
                            {
                                touchZoneState[0] = -1;
                                pressTicks = 0;
                            }
                            if (touchZoneState[1] == 0)
                            {
                                pressTicks = 0;
                                touchZoneState[1] = -1;
                            }
                        }
                        // Keeps the help page redrawing every frame over the backdrop.
                        needToWipe = true;
                        break;
                    case 3:
                        // Settings does its own init, input and exit in updateSettings.
                        this.updateSettings();
                        break;
                    case 4:
                        if (initState == -1)
                        {
                            // Loads the credits strings and clip rectangle, resets scrollOffset,
                            // and builds the Back rectangle.
                            this.initCredits();
                        }
                        // Up (mask 4) held scrolls back 5 px per frame while the text sits above
                        // its start. The break skips the Back test for that frame.
                        if (isHeld(4))
                        {
                            if (this.canScrollUp)
                            {
                                this.scrollOffset -= 5;
                            }
                            break;
                        }
                        // Down (mask 8) held scrolls on 5 px per frame while text remains below
                        // the clip. It also skips the Back test.
                        if (isHeld(8))
                        {
                            if (this.canScrollDown)
                            {
                                this.scrollOffset += 5;
                            }
                            break;
                        }
                        // Back returns to the main menu. Only the credits strings and rectangles
                        // are dropped here.
                        if (GameUtil.pointInRect(touchX, touchY, buttonRects[0], buttonRects[1], buttonRects[2], buttonRects[3]))
                        {
                            initState = -1;
                            this.creditsHeader = null;
                            this.creditsText = null;
                            this.versionString = null;
                            this._gameState = 1;
                            needToWipe = true;
                            this.creditsString = null;
                            buttonRects = null;
                        }
                        break;
                    case 5:
                        // Ends the MIDlet; paint draws nothing in this state.
                        Sync_Tennis.instance.destroyApp(true);
                        break;
                    case 6:
                        // update() returning false ends the quick match and hands control back to the
                        // main menu.
                        if (!this.quickMatchScreen.update())
                        {
                            // Dropping the reference lets the finished match be collected; the
                            // main menu reloads itself because initState is -1.
                            this.quickMatchScreen = null;
                            this._gameState = 1;
                        }
                        break;
                    case 7:
                        if (initState == -1)
                        {
                            // Entering this state picks tournament mode 0 and goes straight to
                            // character select in the same frame. releaseModeSelect resets
                            // initState so initCharacterSelect runs on the next frame.
                            this.selectedMode = 0;
                            this._gameState = 8;
                            this.releaseModeSelect();
                        }
                        // Key-driven list: up and down wrap the index, the right soft key (64)
                        // returns to the menu, and the left soft key (32) or fire (16) confirms
                        // the mode.
                        if (isPressed(4))
                        {
                            if (--selectedIndex < 0)
                            {
                                selectedIndex = (byte) (menuItems.length - 1);
                            }
                        }
                        else if (isPressed(8))
                        {
                            if (++selectedIndex > menuItems.length - 1)
                            {
                                selectedIndex = 0;
                            }
                        }
                        else if (isPressed(64))
                        {
                            this._gameState = 1;
                            this.releaseModeSelect();
                        }
                        else if (isPressed(32) || isPressed(16))
                        {
                            this.selectedMode = selectedIndex;
                            this._gameState = 8;
                            this.releaseModeSelect();
                        }
                        needToWipe = true;
                        break;
                    case 8:
                        if (initState == -1)
                        {
                            // Loads the player names, stat labels, both sprite sheets, the overlay
                            // images and four touch rectangles.
                            this.initCharacterSelect();
                        }
                        // Previous and next wrap over the four player names; paint shows the
                        // portrait for the new index.
                        if (GameUtil.pointInRect(touchX, touchY, buttonRects[0], buttonRects[1], buttonRects[2], buttonRects[3]))
                        {
                            touchZoneState[0] = 0;
                            if (--selectedIndex < 0)
                            {
                                selectedIndex = (byte) (menuItems.length - 1);
                            }
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[4], buttonRects[5], buttonRects[6], buttonRects[7]))
                        {
                            touchZoneState[1] = 0;
                            if (++selectedIndex > menuItems.length - 1)
                            {
                                selectedIndex = 0;
                            }
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[8], buttonRects[9], buttonRects[10], buttonRects[11]))
                        {
                            // Right soft key (Back) returns to the main menu, which rebuilds
                            // itself because releaseCharacterSelect sets initState to -1.
                            this._gameState = 1;
                            this.releaseCharacterSelect();
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[12], buttonRects[13], buttonRects[14], buttonRects[15]))
                        {
                            // Left soft key (Select) makes the shown player the selectedPlayer and
                            // opens the match settings.
                            this.selectedPlayer = selectedIndex;
                            this._gameState = 9;
                            this.releaseCharacterSelect();
                        }
                        if (touchZoneState != null && pressTicks >= 4)
                        {
                            if (touchZoneState[0] == 0)
                            {
                                touchZoneState[0] = -1;
                                pressTicks = 0;
                            }
                            if (touchZoneState[1] == 0)
                            {
                                pressTicks = 0;
                                touchZoneState[1] = -1;
                            }
                        }
                        needToWipe = true;
                        break;
                    case 9:
                        if (initState == -1)
                        {
                            if (initState == -1)
                            {
                                // Raised first so that paint draws this screen as soon as the
                                // loading below has finished in this frame.
                                initState++;
                            }
                            this.difficultyLabel = GameUtil.loadString(77);
                            this.gamesPerSetLabel = GameUtil.loadString(78);
                            this.setsLabel = GameUtil.loadString(79);
                            this.easyString = GameUtil.loadString(80);
                            this.mediumString = GameUtil.loadString(81);
                            this.hardString = GameUtil.loadString(82);
                            this.optionLabels = new String[3];
                            this.optionLabels[0] = this.difficultyLabel;
                            this.optionLabels[1] = this.gamesPerSetLabel;
                            this.optionLabels[2] = this.setsLabel;
                            (menuItems = new String[3])[0] = this.easyString;
                            menuItems[1] = this.mediumString;
                            menuItems[2] = this.hardString;
                            // Settings panel, inset 1 px from frame 5 of playerSelectSheet.
                            // Character select loaded that sheet and releaseCharacterSelect left
                            // it in place, so this state must be entered from state 8.
                            this.secondPanelRect = new int[4];
                            this.secondPanelRect[0] = this.playerSelectSheet.getX(5) + 1;
                            this.secondPanelRect[1] = this.playerSelectSheet.getY(5) + 1;
                            this.secondPanelRect[2] = this.playerSelectSheet.getWidth(5) - 2;
                            this.secondPanelRect[3] = this.playerSelectSheet.getHeight(5) - 2;
                            this.selectTitle = GameUtil.loadString(41);
                            // Every visit starts on row 0, with all three settings at their first
                            // value.
                            selectedIndex = 0;
                            this.difficultyIndex = 0;
                            this.setCountIndex = 0;
                            this.gamesPerSetIndex = 0;
                            (touchZoneState = new byte[2])[0] = -1;
                            touchZoneState[1] = -1;
                            // Slots 0-7 are the arrows beside the selected row, filled by
                            // updateSettingArrows. Slots 8-11 are the left soft key (start the
                            // match) and 12-15 the right soft key (back).
                            buttonRects = new int[16];
                            this.updateSettingArrows();

                            int[] frame = softKeySheet.frameRect(3);
                            buttonRects[8] = frame[0];
                            buttonRects[9] = frame[1];
                            buttonRects[10] = frame[2];
                            buttonRects[11] = frame[3];
                            // drawSoftKeys draws frame 3 at (3, 357), so adding the same offset
                            // turns the frame rectangle into the touch area over the drawn key.
                            buttonRects[8] += 3;
                            buttonRects[9] += 357;

                            frame = softKeySheet.frameRect(0);
                            buttonRects[12] = frame[0];
                            buttonRects[13] = frame[1];
                            buttonRects[14] = frame[2];
                            buttonRects[15] = frame[3];
                            // Same conversion for frame 0, which drawSoftKeys draws at (637, 357)
                            // for the Back label.
                            buttonRects[12] += 637;
                            buttonRects[13] += 357;
                        }

                        // Previous arrow lowers the value on the selected row, wrapping to that
                        // row's last value.
                        if (GameUtil.pointInRect(touchX, touchY, buttonRects[0], buttonRects[1], buttonRects[2], buttonRects[3]))
                        {
                            touchZoneState[0] = 0;
                            // selectedIndex picks the row: 0 difficulty, 1 games per set, 2 sets.
                            // Each value wraps within its own range.
                            if (selectedIndex == 0)
                            {
                                this.difficultyIndex--;
                                if (this.difficultyIndex < 0)
                                {
                                    this.difficultyIndex = menuItems.length - 1;
                                }
                            }
                            else if (selectedIndex == 1)
                            {
                                this.gamesPerSetIndex--;
                                if (this.gamesPerSetIndex < 0)
                                {
                                    // The games-per-set and set-count ranges come from settingValues
                                    // rows 1 and 2. The same row index is used later to read the
                                    // chosen value.
                                    this.gamesPerSetIndex = Constants.settingValues[selectedIndex].length - 1;
                                }
                            }
                            else if (selectedIndex == 2)
                            {
                                this.setCountIndex--;
                                if (this.setCountIndex < 0)
                                {
                                    this.setCountIndex = Constants.settingValues[selectedIndex].length - 1;
                                }
                            }
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[4], buttonRects[5], buttonRects[6], buttonRects[7]))
                        {
                            // Next arrow raises the value on the selected row, wrapping back to
                            // index 0.
                            touchZoneState[1] = 0;
                            if (selectedIndex == 0)
                            {
                                this.difficultyIndex++;
                                if (this.difficultyIndex > menuItems.length - 1)
                                {
                                    this.difficultyIndex = 0;
                                }
                            }
                            else if (selectedIndex == 1)
                            {
                                this.gamesPerSetIndex++;
                                if (this.gamesPerSetIndex > Constants.settingValues[selectedIndex].length - 1)
                                {
                                    this.gamesPerSetIndex = 0;
                                }
                            }
                            else if (selectedIndex == 2)
                            {
                                this.setCountIndex++;
                                if (this.setCountIndex > Constants.settingValues[selectedIndex].length - 1)
                                {
                                    this.setCountIndex = 0;
                                }
                            }
                        }

                        // Row touch areas span x 320-640, are 20 px high and sit at y 124, 180 and
                        // 236. That is 56 px apart, the same step the arrows and the drawn values
                        // (134 + 56 per row) use.
                        if (GameUtil.pointInRect(touchX, touchY, 320, 124, 320, 20))
                        {
                            selectedIndex = 0;
                            this.updateSettingArrows();
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, 320, 180, 320, 20))
                        {
                            selectedIndex = 1;
                            this.updateSettingArrows();
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, 320, 236, 320, 20))
                        {
                            selectedIndex = 2;
                            this.updateSettingArrows();
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[12], buttonRects[13], buttonRects[14], buttonRects[15]))
                        {
                            // Back to character select. releaseMatchSettings releases
                            // playerSelectSheet, and initCharacterSelect loads it again.
                            this.releaseMatchSettings();
                            this._gameState = 8;
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[8], buttonRects[9], buttonRects[10], buttonRects[11]))
                        {
                            this.selectedDifficulty = (byte) this.difficultyIndex;
                            // Menu sounds are stopped and unloaded before the match screen is
                            // built.
                            audioPlayer.stopSound();
                            audioPlayer.unloadSounds();

                            // Mode -1 is set only by the Quick Match menu entry, so it selects the
                            // single MatchScreen.
                            if (this.selectedMode == -1)
                            {
                                this.quickMatchScreen = new MatchScreen(this.selectedMode, this.selectedPlayer, this.selectedDifficulty, Constants.settingValues[1][this.gamesPerSetIndex], Constants.settingValues[2][this.setCountIndex], false, (byte) -1);
                                // Drops the menu backdrop and sheet; the quick match paints on its
                                // own.
                                this.releaseMainMenu();
                                this._gameState = 6;
                            }
                            else
                            {
                                this.releaseMainMenu();
                                this.tournamentScreen = new PlayerSelectScreen(this.selectedMode, this.selectedPlayer, this.selectedDifficulty, Constants.settingValues[1][this.gamesPerSetIndex], Constants.settingValues[2][this.setCountIndex], false);
                                this._gameState = 10;
                            }
                            // Runs after the match screen is built and sets initState to -1.
                            // paint's shared backdrop block draws only when initState is not -1,
                            // which keeps it from drawing splashImage and menuSheet now that
                            // releaseMainMenu has nulled them.
                            this.releaseMatchSettings();
                        }
                        if (touchZoneState != null && pressTicks >= 4)
                        {
                            if (touchZoneState[0] == 0)
                            {
                                touchZoneState[0] = -1;
                                pressTicks = 0;
                            }
                            if (touchZoneState[1] == 0)
                            {
                                pressTicks = 0;
                                touchZoneState[1] = -1;
                            }
                        }
                        needToWipe = true;
                        break;
                    case 10:
                        // update() returning false ends the tournament and returns to the main menu.
                        if (!this.tournamentScreen.update())
                        {
                            // The finished tournament is dropped and the main menu reloads on the
                            // next frame.
                            this.tournamentScreen = null;
                            this._gameState = 1;
                        }
                        break;
                    case 12:
                        if (initState == -1)
                        {
                            // Loads page 0 of the records, the tab names, the panel sheet and the
                            // arrow and Back rectangles.
                            this.initRecords();
                        }
                        // Back returns to the main menu; recordsSheet and recordRows are left as
                        // they are.
                        if (GameUtil.pointInRect(touchX, touchY, buttonRects[8], buttonRects[9], buttonRects[10], buttonRects[11]))
                        {
                            initState = -1;
                            this._gameState = 1;
                            needToWipe = true;
                            menuItems = null;
                            this.statsTabString = null;
                            this.achievementsTabString = null;
                            this.panelRect = null;
                            this.transBg = null;
                            this.recordsString = null;
                            touchZoneState = null;
                            pressTicks = 0;
                            buttonRects = null;
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[0], buttonRects[1], buttonRects[2], buttonRects[3]))
                        {
                            // The two pages (stats and achievements) wrap. Each change re-reads
                            // the save data for the new page.
                            touchZoneState[0] = 0;
                            if (this.recordsPage <= 0)
                            {
                                this.recordsPage = menuItems.length - 1;
                            }
                            else
                            {
                                this.recordsPage--;
                            }
                            this.loadRecords();
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[4], buttonRects[5], buttonRects[6], buttonRects[7]))
                        {
                            touchZoneState[1] = 0;
                            if (this.recordsPage >= menuItems.length - 1)
                            {
                                this.recordsPage = 0;
                            }
                            else
                            {
                                this.recordsPage++;
                            }
                            this.loadRecords();
                        }
                        if (touchZoneState != null && pressTicks >= 4)
                        {
                            if (touchZoneState[0] == 0)
                            {
                                touchZoneState[0] = -1;
                                pressTicks = 0;
                            }
                            if (touchZoneState[1] == 0)
                            {
                                pressTicks = 0;
                                touchZoneState[1] = -1;
                            }
                        }
                        needToWipe = true;
                        break;
                    case 13:
                        if (initState == -1)
                        {
                            // Shows the yes/no sound question, loads the logo sprite and builds
                            // the two soft-key rectangles.
                            this.initSoundPrompt();
                        }
                        // Left soft key (Yes) switches sound on and right soft key (No) switches
                        // it off, but only while the question is shown.
                        if (GameUtil.pointInRect(touchX, touchY, buttonRects[0], buttonRects[1], buttonRects[2], buttonRects[3]))
                        {
                            if (this.showSoundPrompt)
                            {
                                isSoundOn = true;
                                this.showSoundPrompt = false;
                            }
                        }
                        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[4], buttonRects[5], buttonRects[6], buttonRects[7]) && this.showSoundPrompt)
                        {
                            isSoundOn = false;
                            this.showSoundPrompt = false;
                        }
                        // After the answer, the logo advances one animation step per loop pass.
                        if (!this.showSoundPrompt)
                        {
                            this.repeatTimer++;
                            // logoFrame counts up from 0, so the 33rd pass after the answer finds
                            // it at 32 and moves to the splash. overlayImage is kept for the
                            // splash's prompt box.
                            if (this.logoFrame >= 32)
                            {
                                soundPromptText = null;
                                soundPromptYes = null;
                                soundPromptNo = null;
                                this.panelRect = null;
                                initState = -1;
                                this.logoSprite = null;
                                buttonRects = null;
                                this._gameState = 0;
                                break;
                            }
                            this.logoFrame++;
                            this.logoSprite.updateAnimation(0);
                        }
                        break;
                    case 15:
                        // The resume choice does its own init, input and exit in updateResumeMenu.
                        this.updateResumeMenu();
                        break;
                    default:
                        break;
                }
            }
            // repaint() followed by serviceRepaints() blocks until paint has run, so each frame is
            // one update and then one paint, in that order.
            repaint();
            serviceRepaints();
            try
            {
                // Example: if 30 ms passed since the last sleep ended, the delay is 83 - 30 = 53
                // ms. After 100 ms of work the result is -17, which is raised to 10, so the loop
                // always sleeps at least 10 ms.
                long now = System.currentTimeMillis();
                long delay = 83L - (now - _tick); // 1000/12 = 83
                if (delay < 10L)
                    delay = 10L;
                // _tick is when this sleep ends, so the next gap measures only the frame's work.
                _tick = now + delay;
                Thread.sleep(delay);
            }
            catch (Exception exception) {}
        }
    }

    // -----------------------------------------------------------------------
    // Input
    // -----------------------------------------------------------------------

    public final void keyPressed(int keyCode)   { _currentKeys |= toKeyMask(keyCode); }

    /**
     * A repeat only sets a bit that is already down, so it never creates a new just-pressed edge.
     */
    public final void keyRepeated(int keyCode)  { _currentKeys |= toKeyMask(keyCode); }

    /**
     * Clears only this key's bit; other held keys stay down.
     */
    public final void keyReleased(int keyCode)  { _currentKeys &= ~toKeyMask(keyCode); }

    /**
     * The device arrow and soft-key codes (negative) and the number keys 2, 8, 4, 6 and 5 map onto
     * the same masks, so either way of pressing sets one bit. Unknown codes give 0, which leaves
     * the masks unchanged.
     */
    private static int toKeyMask(int keyCode)
    {
        int mask;
        switch (keyCode)
        {
            case -1: case 50:  mask = 0x0004; break; // UP
            case -2: case 56:  mask = 0x0008; break; // DOWN
            case -3: case 52:  mask = 0x0001; break; // LEFT
            case -4: case 54:  mask = 0x0002; break; // RIGHT
            case -5: case 53:  mask = 0x0010; break; // FIRE/OK
            case -6:           mask = 0x0020; break; // LEFT SOFT
            case -7:           mask = 0x0040; break; // RIGHT SOFT
            case 48:           mask = 0x0800; break; // 0
            case 49:           mask = 0x0080; break; // 1
            case 51:           mask = 0x0100; break; // 3
            case 55:           mask = 0x0200; break; // 7
            case 57:           mask = 0x0400; break; // 9
            case 42:           mask = 0x1000; break; // *
            case 35:           mask = 0x2000; break; // #
            default:           mask = 0;       break;
        }
        return mask;
    }

    /**
     * True only if every bit of keyMask turned on this frame. With a combined mask, all of those
     * keys must have been pressed in the same frame.
     */
    public static boolean isPressed(int keyMask)
    {
        if ((_justPressed & keyMask) == keyMask)
            return true;
        return false;
    }

    /**
     * True while every bit in keyMask is down, whether or not it was pressed this frame.
     */
    public static boolean isHeld(int keyMask)
    {
        if ((_currentKeys & keyMask) == keyMask)
            return true;
        return false;
    }

    public static void clearKeys()
    {
        // _prevKeys is left as it is; the next loop pass copies the cleared mask into it.
        _justPressed = 0;
        _currentKeys = 0;
    }

    public static void holdKey(int keyCode)
    {
        // Marks a key as held, as if keyPressed had been called. It stays held until keyReleased
        // for that code or clearKeys, which pointerReleased calls.
        _currentKeys |= toKeyMask(keyCode);
    }

    // -----------------------------------------------------------------------
    // Paint
    // -----------------------------------------------------------------------

    public final void paint(Graphics gfx)
    {
        // While paused, nothing is drawn at all.
        if (this._flagPause)
        {
            return;
        }
        // Shared menu backdrop, drawn for every state except the logo (13) and splash (0) once the
        // state's init has run. States 6 and 10 are always entered with initState -1, so the match
        // screens paint without it.
        if (this._gameState != 13 && this._gameState != 0 && initState != -1)
        {
            // Anchor 20 is TOP|LEFT, so the backdrop fills the screen from the origin.
            gfx.drawImage(this.splashImage, 0, 0, 20);
            // With stripeHeight 5, 360 / 5 = 72 rows of the 640-pixel translucent stripe cover the
            // screen. Anchor 17 is HCENTER|TOP.
            for (int stripeCount = 0; stripeCount < 360 / stripeHeight; stripeCount++)
            {
                gfx.drawImage(stripeImage, 320, stripeCount * stripeHeight, 17);
            }
            // Help pages skip the header band and draw their own layout.
            if (this._gameState != 2)
            {
                gfx.setColor(0, 0, 0);
                // Black title band from y 9 to y 83 between two 9 px green bars; the green matches
                // the color the constructor gives the font.
                gfx.fillRect(0, 9, 640, 74);
                gfx.setColor(180, 218, 79);
                gfx.fillRect(0, 0, 640, 9);
                gfx.setColor(180, 218, 79);
                gfx.fillRect(0, 83, 640, 9);
                // Frame 15 is the main menu's header art; every other screen uses frame 1.
                if (this._gameState == 1)
                {
                    this.menuSheet.draw(gfx, 15, 0, 0);
                }
                else
                {
                    this.menuSheet.draw(gfx, 1, 0, 0);
                }
            }
        }
        switch (this._gameState)
        {
            case 0: // Splash
                if (initState != -1)
                {
                    GameUtil.clearScreen(gfx);
                    gfx.drawImage(this.splashImage, 320, 180, 3);
                    // Anchor 33 is HCENTER|BOTTOM, so the title image ends half a font-height
                    // above the bottom edge.
                    gfx.drawImage(this.titleImage, 320, 360 - (_menuFont.getHeight() >> 1), 33);
                    this.showStr = true;
                    if (this.showStr && this.repeatTimer % 12 < 6)
                    {
                        // Prompt box: the text's width and height plus 5 px on each side, centered
                        // across the screen. Example: text 200 wide and 20 high gives a box at x
                        // 215, y 335, 210 by 30.
                        int strWidth = _menuFont.getWidth(this.message);
                        int[] rect = new int[4];
                        rect[0] = (640 - strWidth) >> 1;
                        rect[1] = 360 - _menuFont.getHeight();
                        rect[2] = strWidth;
                        rect[3] = _menuFont.getHeight();
                        rect[0] -= 5;
                        rect[1] -= 5;
                        rect[2] += 10;
                        rect[3] += 10;
                        GameUtil.tileImage(gfx, rect, this.overlayImage);
                        // Moves down 2 px and drops the padding, so the text centers at rect[1] +
                        // rect[3] / 2. In the example that is 337 + 10 = 347.
                        rect[1] += 2;
                        rect[3] -= 10;
                        _menuFont.setStyle(0);
                        _menuFont.drawString(gfx, this.message, 320, rect[1] + (rect[3] >> 1), 3);
                    }
                }
                return;

            case 1: // Main Menu
                if (initState != -1)
                {
                    _menuFont.setStyle(0);
                    _menuFont.drawString(gfx, this.mainMenuTitle, 320, 46, 3);
                    // An arrow is skipped whenever optional() returns true, which produces the
                    // blink after a touch.
                    if (!optional(touchZoneState[0]))
                    {
                        this.menuSheet.draw(gfx, 17, 0, 0);
                    }
                    if (!optional(touchZoneState[1]))
                    {
                        this.menuSheet.draw(gfx, 18, 0, 0);
                    }
                    // Draws with menuCursor rather than selectedIndex, because the three-row
                    // window may be scrolled.
                    drawMenu(gfx, visibleMenuItems, this.menuCursor, this.menuSheet, 140);
                }
                return;

            case 2: // Help
                if (needToWipe && initState != -1)
                {
                    this.menuSheet.draw(gfx, 4, 0, 0);
                    if (!optional(touchZoneState[0]))
                    {
                        this.menuSheet.draw(gfx, 9, 0, 0);
                    }
                    if (!optional(touchZoneState[1]))
                    {
                        this.menuSheet.draw(gfx, 10, 0, 0);
                    }
                    // The pages before the last two show a picture: frame helpFrames[page] over a
                    // filled rectangle.
                    if (this.helpPage < this.helpTitles.length - 2)
                    {
                        gfx.setColor(108, 128, 69);
                        gfx.fillRect(this.helpImageRect[0], this.helpImageRect[1], this.helpImageRect[2], this.helpImageRect[3]);
                        this.menuSheet.draw(gfx, this.helpFrames[this.helpPage], 0, 0);
                    }
                    _menuFont.setStyle(0);
                    // The title reads like "Name (2/5)", using the one-based page number.
                    _menuFont.drawString(gfx, this.helpTitles[this.helpPage] + " (" + (this.helpPage + 1) + "/" + this.helpTitles.length + ")", this.helpTitleX, this.helpTitleY, 3);
                    this.smallFont.setStyle(0);
                    // Page length-2 shows the dpad image, the last page draws its text line by
                    // line with drawSmallText, and the other pages wrap text at helpTextRect.
                    if (this.helpPage == this.helpTitles.length - 2)
                    {
                        gfx.drawImage(this.dpadImage, this.dpadX, this.dpadY, 3);
                    }
                    else if (this.helpPage != this.helpTitles.length - 1)
                    {
                        this.smallFont.drawWrapped(gfx, this.helpTexts[this.helpPage], this.helpTextRect[0], this.helpTextRect[1], 3, this.helpTextRect[2]);
                    }
                    else
                    {
                        this.drawSmallText(gfx, this.helpTexts[this.helpPage], _menuFont);
                    }
                    drawSoftKeys(gfx, "", backString);
                    // Cleared after drawing; the help update sets it again on every frame.
                    needToWipe = false;
                }
                return;

            case 3: // Options
                if (needToWipe && initState != -1)
                {
                    _menuFont.setStyle(0);
                    _menuFont.drawString(gfx, this.settingsString, 320, 46, 3);
                    if (!optional(touchZoneState[0]))
                    {
                        this.menuSheet.draw(gfx, 17, 0, 0);
                    }
                    if (!optional(touchZoneState[1]))
                    {
                        this.menuSheet.draw(gfx, 18, 0, 0);
                    }
                    // Settings has only three rows, so selectedIndex is the highlighted row
                    // directly.
                    drawMenu(gfx, this.settingsItems, selectedIndex, this.menuSheet, 140);
                    drawSoftKeys(gfx, "", backString);
                    needToWipe = false;
                }
                return;

            case 4: // Credits
                if (initState != -1)
                {
                    // Frame 11 is also the credits clip, so the text scrolls inside this frame.
                    this.menuSheet.draw(gfx, 11, 0, 0);
                    _menuFont.setStyle(0);
                    _menuFont.drawString(gfx, this.creditsString, 320, 46, 3);
                    // The text is built with backslash tokens: a backslash-h segment is drawn in
                    // the header style and a backslash-n breaks the line, as drawCredits parses
                    // them.
                    this.drawCredits(gfx, "\\h2010\\n\\h" + this.creditsHeader + "\\n" + this.versionString + this.creditsText);
                }
                return;

            case 5:
                // Exit draws nothing while the MIDlet is being destroyed.
                return;

            case 6:
                this.quickMatchScreen.paint(gfx);
                return;

            case 7: // Mode Select
                if (initState != -1)
                {
                    _menuFont.setStyle(0);
                    _menuFont.drawString(gfx, this.tournamentString, 320, 46, 3);
                    drawMenu(gfx, menuItems, selectedIndex, this.menuSheet, 140);
                    // Literal labels, so drawSoftKeys draws both the Select and Back graphics.
                    drawSoftKeys(gfx, "Select", "Back");
                }
                return;

            case 8:
                this.drawCharacterSelect(gfx);
                return;

            case 9:
                this.drawMatchSettings(gfx);
                return;

            case 10:
                this.tournamentScreen.paint(gfx);
                return;

            case 12: // Records
                this.drawRecords(gfx);
                return;

            case 13: // Sound prompt and logo
                if (initState != -1)
                {
                    if (this.showSoundPrompt)
                    {
                        GameUtil.clearScreen(gfx);
                        _menuFont.setStyle(1);
                        // Tiles the translucent overlay over the prompt panel before the question
                        // text is drawn on top.
                        GameUtil.tileImage(gfx, this.panelRect, this.overlayImage);
                        _menuFont.drawString(gfx, soundPromptText, 320, 180, 3);
                        drawSoftKeys(gfx, soundPromptYes, soundPromptNo);
                        break;
                    }
                    gfx.setColor(255, 255, 255);
                    // White background behind the logo animation.
                    gfx.fillRect(0, 0, 640, 360);
                    this.logoSprite.drawAnimated(gfx, 0, 0, 0);
                }
                return;

            case 14: // Loading
                gfx.setColor(0);
                gfx.fillRect(0, 0, 640, 360);
                gfx.setColor(255, 255, 255);
                // Anchor 17 is HCENTER|TOP; the text uses the device's default font, not the
                // bitmap font.
                gfx.drawString(this.statusMessage, 320, 180, 17);
                return;

            case 15: // Resume or new game
                if (initState != -1)
                {
                    if (!optional(touchZoneState[0]))
                    {
                        this.menuSheet.draw(gfx, 17, 0, 0);
                    }
                    if (!optional(touchZoneState[1]))
                    {
                        this.menuSheet.draw(gfx, 18, 0, 0);
                    }
                    // Rows start at y 170, matching the touch test in updateResumeMenu.
                    drawMenu(gfx, menuItems, selectedIndex, this.menuSheet, 170);
                    drawSoftKeys(gfx, "Select", "Back");
                }
                break;

            default:
                break;
        }
    }

    private void initSoundPrompt()
    {
        this.showSoundPrompt = true;
        soundPromptText = GameUtil.loadString(6);
        soundPromptYes = GameUtil.loadString(2);
        soundPromptNo = GameUtil.loadString(3);

        this.panelRect = new int[4];
        this.panelRect[0] = 0;
        // A panel four font-heights tall, centered on y 180. With a 20 px font it starts at y 140
        // and is 80 high.
        this.panelRect[1] = 180 - (_menuFont.getHeight() << 1);
        this.panelRect[2] = 640;
        this.panelRect[3] = _menuFont.getHeight() << 2;
        try
        {
            // The same overlay image later backs the splash prompt, which is why the logo's exit
            // does not null it.
            this.overlayImage = GameUtil.loadImage("/Trans_BG.png");
        }
        catch (Exception exception)
        {
            System.out.println(" ERROR LOADING TRANS IMAGE " + exception);
        }
        // Sounds are loaded before the player has chosen; isSoundOn is still false at this point.
        audioPlayer.loadSounds(false);
        this.logoSprite = new SpriteSheet("/logo.png", "/logo.bin");
        this.logoSprite.load();

        // Slots 0-3 are the left soft key (Yes, frame 3 at 3, 357) and slots 4-7 the right soft
        // key (No, frame 4 at 637, 357), the same positions drawSoftKeys uses for those labels.
        buttonRects = new int[8];
        int[] frame = softKeySheet.frameRect(3);
        buttonRects[0] = frame[0];
        buttonRects[1] = frame[1];
        buttonRects[2] = frame[2];
        buttonRects[3] = frame[3];
        buttonRects[0] += 3;
        buttonRects[1] += 357;

        frame = softKeySheet.frameRect(4);
        buttonRects[4] = frame[0];
        buttonRects[5] = frame[1];
        buttonRects[6] = frame[2];
        buttonRects[7] = frame[3];
        buttonRects[4] += 637;
        buttonRects[5] += 357;

        this.logoFrame = 0;
        // Only called while initState is -1, so this leaves it at 0.
        initState++;
    }

    public static void vibrate(int ms)
    {
        // Goes through the MIDlet's Display; callers check isVibrationOn themselves.
        Sync_Tennis.display.vibrate(ms);
    }

    private void initSplash()
    {
        try
        {
            // A failed load is only logged, and the image stays null.
            this.splashImage = GameUtil.loadImage("/splash.png");
            this.titleImage = GameUtil.loadImage("/tittle.png");
        }
        catch (Exception exception)
        {
            System.out.println(" ERROR LOADING SPLASH IMAGE " + exception);
        }
        this.message = GameUtil.loadString(12);
        // Loaded once here and reused as the right soft-key label by help, settings, credits and
        // records.
        backString = GameUtil.loadString(20);
        // Only called while initState is -1, so this leaves it at 0.
        initState++;
    }

    private void initMainMenu()
    {
        audioPlayer.loadSounds(false);
        // A new sheet is built on every visit to the main menu; releaseMainMenu drops it before a
        // match.
        this.menuSheet = new SpriteSheet("/menu.png", "/menu.bin");
        this.menuSheet.load();
        try
        {
            // The splash normally leaves this loaded; after a match it was nulled and is loaded
            // again.
            if (this.splashImage == null)
            {
                this.splashImage = GameUtil.loadImage("/splash.png");
            }
        }
        catch (Exception exception)
        {
            System.out.println(" ERROR LOADING SPLASH IMAGE " + exception);
        }
        // Builds a 640 x 5 strip of white at alpha 0xBF (191 of 255, about 75 % opaque); paint
        // stacks 72 of them down the screen.
        stripeHeight = 5;
        int[] pxCol = new int[640 * stripeHeight];
        for (int i = 0; i < pxCol.length; i++)
        {
            pxCol[i] = 0xBFFFFFFF; // translucent white
        }
        // The last argument enables per-pixel alpha, which the translucent value needs.
        stripeImage = Image.createRGBImage(pxCol, 640, stripeHeight, true);

        this.saveData = new SaveData();
        this.saveData.open();
        this.saveData.load();
        // Only slot 10 is read: -1 means there is no saved tournament to resume.
        byte savedOpponent = SaveData.read((byte) 10);
        this.saveData.close();
        this.saveData = null;

        this.tournamentString = GameUtil.loadString(13);
        this.settingsString = GameUtil.loadString(16);
        this.helpString = GameUtil.loadString(15);
        this.creditsString = GameUtil.loadString(17);
        this.exitString = GameUtil.loadString(18);
        this.quickMatchString = GameUtil.loadString(14);
        this.continueString = GameUtil.loadString(72);
        this.mainMenuTitle = GameUtil.loadString(22);
        this.recordsString = GameUtil.loadString(38);

        this.selectedMode = -1;
        this.selectedPlayer = -1;
        this.selectedDifficulty = -1;

        if (savedOpponent == -1)
        {
            this.isContinueAllowed = false;
            System.out.println(" 111111111 isResume " + this.isContinueAllowed);
            menuItems = new String[]{this.quickMatchString, this.tournamentString, this.recordsString, this.settingsString, this.helpString, this.creditsString, this.exitString};
        }
        else
        {
            this.isContinueAllowed = true;
            System.out.println(" 2222222222 isResume " + this.isContinueAllowed);
            menuItems = new String[]{this.quickMatchString, this.tournamentString, this.recordsString, this.settingsString, this.helpString, this.creditsString, this.exitString};
        }
        // The menu shows three rows at a time; case 1 fills them from menuItems every frame.
        visibleMenuItems = new String[3];
        (touchZoneState = new byte[2])[0] = -1;
        touchZoneState[1] = -1;

        // Slots 0-7 are the up and down arrows, frames 17 and 18, which are drawn at (0, 0) so
        // their frame rectangles are screen rectangles. Slots 8-11 hold the left soft key, which
        // case 1 does not test.
        buttonRects = new int[12];
        int[] frame = this.menuSheet.frameRect(17);
        buttonRects[0] = frame[0];
        buttonRects[1] = frame[1];
        buttonRects[2] = frame[2];
        buttonRects[3] = frame[3];

        frame = this.menuSheet.frameRect(18);
        buttonRects[4] = frame[0];
        buttonRects[5] = frame[1];
        buttonRects[6] = frame[2];
        buttonRects[7] = frame[3];

        frame = softKeySheet.frameRect(3);
        buttonRects[8] = frame[0];
        buttonRects[9] = frame[1];
        buttonRects[10] = frame[2];
        buttonRects[11] = frame[3];
        buttonRects[8] += 3;
        buttonRects[9] += 357;

        // Bar size comes from frame 2, the unselected bar that drawMenu draws for each row.
        itemWidth = this.menuSheet.getWidth(2);
        itemSpacing = (itemHeight = this.menuSheet.getHeight(2)) + 2;
        initState++;
        // Starts the menu music after setup; -1 is passed as the loop count.
        audioPlayer.playSound(0, -1);
    }

    /**
     * Called right before a match screen is built. The next main menu visit reloads both fields.
     */
    private void releaseMainMenu()
    {
        this.splashImage = null;
        this.menuSheet = null;
    }

    public static void drawMenu(Graphics gfx, String[] menuString, int index, SpriteSheet sheet, int y)
    {
        // Row i is drawn at y + i * itemSpacing: frame 3 with style 0 for the highlighted row,
        // frame 2 with style 1 for the others. The text starts at x 25, at the row's vertical
        // middle.
        for (int iCnt = 0; iCnt < menuString.length; iCnt++)
        {
            _menuFont.setStyle(1);
            if (iCnt == index)
            {
                _menuFont.setStyle(0);
                sheet.draw(gfx, 3, 0, y + iCnt * itemSpacing);
            }
            else
            {
                sheet.draw(gfx, 2, 0, y + iCnt * itemSpacing);
            }
            // Example: y 140, bar height 40 and spacing 42 put row 1's text at 140 + 20 + 42 =
            // 202.
            _menuFont.drawString(gfx, menuString[iCnt], 25, y + (itemHeight >> 1) + iCnt * itemSpacing, 6);
        }
    }

    public static void drawSoftKeys(Graphics g, String strLeft, String strRight)
    {
        // The label text picks the graphic, ignoring case. Yes or Select draws frame 3 on the left
        // and Next draws frame 1. On the right, No, Back and IGM draw frames 4, 0 and 2. Any other
        // text, including an empty string, draws nothing on that side.
        if (strLeft.equalsIgnoreCase("Yes") || strLeft.equalsIgnoreCase("Select"))
        {
            softKeySheet.draw(g, 3, 3, 357);
        }
        else if (strLeft.equalsIgnoreCase("Next"))
        {
            softKeySheet.draw(g, 1, 3, 357);
        }
        if (strRight.equalsIgnoreCase("No"))
        {
            softKeySheet.draw(g, 4, 637, 357);
            return;
        }
        if (strRight.equalsIgnoreCase("Back"))
        {
            softKeySheet.draw(g, 0, 637, 357);
            return;
        }
        if (strRight.equalsIgnoreCase("IGM"))
        {
            softKeySheet.draw(g, 2, 637, 357);
        }
    }

    private void initHelp()
    {
        // Separate font for the wrapped help text; the help exit nulls it.
        this.smallFont = new BitmapFont("/smallFont.png", "/smallFont.bin", (byte) 6, (byte) 2);
        this.helpPage = 0;
        this.helpFrames = new int[3];
        this.helpFrames[0] = 0;
        this.helpFrames[1] = 5;
        this.helpFrames[2] = 6;
        this.helpImageRect = new int[4];
        // Picture area taken from menuSheet frame 0, filled in paint before each page's picture
        // frame.
        this.helpImageRect[0] = this.menuSheet.getX(0);
        this.helpImageRect[1] = this.menuSheet.getY(0);
        this.helpImageRect[2] = this.menuSheet.getWidth(0);
        this.helpImageRect[3] = this.menuSheet.getHeight(0);

        // Page titles
        this.firstText = GameUtil.loadString(47);
        this.secondText = GameUtil.loadString(48);
        this.thirdText = GameUtil.loadString(49);
        this.fourthText = GameUtil.loadString(50);
        this.fifthText = GameUtil.loadString(91);
        // The fourth title slot holds string 91 and the fifth string 50. The text list below uses
        // the same order, so page 3 pairs 91 with 92 and page 4 pairs 50 with 93.
        this.helpTitles = new String[]{this.firstText, this.secondText, this.thirdText, this.fifthText, this.fourthText};

        // Page texts
        this.firstText = GameUtil.loadString(95);
        this.secondText = GameUtil.loadString(96);
        this.thirdText = GameUtil.loadString(97);
        this.fifthText = GameUtil.loadString(92);
        this.fourthText = GameUtil.loadString(93);
        this.helpTexts = new String[]{this.firstText, this.secondText, this.thirdText, this.fifthText, this.fourthText};
        try
        {
            this.dpadImage = GameUtil.loadImage("/dpad.png");
        }
        catch (Exception exception)
        {
            System.out.println("ERROR LOADING DPAD IMAGE " + exception);
        }
        // The dpad is drawn centered in menuSheet frame 4, one font-height lower than the frame's
        // middle.
        this.dpadX = this.menuSheet.getX(4) + (this.menuSheet.getWidth(4) >> 1);
        this.dpadY = this.menuSheet.getY(4) + (this.menuSheet.getHeight(4) >> 1) + _menuFont.getHeight();
        this.helpTitleX = 320;
        // The title sits midway between the tops of frame 4 and frame 0.
        this.helpTitleY = (this.menuSheet.getY(4) + this.helpImageRect[1]) >> 1;
        // Sized by the page count (5); paint reads only indexes 0-2.
        this.helpTextRect = new int[this.helpTitles.length];
        this.helpTextRect[0] = 400;
        this.helpTextRect[1] = 180;
        this.helpTextRect[2] = 320;
        this.helpTextRect[3] = 45;
        this.helpTextRect[4] = 45;
        (touchZoneState = new byte[2])[0] = -1;
        touchZoneState[1] = -1;

        // Slots 0-7 come from menuSheet frames 9 and 10, the page arrows paint draws. Slots 8-11
        // are the right soft key (Back) at (637, 357).
        buttonRects = new int[12];
        int[] frame = this.menuSheet.frameRect(9);
        buttonRects[0] = frame[0];
        buttonRects[1] = frame[1];
        buttonRects[2] = frame[2];
        buttonRects[3] = frame[3];

        frame = this.menuSheet.frameRect(10);
        buttonRects[4] = frame[0];
        buttonRects[5] = frame[1];
        buttonRects[6] = frame[2];
        buttonRects[7] = frame[3];

        frame = softKeySheet.frameRect(0);
        buttonRects[8] = frame[0];
        buttonRects[9] = frame[1];
        buttonRects[10] = frame[2];
        buttonRects[11] = frame[3];
        buttonRects[8] += 637;
        buttonRects[9] += 357;
        if (initState == -1)
        {
            initState++;
        }
    }

    private void initRecords()
    {
        this.recordsPage = 0;
        // Kept for the whole visit so loadRecords can reopen it on every page change.
        this.saveData = new SaveData();
        this.loadRecords();
        this.statsTabString = GameUtil.loadString(39);
        this.achievementsTabString = GameUtil.loadString(40);
        this.recordsString = GameUtil.loadString(38);
        // Two tab names; their count is the wrap limit for recordsPage.
        menuItems = new String[]{this.statsTabString, this.achievementsTabString};
        this.recordsSheet = new SpriteSheet("/playerselection_sprite.png", "/playerSel.bin");
        this.recordsSheet.load();
        try
        {
            this.transBg = GameUtil.loadImage("/Trans_BG.png");
        }
        catch (Exception exception)
        {
            System.out.println(" ERROR LOADING TRANS IMAGE " + exception);
        }
        // Bounds of playerSelectSheet frame 10, the panel drawn behind the record rows.
        this.panelRect = new int[4];
        this.panelRect[0] = this.recordsSheet.getX(10);
        this.panelRect[1] = this.recordsSheet.getY(10);
        this.panelRect[2] = this.recordsSheet.getWidth(10);
        this.panelRect[3] = this.recordsSheet.getHeight(10);
        (touchZoneState = new byte[2])[0] = -1;
        touchZoneState[1] = -1;

        // Slots 0-7 come from menuSheet frames 12 and 13, the arrows drawn on this screen. Slots
        // 8-11 are the right soft key (Back).
        buttonRects = new int[12];
        int[] frame = this.menuSheet.frameRect(12);
        buttonRects[0] = frame[0];
        buttonRects[1] = frame[1];
        buttonRects[2] = frame[2];
        buttonRects[3] = frame[3];

        frame = this.menuSheet.frameRect(13);
        buttonRects[4] = frame[0];
        buttonRects[5] = frame[1];
        buttonRects[6] = frame[2];
        buttonRects[7] = frame[3];

        frame = softKeySheet.frameRect(0);
        buttonRects[8] = frame[0];
        buttonRects[9] = frame[1];
        buttonRects[10] = frame[2];
        buttonRects[11] = frame[3];
        buttonRects[8] += 637;
        buttonRects[9] += 357;
        initState++;
    }

    private void loadRecords()
    {
        // Page 0 has three rows, and row i reads save slot i + 4.
        if (this.recordsPage == 0)
        {
            this.recordRows = new String[3][2];
            this.saveData.open();
            this.saveData.load();
            for (int index = 0; index < this.recordRows.length; index++)
            {
                if (index == 0)
                {
                    this.recordRows[index][0] = "Total Aces";
                }
                else if (index == 1)
                {
                    this.recordRows[index][0] = "Match Won";
                }
                else if (index == 2)
                {
                    this.recordRows[index][0] = "Match Lost";
                }
                // A byte prints as a signed number, so a stored value above 127 would read as
                // negative.
                this.recordRows[index][1] = "" + SaveData.read((byte) (index + 4));
            }
            this.saveData.close();
            return;
        }
        // The other page has four rows, and row i reads save slot i + 3.
        this.recordRows = new String[4][2];
        this.saveData.open();
        this.saveData.load();
        for (int index = 0; index < this.recordRows.length; index++)
        {
            if (index == 0)
            {
                this.recordRows[index][0] = "Ace Serve";
            }
            else if (index == 1)
            {
                this.recordRows[index][0] = "Love Game";
            }
            else if (index == 2)
            {
                this.recordRows[index][0] = "Love Set";
            }
            else if (index == 3)
            {
                this.recordRows[index][0] = "Love Match";
            }
            this.recordRows[index][1] = "" + SaveData.read((byte) (index + 3));
        }
        this.saveData.close();
    }

    private void drawRecords(Graphics gfx)
    {
        // Draws only when needToWipe is set; the records update sets it on every frame.
        if (!needToWipe)
        {
            return;
        }
        if (initState == -1)
        {
            return;
        }
        _menuFont.setStyle(0);
        _menuFont.drawString(gfx, this.recordsString, 320, 46, 3);
        // The translucent image is tiled under frame 10 before the frame is drawn over it.
        GameUtil.tileImage(gfx, this.recordsSheet.frameRect(10), this.transBg);
        this.recordsSheet.draw(gfx, 10, 0, 0);
        if (!optional(touchZoneState[0]))
        {
            this.menuSheet.draw(gfx, 12, 0, 0);
        }
        if (!optional(touchZoneState[1]))
        {
            this.menuSheet.draw(gfx, 13, 0, 0);
        }
        _menuFont.setStyle(1);
        // The current tab name is drawn 16 px above the panel.
        _menuFont.drawString(gfx, menuItems[this.recordsPage], 320, this.panelRect[1] - 16, 3);
        int[] columnX = new int[2];
        // Columns are centered at one quarter and three quarters of the panel width. Example: a
        // panel at x 40, 560 wide, gives column centers 180 and 460.
        columnX[0] = this.panelRect[0] + (this.panelRect[2] >> 2);
        columnX[1] = this.panelRect[0] + ((this.panelRect[2] >> 1) + (this.panelRect[2] >> 2));
        for (int index = 0; index < this.recordRows.length; index++)
        {
            for (int iIndex = 0; iIndex < columnX.length; iIndex++)
            {
                // Rows are 33 px apart, starting 16 px below the panel top.
                int drawPosY = this.panelRect[1] + 16 + index * 33;
                _menuFont.setStyle(0);
                _menuFont.drawString(gfx, this.recordRows[index][iIndex], columnX[iIndex], drawPosY, 3);
            }
        }
        drawSoftKeys(gfx, "", backString);
        needToWipe = false;
    }

    private void updateSettings()
    {
        if (initState == -1)
        {
            selectedIndex = 0;

            // Load the strings used by the menu objects.
            this.soundOnString = GameUtil.loadString(33);
            this.soundOffString = GameUtil.loadString(34);
            this.vibrationOnString = GameUtil.loadString(35);
            this.vibrationOffString = GameUtil.loadString(36);
            this.thirdSettingString = GameUtil.loadString(37);
            this.settingsString = GameUtil.loadString(16);
            // Row labels reflect the current flags, so entering the screen always shows the live
            // settings.
            if (isSoundOn)
            {
                this.soundItem = this.soundOnString;
            }
            else
            {
                this.soundItem = this.soundOffString;
            }
            if (isVibrationOn)
            {
                this.vibrationItem = this.vibrationOnString;
            }
            else
            {
                this.vibrationItem = this.vibrationOffString;
            }
            this.settingsItems = new String[]{this.soundItem, this.vibrationItem, this.thirdSettingString};

            // Slots 0-7 are the arrows (frames 17 and 18) and 8-11 the right soft key (Back).
            // Slots 12-15 hold the left soft key, which is not tested here.
            buttonRects = new int[16];
            int[] frame = this.menuSheet.frameRect(17);
            buttonRects[0] = frame[0];
            buttonRects[1] = frame[1];
            buttonRects[2] = frame[2];
            buttonRects[3] = frame[3];

            frame = this.menuSheet.frameRect(18);
            buttonRects[4] = frame[0];
            buttonRects[5] = frame[1];
            buttonRects[6] = frame[2];
            buttonRects[7] = frame[3];

            frame = softKeySheet.frameRect(0);
            buttonRects[8] = frame[0];
            buttonRects[9] = frame[1];
            buttonRects[10] = frame[2];
            buttonRects[11] = frame[3];
            buttonRects[8] += 637;
            buttonRects[9] += 357;

            frame = softKeySheet.frameRect(3);
            buttonRects[12] = frame[0];
            buttonRects[13] = frame[1];
            buttonRects[14] = frame[2];
            buttonRects[15] = frame[3];
            buttonRects[12] += 3;
            buttonRects[13] += 357;

            (touchZoneState = new byte[2])[0] = -1;
            touchZoneState[1] = -1;
            if (initState == -1)
            {
                initState++;
            }
        }

        // Leaving this screen restarts the looping menu music when sound is on, because switching
        // sound on here plays sound 1 once instead of the music.
        if (GameUtil.pointInRect(touchX, touchY, buttonRects[8], buttonRects[9], buttonRects[10], buttonRects[11]))
        {
            initState = -1;
            this._gameState = 1;
            needToWipe = true;
            this.settingsItems = null;
            this.soundItem = null;
            this.vibrationItem = null;
            this.soundOnString = null;
            this.soundOffString = null;
            this.vibrationOnString = null;
            this.vibrationOffString = null;
            this.thirdSettingString = null;
            this.settingsString = null;
            buttonRects = null;
            touchZoneState = null;
            pressTicks = 0;
            if (isSoundOn)
            {
                audioPlayer.playSound(0, -1);
            }
        }
        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[0], buttonRects[1], buttonRects[2], buttonRects[3]))
        {
            touchZoneState[0] = 0;
            // Previous and next wrap over the three rows.
            if (--selectedIndex < 0)
            {
                selectedIndex = (byte) (this.settingsItems.length - 1);
            }
        }
        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[4], buttonRects[5], buttonRects[6], buttonRects[7]))
        {
            touchZoneState[1] = 0;
            if (++selectedIndex > this.settingsItems.length - 1)
            {
                selectedIndex = 0;
            }
        }

        // visibleMenuItems has three entries, the same as settingsItems, so each row has one touch
        // area starting at y 140.
        for (int i = 0; i < visibleMenuItems.length; i++)
        {
            if (GameUtil.pointInRect(touchX, touchY, 25, 140 + i * itemSpacing, itemWidth, itemHeight) && selectedIndex == i)
            {
                // Matched by reference; the Sound row holds the soundItem object itself.
                if (this.settingsItems[selectedIndex] == this.soundItem)
                {
                    if (!isSoundOn)
                    {
                        isSoundOn = true;
                        this.soundItem = this.soundOnString;
                        // Sound 1 played once as feedback when sound is switched on.
                        audioPlayer.playSound(1, 1);
                    }
                    else
                    {
                        isSoundOn = false;
                        this.soundItem = this.soundOffString;
                        audioPlayer.stopSound();
                    }
                    // Storing the new object back keeps the array entry and soundItem the same
                    // object for the next reference test.
                    this.settingsItems[selectedIndex] = this.soundItem;
                }
                else if (this.settingsItems[selectedIndex] == this.vibrationItem)
                {
                    if (!isVibrationOn)
                    {
                        isVibrationOn = true;
                        this.vibrationItem = this.vibrationOnString;
                        // A 100 ms buzz confirms vibration was switched on.
                        vibrate(100);
                    }
                    else
                    {
                        isVibrationOn = false;
                        this.vibrationItem = this.vibrationOffString;
                    }
                    this.settingsItems[selectedIndex] = this.vibrationItem;
                }
            }
        }

        if (touchZoneState != null && pressTicks >= 4)
        {
            if (touchZoneState[0] == 0)
            {
                touchZoneState[0] = -1;
                pressTicks = 0;
            }
            if (touchZoneState[1] == 0)
            {
                pressTicks = 0;
                touchZoneState[1] = -1;
            }
        }
        needToWipe = true;
    }

    private void initCredits()
    {
        this.creditsHeader = GameUtil.loadString(1);
        this.creditsText = GameUtil.loadString(28);
        this.creditsString = GameUtil.loadString(17);
        try
        {
            // The version text is placed into the credits text after the header.
            this.versionString = Sync_Tennis.instance.getAppProperty("MIDlet-Version");
        }
        catch (Exception localException)
        {
            this.versionString = "100";
        }
        // Clip and scroll area, the rectangle of menuSheet frame 11.
        this.creditsClip = this.menuSheet.frameRect(11);
        this.scrollOffset = 0;
        initState++;

        // Only the right soft key (Back) is tested on this screen.
        buttonRects = new int[4];
        int[] frame = softKeySheet.frameRect(0);
        buttonRects[0] = frame[0];
        buttonRects[1] = frame[1];
        buttonRects[2] = frame[2];
        buttonRects[3] = frame[3];
        buttonRects[0] += 637;
        buttonRects[1] += 357;
    }

    /**
     * Draws scrolling text inside the credits area. A backslash starts a
     * token: "\n" is a line break, "\h" switches to the header palette.
     */
    private void drawCredits(Graphics g, String text)
    {
        drawSoftKeys(g, "", backString);

        // Clipping to the credits frame hides lines that scroll outside it.
        g.setClip(this.creditsClip[0], this.creditsClip[1], this.creditsClip[2], this.creditsClip[3]);
        // The first line starts one font-height below the clip top, moved up by scrollOffset.
        this.textY = this.creditsClip[1] + _menuFont.getHeight() - this.scrollOffset;

        // At or below the start (offset 0 or less), the auto-scroll turns upward (+1).
        if (this.textY >= this.creditsClip[1] + _menuFont.getHeight())
            this.textDirection = 1;

        if (this.textY < this.creditsClip[1] + _menuFont.getHeight())
            this.canScrollUp = true;
        else
            this.canScrollUp = false;

        // nLines counts backslashes and n, and nTokens counts backslashes and h. A backslash then
        // n brings nLines to 2 and ends the line; a backslash then h brings nTokens to 2 and draws
        // the next segment in style 0. Any other character starts a plain segment in style 1 that
        // runs to the next backslash.
        int nLines = 0;
        int nTokens = 0;

        for (int i = 0; i < text.length(); i++)
        {
            _menuFont.setStyle(1);
            String textLine = "";

            if (text.charAt(i) == '\\')
            {
                nLines++;
                nTokens++;
            }
            else
            {
                // The counters are reset only when a token completes, so a plain segment that
                // begins with n or h leaves one counter at 1 going into the next backslash.
                if (text.charAt(i) == 'n')
                {
                    nLines++;
                }
                if (text.charAt(i) == 'h')
                {
                    nTokens++;
                }

                if (nLines == 2)
                {
                    nLines = 0;
                    nTokens = 0;
                    // A new line moves down one font-height plus 5 px.
                    this.textY += _menuFont.getHeight() + 5;
                }
                else
                {
                    if (nTokens == 2)
                    {
                        nLines = 0;
                        nTokens = 0;
                        _menuFont.setStyle(0);
                        // Skips the h so the segment starts with its first real character.
                        i++;
                    }
                    while ((i < text.length()) && (text.charAt(i) != '\\'))
                    {
                        textLine += text.charAt(i);
                        i++;
                    }
                    _menuFont.drawString(g, textLine, 320, this.textY, 3);

                    // Steps back so the loop's own i++ lands on the backslash that ended the
                    // segment.
                    i--;
                }
            }
        }

        // Moves the text 1 px per paint in the current direction.
        this.scrollOffset = this.scrollOffset + this.textDirection;

        // Once the last line is at or above one font-height from the clip bottom, the scroll
        // reverses. Example: with clip y 100, height 200 and font 20, text starts at y 120 and
        // turns back when the last line reaches y 280 or less.
        if (this.textY <= this.creditsClip[1] + this.creditsClip[3] - _menuFont.getHeight())
        {
            this.textDirection = -1;
        }

        // Text extending past 5 px above the clip bottom still allows scrolling down.
        if (this.textY > this.creditsClip[1] + this.creditsClip[3] - 5)
            this.canScrollDown = true;
        else
            this.canScrollDown = false;

        // Restores the full-screen clip so later drawing in this paint is not cut to the credits
        // frame.
        g.setClip(0, 0, 640, 360);
    }

    private void drawSmallText(Graphics g, String text, BitmapFont font)
    {
        drawSoftKeys(g, "", backString);
        // Help text starts at y=90 and scrolls with scrollOffset. Once its last line is above 90,
        // the offset resets to 0.
        this.textY = 90 - this.scrollOffset;
        // Scrolling up is allowed once the first line has moved above one font-height below y 90.
        if (this.textY < 90 + font.getHeight())
            this.canScrollUp = true;
        else
            this.canScrollUp = false;

        int nLines = 0;
        int nTokens = 0;

        for (int i = 0; i < text.length(); i++)
        {
            // Same token rules as drawCredits, with the styles swapped: plain text in style 0 and
            // backslash-h segments in style 1.
            font.setStyle(0);
            String textLine = "";

            if (text.charAt(i) == '\\')
            {
                nLines++;
                nTokens++;
            }
            else
            {
                if (text.charAt(i) == 'n')
                {
                    nLines++;
                }
                if (text.charAt(i) == 'h')
                {
                    nTokens++;
                }

                if (nLines == 2)
                {
                    nLines = 0;
                    nTokens = 0;
                    // A new line moves down one font-height plus 5 px.
                    this.textY += font.getHeight() + 5;
                }
                else
                {
                    if (nTokens == 2)
                    {
                        nLines = 0;
                        nTokens = 0;
                        font.setStyle(1);
                        // Skips the h so the segment starts with its first real character.
                        i++;
                    }
                    while ((i < text.length()) && (text.charAt(i) != '\\'))
                    {
                        textLine += text.charAt(i);
                        i++;
                    }
                    font.drawString(g, textLine, 320, this.textY, 3);

                    // Steps back so the loop's own i++ lands on the backslash that ended the
                    // segment.
                    i--;
                }
            }
        }
        if (this.textY < 90)
        {
            this.scrollOffset = 0;
        }
        // A last line below y 270 means more text is still off the bottom of the area.
        if (this.textY > 270)
        {
            this.canScrollDown = true;
            return;
        }
        this.canScrollDown = false;
    }

    private void releaseResumeMenu()
    {
        this.resumeGameString = null;
        this.newGameString = null;
        // Sends the next screen through its own init.
        initState = -1;
        needToWipe = true;
        menuItems = null;
        touchZoneState = null;
        buttonRects = null;
        pressTicks = 0;
    }

    private void updateResumeMenu()
    {
        if (initState == -1)
        {
            // Two choices: resume the saved tournament or start a new one.
            this.resumeGameString = GameUtil.loadString(44);
            this.newGameString = GameUtil.loadString(90);
            menuItems = new String[]{this.resumeGameString, this.newGameString};
            selectedIndex = 0;
            (touchZoneState = new byte[2])[0] = -1;
            touchZoneState[1] = -1;

            // Slots 0-7 are the arrows, 8-11 the left soft key and 12-15 the right soft key
            // (Back). The update tests the arrows and Back.
            buttonRects = new int[16];
            int[] frame = this.menuSheet.frameRect(17);
            buttonRects[0] = frame[0];
            buttonRects[1] = frame[1];
            buttonRects[2] = frame[2];
            buttonRects[3] = frame[3];

            frame = this.menuSheet.frameRect(18);
            buttonRects[4] = frame[0];
            buttonRects[5] = frame[1];
            buttonRects[6] = frame[2];
            buttonRects[7] = frame[3];

            frame = softKeySheet.frameRect(3);
            buttonRects[8] = frame[0];
            buttonRects[9] = frame[1];
            buttonRects[10] = frame[2];
            buttonRects[11] = frame[3];
            buttonRects[8] += 3;
            buttonRects[9] += 357;

            frame = softKeySheet.frameRect(0);
            buttonRects[12] = frame[0];
            buttonRects[13] = frame[1];
            buttonRects[14] = frame[2];
            buttonRects[15] = frame[3];
            buttonRects[12] += 637;
            buttonRects[13] += 357;
            initState++;
        }
        // Back returns to the main menu, which still has its sheet loaded.
        if (GameUtil.pointInRect(touchX, touchY, buttonRects[12], buttonRects[13], buttonRects[14], buttonRects[15]))
        {
            this.releaseResumeMenu();
            this._gameState = 1;
            return;
        }
        if (GameUtil.pointInRect(touchX, touchY, buttonRects[0], buttonRects[1], buttonRects[2], buttonRects[3]))
        {
            touchZoneState[0] = 0;
            // Clamps at the first item instead of wrapping.
            if (--selectedIndex <= 0)
            {
                selectedIndex = 0;
            }
        }
        else if (GameUtil.pointInRect(touchX, touchY, buttonRects[4], buttonRects[5], buttonRects[6], buttonRects[7]))
        {
            touchZoneState[1] = 0;
            // Clamps at the last item; with two items that is index 1.
            if (++selectedIndex >= menuItems.length - 1)
            {
                selectedIndex = (byte) (menuItems.length - 1);
            }
        }
        // visibleMenuItems has three entries, but selectedIndex stays at 0 or 1, so only the two
        // drawn rows, at y 170 and 170 + itemSpacing, can match.
        for (int i = 0; i < visibleMenuItems.length; i++)
        {
            if (GameUtil.pointInRect(touchX, touchY, 25, 170 + i * itemSpacing, itemWidth, itemHeight) && selectedIndex == i)
            {
                if (menuItems[selectedIndex] == this.resumeGameString)
                {
                    this.releaseResumeMenu();
                    // Both the resume menu and the main menu resources are dropped before the
                    // tournament screen is built.
                    this.releaseMainMenu();
                    // Resume passes fromSave = true: the tournament screen reads player,
                    // difficulty and match length from save slots 14 to 17, not from the
                    // fields passed here.
                    this.tournamentScreen = new PlayerSelectScreen(this.selectedMode, this.selectedPlayer, this.selectedDifficulty, Constants.settingValues[1][this.gamesPerSetIndex], Constants.settingValues[2][this.setCountIndex], true);
                    this._gameState = 10;
                }
                else if (menuItems[selectedIndex] == this.newGameString)
                {
                    this.releaseResumeMenu();
                    // A new game goes through state 7, which picks mode 0 and moves on to
                    // character select.
                    this._gameState = 7;
                    needToWipe = true;
                }
            }
        }
        if (pressTicks >= 4 && this._gameState == 15)
        {
            if (touchZoneState[0] == 0)
            {
                touchZoneState[0] = -1;
                pressTicks = 0;
            }
            if (touchZoneState[1] == 0)
            {
                pressTicks = 0;
                touchZoneState[1] = -1;
            }
        }
    }

    private void releaseModeSelect()
    {
        // Resets the shared load flag and cursor so the next screen starts from its own init.
        initState = -1;
        menuItems = null;
        selectedIndex = 0;
        needToWipe = true;
        this.tournamentString = null;
    }

    private void initCharacterSelect()
    {
        if (initState == -1)
        {
            // Raised before the loading below; paint for this state waits for it.
            initState++;
        }
        this.selectTitle = GameUtil.loadString(42);
        (menuItems = new String[4])[0] = Constants.playerNames[0];
        menuItems[1] = Constants.playerNames[1];
        menuItems[2] = Constants.playerNames[2];
        menuItems[3] = Constants.playerNames[3];
        this.firstStatLabel = GameUtil.loadString(73);
        this.secondStatLabel = GameUtil.loadString(74);
        this.thirdStatLabel = GameUtil.loadString(75);
        // The secondText field is reused for the fourth stat label; releaseCharacterSelect nulls
        // it.
        this.secondText = GameUtil.loadString(76);
        this.optionLabels = new String[4];
        this.optionLabels[0] = this.firstStatLabel;
        this.optionLabels[1] = this.secondStatLabel;
        this.optionLabels[2] = this.thirdStatLabel;
        this.optionLabels[3] = this.secondText;
        selectedIndex = 0;
        pressTicks = 0;
        // Stays loaded after releaseCharacterSelect because match settings (state 9) draws frame 5
        // from it.
        this.playerSelectSheet = new SpriteSheet("/playerselection_sprite.png", "/playerSel.bin");
        this.playerSelectSheet.load();
        this.characterSheet = new SpriteSheet("/character.png", "/character.bin");
        this.characterSheet.load();
        try
        {
            // Dark overlay for the portrait panel and lighter overlay for the stats panel; a load
            // failure is only logged.
            this.overlayImage = GameUtil.loadImage("/Trans_BG_Dark.png");
            this.transBg = GameUtil.loadImage("/Trans_BG.png");
        }
        catch (Exception e)
        {
            System.out.println(" ERROR LOADING TRANS IMAGE " + e);
        }

        // Portrait panel, inset 1 px inside playerSelectSheet frame 6 on every side.
        this.panelRect = new int[4];
        this.panelRect[0] = this.playerSelectSheet.getX(6) + 1;
        this.panelRect[1] = this.playerSelectSheet.getY(6) + 1;
        this.panelRect[2] = this.playerSelectSheet.getWidth(6) - 2;
        this.panelRect[3] = this.playerSelectSheet.getHeight(6) - 2;

        this.secondPanelRect = new int[4];
        this.secondPanelRect[0] = this.playerSelectSheet.getX(7) + 1;
        this.secondPanelRect[1] = this.playerSelectSheet.getY(7) + 1;
        this.secondPanelRect[2] = this.playerSelectSheet.getWidth(7) - 2;
        this.secondPanelRect[3] = this.playerSelectSheet.getHeight(7) - 2;

        (touchZoneState = new byte[2])[0] = -1;
        touchZoneState[1] = -1;
        // The first stat row sits at the vertical middle of frame 0, and each further row is frame
        // 0's height plus 8 px lower.
        this.statRowY = this.playerSelectSheet.getY(0) + (this.playerSelectSheet.getHeight(0) >> 1);
        this.statRowSpacing = this.playerSelectSheet.getHeight(0) + 8;

        // Slots 0-7 come from menuSheet frames 19 and 20. Slots 8-11 are the right soft key (Back)
        // and 12-15 the left soft key (Select).
        buttonRects = new int[16];
        int[] frame = this.menuSheet.frameRect(19);
        buttonRects[0] = frame[0];
        buttonRects[1] = frame[1];
        buttonRects[2] = frame[2];
        buttonRects[3] = frame[3];

        frame = this.menuSheet.frameRect(20);
        buttonRects[4] = frame[0];
        buttonRects[5] = frame[1];
        buttonRects[6] = frame[2];
        buttonRects[7] = frame[3];

        frame = softKeySheet.frameRect(0);
        buttonRects[8] = frame[0];
        buttonRects[9] = frame[1];
        buttonRects[10] = frame[2];
        buttonRects[11] = frame[3];
        buttonRects[8] += 637;
        buttonRects[9] += 357;

        frame = softKeySheet.frameRect(3);
        buttonRects[12] = frame[0];
        buttonRects[13] = frame[1];
        buttonRects[14] = frame[2];
        buttonRects[15] = frame[3];
        buttonRects[12] += 3;
        buttonRects[13] += 357;
    }

    private void releaseCharacterSelect()
    {
        // playerSelectSheet and transBg are left loaded for the match settings screen.
        initState = -1;
        menuItems = null;
        selectedIndex = 0;
        needToWipe = true;
        this.overlayImage = null;
        this.secondPanelRect = null;
        this.panelRect = null;
        this.selectTitle = null;
        this.characterSheet = null;
        touchZoneState = null;
        this.firstStatLabel = null;
        this.secondStatLabel = null;
        this.thirdStatLabel = null;
        this.secondText = null;
        pressTicks = 0;
        buttonRects = null;
    }

    private void drawCharacterSelect(Graphics gfx)
    {
        if (initState == -1)
        {
            return;
        }
        _menuFont.setStyle(0);
        _menuFont.drawString(gfx, this.selectTitle, 320, 46, 3);
        // The two overlays are tiled first, so the panel frames and portrait draw over them.
        GameUtil.tileImage(gfx, this.panelRect, this.overlayImage);
        GameUtil.tileImage(gfx, this.secondPanelRect, this.transBg);
        this.playerSelectSheet.draw(gfx, 6, 0, 0);
        // The portrait frame number equals the player index, drawn at (142, 255).
        this.characterSheet.draw(gfx, selectedIndex, 142, 255);
        this.playerSelectSheet.draw(gfx, 7, 0, 0);
        _menuFont.setStyle(0);
        // The name sits a quarter of the panel height below the panel top; the anchor is 33.
        _menuFont.drawString(gfx, menuItems[selectedIndex], 142, this.panelRect[1] + (this.panelRect[3] >> 2), 33);
        if (!optional(touchZoneState[0]))
        {
            this.menuSheet.draw(gfx, 19, 0, 0);
        }
        if (!optional(touchZoneState[1]))
        {
            this.menuSheet.draw(gfx, 20, 0, 0);
        }
        _menuFont.setStyle(1);
        // Row i shows label i and the stat bar frame Constants.playerStats[selected][i], shifted
        // down i * (frame 0 height + 8), which is the same step as statRowSpacing.
        for (int i = 0; i < this.optionLabels.length; i++)
        {
            _menuFont.drawString(gfx, this.optionLabels[i], this.secondPanelRect[0] + 230, this.statRowY + i * this.statRowSpacing, 6);
            this.playerSelectSheet.draw(gfx, Constants.playerStats[selectedIndex][i], 0, i * (this.playerSelectSheet.getHeight(0) + 8));
        }
        drawSoftKeys(gfx, "Select", "Back");
    }

    /**
     * Blink helper for a touched arrow: counts up to four calls and
     * reports every second one while the arrow is in its pressed state.
     */
    public static boolean optional(byte code)
    {
        // Trace from pressTicks 0 with one flag at 0: paints 1 and 3 return false (arrow drawn),
        // and paints 2 and 4 return true (arrow hidden). From then on it returns false until the
        // update resets the flag and the counter.
        if (code == 0)
        {
            if (pressTicks >= 4)
            {
                return false;
            }
            if (++pressTicks % 2 == 0)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    private void updateSettingArrows()
    {
        // Arrows for row 0 use frames 21 and 22 as drawn. Lower rows shift both down 56 px per
        // row, so row 2 adds 112 to the y of each.
        int[] frame = this.menuSheet.frameRect(21);
        buttonRects[0] = frame[0];
        buttonRects[1] = frame[1];
        buttonRects[2] = frame[2];
        buttonRects[3] = frame[3];

        frame = this.menuSheet.frameRect(22);
        buttonRects[4] = frame[0];
        buttonRects[5] = frame[1];
        buttonRects[6] = frame[2];
        buttonRects[7] = frame[3];

        // Keeps the touch areas on the arrows that drawMatchSettings draws at index * 56.
        buttonRects[1] += selectedIndex * 56;
        buttonRects[5] += selectedIndex * 56;
    }

    private void releaseMatchSettings()
    {
        // Also resets the shared cursor, so a return to character select starts on player 0.
        initState = -1;
        menuItems = null;
        this.optionLabels = null;
        selectedIndex = 0;
        needToWipe = true;
        // Only the sheet's contents are released; initCharacterSelect builds a new sheet on the
        // next visit.
        this.playerSelectSheet.release();
        this.transBg = null;
        this.secondPanelRect = null;
        this.selectTitle = null;
        touchZoneState = null;
        this.difficultyLabel = null;
        this.gamesPerSetLabel = null;
        this.setsLabel = null;
        this.easyString = null;
        this.mediumString = null;
        this.hardString = null;
        buttonRects = null;
        pressTicks = 0;
    }

    private void drawMatchSettings(Graphics gfx)
    {
        if (initState == -1)
        {
            return;
        }
        _menuFont.setStyle(0);
        _menuFont.drawString(gfx, this.selectTitle, 320, 46, 3);
        // The translucent fill goes under frame 5 before the frame is drawn.
        GameUtil.tileImage(gfx, this.secondPanelRect, this.transBg);
        this.playerSelectSheet.draw(gfx, 5, 0, 0);

        // Labels are drawn at x 160, on the same 56 px row step as the values at x 480.
        for (int iCnt = 0; iCnt < this.optionLabels.length; iCnt++)
        {
            _menuFont.setStyle(1);
            _menuFont.drawString(gfx, this.optionLabels[iCnt], 160, 134 + iCnt * 56, 17);
        }

        // One pass per row of Constants.settingValues; the arrows are drawn only on the selected
        // row.
        for (int index = 0; index < Constants.settingValues.length; index++)
        {
            _menuFont.setStyle(0);
            if (index == selectedIndex)
            {
                if (!optional(touchZoneState[0]))
                {
                    this.menuSheet.draw(gfx, 21, 0, index * 56);
                }
                if (!optional(touchZoneState[1]))
                {
                    this.menuSheet.draw(gfx, 22, 0, index * 56);
                }
            }
            if (index == 0)
            {
                // The difficulty row is indexed through settingValues[0], which maps the difficulty
                // index to the name's position in menuItems.
                _menuFont.drawString(gfx, menuItems[Constants.settingValues[0][this.difficultyIndex]], 480, 134 + index * 56, 17);
            }
            else if (index == 1)
            {
                // The numeric setting values are shown as they are stored in settingValues.
                _menuFont.drawString(gfx, "" + Constants.settingValues[1][this.gamesPerSetIndex], 480, 134 + index * 56, 17);
            }
            else if (index == 2)
            {
                _menuFont.drawString(gfx, "" + Constants.settingValues[2][this.setCountIndex], 480, 134 + index * 56, 17);
            }
        }
        drawSoftKeys(gfx, "Select", "Back");
    }

    public final void pointerPressed(int x, int y)
    {
        // Only stores the point; the game loop does the hit testing on its next frame.
        // pointerDragged is not overridden, so the stored point stays where the touch began.
        touchX = x;
        touchY = y;
    }

    public final void pointerReleased(int x, int y)
    {
        // Restores the no-touch marker so no rectangle keeps matching after release.
        touchX = -1;
        touchY = -1;
        // Releases the keys that a touch on the match keypad holds.
        clearKeys();
    }
}
