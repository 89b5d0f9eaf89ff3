/*
 * Runs the game on one full-screen canvas. The thread started in the constructor calls
 * Input.update, repaint and serviceRepaints in frames of at least 50 ms, and for most screens
 * paint runs the current screen's update method, then its paint method if the screen did not
 * change. Within this class the screen changes only through switchScreen, which runs the old
 * screen's leave hook and the new screen's enter hook and keeps the old number in previousScreen
 * for back keys. loadMap shows the loading screen until loadNextStep reaches step 100; then
 * finishLoading places the player and restores kept actor records. Actors fill a pool of 120
 * shells held in linked active and free lists. They are activated and freed as the camera moves,
 * and painted by depth.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MainCanvas extends FullCanvas implements Runnable {
    /**
     * The one Player object. createActorShells makes it once and puts it into shell 0 of actors on
     * every map load, so the same object survives map changes.
     */
    public static Player player;
    /**
     * Number of the current screen. paint, pointerPressed, handleTouch and several update paths
     * branch on it.
     */
    public static int screen;
    /**
     * Screen left by the last switchScreen call. Back keys on the help, about, exit, sound and
     * purchase screens switch to it.
     */
    public static int previousScreen;
    public static Graphics currentGraphics;
    public static DirectGraphics directGraphics;
    public static boolean idle;
    public static boolean debugMode = false;
    /**
     * Per-screen frame counter, zeroed by switchScreen. The logo screen counts it up, the about
     * screen adds 2 per update, and drawScrollingText uses it as a falling scroll offset.
     */
    public static int frameTick;
    public static Config config;
    public static GameData gameData;
    public static TileMap tileMap;
    /**
     * Once set, paint calls exitGame instead of drawing. paintLinkList also skips drawing in the
     * frame that sets it.
     */
    public static boolean exitPending;
    public static int scrollOffset = 0;
    /**
     * Row of the three shown links that is highlighted. pickVisibleLines sets it when there are at
     * least three titles.
     */
    public static int visibleFocus = 0;
    public static String[] visibleLinks;
    public static String[] helpTexts;
    public static String[] aboutTexts;
    public static String helpAboutPath = "/bin/help_about.bin";
    /**
     * selectMainMenuItem reads it together with isEmulatorRunning. When both are true, new game
     * and continue do nothing.
     */
    public static boolean isEmulatorBuild = false;
    public static MainCanvas instance;
    public static int timeInSecond = 0;
    public static boolean isTouchDead = false;
    public static boolean isActiveKeyDownRespawn = false;
    private static Image logo1;
    private static Image logo2;
    private static Image logo3;
    /**
     * Which challenge is offered. Values 0 and 1 index challengeQuestions and the note pairs in
     * challengeNotes; once it reaches 2, updateStoryScreen returns to the main menu. resetGame
     * sets it back to 0.
     */
    public static int challengeLevel = 0;
    private static int confirmChoice = 0;
    private static String[] challengeQuestions = {"B\u1ea1n c\u00f3 mu\u1ed1n ch\u01a1i m\u00e0n Khi\u00eau chi\u1ebfn Luy\u1ec7n ng\u1ee5c kh\u00f4ng?",
            "B\u1ea1n c\u00f3 mu\u1ed1n ch\u01a1i m\u00e0n Khi\u00eau chi\u1ebfn Truy\u1ec1n k\u1ef3 kh\u00f4ng?"};
    private static String[] completionTexts = {"B\u1ea1n \u0111\u00e3 ho\u00e0n th\u00e0nh s\u1ee9 m\u1ea1ng \u1edf th\u1ebf gi\u1edbi n\u00e0y",
            "Nh\u01b0ng m\u1ea1o hi\u1ec3m th\u00ec kh\u00f4ng c\u00f3 k\u1ebft th\u00fac",
            "Th\u1ebf gi\u1edbi k\u1ebf ti\u1ebfp s\u1ebd c\u00f3 c\u00e1c \u0111\u1ecbch nh\u00e2n m\u1ea1nh h\u01a1n b\u1ed9i ph\u1ea7n",
            "V\u0169 kh\u00ed c\u1ee7a b\u1ea1n c\u0169ng s\u1ebd c\u01b0\u1eddng \u0111\u1ea1i h\u01a1n!"};
    private static String[] challengeNotes = {"M\u00e0n Luy\u1ec7n ng\u1ee5c h\u1ea1",
            "C\u1ea5p b\u1eadc v\u0169 kh\u00ed c\u1ee7a b\u1ea1n c\u00f3 th\u1ec3 t\u0103ng v\u00f4 h\u1ea1n",
            "M\u00e0n Truy\u1ec1n k\u1ef3 h\u1ea1 ",
            "C\u1ea5p b\u1eadc v\u0169 kh\u00ed c\u1ee7a b\u1ea1n \u0111\u00e3 l\u00ean c\u1ea5p 99 - c\u1ea5p cao nh\u1ea5t"};
    /**
     * Story pages scrolled by paintStoryText, where '|' forces a line break. Entry 0 leads into a
     * new game and any other entry into the challenge prompt.
     */
    public static String[] storyTexts = {"N\u0103m 505 l\u1ecbch Thi\u00ean gi\u1edbi||Thi\u00ean s\u1ee9 cao c\u1ea5p nh\u1ea5t L\u1ed9 T\u00e2y Ph\u00e1p \u0111\u1ee9ng \u0111\u1ea7u 1/3 s\u1ed1 thi\u00ean s\u1ee9 ph\u1ea3n kh\u00e1ng Th\u01b0\u1ee3ng \u0111\u1ebf, t\u1ea1o ra cu\u1ed9c t\u1ef7 th\u00ed li\u00ean mi\u00ean||K\u1ebft qu\u1ea3, to\u00e0n b\u1ed9 thi\u00ean s\u1ee9 l\u00e0m ph\u1ea3n b\u1ecb d\u1ed3n v\u1ec1 Th\u1ee7y Tinh Cung, b\u1ecb s\u00e9t \u0111\u00e1nh r\u01a1i xu\u1ed1ng Luy\u1ec7n ng\u1ee5c||L\u1ed9 T\u00e2y Ph\u00e1p \u1edf Luy\u1ec7n ng\u1ee5c \u0111\u1ea5u tranh ch\u1edf th\u00e0nh Luy\u1ec7n Ng\u1ee5c Chi Ch\u1ee7, x\u01b0ng v\u01b0\u01a1ng \u1edf \u0110\u1ecba ng\u1ee5c||Nguy\u00ean nh\u00e2n L\u1ed9 T\u00e2y Ph\u00e1p ph\u1ea3n kh\u00e1ng Th\u01b0\u1ee3ng \u0111\u1ebf kh\u00f4ng \u0111\u01b0\u1ee3c ghi l\u1ea1i, nghe n\u00f3i l\u00e0 v\u00ec L\u1ed9 T\u00e2y Ph\u00e1p ki\u00eau ng\u1ea1o, ghen t\u1ecb v\u1edbi nh\u00e2n lo\u1ea1i||C\u0169ng v\u00ec v\u1eady, L\u1ed9 T\u00e2y Ph\u00e1p \u0111em tai h\u1ecda c\u1ee7a Luy\u1ec7n ng\u1ee5c, r\u1ea3i kh\u1eafp nh\u00e2n gian...",
            "Luy\u1ec7n Ng\u1ee5c chi ch\u1ee7 L\u1ed9 T\u00e2y ph\u00e1p cu\u1ed1i c\u00f9ng \u0111\u00e3 b\u1ecb phong \u1ea5n. Nh\u01b0ng M\u00e3 T\u01b0 Nh\u0129 v\u1eabn nh\u1edb m\u1ed9t c\u00e1i t\u00ean, Hoa L\u00e0i, \u0111\u01b0\u1ee3c L\u1ed9 T\u00e2y Ph\u00e1p nh\u1eafc \u0111\u1ebfn v\u00e0i l\u1ea7n trong l\u00fac giao tranh. Chuy\u1ec7n n\u00e0y v\u1eabn l\u00e0m M\u00e3 T\u01b0 Nh\u0129 c\u1ea3m th\u1ea5y kh\u00f4ng y\u00ean t\u00e2m. C\u00f3 l\u1ebd, chuy\u1ec7n x\u01b0a ch\u01b0a th\u1ec3 k\u1ebft th\u00fac \u1edf \u0111\u00e2y..."};
    /**
     * Chooses the storyTexts entry when the story screen is entered. selectMainMenuItem sets it to
     * 0 for a new game.
     */
    public static int storyIndex;
    private static String storyText;
    /**
     * Baseline of the story's first line. startStoryScreen puts it at the bottom edge, 208, and
     * each paint raises it by 2 px.
     */
    private static int storyY = 0;
    private static int storyColor = -16777216;
    public static Image introImage = null;
    public static int introPage = 1;
    public static Image backgroundImage = null;
    /**
     * Chooses how the main menu takes touches. 0 makes any touch act as key code 5; any other
     * value maps touchAreas 2 to 6 onto items 0 to 4.
     */
    public static int menuTouchEnabled = 0;
    public static int menuY = 163;
    public static int menuX = 0;
    public static int fadeAlpha = 0;
    /**
     * Items 2 and 3 are empty strings. moveSelection skips them on screen 2, so the cursor jumps
     * between 1 and 4.
     */
    public static String[] mainMenuItems = {"Ch\u01a1i m\u1edbi", "Ch\u01a1i ti\u1ebfp", "", "", "Tr\u1ee3 gi\u00fap",
            "Gi\u1edbi thi\u1ec7u", "Tho\u00e1t"};
    /**
     * Item 0, the shop, is hidden and skipped on maps 12 and 13 by startPauseMenu, moveSelection
     * and paintPauseMenu.
     */
    public static final String[] pauseMenuItems = {"C\u1eeda h\u00e0ng", "Ch\u01a1i ti\u1ebfp", "Tr\u1ee3 gi\u00fap",
            "V\u1ec1 menu ch\u00ednh"};
    public static int menuIndex;
    public static boolean firstRun = true;
    public static boolean vibrationOn = true;
    /**
     * While set, the main menu shows noSaveText, and the next press of any key only clears it.
     */
    public static boolean noSaveMessage;
    public static String noSaveText = "Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u l\u01b0u tr\u1eef";
    /**
     * While set, the main menu shows newGameWarning and selectMainMenuItem only waits for confirm
     * or cancel.
     */
    public static boolean confirmNewGame;
    public static String newGameWarning = "Ch\u01a1i m\u1edbi s\u1ebd x\u00f3a d\u1eef li\u1ec7u l\u01b0u tr\u1eef c\u0169!";
    /**
     * Count of loadNextStep calls for the current load. Only loadNextStep advances it, and loading
     * can finish once it reaches 100.
     */
    private static int loadStep;
    /**
     * Percentage shown on the loading screen. It rises by one per update and is capped at 100, so
     * a load takes at least 100 frames even when loadStep finishes sooner.
     */
    private static int loadProgress;
    /**
     * Camera glide speed in 24.8 fixed point: 1280 >> 8 is 5 px per frame.
     */
    public static int cameraSpeed = 1280;
    /**
     * Per-frame camera movement in 24.8 fixed point, from cameraSpeed along the angle to the
     * destination.
     */
    public static int cameraStepX;
    public static int cameraStepY;
    /**
     * Glide target in 24.8 fixed point, read by startCameraMove.
     */
    public static int cameraDestX;
    public static int cameraDestY;
    /**
     * Camera centre during the glide, in 24.8 fixed point. updateCameraFollow shifts it back by 8
     * bits for Camera.moveTo.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Frames left in the glide. At 0, updateCameraFollow switches to screen 16.
     */
    public static int cameraRemain;
    /**
     * Chooses what finishLoading does: 0 starts a new game, 1 restores the saved game, and 2
     * arrives from changeMap at the stored spawn point.
     */
    public static byte startMode;
    private static int playerActorId = 0;
    public static int[] touchRect = new int[4];
    /**
     * Set true by resetGame, and by finishLoading on new games and map arrivals.
     */
    public static boolean resetPortals = true;
    public static int loadBarWidth;
    /**
     * Index of a tip pair: loadingTips entries tipIndex * 2 and tipIndex * 2 + 1 are shown
     * together.
     */
    public static int tipIndex;
    public static Image loadingImage;
    public static int extraCounter = 0;
    public static int extraTimer = 0;
    /**
     * Tips come in pairs of lines, and paintLoadingTip joins a pair with a space. With ten entries
     * there are five tips, tipIndex 0 to 4.
     */
    private static String[] loadingTips = {"Nh\u1ea5n n\u00fat 0", "\u0111\u1ec3 xem b\u1ea3n \u0111\u1ed3",
            "Kh\u1ea3m b\u1ea3o th\u1ea1ch v\u00e0o V\u0169 kh\u00ed", "l\u00e0m t\u0103ng s\u1ee9c c\u00f4ng ph\u00e1",
            "Nh\u1ea5n v\u00e0 gi\u1eef n\u00fat 9 \u0111\u1ec3 kh\u00f4i ph\u1ee5c s\u1ee9c l\u1ef1c,",
            "c\u0169ng c\u00f3 th\u1ec3 ph\u00e1t \u0111\u1ed9ng Ma ph\u00e1p c\u00f4ng k\u00edch",
            "Nh\u1ea5n n\u00fat nh\u1ea3y trong khi \u0111ang nh\u1ea3y \u0111\u1ec3 nh\u1ea3y k\u00e9p", "",
            "\u00c1c ma ch\u00eca kh\u00f3a d\u00f9ng \u0111\u1ec3 m\u1edf c\u1eeda \u00c1c ma.",
            "C\u00f3 b\u1ea3o b\u1ed1i ph\u00eda sau C\u1eeda \u00c1c ma"};
    /**
     * Lines of the help or about screen. Help splits its text only when this is null, while about
     * replaces it and clears it on leaving, so help splits its text again after a visit to about.
     */
    public static String[] textLines;
    /**
     * Number of help pages, recomputed by each paintHelpPage. updateHelpScreen therefore reads the
     * value from the previous frame.
     */
    private static int pageCount;
    public static int pageIndex = 0;
    public static boolean showLink = false;
    public static boolean skipExitLink = false;
    /**
     * Shop rows. Rows 0 and 1 start payment requests of kinds 1 and 2; row 2 requests kind 6, or
     * shows screen 31 once the current map's reveal has been bought.
     */
    public static String[] shopItems = {"Mua 4000 kim ti\u1ec1n", "Mua 10000 kim ti\u1ec1n",
            "Mua th\u0103m d\u00f2 b\u1ea3n \u0111\u1ed3"};
    public static int shopIndex = 0;
    public static int selectedShopItem = -1;
    public static Image soundPromptImage;
    public static Image yesImage = null;
    public static Image noImage = null;
    private static Image systemImage = null;
    private static Image menuImage = null;
    public static Image hudImage = null;
    public static Image overlayImage = null;
    public static Image frameImage = null;
    public static int overlayCount = 0;
    public static Image levelDigits = null;
    public static Image iconImage = null;
    public static Image arrowImage = null;
    public static int iconIndex = 0;
    private static Image cachedImage = null;
    private static int storyEndY = 1;
    private static final int[] outlineColors = {255, 255, 65280, 16711680, 16777215};
    private static final Font[] fonts = {Style.normalFont, Style.boldFont, Style.largeFont};
    private static final int[] fontIndexes = {0, 1, 2};
    private static final int[] colorIndexes = {0, 1, 2};
    private static final int[] styleIndexes = {0, 1, 2};
    /**
     * Set before screen 15 opens. Types 0, 2 and 3 use a box at the bottom and type 1 a box
     * centred higher up; type 2 also turns its pages by itself.
     */
    public static short dialogType;
    /**
     * Id that startDialogScreen passes to ScriptEngine.findActor. Mark kind 1 then changes that
     * actor's shown frame.
     */
    public static short dialogActorId;
    /**
     * 1 puts the portrait at x 136 and mirrors it; 0 keeps it at x 30.
     */
    public static short dialogSide;
    /**
     * Portrait frame; -1 means loadPortrait makes no portrait.
     */
    public static short dialogFrame;
    /**
     * Index into ScriptEngine.texts and ScriptEngine.textMarks for the dialog.
     */
    public static short dialogTextId;
    public static Actor dialogActor;
    private static String dialogText;
    private static int markCount;
    /**
     * Style marks in triples of character index, kind and argument. Kind 0 forces a new line, 1
     * shows a frame on the dialog actor, 2 applies a text style and 3 resets to style 0.
     */
    private static short[] textMarks;
    private static int textColor;
    private static int lastColor;
    /**
     * Character range of the page on show. Painting moves pageEnd to where the box runs out, and
     * the next page then starts there.
     */
    private static int pageStart;
    private static int pageEnd;
    private static int previousPageStart;
    private static int[][] lineOffsets;
    private static int[] dialogBox;
    private static int[] choiceBox;
    /**
     * Frames since the last page turn on auto-advancing dialogs of type 2.
     */
    private static int autoTimer;
    public static int dialogResult;
    private static int[] choiceLayout;
    private static int choiceIndex;
    private static String[] choiceTexts;
    private static short[][] choiceData;
    private static String cutsceneText;
    /**
     * Index into GameData's dialog tables for screen 18. The picked option is written to
     * GameData.choices at this index.
     */
    public static byte cutsceneId;
    private static short[] cutsceneMarks;
    /**
     * Option rows shown at once (2 or 3), the total number of options, and the first row on show.
     */
    private static byte visibleChoices;
    private static byte choiceTotal;
    private static byte choiceScroll;
    /**
     * Speaker portrait for dialogs. loadPortrait makes it once and endDialogScreen releases it.
     */
    public static AnimPlayer portrait;
    public static boolean portraitFlipped = false;
    /**
     * When set, drawWorld and paintScriptedScreen also paint the status menu over the scene.
     */
    public static boolean showStatusOverlay = false;
    public static Image pauseImage = null;
    /**
     * Frames still to blank. After the screen has drawn, paint fills the whole screen black and
     * counts this down.
     */
    public static int blackFrames = 0;
    public static boolean pirated = false;
    /**
     * While set, key presses and key releases are ignored.
     */
    public static boolean keysLocked;
    public static int lastKeyCode;
    private static long frameStart;
    /**
     * run loops while this holds and calls exitGame once it drops. paint draws nothing while it is
     * false.
     */
    public static boolean running = true;
    /**
     * Animation ids the current map needs, found at load step 25 and loaded at step 59.
     */
    private static int[] requiredAnimations;
    private static int[] unusedAnimations;
    /**
     * Map before the last loadMap, or -1 before the first. loadNextStep frees that map's
     * animations.
     */
    public static int previousMap = -1;
    public static int currentMap = 0;
    /**
     * Links of the actor pool. Every shell sits in one list: the active list from firstActive or
     * the free list from firstFree. -1 ends a list.
     */
    public static int[] nextActor = new int[120];
    public static int[] prevActor = new int[120];
    public static int firstActive;
    public static int firstFree;
    /**
     * Separate links built by paintActors for depth order, so painting leaves the active list
     * unchanged.
     */
    public static int[] drawNext = new int[120];
    /**
     * Next shell to visit. It is saved before a shell's own code runs, because that code can free
     * the current shell and relink it into the free list.
     */
    public static int iterNext;
    /**
     * Shell of each map actor id, or -1 while the actor is inactive.
     */
    public static short[] actorShell;
    /**
     * Tile bitmask of each map actor's bounds from computeTileMask, filled by initWorld.
     */
    public static long[] actorMasks;
    public static Actor[] actors = new Actor[120];
    /**
     * Class that createActor uses when it gets a negative actor id. It is cleared after each
     * creation.
     */
    public static int pendingClassId = -1;
    public static int keyCode;
    public static int lineGap = 2;
    public static int defaultTextColor = 16777215;
    public static Image flakeImage1 = null;
    public static Image flakeImage2 = null;
    public static Image flakeImage3 = null;
    /**
     * Six snowflakes for map 1, as x, y pairs. A pair of 0, 0 means the flake is placed again
     * above the top.
     */
    public static int[] flakes = new int[12];
    public static Image hintIcon = null;
    public static Image hintBackground = null;
    /**
     * Map-name banner shown after each load. It slides in, holds and slides out, following
     * titlePhase 0, 1 and 2.
     */
    public static boolean showMapTitle;
    public static int titleOffset;
    public static int titlePhase;
    public static int titleWait;
    /**
     * Name for each map id, painted by paintMapTitle.
     */
    public static String[] mapTitles = {" ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " "};
    /**
     * Passed to tileMap.update once and then cleared, so the first tile update after initWorld is
     * a full one.
     */
    public static boolean forceRefresh = true;
    /**
     * Script region being played, or -1 when none. A scriptStep of -1 with a region set means
     * stepScript must call startScript first.
     */
    public static int scriptRegion;
    public static int scriptStep;
    /**
     * Frames of script play: 3 per frame at normal speed and 1 in slow motion, so scriptTicks % 3
     * counts out the slowed steps.
     */
    public static int scriptTicks;
    public static int scriptActorId;
    public static Actor scriptActor;
    /**
     * Arrival point and facing stored by changeMap and applied by finishLoading in mode 2.
     * spawnCutscene sends the arrival to screen 16 instead of screen 4.
     */
    private static int spawnX;
    private static int spawnY;
    private static int spawnDirection;
    private static boolean spawnCutscene;
    /**
     * Actor states kept across map loads. Keys are the decimal strings of makeKey values and
     * values are short arrays; clearProgress empties it.
     */
    public static Hashtable persistentStates = new Hashtable();
    /**
     * UI pictures, each loaded once by loadUiImages.
     */
    public static Image[] uiImages;
    /**
     * Corner pictures: entry 0 is the loaded corner and entries 1 to 3 are its rotated copies.
     */
    public static Image[] borderImages;
    public static Image shopImage = null;
    public static Image shopIcon = null;
    public static Image shopFrame = null;
    public static Image shopArrow = null;
    public static Image statusImage;
    public static int shopTick = 0;
    public static final int[] bannerRect = {29, 213, 176, 76};
    /**
     * hideNotify sets both unless the payment screen is showing. Meanwhile paint shows a pause
     * picture, and the next key press clears both.
     */
    public static boolean paused = false;
    public static boolean hidden = false;
    public static int pointerX;
    public static int pointerY;
    /**
     * Touch rectangles given as left, top, right, bottom and an item index. handleTouch tests them
     * with isInside.
     */
    private static final short[][] touchAreas;
    /**
     * One-based board number: startQuestScreen reads QuestBoard.boards[questBoardId - 1].
     */
    public static int questBoardId;
    public static QuestBoard questBoard;
    public static QuestBoard previousQuestBoard;
    /**
     * The list shows three quests starting at questScroll. The selected one is
     * questBoard.questIds[questScroll + questCursor], with questCursor from 0 to 2.
     */
    public static int questScroll;
    public static int questCount;
    public static int questCursor;
    /**
     * Quest-screen states. updateQuestScreen tests them in a fixed order, and when none is set the
     * list takes the input.
     */
    public static boolean askAccept;
    public static int acceptChoice;
    public static boolean alreadyAccepted;
    public static boolean alreadyCompleted;
    public static boolean showAcceptText;
    public static boolean showCompleteText;
    public static boolean showReward;
    /**
     * Boxes hold an unused slot 0, then x, y, width and height. PanelRenderer.openWindow calls and
     * the text drawers read this layout.
     */
    public static int[] messageBox = {0, 13, 69, 150, 70};
    public static int[] detailBox = {0, 10, 146, 156, 52};
    public static int[] listBox;
    public static String acceptQuestion = "B\u1ea1n c\u00f3 nh\u1eadn nhi\u1ec7m v\u1ee5 n\u00e0y kh\u00f4ng?";
    /**
     * Text offset of the quest detail. It starts at the box height, so the text enters from below,
     * and drops by 2 px per frame.
     */
    public static int detailScroll;
    private static Font messageFont;

    static {
        // Touch areas: left, top, right, bottom, item index
        short[][] areas = new short[19][];
        // Rows 0 and 1 are the bottom-left and bottom-right soft-key corners.
        areas[0] = new short[]{0, 295, 40, 320, 0};
        areas[1] = new short[]{200, 295, 240, 320, 0};
        // Rows 2 to 6 are main-menu items 0 to 4, used when menuTouchEnabled is non-zero.
        areas[2] = new short[]{80, 91, 160, 116, 0};
        areas[3] = new short[]{80, 120, 160, 141, 1};
        areas[4] = new short[]{80, 148, 160, 174, 2};
        areas[5] = new short[]{80, 178, 160, 198, 3};
        areas[6] = new short[]{80, 205, 160, 228, 4};
        areas[7] = new short[]{100, 106, 139, 123, 0};
        areas[8] = new short[]{98, 130, 142, 143, 1};
        // Rows 9 and 10 turn the help pages.
        areas[9] = new short[]{85, 296, 120, 311, 0};
        areas[10] = new short[]{123, 297, 150, 314, 1};
        areas[11] = new short[]{11, 94, 42, 210, 0};
        areas[12] = new short[]{196, 94, 230, 210, 0};
        // Rows 13 to 16 are pause-menu rows 0 to 3.
        areas[13] = new short[]{80, 105, 160, 125, 0};
        areas[14] = new short[]{80, 126, 160, 146, 1};
        areas[15] = new short[]{80, 147, 160, 167, 2};
        areas[16] = new short[]{80, 168, 160, 188, 3};
        // Rows 17 and 18 are the confirm and cancel buttons of the new-game warning.
        areas[17] = new short[]{10, 190, 45, 211, 0};
        areas[18] = new short[]{196, 190, 230, 211, 1};
        touchAreas = areas;
        // Slot 0 of listBox stays 0.
        int[] box = new int[5];
        // listBox is sized for 12 characters and centred. With a charWidth of 10: x = (176 -
        // 120) / 2 = 28 and width 120. Its height is three lines plus 8, never under 41, centred
        // on y 104.
        box[1] = (176 - 12 * Style.charWidth) / 2;
        box[2] = 104 - Math.max(Style.lineHeight * 3 + 8, 41) / 2;
        // 176 - (176 - 12 * charWidth) is simply 12 * charWidth, the width that the centred x
        // assumes.
        box[3] = 176 - (176 - 12 * Style.charWidth);
        box[4] = Math.max(Style.lineHeight * 3 + 8, 41);
        listBox = box;
        // The config, the game data and TileMap are set up when the class loads, before the
        // constructor calls gameData.init.
        config = ConfigLoader.load();
        gameData = GameData.getInstance();
        TileMap.init();
    }

    /**
     * Loads the border corner once and derives the other three corners from it. It also puts the
     * link cursor on the first pair.
     */
    public static void loadBorderImages() {
        if (borderImages == null) {
            borderImages = new Image[4];
        }
        if (borderImages[0] == null) {
            Image corner = borderImages[0] = ImageUtil.loadImage("border");
            int width = corner.getWidth();
            int height = corner.getHeight();
            // Sprite transforms TRANS_ROT270, TRANS_ROT90 and TRANS_MIRROR_ROT90 turn
            // the top-left corner into the bottom-left, top-right and bottom-right corners, in the
            // order paintLinkList draws them.
            borderImages[1] = Image.createImage(corner, 0, 0, width, height, Sprite.TRANS_ROT270);
            borderImages[2] = Image.createImage(corner, 0, 0, width, height, Sprite.TRANS_ROT90);
            borderImages[3] = Image.createImage(corner, 0, 0, width, height, Sprite.TRANS_MIRROR_ROT90);
        }
        // updateLinkList steps menuIndex by 2 over title and link pairs, so the cursor has to
        // start on an even index.
        menuIndex = 0;
    }

    /**
     * Handles input on the link list. SmsPayment.links holds titles at even indexes and their
     * targets at the following odd indexes.
     */
    public static void updateLinkList() {
        // Confirm sets exitPending before making the platform request, so the next paint closes
        // the game.
        if (Input.isPressed(20480)) {
            exitPending = true;
            try {
                if (menuIndex % 2 == 0) {
                    CMIDlet.instance.platformRequest(SmsPayment.links[menuIndex + 1]);
                }
            } catch (ConnectionNotFoundException e) {
            }
        }
        if (Input.isPressed(8192)) {
            // Coming from the exit screen, back exits the game; from anywhere else it returns to
            // the main menu.
            if (previousScreen == 8) {
                exitGame();
            } else {
                switchScreen(2);
            }
        }
        if (Input.isPressed(1)) {
            // Up stops at the first pair.
            menuIndex = menuIndex - 2 <= 0 ? 0 : menuIndex - 2;
        }
        if (Input.isPressed(2)) {
            // Down stops at the last pair. With 8 entries menuIndex runs 0, 2, 4, 6, and from 6 it
            // stays at 6.
            menuIndex = menuIndex + 2 >= SmsPayment.links.length ? SmsPayment.links.length - 2 : menuIndex + 2;
        }
    }

    /**
     * Draws the link list in a 144 by 152 box centred on the screen, at x 16 and y 28, with a
     * scrolling notice below the links.
     */
    public static void paintLinkList(Graphics g) {
        if (exitPending) {
            return;
        }
        clearScreen(g, 0);
        int w = 144;
        int h = 152;
        int x = 88 - w / 2;
        int y = 104 - h / 2;
        int[] message = {x + 2, y + 2, x + w - 2, y + 80};
        ImageUtil.fillAlpha(g, x, y, w, h, 1614823488);
        PanelRenderer.fillBorder(g, x, y, w, h, 1614823488);
        if (borderImages[0] != null) {
            int sw = borderImages[0].getWidth() >> 1;
            int sh = borderImages[0].getHeight() >> 1;
            // Each corner picture is centred on its box corner and pushed 2 px outward.
            g.drawImage(borderImages[0], x - sw - 2, y - sh - 2, Graphics.TOP | Graphics.LEFT);
            g.drawImage(borderImages[1], x - sw - 2, y + h - sh + 2, Graphics.TOP | Graphics.LEFT);
            g.drawImage(borderImages[2], x + w - sw + 2, y - sh - 2, Graphics.TOP | Graphics.LEFT);
            g.drawImage(borderImages[3], x + w - sw + 2, y + h - sh + 2, Graphics.TOP | Graphics.LEFT);
        }
        ImageUtil.drawText(g, "Ti\u1ebfp t\u1ee5c", x, h + y, Graphics.BOTTOM | Graphics.LEFT, -1, 1044480);
        if (previousScreen == 8) {
            ImageUtil.drawText(g, "Tho\u00e1t", x + w, h + y, Graphics.BOTTOM | Graphics.RIGHT, -1, 1044480);
        } else {
            ImageUtil.drawText(g, "Quay l\u1ea1i", x + w, h + y, Graphics.BOTTOM | Graphics.RIGHT, -1, 1044480);
        }
        g.setColor(16777215);
        g.drawLine(message[0], message[1], message[2], message[1]);
        g.drawLine(message[0], message[1], message[0], message[3]);
        g.drawLine(message[0], message[3], message[2], message[3]);
        g.drawLine(message[2], message[1], message[2], message[3]);
        // drawSlideMessage reads this as x, y, width and height.
        int[] linkArea = {x + 5, y + 5, w - 10, 70, y + 35};
        drawSlideMessage(g, SmsPayment.links, linkArea, -1, 16776960);
        // drawSlideMessage leaves its clip on the link area, so the full screen is restored first.
        g.setClip(0, 0, 176, 208);
        // For drawScrollingText, slot 0 (56) is where the scroll restarts and slot 5 (70) is how
        // far it runs upward. Slots 1 to 4 give the clip box at x 21, y 109, width 144 and height
        // 50.
        int[] noticeArea = {h / 2 - 20, x + 5, h / 2 + y + 5, w, 50, 70};
        drawScrollingText(g, SmsPayment.notices, noticeArea, 16776960);
    }

    /**
     * Joins all messages into one string and draws it as a single scrolling block.
     */
    private static void drawScrollingText(Graphics g, String[] messages, int[] msgPos, int color) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < messages.length; i++) {
            buffer.append(messages[i]);
        }
        g.setColor(color);
        // frameTick doubles as the scroll offset. It drops by 1 per frame and wraps to msgPos[0]
        // once below -msgPos[5]. For the link list that runs from 56 down to -70, 127 frames
        // per pass. switchScreen sets frameTick to 0, so a new screen starts scrolling from 0.
        frameTick--;
        if (frameTick < -msgPos[5]) {
            frameTick = msgPos[0];
        }
        // drawWrappedText sets its clip to the box and leaves it there.
        drawWrappedText(g, buffer.toString(), frameTick, msgPos, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * pos is read at [1] to [4] as x, y, width and height of the clip box. '|' forces a break.
     * Returns the y just below the last line drawn, or 0 when nothing was drawn.
     */
    public static int drawWrappedText(Graphics g, String text, int offsetY, int[] pos, int anchor) {
        // Lines are cut from textStart up to the current index as the summed character width
        // grows.
        Font font = g.getFont();
        char separator = '|';
        String line = null;
        int w = 0;
        int x = pos[1];
        int y = pos[2];
        int maxWidth = pos[3];
        // A space may only stay on a line while there is still room after it for a short word, the
        // width of "nhung". A later space breaks the line.
        int spaceWidth = maxWidth - font.stringWidth("nhung");
        int lineY = 0;
        int gap = 2;
        int textStart = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char currentChar = text.charAt(i);
            w += font.charWidth(currentChar);
            // The separator ends the line without being drawn, and the next line starts after it.
            if (currentChar == separator) {
                line = text.substring(textStart, i);
                textStart = i + 1;
                w = 0;
            } else if (w <= maxWidth && (currentChar != ' ' || w <= spaceWidth)) {
                // The last character flushes the rest of the text as a final line.
                if (i == text.length() - 1) {
                    line = text.substring(textStart, i + 1);
                    w = 0;
                }
            } else {
                // The loop steps back over an overflowing character so that it begins the next
                // line. When that character is a space, the pending line is drawn on the next
                // pass, when the space is read again, and the space starts the next line.
                i--;
                line = text.substring(textStart, i + 1);
                w = 0;
                textStart = i + 1;
                if (currentChar == ' ') {
                    continue;
                }
            }
            if (line != null) {
                // Each line is clipped to the box, so lines scrolled outside it do not show.
                g.setClip(pos[1], pos[2], pos[3], pos[4]);
                switch (anchor) {
                    case Graphics.TOP | Graphics.HCENTER:
                        x = pos[1] + pos[3] / 2;
                        g.drawString(line, x, y + offsetY, anchor);
                        break;
                    case Graphics.TOP | Graphics.LEFT:
                        g.drawString(line, x, y + offsetY, anchor);
                        break;
                    // Other anchors draw nothing, but y still advances.
                    default:
                        break;
                }
                // Lines are spaced by the font height plus a 2 px gap.
                y += g.getFont().getHeight() + gap;
                lineY = y;
                line = null;
            }
        }
        return lineY;
    }

    /**
     * Draws the link titles as buttons 20 px apart, with the focused one given a 65280 border.
     * Here msgPos is x, y, width and height.
     */
    private static void drawSlideMessage(Graphics g, String[] messages, int[] msgPos, int color, int borderColor) {
        g.setClip(msgPos[0], msgPos[1], msgPos[2], msgPos[3]);
        g.setFont(Style.normalFont);
        // Only even entries are titles, and menuIndex / 2 is the selected title.
        String[] titles = new String[messages.length / 2];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = messages[i * 2];
        }
        visibleLinks = pickVisibleLines(menuIndex / 2, titles);
        // With fewer than three titles, all of them are shown and the focus is the title index
        // itself.
        if (visibleLinks.length < 3) {
            for (int i = 0; i < visibleLinks.length; i++) {
                if (i == menuIndex / 2) {
                    Rect pos = new Rect(msgPos[0] + 15, msgPos[1] + i * 20 + 10, msgPos[2] - 30, 20);
                    Button.draw(g, visibleLinks[i], pos, 65280, color, i);
                } else {
                    Rect pos = new Rect(msgPos[0] + 15, msgPos[1] + i * 20 + 10, msgPos[2] - 30, 20);
                    Button.draw(g, visibleLinks[i], pos, borderColor, color, i);
                }
            }
            Button.setFocus(menuIndex / 2);
            return;
        }
        // Otherwise three titles are shown, and visibleFocus marks the selected one among them.
        for (int i = 0; i < visibleLinks.length; i++) {
            if (i == visibleFocus) {
                Rect pos = new Rect(msgPos[0] + 15, msgPos[1] + i * 20 + 10, msgPos[2] - 30, 20);
                Button.draw(g, visibleLinks[i], pos, 65280, color, i);
            } else {
                Rect pos = new Rect(msgPos[0] + 15, msgPos[1] + i * 20 + 10, msgPos[2] - 30, 20);
                Button.draw(g, visibleLinks[i], pos, borderColor, color, i);
            }
        }
        Button.setFocus(visibleFocus);
    }

    private static String[] pickVisibleLines(int startLine, String[] lines) {
        String[] result;
        if (lines.length >= 3) {
            int remaining = lines.length - startLine;
            if (remaining < 3) {
                if (remaining == 2) {
                    visibleFocus = 1;
                } else {
                    visibleFocus = 2;
                }
                result = new String[3];
                for (int i = 0; i < 3; i++) {
                    result[i] = lines[lines.length - 3 + i];
                }
                return result;
            }
            visibleFocus = 0;
            result = new String[3];
            for (int i = 0; i < 3; i++) {
                result[i] = lines[startLine + i];
            }
            return result;
        }
        // Fewer than three lines are returned as they are, and visibleFocus is left unchanged.
        return lines;
    }

    /**
     * Reads the help and about texts. Each is stored as an int count followed by that many UTF
     * strings. The help and about screens show only entry 0 of each.
     */
    public void loadTextResources() {
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(helpAboutPath));
        try {
            int len = dis.readInt();
            helpTexts = new String[len];
            for (int i = 0; i < len; i++) {
                helpTexts[i] = dis.readUTF();
            }
            int aboutLen = dis.readInt();
            aboutTexts = new String[aboutLen];
            for (int i = 0; i < aboutLen; i++) {
                aboutTexts[i] = dis.readUTF();
            }
            dis.close();
        } catch (Exception e) {
            // On a read error the stack trace is printed, and the arrays keep whatever had been
            // set.
            e.printStackTrace();
        }
    }

    /**
     * Returns true if either of two classes, named by byte arrays, can be loaded, or if the
     * runtime's total memory is exactly 8000000 bytes. Each test runs only while no earlier test
     * has matched.
     */
    public static final boolean isEmulatorRunning() {
        boolean result = false;
        try {
            if (!result && Class.forName(new String(new byte[]{106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65,
                    112, 112, 108, 101, 116})) != null) {
                result = true;
            }
        } catch (ClassNotFoundException e) {
        }
        try {
            if (!result && Class.forName(new String(new byte[]{101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117, 108,
                    97, 116, 111, 114})) != null) {
                result = true;
            }
        } catch (ClassNotFoundException e) {
        }
        if (!result && Runtime.getRuntime().totalMemory() == 8000000L) {
            result = true;
        }
        return result;
    }

    public static final void readSwitchConfig() {
        try {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("switch.bin"));
            if (dis == null) {
                isEmulatorBuild = dis.readByte() != 57;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets up game data, the logo screen, scripts, texts and tables, then starts the frame thread.
     * instance is set before that thread starts.
     */
    public MainCanvas() {
        gameData.init();
        // Screen 0 loads the logo pictures, so the first frame shows them.
        switchScreen(0);
        ScriptEngine.init();
        gameData.loadTexts();
        gameData.loadTables();
        new Button();
        Preloader.load();
        loadTextResources();
        readSwitchConfig();
        // Sound stays off until the sound settings turn it on.
        SoundPlayer.enabled = false;
        instance = this;
        new Thread(this).start();
        new SmsPayment();
        loadUiImages();
    }

    // Runs the leave hook of the current screen, then the enter hook of the new one.
    public static void switchScreen(int newScreen) {
        // previousScreen keeps the screen being left. Going back with switchScreen(previousScreen)
        // swaps the two, so going back twice returns to where it started.
        previousScreen = screen;
        // Zeroed before the hooks run, so every screen starts with a fresh frame counter.
        frameTick = 0;
        switch (previousScreen) {
            case 0:
                unloadLogoImages();
                break;
            case 2:
                endMainMenu();
                break;
            case 3:
                endLoadingScreen();
                break;
            case 4:
                endGameScreen();
                break;
            case 7:
                endPauseMenu();
                break;
            case 8:
                endExitScreen();
                break;
            case 10:
                endAboutScreen();
                break;
            case 14:
                endQuestScreen();
                break;
            case 15:
                endDialogScreen();
                break;
            case 16:
                endScriptedScreen();
                break;
            case 17:
                endCameraMove();
                break;
            case 18:
                endCutsceneScreen();
                break;
            case 20:
                endStatusScreen();
                break;
            case 24:
                endResetScreen();
                break;
            default:
                break;
        }
        screen = newScreen;
        // Screens with no case here, such as 22, 23 and 26, start with only the number changed.
        switch (newScreen) {
            case 0:
                loadLogoImages();
                break;
            case 2:
                startMainMenu();
                break;
            case 3:
                startLoadingScreen();
                break;
            case 4:
                // Every return to play refreshes the sprite tables.
                refreshAnimations();
                break;
            case 7:
                startPauseMenu();
                break;
            case 8:
                startExitScreen();
                break;
            case 9:
                startHelpScreen();
                break;
            case 10:
                startAboutScreen();
                break;
            case 14:
                startQuestScreen();
                break;
            case 15:
                startDialogScreen();
                break;
            case 16:
                startScriptedScreen();
                break;
            case 17:
                startCameraMove();
                break;
            case 18:
                startCutsceneScreen();
                break;
            case 20:
                startStatusScreen();
                break;
            case 21:
                startSoundSettings();
                break;
            case 27:
                startStoryScreen();
                break;
            case 28:
                startChallengeScreen();
                break;
            case 29:
                loadBorderImages();
                break;
            default:
                break;
        }
        // Every screen change marks the tile map dirty.
        TileMap.dirty = true;
    }

    private static void loadLogoImages() {
        logo1 = ImageUtil.loadImage("logo_1");
        logo2 = ImageUtil.loadImage("logo_2");
        logo3 = ImageUtil.loadImage("logo_3");
        frameTick = 0;
    }

    private static void unloadLogoImages() {
        logo1 = null;
        logo2 = null;
        logo3 = null;
        frameTick = 0;
    }

    /**
     * The logo screen hands over to screen 22 on the update that takes the tick past 30.
     */
    private static void updateLogoScreen() {
        if (++frameTick > 30) {
            switchScreen(22);
        }
    }

    /**
     * Shows logo1 for ticks 0 to 9, logo2 for ticks 10 to 19 and logo3 from tick 20. A logo that
     * failed to load adds 10 to the tick each frame, which skips its span: with logo2 missing,
     * tick 10 jumps straight to 20.
     */
    private static void paintLogoScreen(Graphics g) {
        clearScreen(g, 16777215);
        if (frameTick >= 20 && logo3 != null) {
            g.drawImage(logo3, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
        } else if (frameTick >= 10 && logo2 != null) {
            g.drawImage(logo2, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
        } else if (frameTick >= 0 && logo1 != null) {
            g.drawImage(logo1, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (logo1 == null && frameTick >= 0) {
            frameTick += 10;
        }
        if (logo2 == null && frameTick >= 10) {
            frameTick += 10;
        }
        if (logo3 == null && frameTick >= 20) {
            frameTick += 10;
        }
    }

    /**
     * Clears weapons, effects, portal progress, grid boards and records, and sets challengeLevel
     * back to 0. Script switches, quest states and kept actor states are cleared by clearProgress,
     * not here.
     */
    public static void resetGame() {
        Weapons.reset();
        Effects.list.removeAllElements();
        for (int i = 0; i < 5; i++) {
            Weapons.slots[i] = null;
        }
        Portal.target = 0;
        Portal.maxReached = 0;
        Enemy.bossEnabled = true;
        // A fresh table of 20 grid boards, filled again by GridBoard.loadLevel.
        GridBoard.grids = new int[20][];
        for (int i = 0; i < Portal.visited.length; i++) {
            Portal.visited[i] = false;
        }
        resetPortals = true;
        Records.reset();
        challengeLevel = 0;
    }

    private static void startChallengeScreen() {
        confirmChoice = 0;
    }

    /**
     * Draws the four completion lines, then the question in red two lines lower, then the yes and
     * no choices with the chosen one in angle marks. The two notes for the level sit at the
     * bottom.
     */
    private static void paintChallengeScreen(Graphics g) {
        clearScreen(g, 0);
        g.setColor(16777215);
        int top = 5;
        for (int i = 0; i < completionTexts.length; i++) {
            g.drawString(completionTexts[i], 88, top + Font.getDefaultFont().getHeight() * i,
                    Graphics.TOP | Graphics.HCENTER);
        }
        int y = top + Font.getDefaultFont().getHeight() * (completionTexts.length + 2);
        g.setColor(16711680);
        g.drawString(challengeQuestions[challengeLevel], 88, y - 10, Graphics.TOP | Graphics.HCENTER);
        int optionY = y + Font.getDefaultFont().getHeight();
        g.setColor(16777215);
        g.drawString(confirmChoice == 0 ? "> C\u00f3 <" : "C\u00f3", 88, optionY + 5, Graphics.TOP | Graphics.HCENTER);
        g.drawString(confirmChoice == 1 ? "> Kh\u00f4ng <" : "Kh\u00f4ng", 120,
                optionY - 5 + Font.getDefaultFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
        g.setColor(16711680);
        g.drawString(challengeNotes[challengeLevel * 2], 88, 178, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(challengeNotes[challengeLevel * 2 + 1], 88, 208, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Key bit 1 chooses yes and bit 2 chooses no. Confirm either returns to the main menu with
     * everything released or starts the next challenge.
     */
    private static void updateChallengeScreen() {
        if (Input.isPressed(1)) {
            confirmChoice = 0;
        }
        if (Input.isPressed(2)) {
            confirmChoice = 1;
        }
        if (Input.isPressed(20480)) {
            if (confirmChoice == 1) {
                releaseMap(true);
                switchScreen(2);
            } else {
                // The next challenge wipes switches, quests and kept states, then starts map 2 at
                // the centre of tile 21, 13: 21 * 16 + 8 = 344 and 13 * 16 + 8 = 216.
                challengeLevel++;
                clearProgress();
                changeMap(2, 21 * 16 + 8, 13 * 16 + 8, player.getDirection(), false);
                Camera.locked = false;
            }
            return;
        }
    }

    /**
     * Starts the chosen story page at the bottom edge. PanelRenderer flag 15 is set while the
     * story shows.
     */
    private static void startStoryScreen() {
        storyText = storyTexts[storyIndex];
        storyY = 208;
        storyColor = -16777216;
        PanelRenderer.flags[15] = 1;
    }

    private static void updateStoryScreen() {
        // The page ends on key 8192, or once storyEndY, the y below the last line, has scrolled
        // above 0. storyEndY starts at 1 and is reset to 0 here, so a new story cannot end before
        // its first paint.
        if (Input.isPressed(8192) || storyEndY < 0) {
            storyEndY = 0;
            // Page 0 opens a new game on map 0 from scratch.
            if (storyIndex == 0) {
                clearProgress();
                resetGame();
                startMode = 0;
                loadMap(0);
                confirmNewGame = false;
                introImage = null;
                PanelRenderer.flags[15] = 0;
            } else {
                // A non-zero page with challengeLevel 2 ends at the main menu; otherwise the
                // challenge prompt follows.
                if (challengeLevel == 2) {
                    releaseMap(true);
                    PanelRenderer.flags[15] = 0;
                    switchScreen(2);
                    return;
                }
                switchScreen(28);
                PanelRenderer.flags[15] = 0;
                introImage = null;
                isTouchDead = false;
            }
        }
    }

    /**
     * Draws the story one character at a time from x 3, clipped to the band from y 20 to 188, then
     * raises it by 2 px.
     */
    private static void paintStoryText(Graphics g) {
        clearScreen(g, 0);
        g.setColor(16777215);
        int x = 3;
        int y = storyY;
        g.setClip(0, 20, 176, 168);
        int length = storyText.length();
        Font defaultFont = Font.getDefaultFont();
        int borderWidth = 170 - defaultFont.charWidth('W');
        int spaceWidth = 170 - defaultFont.stringWidth("nhung");
        for (int i = 0; i < length; i++) {
            char currentChar = storyText.charAt(i);
            // A '|' is not drawn and starts a new line.
            if (currentChar != '|') {
                g.drawChar(currentChar, x, y, 0);
                // Each character is drawn before the width test, so the one that crosses the limit
                // stays on its line and the next character starts a new one.
                x += defaultFont.charWidth(currentChar);
                // Same break rule as drawWrappedString, with '|' as a forced break and a fixed 170
                // px line.
                if (x <= borderWidth && (currentChar != ' ' || x <= spaceWidth)) {
                    continue;
                }
            }
            x = 3;
            y += Font.getDefaultFont().getHeight();
        }
        storyY -= 2;
        // The y below the last line. updateStoryScreen ends the page once it goes negative.
        storyEndY = y;
        g.setClip(0, 0, 176, 208);
        g.drawString("K\u1ebft th\u00fac", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
        PanelRenderer.paintOverlay(g);
    }

    /**
     * Clears the death-timer state and puts the cursor on continue when a save exists, otherwise
     * on new game.
     */
    private static void startMainMenu() {
        timeInSecond = 0;
        isActiveKeyDownRespawn = false;
        isTouchDead = false;
        menuIndex = SaveGame.exists() ? 1 : 0;
        fadeAlpha = 128;
        backgroundImage = ImageUtil.loadImage("fengmian");
        PanelRenderer.reset();
        PanelRenderer.flags[15] = 1;
    }

    private static void endMainMenu() {
        backgroundImage = null;
        menuIndex = 0;
    }

    private static void updateMainMenu() {
        moveSelection(mainMenuItems.length);
        selectMainMenuItem(menuIndex);
    }

    /**
     * Shows only the selected item, between << and >>, over the background. Any pending message is
     * drawn on top.
     */
    private static void paintMainMenu(Graphics g) {
        clearScreen(g, 0);
        g.drawImage(backgroundImage, 0, 0, 0);
        PanelRenderer.paintOverlay(g);
        g.setColor(16764672);
        ImageUtil.drawText(g, "<< " + mainMenuItems[menuIndex] + " >>", 88, 188, Graphics.BOTTOM | Graphics.HCENTER,
                16777215, 10441728);
        if (noSaveMessage) {
            ImageUtil.drawDialog(g, noSaveText, null, null, 240895, 0);
        }
        if (confirmNewGame) {
            ImageUtil.drawDialog(g, newGameWarning, "X\u00e1c nh\u1eadn", "H\u1ee7y b\u1ecf", 13686171, 0);
        }
    }

    /**
     * Moves menuIndex with wraparound: any key in mask 5 goes back and any key in mask 10 goes
     * forward. Returns true only for a move back.
     */
    public static boolean moveSelection(int total) {
        if (Input.isPressed(5)) {
            if (menuIndex == 0) {
                menuIndex = total - 1;
            } else {
                menuIndex--;
            }
            // On maps 12 and 13 the pause menu's shop row, 0, is skipped. Going back onto it wraps
            // to the end, and going forward onto it moves on to 1.
            if (screen == 7 && (currentMap == 12 || currentMap == 13) && menuIndex == 0) {
                menuIndex = total - 1;
            }
            // Empty main-menu items are skipped in the direction of travel. Going back from 4
            // meets empty items 3 and 2, so the cursor lands on 1.
            while (screen == 2 && mainMenuItems[menuIndex].equals("")) {
                menuIndex--;
            }
            return true;
        }
        if (Input.isPressed(10)) {
            if (menuIndex == total - 1) {
                menuIndex = 0;
            } else {
                menuIndex++;
            }
            if (screen == 7 && (currentMap == 12 || currentMap == 13) && menuIndex == 0) {
                menuIndex = 1;
            }
            while (screen == 2 && mainMenuItems[menuIndex].equals("")) {
                menuIndex++;
            }
        }
        return false;
    }

    /**
     * Acts on the chosen main-menu item. Open messages take the input first.
     */
    public static void selectMainMenuItem(int code) {
        if (noSaveMessage) {
            if (Input.anyKeyPressed()) {
                noSaveMessage = false;
            }
            return;
        }
        if (confirmNewGame) {
            // Confirming the warning resets the game, deletes the save and starts story page 0.
            if (Input.isPressed(20480)) {
                resetGame();
                SaveGame.delete();
                storyIndex = 0;
                switchScreen(27);
            } else if (Input.isPressed(8192)) {
                confirmNewGame = false;
            }
            return;
        }
        if (Input.isPressed(20480)) {
            // New game and continue do nothing when isEmulatorRunning returns true and
            // isEmulatorBuild is set.
            if ((code == 0 || code == 1) && isEmulatorRunning() && isEmulatorBuild) {
                return;
            }
            switch (code) {
                case 0:
                    clearProgress();
                    resetGame();
                    introImage = null;
                    PanelRenderer.flags[15] = 0;
                    // With a save present, new game first asks before overwriting it.
                    if (SaveGame.exists()) {
                        confirmNewGame = true;
                    } else {
                        storyIndex = 0;
                        switchScreen(27);
                        // A payment request of kind 3 is made when a new game starts without a
                        // save.
                        SmsPayment.request((byte) 3, true);
                    }
                    return;
                case 1:
                    resetGame();
                    // Continue loads the save. loadMap then reloads whatever map currentMap holds
                    // after the load, and finishLoading in mode 1 restores the player.
                    if (SaveGame.load("EE_GAME", 1)) {
                        startMode = 1;
                        loadMap(currentMap);
                    } else {
                        noSaveMessage = true;
                    }
                    return;
                case 2:
                    openMainMenuLink();
                    break;
                case 3:
                    switchScreen(29);
                    break;
                case 4:
                    switchScreen(9);
                    break;
                case 5:
                    switchScreen(10);
                    break;
                case 6:
                    switchScreen(8);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens SmsPayment.urls[2], sleeping 300 ms before and 100 ms after; painting is blocked for
     * that time. Errors are ignored.
     */
    private static void openMainMenuLink() {
        try {
            Thread.sleep(300L);
            CMIDlet.instance.platformRequest(SmsPayment.urls[2]);
            Thread.sleep(100L);
        } catch (Exception e) {
        }
    }

    private static void startExitScreen() {
    }

    private static void endExitScreen() {
    }

    /**
     * On confirm, an exit screen reached from the pause menu first frees the map. With
     * SmsPayment.menuEnabled it goes to the link list, whose back key then exits because
     * previousScreen is 8. Otherwise exitPending closes the game on the next paint, after an
     * optional platform request.
     */
    private static void updateExitScreen() {
        if (Input.isPressed(20480)) {
            if (previousScreen == 7) {
                releaseMap(true);
            }
            if (SmsPayment.menuEnabled) {
                switchScreen(29);
            } else {
                exitPending = true;
                if (!skipExitLink) {
                    try {
                        Thread.sleep(200L);
                        CMIDlet.instance.platformRequest(SmsPayment.urls[6]);
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }
                }
            }
        } else if (Input.isPressed(8192)) {
            // Back returns to the screen the exit screen was opened from.
            switchScreen(previousScreen);
        }
    }

    private static void paintExitScreen(Graphics g) {
        clearScreen(g, 0);
        ImageUtil.drawText(g, "B\u1ea1n c\u00f3 mu\u1ed1n tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i kh\u00f4ng?", 88, 104,
                Graphics.BOTTOM | Graphics.HCENTER, 240895, -1);
        drawBottomBar(g, 20);
        drawBottomButtons(g, "X\u00e1c nh\u1eadn", "Quay l\u1ea1i", 240895, 0);
    }

    /**
     * Draws the soft-key labels in the bottom corners, their tops one text line above the bottom
     * edge. A null label is skipped.
     */
    public static void drawBottomButtons(Graphics g, String left, String right, int color, int outlineColor) {
        g.setClip(0, 0, 176, 208);
        if (left != null) {
            ImageUtil.drawText(g, left, 0, 208 - Style.lineHeight, Graphics.TOP | Graphics.LEFT, color, outlineColor);
        }
        if (right != null) {
            ImageUtil.drawText(g, right, 176, 208 - Style.lineHeight, Graphics.TOP | Graphics.RIGHT, color,
                    outlineColor);
        }
    }

    /**
     * Fills a full-width band, then restores the full-screen clip.
     */
    public static void fillArea(Graphics g, int color, int y, int h) {
        g.setClip(0, y, 176, h);
        g.setColor(color);
        g.fillRect(0, y, 176, h);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Draws black bands of height h at the top and bottom. Each band is edged toward the middle by
     * three lines whose colours shade from one to the next.
     */
    public static void drawBottomBar(Graphics g, int h) {
        fillArea(g, 0, 0, h);
        g.setColor(11387335);
        g.drawLine(0, h + 2, 176, h + 2);
        g.setColor(12897486);
        g.drawLine(0, h + 1, 176, h + 1);
        g.setColor(14279397);
        g.drawLine(0, h, 176, h);
        fillArea(g, 0, 208 - h, h);
        g.setColor(11387335);
        g.drawLine(0, 208 - h, 176, 208 - h);
        g.setColor(12897486);
        g.drawLine(0, 208 - h - 1, 176, 208 - h - 1);
        g.setColor(14279397);
        g.drawLine(0, 208 - h - 2, 176, 208 - h - 2);
    }

    private static void startLoaderThread() {
        new LoaderThread().start();
    }

    /**
     * Starts a straight camera glide from the current view centre to cameraDest. Positions are in
     * 24.8 fixed point; since + binds tighter than <<, (Camera.x + 88) << 8 is the view centre.
     */
    private static void startCameraMove() {
        cameraX = Camera.x + 88 << 8;
        cameraY = Camera.y + 104 << 8;
        int angle = ImageUtil.atan2(cameraDestX - cameraX, cameraDestY - cameraY);
        cameraStepX = ImageUtil.scaleCos(cameraSpeed, angle);
        cameraStepY = ImageUtil.scaleSin(cameraSpeed, angle);
        if (cameraSpeed <= 0) {
            cameraSpeed = 1280;
        }
        // Frames needed are the distance from ImageUtil.distance divided by pixels per frame. A
        // distance of 100 at speed 1280, 5 px a frame, takes 20 frames.
        cameraRemain = ImageUtil.distance(Math.abs(cameraX - cameraDestX) >> 8, Math.abs(cameraY - cameraDestY) >> 8)
                / (cameraSpeed >> 8);
    }

    private static void endCameraMove() {
    }

    /**
     * One frame of the glide: the camera moves by one step and the actors update. With no frames
     * left, the script screen takes over.
     */
    private void updateCameraFollow() {
        if (cameraRemain == 0) {
            switchScreen(16);
            return;
        }
        cameraRemain--;
        cameraX += cameraStepX;
        cameraY += cameraStepY;
        Camera.moveTo(cameraX >> 8, cameraY >> 8);
        updateActors();
    }

    private void paintTravel(Graphics g) {
        drawWorld(g);
    }

    /**
     * Prepares a freshly loaded map: an empty pool with no actor active, each actor's tile mask,
     * then the player, the camera and the tile map.
     */
    public static void initWorld() {
        // The shells must exist before resetActorLists, which writes to each of them.
        createActorShells();
        resetActorLists();
        for (int i = 0; i < GameData.actorCount; i++) {
            actorShell[i] = -1;
            getActorBounds(i, Actor.tmpBounds);
            actorMasks[i] = computeTileMask(Actor.tmpBounds);
        }
        Actor.frameCounter = 0;
        Camera.locked = false;
        PanelRenderer.reset();
        // resetActorLists leaves shell 0 at the head of the free list, and createActor's default
        // case keeps the Player there. Activating the player first is therefore what gives it
        // shell 0.
        activateActor(playerActorId, true);
        player.activate();
        ScriptEngine.paused = false;
        player.followCamera();
        Camera.update(false);
        ScriptEngine.eventCount = 0;
        ScriptEngine.cutsceneCount = 0;
        forceRefresh = true;
        PanelRenderer.scrollX = 0;
        PanelRenderer.scrollY = 0;
        Input.clear();
        // forceRefresh is true here, so the first tile update is a full one.
        tileMap.update(Camera.x, Camera.y, forceRefresh);
        System.gc();
        StatusMenu.player = player;
    }

    /**
     * Starting kit and 500 money, given only when play starts on map 0.
     */
    public static void giveStartingItems() {
        if (currentMap == 0) {
            Weapons.add(0, 0, 1);
            Weapons.add(0, 18, 1);
            Weapons.add(0, 22, 1);
            Weapons.upgrade(0);
            Weapons.upgrade(0);
            Weapons.upgrade(0);
            Weapons.add(1, 0, 3);
            Weapons.add(1, 3, 3);
            player.money = 500;
        }
    }

    /**
     * Runs once per load, when both the shown percentage and loadStep have reached 100. Mode 0
     * sets up a new game, mode 1 restores the save and mode 2 arrives from changeMap. All modes
     * then reset type-2 switches and the panels.
     */
    public static void finishLoading() {
        resetMapTitle();
        switch (startMode) {
            case 0:
                switchScreen(4);
                // A new game discards every grid board before loading the current map's board.
                for (int i = 0; i < GridBoard.grids.length; i++) {
                    GridBoard.grids[i] = null;
                }
                GridBoard.loadLevel(currentMap);
                initWorld();
                player.startNewGame();
                giveStartingItems();
                Enemy.bossEnabled = true;
                Portal.maxReached = 0;
                Portal.target = 0;
                for (int i = 0; i < Portal.visited.length; i++) {
                    Portal.visited[i] = false;
                }
                resetPortals = true;
                break;
            case 1:
                GridBoard.loadLevel(currentMap);
                initWorld();
                // Continuing copies the saved player, its state and its exact position. The camera
                // is then placed on the player before kept actors are restored.
                player.copyFrom(SaveGame.player);
                player.changeState(SaveGame.playerState, false);
                player.posX = SaveGame.player.posX;
                player.posY = SaveGame.player.posY;
                player.followCamera();
                Camera.update(false);
                restorePersistentActors(currentMap);
                switchScreen(4);
                break;
            case 2:
                GridBoard.loadLevel(currentMap);
                initWorld();
                // An arrival keeps the player's state from property 37, places the player at the
                // spawn point and turns it to the stored direction.
                player.changeState(player.properties[37], false);
                player.setPosition(spawnX, spawnY);
                player.turnTo(player.directionFromCode(spawnDirection));
                player.setAnimation(0, -1, true);
                // Actors around the spawn point are activated before the kept states are applied.
                updateActorStates();
                restorePersistentActors(currentMap);
                player.followCamera();
                Camera.update(false);
                resetPortals = true;
                Enemy.bossEnabled = true;
                // An arrival with a cutscene goes to the script screen instead of play.
                if (spawnCutscene) {
                    switchScreen(16);
                    break;
                }
                switchScreen(4);
                break;
            default:
                break;
        }
        Weapons.refresh();
        // Switches of type 2 are set back to 0 on every map load.
        for (int j = 0; j < ScriptEngine.switches.length; j++) {
            if (ScriptEngine.switchTypes[j] == 2) {
                ScriptEngine.switches[j] = 0;
            }
        }
        PanelRenderer.setMode(1, 1);
        Input.clear();
        Camera.update(false);
        PanelRenderer.reset();
        // For maps up to 11, maxReached is raised to at least currentMap - 3, so arriving on map 7
        // makes it at least 4.
        if (currentMap <= 11) {
            Portal.maxReached = Portal.maxReached < currentMap - 3 ? currentMap - 3 : Portal.maxReached;
        }
    }

    /**
     * Starts both counters at 0 and picks one of the tip pairs at random.
     */
    private static void startLoadingScreen() {
        loadStep = 0;
        loadProgress = 0;
        loadingImage = ImageUtil.loadImage("Loading");
        tipIndex = ImageUtil.random(0, loadingTips.length / 2 - 1);
        Portal.hintShown = false;
    }

    private static void endLoadingScreen() {
        PanelRenderer.release();
        loadingImage = null;
    }

    private static void updateLoadingScreen() {
        // The loader thread starts on this screen's first update, not in switchScreen: a door
        // changes the map inside the actor loop, whose rest must not find the old map freed.
        if (loadProgress == 0) {
            startLoaderThread();
        }
        loadProgress++;
        loadProgress = Math.min(100, loadProgress);
        // Both counters must reach 100: the loader's step count and the shown percentage.
        if (loadProgress >= 100 && loadStep >= 100) {
            loadProgress = 0;
            finishLoading();
            // A bought reveal is applied once finishLoading has loaded this map's GridBoard.
            if (SmsPayment.mapPurchased[currentMap]) {
                GridBoard.revealAll();
            }
        }
    }

    private static void paintLoadingScreen(Graphics g) {
        clearScreen(g, 0);
        ImageUtil.drawText(g, "Loading " + loadProgress + "%", 88, 178, Graphics.BOTTOM | Graphics.HCENTER, 16764672,
                9262607);
    }

    /**
     * Draws the percentage, then one tip wrapped to 180 px under a heading.
     */
    private static void paintLoadingTip(Graphics g) {
        paintLoadingScreen(g);
        g.setColor(16777215);
        g.drawString("Ch\u00fa \u00fd:", 88, 30, Graphics.TOP | Graphics.HCENTER);
        drawWrappedString(g, loadingTips[tipIndex * 2] + " " + loadingTips[tipIndex * 2 + 1],
                Graphics.TOP | Graphics.HCENTER, 88, 55, 180);
    }

    /**
     * Draws str in lines of at most w px and returns the y below the last line. A line ends after
     * the character that takes its width past w minus the width of 'W', after a space past w minus
     * the width of "nhung", or at the last character. The breaking character stays on its line,
     * and y moves down by the font height per line.
     */
    public static int drawWrappedString(Graphics g, String str, int anchor, int x, int y, int w) {
        Font f = g.getFont();
        int lastIndex = 0;
        int strLen = str.length() - 1;
        int lineWidth = 0;
        int spaceWidth = w - f.stringWidth("nhung");
        int borderWidth = w - f.charWidth('W');
        for (int i = 0; i <= strLen; i++) {
            char currentChar = str.charAt(i);
            lineWidth += f.charWidth(currentChar);
            if (lineWidth > borderWidth || currentChar == ' ' && lineWidth > spaceWidth || i == strLen) {
                g.drawSubstring(str, lastIndex, i - lastIndex + 1, x, y, anchor);
                y += f.getHeight();
                lineWidth = 0;
                lastIndex = i + 1;
            }
        }
        return y;
    }

    /**
     * Splits the first help text into 146 px lines only once and keeps them, then shows page 0.
     */
    public static void startHelpScreen() {
        if (textLines == null) {
            textLines = ImageUtil.splitLines(helpTexts[0], Style.normalFont, 146);
        }
        pageIndex = 0;
    }

    public static void updateHelpScreen() {
        // Key bit 4096 opens SmsPayment.urls[4], sleeping before and after the request.
        if (Input.isPressed(4096)) {
            try {
                Thread.sleep(300L);
                CMIDlet.instance.platformRequest(SmsPayment.urls[4]);
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
        if (Input.isPressed(8192)) {
            switchScreen(previousScreen);
        }
        // Bit 8 turns to the next page and bit 4 to the previous one, both stopping at the ends.
        if (Input.isPressed(8)) {
            if (pageIndex < pageCount - 1) {
                pageIndex++;
            }
        } else if (Input.isPressed(4) && pageIndex > 0) {
            pageIndex--;
        }
    }

    public static void paintHelpScreen(Graphics g) {
        clearScreen(g, 0);
        paintHelpPage(g);
        g.setClip(0, 0, 176, 208);
        g.setColor(16777215);
        if (showLink) {
            g.drawString(Style.linkLabel, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
        }
        g.drawString("Quay l\u1ea1i", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Shows seven lines per page. pageCount is (lines - 1) / 7 + 1, so 15 lines make 3 pages; an
     * out-of-range index is wrapped back into range.
     */
    private static void paintHelpPage(Graphics g) {
        pageCount = (textLines.length - 1) / 7 + 1;
        if (pageIndex >= pageCount || pageIndex < 0) {
            pageIndex = (pageIndex + pageCount) % pageCount;
        }
        int first = pageIndex * 7;
        for (int i = 0; i < 7 && first + i < textLines.length; i++) {
            ImageUtil.drawText(g, textLines[first + i], 88, 30 + (Style.lineHeight + 3) * i,
                    Graphics.BOTTOM | Graphics.HCENTER, 16764672, -1);
        }
        // An arrow shows only when there is a page in that direction.
        if (pageIndex != 0) {
            ImageUtil.drawText(g, "<<", 73, 183, Graphics.TOP | Graphics.HCENTER, 16764672, -1);
        }
        if (pageIndex != pageCount - 1) {
            ImageUtil.drawText(g, ">>", 103, 183, Graphics.TOP | Graphics.HCENTER, 16764672, -1);
        }
    }

    /**
     * Splits the first about text into 166 px lines.
     */
    public static void startAboutScreen() {
        textLines = ImageUtil.splitLines(aboutTexts[0], Style.normalFont, 166);
    }

    public static void endAboutScreen() {
        textLines = null;
    }

    public static void updateAboutScreen() {
        // The counter rises by 2 per update and the paint moves the text by twice the counter, so
        // the text rises 4 px per frame.
        frameTick += 2;
        if (Input.isPressed(8192)) {
            switchScreen(previousScreen);
        }
    }

    public static void paintAboutScreen(Graphics g) {
        clearScreen(g, 0);
        if (textLines != null) {
            // Lines are bottom-anchored from 208 - frameTick * 2, so the text enters from the
            // bottom edge.
            ImageUtil.drawLines(textLines, 88, 208 - frameTick * 2, 16764672, -1, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // Once the offset has passed the screen height plus 20 px per line, the scroll starts
        // again from the bottom.
        if (frameTick * 2 - 208 >= textLines.length * 20) {
            frameTick = 0;
        }
        drawBottomButtons(g, "", Style.softKeys[1], 16764672, 0);
    }

    /**
     * On maps 12 and 13 the shop row is hidden, so the cursor starts on 1.
     */
    public static void startPauseMenu() {
        if (currentMap != 12 && currentMap != 13) {
            menuIndex = 0;
        } else {
            menuIndex = 1;
        }
    }

    public static void endPauseMenu() {
        menuIndex = 0;
    }

    /**
     * Up and down move the shop cursor without wrapping, and back returns to the pause menu.
     */
    public static void updateShopScreen() {
        if (Input.isPressed(1) && shopIndex > 0) {
            shopIndex--;
        }
        if (Input.isPressed(2) && shopIndex < shopItems.length - 1) {
            shopIndex++;
        }
        if (Input.isPressed(20480)) {
            if (shopIndex == 0) {
                SmsPayment.request((byte) 1, false);
            } else if (shopIndex == 1) {
                SmsPayment.request((byte) 2, false);
            } else if (!SmsPayment.mapPurchased[currentMap]) {
                SmsPayment.request((byte) 6, false);
            } else {
                switchScreen(31);
            }
        }
        if (Input.isPressed(8192)) {
            switchScreen(7);
        }
    }

    /**
     * Paints the frozen scene under a dim fill and a panel, draws every row in one colour, then
     * draws the selected row again in white on top.
     */
    public static void paintShopScreen(Graphics g) {
        paintScene(g);
        g.setClip(0, 0, 176, 208);
        ImageUtil.fillAlpha(g, 0, 0, 176, 208, 1614823488);
        PanelRenderer.fillPanel(g, 8, 34, 160, 120, 0x80000000, 0);
        for (int i = 0; i < shopItems.length; i++) {
            ImageUtil.drawText(g, shopItems[i], 88, 69 + (Style.lineHeight + 5) * i, Graphics.TOP | Graphics.HCENTER,
                    16764672, 9262607);
        }
        ImageUtil.drawText(g, shopItems[shopIndex], 88, 69 + (Style.lineHeight + 5) * shopIndex,
                Graphics.TOP | Graphics.HCENTER, 16777215, 10441728);
        g.drawString("X\u00e1c nh\u1eadn", 0, 208, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Quay l\u1ea1i", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Drives the pause menu: shop, resume, help, and quitting to the main menu, which frees
     * everything first. Back resumes play on screen 4.
     */
    public static void updatePauseMenu() {
        moveSelection(pauseMenuItems.length);
        if (Input.isPressed(20480)) {
            switch (menuIndex) {
                case 0:
                    switchScreen(30);
                    break;
                case 1:
                    // Resume returns to the game or script screen the menu was opened from. After
                    // a detour through the shop or help, previousScreen holds that screen instead,
                    // so play resumes on screen 4.
                    if (previousScreen != 4 && previousScreen != 16) {
                        switchScreen(4);
                        break;
                    }
                    switchScreen(previousScreen);
                    break;
                case 2:
                    switchScreen(9);
                    break;
                case 3:
                    releaseMap(true);
                    switchScreen(2);
                    break;
                default:
                    break;
            }
        } else if (Input.isPressed(8192)) {
            switchScreen(4);
        }
    }

    public static void paintPauseMenu(Graphics g) {
        paintScene(g);
        g.setClip(0, 0, 176, 208);
        ImageUtil.fillAlpha(g, 0, 0, 176, 208, 1614823488);
        PanelRenderer.fillPanel(g, 8, 14, 160, 180, 0x80000000, 0);
        if (currentMap != 12 && currentMap != 13) {
            for (int i = 0; i < pauseMenuItems.length; i++) {
                ImageUtil.drawText(g, pauseMenuItems[i], 88, 52 + (Style.lineHeight + 5) * i,
                        Graphics.TOP | Graphics.HCENTER, 16764672, 9262607);
            }
            ImageUtil.drawText(g, pauseMenuItems[menuIndex], 88, 52 + (Style.lineHeight + 5) * menuIndex,
                    Graphics.TOP | Graphics.HCENTER, 16777215, 10441728);
            return;
        }
        // On maps 12 and 13 the rows start at 1 but keep their positions, so row 0's slot stays
        // blank.
        for (int i = 1; i < pauseMenuItems.length; i++) {
            ImageUtil.drawText(g, pauseMenuItems[i], 88, 52 + (Style.lineHeight + 5) * i,
                    Graphics.TOP | Graphics.HCENTER, 16764672, 9262607);
        }
        ImageUtil.drawText(g, pauseMenuItems[menuIndex], 88, 52 + (Style.lineHeight + 5) * menuIndex,
                Graphics.TOP | Graphics.HCENTER, 16777215, 10441728);
    }

    private static void updatePurchasedScreen() {
        if (Input.isPressed(8192)) {
            switchScreen(previousScreen);
        }
    }

    private static void paintPurchasedScreen(Graphics g) {
        paintScene(g);
        g.setClip(0, 0, 176, 208);
        ImageUtil.fillAlpha(g, 0, 0, 176, 208, 1614823488);
        PanelRenderer.fillPanel(g, 8, 64, 160, 120, 0x80000000, 0);
        ImageUtil.drawText(g, "\u0110\u00e3 mua th\u0103m d\u00f2 b\u1ea3n \u0111\u1ed3!", 88, 104,
                Graphics.TOP | Graphics.HCENTER, 16777215, 10441728);
        g.drawString("Quay l\u1ea1i", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Any key after death returns to the main menu.
     */
    private static void updateDeathScreen() {
        if (Input.anyKeyPressed()) {
            switchScreen(2);
        }
    }

    private static void paintDeathScreen(Graphics g) {
        clearScreen(g, 0);
        ImageUtil.drawText(g, "B\u1ea1n \u0111\u00e3 t\u1eed vong", 88, 104, Graphics.BOTTOM | Graphics.HCENTER,
                16764672, 9262607);
    }

    /**
     * Puts the cursor on 0 when sound is on and on 1 when it is off.
     */
    private static void startSoundSettings() {
        if (SoundPlayer.enabled) {
            menuIndex = 0;
        } else {
            menuIndex = 1;
        }
    }

    /**
     * Confirm applies the choice, turning sound on for row 0 and off otherwise. Both confirm and
     * back return to the previous screen.
     */
    private static void updateSoundSettings() {
        moveSelection(SoundMenu.options.length);
        if (Input.isPressed(20480)) {
            if (menuIndex == 0) {
                SoundPlayer.enabled = true;
                SoundPlayer.play(0);
            } else {
                SoundPlayer.enabled = false;
                SoundPlayer.stop();
            }
            switchScreen(previousScreen);
        } else if (Input.isPressed(8192)) {
            switchScreen(previousScreen);
        }
    }

    private static void paintSoundSettings(Graphics g) {
        clearScreen(g, 0);
        for (int i = 0; i < SoundMenu.options.length; i++) {
            ImageUtil.drawText(g, SoundMenu.options[i], 88, 69 + (Style.lineHeight + 5) * i,
                    Graphics.TOP | Graphics.HCENTER, 16764672, -1);
        }
        ImageUtil.drawText(g, SoundMenu.options[menuIndex], 88, 69 + (Style.lineHeight + 5) * menuIndex,
                Graphics.TOP | Graphics.HCENTER, 16777215, 10441728);
        drawBottomButtons(g, "X\u00e1c nh\u1eadn", "H\u1ee7y b\u1ecf", 16764672, -1);
    }

    /**
     * Runs on the first frame of screen 22 and leaves it in the same frame: it turns sound off,
     * drops the prompt pictures and opens the main menu.
     */
    private static void updateSoundPrompt() {
        soundPromptImage = null;
        yesImage = null;
        noImage = null;
        SoundPlayer.enabled = false;
        switchScreen(2);
        if (!SaveGame.exists()) {
            menuIndex = 0;
        }
    }

    /**
     * Loads the prompt pictures on first use, then shows the question under the centred picture,
     * with yes and no images in the bottom corners.
     */
    private static void paintSoundPrompt(Graphics g) {
        clearScreen(g, 0);
        if (soundPromptImage == null) {
            soundPromptImage = ImageUtil.loadImage("ifm");
            yesImage = ImageUtil.loadImage("Yes");
            noImage = ImageUtil.loadImage("no");
        }
        g.setColor(16764672);
        g.drawImage(soundPromptImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
        g.drawString("C\u00f3 b\u1eadt \u00e2m thanh hay kh\u00f4ng?", 88, 104 + soundPromptImage.getHeight() / 2 + 10,
                Graphics.TOP | Graphics.HCENTER);
        g.drawImage(yesImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(noImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Rebuilds the sprite data from GameData.sprites. It is called on entering play and whenever
     * the status overlay is painted.
     */
    public static void refreshAnimations() {
        AnimationLoader.refresh(GameData.sprites);
    }

    private static void endGameScreen() {
    }

    private static void updateWorld() {
        // Taken before updateActors, so a script that starts during this update cannot be skipped
        // by the same frame's key press.
        boolean scriptRunning = scriptRegion >= 0;
        updateActors();
        // While the player flags a pending payment, a request of kind 0 is made every frame.
        if (Player.paymentPending) {
            SmsPayment.request((byte) 0, false);
        }
        checkSkipScript(scriptRunning);
    }

    private static void updateGameScreen() {
        updateWorld();
        // The pause and status menus open only while the player's stats[0] is above 0, and the
        // status menu also needs the canvas to be shown. Bit 16 opens the map grid screen.
        if (Input.isPressed(4096) && player.stats[0] > 0) {
            switchScreen(7);
        } else if (Input.isPressed(8192) && player.stats[0] > 0 && !hidden) {
            switchScreen(20);
            StatusMenu.open(0);
            StatusMenu.cursor = 0;
            Input.clear();
        } else if (Input.isPressed(16)) {
            switchScreen(26);
        }
        // Portal.target selects map target + 3 and a destination tile pair, and the spawn point is
        // that tile's centre. Target 2 leads to map 5 at tile destinations[4], destinations[5]. A
        // target on the current map only clears the trigger.
        if (Portal.triggered) {
            Camera.locked = false;
            int targetMap = Portal.target + 3;
            int tileX = Portal.destinations[Portal.target * 2];
            int tileY = Portal.destinations[Portal.target * 2 + 1];
            int spawnPosX = tileX * 16 + 8;
            int spawnPosY = tileY * 16 + 8;
            Input.clear();
            if (targetMap != currentMap) {
                changeMap(targetMap, spawnPosX, spawnPosY, player.getDirection(), false);
                return;
            }
            Portal.triggered = false;
        }
    }

    /**
     * Draws the world, then the two soft-key pictures, loading them on first use.
     */
    private static void paintGameScreen(Graphics g) {
        drawWorld(g);
        if (systemImage == null) {
            systemImage = ImageUtil.loadImage("system");
        }
        if (menuImage == null) {
            menuImage = ImageUtil.loadImage("menu");
        }
        g.drawImage(systemImage, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(menuImage, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Formats milliseconds as hours, minutes and seconds, leaving out zero hours and zero minutes.
     * Parts are joined without a space, so 125000 gives "2 phút5 giây".
     */
    private static String getTimeString(long gameTime) {
        String time = "";
        long seconds = gameTime / 1000L;
        if (seconds / 3600L > 0L) {
            time = time + seconds / 3600L + " gi\u1edd";
            seconds %= 3600L;
        }
        if (seconds / 60L > 0L) {
            time = time + seconds / 60L + " ph\u00fat";
            seconds %= 60L;
        }
        return time + seconds + " gi\u00e2y";
    }

    /**
     * Draws the HUD: four bars scaled to their values and the two levels as digit pictures.
     */
    private static void paintHud(Graphics g) {
        if (hudImage == null) {
            hudImage = ImageUtil.loadImage("UI2");
        }
        if (levelDigits == null) {
            levelDigits = ImageUtil.loadImage("lvnum");
        }
        g.drawImage(hudImage, 0, 0, 0);
        int hpX = 38;
        int hpY = 11;
        int hpWidth = 46;
        int hpHeight = 4;
        int mpX = 90;
        int mpY = 11;
        int mpWidth = 46;
        int mpHeight = 4;
        int expX = 37;
        int expY = 18;
        int expWidth = 47;
        int expHeight = 3;
        int weaponX = 90;
        int weaponY = 18;
        int weaponWidth = 46;
        int weaponHeight = 3;
        g.setColor(16711680);
        // Bar widths are value * width / maximum, so 30 of 120 HP fills 30 * 46 / 120 = 11 px.
        g.fillRect(hpX, hpY, player.stats[0] * hpWidth / player.stats[1], hpHeight);
        g.setColor(255);
        g.fillRect(mpX, mpY, player.stats[2] * mpWidth / player.stats[3], mpHeight);
        g.setColor(2542179);
        g.fillRect(expX, expY, expWidth * player.stats[35] / player.properties[11], expHeight);
        g.setColor(15380272);
        // Weapon experience fills against a total of level * 10.
        g.fillRect(weaponX, weaponY, weaponWidth * Weapons.slots[0].exp / (Weapons.slots[0].level * 10), weaponHeight);
        int levelPlayer = player.stats[19];
        int weaponLevel = Weapons.slots[0].level;
        int x = 117;
        int y = 26;
        // Digits are drawn from the last one leftward, 5 px apart, using 4 by 5 glyphs at x digit
        // * 5. Weapon digits come from row y 5 of the strip and player digits from row 0. A level
        // of 0 draws nothing.
        for (; weaponLevel > 0; weaponLevel /= 10) {
            int digit = weaponLevel % 10;
            g.drawRegion(levelDigits, digit * 5, 5, 4, 5, 0, x, y, 0);
            x -= 5;
        }
        int levelX = 61;
        for (; levelPlayer > 0; levelPlayer /= 10) {
            int digit = levelPlayer % 10;
            g.drawRegion(levelDigits, digit * 5, 0, 4, 5, 0, levelX, y, 0);
            levelX -= 5;
        }
    }

    /**
     * Paints a play frame in this order: the scene, an optional status overlay, panel overlays,
     * effects and panels, then the death countdown and the charge bar on top.
     */
    public static final void drawWorld(Graphics g) {
        clearScreen(g, 0);
        PanelRenderer.update();
        paintScene(g);
        if (showStatusOverlay) {
            paintStatusScreen(g);
            refreshAnimations();
            g.setClip(0, 0, 176, 208);
        }
        PanelRenderer.paintOverlay(g);
        Effects.paint(g);
        PanelRenderer.paint(g);
        if (isTouchDead) {
            g.setClip(0, 0, 176, 208);
            g.setColor(16777215);
            // timeInSecond holds milliseconds: getTimeString divides it by 1000, and each frame
            // subtracts 50, matching the 50 ms frame, so the countdown runs in real time. It halts
            // while isActiveKeyDownRespawn is set. Below zero it leads to the death screen, 23.
            g.drawString(getTimeString(timeInSecond), 88, 60, Graphics.BOTTOM | Graphics.HCENTER);
            if (!isActiveKeyDownRespawn) {
                timeInSecond -= 50;
            }
            if (timeInSecond < 0) {
                isTouchDead = false;
                switchScreen(23);
            }
        }
        // The charge bar sits 24 px left of and 65 px above the player on screen. Its fill is 40 *
        // charge / 15, so a charge of 6 fills 16 px.
        if (Player.showCharge) {
            int barX = (player.posX >> 8) - Camera.view[0];
            int barY = (player.posY >> 8) - Camera.view[1];
            barX -= 24;
            barY -= 65;
            g.setColor(15263865);
            g.drawRoundRect(barX, barY, 41, 5, 2, 2);
            g.setColor(16711680);
            g.fillRect(barX + 1, barY + 1, 40, 4);
            g.setColor(16777215);
            g.fillRect(barX + 1, barY + 1, 40 * Player.charge / 15, 4);
        }
    }

    /**
     * Screen 19 plays a script: actor states first, then one script step, then the tile map.
     */
    private void updateScriptScreen() {
        updateActorStates();
        stepScript();
        tileMap.update(Camera.x, Camera.y, forceRefresh);
        forceRefresh = false;
    }

    private void paintScriptScreen(Graphics g) {
        drawWorld(g);
    }

    /**
     * Opens a cutscene question with the text, marks and options for cutsceneId. It opens a 156 by
     * 52 dialog window 10 px above the bottom and a 126 px choice window centred on y 104, with
     * three rows when there are three or more options and two otherwise.
     */
    private static void startCutsceneScreen() {
        cutsceneText = GameData.dialogTexts[cutsceneId];
        cutsceneMarks = GameData.dialogMarks[cutsceneId];
        choiceTexts = GameData.dialogOptions[cutsceneId];
        choiceData = GameData.dialogOptionData[cutsceneId];
        pageStart = 0;
        pageEnd = cutsceneText.length();
        if (choiceTexts.length >= 3) {
            setupChoices((byte) 3, (byte) choiceTexts.length);
        } else {
            setupChoices((byte) 2, (byte) choiceTexts.length);
        }
        int dx = 156;
        int dy = 52;
        int x = 10;
        int y = 208 - dy - 10;
        PanelRenderer.dialogWindow = PanelRenderer.openWindow(x, y, dx, dy, 6, PanelRenderer.windowColor, 3);
        dialogBox = new int[]{0, x, y, dx, dy};
        int choiceWidth = 126;
        // The height is three lines plus 8, at least 41, minus 15. With a 14 px font that gives 50
        // - 15 = 35 px, at y 87.
        int choiceHeight = Math.max(currentGraphics.getFont().getHeight() * 3 + 8, 41) - 15;
        int choiceX = 20;
        int choiceY = 104 - choiceHeight / 2;
        PanelRenderer.choiceWindow = PanelRenderer.openWindow(choiceX, choiceY, choiceWidth, choiceHeight, 6,
                PanelRenderer.windowColor, 3);
        choiceBox = new int[]{0, choiceX, choiceY, choiceWidth, choiceHeight};
        Input.clear();
        choiceIndex = 0;
    }

    private static void endCutsceneScreen() {
        Input.clear();
        PanelRenderer.closeWindow(PanelRenderer.dialogWindow);
        PanelRenderer.closeWindow(PanelRenderer.choiceWindow);
    }

    private static void setupChoices(byte option, byte max) {
        visibleChoices = option;
        choiceTotal = max;
        choiceIndex = 0;
        choiceScroll = 0;
    }

    /**
     * While the window is open, moves the option cursor and turns the text pages. Key bit 16384
     * stores the pick and returns to the script screen.
     */
    private static void updateCutsceneScreen() {
        tickActors();
        if (!PanelRenderer.windowOpen) {
            return;
        }
        if (Input.isPressed(1)) {
            choiceIndex--;
            if (choiceIndex < choiceScroll) {
                choiceScroll--;
            }
            // Going up past the first option wraps to the last one and scrolls to the final
            // window.
            if (choiceIndex == -1) {
                choiceIndex = choiceTexts.length - 1;
                choiceScroll = (byte) (choiceTotal - visibleChoices);
            }
            Input.clear();
        } else if (Input.isPressed(2)) {
            choiceIndex++;
            // Going down past the window scrolls it: with 5 options and 3 shown, moving from 2 to
            // 3 sets choiceScroll to 1.
            if (choiceIndex >= visibleChoices && choiceIndex <= choiceTotal && choiceScroll + visibleChoices < choiceTotal) {
                choiceScroll++;
            }
            if (choiceIndex == choiceTexts.length) {
                choiceIndex = 0;
                choiceScroll = 0;
            }
            Input.clear();
        }
        // Bit 8 shows the next page, or the first page again after the last one.
        if (Input.isPressed(8)) {
            if (pageEnd == cutsceneText.length()) {
                pageStart = 0;
                pageEnd = cutsceneText.length();
            } else {
                previousPageStart = pageStart;
                pageStart = pageEnd;
                pageEnd = cutsceneText.length();
            }
            Input.clear();
        }
        if (Input.isPressed(16384) && choiceIndex != -1) {
            GameData.choices[cutsceneId] = choiceIndex;
            switchScreen(16);
            Input.clear();
        }
    }

    private static void paintCutsceneScreen(Graphics g) {
        drawWorld(g);
        if (PanelRenderer.windowOpen) {
            drawCutsceneText(g, cutsceneText, cutsceneMarks, 4, dialogBox, 65535);
            drawChoices(g, choiceBox, 16777215, 0);
        }
    }

    /**
     * Draws the visible option rows one text line apart, with the selected one in 65535.
     */
    private static void drawChoices(Graphics g, int[] box, int color, int outlineColor) {
        int px = box[1];
        int py = box[2] + 3;
        int pw = box[3];
        int lineHeight = Style.lineHeight;
        for (int i = choiceScroll; i < visibleChoices + choiceScroll; i++) {
            if (choiceIndex == i) {
                ImageUtil.drawTextBox(g, choiceTexts[i], px, py + lineHeight * (i - choiceScroll), pw, Style.lineHeight,
                        65535, outlineColor);
            } else {
                ImageUtil.drawTextBox(g, choiceTexts[i], px, py + lineHeight * (i - choiceScroll), pw, Style.lineHeight,
                        color, outlineColor);
            }
        }
    }

    /**
     * Draws the characters from pageStart to pageEnd, applying every mark whose index matches the
     * character, and wraps when a character would pass the right edge. maxLines limits a page, and
     * pageEnd is moved to where the text stops.
     */
    private static void drawCutsceneText(Graphics g, String s, short[] marks, int maxLines, int[] box,
            int color) {
        int px = box[1];
        int py = box[2] + 3;
        int numLine = 0;
        g.setColor(textColor);
        g.setFont(Style.normalFont);
        for (int i = pageStart; i < pageEnd; i++) {
            boolean newLine = false;
            int mark = 0;
            for (int j = 0; j < marks.length / 3; j++) {
                if (i == marks[mark]) {
                    switch (marks[mark + 1]) {
                        case 0:
                            newLine = true;
                            break;
                        case 1:
                            break;
                        case 2: {
                            short style = marks[mark + 2];
                            g.setColor(getMarkColor(style));
                            g.setFont(getMarkFont(style));
                            break;
                        }
                        case 3:
                            g.setColor(getMarkColor(0));
                            g.setFont(getMarkFont(0));
                            break;
                        default:
                            System.out.println("matchDialogSign():no match the dialog text sign = " + marks[j + 1]);
                            break;
                    }
                }
                mark += 3;
            }
            char currentChar = s.charAt(i);
            if (newLine || px + g.getFont().charWidth(currentChar) > box[1] + box[3]) {
                numLine++;
                px = box[1];
                py += Style.lineHeight;
                if (numLine >= maxLines) {
                    pageEnd = i;
                    continue;
                }
            }
            lastColor = g.getColor();
            // A non-negative colour draws the character four times, offset by 1 px, as an outline
            // before the glyph itself.
            if (color >= 0) {
                g.setColor(color);
                g.drawChar(currentChar, px + 1, py, Graphics.TOP | Graphics.LEFT);
                g.drawChar(currentChar, px - 1, py, Graphics.TOP | Graphics.LEFT);
                g.drawChar(currentChar, px, py + 1, Graphics.TOP | Graphics.LEFT);
                g.drawChar(currentChar, px, py - 1, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(lastColor);
            g.drawChar(currentChar, px, py, Graphics.TOP | Graphics.LEFT);
            px += g.getFont().charWidth(currentChar);
            if (i == s.length() - 1) {
                pageEnd = s.length();
            }
        }
    }

    /**
     * Creates the portrait at y 152 and x 30, or x 136 when dialogSide is 1. It is made only if
     * none exists, so endDialogScreen must release the old one before a new one can be made.
     */
    public static void loadPortrait(int frame) {
        if (frame != -1 && GameData.portraitId >= 0) {
            int x = 30;
            int y = 152;
            if (dialogSide == 1) {
                x = 136;
            }
            if (portrait == null) {
                portrait = new AnimPlayer(GameData.animations[GameData.portraitId], x, y, frame);
            }
        }
    }

    /**
     * Opens a dialog: speaker, text and marks by id, then a window by type. Types 0, 2 and 3 use
     * 176 by 42 at y 152, just above the bottom; type 1 uses 176 by 65 centred on y 84, which puts
     * it at y 52.
     */
    private static void startDialogScreen() {
        dialogActor = ScriptEngine.findActor(dialogActorId);
        dialogText = ScriptEngine.texts[dialogTextId];
        textMarks = ScriptEngine.textMarks[dialogTextId];
        markCount = textMarks.length / 3;
        loadPortrait(dialogFrame);
        pageStart = 0;
        pageEnd = dialogText.length();
        textColor = 16777215;
        switch (dialogType) {
            case 0:
            case 2:
            case 3: {
                int dx = 176;
                int dy = 42;
                int x = 0;
                int y = 208 - dy - 10 - 4;
                PanelRenderer.dialogWindow = PanelRenderer.openWindow(x, y, dx, dy, 6, PanelRenderer.windowColor, 3);
                dialogBox = new int[]{0, x, y, dx, dy};
                break;
            }
            case 1: {
                int dx = 176;
                int dy = 65;
                int x = 0;
                int y = 84 - dy / 2;
                PanelRenderer.dialogWindow = PanelRenderer.openWindow(x, y, dx, dy, 6, PanelRenderer.windowColor, 3);
                dialogBox = new int[]{0, x, y, dx, dy};
                break;
            }
            default:
                break;
        }
    }

    /**
     * Drops all dialog state and releases the portrait, so the next dialog creates its own.
     */
    private static void endDialogScreen() {
        dialogActor = null;
        dialogText = null;
        markCount = 0;
        textMarks = null;
        lineOffsets = null;
        dialogBox = null;
        choiceLayout = null;
        if (portrait != null) {
            portrait.release();
            portrait = null;
        }
    }

    /**
     * Ticks every active actor. iterNext is read before each tick in case the tick frees that
     * shell.
     */
    public static void tickActors() {
        for (int id = firstActive; id >= 0; id = iterNext) {
            iterNext = nextActor[id];
            actors[id].tick();
        }
    }

    /**
     * Advances the dialog. Type 2 presses for the player: on the 19th frame without a press it
     * sets bit 0x4000 in Input.keys, which the check below reads as a press.
     */
    private static void updateDialogScreen() {
        tickActors();
        if (!PanelRenderer.windowOpen) {
            return;
        }
        switch (dialogType) {
            case 2:
                if (Input.isPressed(16384)) {
                    autoTimer = 0;
                    break;
                }
                autoTimer++;
                if (autoTimer <= 18) {
                    break;
                }
                autoTimer = 0;
                Input.keys |= 0x4000;
                break;
            default:
                break;
        }
        // At the last page the window hides and the script resumes. Otherwise the next page starts
        // at pageEnd and keeps the colour the text had reached.
        if (Input.isPressed(16384)) {
            if (pageEnd == dialogText.length()) {
                PanelRenderer.hideWindow(PanelRenderer.dialogWindow);
                switchScreen(16);
            } else {
                pageStart = pageEnd;
                pageEnd = dialogText.length();
                textColor = lastColor;
            }
            Input.clear();
        }
    }

    /**
     * Paints the world, then the portrait and the text. Types 0 and 3 place the portrait by
     * dialogSide, with side 1 calling setTransform(-1) first. Type 1 has no portrait and asks for
     * a white outline, which drawDialogText draws in black.
     */
    private static void paintDialogScreen(Graphics g) {
        drawWorld(g);
        switch (dialogType) {
            case 0:
            case 3:
                if (dialogSide == 0) {
                    if (!PanelRenderer.windowOpen) {
                        break;
                    }
                    if (portrait != null) {
                        drawPortrait(g, portrait);
                    }
                    drawDialogText(g, 2, -1, dialogBox, 10441728);
                    break;
                }
                if (!PanelRenderer.windowOpen) {
                    break;
                }
                if (portrait != null) {
                    portrait.setTransform(-1);
                    drawPortrait(g, portrait);
                }
                drawDialogText(g, 2, -1, dialogBox, 10441728);
                break;
            case 1:
                if (!PanelRenderer.windowOpen) {
                    break;
                }
                drawDialogText(g, 2, -1, dialogBox, 16777215);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the current page 4 px inside the box. Lines break on a newline mark, on a character
     * that would pass the right edge, or on a space past the "nhung" limit; a breaking space
     * starts the next line without taking width. When a new line would cross the bottom, pageEnd
     * is set there, one past a breaking space.
     */
    public static void drawDialogText(Graphics g, int def, int selectedLine, int[] box, int color) {
        int px = box[1] + 4;
        int py = box[2] + 4;
        int countLine = 0;
        // A selectedLine above 0 gets a red band across that row.
        if (selectedLine > 0) {
            g.setColor(16711680);
            g.fillRect(px, py + selectedLine * Style.lineHeight, box[3], Style.lineHeight);
        }
        g.setColor(textColor);
        Font font = Style.normalFont;
        g.setFont(font);
        int right = box[1] + box[3];
        int spaceLimit = right - font.stringWidth("nhung");
        int bottom = box[2] + box[4];
        for (int i = pageStart; i < pageEnd; i++) {
            boolean newLine = false;
            int mark = 0;
            for (int j = 0; j < textMarks.length / 3; j++) {
                if (i == textMarks[mark]) {
                    switch (textMarks[mark + 1]) {
                        case 0:
                            newLine = true;
                            break;
                        case 1:
                            if (dialogActor == null) {
                                break;
                            }
                            // The mark argument minus 1 is the frame shown on the speaking actor.
                            dialogActor.showFrame(textMarks[mark + 2] - 1);
                            break;
                        case 2: {
                            short style = textMarks[mark + 2];
                            g.setColor(getMarkColor(style));
                            g.setFont(getMarkFont(style));
                            break;
                        }
                        case 3:
                            g.setColor(getMarkColor(0));
                            g.setFont(getMarkFont(0));
                            break;
                        default:
                            System.out.println("matchDialogSign():no match the dialog text sign = " + textMarks[mark + 1]);
                            break;
                    }
                }
                mark += 3;
            }
            char currentChar = dialogText.charAt(i);
            int w = g.getFont().charWidth(currentChar);
            int nextX = px + w;
            if (newLine || nextX > right || currentChar == ' ' && nextX > spaceLimit) {
                countLine++;
                px = box[1] + 4;
                if (currentChar == ' ') {
                    nextX = px;
                } else {
                    nextX = px + w;
                }
                py += Style.lineHeight;
                if (py + Style.lineHeight - 1 > bottom) {
                    pageEnd = i;
                    if (currentChar == ' ') {
                        pageEnd++;
                    }
                    continue;
                }
            }
            lastColor = g.getColor();
            // Spaces get no outline, and a white outline is drawn in black instead.
            if (color >= 0 && currentChar != ' ') {
                if (color == 16777215) {
                    color = 0;
                }
                g.setColor(color);
                g.drawChar(currentChar, px + 1, py, Graphics.TOP | Graphics.LEFT);
                g.drawChar(currentChar, px - 1, py, Graphics.TOP | Graphics.LEFT);
                g.drawChar(currentChar, px, py + 1, Graphics.TOP | Graphics.LEFT);
                g.drawChar(currentChar, px, py - 1, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(lastColor);
            g.drawChar(currentChar, px, py, Graphics.TOP | Graphics.LEFT);
            px = nextX;
            if (i == dialogText.length() - 1) {
                pageEnd = dialogText.length();
            }
        }
        // Saved so the next page continues in the colour this page ended in.
        lastColor = g.getColor();
    }

    /**
     * Column 1 of a style row picks the font: 0 normal, 1 bold, 2 large, and any other value
     * normal.
     */
    public static Font getMarkFont(int index) {
        switch (GameData.textStyles[index][1]) {
            case 0:
                return Style.normalFont;
            case 1:
                return Style.boldFont;
            case 2:
                return Style.largeFont;
            default:
                return Style.normalFont;
        }
    }

    /**
     * Column 0 picks the colour: 0 is white and other values index Style.colors.
     */
    public static int getMarkColor(int index) {
        short color = GameData.textStyles[index][0];
        switch (color) {
            case 0:
                return 16777215;
            default:
                return Style.colors[color];
        }
    }

    /**
     * Index 0 is top-left; other anchors come from Style.anchors.
     */
    public static int getAnchor(int index) {
        switch (index) {
            case 0:
                return Graphics.TOP | Graphics.LEFT;
            default:
                return Style.anchors[index];
        }
    }

    /**
     * Steps and paints the animation, then returns isDone(4); without an animation it returns
     * false.
     */
    public static boolean playAnimation(Graphics g, AnimPlayer anim) {
        if (anim == null) {
            return false;
        }
        anim.update();
        anim.paintFrame(g, null);
        return anim.isDone(4);
    }

    /**
     * Refreshes the sprite tables, then paints before updating, so the frame drawn is the one from
     * before this update.
     */
    public static void drawPortrait(Graphics g, AnimPlayer anim) {
        AnimationLoader.refresh(GameData.sprites);
        if (anim == null) {
            return;
        }
        anim.paint(g);
        anim.update();
    }

    private static void startScriptedScreen() {
    }

    private static void endScriptedScreen() {
        ScriptEngine.paused = false;
        Input.clear();
    }

    private static void updateScriptedScreen() {
        ScriptEngine.update();
    }

    private static void paintScriptedScreen(Graphics g) {
        drawWorld(g);
        if (showStatusOverlay) {
            paintStatusScreen(g);
        }
    }

    /**
     * Drives every frame. A paused game shows only the pause picture; otherwise the current
     * screen's update runs, followed by its paint if the update left the screen unchanged. A
     * screen entered during update is first painted on the next frame, after its enter hook has
     * run. blackFrames then blanks the result.
     */
    public void paint(Graphics g) {
        if (pirated) {
            clearScreen(g, 0);
            g.setClip(0, 0, 176, 208);
            g.setColor(16777215);
            g.drawString("M\u1eddi s\u1eed d\u1ee5ng b\u1ea3n ch\u00ednh!", 88, 104,
                    Graphics.BOTTOM | Graphics.HCENTER);
            try {
                CMIDlet.instance.platformRequest("http://portal.example");
            } catch (ConnectionNotFoundException e) {
            }
            return;
        }
        if (exitPending) {
            exitGame();
            return;
        }
        if (!running) {
            return;
        }
        if (paused) {
            if (pauseImage == null) {
                pauseImage = ImageUtil.loadImage("pause");
            }
            g.setColor(38, 35, 37);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(pauseImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER);
            g.setColor(16777215);
            g.drawString("Quay l\u1ea1i", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        // Kept for code that needs this frame's Graphics, such as the font height read in
        // startCutsceneScreen.
        currentGraphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);
        PanelRenderer.flags = PanelRenderer.getFlags();
        g.setFont(Style.normalFont);
        switch (screen) {
            case 0:
                updateLogoScreen();
                if (screen != 0) {
                    break;
                }
                paintLogoScreen(g);
                break;
            case 2:
                updateMainMenu();
                if (screen != 2) {
                    break;
                }
                paintMainMenu(g);
                break;
            case 3:
                updateLoadingScreen();
                if (screen != 3) {
                    break;
                }
                paintLoadingTip(g);
                break;
            case 4:
                updateGameScreen();
                if (screen != 4) {
                    break;
                }
                paintGameScreen(g);
                break;
            case 7:
                updatePauseMenu();
                if (screen != 7) {
                    break;
                }
                paintPauseMenu(g);
                break;
            case 8:
                updateExitScreen();
                if (screen != 8) {
                    break;
                }
                paintExitScreen(g);
                break;
            case 9:
                updateHelpScreen();
                if (screen != 9) {
                    break;
                }
                paintHelpScreen(g);
                break;
            case 10:
                updateAboutScreen();
                if (screen != 10) {
                    break;
                }
                paintAboutScreen(g);
                break;
            case 14:
                updateQuestScreen();
                if (screen != 14) {
                    break;
                }
                paintQuestScreen(g);
                break;
            case 15:
                updateDialogScreen();
                if (screen != 15) {
                    break;
                }
                paintDialogScreen(g);
                break;
            case 16:
                updateScriptedScreen();
                if (screen != 16) {
                    break;
                }
                paintScriptedScreen(g);
                break;
            case 17:
                updateCameraFollow();
                if (screen != 17) {
                    break;
                }
                paintTravel(g);
                break;
            case 18:
                updateCutsceneScreen();
                if (screen != 18) {
                    break;
                }
                paintCutsceneScreen(g);
                break;
            case 19:
                updateScriptScreen();
                if (screen != 19) {
                    break;
                }
                paintScriptScreen(g);
                break;
            case 20:
                updateStatusScreen();
                if (screen != 20) {
                    break;
                }
                paintStatusScreen(g);
                break;
            case 21:
                updateSoundSettings();
                if (screen != 21) {
                    break;
                }
                paintSoundSettings(g);
                break;
            case 22:
                updateSoundPrompt();
                if (screen != 22) {
                    break;
                }
                paintSoundPrompt(g);
                break;
            case 23:
                updateDeathScreen();
                if (screen != 23) {
                    break;
                }
                paintDeathScreen(g);
                break;
            // The payment screen draws itself and gets its keys directly in keyPressed.
            case 24:
                SmsPayment.paint(g, 176, 208);
                break;
            case 26:
                GridBoard.handleInput();
                if (screen != 26) {
                    break;
                }
                GridBoard.drawScreen(g);
                break;
            case 27:
                updateStoryScreen();
                if (screen != 27) {
                    break;
                }
                paintStoryText(g);
                break;
            case 28:
                updateChallengeScreen();
                if (screen != 28) {
                    break;
                }
                paintChallengeScreen(g);
                break;
            case 29:
                updateLinkList();
                if (screen != 29) {
                    break;
                }
                paintLinkList(g);
                break;
            case 30:
                updateShopScreen();
                if (screen != 30) {
                    break;
                }
                paintShopScreen(g);
                break;
            case 31:
                updatePurchasedScreen();
                if (screen != 31) {
                    break;
                }
                paintPurchasedScreen(g);
                break;
            default:
                break;
        }
        if (blackFrames > 0) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            blackFrames--;
        }
    }

    /**
     * While paused, any key only unpauses. On the payment screen raw key codes go to SmsPayment;
     * elsewhere they become action bits in Input.keys.
     */
    public void keyPressed(int code) {
        if (paused) {
            hidden = false;
            paused = false;
            return;
        }
        if (keysLocked) {
            return;
        }
        if (screen == 24) {
            SmsPayment.keyPressed(code);
            return;
        }
        int action = Input.mapKey(code);
        lastKeyCode = code;
        keyCode = code;
        pressKey(action);
    }

    public static void pressKey(int action) {
        Input.keys |= action;
        if (Debug.logKeys) {
            System.out.print("press -----> ");
        }
        Input.setKeys(Input.keys);
    }

    public void keyReleased(int code) {
        if (keysLocked) {
            return;
        }
        int action = Input.mapKey(code);
        lastKeyCode = 0;
        releaseKey(action);
    }

    public static void releaseKey(int action) {
        Input.keys &= ~action;
        if (Debug.logKeys) {
            System.out.print("release <----- ");
        }
        Input.setKeys(Input.keys);
    }

    /**
     * Frame loop: input, then a repaint served at once, then yielding until 50 ms have passed
     * since the frame began. A slow frame simply takes longer.
     */
    public void run() {
        while (running) {
            long frameEnd = System.currentTimeMillis() + 50L;
            frameStart = System.currentTimeMillis();
            Input.update();
            repaint();
            serviceRepaints();
            while (frameEnd > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        exitGame();
    }

    public static void exitGame() {
        CMIDlet.instance.destroyApp(true);
    }

    /**
     * Fills the whole screen and leaves the clip at full screen.
     */
    public static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
    }

    // Performs one step of map loading; the loader thread calls this until it reaches 100.
    public static int loadNextStep() {
        // Work happens only at steps 1, 15, 25, 59 and 80; the other steps only count, over 100
        // calls in all. Step 1 frees the old map and the previous map's animations, 15 reads map
        // data and scripts, 25 lists the needed animations, 59 loads them, and 80 loads the map
        // into GameData and TileMap.
        if (loadStep == 1) {
            releaseMap(false);
            if (previousMap != -1) {
                unusedAnimations = AnimationLoader.getUsage(previousMap);
                AnimationLoader.release(unusedAnimations, GameData.animations, GameData.sprites);
            }
            System.gc();
        } else if (loadStep == 15) {
            MapLoader loader = MapLoader.getInstance();
            loader.load(currentMap, "/bin/map.bin");
            tileMap = new TileMap(loader);
            ScriptEngine.load(currentMap);
        } else if (loadStep == 25) {
            requiredAnimations = AnimationLoader.getRequired(currentMap);
        } else if (loadStep == 59) {
            AnimationLoader.load("/bin/animation.bin", requiredAnimations, GameData.animations, GameData.sprites);
            AnimationLoader.refresh(GameData.sprites);
        } else if (loadStep == 80) {
            gameData.loadMap(currentMap);
            TileMap.loadMap(currentMap);
        }
        loadStep++;
        return loadStep;
    }

    /**
     * Tests bits of GameData.features: feature 4 checks bit 2.
     */
    public static boolean hasFeature(byte feature) {
        return (GameData.features & feature) != 0;
    }

    /**
     * Drops the map's actor records, pool tables, scripts and regions, and with releaseAll also
     * every animation and sprite. Any running script is ended.
     */
    public static void releaseMap(boolean releaseAll) {
        GameData.actorData = null;
        GameData.actorOffsets = null;
        actorShell = null;
        actorMasks = null;
        if (tileMap != null) {
            TileMap.current.release(releaseAll);
        }
        releaseAnimations(releaseAll);
        GameData.scriptLengths = null;
        GameData.regionSizes = null;
        GameData.regionActors = null;
        GameData.regionData = null;
        scriptRegion = -1;
        scriptStep = -1;
        scriptActorId = -1;
        ScriptEngine.scriptData = null;
        ScriptEngine.eventData = null;
        ScriptEngine.texts = null;
        if (StatusMenu.preview != null) {
            StatusMenu.preview.release();
            StatusMenu.preview = null;
        }
        System.gc();
    }

    /**
     * Only with releaseAll, releases and clears every animation and sprite slot, and MapLoader's
     * cache.
     */
    public static void releaseAnimations(boolean releaseAll) {
        if (releaseAll) {
            for (int i = 0; i < GameData.animationCount; i++) {
                if (GameData.animations[i] != null) {
                    GameData.animations[i].release();
                    GameData.animations[i] = null;
                    System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
                }
            }
            for (int i = 0; i < GameData.sprites.length; i++) {
                if (GameData.sprites[i] != null) {
                    GameData.sprites[i].release();
                    GameData.sprites[i] = null;
                }
            }
            MapLoader.cache = null;
        }
    }

    /**
     * Word 0 of an actor's record in GameData.actorData is its type. Negative ids give -1.
     */
    public static short getActorType(int actorId) {
        if (actorId < 0) {
            return -1;
        }
        return GameData.actorData[0 + GameData.actorOffsets[actorId]];
    }

    /**
     * Stores the class to use for the next activation with a negative id.
     */
    public static void setPendingClass(int actorId) {
        pendingClassId = GameData.classIds[getActorType(actorId)];
    }

    /**
     * Takes the head of the free list, fills it through createActor and lets the actor's init
     * accept it. On success the shell is recorded for actorId, unlinked from the free list and
     * pushed onto the front of the active list. On refusal the shell stays free and null is
     * returned.
     */
    public static Actor activateActor(int actorId, boolean force) {
        Debug.check(firstFree >= 0, "No available actor shells!");
        Debug.check(actorId < 0 || actorShell[actorId] < 0, "actor #" + actorId + " has been already activated.");
        short shell = (short) firstFree;
        createActor(actorId, shell, force);
        if (shell < 0) {
            return null;
        }
        if (actors[shell].init(shell, actorId, force)) {
            if (actorId >= 0) {
                actorShell[actorId] = shell;
            }
            firstFree = nextActor[shell];
            if (firstFree >= 0) {
                prevActor[firstFree] = -1;
            }
            nextActor[shell] = firstActive;
            if (firstActive >= 0) {
                prevActor[firstActive] = shell;
            }
            firstActive = shell;
            Debug.onActorActivated();
            return actors[shell];
        }
        return null;
    }

    /**
     * Puts the right object into the shell. Records with flag bit 2 are skipped unless forced, and
     * negative ids use pendingClassId. Listed class ids get a Portal or an Enemy, class 125 only
     * while bosses are enabled; other ids get a plain Actor, except that a Player already in the
     * shell is kept.
     */
    public static final void createActor(int actorId, int shell, boolean force) {
        if (actorId < 0 && !force) {
            return;
        }
        int classId;
        if (actorId >= 0) {
            if ((GameData.actorData[2 + GameData.actorOffsets[actorId]] & 2) != 0 && !force) {
                return;
            }
            short type = GameData.actorData[0 + GameData.actorOffsets[actorId]];
            classId = GameData.classIds[type];
        } else {
            classId = pendingClassId;
        }
        if (classId < 0) {
            Debug.log("ClassID kh\u00f4ng t\u1ed3n t\u1ea1i ");
            return;
        }
        switch (classId) {
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 107:
            case 108:
            case 109:
            case 121:
            case 126:
            case 204:
            case 211:
            case 213:
            case 214:
            case 300:
            case 400:
            case 1000:
                actors[shell] = new Portal();
                break;
            case 100:
            case 101:
            case 102:
            case 105:
            case 106:
            case 120:
            case 125:
            case 301:
                if (classId == 125 && !Enemy.bossEnabled) {
                    break;
                }
                actors[shell] = new Enemy();
                break;
            default:
                if (actors[shell] == player) {
                    break;
                }
                actors[shell] = new Actor();
                break;
        }
        actors[shell].pendingState = -1;
        if (pendingClassId >= 0) {
            pendingClassId = -1;
        }
    }

    /**
     * If release agrees, unlinks the shell from the active list, fixing the head when the shell
     * was first, and pushes it onto the front of the free list.
     */
    public static Actor deactivateActor(int shell) {
        int actorId = actors[shell].actorId;
        Debug.check(actorId < 0 || actorShell[actorId] >= 0, "actor " + actorId + " has not been activated yet.");
        if (actors[shell].release()) {
            if (actorId >= 0) {
                actorShell[actorId] = -1;
            }
            if (prevActor[shell] >= 0) {
                nextActor[prevActor[shell]] = nextActor[shell];
            } else {
                firstActive = nextActor[shell];
            }
            if (nextActor[shell] >= 0) {
                prevActor[nextActor[shell]] = prevActor[shell];
            }
            prevActor[shell] = -1;
            nextActor[shell] = firstFree;
            if (firstFree >= 0) {
                prevActor[firstFree] = shell;
            }
            firstFree = shell;
            Debug.activeActors--;
            if (Debug.verbose) {
                Debug.log(" -- _active_actors_count " + Debug.activeActors);
            }
            return actors[shell];
        }
        return null;
    }

    /**
     * Returns the live actor for a map id, first activating it by force when needed.
     */
    public static Actor getActor(int actorId) {
        if (actorShell[actorId] < 0) {
            activateActor(actorId, true).activate();
        }
        return actors[actorShell[actorId]];
    }

    /**
     * Paints the play scene: tiles, the background panel, actors by depth, the map title, snow on
     * map 1, weather on map 2, and the HUD only on screen 4.
     */
    public static void paintScene(Graphics g) {
        tileMap.paint(g, Camera.x, Camera.y);
        PanelRenderer.paintBackground(g);
        paintActors(g);
        paintMapTitle(g, currentMap);
        if (currentMap == 1) {
            g.setClip(0, 0, 176, 208);
            if (flakeImage1 == null) {
                flakeImage1 = ImageUtil.loadImage("s1");
                flakeImage2 = ImageUtil.loadImage("s2");
                flakeImage3 = ImageUtil.loadImage("s3");
            }
            // Six flakes fall. A new flake starts at x 25 to 215 and up to 40 px above the top.
            // Each frame flake i falls (i % 3 + 1) * 5 + 10 + i * 2 px, which is 15 px for flake 0
            // and 35 px for flake 5, and it restarts after y 320.
            for (int i = 0; i < 6; i++) {
                if (flakes[i * 2] == 0 && flakes[i * 2 + 1] == 0) {
                    flakes[i * 2] = ImageUtil.random(25, 215);
                    flakes[i * 2 + 1] = -ImageUtil.random(0, 40);
                } else {
                    flakes[i * 2 + 1] += (i % 3 + 1) * 5 + 10 + i * 2;
                }
                g.drawImage(i % 3 == 1 ? flakeImage2 : i % 3 == 0 ? flakeImage1 : flakeImage3, flakes[i * 2],
                        flakes[i * 2 + 1], 0);
                if (flakes[i * 2 + 1] >= 320) {
                    flakes[i * 2 + 1] = 0;
                    flakes[i * 2] = 0;
                }
            }
        }
        if (currentMap == 2) {
            PanelRenderer.paintWeather(g);
        }
        if (hintIcon == null) {
            hintIcon = ImageUtil.loadImage("HintIcon");
        }
        if (screen == 4 && !Portal.hudHidden) {
            paintHud(g);
        }
    }

    public static void resetMapTitle() {
        showMapTitle = true;
        titleOffset = 0;
        titlePhase = 0;
        titleWait = 0;
    }

    /**
     * Slides the title up 1 px a frame into a band at y 69 that is one line plus 3 px tall, holds
     * it for 17 frames, then slides it out 3 px a frame until it has moved two band heights.
     */
    public static void paintMapTitle(Graphics g, int mapId) {
        if (showMapTitle) {
            g.setColor(16777215);
            Font body = g.getFont();
            g.setFont(Style.titleFont);
            g.setClip(0, 69, 176, body.getHeight() + 3);
            if (titlePhase == 0) {
                titleOffset++;
                if (titleOffset >= body.getHeight() + 3) {
                    titlePhase = 1;
                }
            } else if (titlePhase == 1) {
                if (titleWait++ > 15) {
                    titlePhase = 2;
                    titleWait = 0;
                }
            } else if (titlePhase == 2) {
                titleOffset += 3;
                if (titleOffset > 2 * (body.getHeight() + 3)) {
                    showMapTitle = false;
                }
            }
            ImageUtil.drawText(g, mapTitles[mapId], 88, 69 + body.getHeight() + 3 - titleOffset,
                    Graphics.TOP | Graphics.HCENTER, 16764672, 9262607);
            g.setFont(body);
            // The HUD painted after the title needs the whole screen again.
            g.setClip(0, 0, 176, 208);
        }
    }

    // Sorts the visible actors by depth into a linked list, then paints them in that order.
    public static void paintActors(Graphics g) {
        int head = -1;
        for (int chainIndex = firstActive; chainIndex >= 0; chainIndex = nextActor[chainIndex]) {
            int depth = actors[chainIndex].depth;
            // Only actors with a depth of 0 or more and the given flags are painted.
            if (depth >= 0 && actors[chainIndex].hasFlag(-2147483640)) {
                int currentIndex = head;
                int previousIndex = -1;
                // Insertion sort: the new actor goes before the first one with equal or greater
                // depth, so among equal depths the later entries of the active list paint first.
                for (; currentIndex >= 0 && actors[currentIndex].depth < depth; currentIndex = drawNext[currentIndex]) {
                    previousIndex = currentIndex;
                }
                if (previousIndex < 0) {
                    head = chainIndex;
                } else {
                    drawNext[previousIndex] = chainIndex;
                }
                drawNext[chainIndex] = currentIndex;
            }
        }
        iterNext = head;
        while (iterNext >= 0) {
            actors[iterNext].paint(g);
            iterNext = drawNext[iterNext];
        }
    }

    /**
     * Activates and updates actors, then plays a script step or updates the camera, passing false
     * during the glide and true only when no cutscene runs. Finally the tiles are updated.
     */
    public static void updateActors() {
        updateActorStates();
        if (scriptRegion >= 0) {
            stepScript();
        } else if (screen == 17) {
            Camera.update(false);
        } else {
            Camera.update(ScriptEngine.cutsceneCount <= 0);
        }
        tileMap.update(Camera.x, Camera.y, forceRefresh);
        forceRefresh = false;
    }

    /**
     * Fills all 120 shells with fresh Actors, then puts the one Player into shell 0.
     */
    private static void createActorShells() {
        for (int i = 0; i < actors.length; i++) {
            actors[i] = new Actor();
            if (actors[i].animation != null) {
                actors[i].animation.release();
                actors[i].animation = null;
            }
        }
        if (player == null) {
            player = new Player();
        }
        player.animation = null;
        actors[0] = player;
    }

    /**
     * Links shells 0 to 119 into the free list in order and empties the active list.
     */
    private static void resetActorLists() {
        if (Debug.verbose) {
            Debug.activeActors = 0;
        }
        for (int i = 0; i < 120; i++) {
            nextActor[i] = i + 1;
            prevActor[i] = i - 1;
            actors[i].pendingState = -1;
        }
        prevActor[0] = -1;
        nextActor[119] = -1;
        firstActive = -1;
        firstFree = 0;
    }

    /**
     * The first pass runs over map actors from the last id down: an actor stays active while flag
     * bit 4 is set or its bounds touch the camera view, and is freed otherwise. The second pass
     * runs over active shells: script, cutscene and event actors run those parts, the rest tick,
     * think and move, and the camera follows its target or the player.
     */
    private static void updateActorStates() {
        long viewMask = computeTileMask(Camera.view);
        for (int i = GameData.actorCount - 1; i >= 0; i--) {
            short flags = GameData.actorData[2 + GameData.actorOffsets[i]];
            boolean alwaysActive = (flags & 4) == 4;
            boolean inView = (actorMasks[i] & viewMask) != 0L;
            boolean onScreen = ImageUtil.intersects(Camera.view, getActorBounds(i, Actor.tmpBounds));
            boolean create = alwaysActive || onScreen;
            short shell = actorShell[i];
            if (create) {
                Actor actor;
                if (shell < 0 && (actor = activateActor(i, false)) != null) {
                    actor.activate();
                }
            } else {
                Actor actor;
                if (shell >= 0 && (actor = deactivateActor(shell)) != null) {
                    actor.onDeactivate();
                }
                // An actor leaving the view with flag bits 2 and 0x40 both set gets bit 2 cleared
                // in its record.
                if ((flags & 0x42) == 0x42) {
                    Actor.setProperty(i, (short) 2, flags & ~2);
                }
            }
        }
        boolean scriptActive = scriptStep >= 0 && scriptRegion >= 0;
        for (int i = firstActive; i >= 0; i = iterNext) {
            iterNext = nextActor[i];
            Actor actor = actors[i];
            if (scriptActive && actor.scriptIndex >= 0) {
                actor.tick();
                actor.runScript();
            } else if (ScriptEngine.cutsceneCount > 0 && actor.inCutscene && screen != 19) {
                actor.tick();
                actor.runCutscene();
                // When a blocking owner's cutscene or event has ended, the script screen takes
                // over and the pass stops.
                if (!ScriptEngine.updateCutscene() && ScriptEngine.owner != null && ScriptEngine.owner.blocking) {
                    switchScreen(16);
                    return;
                }
            } else if (ScriptEngine.eventCount > 0 && actor.inEvent && screen != 19) {
                actor.runEvent();
                if (!ScriptEngine.updateEvent() && ScriptEngine.owner != null && ScriptEngine.owner.blocking) {
                    switchScreen(16);
                    return;
                }
            } else {
                // Frozen enemies skip their tick, and the player calls regenerate while regenTimer
                // counts down.
                if (!Enemy.frozen || !(actor instanceof Enemy)) {
                    if (actor == player && player.regenTimer-- > 0) {
                        player.regenerate();
                    }
                    actor.tick();
                }
                // During the camera glide only actors other than the player think and move.
                if (screen == 17) {
                    if (actor != player) {
                        actor.think();
                        actor.move();
                    }
                } else {
                    // While an event or cutscene runs, the pass stops at the player.
                    if ((ScriptEngine.eventCount > 0 || ScriptEngine.cutsceneCount > 0) && actor == player) {
                        return;
                    }
                    actor.think();
                    actor.move();
                    // On screen 16 the pass stops after this actor.
                    if (screen == 16) {
                        return;
                    }
                    if (Camera.target != null) {
                        Camera.target.followCamera();
                    } else if (player == actor) {
                        player.followCamera();
                    }
                }
            }
        }
    }

    // One bit per map tile inside the given box.
    public static long computeTileMask(short[] bbox) {
        // Cells are 256 units wide and the box is clamped to the map; bit row * columns + column
        // is set for each cell. On a map 1024 wide, a box from x 300 to 700 and y 0 to 100 covers
        // columns 1 and 2 of row 0, giving 6.
        long mask = 0L;
        int maxCol = TileMap.current.width - 1 >> 8;
        int maxRow = TileMap.current.height - 1 >> 8;
        int x2 = bbox[2] >> 8;
        if (x2 > maxCol) {
            x2 = maxCol;
        }
        int y2 = bbox[3] >> 8;
        if (y2 > maxRow) {
            y2 = maxRow;
        }
        int y1 = bbox[1] >> 8;
        if (y1 < 0) {
            y1 = 0;
        }
        int x1 = bbox[0] >> 8;
        if (x1 < 0) {
            x1 = 0;
        }
        int columns = maxCol + 1;
        long rowMask = 1L << y1 * columns;
        for (; y1 <= y2; y1++) {
            for (int x = x1; x <= x2; x++) {
                mask |= rowMask << x;
            }
            rowMask <<= columns;
        }
        return mask;
    }

    /**
     * Copies the four bound words at offset 10 of the actor's record into bounds and returns that
     * array. Callers pass the shared Actor.tmpBounds.
     */
    public static short[] getActorBounds(int actorId, short[] bounds) {
        System.arraycopy(GameData.actorData, GameData.actorOffsets[actorId] + 10, bounds, 0, 4);
        return bounds;
    }

    /**
     * Returns the first region whose actor list holds actorId, or -1.
     */
    public static int findRegion(int actorId) {
        for (int i = 0; i < GameData.regionCount; i++) {
            for (int j = 0; j < GameData.regionSizes[i]; j++) {
                if (GameData.regionActors[i][j] == actorId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Starts scriptRegion: clears the script indexes of active actors, then activates each region
     * actor, numbers it and runs its first step. A mode of 0 or 1 in property 16399 switches the
     * HUD to mode 0.
     */
    public static void startScript() {
        for (int chainIndex = firstActive; chainIndex >= 0; chainIndex = nextActor[chainIndex]) {
            actors[chainIndex].scriptIndex = -1;
        }
        scriptStep = 0;
        scriptTicks = 0;
        for (int i = 0; i < GameData.regionSizes[scriptRegion]; i++) {
            Actor actor = getActor(GameData.regionActors[scriptRegion][i]);
            actor.scriptIndex = i;
            actor.scriptStep = 0;
            actor.runScript();
        }
        if (scriptActor.getProperty(16399) == 0 || scriptActor.getProperty(16399) == 1) {
            PanelRenderer.setHudMode(0);
        }
    }

    /**
     * Ends the script: clears its counters, deactivates the script actor's shell if active,
     * restores the HUD and stops the player's part.
     */
    public static void endScript() {
        scriptRegion = -1;
        scriptStep = -1;
        scriptTicks = -1;
        short shell = actorShell[scriptActorId];
        if (shell >= 0) {
            actors[shell].setActive(false);
        }
        scriptActorId = -1;
        scriptActor = null;
        PanelRenderer.setHudMode(3);
        if (player.scriptIndex >= 0) {
            player.stopScript();
            player.setAnimation(0, -1, true);
            player.flags &= 0x300000ff;
            player.setFlags(1077936128);
        }
    }

    /**
     * Runs whole frames of actor updates inside this call until the script ends.
     */
    public static void skipScript() {
        while (scriptRegion >= 0 && scriptStep >= 0) {
            updateActors();
        }
    }

    /**
     * Skips only scripts in mode 0 that were already running before this frame's update, on key
     * bit 4096.
     */
    public static void checkSkipScript(boolean scriptRunning) {
        if (scriptActor != null && scriptActor.getProperty(16399) == 0 && scriptRunning && Input.isPressed(4096)) {
            skipScript();
            // The skipping press must not also open the pause menu in updateGameScreen.
            Input.clear();
        }
    }

    /**
     * Plays one script step per frame at normal speed and one per 3 frames in slow motion, ending
     * when the step count reaches the script's length. In modes other than 1 and 2 the camera is
     * pointed at the script actor, snapping at step 0. Modes 1 and 2 only update the camera, and
     * mode 1 also makes the player follow it.
     */
    public static void stepScript() {
        if (scriptStep < 0) {
            startScript();
        } else {
            if (PanelRenderer.slowMotion) {
                scriptTicks++;
                if (scriptTicks % 3 == 0) {
                    scriptStep++;
                }
            } else {
                scriptTicks += 3;
                scriptStep++;
            }
            if (scriptStep >= GameData.scriptLengths[scriptRegion]) {
                endScript();
                if (screen == 19) {
                    switchScreen(previousScreen);
                }
            } else if (scriptActor.getProperty(16399) != 2 && scriptActor.getProperty(16399) != 1) {
                Camera.targetX = scriptActor.posX >> 8;
                Camera.targetY = scriptActor.posY >> 8;
                if (scriptActor.scriptStep == 0) {
                    Camera.update(true);
                } else {
                    Camera.update(false);
                }
            } else {
                Camera.update(true);
                if (scriptActor.getProperty(16399) == 1) {
                    player.followCamera();
                }
            }
        }
    }

    /**
     * Saves the live state of active actors and the kept records of this map, then loads mapId in
     * mode 2 with the spawn data.
     */
    public static void changeMap(int mapId, int x, int y, int direction, boolean cutscene) {
        spawnX = x;
        spawnY = y;
        spawnDirection = direction;
        spawnCutscene = cutscene;
        saveActorStates();
        savePersistentActors(currentMap);
        startMode = 2;
        loadMap(mapId);
    }

    /**
     * Switching to screen 3 starts the load on the next update. previousMap lets loadNextStep free
     * the old map's animations.
     */
    public static void loadMap(int newMapId) {
        previousMap = currentMap;
        currentMap = newMapId;
        switchScreen(3);
    }

    /**
     * For active actors with the given flags, writes flags, x and y in whole units, action and
     * facing back into record words 2, 8, 9, 7 and 3.
     */
    private static final void saveActorStates() {
        for (int i = firstActive; i >= 0; i = nextActor[i]) {
            Actor actor = actors[i];
            if (actor != null && actor.hasFlag(-2147483628)) {
                Actor.setProperty(actor.actorId, (short) 2, actor.flags);
                Actor.setProperty(actor.actorId, (short) 8, actor.posX >> 8);
                Actor.setProperty(actor.actorId, (short) 9, actor.posY >> 8);
                Actor.setProperty(actor.actorId, (short) 7, actor.action);
                Actor.setProperty(actor.actorId, (short) 3, actor.facing);
            }
        }
    }

    /**
     * For records with flag bits 4 and 0x10, copies the record words listed in layout[0], read as
     * unsigned bytes, into a short array sized for both layout rows. The array is stored under
     * kind 0, this map and the actor id.
     */
    public static final void savePersistentActors(int mapId) {
        for (int i = GameData.actorCount - 1; i >= 0; i--) {
            short flags = GameData.actorData[2 + GameData.actorOffsets[i]];
            if ((flags & 4) == 4 && (flags & 0x10) == 0x10) {
                byte[][] layout = Actor.getSaveLayout();
                if (layout != null) {
                    if (layout.length != 2) {
                        System.out.println("ERROR:, Save the information wrong! Agreed to return two dimensional array");
                    } else {
                        int stateCount = layout[0] == null ? 0 : layout[0].length;
                        short[] state = new short[stateCount + (layout[1] == null ? 0 : layout[1].length)];
                        int index = 0;
                        if (layout[0] != null) {
                            for (int j = 0; j < stateCount; j++) {
                                state[index++] = GameData.actorData[(layout[0][j] & 0xff) + GameData.actorOffsets[i]];
                            }
                        }
                        putState(0, mapId, i, state);
                    }
                }
            }
        }
    }

    // Packs kind (2 bits), map (6 bits) and actor id (24 bits) into one key.
    public static final int makeKey(int kind, int mapId, int actorId) {
        // Kind 0, map 5 and actor 17 give 5 << 24 | 17 = 83886097. Map ids above 63 share keys
        // with lower ones, and kind 3 makes the key negative.
        return (kind & 3) << 30 | (mapId & 0x3f) << 24 | actorId & 0xffffff;
    }

    /**
     * Stored under the key's decimal string; a later call for the same key replaces the earlier
     * state.
     */
    public static final void putState(int kind, int mapId, int actorId, short[] state) {
        persistentStates.put(String.valueOf(makeKey(kind, mapId, actorId)), state);
    }

    /**
     * Applies the kind-0 states kept for mapId to their actors. Keys for other maps are skipped by
     * checking the map bits.
     */
    private static final void restorePersistentActors(int mapId) {
        Enumeration keys = persistentStates.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            int packed = Integer.parseInt(key);
            if (mapId != (packed >> 24 & 0x3f)) {
                continue;
            }
            int kind = packed >> 30 & 3;
            int actorId = packed & 0xffffff;
            short[] state = (short[]) persistentStates.get(key);
            switch (kind) {
                case 0: {
                    // Kept records are always active (flag 4), but on continue only the player is
                    // active yet, so getActor activates the record first.
                    Actor actor = getActor(actorId);
                    if (actor != null && actor.hasFlag(-2147483628)) {
                        byte[][] layout = Actor.getSaveLayout();
                        if (layout != null) {
                            int index = 0;
                            if (layout[0] != null) {
                                int length = layout[0].length;
                                for (int j = 0; j < length; j++) {
                                    short value = state[index++];
                                    Actor.setProperty(actor.actorId, layout[0][j], value);
                                    // Words 2, 8, 9, 7 and 3 are flags, x, y, action and facing,
                                    // matching saveActorStates. They are also pushed into the live
                                    // actor, with positions scaled back to 24.8 and the flags
                                    // keeping the live active bit 31 that a short word lacks.
                                    if (layout[0][j] == 2) {
                                        actor.flags = value | 0x80000000;
                                    } else if (layout[0][j] == 8) {
                                        actor.posX = value << 8;
                                    } else if (layout[0][j] == 9) {
                                        actor.posY = value << 8;
                                    } else if (layout[0][j] == 7) {
                                        actor.action = value;
                                        actor.setAction(actor.action);
                                    } else if (layout[0][j] == 3) {
                                        actor.facing = value;
                                        actor.setFacing(actor.facing);
                                    }
                                }
                            }
                            // If the restored flags have the given bits, the actor is made
                            // inactive and its layout[1] values are not applied.
                            if (actor.hasFlag(-2147483520)) {
                                actor.setActive(false);
                                continue;
                            }
                            if (layout[1] != null) {
                                int length = layout[1].length;
                                for (int j = 0; j < length; j++) {
                                    actor.properties[layout[1][j]] = state[index++];
                                }
                            }
                            System.out.println("Change the object, actorID =" + actor.actorId);
                        }
                    }
                    continue;
                }
                default:
                    continue;
            }
        }
    }

    /**
     * Loads each missing UI picture and, as loadBorderImages does, the border corners, but leaves
     * menuIndex alone.
     */
    public static void loadUiImages() {
        if (uiImages == null) {
            uiImages = new Image[4];
        }
        if (uiImages[0] == null) {
            uiImages[0] = ImageUtil.loadImage("001");
        }
        if (uiImages[1] == null) {
            uiImages[1] = ImageUtil.loadImage("002");
        }
        if (uiImages[2] == null) {
            uiImages[2] = ImageUtil.loadImage("003");
        }
        if (uiImages[3] == null) {
            uiImages[3] = ImageUtil.loadImage("ui");
        }
        if (borderImages == null) {
            borderImages = new Image[4];
        }
        if (borderImages[0] == null) {
            borderImages[0] = ImageUtil.loadImage("border");
            int w = borderImages[0].getWidth();
            int h = borderImages[0].getHeight();
            borderImages[1] = Image.createImage(borderImages[0], 0, 0, w, h, Sprite.TRANS_ROT270);
            borderImages[2] = Image.createImage(borderImages[0], 0, 0, w, h, Sprite.TRANS_ROT90);
            borderImages[3] = Image.createImage(borderImages[0], 0, 0, w, h, Sprite.TRANS_MIRROR_ROT90);
        }
    }

    /**
     * Forgets progress: script switches, quest states and kept actor states.
     */
    public static void clearProgress() {
        for (int i = 0; i < ScriptEngine.switches.length; i++) {
            ScriptEngine.switches[i] = 0;
        }
        for (int i = 0; i < Quest.quests.length; i++) {
            if (Quest.quests[i] != null) {
                Quest.quests[i].state = 0;
            }
        }
        persistentStates.clear();
    }

    /**
     * Leaving the payment screen drops the background and sets SmsPayment.state to 0.
     */
    private static void endResetScreen() {
        backgroundImage = null;
        SmsPayment.state = 0;
    }

    private static void endStatusScreen() {
        statusImage = null;
        System.gc();
    }

    private static void updateStatusScreen() {
        StatusMenu.update();
    }

    private static void paintStatusScreen(Graphics g) {
        StatusMenu.paint(g);
    }

    private static void startStatusScreen() {
        if (StatusMenu.gemImage == null) {
            StatusMenu.gemImage = ImageUtil.loadImage("ScrollGem");
        }
    }

    public void showNotify() {
        hidden = false;
    }

    /**
     * When the canvas is hidden, play pauses unless the payment screen is showing; sound stops and
     * input is cleared.
     */
    public void hideNotify() {
        if (screen != 24) {
            hidden = true;
            paused = true;
        }
        if (SoundPlayer.enabled) {
            SoundPlayer.stop();
        }
        Input.clear();
    }

    /**
     * A touch while paused first sends key code 5 to unpause. Play, dialog and cutscene screens
     * pass touches to the player, the status screen passes them to StatusMenu, and every other
     * screen to handleTouch.
     */
    public void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        if (paused) {
            instance.keyPressed(5);
        }
        if (screen == 20) {
            StatusMenu.pointerPressed(x, y);
        } else if (screen != 4 && screen != 16 && screen != 15 && screen != 18) {
            handleTouch(x, y);
        } else {
            player.handlePointer(x, y);
        }
    }

    public void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        Input.clear();
    }

    /**
     * Tests only the rectangle part of a touch area.
     */
    public static boolean isInside(int x, int y, short[] area) {
        return ImageUtil.contains(x, y, new short[]{area[0], area[1], area[2], area[3]});
    }

    /**
     * Turns touches into key codes for keyPressed, which maps them through Input.mapKey. Open
     * main-menu messages take the touch first, then each screen's areas are checked. On a list,
     * touching the selected row sends code 5 and touching another row selects it.
     */
    public static void handleTouch(int x, int y) {
        if (noSaveMessage) {
            instance.keyPressed(5);
            return;
        }
        if (confirmNewGame) {
            if (isInside(x, y, touchAreas[17])) {
                instance.keyPressed(6);
            } else if (isInside(x, y, touchAreas[18])) {
                instance.keyPressed(7);
            }
            return;
        }
        // The soft-key corners on the sound prompt, about, help, sound settings and exit screens
        // send codes 6 and 7.
        if (screen == 22 || screen == 10 || screen == 9 || screen == 21 || screen == 8) {
            if (isInside(x, y, touchAreas[0])) {
                instance.keyPressed(6);
            } else if (isInside(x, y, touchAreas[1])) {
                instance.keyPressed(7);
            }
        }
        if (screen == 26 && isInside(x, y, touchAreas[1])) {
            instance.keyPressed(KEY_NUM0);
        }
        if (screen == 7) {
            for (int area = 13; area <= 16; area++) {
                if (isInside(x, y, touchAreas[area])) {
                    if (menuIndex != area - 13) {
                        menuIndex = area - 13;
                    } else {
                        instance.keyPressed(5);
                    }
                }
            }
        }
        if (screen == 2) {
            if (menuTouchEnabled != 0) {
                for (int area = 2; area <= 6; area++) {
                    if (isInside(x, y, touchAreas[area])) {
                        if (menuIndex != area - 2) {
                            menuIndex = area - 2;
                        } else {
                            instance.keyPressed(5);
                        }
                        break;
                    }
                }
            } else {
                // A 500 by 500 box from 0, 0 catches any touch on the screen.
                short[] fullScreen = new short[4];
                fullScreen[2] = 500;
                fullScreen[3] = 500;
                if (isInside(x, y, fullScreen)) {
                    instance.keyPressed(5);
                }
            }
        }
        if (screen == 21) {
            // Sound rows take the item index stored in column 4 of areas 5 and 6.
            if (isInside(x, y, touchAreas[5])) {
                if (menuIndex == touchAreas[5][4]) {
                    instance.keyPressed(5);
                } else {
                    menuIndex = touchAreas[5][4];
                }
            } else if (isInside(x, y, touchAreas[6])) {
                if (menuIndex == touchAreas[6][4]) {
                    instance.keyPressed(5);
                } else {
                    menuIndex = touchAreas[6][4];
                }
            }
        }
        if (screen == 9) {
            if (isInside(x, y, touchAreas[9])) {
                instance.keyPressed(3);
            } else if (isInside(x, y, touchAreas[10])) {
                instance.keyPressed(4);
            }
        }
        if (screen == 23) {
            instance.keyPressed(5);
        }
    }

    /**
     * Opens board questBoardId - 1 with the cursor on the first quest, and opens the detail and
     * list windows.
     */
    private static void startQuestScreen() {
        Input.clear();
        questBoard = QuestBoard.boards[questBoardId - 1];
        previousQuestBoard = questBoard;
        questScroll = 0;
        questCursor = 0;
        questCount = questBoard.count;
        PanelRenderer.dialogWindow = PanelRenderer.openWindow(detailBox[1], detailBox[2], detailBox[3], detailBox[4], 6,
                PanelRenderer.windowColor, 3);
        detailScroll = detailBox[4];
        PanelRenderer.choiceWindow = PanelRenderer.openWindow(listBox[1], listBox[2], listBox[3], listBox[4], 6,
                PanelRenderer.windowColor, 3);
    }

    private static void endQuestScreen() {
        Input.clear();
        PanelRenderer.closeWindow(PanelRenderer.dialogWindow);
        PanelRenderer.closeWindow(PanelRenderer.choiceWindow);
    }

    private static void reopenQuestWindows() {
        PanelRenderer.dialogWindow = PanelRenderer.openWindow(detailBox[1], detailBox[2], detailBox[3], detailBox[4], 6,
                PanelRenderer.windowColor, 3);
        PanelRenderer.choiceWindow = PanelRenderer.openWindow(listBox[1], listBox[2], listBox[3], listBox[4], 6,
                PanelRenderer.windowColor, 3);
    }

    /**
     * Handles one state at a time, checked in this order: accept text, completion text, reward,
     * the already-accepted note, the already-completed note, the yes/no question, then the list.
     * Notes and messages wait for key bit 16384.
     */
    private static void updateQuestScreen() {
        if (showAcceptText) {
            if (Input.isPressed(16384)) {
                showAcceptText = false;
                PanelRenderer.closeWindow(PanelRenderer.infoWindow);
                reopenQuestWindows();
            }
        } else if (showCompleteText) {
            if (Input.isPressed(16384)) {
                showCompleteText = false;
                showReward = true;
            }
        } else if (showReward) {
            if (Input.isPressed(16384)) {
                showReward = false;
                PanelRenderer.closeWindow(PanelRenderer.infoWindow);
                reopenQuestWindows();
                // The reward is given when its message is closed.
                ScriptEngine.giveReward(questBoard.questIds[questScroll + questCursor]);
            }
        } else if (alreadyAccepted) {
            if (Input.isPressed(16384)) {
                alreadyAccepted = false;
            }
        } else if (alreadyCompleted) {
            if (Input.isPressed(16384)) {
                alreadyCompleted = false;
            }
        } else if (askAccept) {
            if (Input.isPressed(1)) {
                acceptChoice = 0;
            }
            if (Input.isPressed(2)) {
                acceptChoice = 1;
            }
            if (Input.isPressed(16384)) {
                switch (acceptChoice) {
                    case 0:
                        // Yes sets the quest's state to 1 and shows its accept text in the message
                        // box.
                        Quest.quests[questBoard.questIds[questScroll + questCursor]].state = 1;
                        askAccept = false;
                        acceptChoice = 0;
                        showAcceptText = true;
                        PanelRenderer.closeWindow(PanelRenderer.dialogWindow);
                        PanelRenderer.closeWindow(PanelRenderer.choiceWindow);
                        PanelRenderer.infoWindow = PanelRenderer.openWindow(messageBox[1], messageBox[2], messageBox[3],
                                messageBox[4], 6, PanelRenderer.windowColor, 3);
                        break;
                    case 1:
                        askAccept = false;
                        acceptChoice = 0;
                        break;
                    default:
                        break;
                }
            }
        } else {
            if (Input.isPressed(1)) {
                alreadyCompleted = false;
                alreadyAccepted = false;
                if (questCursor == 0) {
                    if (questScroll != 0) {
                        questScroll--;
                    }
                } else {
                    questCursor--;
                }
            } else if (Input.isPressed(2)) {
                alreadyCompleted = false;
                alreadyAccepted = false;
                // Down moves the cursor to row 2 and then scrolls. With 5 quests the last move is
                // from quest 3 to quest 4, since 4 + 1 is not below 5.
                if (questScroll + questCursor + 1 < questBoard.count) {
                    if (questCursor < 2) {
                        questCursor++;
                    } else {
                        questScroll++;
                    }
                }
            }
            if (Input.isPressed(16384)) {
                Quest quest = Quest.quests[questBoard.questIds[questScroll + questCursor]];
                // State 0 asks whether to accept; state 99 becomes 100 and shows the completion
                // text, then the reward; state 100 shows the completed note; any other state shows
                // the accepted note.
                if (quest.state == 0) {
                    askAccept = true;
                } else if (quest.state == 99) {
                    quest.state = 100;
                    showCompleteText = true;
                    PanelRenderer.closeWindow(PanelRenderer.dialogWindow);
                    PanelRenderer.closeWindow(PanelRenderer.choiceWindow);
                    PanelRenderer.infoWindow = PanelRenderer.openWindow(messageBox[1], messageBox[2], messageBox[3],
                            messageBox[4], 6, PanelRenderer.windowColor, 3);
                } else if (quest.state == 100) {
                    alreadyCompleted = true;
                } else {
                    alreadyAccepted = true;
                }
            }
            if (Input.isPressed(8192)) {
                switchScreen(16);
            }
        }
    }

    /**
     * Paints the world and, while the windows are open, either the current message or the list and
     * the detail.
     */
    private static void paintQuestScreen(Graphics g) {
        drawWorld(g);
        if (PanelRenderer.windowOpen) {
            if (showAcceptText) {
                g.setColor(16711680);
                drawMessage(g, Quest.quests[questBoard.questIds[questScroll + questCursor]].acceptText, messageBox,
                        16776960, 16776960, false);
            } else if (showCompleteText) {
                g.setColor(16711680);
                drawMessage(g, Quest.quests[questBoard.questIds[questScroll + questCursor]].completeText, messageBox,
                        16776960, 16776960, false);
            } else if (showReward) {
                g.setColor(16711680);
                drawMessage(g, "\u0110\u1ea1t \u0111\u01b0\u1ee3c ph\u1ea7n th\u01b0\u1edfng: "
                        + getRewardText(questBoard.questIds[questScroll + questCursor]), messageBox, 16776960, 16776960,
                        false);
            } else {
                drawQuestList(g, listBox, 16777215, 65535);
                drawQuestDetail(g, detailBox, 16777215, 65535);
            }
        }
    }

    /**
     * Adds a label and +value for known stat ids; other ids leave the text unchanged.
     */
    private static String appendStat(String text, int stat, int value) {
        switch (stat) {
            case 1:
                return text + " Max sinh m\u1ea1ng +" + value;
            case 3:
                return text + " Max ma ph\u00e1p +" + value;
            case 4:
                return text + " C\u00f4ng k\u00edch +" + value;
            case 5:
                return text + " Ph\u00f2ng ng\u1ef1 +" + value;
            case 14:
                return text + " Kim ti\u1ec1n +" + value;
            case 19:
                return text + " C\u1ea5p b\u1eadc +" + value;
            case 35:
                return text + " Kinh nghi\u1ec7m +" + value;
            default:
                return text;
        }
    }

    /**
     * Joins the reward parts with commas, with -32768 marking an empty field. Items show their
     * name, X and the count.
     */
    public static String getRewardText(int questId) {
        Quest quest = Quest.quests[questId];
        String text = "";
        if (quest.rewardStat1 != -32768) {
            text = appendStat(text, quest.rewardStat1, quest.rewardValue1);
        }
        if (quest.rewardStat2 != -32768) {
            if (!text.equals("")) {
                text = text + ",";
            }
            text = appendStat(text, quest.rewardStat2, quest.rewardValue2);
        }
        if (quest.rewardItem != -32768) {
            if (!text.equals("")) {
                text = text + ",";
            }
            Item item = Item.get((short) 1, quest.rewardItem);
            text = text + item.getName() + "X" + quest.rewardItemCount;
        }
        if (quest.rewardEquip != -32768) {
            if (!text.equals("")) {
                text = text + ",";
            }
            Item item = Item.get((short) 0, quest.rewardEquip);
            text = text + item.getName() + "X" + quest.rewardEquipCount;
        }
        return text;
    }

    /**
     * Shows up to three quests from questScroll, 20 px apart: the selected one in selectedColor,
     * handed-in ones (state 100) in grey and the rest in color.
     */
    public static void drawQuestList(Graphics g, int[] box, int selectedColor, int color) {
        for (int i = 0; i < 3; i++) {
            if (questScroll + i >= questBoard.count) {
                return;
            }
            Quest quest = Quest.quests[questBoard.questIds[questScroll + i]];
            String title;
            if (quest.kind == 0) {
                title = (questScroll + i + 1) + "." + "Nhi\u1ec7m v\u1ee5 ch\u00ednh: " + quest.title;
            } else {
                title = (questScroll + i + 1) + "." + "Nhi\u1ec7m v\u1ee5 ph\u1ee5: " + quest.title;
            }
            if (questCursor == i) {
                g.setColor(selectedColor);
                g.drawString(title, box[1], box[2] + i * 20, 0);
            } else if (quest.state == 100) {
                g.setColor(125, 125, 125);
                g.drawString(title, box[1], box[2] + i * 20, 0);
            } else {
                g.setColor(color);
                g.drawString(title, box[1], box[2] + i * 20, 0);
            }
        }
    }

    /**
     * Shows the active note or question, or else the quest's description, state and rewards, split
     * by '|' and scrolled up 2 px a frame. Once the text has passed the top, it starts again from
     * the box bottom.
     */
    public static void drawQuestDetail(Graphics g, int[] box, int selectedColor, int color) {
        if (alreadyAccepted) {
            g.setColor(color);
            g.drawString("B\u1ea1n \u0111\u00e3 nh\u1eadn nhi\u1ec7m v\u1ee5 n\u00e0y!", box[1], box[2], 0);
        } else if (alreadyCompleted) {
            g.setColor(color);
            g.drawString("B\u1ea1n \u0111\u00e3 ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 n\u00e0y!", box[1], box[2], 0);
        } else if (askAccept) {
            g.setColor(color);
            g.drawString(acceptQuestion, box[1], box[2], 0);
            switch (acceptChoice) {
                case 0:
                    g.setColor(selectedColor);
                    g.drawString("C\u00f3", box[1], box[2] + 20, 0);
                    g.setColor(color);
                    g.drawString("Kh\u00f4ng", box[1], box[2] + 40, 0);
                    break;
                case 1:
                    g.setColor(color);
                    g.drawString("C\u00f3", box[1], box[2] + 20, 0);
                    g.setColor(selectedColor);
                    g.drawString("Kh\u00f4ng", box[1], box[2] + 40, 0);
                    break;
                default:
                    break;
            }
        } else {
            Quest quest = Quest.quests[questBoard.questIds[questScroll + questCursor]];
            String state = "";
            switch (quest.state) {
                case 0:
                    state = "Ch\u01b0a nh\u1eadn";
                    break;
                case 1:
                    state = "Ch\u01b0a ho\u00e0n th\u00e0nh";
                    break;
                case 99:
                    state = "\u0110\u00e3 ho\u00e0n th\u00e0nh, kh\u00f4ng giao";
                    break;
                case 100:
                    state = "\u0110\u00e3 ho\u00e0n th\u00e0nh ";
                    break;
                default:
                    break;
            }
            String info = quest.description + "|" + "Tr\u1ea1ng th\u00e1i nhi\u1ec7m v\u1ee5 tr\u1ea1ng th\u00e1i:" + state;
            String text = info + "|Ph\u1ea7n th\u01b0\u1edfng:|" + getRewardText(questBoard.questIds[questScroll + questCursor]);
            g.setColor(color);
            int bottom = drawWrappedLines(g, text, detailScroll -= 2, box, Graphics.TOP | Graphics.LEFT);
            if (-detailScroll > bottom - box[2]) {
                detailScroll = box[4];
            }
        }
    }

    /**
     * Works like drawWrappedText without the space rule: lines break on '|', before a character
     * that would pass the width, or at the end. Each line is clipped to the box and the clip is
     * reset to the screen after it. Returns the y below the last line.
     */
    public static int drawWrappedLines(Graphics g, String text, int offsetY, int[] pos, int anchor) {
        char separator = '|';
        String line = null;
        int w = 0;
        int x = pos[1];
        int y = pos[2];
        int maxWidth = pos[3];
        int lineY = 0;
        int gap = 2;
        int textStart = 0;
        for (int i = 0; i < text.length(); i++) {
            w += g.getFont().charWidth(text.charAt(i));
            if (text.charAt(i) == separator) {
                line = text.substring(textStart, i);
                textStart = i + 1;
                w = 0;
            } else if (w > maxWidth) {
                i--;
                line = text.substring(textStart, i + 1);
                w = 0;
                textStart = i + 1;
            } else if (i == text.length() - 1) {
                line = text.substring(textStart, i + 1);
                w = 0;
            }
            if (line != null) {
                g.setClip(pos[1], pos[2], pos[3], pos[4]);
                switch (anchor) {
                    case Graphics.TOP | Graphics.HCENTER:
                        x = pos[1] + pos[3] / 2;
                        g.drawString(line, x, y + offsetY, anchor);
                        break;
                    case Graphics.TOP | Graphics.LEFT:
                        g.drawString(line, x, y + offsetY, anchor);
                        break;
                    default:
                        break;
                }
                y += g.getFont().getHeight() + gap;
                lineY = y;
                line = null;
                g.setClip(0, 0, 176, 208);
            }
        }
        return lineY;
    }

    // Breaks the text into lines that fit the box; '#' forces a line break.
    public static void drawMessage(Graphics g, String text, int[] box, int color, int outlineColor, boolean outlined) {
        // The small plain system font. Lines step by its height, with 2 px padding.
        messageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int padding = 2;
        int top = 2;
        int start = 0;
        int end = 0;
        int lineHeight = messageFont.getHeight();
        int boxX = box[1];
        int boxWidth = box[3];
        int boxY = box[2];
        int textX = boxX + padding;
        g.setClip(box[1], box[2], box[3], box[4]);
        g.setFont(messageFont);
        g.setColor(color);
        boolean done = false;
        boolean lineBreak = false;
        int line = 0;
        // Each pass grows end while the text from start fits the inner width. For "ab#cd", the
        // first pass stops at '#' and draws "ab", and end then skips the '#'. The second pass runs
        // off the end, steps back and draws "cd".
        while (!done) {
            while (messageFont.stringWidth(text.substring(start, end)) < boxWidth - 2 * padding) {
                // A '#' right after the fitting part ends the line there; it is skipped below.
                if (end < text.length() && text.charAt(end) == '#') {
                    lineBreak = true;
                    break;
                }
                end++;
                if (end > text.length()) {
                    done = true;
                    break;
                }
            }
            if (!lineBreak) {
                // Without a forced break, end has gone one character past what fits, or past the
                // end of the text, so it steps back.
                end--;
            }
            if (outlined) {
                drawOutlinedString(g, text.substring(start, end), textX, boxY + line * lineHeight + top, color,
                        outlineColor, 0);
            } else {
                g.drawString(text.substring(start, end), textX, boxY + line * lineHeight + top,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (lineBreak) {
                end++;
            }
            start = end;
            line++;
            lineBreak = false;
        }
    }

    /**
     * The first colour argument paints the four copies offset by 1 px and the second paints the
     * text itself. drawMessage passes color first, then outlineColor.
     */
    private static void drawOutlinedString(Graphics g, String text, int x, int y, int outlineColor, int color,
            int anchor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Lets other code read how far the current load has gone.
     */
    public static int getLoadStep() {
        return loadStep;
    }
}
