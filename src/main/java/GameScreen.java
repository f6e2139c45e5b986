import java.io.InputStream;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import java.io.DataInputStream;
import java.io.IOException;

// Main game canvas: runs the actors' movement scripts and keeps the saved
// game state in the record store.
/**
 * Full-screen game canvas that runs the game loop on its own thread and handles its own commands.
 * Screen state 9 is the paused state set by pauseGame.
 *
 * The helpers pass their target through shared fields rather than parameters: targetIndex, damage,
 * pickupSlot and scriptActorIndex. A helper must only be called with these set, and loops that use
 * the same field as a counter must not nest.
 *
 * Game canvas that draws the actors, HUD bars, score and full-screen images. The draw helpers
 * share the fields drawLoopIndex, drawIndex and beamSegment as loop counters, so a helper called
 * inside one of those loops changes the caller's index.
 *
 * Input and menus are driven by state. Overlay flags such as inMenu, difficultyPanelOpen, loadDifficultyPanelOpen,
 * activateSlot and inSoundMenu pick which handler receives keys.
 */
public class GameScreen extends GameCanvas implements Runnable, CommandListener {
    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 228;

    private Midlet midlet = null;

    public static String noString = "no";
    public static final byte codeA = 101;
    public static final byte codeB = 105;

    public int choice;
    public int retryCount = 0;
    public int level = 0;

    public int level2 = 0;
    public int stage = 0;
    public long lastTickTime = -1L;

    public boolean gameOver2 = false;

    public static final byte KIND_A = 10;
    public static final byte KIND_B = 11;
    public static final byte KIND_C = 12;
    public static final byte KIND_D = 13;
    public static final byte KIND_E = 14;

    public static final int LIMIT_A = 240;
    public static final int LIMIT_B = 320;
    public static final int OFFSCREEN_Y = -100;
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_FIRE = -5;
    /**
     * commandAction feeds these two codes to keyPressed for the OK and back commands.
     */
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_CLEAR = -8;

    static int sizeA = 106;
    static int sizeB = 130;
    static int offsetZero = 0;
    static int sizeC = 63;

    static int sizeD = 106;

    static int sizeE = 122;
    static int sizeF = 154;
    static int sizeG = 183;

    static int sizeH = 195;

    public int cursorX;
    public static int globalCounter;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;

    /**
     * Static, so one player is shared by every instance.
     */
    private static Player musicPlayer = null;
    /**
     * A value of -1 means no track is loaded. stopMusic only acts when this is above -1.
     */
    private int currentMusicId = -1;

    public boolean soundOn = false;

    public int scrollX = 0;

    public int selectedIndex = 0;
    public int pageIndex = 0;

    public boolean needsRedraw = false;
    public int menuCursor = 0;
    public int menuOffset = 0;
    public int menuCount = 0;
    public static final int ROW_A = 3;
    public static final int ROW_B = 3;
    public static final int ROW_C = 2;

    public int mode = 0;

    public boolean finished2 = false;
    public int energy = 0;

    public int ammo = 0;
    public int combo = 0;

    /**
     * All slot arrays below share length 25. One index describes one entity across them, so
     * indices run 0 to 24 and anything else throws ArrayIndexOutOfBoundsException.
     */
    public boolean[] slotActive = new boolean[25];
    public int[] slotX = new int[25];
    public int[] slotY = new int[25];
    public boolean[] bossExploded = new boolean[25];
    public int[] slotFrame = new int[25];
    public int[] slotSpeed = new int[25];
    public boolean[] slotHit = new boolean[25];
    public int[] slotTimer = new int[25];
    public int[] slotType = new int[25];
    public int[] scores = new int[25];
    public int[] slotScore = new int[25];
    public boolean[] slotDead = new boolean[25];
    public int[] slotPhase = new int[25];
    public int[] slotAngle = new int[25];
    public int[] slotDamage = new int[25];
    public int[] slotDelay = new int[25];
    public int[] slotAlpha = new int[25];
    public int[] slotWidth = new int[25];
    public int[] itemCounts = new int[25];
    public int[] slotTarget = new int[25];
    public int[] slotStep = new int[25];
    public int[] slotLoop = new int[25];
    public boolean[] slotLocked = new boolean[25];
    public int[] slotLayer = new int[25];
    public int[] slotGroup = new int[25];
    public boolean[] slotBlink = new boolean[25];
    public int[] fieldTimers = new int[25];
    public int[] slotRange = new int[25];
    public int[] slotCharge = new int[25];
    public int[] slotSeed = new int[25];

    /**
     * Effect arrays are parallel, with length 26 (indices 0 to 25).
     */
    public boolean[] effectActive = new boolean[26];
    public int[] effectX = new int[26];
    public int[] effectY = new int[26];
    public int[] effectFrame = new int[26];
    public int[] effectTime = new int[26];
    public int[] effectStartX = new int[26];
    public int[] effectStartY = new int[26];
    public int[] effectSpeed = new int[26];
    public int[] effectAngle = new int[26];
    public int[] effectType = new int[26];

    /**
     * Item arrays are parallel, with length 41 (indices 0 to 40).
     */
    public boolean[] itemActive = new boolean[41];
    public int[] itemX = new int[41];
    public int[] itemY = new int[41];
    public int[] itemStartX = new int[41];
    public int[] itemStartY = new int[41];
    public int[] itemSpeed = new int[41];
    public int[] itemType = new int[41];
    public boolean[] itemCollected = new boolean[41];
    public int[] itemLife = new int[41];
    public int[] itemValue = new int[41];
    public int[] itemFrame = new int[41];
    public int[] itemTime = new int[41];
    public int[] fieldXs = new int[41];
    public int[] fieldYs = new int[41];
    public int[] itemGroup = new int[41];
    public int[] itemAngle = new int[41];
    public int[] fieldSizes = new int[41];
    public int[] itemPhase = new int[41];

    /**
     * Queue arrays are parallel, with length 6 (indices 0 to 5).
     */
    public boolean[] queueActive = new boolean[6];
    public int[] queueDelay = new int[6];
    public int[] queueKind = new int[6];
    public int[] queueStyle = new int[6];
    public int[] queueValue = new int[6];
    public int[] queueParam = new int[6];
    public int[] queueCount = new int[6];
    public int[] queueTimer = new int[6];

    /**
     * These five arrays are parallel, with length 31.
     */
    public boolean[] enemyDone = new boolean[31];
    public int[] tileX = new int[31];
    public int[] tileY = new int[31];
    public int[] tileColor = new int[31];
    public int[] tileValue = new int[31];

    Image background;
    protected Command okCommand;
    protected Command backCommand;
    /**
     * Command type 4 is Command.OK at priority 0. The single space gives the soft key a blank
     * label.
     */
    protected Command blankCommand = new Command(" ", 4, 0);
    protected Command selectCommand = new Command(" ", 4, 0);
    public static int languageIndex = 0;
    static String language;
    /**
     * Font.getFont(0, 0, 8) is the system face, plain style, small size. The two fonts are
     * identical.
     */
    /**
     * Face 0, style 0 and size 8 are the system face, plain style and small size, so smallFont and
     * tinyFont are the same font.
     */
    protected static final Font smallFont = Font.getFont(0, 0, 8);
    protected static final Font tinyFont = Font.getFont(0, 0, 8);

    /**
     * Characters per text line: 166 pixels divided by the width of one wide glyph. A 12-pixel
     * glyph gives 13.
     */
    /**
     * Integer division of 166 by the pixel width of one glyph. A glyph 12 pixels wide gives 13. A
     * zero width would throw ArithmeticException while the class initialises.
     */
    public static int charWidth = 166 / smallFont.stringWidth("\u54c8");

    long initialMemory;

    /**
     * Spawn rows indexed by spawnRow: [0] x (88 is added), [1] y, [3] actor type, [4] facing.
     */
    /**
     * Script table. Each row holds the last step at index 2, the type at index 3, and then three
     * bytes per step.
     */
    protected static byte[][] levelData = null;
    /**
     * Per-stage tables indexed by stageId - 1. moveRowCounts gives levelData's row count, moveColumnCounts its
     * column count, and moveDataSizes the last argument to loadMapLayer. Stage 1, for example,
     * allocates 176 x 44 = 7744 bytes.
     */
    public static final short[] moveRowCounts = {176, 155, 157, 139, 145, 186};
    public static final short[] moveColumnCounts = {44, 41, 41, 143, 86, 218};
    static final short[] moveDataSizes = {2868, 2664, 2781, 2367, 3135, 2934};
    protected byte bitMask = 0;
    /**
     * Within each row the values never decrease. Each row ends with 3000, which is above every
     * other entry.
     */
    public final int[][] levelRows = new int[][] { 
        { 
            15, 30, 45, 60, 80, 100, 120, 130, 170, 170,
            180, 210, 220, 230, 250, 260, 260, 280, 290, 292, 294, 320, 322, 324, 340,
            340, 340, 340, 350, 352, 354, 380, 382, 384, 400, 400, 400, 400, 410, 412,
            414, 440, 442, 444, 470, 472, 474, 500, 502, 504, 530, 540, 550, 560, 570,
            580, 585, 610, 615, 620, 670, 710, 712, 714, 740, 742, 744, 744, 790, 800,
            805, 806, 840, 850, 855, 865, 870, 885, 900, 915, 950, 950, 950, 950, 950,
            985, 985, 985, 985, 985, 1030, 1032, 1034, 1060, 1062, 1064, 1090, 1092,
            1094, 1120, 1122, 1124, 1130, 1130, 1130, 1130, 1130, 1170, 1170, 1170,
            1170, 1170, 1170, 1210, 1210, 1210, 1210, 1210, 1290, 1293, 1293, 1296,
            1296, 1299, 1299, 1350, 1353, 1353, 1356, 1356, 1359, 1359, 1410, 1413,
            1413, 1416, 1416, 1419, 1419, 1600, 1630, 1632, 1634, 1670, 1672, 1674,
            1680, 1680, 1680, 1680, 1680, 1730, 1730, 1730, 1730, 1730, 1760, 1763,
            1763, 1766, 1766, 1769, 1769, 1810, 1812, 1814, 1840, 1842, 1844, 1860,
            1863, 1863, 1866, 1866, 1869, 1869, 3000 
        },
        {
            40, 65, 65,
            120, 140, 160, 220, 220, 250, 260, 280, 280, 300, 300, 330, 330, 330, 330,
            380, 384, 394, 404, 414, 430, 435, 440, 440, 440, 445, 450, 455, 460, 460,
            460, 480, 480, 510, 515, 520, 525, 530, 535, 540, 540, 540, 545, 550, 555,
            560, 565, 570, 575, 580, 585, 590, 595, 600, 605, 670, 670, 670, 670, 760,
            790, 800, 800, 820, 820, 860, 863, 863, 866, 866, 940, 940, 970, 970, 990,
            990, 1080, 1085, 1090, 1095, 1100, 1105, 1110, 1115, 1120, 1125, 1130, 1135,
            1155, 1155, 1185, 1185, 1200, 1200, 1200, 1220, 1223, 1223, 1226, 1226,
            1240, 1243, 1243, 1246, 1246, 1270, 1275, 1280, 1285, 1290, 1295, 1300,
            1300, 1305, 1310, 1315, 1320, 1325, 1330, 1335, 1340, 1345, 1350, 1355,
            1360, 1365, 1370, 1370, 1370, 1390, 1390, 1400, 1400, 1550, 1550, 1550,
            1550, 1680, 1690, 1730, 1730, 1800, 1805, 1810, 1815, 1820, 1825, 1850,
            1853, 1853, 1856, 1856, 3000 
        }, 
        {
            40, 40, 40,
            40, 60, 65, 65, 70, 90, 90, 90, 140, 145, 170, 170, 175, 175, 180, 180, 180,
            185, 185, 189, 220, 230, 240, 250, 290, 300, 310, 330, 350, 350, 350, 350,
            400, 400, 420, 420, 440, 440, 475, 475, 475, 475, 475, 495, 495, 495, 495,
            515, 515, 515, 515, 515, 600, 600, 620, 620, 780, 810, 810, 850, 850, 850,
            850, 880, 880, 900, 900, 920, 940, 960, 1000, 1003, 1003, 1006, 1006, 1140,
            1143, 1143, 1146, 1146, 1150, 1159, 1170, 1188, 1200, 1225, 1240, 1242,
            1259, 1266, 1278, 1280, 1280, 1285, 1285, 1290, 1290, 1350, 1350, 1370,
            1370, 1390, 1390, 1400, 1400, 1400, 1410, 1410, 1420, 1420, 1420, 1430,
            1430, 1450, 1450, 1450, 1480, 1480, 1480, 1530, 1530, 1530, 1550, 1550,
            1570, 1570, 1590, 1590, 1600, 1600, 1600, 1630, 1630, 1650, 1650, 1776,
            1776, 1801, 1801, 1818, 1818, 1890, 1930, 1930, 1960, 1960, 1960, 1990,
            1990, 2000, 2005, 2005, 2010, 2010, 3000 
        } 
    };
    /**
     * Spawn frame rows for stages 4 to 6, filled at boot from TIME_SHOW.dat.
     */
    public final short[][] stageCodes = new short[3][187];
    /**
     * Per-stage loop points, indexed by stageId - 1; see updateStageTimer.
     */
    /**
     * loopEndFrame through bossLoopStartRow are indexed together and each holds six entries, as do levelLabels
     * and levelColors. A new entry needs one in each.
     */
    public final int[] loopEndFrame = new int[] { 
        934, 980, 1050, 960, 1160, 1195
    };
    public final int[] loopStartFrame = new int[] { 
        671, 710, 800, 700, 1040, 1002
    };
    public final int[] loopStartRow = new int[] { 
        61, 62, 60, 52, 55, 86
    };
    public final int[] bossLoopEndFrame = new int[] { 
        1900, 1870, 2020, 1820, 2240, 2350
    };
    public final int[] bossLoopStartFrame = new int[] { 
        1629, 1631, 1920, 1617, 2100, 2130
    };
    public final int[] bossLoopStartRow = new int[] { 
        140, 140, 145, 119, 133, 175
    };
    public boolean flagR = false;
    public boolean busyFlag = false;
    public boolean fireReleased = false;
    // Volatile: in states run() does not handle, the game thread spins on it waiting for a key.
    public volatile int screenState = 0;
    public int actionCount = 0;
    public String[] helpTextLines = null;
    // current animation frame index
    public int shipAnimFrame = 0;
    public int dialogRow;
    public int layerScrollY;
    public int[] heldItems;
    public int keyCodeHeld;
    public boolean flagB = false;
    public int frame = 0;
    public int shotTimer = 0;
    public boolean upHeld = false;
    public boolean useItemHeld = false;
    public boolean leftHeld = false;
    public boolean fireKeyHeld = false;
    public boolean rightHeld = false;
    public boolean downHeld = false;
    public int collectCount = 0;
    public boolean introDone = false;

    public int graceTimer;
    public int shieldTimer = 0;
    public boolean hasShield = false;
    /**
     * This counts 0..36 for drawDashRays, where 36 means the animation has finished.
     */
    public int dashFrame = 0;
    public boolean dashActive = false;
    public boolean beamActive = false;
    public int dialogIndex2;
    public int stageId;
    public int scrollFrames = 0;
    public int deathTimer;
    public boolean inStoryDialog = false;
    public boolean approachingBoss = false;
    public boolean confirmPending = false;
    public int cursorPos = 0;
    public int counter3 = 0;
    public int menuSelection = 1;
    public int stageChoice = 1;
    public int soundSelection = 0;
    public boolean inMenu;
    public boolean activateSlot = false;
    public boolean inSoundMenu = false;
    public int holdCounter = 0;
    public boolean flagBc = false;
    public boolean chargeFull = false;
    // wings animation active flag
    public boolean chargeAttackActive = false;
    // wings animation timer
    public int bannerTimer;
    // wings drawing step
    public int wingLevel;
    public int initIndex;
    public int[] playerShotSlots;
    /**
     * Enemy slot indices claimed by the current fireAttack call, with claimedSlots[0] the first. Pattern
     * 4 uses entries up to index 5.
     */
    public int[] claimedSlots;
    //index of the enemy being updated
    public int enemyIndex;

    // shared loop counter
    public int drawLoopIndex;
    public int enemyCount;
    public int spawnRow = 0;

    public int bulletIndex;
    public int targetIndex;
    public int pickupSlot;
    public int collectIndex;
    public int powerupIndex;
    public int selectedItem;
    public int slotCount;
    public int bonusPoints = 0;
    public int stageFrame = 0;
    public int itemSwitchTimer;
    public int itemUseTimer;
    // shared loop counter for stack drawing
    public int shieldSegment;

    public int dialogOffset = 0;
    public boolean isVoiding = false;
    public int stateBeforePause = 0;

    public boolean powerUpGained = false;
    public boolean healGained = false;
    public boolean graceActive = false;
    public boolean gameOver = false;
    public Actor player = null;
    /**
     * The loops here assume 24 actors, 25 bullets, 40 enemies and 5 pickups.
     */
    public Actor[] actors = null;
    public Actor[] spriteActors = null;
    /**
     * fireAttack treats this as 40 slots (0..39) and reuses inactive ones.
     */
    public Actor[] enemies = null;
    public Actor[] pickups = null;
    public int spriteCount = 0;

    public int attackMode;
    public boolean dying = false;
    public int effectTimer = 0;
    public boolean blockedFlag = false;
    /**
     * Number of slots claimed by the last pattern that set it. The looping options in fireAttack
     * read it.
     */
    public int claimedCount;
    /**
     * Loop position shared by fireAttack and setIndexedParams.
     */
    public int claimIndex;
    /**
     * dirX and dirY hold the signs, -1 or 1, chosen by aimShot.
     */
    public int dirX;
    public int dirY;
    public int beamTimer;
    public int drawIndex;
    public int beamSegment;
    public int xCoord;
    public int scrollCount = 0;
    public int spawnCount;
    public int killCount;
    // displayed coin count
    public int killRate;
    public int killRateBonus;
    public int energyBonus;
    public int scoreBeforeBonus;
    public boolean playing = false;
    public boolean barVisible = false;
    public int bossIndex;
    public int energy2;
    public int columnX;
    public int columnY;
    public boolean columnActive = false;
    public boolean titleMenuOpen = false;
    public int damage;
    public int shotCount;
    public int alarmBlinkFrame;
    public boolean finalStage = false;

    public int spreadIndex;
    public boolean scrolling;

    public Actor[] particles = null;
    public int menuTotal;
    public boolean difficultyPanelOpen = false;
    public int loadDifficulty;
    public boolean loadDifficultyPanelOpen = false;
    /**
     * A nonzero settings[2] selects the higher health multipliers in spawnAt.
     */
    /**
     * Persisted as record 1 of "dragon1". The defaults on a new store are 1, 1, 0, 1.
     */
    public byte[] settings = new byte[4];

    public int resultsStep;
    public short fieldCount;
    public short cmdDuration;
    public short cmdArg;
    public short cmdType;
    public short lastFrame;
    /**
     * Trail of the last five positions written by type-49 actors. Every entry starts at (88, -10).
     */
    /**
     * All five points start at x 88, which is half of SCREEN_WIDTH, and y -10. The array is not
     * final, so the points can be replaced.
     */
    public int[][] trailPoints = new int[][] { 
        { 88, -10 }, { 88, -10 }, { 88, -10 }, { 88, -10 },
        { 88, -10 }
    };
    // Horizontal spawn offsets cycled through by pattern 17
    /**
     * The ten values cancel out in pairs (-27 with 27, 12 with -12, 35 with -35, 19 with -19, -4
     * with 4), so they sum to zero.
     */
    public final short[] offsets = new short[] { 
        -27, 12, 35, -35, 19, 27, -12, -4, 4, -19
    };
    public int rowCount;
    /**
     * Rows differ in length (19, 19 and 18 entries). Each ends with 8 and holds only 0 to 2 before
     * it.
     */
    protected static final byte[][] patternTable = new byte[][] { 
        { 1, 0, 0, 0, 1, 0, 0, 2, 1, 2, 2, 2, 0, 2, 2, 1, 2, 2, 8 },
        { 0, 1, 1, 2, 0, 2, 2, 0, 2, 2, 1, 2, 2, 1, 0, 0, 1, 0, 8 },
        { 0, 2, 0, 2, 2, 0, 2, 0, 0, 2, 2, 0, 0, 0, 0, 1, 1, 8 }
    };

    public int lastMusicId = 0;

    InputStream resourceStream = null;
    private Image[] bufferImages = new Image[9];
    private Graphics[] bufferGraphics = new Graphics[9];
    /**
     * This equals 230 minus the small font height.
     */
    /**
     * 228 minus the small font height, plus 2.
     */
    /**
     * Static fields initialise in textual order, so smallFont must stay declared above this line,
     * as must charWidth's use of it. With a font height of 12 this gives 228 - 12 - 1 + 3 = 218,
     * and visibleLines becomes (218 - 46) / 13 = 13.
     */
    static int screenBottom = SCREEN_HEIGHT - smallFont.getHeight() - 1 + 3;
    private boolean loadingFlag = false;
    private boolean playerDead = false;
    private boolean flagA2 = false;
    /**
     * 236 slots: 106 fixed boot images, followed by one swappable part set.
     */
    /**
     * The size is taken from sizeA + sizeB (236) when each instance is built. Changing those
     * statics later does not resize an existing array.
     */
    protected Image[] sprites = new Image[sizeA + sizeB];
    private Thread gameThread;
    /**
     * Cleared by pauseGame and set again by showNotify or onStart. While it is false, stateBeforePause holds
     * the screen state to restore.
     */
    public boolean musicEnabled = true;
    private Image splashTopImage = null;
    private Image backBuffer = null;
    private Image titleCornerImage = null;
    public boolean partSet1Loaded;
    public boolean partSet2Loaded;
    public boolean partSet3Loaded;
    public boolean partSet4Loaded;
    public boolean partSet5Loaded;
    public boolean loadedAll;
    int loadCount = 0;
    static Image[] cacheImageB = new Image[1];
    static Image[] spriteSheet = new Image[35];
    static Image[] sideImages = new Image[3];
    // dialog character portraits
    static Image[] bannerImages = new Image[4];
    static String[] menuLabelsCn = { "\u53d8\u66f4", "\u8fd4\u56de", "\u9009\u62e9", "\u5f00\u59cb",
            "\u83dc\u5355", "\u6682\u505c", "\u6807\u9898", "\u4e0b\u4e00\u5173", "\u8df3\u8fc7",
            "\u4e0b\u4e00\u9875", "\u7ee7\u7eed" };
    static Image tempImage;
    static boolean paused = false;
    static boolean soundLoaded = false;
    static int leftSoftKey = -1;
    int spawnSlot;
    /**
     * Shared by both stores, so only one of them may be open through this field at a time.
     */
    protected RecordStore recordStore;
    protected int savedPowerLevel;
    protected int savedScore;
    protected int savedItem0;
    protected int savedItem1;
    protected int savedItem2;
    protected int savedItem3;
    protected int savedItem4;
    protected int savedItemCount;
    protected int savedPoints;
    protected int savedEnergy;
    public int[] highScores = new int[5];
    /**
     * Persisted as the single byte of record 13.
     */
    public static int gameSpeed = 14;
    protected static final String[] mainMenuLabels = { "\u7ee7\u7eed", "\u6267\u884c",
            "\u8bfb\u53d6", "\u8bf4\u660e", "\u9ad8\u5206\u699c", "\u9009\u9879", "\u5173\u4e8e" };
    protected static final String[] menuPauseLabels = { "\u7ee7\u7eed", "\u91cd\u65b0\u5f00\u59cb",
            "\u8bfb\u53d6", "\u5e2e\u52a9", "\u7eaa\u5f55", "\u9009\u9879", "\u9000\u51fa" };
    protected static final String[] difficultyLabels = { "\u7b80\u6613\u6a21\u5f0f",
            "\u56f0\u96be\u6a21\u5f0f" };
    protected static final String[] levelLabels = { "\u7b2c1\u5173", "\u7b2c2\u5173", "\u7b2c3\u5173",
            "\u7b2c4\u5173", "\u7b2c5\u5173", "\u7b2c6\u5173" };
    protected static final String[] soundOnLabel = { "\u58f0\u97f3 \u5f00" };
    protected static final String[] soundOffLabel = { "\u58f0\u97f3 \u5173" };
    public boolean textLoaded = false;
    public int loadPercent = 0;
    Image headerImage;
    /**
     * Each triple is a red, green, blue colour with components from 0 to 255.
     */
    static final int[][] levelColors = { { 72, 24, 24 }, { 0, 52, 113 }, { 36, 72, 0 }, { 36, 72, 85 },
            { 66, 78, 58 }, { 0, 0, 51 } };
    private int selectionIndex;
    public static int listOffset = 0;
    // Number of text lines that fit above the bottom bar
    static final int visibleLines = (screenBottom - 46) / (smallFont.getHeight() + 1);
    public static final int MENU_COLOR = 12639680;
    int textScrollX = 0;
    int textScrollY = 0;
    boolean transitionStarted = false;
    boolean transitionDone = false;
    // panel slide state (for unfolding menu effects)
    /**
     * This starts one full screen width (SCREEN_WIDTH) to the left.
     */
    int slideX = -SCREEN_WIDTH;
    int slideY = 0;
    int animTimer = 0;
    int animStep = 0;
    int animCounter = 0;
    boolean promptShown = false;
    boolean promptAccepted = false;
    static int lineHeight = smallFont.getHeight();
    int lineIndex = 0;
    boolean textScrolling = false;
    static int blinkPeriod = 15;
    static int blinkTimer = 0;
    /**
     * The values are packed as 0xRRGGBB; for example, 16711680 is 0xFF0000.
     */
    static int[] flashColors = { 12582912, 16711680, 16737894, 16711680, 12582912, 12582912, 9568770 };
    private byte saveSlot = 0;
    byte[] recordData = null;
    public boolean saveLoaded = false;
    public int saveIndex = 0;
    private int keyRepeatTimer = 0;
    int tick = 0;
    int tickLimit;
    int shakeX = 0;
    int shakeY = 0;
    static final int TEXT_AREA_Y = 137;
    static int textAreaHeight;
    public boolean sending = false;
    boolean sendSucceeded = false;
    boolean activated = false;
    private int sendRetry = 0;
    protected long startTime;
    public int pageNumber = 0;
    public String[] helpLines;
    public String[] aboutLines;
    public int textTop = 0;
    public int textLeft;
    public int textWidth;
    public int[] rankScores;
    public static final String[] characterNames = { "\u8499\u9762\u4eba", "\u79d1\u7f57\u62c9\u661f\u4eba",
            "\u96f7\u5fb7", "\u4e9a\u66fc\u5fb7\u661f\u519b\u4eba" };

    public void showSendFailed() {
      Alert al;

        al = new Alert("\u53d1\u9001\u6ca1\u6210\u529f\uff01",
                "\u53d1\u9001\u6ca1\u6210\u529f\uff01",
                null, AlertType.WARNING);

        // The timeout is in milliseconds.
        al.setTimeout(1000);

        //将al设为系统的当前显示者缺省是第二个参数
        Display.getDisplay(midlet).setCurrent(al, this);

    }

    public void showSending() {
      Alert al;

        al = new Alert("\u53d1\u9001\u4e2d\uff01",
                "\u8bf7\u7a0d\u7b49\uff01",
                null, AlertType.WARNING);

        al.setTimeout(2000); // Alert窗显示2秒

        //将al设为系统的当前显示者缺省是第二个参数
        Display.getDisplay(midlet).setCurrent(al, this);

    }

    public void showOfficialVersion() {
      Alert al;

        al = new Alert("\u6b63\u5f0f\u7248\uff01",
                "\u611f\u8c22\u60a8\u7684\u652f\u6301,\u6e38\u620f\u5df2\u7ecf\u6fc0\u6d3b\u4e3a\u6b63\u5f0f\u7248!",
                null, AlertType.WARNING);

        al.setTimeout(2000);

        // After the timeout, the display returns to this canvas.
        Display.getDisplay(midlet).setCurrent(al, this);

    }

    /**
     * Plays only when both settings[1] is 1 and musicEnabled is true. Otherwise the call does
     * nothing and currentMusicId keeps its value.
     */
    private void playMusic(int musicId) {
        if (settings[1] == 1) {
            if (musicEnabled) {
                try {
                    // The same id reuses the existing player and only restarts it. Any other id
                    // stops and releases the old player before one is built from "/<id>.mid".
                    if (currentMusicId != musicId) {
                        stopMusic();
                        musicPlayer = Manager.createPlayer(this.getClass()
                                .getResourceAsStream("/" + musicId + ".mid"), "audio/midi");
                        System.out.println("Loading " + musicId + ".mid");
                        currentMusicId = musicId;
                    }

                    // Ids below 3 get a loop count of 255. All others play once. The count is
                    // reapplied on every call, including when the player is reused.
                    if (currentMusicId < 3) {
                        musicPlayer.setLoopCount(255);
                    } else {
                        musicPlayer.setLoopCount(1);
                    }

                    musicPlayer.start();
                } catch (Exception e) {
                }
            }
        }
    }

    private void stopMusic() {
        try {

            // lastMusicId is saved before currentMusicId is reset to -1. After that, the next
            // playMusic call with any id builds a fresh player. Nothing is stopped when settings[1]
            // is not 1, even if a player exists.
            if (currentMusicId > -1 && settings[1] == 1) {
                lastMusicId = currentMusicId;
                currentMusicId = -1;

                musicPlayer.stop();
                // close releases the player and its resources after stopping, so the next track is
                // built from scratch.
                musicPlayer.close();
            }


        } catch (Exception e) {
        }
    }

    /**
     * Player event callback; events are ignored.
     *
     * @param player
     * @param event
     * @param eventData
     */
    public void onPlayerEvent(Player player, String event, Object eventData) {
    }

    /**
     * Resets per-slot state only. slotType, slotFrame, slotSpeed and the other slot arrays keep
     * whatever the previous occupant left, so the caller sets them. slotStep starts at 1, not 0.
     */
    public void initEntity(int index, int x, int y) {
        slotActive[index] = true;
        bossExploded[index] = false;
        slotX[index] = x;
        slotY[index] = y;
        slotTimer[index] = 0;
        slotStep[index] = 1;
        slotLoop[index] = 0;
        slotHit[index] = false;
        slotDead[index] = false;
        slotPhase[index] = 0;
        slotDelay[index] = 0;
        slotLocked[index] = false;
    }

    /**
     * Only the active flag and the start point are set. effectX, effectY, effectFrame and
     * effectTime keep values from the slot's last use.
     */
    public void initEffect(int index, int startX, int startY) {
        effectActive[index] = true;
        effectStartX[index] = startX;
        effectStartY[index] = startY;
    }

    /**
     * Every new item starts with itemLife 100 and uncollected. Its position, type and timers are
     * left as they were.
     */
    public void initItem(int index, int startX, int startY) {
        itemCollected[index] = false;
        itemActive[index] = true;
        itemStartX[index] = startX;
        itemStartY[index] = startY;
        itemLife[index] = 100;
    }

    /**
     * The slot index is the last argument here, unlike the other init methods. Valid indices are 0
     * to 5. queueKind, queueStyle and queueCount are not reset.
     */
    public void initQueue(int value, int param, int queueIdx) {
        queueActive[queueIdx] = true;
        queueDelay[queueIdx] = 0;
        queueValue[queueIdx] = value;
        queueParam[queueIdx] = param;
        queueTimer[queueIdx] = 0;
    }

    protected void setCommands(Command ok, Command back) {
        // A null argument leaves the earlier command in its field. commandAction still matches
        // that command, and it is not removed from the screen.
        if (ok != null) {
            addCommand(ok);
            okCommand = ok;
        }

        if (back != null) {
            addCommand(back);
            backCommand = back;
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Commands are matched by identity. The soft commands are routed through keyPressed with
        // the soft key codes, so menus need only one input path.
        if (command == okCommand) {
            keyPressed(KEY_SOFT_LEFT);
        } else if (command == backCommand) {
            keyPressed(KEY_SOFT_RIGHT);
        }
    }

    public void detectLanguage() {
        // language must be set before this call, since endsWith on null throws
        // NullPointerException. Matching is by suffix: en-US gives 2, zh-CN gives 0, and anything
        // else gives 1.
        if (language.endsWith("en-US")) {
            languageIndex = 2;
        } else if (language.endsWith("zh-CN")) {
            languageIndex = 0;
        } else {
            languageIndex = 1;
        }
    }

    public void applyWrappedText(Font font, String s1, int i) {
        // Only languageIndex 2 passes the font and the width argument on. Every other language
        // ignores both and splits the string as is.
        if (languageIndex == 2) {
            helpTextLines = wrapText(font, s1, i);
        } else {
            helpTextLines = splitText(s1);
        }
    }

	public static final int NO_INDEX = -4;

	protected Command command;

	public int returnState = 0;

	/**
	 * These index fields double as loop counters across methods, so each keeps whatever the last
	 * loop left in it.
	 */
	public int scriptActorIndex;

	public int partnerIndex;

	/**
	 * Index into offsets, kept in 0..9 by pattern 17.
	 */
	public int offsetIndex;

	InputStream stream = null;

	boolean flagW = false;

	boolean panelClosing = false;

	/**
	 * Cuts text into lines of up to charWidth characters. Only segments ending with '&' produce
	 * lines, so text after the last '&' is dropped. Unused entries of the 54-slot result stay
	 * null.
	 */
	public static String[] splitText(String s) {
		int length = s.length();
		int lineCount = 0;
		int index = 0;
		int j = 0;
		String[] lines = new String[54];
		do {

			if (s.charAt(j) == '&') {
				int m = index;
				// a "[x]" tag at the start of a segment becomes its own line
				if (s.charAt(index) == '[' && s.charAt(index + 2) == ']') {
					index += (charWidth + 2);
					lines[lineCount++] = s.substring(m, index < j ? index : j);
				}
				for (int i = index; i < j; i += charWidth) {
					// A segment whose second character is '2' and fourth is '4' is kept whole as
					// one line.
					if (s.charAt(index + 1) == '2' && s.charAt(index + 2 + 1) == '4') {
						lines[lineCount++] = s.substring(i, j);
						i = j;
					} else {
						lines[lineCount++] = s.substring(i, (i + charWidth < j ? i + charWidth : j));
					}
				}
				index = j + 1;
			}
		} while (++j < length);
		for (int k = 0; k < lines.length; k++) {
		}
		return lines;
	}

	/**
	 * Wraps text to maxWidth pixels. Spaces and '~' are break points, and '&' forces a break. The
	 * first '~' in a line that fits is removed from the output.
	 */
	public static String[] wrapText(Font font, String text,
			int maxWidth) {
		int textLen = text.length();
		String[] result;
		// Initial capacity guess: a total width of 600 with maxWidth 164 gives 3*3 = 9, which is
		// raised to the minimum of 10.
		int resultSize = font.stringWidth(text) / maxWidth * 3;
		if (resultSize < 10)
			resultSize = 10;
		result = new String[resultSize];

		boolean spaceInserted = false;
		int lineCount = 0;
		int lineStart = 0;
		int wordStart = 0;
		int wordEnd = 0;
		int nextNewline = text.indexOf('&');
		int nextTarget = -1;

		if (-1 == nextNewline)
			nextNewline = textLen;

		do {

			nextTarget = text.indexOf("~", wordStart + 1);
			wordStart = text.indexOf(' ', wordStart + 1);

			if (-1 == wordStart)
				wordStart = textLen;

			if (nextTarget != -1 && nextTarget < wordStart)
				wordStart = nextTarget;

			if (-1 != wordStart) {
				nextTarget = text.indexOf("~", wordStart + 1);
				wordEnd = text.indexOf(' ', wordStart + 1);

				if (-1 == wordEnd)
					wordEnd = textLen;

				if (nextTarget != -1 && nextTarget < wordEnd)
					wordEnd = nextTarget;

				if (nextNewline != textLen) {
					int tempAmp = text.indexOf('&', wordStart + 1);
					if (tempAmp < wordEnd)
						wordEnd = tempAmp;
				}
			}

			if (nextNewline <= wordStart) {
				spaceInserted = true;
				wordStart = nextNewline;
				nextNewline = text.indexOf('&', nextNewline + 1);
				if (-1 == nextNewline)
					nextNewline = textLen;
			}
			if (spaceInserted
					|| maxWidth < font.substringWidth(text, lineStart, wordEnd
							- lineStart)) {
				spaceInserted = false;
				if (maxWidth < font.substringWidth(text, lineStart, wordStart
						- lineStart)) {
					// A single piece wider than the line is cut back one character at a time until
					// it fits within maxWidth - 10.
					do {
						wordStart--;
						if (maxWidth - 10 < font.substringWidth(text, lineStart,
								wordStart - lineStart))
							continue;
						break;
					} while (true);

					result[lineCount] = text.substring(lineStart, wordStart);
					wordStart--;
				} else {
					result[lineCount] = text.substring(lineStart, wordStart);

					int charIndex = result[lineCount].indexOf('~');

					if (charIndex != -1)
						result[lineCount] = result[lineCount].substring(0,
								charIndex)
								+ result[lineCount].substring(charIndex + 1);
				}

				lineCount++;
				// Doubles the capacity once it is full, so the next line always has room.
				if (lineCount >= resultSize) {
					String temp[] = new String[resultSize];
					System.arraycopy(result, 0, temp, 0, resultSize);
					resultSize <<= 1;
					result = new String[resultSize];
					System.arraycopy(temp, 0, result, 0, temp.length);
				}

				wordStart++;
				lineStart = wordStart;
			}
		} while (wordStart < textLen);
		// Trims the result to the lines actually produced.
		String temp[] = new String[lineCount];
		System.arraycopy(result, 0, temp, 0, lineCount);
		return temp;
	}

	/**
	 * Replaces the built-in labels in place with resource strings: 20–21 difficulty, 22–27 levels,
	 * 29 sound on, 31 sound off.
	 */
	public void loadText() {
		applyWrappedText(smallFont, Res.getString(0), 164);

		for (int i = 0; i < difficultyLabels.length; i++)
			difficultyLabels[i] = Res.getString(20 + i);

		for (int i = 0; i < levelLabels.length; i++)
			levelLabels[i] = Res.getString(22 + i);

		for (int i = 0; i < soundOnLabel.length; i++)
			soundOnLabel[i] = Res.getString(29 + i);

		for (int i = 0; i < soundOffLabel.length; i++)
			soundOffLabel[i] = Res.getString(31 + i);
	}

	public GameScreen(Midlet midlet) {
		// Passing false keeps key events delivered to the key callbacks.
		super(false);

		setFullScreenMode(true);

		this.midlet = midlet;

		this.setCommandListener(this);

		language = "zh-CN";
		detectLanguage();

		Res.loadLanguage(languageIndex);

		try {
			// If loading fails, background stays null.
			background = Image.createImage("/1.png");
		} catch (Exception e) {
		}
		System
				.out.println("Free memory0: "
						+ Runtime.getRuntime().freeMemory() + "");

		// Nine 176x48 offscreen images, each with its own Graphics kept for drawing.
		for (int i = 0; i < 9; i++) {
			bufferImages[i] = Image.createImage(SCREEN_WIDTH, 48);
			bufferGraphics[i] = bufferImages[i].getGraphics();
		}
		System
				.out.println("Free memory1: "
						+ Runtime.getRuntime().freeMemory() + "");

		initObjects();
		System
				.out.println("Free memory2: "
						+ Runtime.getRuntime().freeMemory() + "");
		screenState = 0;

		// Sampled after all the buffers above are allocated.
		initialMemory = Runtime.getRuntime().totalMemory();
	}

	public byte[] loadMapData() {
		// Byte count of each stage's tile file. stageId must be 1 to 6.
		int[] counts = { 1111, 1199, 1221, 1001, 1430, 1430 };
		int tileCount = counts[stageId - 1];

		/* Read tile data */
		byte[] tileData = new byte[tileCount];
		stream = getClass().getResourceAsStream(
				"/MapTile" + stageId + ".dat");

		// If the resource is missing, the exception is swallowed and a zero-filled array is
		// returned.
		try {
			stream.read(tileData);
			stream.close();
			stream = null;
		} catch (Exception e) {
		}

		return tileData;
	}

	/**
	 * Splits the file into rows at a stage-dependent separator byte, which is consumed and not
	 * stored. data must have at least rows rows and room for the longest row. Rows past the end of
	 * the file are left unchanged.
	 */
	protected void loadMapLayer(String resourcePath, byte[][] data,
			short rows, short dataSize) {
		byte[] buffer = new byte[dataSize];

		stream = getClass().getResourceAsStream(resourcePath);

		try {
			stream.read(buffer);
			stream.close();
			stream = null;

		} catch (Exception e) {
		}
		int dataPos = 0;
		int dataLen = buffer.length;
		for (int r = 0; r < rows && dataPos < dataLen; r++) {
			int col = 0;
			while (dataPos < dataLen) {
				// row separator byte depends on the stage
				if ((stageId > 3 && buffer[dataPos] == -101)
						|| (stageId < 4 && buffer[dataPos] == 57)) {
					dataPos++;
					break;
				}
				data[r][col] = buffer[dataPos++];
				col++;
			}
		}

	}

	private short readShort(byte[] buf, int offset) {
		// Big-endian. Masking stops sign extension, so bytes 0x01, 0x2C give 300.
		return (short) ((buf[0 + offset] & 0xFF) << 8 | (buf[1 + offset] & 0xFF));
	}

	protected void loadTable(String resourcePath, short[][] target,
			short expectedSize) {
		byte[] buf = new byte[2]; // one big-endian short per read
		try {
			stream = getClass().getResourceAsStream(resourcePath);
			int index1 = 0;
			int index2 = 0;
			// Reads 473 shorts: the first 140 go to target[0], the next 146 to target[1] and the
			// last 187 to target[2]. Each row must be at least that long.
			for (int i = 0; i < 473; i++) {
				stream.read(buf);
				short val = readShort(buf, 0);
				if (i < 140)
					target[0][i] = val;
				else if (i >= 140 && i < 286)
					target[1][index1++] = val;
				else
					target[2][index2++] = val;
			}
			stream.close();
			stream = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the first inactive slot of the 24 with the type named by levelData[spawnRow][3]. At
	 * most one actor is set up per call, and none when every slot is active. Stages 4 to 6 use
	 * types 29–59, earlier stages 0–28. For a type without a case, only the type field is written.
	 */
	public void spawnMonsters() {
		/* Spawn monsters */
		if(stageId>3){
			for (initIndex = 0; initIndex < 24; initIndex++)
			if (!actors[initIndex].active) {
				actors[initIndex].type = levelData[spawnRow][3];

				switch (actors[initIndex].type) {
				
				case 29:
					spawnAt(16, 8, 4, 10, 4, 4000);
					return;
				case 30:
					spawnAt(8, 10, 2, 8, 0, 4370);
					return;
				case 31:
					spawnAt(9, 11, 2, 9, 0, 4700);
					return;
				case 32:
				case 52:
				case 53:
					spawnAt(13, 13, 3, 6, 6, 4930);
					return;
				case 33:
				case 54:
					spawnAt(9, 11, 4, 6, 6, 4240);
					return;
				case 34:
					spawnAt(20, 18, 2, 300, 0, 40000);
					actors[initIndex].special = true;
					bossIndex = initIndex;
					playing = true;
					return;
				case 35:
					spawnAt(39, 15, 5, 420, 6, 85000);
					actors[initIndex].special = true;
					bossIndex = initIndex;
					offsetIndex = 0;
					barVisible = true;
					actors[initIndex].actionState = 0;
					return;
				case 36:
					spawnAt(12, 14, 0, 12, 0, 5000);
					return;
				case 37:
				case 59:
					spawnAt(10, 21, 0, 20, 0, 5350);
					actors[initIndex].subState = 0;
					actors[initIndex].actionState = 0;
					return;
				case 38:
					spawnAt(11, 16, 3, 15, 0, 5700);
					actors[initIndex].actionState = 0;
					return;
				case 39:
					spawnAt(12, 17, 2, 15, 0, 5930);
					return;
				case 40:
					spawnAt(5, 12, 10, 5, 7, 5240);
					actors[initIndex].actionState = 0;
					actors[initIndex].subState = 0;
					return;
				case 41:
					spawnAt(35, 27, 2, 480, 0, 57000);
					actors[initIndex].special = true;
					bossIndex = initIndex;
					playing = true;
					// With gameOver set, the same slot is immediately reset with the type 42
					// settings, while its type stays 41.
					if (gameOver)
					{
						spawnAt(39, 24, 4, 600, 10, 100000);
						actors[initIndex].special = true;
						bossIndex = initIndex;
						actors[initIndex].actionState = 0;
						barVisible = true;
						actors[initIndex].linked = false;
						actors[initIndex].locked = false;
					}
					return;
				case 42:
					spawnAt(39, 24, 4, 600, 10, 100000);
					actors[initIndex].special = true;
					bossIndex = initIndex;
					actors[initIndex].actionState = 0;
					barVisible = true;
					actors[initIndex].linked = false;
					actors[initIndex].locked = false;
					return;
				case 43:
					spawnAt(23, 17, 1, 15, 5, 6000);
					return;
				case 44:
					spawnAt(17, 17, 2, 15, 5, 6350);
					actors[initIndex].actionState = 0;
					actors[initIndex].subState = 0;
					return;
				case 45:
					spawnAt(6, 6, 2, 13, 0, 6700);
					actors[initIndex].actionState = 0;
					return;
				case 46:
					spawnAt(10, 10, 4, 10, 6, 6390);
					actors[initIndex].actionState = 0;
					return;
				case 47:
					spawnAt(11, 11, 2, 10, 3, 6240);
					// Remembered for the next type 48 spawn, which links both slots as partners.
					partnerIndex = initIndex;
					actors[initIndex].linked = true;
					return;
				case 48:
					// pairs up with the actor spawned for type 47
					spawnAt(11, 11, 2, 10, 3, 6240);
					actors[initIndex].linkIndex = partnerIndex;
					actors[partnerIndex].linkIndex = initIndex;
					actors[initIndex].linked = true;
					return;
				case 49:
					spawnAt(20, 20, 10, 350, 11, 67000);
					actors[initIndex].special = true;
					bossIndex = initIndex;
					actors[initIndex].counter = 0;
					actors[initIndex].linkIndex = 0;
					actors[initIndex].subState = 0;
					playing = true;
					// With gameOver set, the slot is reset with the type 50 settings, while its
					// type stays 49.
					if (gameOver)
					{
						spawnAt(18, 23, 2, 400, 12, 150000);
						actors[initIndex].special = true;
						actors[initIndex].actionState = 0;
						bossIndex = initIndex;
						barVisible = true;
						return;
					}
					return;
				case 50:
					spawnAt(18, 23, 2, 400, 12, 150000);
					actors[initIndex].special = true;
					actors[initIndex].actionState = 0;
					bossIndex = initIndex;
					barVisible = true;
					return;
				case 55:
					spawnAt(17, 11, 2, 250, 12, 50000);
					actors[initIndex].special = true;
					actors[initIndex].actionState = 0;
				return;
				
				case 57:
					spawnAt(0, 0, 2, 10000, 0, 0);
					actors[initIndex].subState = 0;
					actors[initIndex].special = true;
                return;
				case 58:

					spawnAt(0, 0, 2, 10000, 0, 0);
					actors[initIndex].subState = 0;
					actors[initIndex].special = true;
				case 56:

					break;

				}

				return;
			}
		}
		else{
		for (initIndex = 0; initIndex < 24; initIndex++) {
			if (!actors[initIndex].active) {
				actors[initIndex].type = levelData[spawnRow][3];

				switch (actors[initIndex].type) {
				case 0:
					spawnAt(6, 7, 1, 3, 0, 1500);
					return;
				case 1:
					spawnAt(8, 10, 1, 3, 0, 1850);
					return;
				case 2:
				case 7:
					spawnAt(8, 9, 1, 3, 0, 2200);
					return;
				case 3:
				case 8:
					spawnAt(12, 6, 5, 3, 2, 2430);
					return;
				case 4:
					spawnAt(10, 5, 6, 3, 3, 2740);
					return;
				case 5:
					spawnAt(16, 15, 2, 120, 0, 24000);
					actors[initIndex].special = true;
					playing = true;
					bossIndex = initIndex;
					return;
				case 6:
					spawnAt(15, 20, 3, 180, 5, 50000);
					actors[initIndex].special = true;
					barVisible = true;
					bossIndex = initIndex;
					return;
				case 10:
					spawnAt(5, 17, 6, 3, 0, 2000);
					return;
				case 11:
					spawnAt(7, 27, 2, 5, 0, 2350);
					return;
				case 12:
					spawnAt(12, 27, 2, 7, 0, 2700);
					actors[initIndex].actionState = 0;
					return;
				case 16:
					spawnAt(7, 7, 2, 10000, 0, 5000);
					actors[initIndex].special = true;
					return;
				case 17:
					spawnAt(6, 6, 2, 10000, 0, 7000);
					actors[initIndex].special = true;
					return;
				case 18:
					spawnAt(8, 75, 2, 240, 0, 60000);
					actors[initIndex].special = true;
					bossIndex = initIndex;
					barVisible = true;
					return;
				case 19:
					spawnAt(8, 8, 2, 10000, 0, 20000);
					actors[initIndex].special = true;
					actors[initIndex].linkIndex = 0;
					return;
				case 13:
				case 14:
				case 25:
					spawnAt(11, 8, 5, 3, 4, 1930);
					return;
				case 15:
					spawnAt(7, 45, 2, 240, 0, 29000);
					actors[initIndex].special = true;
					bossIndex = initIndex;
					playing = true;
					// With gameOver set, the slot is reset with the type 16 settings, while its
					// type stays 15.
					if (gameOver)
					{
						spawnAt(7, 7, 2, 10000, 0, 5000);
						actors[initIndex].special = true;
					}
					return;
				case 20:
					spawnAt(5, 5, 0, 4, 0, 3000);
					return;
				case 21:
					spawnAt(8, 9, 2, 8, 0, 3350);
					return;
				case 22:
					spawnAt(8, 9, 2, 10, 0, 3700);
					return;
				case 23:
				case 51:
					spawnAt(10, 5, 5, 4, 6, 3930);
					actors[initIndex].actionState = 0;
					return;
				case 24:
					spawnAt(8, 8, 5, 5, 6, 3240);
					actors[initIndex].actionState = 0;
					return;
				case 26:
					spawnAt(23, 31, 3, 300, 6, 34000);
					actors[initIndex].special = true;
					bossIndex = initIndex;
					offsetIndex = 0;
					playing = true;
					// With gameOver set, the slot is reset with the type 27 settings, while its
					// type stays 26.
					if (gameOver)
					{
						spawnAt(30, 30, 3, 720, 0, 75000);
						actors[initIndex].special = true;
						bossIndex = initIndex;
						barVisible = true;
					}
					return;
				case 27:
					spawnAt(30, 30, 3, 720, 0, 75000);
					actors[initIndex].special = true;
					bossIndex = initIndex;
					barVisible = true;
					return;
				case 28:
					spawnAt(6, 6, 0, 110, 0, 10000);
					actors[initIndex].special = true;
					return;
				}

				return;
			}
		}
		}
	}

	/**
	 * Size class of an actor type. spawnAt scales health by player level only for classes 0 and 1.
	 * Types 10–28 are answered first, so the switch below never sees them.
	 */
	public int getSpriteSize(int mode) {
		if (mode >= 10 && mode <= 28) {
			if (mode == 15 || mode == 18 || mode == 26 || mode == 27)
				return 3;
			else
				return 2;
		}

		if (mode == 0 || mode == 51)
			return 1;

		switch (mode) {
		case 41:
		case 42:
		case 5:
		case 6:
			return 2;
		case 33:
		case 32:
		case 44:
		case 43:
		case 47:
		case 46:
		case 45:
		case 30:
		case 31:
		case 36:
		case 37:
		case 48:
		case 29:
		case 52:
		case 53:
		case 54:
		case 57:
		case 58:
		case 59:
			return 1;
		case 49:
		case 50:
		case 35:
		case 34:
		case 55:
			return 3;
		case 38:
		case 39:
		case 40:
			return 0;
		default:
			return 0;
		}
	}

	public boolean isCollidable(int mode) {
		switch (mode) {
		case 3:
		case 4:
		case 6:

		case 8:
		case 13:
		case 14:
		case 23:
		case 24:
		case 25:
		case 26:
		case 51:
		case 29:
		case 54:
		case 32:
		case 33:
		case 40:
		case 42:
		case 43:
		case 57:
		case 58:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 56:
		case 49:
		case 50:
		case 35:
		case 52:
		case 53:
		case 55:
			return true;
		case 30:
		case 31:
		case 34:
		case 36:
		case 37:
		case 38:
		case 39:
		case 41:
		case 59:
			return false;
		}

		return false;
	}

	/**
	 * offsetX and offsetY become the actor's width and height, and state becomes its base health.
	 * score is stored divided by 100, so 4000 gives 40.
	 */
	public void spawnAt(int offsetX, int offsetY, int speed, int state,
			int power, int score) {
		// a few stage 4 entries are placed 200 pixels lower
		if (stageId == 4 && (spawnRow == 59 || spawnRow == 60
				|| spawnRow == 61 || spawnRow == 64 || spawnRow == 65
				|| spawnRow == 66 || spawnRow == 118)) {
			actors[initIndex].setPosition(levelData[spawnRow][0] + 88,
					levelData[spawnRow][1] + 200);
		} else
			actors[initIndex].setPosition(levelData[spawnRow][0] + 88,
					levelData[spawnRow][1]);
		actors[initIndex].drop = levelData[spawnRow][4];
		actors[initIndex].level = spawnRow;
		actors[initIndex].width = offsetX;
		actors[initIndex].height = offsetY;
		actors[initIndex].speed = speed;
		actors[initIndex].power = power;
		actors[initIndex].score = score / 100;

		// health scales with difficulty and, for small enemies, with the player's level
		if (settings[2] == 0) {
			// With state 10, the first table gives 10, 15 or 20 by player level, and the second
			// gives 15, 22 or 30 (90/4 truncates to 22).
			if (getSpriteSize(actors[initIndex].type) > 1) {
				actors[initIndex].health = state;
			} else if (player.level < 3) {
				actors[initIndex].health = state;
			} else if (player.level < 6) {
				actors[initIndex].health = state * 3 / 2;
			} else {
				actors[initIndex].health = state * 2;
			}
		} else {
			if (getSpriteSize(actors[initIndex].type) > 1) {
				actors[initIndex].health = state * 3 / 2;
			} else if (player.level < 3) {
				actors[initIndex].health = state * 3 / 2;
			} else if (player.level < 6) {
				actors[initIndex].health = state * 9 / 4;
			} else {
				actors[initIndex].health = state * 3;
			}
		}
	}

	/**
	 * Steps the player 3 pixels toward (x, y) on one axis per call, vertical first. It only moves
	 * when at least 3 pixels away, so it never overshoots and stops within 2 pixels.
	 */
	public void moveCamera(int x, int y) {
		if (player.y >= y + 3)
			player.y -= 3;
		else if (player.y <= y - 3)
			player.y += 3;
		else if (player.x >= x + 3)
			player.x -= 3;
		else if (player.x <= x - 3)
			player.x += 3;
	}

	/**
	 * Near means horizontally within player.width + 40 of actors[scriptActorIndex], with player.y
	 * strictly between the actor's y - 15 and y + 110.
	 */
	public boolean isPlayerNear() {
		if (distance(actors[scriptActorIndex].x, player.x) > player.width + 40
				|| actors[scriptActorIndex].y - 15 >= player.y
				|| actors[scriptActorIndex].y + 110 <= player.y)
			return false;

		return true;
	}

	public boolean isPlayerVisible() {
		if (player.dying && player.deathTimer > 13)
			return false;

		if (!blockedFlag)
			return true;

		// While blockedFlag is set, acting is refused on 2 of every 8 effectTimer ticks.
		if (effectTimer % 8 < 2)
			return false;

		return true;
	}

	public int distance(int x1, int x2) {
		if (x1 >= x2)
			return x1 - x2;
		else
			return x2 - x1;
	}

	/**
	 * Restores the screen saved by pauseGame. Returning to state 3 with no overlay open reopens
	 * the menu. With a font height of 12, the slide length is 13*6+46 = 124.
	 */
	protected void showNotify() {
		if (!musicEnabled) {
			screenState = stateBeforePause;
			switch (screenState) {

			case 3:
				if (inMenu || flagW || panelClosing || inStoryDialog) {

				} else {
					inMenu = true;
					startSlide(((smallFont.getHeight() + 1) * 6) + 46);
				if (gameOver) {
					menuSelection = 1;
				} else
					menuSelection = 0;
				}
				break;
			}
		}
		musicEnabled = true;
	}

	protected void hideNotify() {

		// Music is stopped before pausing. Any exception from pauseGame is ignored.
		stopMusic();
		try {
			pauseGame();
		} catch (Exception e) {
		}

	}

	protected void onStart() {
		if (!musicEnabled) {
			screenState = stateBeforePause;
			switch (screenState) {
			case 6:
			case 8:
				break;

			case 3:
				if (inMenu || flagW || panelClosing || inStoryDialog) {

				} else {
					inMenu = true;
					startSlide(((smallFont.getHeight() + 1) * 6) + 46);
				if (gameOver) {
					menuSelection = 1;
				} else
					menuSelection = 0;
				}
				break;
			}
		}

		// The game thread is created only once, on the first start.
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
		musicEnabled = true;
	}

	protected void pauseGame() {
		// Guarded so that a second pause does not overwrite the saved state with 9.
		if (musicEnabled) {

			musicEnabled = false;
			upHeld = false;
			leftHeld = false;
			fireKeyHeld = false;
			paused = true;
			holdCounter = 0;
			rightHeld = false;
			downHeld = false;
			stateBeforePause = screenState;

			screenState = 9;
		}
	}

    //--------------------------------------------------------
    public boolean resetting = false;

    public static final byte FLAG_A = 11;
    public static final byte FLAG_B = 12;
    /**
     * shotTimer is set to this when the shield area starts, delaying the next volley.
     */
    public static final int SHOT_TIMER_AFTER_SHIELD = -4;
    static int partStart = 106, partCount = 130;
    static int part1Start = 106, part2Start = 122;
    // The stage 4 and 6 actors' sprite indices are computed from part4Start and part6Start.
    // Changing either one shifts every set drawn from it, and part6Start + 40 (235) must stay
    // inside sprites.
    static int part4Start = 154, part5Start = 183, part6Start = 195;

    public boolean enterPending = false;
    public boolean newGamePending = false;
    public boolean resetPending = false;

    public boolean isMoving = false;

    public boolean fireArmed = false;

    public int shiftIndex;
    public Actor[] bulletSprites = null;

    public int beamLength;
    
    public int dropStep;

    

    private boolean stageCleared = false;
    static Image[] backgrounds = new Image[1];

    static Image[] uiImages = new Image[35];
   
    static boolean newGameFromTitle = false;
    static boolean loadFromTitle = false;
    
    public boolean resultShown = false;

    /**
     * 0xC0DDC0.
     */
    public static final int backgroundColor = 0xC0DDC0;
    boolean difficultyPanelPending = false;
    boolean titleMenuPending = false;
    int slideDelta = 0;
    int panelOffset = 0;
    boolean sliding = false;
    // highlight sweep offset
    int highlightX = 0;
    boolean pendingSlide = false;
    /** loading progress (0..100) */
    static int barWidth   = 0;

    public boolean animating = false;

    // player attack animation step
    public int attackStep = 0;

    public boolean isRetrying = false;

    boolean foldResetA = false;
    boolean foldResetB = false;

    private int splashTimer = 0;
    //------------------------------------------------------
    
    /** Load a sequence of MIDP images from a custom .dat package. */
    protected void loadImages(String resource, Image[] dest, int offset, int count) {
        byte[] header = new byte[5];
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resource));
            int i = count;
            int idx = offset;
            while (i > 0) {
                // each entry: 5-digit length header followed by the image bytes
                in.readFully(header);
                // The header is five ASCII decimal digits, so an entry is at most 99999 bytes. A
                // bad header throws, and the catch ends loading, leaving the remaining slots as
                // they were.
                int len = Integer.parseInt(new String(header));
                byte[] data = new byte[len];
                in.readFully(data);
                dest[idx] = Image.createImage(data, 0, len);
                // update loading progress when showing stage-image loading
                if (screenState == 137) {
                    loadPercent = (idx - offset) * 100 / count;
                    repaint();
                    serviceRepaints();
                } else if (screenState < 2) {
                    loadCount++;
                    // Boot progress counts every image loaded in states 0 and 1 against 141, e.g.
                    // 70 images give 49. From 99 on, the bar shows 100.
                    barWidth = loadCount * 100 / 141;
                    if (barWidth > 99) barWidth = 100;
                    repaint();
                    serviceRepaints();
                }
                i--;
                idx++;
            }
            in.close();
        } catch (Exception e) {
            // keep silent
        }
    }

    /**
     * Load a "part*.dat" bundle into the sprite cache.
     * @param part 1..5
     */
    public void loadPartSet(int part) {
        // Only one part set is held at a time: slots 106 to 235 are cleared and collected before
        // loading.
        for (int idx = partStart; idx < partStart + partCount; idx++) {
            sprites[idx] = null;
        }
        System.gc();

        try {
            // Each set fills its own range: 106-121, 122-153, 154-182, 183-194 and 195-235. The
            // last range ends at the final slot of sprites. Any other part number only clears the
            // slots.
            if (part == 1) {
                loadImages("/part1.dat", sprites, part1Start, 16);
            } else if (part == 2) {
                loadImages("/part2.dat", sprites, part2Start, 32);
            }else if (part == 3) {
                loadImages("/part4.dat", sprites, part4Start, 29);
            }else if (part == 4) {
                loadImages("/part5.dat", sprites, part5Start, 12);
            }else if (part == 5) {
                loadImages("/part6.dat", sprites, part6Start, 41);
            }

            System.gc();
        } catch (Exception e) {
            // keep silent
        }
    }
    
   public void loadUiImages() {
       loadImages("ttl.dat", backgrounds, 0, backgrounds.length);
       loadImages("menu.dat", uiImages, 0, uiImages.length);
       loadImages("small.dat", sideImages, 0, sideImages.length);
       loadImages("face.dat", bannerImages, 0, bannerImages.length);
    }
    
    /**
     * Loads the TIME_SHOW data and the UI sprite sheets, then the two
     * main part packages used at boot.
     */
    public void initLoading() {
        try {
            initIndex = 0;
            System.gc();
            waitMillis(50);

            loadTable("/TIME_SHOW.dat", stageCodes, (short) 946);

            System.out.println("load UI image...");
            System.out.println("Free memory3: " + Runtime.getRuntime().freeMemory());

            loadUiImages();

            System.out.println("load UI image OK");
            
            // screenState stays below 2, so these images still count toward the boot progress bar.
            screenState = 1;
            repaint();

            // Load both core part files up-front.
            loadImages("/part00.dat", sprites, 0, 63);
            System.gc();
            loadImages("/part01.dat", sprites, 63, 43);
            
        } catch (Exception e) {
            // keep silent
        }
    }
    
    public void run() {
        while (true) {
            // State 4 keeps resultShown set across passes once the result is computed. All other states
            // clear it every pass.
            if (screenState != 4) {
                resultShown = false;
            }

            // highlight sweep; runs the follow-up once it has passed
            if (pendingSlide) {
                if (highlightX < 100) {
                    highlightX += 16;
                } else {
                    pendingSlide = false;
                    highlightX = 0;
                    activateMenuItem();
                }
            } 

            if (titleMenuOpen || (inMenu && !inStoryDialog)) {
                if (sliding) {
                    // slideX opens from -176 to 0 in 11 steps of 16.
                    if (slideX != 0) {
                        slideX += 16;
                    }
                    // This inner loop drains slideDelta completely within one pass, in steps of 4,
                    // with panelOffset moving 2 per step. Overshooting zero resets both to 0.
                    while (slideDelta != 0) {
                        if (slideDelta > 0) {
                            slideDelta -= 4;
                            if (slideDelta < 0) {
                                slideDelta = 0;
                                panelOffset = 0;
                            } else {
                                panelOffset += 2;
                            }
                        } else {
                            slideDelta += 4;
                            if (slideDelta > 0) {
                                slideDelta = 0;
                                panelOffset = 0;
                            } else {
                                panelOffset -= 2;
                            }
                        }
                        repaint();
                    }
                    if (slideX == 0 && slideDelta == 0) {
                        sliding = false;
                    }
                }
                if (panelClosing && !sliding && !inStoryDialog) {
                    if (slideX != -SCREEN_WIDTH) {
                        slideX -= 16;
                    } else {
                        panelClosing = false;
                        System.out.println("unfold complete 1");
                        // Closing with a level or menu request pending switches to state 3. Its
                        // case breaks to the in-game section, where enterPending and newGamePending
                        // are handled.
                        if (enterPending || newGamePending) {
                            screenState = 3;
                        }
                        if (foldResetA) {
                            foldResetA = false;
                        }
                        if (foldResetB) {
                            foldResetB = false;
                        }
                        difficultyPanelOpen = false;
                        activateSlot = false;
                        inMenu = false;
                    }
                }
            }

            // ---------- state-machine ----------
            // states that continue skip the in-game update below
            switch (screenState) {
                case 0: {
                    // first-time loading
                    repaint();
                    initLoading();

                    loadGame(1);
                    
                    // resetting is set only for the duration of this startNextStage call.
                    resetting = true;
                    startNextStage();
                    resetting = false;

                    // free memory used only while loading
                    background = null;
                    titleCornerImage = null;
                    splashTopImage = null;
                    backBuffer = null;              
                    System.gc();
                    updateCursor();
                    screenState = 2;
                    continue;
               }
                case 1: {
                	repaint();
                    waitMillis(50);
                    System.gc();
                    screenState = 2;
                    updateCursor();
                    continue;
                 }
                case 2: { 
                    // animTimer rises by 16 per pass to 240, which takes 15 passes. After that,
                    // animStep advances each pass, and on the third step the difficulty panel or the menu
                    // opens and both counters reset.
                    if (difficultyPanelPending || titleMenuPending) {
                        if (animTimer >= 240) {
                            animStep++;    
                            waitMillis(100);
                            if (animStep > 2) {
                                if (difficultyPanelPending) {
                                    difficultyPanelPending = false;
                                    openDifficultyPanel();
                                    titleMenuOpen = true;
                                    menuSelection = 1;
                                } else if (titleMenuPending) {
                                    titleMenuPending = false;
                                    titleMenuOpen = true;
                                }
                                // reset for next round
                                animTimer = 0;
                                animStep = 0;
                            }
                        }
                        if (animTimer < 240) {
                            animTimer += 16;
                        }
                    }
                    // newGameFromTitle and loadFromTitle are one-shot requests. Each is cleared, opens the
                    // panel, and marks a menu or level start to run when the panel closes.
                    if (newGameFromTitle) {
                        newGameFromTitle = false;
                        panelClosing = true;
                        System.out.println("unfold 0");
                        newGamePending = true;
                        continue;
                    }
                    if (loadFromTitle) {
                        loadFromTitle = false;
                        enterPending = true;
                        panelClosing = true;
                        System.out.println("unfold 1");
                        waitMillis(100);
                        continue;
                    }
                    // Restarts the level on the title screen and returns to it with the menu
                    // closed.
                    if (resetPending) {
                        resetForNewGame();
                        startNextStage();
                        repaint();
    	                menuSelection = 1;
    	                inMenu = false;
    	                stageFrame = 2;
    	                titleMenuOpen = false;
    	                resetPending = false;
                    }
                    player.y = 300;
                    if (titleMenuOpen) {
                        stopMusic();
                    }  else{
                        playMusic(0);
                    }
                    break;
                }
                case 3: {
                	break;
                }
                case 4: {
                    playerDead = false;
                    stageCleared = false;

                    if (inMenu) {
                       stopMusic();
                    } else {
                        playMusic(3);
                    }
                    
                    // Runs on one pass only, since stageFrame reaches 0 here once and is
                    // incremented at the end of every state-4 pass.
                    if (stageFrame == 0) {
                        // stage result: add the bonuses to the score
                    	killRate = killCount * 100 / spawnCount;
                    	killRateBonus = (killRate * 100) * (dialogIndex2);
                        energyBonus = ((player.energy + 1) * 200) * (dialogIndex2);
                        scoreBeforeBonus = player.score;
                        player.score = killRateBonus + energyBonus + scoreBeforeBonus;
                        cursorX = -1;
                        // The score is capped at seven digits.
                        if (player.score > 9999999){
                        	player.score = 9999999;
                        	}
                        frame = 7;                     
                        // The record slot is dialogIndex2 + 2, shifted by 6 when settings[2] is set,
                        // matching the offset passed to loadGame. The final stage (dialogIndex2 5)
                        // writes slot 1 and enters the high-score table instead.
                        if(dialogIndex2!=5){ 
                        	if (settings[2] == 0) saveRecord(dialogIndex2+1 +1);
                        	else saveRecord(dialogIndex2+1 +1+6 );
                        }else {                         
                        	finalStage = true;
                        	insertHighScore();
                        	saveRecord(1);
                        }
                        resultShown = true;
                    }

                    if (inMenu) {
                        repaint();
                        waitMillis(100);
                        continue;
                    }
                    
                    // A -6 press only continues once resultsStep exceeds 10. resultsStep grows by one
                    // every third 100 ms pass, so an early press just sets resultsStep to 11 and
                    // clears the key, and the next -6 press continues.
                    if (keyCodeHeld == KEY_SOFT_LEFT && resultsStep > 10) {
                    	resultsStep = 11;
                        flagB = false;
                        if (finalStage) {
                        	keyCodeHeld = 100;
                        	isRetrying = true;
                            titleMenuOpen = false;
                            resetForNewGame();
                            startNextStage();
                            playMusic(0);
                            screenState = 2;
                            continue;
                        }else {
                        	stopMusic();
                        	stageFrame = -1;
                        	startNextStage();
                        	titleMenuOpen = false;
                        	selectedIndex = 172;
                        	screenState = 3;
                        	dialogOffset = 0;
                        	inStoryDialog = true;
                        	System.out.println("initdialog===============3");
                        }
                        
                    }else if (keyCodeHeld == KEY_SOFT_LEFT) {
                    	resultsStep = 11;
                    	keyCodeHeld = 100;
                    }
                	
                    // frame is set to 7 on the result pass, so resultsStep starts counting on the very
                    // next pass.
                    if (frame > 2) {
                        resultsStep ++;
                        flagB = false;
                        frame = 0;
                    }
                    frame ++;
                    stageFrame ++;
                    repaint();
                    waitMillis(100);
                    continue;
                }
                case 6:
                case 7:
                case 8:
                case 71: {
                    repaint();
    	            waitMillis(100);
    	            continue;
                }
                case 9: {
	            	waitMillis(150);
	            	continue;
                }
                case 2000: {
                	repaint();
    	            waitMillis(10);
                    // Ticks every 10 ms pass. After more than 270 passes, the loop returns to
                    // state 0 and reloads.
                    if (splashTimer++ > 270) {
                    	screenState = 0;
                    }
                    continue;
                }
                default:
                    continue;
            }
            if (inMenu && !panelClosing) {
                stopMusic();
            }

            if (!inMenu) {
                //game is playing
                if (enterPending) {
                    resetForNewGame();
                    // settings[2] selects the second set of levels, six numbers higher. saveRecord
                    // uses the same offset.
                    if(settings[2] == 0) loadGame(stageChoice + 1);
                    else loadGame(stageChoice + 1+6);
                    
                    // stageId skips 3. dialogIndex2 0 to 2 map to themselves, and 3 and above shift
                    // up by one, e.g. dialogIndex2 3 gives stageId 4, which reads stageCodes row 0.
                    dialogIndex2 = stageChoice - 1;
                    if (dialogIndex2 < 3) {
                        stageId = dialogIndex2;
                    } else {
                        stageId = dialogIndex2 + 1;
                    }

                    startNextStage();
                    
                    player.y = 172;
                    enterPending = false;
                }

                if (newGamePending) {
                    resetForNewGame();
                    startNextStage();
                    inMenu = false;
                    player.y = 172;
                    dialogOffset = 0;

                    newGamePending = false;
                }
                
                // On fireReleased, a completed hold starts the drop unless the player is dead. The
                // hold is cleared either way.
                if (fireReleased) {
                    fireReleased = false;
                    if (chargeFull && !player.dying) {
                        chargeAttackActive = true;
                        bannerTimer = 0;
                        dropStep = 0;
                    }
                    chargeFull = false;
                }

                if ((stageId == 1) && (stageFrame == 0) && (screenState != 2)) {
                    if (!isVoiding) {
                    	dialogOffset = 0;
                    }
                    stageFrame++;
                    isVoiding = false;
                }

                // Per-stage frame numbers, ordered by stageId 1 to 6. stageFrame is bumped so each
                // one fires only once.
                if (((stageId == 1) && (stageFrame == 1629))
                        || ((stageId == 2) && (stageFrame == 1630))
                        || ((stageId == 3) && (stageFrame == 1915))
                        || ((stageId == 4) && (stageFrame == 1615))
                        || ((stageId == 5) && (stageFrame == 2095))
                        || ((stageId == 6) && (stageFrame == 2128))) {
                    dialogOffset = 1;
                    cursorPos = 0;
                    stageFrame++;
                }

                if (!inStoryDialog) {

                    // Every 48 frames after the first, event stageId + (8 + n) * 3 is triggered,
                    // with n = scrollFrames / 48. For example, stageId 2 at frame 96 gives event 32.
                    if (scrollFrames % 48 == 0 && scrollFrames != 0) {           	
                        layerScrollY = 0;
                        buildLayer(stageId
                                + (8 + (scrollFrames / 48)) * 3);
                    }
                    // End-of-section frames per stage. An inactive player opens the menu panel;
                    // otherwise the fire sequence starts.
                    if (((stageId == 1) && (stageFrame == 1530))
                            || ((stageId == 2) && (stageFrame == 1485))
                            || ((stageId == 3) && (stageFrame == 1776))
                            || ((stageId == 4) && (stageFrame == 1510))
                            || ((stageId == 5) && (stageFrame == 2000))
                            || ((stageId == 6) && (stageFrame == 2007))) {
                        if (!player.active) {
                            inMenu = true;
                            // The panel height is six text lines of font height plus one, plus 46.
                            // A 12-pixel font gives 6 * 13 + 46 = 124.
                            startSlide(6 * (smallFont.getHeight() + 1) + 46);
                            menuSelection = 1;
                        } else {
                            approachingBoss = true;
                            chargeFull = false;
                            dropStep = 0;
                            bossFight = true;
                            playMusic(2); 	
                        }
                    }

                    if (approachingBoss) {
                        isMoving = false;
                        holdCounter = 0;
                        moveCamera(88, 172);
                    } else if (confirmPending) {
                        isMoving = true;
                        holdCounter = 0;
                        // After death the player rises 10 per frame from deathTimer 141 until the
                        // result screen.
                        player.y -= 10;
                    } else {
                        handleMovementInput();
                        spawnShotsIfReady();
                    }
                    moveShots();
                    animateEnemies();
                    if (!dying) {
                        // spawn every enemy scheduled for the current frame
                        if (stageId < 4){
                        	// Spawn entries must be stored in frame order. Each pass spawns every
                        	// entry equal to the current frame and only moves spawnRow forward,
                        	// so an entry below the current frame is never reached.
                        	while (levelRows[stageId - 1][spawnRow] == stageFrame) {
                        		spawnCount++;
                        		spawnMonsters();
                        		spawnRow++;
                        	}
                        }else {
                        	 // Stages 4 to 6 read their schedule from stageCodes rows 0 to 2,
                        	 // hence the index stageId - 4.
                        	 while (stageCodes[stageId-3-1][spawnRow] == stageFrame) {
                                 spawnCount++;
                                 spawnMonsters();
                                 spawnRow++;
                             }
                        }
                    }
                    updateEnemies();
                    movePickups();
                    if (chargeAttackActive) {
                        checkPlayerCollisions();
                    }
                    // The shield lasts 51 frames, then becomes an area at the position stored here
                    // for 25 frames. shotTimer is set to -4 so the next volley waits 9 frames
                    // instead of 5.
                    if (hasShield) {
                        checkCrouchHits();
                        shieldTimer++;
                        if (shieldTimer > 50) {
                        	columnX = player.x;
                        	columnY = player.y;
                            hasShield = false;
                            columnActive = true;
                            shieldTimer = 0;
                            shotTimer = SHOT_TIMER_AFTER_SHIELD;
                        }
                    }
                    if (columnActive) {
                        checkPreviousPositionHits();
                        shieldTimer++;                  
                        if (shieldTimer > 24) {
                            columnActive = false;
                            animating = false;
                            attackStep = 0;
                            shieldTimer = 0;
                        }
                    }
                    if (dashActive) {
                        checkSideHits();
                    }
                    checkShotHits();
                    scrolling = false;
                    updateStageTimer();
                    checkCollisions();
                    updateFallingEnemies();
                    checkRotationItems();
                    stageFrame++;

                    if (isMoving) {
                        shipAnimFrame++;
                    }
                    shotTimer++;

                    itemSwitchTimer++;
                    itemUseTimer++;
                    if (dialogOffset == 1) {
                        approachingBoss = false;
                    }
                } else if (inStoryDialog) {
                    if (sliding) {
                        if (slideX != 0) {
                            slideX += 16;
                        }
                        if (slideX == 0) {
                            sliding = false;
                        }
                    }
                    if (panelClosing && !(sliding)) {
                        if (slideX != -SCREEN_WIDTH) {
                            slideX -= 16;
                        } else {
                            panelClosing = false;
                            System.out.println("unfold complete 0");

                            inStoryDialog = false;
                            activateSlot = false;
                            playMusic(1);
                        }

                    }

                }

                repaint();
                waitMillis(80);
                continue;
            }
            repaint();
            waitMillis(100);
        }
    }

    /** Sleeps for the given number of milliseconds. */
    public void waitMillis(int timeMillis) {
        // Returns early without error if the thread is interrupted.
        try {
            Thread.sleep(timeMillis);
        } catch (InterruptedException ie) {
            // ignore
        }
    }

    	public void setSoftKeys(int left,int right){
    		leftSoftKey = left;
    		rightSoftKey = right;
    	}
    	
    	private void checkContactHits() {

            if (!graceActive && !blockedFlag) {
                beamLength = beamTimer;
                // beamTimer above 18 cycles through 16, 17 and 18 by remainder, e.g. 19 maps to 16,
                // 20 to 17 and 21 to 18.
                if (beamLength > 18 && beamLength % 3 == 0) {
                    beamLength = 18;
                }
                if (beamLength > 18 && beamLength % 3 == 1) {
                    beamLength = 16;
                }
                if (beamLength > 18 && beamLength % 3 == 2) {
                    beamLength = 17;
                }
                // larger contact types test the wider boxes first, then fall through to the narrower ones
                switch (beamLength) {
                    // Types 0 to 3 skip the wider boxes and get only the 6-pixel box below.
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        break;
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        // The contact point lies 15 + 6 per type below the actor, e.g. type 10
                        // tests y + 75. Each margin is added to the player's hit size. The
                        // first box that hits costs 4 energy and ends the check.
                        if (distance(player.x, actors[bossIndex].x) <= player.width + 12 && distance(
                                player.y, actors[bossIndex].y + 15 + beamLength * 6) <= player.height + 12) {
                            player.energy -= 4;
                            onPlayerHit();
                            return;
                        }
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        if (distance(player.x, actors[bossIndex].x) <= player.width + 10 && distance(
                                player.y, actors[bossIndex].y + 15 + beamLength * 6) <= player.height + 11) {
                            player.energy -= 4;
                            onPlayerHit();
                            return;
                        }
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        if (distance(player.x, actors[bossIndex].x) <= player.width + 8 && distance(
                                player.y, actors[bossIndex].y + 15 + beamLength * 6) <= player.height + 8) {
                            player.energy -= 4;
                            onPlayerHit();
                            return;
                        }
                        break;
                    default:
                        return;
                }
                // Every type that has not hit yet reaches this smallest box.
                if (distance(player.x, actors[bossIndex].x) <= player.width + 6 && distance(
                        player.y, actors[bossIndex].y + 15 + beamLength * 6) <= player.height + 6) {
                    player.energy -= 4;
                    onPlayerHit();
                }
            }
        }
    	
    	// timer / scrolling area handling
        private void updateStageTimer() {
            if (playing) {
                // In stage 1 with beamActive set, contact checks run for 41 frames while beamTimer,
                // which selects the contact type, counts 0 to 40.
                if (stageId == 1 && beamActive) {
                    checkContactHits();
                    beamTimer++;
                    if (beamTimer > 40) {
                        beamActive = false;
                        beamTimer = 0;
                    }
                }
                // loop the stage section once its end is passed
                if (stageFrame > loopEndFrame[stageId - 1]) {
                    stageFrame = loopStartFrame[stageId - 1];
                    spawnRow = loopStartRow[stageId - 1];
                } 
            } else if (barVisible) {
            	// Same rewind with the second set of loop points. For example, stage 1 goes from
            	// past 1900 back to 1629 with the schedule at entry 140.
            	if (stageFrame > bossLoopEndFrame[stageId - 1]) {
                    stageFrame = bossLoopStartFrame[stageId - 1];
                    spawnRow = bossLoopStartRow[stageId - 1];  
                }
            } else if (!dying) {
                scrollFrames++;
                layerScrollY++; 
                scrolling = true;
            } else {
                deathTimer++;
                if (deathTimer > 140) confirmPending = true;
                // Results hand-off: stageFrame is set to -1 because the in-game update increments
                // it once more on this pass, so state 4 sees 0 on its first pass and adds the
                // bonuses exactly once.
                if (deathTimer > 225) {
                    confirmPending = false;
                    stageFrame = -1;
                    resultsStep = 0;
                    screenState = 4;
                    playerDead = false;
                    stageCleared = false;
                    if(dialogIndex2 == 5) {
                    	finalStage = true;
                    }
                }
            }
        }
        
        // player input handling for moving, switching items and charging
        private void handleMovementInput() {
            if (player.active && !player.dying) {
                isMoving = false;
                // autoMove steps the selection to the next slot every 5 frames, wrapping at
                // collectCount, but only onto a slot holding an item. collectCount must be nonzero
                // before the modulo.
                if (camera && collectCount != 0 && itemSwitchTimer > 4
                        && heldItems[(selectedItem + 1) % collectCount] != 0) {
                    selectedItem = (selectedItem + 1) % collectCount;
                    itemSwitchTimer = 0;
                }
                if (useItemHeld) {
                    handleBonusUse();
                }
                if (upHeld) {
                    isMoving = true;
                    // Bounds are tested before the step, so a position can pass its limit by less
                    // than 6.
                    if (player.y > 28) {
                        player.y -= 6;
                    }
                }
                if (downHeld) {
                    isMoving = true;
                    if (player.y < 210) {
                        player.y += 6;
                    }
                }
                if (rightHeld) {
                    isMoving = true;
                    if (player.x < 160) {
                        player.x += 6;
                    }
                }
                if (leftHeld)  {
                    isMoving = true;
                    if (player.x > 16) {   
                        player.x -= 6;
                    }
                }
                // Holding fire: the first held frame only arms, the next 17 frames count, and the
                // 19th held frame sets chargeFull. Any running drop, shield, area or dash resets
                // the count.
                if (fireKeyHeld) {
                	if (chargeAttackActive || hasShield || columnActive || dashActive) {
                        holdCounter = 0;
                        return;
                    }
                    if (fireArmed == false) {
                        holdCounter = 0;
                        fireArmed = true;
                        return;
                    }
                    if (holdCounter < 17) {
                        holdCounter++;
                        return;
                    }
                    chargeFull = true;
                }
            }
        }

        // use the selected item and remove it from the queue
        private void handleBonusUse() {
            // itemUseTimer > 4 allows at most one item use every 5 frames.
            if (collectCount != 0 && itemUseTimer > 4) {
                // Item codes 3, 4 and 5 start the shield, the dash and the graceActive timer. While a
                // blocking effect runs, the method returns before the item is removed. Any other
                // code is removed without effect.
                if (heldItems[selectedItem] == 3) {
                    if (chargeAttackActive || hasShield || columnActive || dashActive) {
                        return;
                    }
                    shieldTimer = 0;
                    hasShield = true;
                    animating = true;
                    attackStep = 0;

                } else if (heldItems[selectedItem] == 4) {
                    if (chargeAttackActive || hasShield || columnActive || dashActive) {
                        return;
                    }
                    dashFrame = -8;
                    dashActive = true;
                    animating = true;
                    attackStep = 0;

                } else if (heldItems[selectedItem] == 5) {
                    if (graceActive) {
                        return;
                    }
                    graceActive = true;
                    graceTimer = 0;
                }
                // Removing an item shifts later items left and zeroes the freed last slot, e.g.
                // [3, 4, 5] at index 1 becomes [3, 5, 0] with collectCount 2.
                if (collectCount != selectedItem + 1) {
                    shiftIndex = selectedItem;
                    while (shiftIndex < collectCount - 1) {
                        heldItems[shiftIndex] = heldItems[shiftIndex + 1];
                        shiftIndex++;
                    }
                    heldItems[shiftIndex] = 0;
                    collectCount--;
                } else {
                    heldItems[selectedItem] = 0;
                    collectCount--;
                }
                // If the removed item was the last one, the index would point past the end, so it
                // moves back: [3, 4, 5] at index 2 leaves index 1.
                if (selectedItem == collectCount && selectedItem != 0) {
                    selectedItem--;
                }
                itemUseTimer = 0;
            }
        }

        // spawn shots if player is ready
        private void spawnShotsIfReady() {
            if (!hasShield && !fireKeyHeld && !chargeAttackActive && !dashActive
                    && !player.dying && shotTimer > 4) {
                playerShotSlots[0] = 0;
                while (playerShotSlots[0] < 25) {

                    // Scans the 25 shot slots for the first free one.
                    if (!bulletSprites[playerShotSlots[0]].active) {
                        // In state 2 no shot is fired, even with a free slot.
                        if (screenState == 2) {
                            return;
                        }
                        spreadIndex = 0;
                        shotTimer = 0;

                        // level % 3 picks the shot kind and level / 3 picks the spread: 0 fires one
                        // shot, 1 fires three and 2 fires five.
                        if (player.level % 3 == 0) {
                            spawnShot(2, 3, 3);
                        } else if (player.level % 3 == 1) {
                            spawnShot(4, 5, 4);
                        } else if (player.level % 3 == 2) {
                            spawnShot(6, 7, 5);
                        }
                        spreadIndex = 1;
                        if ((player.level / 3) == 0) {
                            return;
                        }
                        // extra shots of the spread go into the next free slots
                        playerShotSlots[spreadIndex] = playerShotSlots[0] + 1;
                        while (playerShotSlots[spreadIndex] < 25) {

                            if (!bulletSprites[playerShotSlots[spreadIndex]].active) {
                                if (player.level % 3 == 0) {
                                    spawnShot(2, 2, 3);
                                } else if (player.level % 3 == 1) {
                                    spawnShot(4, 4, 4);
                                } else if (player.level % 3 == 2) {
                                    spawnShot(6, 6, 5);
                                }
                                playerShotSlots[spreadIndex + 1] = playerShotSlots[spreadIndex] + 1;
                                spreadIndex++;
                                if ((player.level / 3 == 1 && spreadIndex == 3)
                                        || (player.level / 3 == 2 && spreadIndex == 5)) {
                                    return;
                                }
                            }
                            playerShotSlots[spreadIndex]++;
                        }
                    }
                    playerShotSlots[0]++;
                }
            }
        }
    public boolean[] keyHeld = new boolean[31];
    public int powerLevel;

    public int actorX2, actorY2;

    public static final int layerCount = 2;
    private boolean bossFight = false;
    static Image bossImage;
    int dropsSpawned;

    // Fires a shot from the hero in spreadIndex (0 = straight up, 1-4 = diagonals)
    private void spawnShot(int halfWidth, int halfHeight, int power) {
        // The slot used is playerShotSlots[spreadIndex], so the caller sets spreadIndex to 0..4 and
        // that slot first. Any other direction copies these fields but neither spawns the shot nor
        // sets its velocity. Speeds trade upward speed for sideways speed: (0,-14), (±2,-12) and
        // (±4,-10). The start point is 13 above the hero, shifted 1 or 2 sideways and down to
        // match. player.level % 3 keeps the variant in 0..2 for non-negative hero variants.
        bulletSprites[playerShotSlots[spreadIndex]].kind = player.level % 3;
        bulletSprites[playerShotSlots[spreadIndex]].direction = spreadIndex;
        bulletSprites[playerShotSlots[spreadIndex]].width = halfWidth;
        bulletSprites[playerShotSlots[spreadIndex]].height = halfHeight;
        bulletSprites[playerShotSlots[spreadIndex]].power = power;

        switch (spreadIndex) {
            case 0:
                bulletSprites[playerShotSlots[spreadIndex]].setPosition(player.x, player.y - 13);
                bulletSprites[playerShotSlots[spreadIndex]].dx = 0;
                bulletSprites[playerShotSlots[spreadIndex]].dy = -14;
                break;

            case 1:
                bulletSprites[playerShotSlots[spreadIndex]].setPosition(player.x - 1, (player.y - 13) + 1);
                bulletSprites[playerShotSlots[spreadIndex]].dx = -2;
                bulletSprites[playerShotSlots[spreadIndex]].dy = -12;
                break;

            case 2:
                bulletSprites[playerShotSlots[spreadIndex]].setPosition(player.x + 1, (player.y - 13) + 1);
                bulletSprites[playerShotSlots[spreadIndex]].dx = 2;
                bulletSprites[playerShotSlots[spreadIndex]].dy = -12;
                break;

            case 3:
                bulletSprites[playerShotSlots[spreadIndex]].setPosition(player.x - 2, (player.y - 13) + 2);
                bulletSprites[playerShotSlots[spreadIndex]].dx = -4;
                bulletSprites[playerShotSlots[spreadIndex]].dy = -10;
                break;

            case 4:
                bulletSprites[playerShotSlots[spreadIndex]].setPosition(player.x + 2, (player.y - 13) + 2);
                bulletSprites[playerShotSlots[spreadIndex]].dx = 4;
                bulletSprites[playerShotSlots[spreadIndex]].dy = -10;
                break;
        }
    }

    private void moveShots() {
        // The loop assumes 25 bullet slots and leaves enemyIndex holding 25 afterwards.
        for (enemyIndex = 0; enemyIndex < 25; enemyIndex++) {
            if (bulletSprites[enemyIndex].active) {
                // A shot moves only while it is inside x 2..178 and y 2..248. It is deactivated on
                // the first call that finds it outside, so it can sit one step past the edge: y 3
                // with dy -14 becomes -11 before removal.
                if (bulletSprites[enemyIndex].y >= 2 && bulletSprites[enemyIndex].x >= 2
                        && bulletSprites[enemyIndex].x <= 178 && bulletSprites[enemyIndex].y <= 248) {
                    bulletSprites[enemyIndex].x += bulletSprites[enemyIndex].dx;
                    bulletSprites[enemyIndex].y += bulletSprites[enemyIndex].dy;
                } else {
                    bulletSprites[enemyIndex].active = false;
                }
            }
        }
    }

    private void animateEnemies() {
        for (scriptActorIndex = 0; scriptActorIndex < 24; scriptActorIndex++) {
            if (actors[scriptActorIndex].active && !actors[scriptActorIndex].dying) {
                // frame cycles 0..15, and scriptActorIndex is left on this actor while updateSprite
                // runs.
                actors[scriptActorIndex].frame = (actors[scriptActorIndex].frame + 1) % 16;
                updateSprite();
            }
        }
    }

    private void checkPlayerCollisions() {
        // Hero attack against actors; larger attack modes also test the smaller ranges
        for (targetIndex = 0; targetIndex < 24; targetIndex++) {
            if (actors[targetIndex].active && !actors[targetIndex].dying && player.active && !isInvulnerable()) {
                attackMode = powerLevel;
                // Levels above 15 cycle through the top three modes: 16 gives 13, 17 gives 14, 18
                // gives 15, and 19 gives 13 again.
                if (attackMode > 15 && attackMode % 3 == 0) {
                    attackMode = 15;
                }

                if (attackMode > 15 && attackMode % 3 == 1) {
                    attackMode = 13;
                }

                if (attackMode > 15 && attackMode % 3 == 2) {
                    attackMode = 14;
                }

                damage = 2;
                // The cases fall through on purpose. Modes 13-15 test the farthest box, then the
                // 8-12 box, then the 3-7 box, and finally the nearest box after the switch. Modes
                // 0-2 test only the nearest box. Every hit ends in continue, so one call damages
                // an actor at most once.
                switch (attackMode) {
                    case 0:
                    case 1:
                    case 2:
                        break;

                    case 13:
                    case 14:
                    case 15:
                        // This box is centred 99 above player.y (15 + 84) and reaches 30 across and
                        // 9 up or down, each widened by the target's half size. The lower boxes
                        // sit 75, 45 and 21 above player.y, with reaches of 25x8, 19x7 and 13x5.
                        if (distance(player.x, actors[targetIndex].x) <= 30 + actors[targetIndex].width && distance((player.y - 15) - 84, actors[targetIndex].y) <= 9 + actors[targetIndex].height) {
                            actors[targetIndex].health -= damage;
                            onEnemyHit();
                            continue;
                        }

                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        if (distance(player.x, actors[targetIndex].x) <= 25 + actors[targetIndex].width && distance((player.y - 15) - 60, actors[targetIndex].y) <= 8 + actors[targetIndex].height) {
                            actors[targetIndex].health -= damage;
                            onEnemyHit();
                            continue;
                        }

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (distance(player.x, actors[targetIndex].x) <= 19 + actors[targetIndex].width && distance((player.y - 15) - 30, actors[targetIndex].y) <= 7 + actors[targetIndex].height) {
                            actors[targetIndex].health -= damage;
                            onEnemyHit();
                            continue;
                        }
                        break;

                    // After the clamp above, only a negative powerLevel reaches here, and it skips
                    // every range test.
                    default:
                        continue;
                }

                if (distance(player.x, actors[targetIndex].x) <= 13 + actors[targetIndex].width && distance((player.y - 15) - 6, actors[targetIndex].y) <= 5 + actors[targetIndex].height) {
                    actors[targetIndex].health -= damage;
                    onEnemyHit();
                }
            }
        }

        // Hero attack against enemies
        for (targetIndex = 0; targetIndex < 40; targetIndex++) {
            // Only this attack ignores variant 6 enemies; the crouch, side and previous-position
            // checks still hit them.
            if (enemies[targetIndex].active && player.active && enemies[targetIndex].kind != 6) {
                attackMode = powerLevel;
                if (attackMode > 15 && attackMode % 3 == 0) {
                    attackMode = 15;
                }

                if (attackMode > 15 && attackMode % 3 == 1) {
                    attackMode = 13;
                }

                if (attackMode > 15 && attackMode % 3 == 2) {
                    attackMode = 14;
                }

                switch (attackMode) {
                    case 0:
                    case 1:
                    case 2:
                        break;

                    case 13:
                    case 14:
                    case 15:
                        if (distance(player.x, enemies[targetIndex].x) <= 30 + enemies[targetIndex].width && distance((player.y - 15) - 84, enemies[targetIndex].y) <= 9 + enemies[targetIndex].height) {
                            if (enemies[targetIndex].kind == 4) {
                                enemies[targetIndex].dying = true;
                            } else {
                                enemies[targetIndex].active = false;
                            }
                            continue;
                        }

                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        if (distance(player.x, enemies[targetIndex].x) <= 25 + enemies[targetIndex].width && distance((player.y - 15) - 60, enemies[targetIndex].y) <= 8 + enemies[targetIndex].height) {
                            if (enemies[targetIndex].kind == 4) {
                                enemies[targetIndex].dying = true;
                            } else {
                                enemies[targetIndex].active = false;
                            }
                            continue;
                        }

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (distance(player.x, enemies[targetIndex].x) <= 19 + enemies[targetIndex].width && distance((player.y - 15) - 30, enemies[targetIndex].y) <= 7 + enemies[targetIndex].height) {
                            if (enemies[targetIndex].kind == 4) {
                                enemies[targetIndex].dying = true;
                            } else {
                                enemies[targetIndex].active = false;
                            }
                            continue;
                        }
                        break;

                    default:
                        continue;
                }

                if (distance(player.x, enemies[targetIndex].x) <= 13 + enemies[targetIndex].width && distance((player.y - 15) - 6, enemies[targetIndex].y) <= 5 + enemies[targetIndex].height) {
                    if (enemies[targetIndex].kind == 4) {
                        enemies[targetIndex].dying = true;
                    } else {
                        enemies[targetIndex].active = false;
                    }
                }
            }
        }

    }

    private void checkCrouchHits() {
        for (targetIndex = 0; targetIndex < 24; targetIndex++) {
            // The vertical box's centre rises 4 per shieldTimer step while its half height grows 4 per
            // step. Its bottom therefore stays at player.y - 8 and its top reaches player.y - 8 -
            // 8*shieldTimer. For example, shieldTimer 3 covers player.y - 32 to player.y - 8, plus the
            // target's half height.
            if (actors[targetIndex].active && !actors[targetIndex].dying && player.active && !isInvulnerable()
                    && distance(player.x, actors[targetIndex].x) <= (14 + actors[targetIndex].width)
                    && distance((player.y - 8) - (shieldTimer << 2), actors[targetIndex].y) <= ((shieldTimer << 2)
                    + actors[targetIndex].height)) {
                damage = 2;
                actors[targetIndex].health -= damage;
                onEnemyHit();
            }
        }

        for (targetIndex = 0; targetIndex < 40; targetIndex++) {
            if (enemies[targetIndex].active && player.active && distance(player.x, enemies[targetIndex].x) <= (14 + enemies[targetIndex].width)
                    && distance((player.y - 8) - (shieldTimer << 2), enemies[targetIndex].y) <= ((shieldTimer << 2)
                    + enemies[targetIndex].height)) {
                // Variant 4 enemies are put into their dying state; all other enemies are removed
                // at once.
                if (enemies[targetIndex].kind == 4) {
                    enemies[targetIndex].dying = true;
                } else {
                    enemies[targetIndex].active = false;
                }
            }
        }

    }

    private void checkPreviousPositionHits() {
        for (targetIndex = 0; targetIndex < 24; targetIndex++) {
            // Tests from the stored actorX2/actorY2 rather than the hero. The vertical test is
            // one-sided, so anything in the 14-wide column above the limit is hit, however far up
            // it is. With shieldTimer 2 the test is y < actorY2 + halfHeight - 16.
            if (actors[targetIndex].active && !actors[targetIndex].dying && player.active && !isInvulnerable()
                    && distance(actorX2, actors[targetIndex].x) <= (14 + actors[targetIndex].width)
                    && actors[targetIndex].y < ((actorY2 + actors[targetIndex].height) - 8 * shieldTimer)) {

                damage = 2;
                actors[targetIndex].health -= damage;
                onEnemyHit();
            }
        }

        for (targetIndex = 0; targetIndex < 40; targetIndex++) {
            if (enemies[targetIndex].active && player.active
                    && distance(actorX2, enemies[targetIndex].x) <= (14 + enemies[targetIndex].width)
                    && enemies[targetIndex].y < ((actorY2 + enemies[targetIndex].height) - 8 * shieldTimer)) {

                if (enemies[targetIndex].kind == 4) {
                    enemies[targetIndex].dying = true;
                } else {
                    enemies[targetIndex].active = false;
                }
            }
        }
    }

    private void checkSideHits() {
        for (targetIndex = 0; targetIndex < 24; targetIndex++) {
            // The three tests are joined by or. A target is hit if it lies in the hero's column
            // band or row band, or if its x and y distances differ by less than 5 plus its mean
            // half size. With half sizes 6 and 4 the limit is 10, so distances 40 and 38 count as
            // a hit.
            if (actors[targetIndex].active && !actors[targetIndex].dying && player.active && !isInvulnerable()
                    && (((distance(player.x, actors[targetIndex].x) < 7 + actors[targetIndex].width)
                    || (distance(player.y, actors[targetIndex].y) < 7 + actors[targetIndex].height))
                    || (distance(distance(player.x, actors[targetIndex].x),
                    distance(player.y, actors[targetIndex].y)) < 5 + ((actors[targetIndex].width
                    + actors[targetIndex].height) / 2)))) {

                // Side hits do 1 damage, against 2 for the other attacks.
                damage = 1;
                actors[targetIndex].health -= damage;
                onEnemyHit();
            }
        }

        for (targetIndex = 0; targetIndex < 40; targetIndex++) {
            if (enemies[targetIndex].active && player.active
                    && (((distance(player.x, enemies[targetIndex].x) < 7 + enemies[targetIndex].width)
                    || (distance(player.y, enemies[targetIndex].y) < 7 + enemies[targetIndex].height))
                    || (distance(distance(player.x, enemies[targetIndex].x),
                    distance(player.y, enemies[targetIndex].y)) < 5 + ((enemies[targetIndex].width
                    + enemies[targetIndex].height) / 2)))) {

                if (enemies[targetIndex].kind == 4) {
                    enemies[targetIndex].dying = true;
                } else {
                    enemies[targetIndex].active = false;
                }
            }
        }

    }

    private void updateFallingEnemies() {
        // Recycle dying actors once their timer passes 12
        for (targetIndex = 0; targetIndex < 24; targetIndex++) {
            // Dying actors are recycled only once timer reaches 13.
            if (actors[targetIndex].active && actors[targetIndex].dying && actors[targetIndex].frame > 12) {
                actors[targetIndex].recycle();
            }
        }
    }

    private void checkShotHits() {
        // Check bullet sprite hits
        for (bulletIndex = 0; bulletIndex < 25; bulletIndex++) {
            if (bulletSprites[bulletIndex].active) {
                for (targetIndex = 0; targetIndex < 24; targetIndex++) {
                    if (actors[targetIndex].active && !actors[targetIndex].dying && player.active && !isInvulnerable()
                            && distance(bulletSprites[bulletIndex].x, actors[targetIndex].x) <= (bulletSprites[bulletIndex].width + actors[targetIndex].width)
                            && distance(bulletSprites[bulletIndex].y, actors[targetIndex].y) <= (bulletSprites[bulletIndex].height + actors[targetIndex].height)) {

                        // A bullet is spent on its first hit, and the break below keeps it from
                        // hitting a second actor in the same pass.
                        bulletSprites[bulletIndex].active = false;
                        damage = bulletSprites[bulletIndex].power;
                        actors[targetIndex].health -= damage;
                        onEnemyHit();

                        // An actor killed by this hit gets no knockback.
                        if (actors[targetIndex].dying) {
                            break;
                        }

                        actors[targetIndex].knockedBack = true;
                        actors[targetIndex].knockbackStep = 1;
                        actors[targetIndex].knockbackTicks = 0;
                        // Knockback is the offset from actor to bullet. The vertical part is
                        // halved except for types 15 and 18: bullet.y - actor.y = -10 gives knockY
                        // -5, or -10 for those types.
                        actors[targetIndex].knockX = bulletSprites[bulletIndex].x - actors[targetIndex].x;
                        actors[targetIndex].knockY = (bulletSprites[bulletIndex].y - actors[targetIndex].y) / 2;
                        if (actors[targetIndex].type == 15 || actors[targetIndex].type == 18) {
                            actors[targetIndex].knockY = bulletSprites[bulletIndex].y - actors[targetIndex].y;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads its target from targetIndex, so callers must first point targetIndex at an actors
     * slot. Every actor loop here uses targetIndex as its counter for that reason.
     */
    private boolean isInvulnerable() {
        if (actors[targetIndex].type == 16 ||
                actors[targetIndex].type == 17 ||
                actors[targetIndex].type == 19 ||
                (actors[targetIndex].type == 35 && actors[targetIndex].actionState > 4) ||
                (actors[targetIndex].type == 40 && actors[targetIndex].actionState > 2) ||

                (actors[targetIndex].type == 50 && actors[targetIndex].actionState < 2)
                || actors[targetIndex].type == 57 || actors[targetIndex].type == 58) {

            return true;
        }
        return false;
    }

    /**
     * Works on actors[targetIndex]. damage must still hold the amount just subtracted, because
     * type 46 gets that amount back.
     */
    private void onEnemyHit() {
        // When stageId is above 3, a separate set of boss types and endings applies.
        if (stageId > 3) {
            if (actors[targetIndex].type == 46 && actors[targetIndex].actionState > 0) {
                // Type 46 takes no damage while its phase is above 0
                actors[targetIndex].health += damage;
            } else if (!player.dying && actors[targetIndex].health <= 0) {
                // A kill is handled only while the hero is not dying. Otherwise the actor stays
                // active with health at or below zero until a later call.
                killCount++;

                if (player.active) {
                    // While settings[2] is set, a kill scores two and a half times its points,
                    // rounded down: 10 points give 25, and 3 give 7.
                    if (settings[2] == 0) {
                        player.score += actors[targetIndex].score;
                    } else {
                        player.score += (actors[targetIndex].score * 5) / 2;
                    }
                }
                actors[targetIndex].dying = true;

                // On a boss kill, every other live actor is marked dying and counted in
                // killCount, and every enemy is removed. Types 55, 57 and 58 clear nothing when
                // they die.
                if (actors[targetIndex].special && actors[targetIndex].type != 55 && actors[targetIndex].type != 57 && actors[targetIndex].type != 58) {
                    // Boss defeated: clear all remaining actors and enemies
                    for (int i = 0; i < 24; i++) {
                        if (actors[i].active && !actors[i].dying) {
                            killCount++;
                            actors[i].dying = true;
                        }
                    }

                    for (int i = 0; i < 40; i++) {
                        if (enemies[i].active) {
                            enemies[i].active = false;
                        }
                    }

                    // Types 35, 42 and 50 end in state 3 with the dying flag set. Types 34, 41 and
                    // 49 stop play and choose the next screen and seed.
                    if (actors[targetIndex].type != 35 && actors[targetIndex].type != 42
                            && actors[targetIndex].type != 50) {

                        if (actors[targetIndex].type == 34) {
                            playMusic(1);
                            playing = false;
                            spawnRow = 73;
                            stageFrame = 1000;
                        } else if (actors[targetIndex].type == 41) {
                            playMusic(1);
                            playing = false;
                            spawnRow = 68;
                            stageFrame = 1200;
                        } else if (actors[targetIndex].type == 49) {
                            playMusic(1);
                            playing = false;
                            spawnRow = 102;
                            stageFrame = 1200;
                        }
                    } else {
                        playMusic(3);
                        bossFight = false;
                        stageCleared = true;
                        barVisible = false;
                        dying = true;
                    }
                } else if (actors[targetIndex].type == 55) {
                    actors[bossIndex].actionState++;
                }

                if (actors[targetIndex].drop > 0) {
                    spawnPickups();
                }

                // A linked type 47 or 48 frees its partner by clearing the partner's linked flag.
                if ((actors[targetIndex].type == 47 || actors[targetIndex].type == 48) && actors[targetIndex].linked) {
                    actors[actors[targetIndex].linkIndex].linked = false;
                }
            }
        } else if (!player.dying && actors[targetIndex].health <= 0) {
            killCount++;

            if (getSpriteSize(actors[targetIndex].type) != 2) {
                getSpriteSize(actors[targetIndex].type);
            }

            if (player.active) {
                if (settings[2] == 0) {
                    player.score += actors[targetIndex].score;
                } else {
                    player.score += (actors[targetIndex].score * 5) / 2;
                }
            }
            actors[targetIndex].dying = true;

            if (actors[targetIndex].special && actors[targetIndex].type != 28) {
                // Boss defeated: clear all remaining actors and enemies
                for (int i = 0; i < 24; i++) {
                    if (actors[i].active && !actors[i].dying) {
                        killCount++;
                        actors[i].dying = true;
                    }
                }

                for (int i = 0; i < 40; i++) {
                    if (enemies[i].active) {
                        enemies[i].active = false;
                    }
                }

                if (actors[targetIndex].type == 5) {
                    playing = false;
                    beamActive = false;
                    spawnRow = 80;
                    stageFrame = 875;
                    playMusic(1);
                } else if (actors[targetIndex].type == 15) {
                    playing = false;
                    spawnRow = 79;
                    stageFrame = 1001;
                } else if (actors[targetIndex].type == 6 || actors[targetIndex].type == 18 || actors[targetIndex].type == 27) {
                    playMusic(3);
                    barVisible = false;
                    dying = true;
                } else if (actors[targetIndex].type == 26) {
                    playing = false;
                    spawnRow = 78;
                    stageFrame = 1100;
                    playMusic(1);
                }
            }

            if (actors[targetIndex].drop > 0) {
                spawnPickups();
            }

            // The enemy is removed only if its own linkIndex points back at this actor. An enemy
            // slot that now belongs to something else is left alone.
            if (actors[targetIndex].type == 1 && enemies[actors[targetIndex].linkIndex].linkIndex == targetIndex) {
                enemies[actors[targetIndex].linkIndex].active = false;
            }
        }
    }

    private void spawnPickups() {
        // A drop below 6 spawns one pickup of that same kind. Drops 6-11 spawn two pickups and 12
        // and up spawn three, each mapped to its own kinds. Only the 5 pickup slots are searched,
        // so fewer free slots mean fewer pickups.
        if (actors[targetIndex].drop < 6) {
            for (pickupSlot = 0; pickupSlot < 5; pickupSlot++) {

                if (!pickups[pickupSlot].active) {
                    pickups[pickupSlot].setPosition(actors[targetIndex].x, actors[targetIndex].y);

                    pickups[pickupSlot].drop = actors[targetIndex].drop;
                    // Direction comes from shipAnimFrame: an even frame goes right, and a multiple of
                    // 3 goes up. shipAnimFrame 6 gives dx 3 and dy -2.
                    pickups[pickupSlot].dx = shipAnimFrame % 2 == 0 ? 3 : -3;
                    pickups[pickupSlot].dy = shipAnimFrame % 3 == 0 ? -2 : 2;

                    // A pickup spawned with y below 5 always starts downward.
                    if (pickups[pickupSlot].y < 5) {
                        pickups[pickupSlot].dy = 2;
                    }

                    // Kinds 1 and 2 use a half width of 12; larger kinds use 14.
                    if (pickups[pickupSlot].drop <= 2) {
                        pickups[pickupSlot].width = 12;
                    } else {
                        pickups[pickupSlot].width = 14;
                    }

                    break;
                }
            }
        } else if (actors[targetIndex].drop < 12) {
            // Two pickups
            dropsSpawned = 0;

            for (pickupSlot = 0; pickupSlot < 5; pickupSlot++) {
                if (!pickups[pickupSlot].active) {
                    pickups[pickupSlot].setPosition(actors[targetIndex].x, actors[targetIndex].y);
                    // The first pickup goes right and the second left; both drift down.
                    pickups[pickupSlot].dx = dropsSpawned == 0 ? 3 : -3; // X
                    pickups[pickupSlot].dy = 2; // Y

                    if (dropsSpawned == 0) {
                        switch (actors[targetIndex].drop) {
                            case 6:
                                pickups[pickupSlot].drop = 2;
                                break;

                            case 7:
                                pickups[pickupSlot].drop = 1;
                                break;

                            case 8:
                                pickups[pickupSlot].drop = 1;
                                break;

                            case 9:
                                pickups[pickupSlot].drop = 1;
                                break;

                            case 10:
                                pickups[pickupSlot].drop = 2;
                                break;

                            case 11:
                                pickups[pickupSlot].drop = 5;
                                break;
                        }
                    } else {
                        switch (actors[targetIndex].drop) {
                            case 6:
                                pickups[pickupSlot].drop = 1;
                                break;

                            case 7:
                                pickups[pickupSlot].drop = 3;
                                break;

                            case 8:
                                pickups[pickupSlot].drop = 4;
                                break;

                            case 9:
                                pickups[pickupSlot].drop = 5;
                                break;

                            case 10:
                                pickups[pickupSlot].drop = 4;
                                break;

                            case 11:
                                pickups[pickupSlot].drop = 3;
                                break;
                        }
                    }

                    if (pickups[pickupSlot].drop <= 2) {
                        pickups[pickupSlot].width = 12;
                    } else {
                        pickups[pickupSlot].width = 14;
                    }

                    dropsSpawned++;
                    if (dropsSpawned == 2) {
                        return;
                    }
                }

            }
        } else {
            // Three pickups
            dropsSpawned = 0;

            for (pickupSlot = 0; pickupSlot < 5; pickupSlot++) {
                if (!pickups[pickupSlot].active) {
                    pickups[pickupSlot].setPosition(actors[targetIndex].x, actors[targetIndex].y);
                    // The first pickup goes left and down, the second right and up, the third
                    // right and down.
                    pickups[pickupSlot].dx = dropsSpawned == 0 ? -3 : 3; // X
                    pickups[pickupSlot].dy = dropsSpawned == 1 ? -2 : 2; // Y

                    if (dropsSpawned == 0) {
                        switch (actors[targetIndex].drop) {
                            case 12:
                                pickups[pickupSlot].drop = 4;
                                break;

                            case 13:
                                pickups[pickupSlot].drop = 1;
                                break;

                            case 14:
                                pickups[pickupSlot].drop = 4;
                                break;
                        }
                    } else if (dropsSpawned == 1) {
                        switch (actors[targetIndex].drop) {
                            case 12:
                                pickups[pickupSlot].drop = 5;
                                break;

                            case 13:
                                pickups[pickupSlot].drop = 2;
                                break;

                            case 14:
                                pickups[pickupSlot].drop = 1;
                                break;
                        }
                    } else {
                        switch (actors[targetIndex].drop) {
                            case 12:
                                pickups[pickupSlot].drop = 2;
                                break;

                            case 13:
                                pickups[pickupSlot].drop = 3;
                                break;

                            case 14:
                                pickups[pickupSlot].drop = 2;
                                break;
                        }
                    }

                    if (pickups[pickupSlot].drop <= 2) {
                        pickups[pickupSlot].width = 12;
                    } else {
                        pickups[pickupSlot].width = 14;
                    }

                    dropsSpawned++;
                    if (dropsSpawned == 3) {
                        break;
                    }
                }

            }
        }
    }

    private void movePickups() {
        for (pickupSlot = 0; pickupSlot < 5; pickupSlot++) {
            if (pickups[pickupSlot].active) {
                bouncePickup();

                if (pickups[pickupSlot].timer >= 7) {
                    pickups[pickupSlot].active = false;
                    continue;

                } else {
                    pickups[pickupSlot].x += pickups[pickupSlot].dx;
                    pickups[pickupSlot].y += pickups[pickupSlot].dy;
                }

            }
        }
    }

    /**
     * The edges are x 0 and 176, y 0 and 228, and timer counts bounces. While timer is below 2,
     * touching a side or the top only points the pickup back inward without counting. The bottom
     * edge always reverses and counts. movePickups removes a pickup once timer reaches 7.
     */
    private void bouncePickup() {
        if (pickups[pickupSlot].x <= 0) {
            if (pickups[pickupSlot].timer < 2) {
                pickups[pickupSlot].dx = 3;

            } else {
                pickups[pickupSlot].dx = 0 - pickups[pickupSlot].dx;
                pickups[pickupSlot].timer++;

            }
        }

        if (pickups[pickupSlot].x >= SCREEN_WIDTH) {
            if (pickups[pickupSlot].timer < 2) {
                pickups[pickupSlot].dx = -3;

            } else {
                pickups[pickupSlot].dx = 0 - pickups[pickupSlot].dx;
                pickups[pickupSlot].timer++;

            }
        }

        if (pickups[pickupSlot].y <= 0) {
            if (pickups[pickupSlot].timer < 2) {
                pickups[pickupSlot].dy = 2;

            } else {
                pickups[pickupSlot].dy = 0 - pickups[pickupSlot].dy;
                pickups[pickupSlot].timer++;

            }
        }

        if (pickups[pickupSlot].y >= SCREEN_HEIGHT) {
            pickups[pickupSlot].dy = 0 - pickups[pickupSlot].dy;
            pickups[pickupSlot].timer++;
        }
    }


    public boolean[] bulletActive = new boolean[25];
    public int[] bulletTimer = new int[25];
    public int[] slotData = new int[41];
    public int[] extraParams = new int[6];
    public String[] textLines = null;
    public int enemyKillCount = 0;
    public int pickupIndex;
    public int slotIndex;

    public boolean isPaused = false;
    public boolean isRotating = false;
    public boolean isGameOver = false;


    public int st;
    public final short[] jitterOffsets = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};

    private Image image = null;
    static Image[] images = new Image[3];

    private void checkCollisions() {
        // 40 matches the number of enemy shot slots scanned by the spawners.
        int enemyCount = 40;
        for (enemyIndex = 0; enemyIndex < enemyCount; enemyIndex++) {
            if (enemies[enemyIndex].active && player.active) {
                // While rotating, the player uses a fixed half size of 17 and takes no damage from
                // enemy shots. Shots at level 4 are marked dying instead of being removed.
                if (isRotating) {
                    if (distance(enemies[enemyIndex].x, player.x) <= enemies[enemyIndex].width + 17
                            && distance(enemies[enemyIndex].y, player.y) <= enemies[enemyIndex].height + 17) {
                        if (enemies[enemyIndex].kind == 4) {
                            enemies[enemyIndex].dying = true;
                            continue;
                        }
                        enemies[enemyIndex].active = false;
                    }
                } else if (distance(enemies[enemyIndex].x, player.x) <= enemies[enemyIndex].width + player.width
                        && distance(enemies[enemyIndex].y, player.y) <= enemies[enemyIndex].height + player.height) {
                    if (enemies[enemyIndex].kind == 4) {
                        enemies[enemyIndex].dying = true;
                    } else {
                        enemies[enemyIndex].active = false;
                    }
                    if (!graceActive) {
                        // Damage is the enemy's index, plus one while pause[2] is nonzero. An
                        // index of 3 costs 3 hp, or 4.
                        player.energy -= settings[2] != 0 ? (enemies[enemyIndex].power + 1) : enemies[enemyIndex].power;
                        // gameOver runs before the knockback so that a fatal hit marks the player
                        // dying first and the knockback below is skipped.
                        onPlayerHit();
                        if (!player.dying) {
                            player.itemCollected = true;
                            player.itemFrame = 0;
                            // Knockback is half the offset toward the enemy's centre. An enemy at
                            // x 40 and a player at x 20 give knockbackX 10.
                            player.itemOffsetX = (enemies[enemyIndex].x - player.x) / 2;
                            player.itemOffsetY = (enemies[enemyIndex].y - player.y) / 2;
                        }
                    }
                }
            }
        }

        int bossCount = 24;
        for (targetIndex = 0; targetIndex < bossCount; targetIndex++) {
            // Bosses only collide when no special is active and their type passes isCollidable.
            // The player's index is the damage dealt to them.
            if (actors[targetIndex].active && player.active && !isInvulnerable() && isCollidable(actors[targetIndex].type)) {
                // While rotating, a boss takes damage but deals none. A boss that is already dying
                // is ignored in both modes.
                if (isRotating) {
                    if (distance(actors[targetIndex].x, player.x) <= actors[targetIndex].width + 17
                            && distance(actors[targetIndex].y, player.y) <= actors[targetIndex].height + 17
                            && !actors[targetIndex].dying) {
                        damage = player.power;
                        actors[targetIndex].health -= damage;
                        onEnemyHit();
                    }
                } else if (distance(actors[targetIndex].x, player.x) <= actors[targetIndex].width + player.width
                        && distance(actors[targetIndex].y, player.y) <= actors[targetIndex].height + player.height
                        && !actors[targetIndex].dying) {
                    damage = player.power;
                    actors[targetIndex].health -= damage;
                    onEnemyHit();
                    if (!graceActive) {
                        player.energy -= actors[targetIndex].power;
                        onPlayerHit();
                    }
                }
            }
        }
    }

    private void onPlayerHit() {
        // Returning early for a dying player keeps a second hit in the same pass from replaying
        // the death sequence and its explosions.
        if (player.dying) {
            return;
        }
        graceTimer = 0;
        // Setting graceActive here stops all further contact damage until drawPlayer clears it 100
        // frames later, so every hit that reaches this point opens a grace period.
        graceActive = true;
        // Death needs hp below zero, so a hit that leaves exactly 0 hp only costs one level. The
        // level never drops under 0.
        if (player.energy < 0) {
            bossFight = false;
            playerDead = true;
            playMusic(4);
            player.deathTimer = 0;
            player.dying = true;
            insertHighScore();
            saveRecord(1);
            spawnPlayerParticle(8, 8, 1, 3);
            spawnPlayerParticle(-3, -6, 1, 4);
            spawnPlayerParticle(7, -12, 3, 4);
            spawnPlayerParticle(-9, 5, 4, 3);
            spawnPlayerParticle(5, -13, 5, 4);
            spawnPlayerParticle(-5, -15, 6, 3);
            spawnPlayerParticle(10, 13, 6, 4);
            spawnPlayerParticle(-15, 15, 7, 4);
            spawnPlayerParticle(2, 2, 8, 3);
            spawnPlayerParticle(-2, -1, 9, 4);
        } else if (player.level > 0) {
            player.level--;
        }
    }

    private void checkRotationItems() {
        if (!player.active || isGameOver) {
            return;
        }
        if (player.dying) {
            return;
        }
        for (pickupIndex = 0; pickupIndex < 5; pickupIndex++) {
            // The pickup box reaches 4 pixels further on each side than plain contact.
            if (pickups[pickupIndex].active && distance(pickups[pickupIndex].x, player.x) <= pickups[pickupIndex].width + player.width + 4
                    && distance(pickups[pickupIndex].y, player.y) <= pickups[pickupIndex].height + player.height + 4
                    && player.active) {
                pickups[pickupIndex].active = false;
                // The pickup is already deactivated, so a type 1 pickup caught at level 8 is used
                // up without score or a level.
                if (pickups[pickupIndex].drop == 1 && player.level < 8) {
                    player.score += 100;
                    player.levelEffect = true;
                    player.effectFrame = 0;
                    player.level++;
                    powerUpGained = true;
                } else if (pickups[pickupIndex].drop == 2) {
                    player.score += 100;
                    player.levelEffect = true;
                    player.effectFrame = 0;
                    // Healing adds 8 but caps at 19. An hp of 10 becomes 18, and an hp of 11 or
                    // more becomes 19, which also lowers any hp above 19.
                    if (player.energy >= 11) {
                        player.energy = 19;
                    } else {
                        player.energy += 8;
                    }
                    healGained = true;
                } else if (pickups[pickupIndex].drop >= 3 && pickups[pickupIndex].drop <= 5) {
                    player.score += 200;
                    // The star goes into the first empty slot of five. If all slots are full, the
                    // 200 points are still added but nothing is stored.
                    for (slotIndex = 0; slotIndex < 5; slotIndex++) {
                        if (heldItems[slotIndex] == 0) {
                            collectCount++;
                            heldItems[slotIndex] = pickups[pickupIndex].drop;
                            // Returning here skips the remaining pickups until the next call.
                            return;
                        }
                    }
                }
            }
        }
    }

    // Fires one shot from the current shooter in one of seven downward directions
    private void spawnFanShot(int direction) {
        if (direction < 1 || direction > 7) {
            return;
        }
        // claimedSlots[0] is shared by all spawners, so after a spawn it holds the slot used. If all
        // 40 slots are active, no shot is fired.
        claimedSlots[0] = 0;
        while (claimedSlots[0] < 40) {
            if (enemies[claimedSlots[0]].active) {
                ++claimedSlots[0];
                continue;
            }
            // The position and the variant check below both read scriptActorIndex, so it must be set
            // before calling. cmdType 57 fires 17 pixels to the left and
            // anything else 17 to the right, both 22 above.
            enemies[claimedSlots[0]].setPosition(cmdType == 57 ? actors[scriptActorIndex].x - 17 : actors[scriptActorIndex].x + 17, actors[scriptActorIndex].y - 22);
            if (actors[scriptActorIndex].variant < 2) {
                setFirstParams(5, 3, 3, 1);
                enemies[claimedSlots[0]].kind = 2;
            } else {
                setFirstParams(7, 6, 6, 1);
                enemies[claimedSlots[0]].kind = 0;
            }
            // Directions mirror around 4, which is straight down: d and 8 - d share dy with
            // opposite dx.
            switch (direction) {
                case 1: enemies[claimedSlots[0]].dx = 6;  enemies[claimedSlots[0]].dy = 4;  break;
                case 2: enemies[claimedSlots[0]].dx = 4;  enemies[claimedSlots[0]].dy = 6;  break;
                case 3: enemies[claimedSlots[0]].dx = 2;  enemies[claimedSlots[0]].dy = 8;  break;
                case 4: enemies[claimedSlots[0]].dx = 0;  enemies[claimedSlots[0]].dy = 9;  break;
                case 5: enemies[claimedSlots[0]].dx = -2; enemies[claimedSlots[0]].dy = 8;  break;
                case 6: enemies[claimedSlots[0]].dx = -4; enemies[claimedSlots[0]].dy = 6;  break;
                case 7: enemies[claimedSlots[0]].dx = -6; enemies[claimedSlots[0]].dy = 4;  break;
                default: break;
            }
            return;
        }
    }

    // Fires one shot from the current shooter in one of ten downward directions
    private void spawnSpreadShot(int direction) {
        if (direction < 1 || direction > 10) {
            return;
        }
        claimedSlots[0] = 0;
        while (claimedSlots[0] < 40) {
            if (enemies[claimedSlots[0]].active) {
                ++claimedSlots[0];
                continue;
            }
            // Each cmdType sets how far below the shooter the shot starts. 42 also uses larger
            // params and level 0.
            if (cmdType == 38) {
                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                setFirstParams(6, 3, 3, 1);
                enemies[claimedSlots[0]].kind = 2;
            } else if (cmdType == 41) {
                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 25);
                setFirstParams(6, 3, 3, 1);
                enemies[claimedSlots[0]].kind = 2;
            } else if (cmdType == 42) {
                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 10);
                setFirstParams(6, 6, 6, 1);
                enemies[claimedSlots[0]].kind = 0;
            } else if (cmdType == 44) {
                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                setFirstParams(6, 3, 3, 1);
                enemies[claimedSlots[0]].kind = 2;
            } else if (cmdType == 57 || cmdType == 58) {
                enemies[claimedSlots[0]].setPosition(cmdType == 57 ? actors[scriptActorIndex].x - 17 : actors[scriptActorIndex].x + 17, actors[scriptActorIndex].y - 22);
                if (actors[scriptActorIndex].variant < 2) {
                    setFirstParams(5, 3, 3, 1);
                    enemies[claimedSlots[0]].kind = 2;
                } else {
                    setFirstParams(7, 6, 6, 1);
                    enemies[claimedSlots[0]].kind = 0;
                }
            }
            // Directions mirror as well: d and 11 - d share dy with opposite dx, running from
            // nearly flat right at 1 to nearly flat left at 10.
            switch (direction) {
                case 1:  enemies[claimedSlots[0]].dx = 8;  enemies[claimedSlots[0]].dy = 1;  break;
                case 2:  enemies[claimedSlots[0]].dx = 7;  enemies[claimedSlots[0]].dy = 3;  break;
                case 3:  enemies[claimedSlots[0]].dx = 5;  enemies[claimedSlots[0]].dy = 5;  break;
                case 4:  enemies[claimedSlots[0]].dx = 3;  enemies[claimedSlots[0]].dy = 7;  break;
                case 5:  enemies[claimedSlots[0]].dx = 1;  enemies[claimedSlots[0]].dy = 8;  break;
                case 6:  enemies[claimedSlots[0]].dx = -1; enemies[claimedSlots[0]].dy = 8;  break;
                case 7:  enemies[claimedSlots[0]].dx = -3; enemies[claimedSlots[0]].dy = 7;  break;
                case 8:  enemies[claimedSlots[0]].dx = -5; enemies[claimedSlots[0]].dy = 5;  break;
                case 9:  enemies[claimedSlots[0]].dx = -7; enemies[claimedSlots[0]].dy = 3;  break;
                case 10: enemies[claimedSlots[0]].dx = -8; enemies[claimedSlots[0]].dy = 1;  break;
                default: break;
            }
            return;
        }
    }

    // Fires one shot from the current shooter in one of eight directions around it
    private void spawnRingShot(int direction) {
        // Direction 9 is accepted and repeats direction 1, so a loop from 1 to 9 closes the ring
        // with a second downward shot.
        if (direction < 1 || direction > 9) {
            return;
        }
        claimedSlots[0] = 0;
        while (claimedSlots[0] < 40) {
            if (enemies[claimedSlots[0]].active) {
                ++claimedSlots[0];
                continue;
            }
            // cmdType 59 starts the ring 15 pixels above the shooter's centre.
            if (cmdType == 59) {
                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y - 15);
            } else {
                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y);
            }
            setFirstParams(4, 5, 5, 1);
            enemies[claimedSlots[0]].kind = 0;
            // With y growing downward, 1 points down and the ring turns through left at 3, up at 5
            // and right at 7.
            switch (direction) {
                case 1: case 9:
                    enemies[claimedSlots[0]].dx = 0;  enemies[claimedSlots[0]].dy = 6;  break;
                case 2:
                    enemies[claimedSlots[0]].dx = -4; enemies[claimedSlots[0]].dy = 4;  break;
                case 3:
                    enemies[claimedSlots[0]].dx = -6; enemies[claimedSlots[0]].dy = 0;  break;
                case 4:
                    enemies[claimedSlots[0]].dx = -4; enemies[claimedSlots[0]].dy = -4; break;
                case 5:
                    enemies[claimedSlots[0]].dx = 0;  enemies[claimedSlots[0]].dy = -6; break;
                case 6:
                    enemies[claimedSlots[0]].dx = 4;  enemies[claimedSlots[0]].dy = -4; break;
                case 7:
                    enemies[claimedSlots[0]].dx = 6;  enemies[claimedSlots[0]].dy = 0;  break;
                case 8:
                    enemies[claimedSlots[0]].dx = 4;  enemies[claimedSlots[0]].dy = 4;  break;
                default: break;
            }
            return;
        }
    }

    // Fires one shot from the current shooter in one of twelve directions around it
    private void spawnStarShot(int direction) {
        if (direction < 1 || direction > 12) {
            return;
        }
        claimedSlots[0] = 0;
        while (claimedSlots[0] < 40) {
            if (enemies[claimedSlots[0]].active) {
                ++claimedSlots[0];
                continue;
            }
            enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y);
            enemies[claimedSlots[0]].kind = 9;
            // The direction is stored on the shot, which the other spawners do not do.
            enemies[claimedSlots[0]].heading = direction;
            // The directions step through twelve slices starting straight down at 1 and passing
            // left at 4, up at 7 and right at 10. Axis speeds are 10, and the mixed ones such as
            // (5, 8) are close in length. The second and third setFirstParams values swap between
            // upright and sideways directions.
            switch (direction) {
                case 1:
                    setFirstParams(4, 2, 8, 1); enemies[claimedSlots[0]].dx = 0;  enemies[claimedSlots[0]].dy = 10;  break;
                case 2:
                    setFirstParams(4, 3, 5, 1); enemies[claimedSlots[0]].dx = -5; enemies[claimedSlots[0]].dy = 8;   break;
                case 3:
                    setFirstParams(4, 5, 3, 1); enemies[claimedSlots[0]].dx = -8; enemies[claimedSlots[0]].dy = 5;   break;
                case 4:
                    setFirstParams(4, 8, 2, 1); enemies[claimedSlots[0]].dx = -10; enemies[claimedSlots[0]].dy = 0;  break;
                case 5:
                    setFirstParams(4, 5, 3, 1); enemies[claimedSlots[0]].dx = -8; enemies[claimedSlots[0]].dy = -5;  break;
                case 6:
                    setFirstParams(4, 3, 5, 1); enemies[claimedSlots[0]].dx = -5; enemies[claimedSlots[0]].dy = -8;  break;
                case 7:
                    setFirstParams(4, 2, 8, 1); enemies[claimedSlots[0]].dx = 0;  enemies[claimedSlots[0]].dy = -10; break;
                case 8:
                    setFirstParams(4, 3, 5, 1); enemies[claimedSlots[0]].dx = 5;  enemies[claimedSlots[0]].dy = -8;  break;
                case 9:
                    setFirstParams(4, 5, 3, 1); enemies[claimedSlots[0]].dx = 8;  enemies[claimedSlots[0]].dy = -5;  break;
                case 10:
                    setFirstParams(4, 8, 2, 1); enemies[claimedSlots[0]].dx = 10; enemies[claimedSlots[0]].dy = 0;   break;
                case 11:
                    setFirstParams(4, 5, 3, 1); enemies[claimedSlots[0]].dx = 8;  enemies[claimedSlots[0]].dy = 5;   break;
                case 12:
                    setFirstParams(4, 3, 5, 1); enemies[claimedSlots[0]].dx = 5;  enemies[claimedSlots[0]].dy = 8;   break;
                default: break;
            }
            return;
        }
    }

    // Spawns projectiles from the current actor into free enemy slots (or changes the actor's state)
    // according to the pattern, then sets their parameters according to the option.
    private void fireAttack(int option, short pattern) {
        // Stages above 3 map pattern and option through their own set of cases. Lower stages use
        // the block after this one, and both blocks share offsets and offsetIndex.
        if (stageId > 3) {
            claimedSlots[0] = 0;
            // Only the first inactive slot among 0..39 is used. Every path through the switches
            // ends in a return, so one call handles at most one pattern. If all 40 slots are
            // active nothing happens, and that includes the patterns that only change the actor.
            while (claimedSlots[0] < 40) {
                if (!enemies[claimedSlots[0]].active) {
                    switch (pattern) {
                        case 1:
                            if (option == 1)
                                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 15);
                            else
                                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                            enemies[claimedSlots[0]].dx = 0;
                            enemies[claimedSlots[0]].dy = 1;
                            claimedCount = 1;
                            if (option == 0) actors[scriptActorIndex].forward = false;
                            break;
                        case 2:
                            enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                            enemies[claimedSlots[0]].dx = -1;
                            enemies[claimedSlots[0]].dy = 4;
                            // Seeds the search for further slots just past the first one.
                            claimedSlots[1] = claimedSlots[0] + 1;
                            // claimedSlots acts as a list of claimed slots. Each claim stores a start
                            // position in claimedSlots[claimedCount + 1] before claimedCount advances, and the loop
                            // update then moves that new entry on by one. The loop stops at the
                            // pattern's limit or when the search passes slot 39. If no other
                            // inactive slot exists, claimedCount stays 1 and only one projectile goes
                            // out.
                            for (claimedCount = 1; claimedSlots[claimedCount] < 40 && claimedCount < 2; claimedSlots[claimedCount] = claimedSlots[claimedCount] + 1)
                                if (!enemies[claimedSlots[claimedCount]].active) {
                                    enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                                    enemies[claimedSlots[claimedCount]].dx = 1;
                                    enemies[claimedSlots[claimedCount]].dy = 4;
                                    claimedSlots[(claimedCount + 1)] = (claimedSlots[claimedCount] + 1);
                                    claimedCount++;
                                }
                            break;
                        case 3:
                            enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                            enemies[claimedSlots[0]].dx = -1;
                            enemies[claimedSlots[0]].dy = 4;
                            claimedSlots[1] = claimedSlots[0] + 1;
                            for (claimedCount = 1; claimedSlots[claimedCount] < 40 && claimedCount < 3; claimedSlots[claimedCount] = claimedSlots[claimedCount] + 1)
                                if (!enemies[claimedSlots[claimedCount]].active) {
                                    enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                                    if (claimedCount == 1) {
                                        enemies[claimedSlots[claimedCount]].dx = 0;
                                        enemies[claimedSlots[claimedCount]].dy = 4;
                                    } else if (claimedCount == 2) {
                                        enemies[claimedSlots[claimedCount]].dx = 1;
                                        enemies[claimedSlots[claimedCount]].dy = 4;
                                    }
                                    claimedSlots[(claimedCount + 1)] = (claimedSlots[claimedCount] + 1);
                                    claimedCount++;
                                }
                            break;
                        case 5:
                            claimedCount = 0;
                            if (option == 37)
                                enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y - 15);
                            else
                                enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y);
                            // aimShot writes to enemies[claimedSlots[claimedCount]], which is why claimedCount is
                            // 0 during the call and becomes 1 only afterwards.
                            aimShot(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y - 5);
                            claimedCount = 1;
                            break;
                        case 12:
                            if (option == 39) {
                                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 10);
                                enemies[claimedSlots[0]].lastHeading = 0;
                                // The aim is measured from the spawn point, so the offset added to
                                // the position is also subtracted from the player delta (10 on y
                                // here).
                                updateHeading12(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y - 10, claimedSlots[0]);
                            } else if (option == 36) {
                                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x + 5, actors[scriptActorIndex].y);
                                enemies[claimedSlots[0]].lastHeading = 0;
                                updateHeading12(player.x - actors[scriptActorIndex].x - 5, player.y - actors[scriptActorIndex].y, claimedSlots[0]);
                            } else if (option == 50) {
                                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 19);
                                enemies[claimedSlots[0]].lastHeading = 3;
                                updateHeading12(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y - 19, claimedSlots[0]);
                            } else {
                                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y);
                                enemies[claimedSlots[0]].lastHeading = 0;
                                updateHeading12(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y, claimedSlots[0]);
                            }
                            claimedCount = 1;
                            break;
                        case 14:
                            if (option == 50) {
                                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 19);
                                enemies[claimedSlots[0]].lastHeading = 9;
                                updateHeading12(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y - 19, claimedSlots[0]);
                            } else {
                                enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                                enemies[claimedSlots[0]].lastHeading = 0;
                                updateHeading12(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y - 5, claimedSlots[0]);
                            }
                            claimedCount = 1;
                            break;
                        case 17:
                            // offsetIndex cycles 0..9 and wraps. After offsets[9] (4) is used, the
                            // next spawn uses offsets[0] (-27). This pattern does not set claimedCount.
                            enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x + offsets[offsetIndex], actors[scriptActorIndex].y + 10);
                            enemies[claimedSlots[0]].dx = 0;
                            enemies[claimedSlots[0]].dy = 1;
                            offsetIndex++;
                            if (offsetIndex > 9) offsetIndex = 0;
                            break;
                        case 20:
                            enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x - 4, actors[scriptActorIndex].y - 17);
                            enemies[claimedSlots[0]].lastHeading = 0;
                            updateHeading12(player.x - actors[scriptActorIndex].x + 4, player.y - actors[scriptActorIndex].y + 17, claimedSlots[0]);
                            claimedCount = 1;
                            break;
                        case 21:
                            enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x + 4, actors[scriptActorIndex].y - 17);
                            enemies[claimedSlots[0]].lastHeading = 0;
                            updateHeading12(player.x - actors[scriptActorIndex].x - 4, player.y - actors[scriptActorIndex].y + 17, claimedSlots[0]);
                            claimedCount = 1;
                            break;
                        case 22:
                            enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x - 4, actors[scriptActorIndex].y - 10);
                            enemies[claimedSlots[0]].lastHeading = 0;
                            updateHeading12(player.x - actors[scriptActorIndex].x + 4, player.y - actors[scriptActorIndex].y + 10, claimedSlots[0]);
                            claimedCount = 1;
                            break;
                        case 23:
                            enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x + 4, actors[scriptActorIndex].y - 10);
                            enemies[claimedSlots[0]].lastHeading = 0;
                            updateHeading12(player.x - actors[scriptActorIndex].x - 4, player.y - actors[scriptActorIndex].y + 10, claimedSlots[0]);
                            claimedCount = 1;
                            break;
                        // Patterns from here on change only the current actor and place no
                        // projectile. They still run only when an inactive slot was found, and the
                        // option switch below may still write to that slot.
                        case 24:
                            actors[scriptActorIndex].forward = true;
                            actors[scriptActorIndex].effectTimer = 1;
                            actors[scriptActorIndex].altMode = false;
                            break;
                        case 25:
                            actors[scriptActorIndex].forward = false;
                            actors[scriptActorIndex].effectTimer = 10;
                            actors[scriptActorIndex].altMode = false;
                            break;
                        case 26:
                            actors[scriptActorIndex].effectTimer = 1;
                            actors[scriptActorIndex].altMode = true;
                            break;
                        case 28:
                            if (actors[scriptActorIndex].state == 0) {
                                actors[scriptActorIndex].state = 2;
                                actors[scriptActorIndex].effectTimer = 0;
                            }
                            break;
                        // No break: pattern 29 places a projectile and then continues into case
                        // 30. The actor therefore also gets forward true and effectTimer 1.
                        case 29:
                            enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y);
                            enemies[claimedSlots[0]].dx = 0;
                            enemies[claimedSlots[0]].dy = 1;
                            claimedCount = 1;
                        case 30:
                            actors[scriptActorIndex].forward = true;
                            actors[scriptActorIndex].effectTimer = 1;
                            break;
                        case 31:
                            actors[scriptActorIndex].forward = false;
                            actors[scriptActorIndex].effectTimer = 9;
                            break;
                        case 33:
                            actors[scriptActorIndex].forward = true;
                            actors[scriptActorIndex].effectTimer = 1;
                            actors[scriptActorIndex].altMode = false;
                            break;
                        case 34:
                            actors[scriptActorIndex].forward = false;
                            actors[scriptActorIndex].effectTimer = 1;
                            actors[scriptActorIndex].altMode = false;
                            break;
                        case 35:
                            actors[scriptActorIndex].forward = true;
                            actors[scriptActorIndex].effectTimer = 1;
                            actors[scriptActorIndex].altMode = true;
                            break;
                        case 36:
                            actors[scriptActorIndex].forward = false;
                            actors[scriptActorIndex].effectTimer = 1;
                            actors[scriptActorIndex].altMode = true;
                            break;
                        case 37:
                            actors[scriptActorIndex].state = 1;
                            actors[scriptActorIndex].effectTimer = 1;
                            break;
                        case 38:
                            actors[scriptActorIndex].state = 4;
                            actors[scriptActorIndex].effectTimer = 1;
                            break;
                        case 39:
                            actors[scriptActorIndex].state = 7;
                            actors[scriptActorIndex].effectTimer = 1;
                            break;
                        case 40:
                            actors[scriptActorIndex].state = 10;
                            actors[scriptActorIndex].effectTimer = 1;
                            break;
                        case 41:
                            actors[scriptActorIndex].altMode = true;
                            actors[scriptActorIndex].effectTimer = 1;
                            break;
                        case 42:
                            actors[scriptActorIndex].altMode = false;
                            actors[scriptActorIndex].effectTimer = 1;
                            actors[scriptActorIndex].forward = true;
                            break;
                        case 43:
                            actors[scriptActorIndex].altMode = false;
                            actors[scriptActorIndex].effectTimer = 10;
                            actors[scriptActorIndex].forward = false;
                            break;
                        case 44:
                            actors[scriptActorIndex].forward = true;
                            actors[scriptActorIndex].effectTimer = 1;
                            break;
                        case 45:
                            actors[scriptActorIndex].forward = false;
                            actors[scriptActorIndex].effectTimer = 17;
                    }
                    // Runs after every pattern. Single-slot options touch only claimedSlots[0], while 52
                    // and 54 walk all claimedCount claimed slots.
                    switch (option) {
                        case 30:
                        case 32:
                            setFirstParams(5, 3, 3, 3);
                            enemies[claimedSlots[0]].kind = 2;
                            return;
                        case 31:
                        case 37:
                            setFirstParams(5, 6, 6, 3);
                            enemies[claimedSlots[0]].kind = 0;
                            return;
                        case 33:
                            setFirstParams(4, 3, 3, 3);
                            enemies[claimedSlots[0]].kind = 2;
                            return;
                        case 34:
                            setFirstParams(6, 3, 3, 2);
                            enemies[claimedSlots[0]].kind = 10;
                            enemies[claimedSlots[0]].timer = 0;
                            enemies[claimedSlots[0]].energy = 10;
                            return;
                        case 35:
                            setFirstParams(10, 5, 5, 3);
                            enemies[claimedSlots[0]].kind = 6;
                            enemies[claimedSlots[0]].state = 0;
                            enemies[claimedSlots[0]].timer = 0;
                            return;
                        case 36:
                            setFirstParams(3, 3, 3, 2);
                            enemies[claimedSlots[0]].kind = 4;
                            enemies[claimedSlots[0]].timer = 0;
                            return;
                        case 39:
                            setFirstParams(6, 3, 3, 2);
                            enemies[claimedSlots[0]].kind = 4;
                            enemies[claimedSlots[0]].timer = 0;
                            return;
                        case 45:
                            setFirstParams(5, 14, 14, 3);
                            enemies[claimedSlots[0]].kind = 8;
                            enemies[claimedSlots[0]].timer = 0;
                            return;
                        case 50:
                            setFirstParams(7, 3, 3, 2);
                            enemies[claimedSlots[0]].kind = 4;
                            enemies[claimedSlots[0]].timer = 0;
                            return;
                        case 52:
                        case 54:
                            // The field claimIndex is the loop variable because setIndexedParams reads
                            // it to pick enemies[claimedSlots[claimIndex]]. claimedCount must already hold the number
                            // of slots the pattern claimed.
                            for (claimIndex = 0; claimIndex < claimedCount; claimIndex++) {
                                setIndexedParams(3, 3, 3, 2);
                                enemies[claimedSlots[claimIndex]].kind = 2;
                            }
                            return;
                        case 53:
                            setFirstParams(5, 3, 3, 2);
                            enemies[claimedSlots[0]].kind = 4;
                            enemies[claimedSlots[0]].timer = 0;
                            return;
                    }
                    return;
                }
                claimedSlots[0] = (claimedSlots[0] + 1);
            }
            return;
        }
        // Stage 3 and below: same first-free-slot search as above, with a different set of
        // patterns and options.
        claimedSlots[0] = 0;
        while (claimedSlots[0] < 40) {
            if (!enemies[claimedSlots[0]].active) {
                switch (pattern) {
                    case 1:
                        if (option == 1)
                            enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 15);
                        else
                            enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                        enemies[claimedSlots[0]].dx = 0;
                        enemies[claimedSlots[0]].dy = 1;
                        claimedCount = 1;
                        if (option == 0) actors[scriptActorIndex].forward = false;
                        break;
                    case 2:
                        enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                        enemies[claimedSlots[0]].dx = -1;
                        // Stage 1 gives this spread dy 5 instead of 4.
                        enemies[claimedSlots[0]].dy = (stageId != 1 ? 4 : 5);
                        claimedCount = 1;
                        for (claimedSlots[claimedCount] = (claimedSlots[0] + 1); claimedSlots[claimedCount] < 40 && claimedCount < 2; claimedSlots[claimedCount] = claimedSlots[claimedCount] + 1) {
                            if (!enemies[claimedSlots[claimedCount]].active) {
                                enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                                enemies[claimedSlots[claimedCount]].dx = 1;
                                enemies[claimedSlots[claimedCount]].dy = (stageId != 1 ? 4 : 5);
                                claimedSlots[(claimedCount + 1)] = (claimedSlots[claimedCount] + 1);
                                claimedCount++;
                            }
                        }
                        break;
                    case 3:
                        enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                        enemies[claimedSlots[0]].dx = -1;
                        enemies[claimedSlots[0]].dy = 4;
                        claimedCount = 1;
                        for (claimedSlots[claimedCount] = (claimedSlots[0] + 1); claimedSlots[claimedCount] < 40 && claimedCount < 3; claimedSlots[claimedCount] = claimedSlots[claimedCount] + 1) {
                            if (!enemies[claimedSlots[claimedCount]].active) {
                                enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                                if (claimedCount == 1) {
                                    enemies[claimedSlots[claimedCount]].dx = 0;
                                    enemies[claimedSlots[claimedCount]].dy = 4;
                                } else if (claimedCount == 2) {
                                    enemies[claimedSlots[claimedCount]].dx = 1;
                                    enemies[claimedSlots[claimedCount]].dy = 4;
                                }
                                claimedSlots[(claimedCount + 1)] = (claimedSlots[claimedCount] + 1);
                                claimedCount++;
                            }
                        }
                        break;
                    case 4:
                        enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                        enemies[claimedSlots[0]].dx = -2;
                        enemies[claimedSlots[0]].dy = 2;
                        claimedCount = 1;
                        // Up to five slots, spread with dx -2..2 and dy 2. This writes
                        // claimedSlots[1] through claimedSlots[5], so claimedSlots must hold at least six entries.
                        for (claimedSlots[claimedCount] = (claimedSlots[0] + 1); claimedSlots[claimedCount] < 40 && claimedCount < 5; claimedSlots[claimedCount] = claimedSlots[claimedCount] + 1) {
                            if (!enemies[claimedSlots[claimedCount]].active) {
                                enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                                if (claimedCount == 1) {
                                    enemies[claimedSlots[claimedCount]].dx = -1;
                                    enemies[claimedSlots[claimedCount]].dy = 2;
                                } else if (claimedCount == 2) {
                                    enemies[claimedSlots[claimedCount]].dx = 0;
                                    enemies[claimedSlots[claimedCount]].dy = 2;
                                } else if (claimedCount == 3) {
                                    enemies[claimedSlots[claimedCount]].dx = 1;
                                    enemies[claimedSlots[claimedCount]].dy = 2;
                                } else if (claimedCount == 4) {
                                    enemies[claimedSlots[claimedCount]].dx = 2;
                                    enemies[claimedSlots[claimedCount]].dy = 2;
                                }
                                claimedSlots[(claimedCount + 1)] = (claimedSlots[claimedCount] + 1);
                                claimedCount++;
                            }
                        }
                        break;
                    case 5:
                        claimedCount = 0;
                        if (stageId == 1)
                            enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                        else if (option == 27)
                            enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 10);
                        else
                            enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y);
                        aimShot(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y - 5);
                        claimedCount = 1;
                        break;
                    // Two projectiles, 10 either side of the actor, both aimed with the same delta
                    // from the actor's centre. The first is aimed with claimedCount 0, the second with
                    // the loop's claimedCount.
                    case 6:
                        actors[scriptActorIndex].forward = false;
                        claimedCount = 0;
                        enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x - 10, actors[scriptActorIndex].y + 5);
                        aimShot(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y - 5);
                        claimedCount = 1;
                        for (claimedSlots[claimedCount] = (claimedSlots[0] + 1); claimedSlots[claimedCount] < 40 && claimedCount < 2; claimedSlots[claimedCount] = claimedSlots[claimedCount] + 1)
                            if (!enemies[claimedSlots[claimedCount]].active) {
                                enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x + 10, actors[scriptActorIndex].y + 5);
                                aimShot(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y - 5);
                                claimedSlots[(claimedCount + 1)] = (claimedSlots[claimedCount] + 1);
                                claimedCount++;
                            }
                        break;
                    case 7:
                        // Sets beamActive and resets beamTimer instead of spawning. Like every
                        // pattern here, it only runs when some enemy slot is inactive.
                        beamActive = true;
                        beamTimer = 0;
                        break;
                    case 10:
                        enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 17);
                        enemies[claimedSlots[0]].lastHeading = 0;
                        updateHeading12(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y - 17, claimedSlots[0]);
                        claimedCount = 1;
                        break;
                    case 11:
                        claimedCount = 0;
                        // Spawn height depends on the actor's state: 16 above when state is 1, 29
                        // above otherwise. The y delta below adds the same amount back, so the aim
                        // starts at the spawn point.
                        enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x, (actors[scriptActorIndex].state == 1 ? actors[scriptActorIndex].y - 16 : actors[scriptActorIndex].y - 29));
                        enemies[claimedSlots[claimedCount]].lastHeading = 0;
                        updateHeading8(player.x - actors[scriptActorIndex].x, (actors[scriptActorIndex].state == 1 ? player.y - actors[scriptActorIndex].y + 16 : player.y - actors[scriptActorIndex].y + 29), claimedSlots[0]);
                        claimedCount = 1;
                        break;
                    case 12:
                        enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y);
                        enemies[claimedSlots[0]].lastHeading = 0;
                        updateHeading12(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y, claimedSlots[0]);
                        claimedCount = 1;
                        break;
                    case 13:
                        claimedCount = 0;
                        enemies[claimedSlots[claimedCount]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y);
                        // linkIndex cycles 0..9 here (9 becomes 0) and is passed to
                        // setVelocityFromTable.
                        actors[scriptActorIndex].linkIndex = (actors[scriptActorIndex].linkIndex + 1) % 10;
                        setVelocityFromTable(actors[scriptActorIndex].linkIndex);
                        claimedCount = 1;
                        break;
                    case 14:
                        enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x, actors[scriptActorIndex].y + 5);
                        enemies[claimedSlots[0]].lastHeading = 0;
                        updateHeading12(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y - 5, claimedSlots[0]);
                        claimedCount = 1;
                        break;
                    case 15:
                        // Fixed spawn at (45, 0); pattern 16 uses (131, 0). Neither sets claimedCount.
                        enemies[claimedSlots[0]].setPosition(45, 0);
                        enemies[claimedSlots[0]].lastHeading = 0;
                        updateHeading8(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y, claimedSlots[0]);
                        break;
                    case 16:
                        enemies[claimedSlots[0]].setPosition(131, 0);
                        enemies[claimedSlots[0]].lastHeading = 0;
                        updateHeading8(player.x - actors[scriptActorIndex].x, player.y - actors[scriptActorIndex].y, claimedSlots[0]);
                        break;
                    case 17:
                        enemies[claimedSlots[0]].setPosition(actors[scriptActorIndex].x + offsets[offsetIndex], actors[scriptActorIndex].y + 10);
                        enemies[claimedSlots[0]].dx = 0;
                        enemies[claimedSlots[0]].dy = 1;
                        offsetIndex++;
                        if (offsetIndex > 9) offsetIndex = 0;
                        break;
                }
                // Runs after every pattern. The looping options (2, 4, 6, 14, 51) walk the claimedCount
                // slots claimed above.
                switch (option) {
                    case 0:
                        setFirstParams(3, 6, 6, 6);
                        enemies[claimedSlots[0]].kind = 0;
                        return;
                    case 1:
                        setFirstParams(4, 6, 7, 5);
                        enemies[claimedSlots[0]].kind = 1;
                        // Links both ways: the projectile stores the actor's index and the actor
                        // stores the projectile's slot.
                        enemies[claimedSlots[0]].linkIndex = scriptActorIndex;
                        actors[scriptActorIndex].linkIndex = claimedSlots[0];
                        return;
                    case 2:
                        for (claimIndex = 0; claimIndex < claimedCount; claimIndex++) {
                            setIndexedParams(2, 3, 3, 1);
                            enemies[claimedSlots[claimIndex]].kind = 2;
                        }
                        return;
                    case 3:
                        setFirstParams(2, 3, 3, 6);
                        enemies[claimedSlots[0]].kind = 2;
                        return;
                    case 4:
                        for (claimIndex = 0; claimIndex < claimedCount; claimIndex++) {
                            setIndexedParams(4, 5, 5, 2);
                            enemies[claimedSlots[claimIndex]].kind = 3;
                            enemies[claimedSlots[claimIndex]].timer = 0;
                        }
                        return;
                    case 6:
                        // Option 6 sets parameters only after the pattern 4 spread. With any other
                        // pattern it breaks out and returns with nothing set.
                        if (pattern == 4) {
                            for (claimIndex = 0; claimIndex < claimedCount; claimIndex++) {
                                setIndexedParams(4, 3, 3, 2);
                                enemies[claimedSlots[claimIndex]].kind = 2;
                            }
                            return;
                        }
                        break;
                    case 7:
                    case 8:
                        setFirstParams(2, 3, 3, 2);
                        enemies[claimedSlots[0]].kind = 2;
                        return;
                    case 11:
                    case 17:
                        setFirstParams(5, 3, 3, 2);
                        enemies[claimedSlots[0]].kind = 4;
                        enemies[claimedSlots[0]].timer = 0;
                        return;
                    case 12:
                        setFirstParams(5, 10, 10, 2);
                        enemies[claimedSlots[0]].kind = 5;
                        enemies[claimedSlots[0]].timer = 0;
                        return;
                    case 13:
                        setFirstParams(3, 3, 3, 7);
                        enemies[claimedSlots[0]].kind = 2;
                        return;
                    case 14:
                    case 51:
                        for (claimIndex = 0; claimIndex < claimedCount; claimIndex++) {
                            setIndexedParams(3, 3, 3, 2);
                            enemies[claimedSlots[claimIndex]].kind = 2;
                        }
                        return;
                    case 16:
                    case 25:
                    case 28:
                        setFirstParams(4, 3, 3, 3);
                        enemies[claimedSlots[0]].kind = 2;
                        return;
                    case 19:
                        setFirstParams(4, 3, 3, 1);
                        enemies[claimedSlots[0]].kind = 2;
                        return;
                    case 20:
                        setFirstParams(3, 3, 3, 2);
                        enemies[claimedSlots[0]].kind = 4;
                        enemies[claimedSlots[0]].timer = 0;
                        return;
                    case 21:
                    case 23:
                    case 24:
                        setFirstParams(5, 3, 3, 2);
                        enemies[claimedSlots[0]].kind = 2;
                        return;
                    case 22:
                        setFirstParams(5, 6, 6, 2);
                        enemies[claimedSlots[0]].kind = 0;
                        return;
                    case 26:
                        setFirstParams(8, 5, 5, 3);
                        enemies[claimedSlots[0]].kind = 6;
                        enemies[claimedSlots[0]].state = 0;
                        enemies[claimedSlots[0]].timer = 0;
                        return;
                    case 27:
                        // With pattern 5, option 27 gets the light kind 2 parameters. Any other
                        // pattern gets kind 7 with a timer reset.
                        if (pattern == 5) {
                            setFirstParams(2, 3, 3, 2);
                            enemies[claimedSlots[0]].kind = 2;
                            return;
                        }
                        setFirstParams(6, 8, 8, 2);
                        enemies[claimedSlots[0]].kind = 7;
                        enemies[claimedSlots[0]].timer = 0;
                        return;
                }
                return;
            }
            claimedSlots[0] = (claimedSlots[0] + 1);
        }
    }

    /**
     * Targets enemies[claimedSlots[claimIndex]] through the field claimIndex, so callers set claimIndex before calling,
     * usually as their loop counter.
     */
    private void setIndexedParams(int itemAngle, int scrollX, int selectedIndex, int power) {
        enemies[claimedSlots[claimIndex]].speed = itemAngle;
        enemies[claimedSlots[claimIndex]].width = scrollX;
        enemies[claimedSlots[claimIndex]].height = selectedIndex;
        enemies[claimedSlots[claimIndex]].power = power;
    }

    /**
     * Same as setIndexedParams but always targets the first claimed slot, claimedSlots[0].
     */
    private void setFirstParams(int itemAngle, int scrollX, int selectedIndex, int power) {
        enemies[claimedSlots[0]].speed = itemAngle;
        enemies[claimedSlots[0]].width = scrollX;
        enemies[claimedSlots[0]].height = selectedIndex;
        enemies[claimedSlots[0]].power = power;
    }

    // Picks a coarse step pair for the current projectile that roughly points along (dx, dy)
    private void aimShot(int dx, int dy) {
        // Writes to enemies[claimedSlots[claimedCount]], so the caller must point claimedCount at the slot being aimed
        // before calling. Callers set it to 0 for the first slot and to the loop position for
        // later ones.
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }
        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }
        // dx and dy are now magnitudes, so this chain sorts the slope dy/dx into bands by
        // cross-multiplying instead of dividing. The bands are: at least 6, at least 5/3, at least
        // 3/5, at least 1/6, or flatter. For example, dx = 10 and dy = -4 first pass 6*4 >= 10,
        // which gives (3, 1), and the signs below turn that into (3, -1). A zero vector passes the
        // first test and gets (0, 3).
        if (dy >= 6 * dx) {
            enemies[claimedSlots[claimedCount]].dx = 0;
            enemies[claimedSlots[claimedCount]].dy = 3;
        } else if (3 * dy >= 5 * dx) {
            enemies[claimedSlots[claimedCount]].dx = 1;
            enemies[claimedSlots[claimedCount]].dy = 3;
        } else if (5 * dy >= 3 * dx) {
            enemies[claimedSlots[claimedCount]].dx = 2;
            enemies[claimedSlots[claimedCount]].dy = 2;
        } else if (6 * dy >= dx) {
            enemies[claimedSlots[claimedCount]].dx = 3;
            enemies[claimedSlots[claimedCount]].dy = 1;
        } else {
            enemies[claimedSlots[claimedCount]].dx = 3;
            enemies[claimedSlots[claimedCount]].dy = 0;
        }
        // Signs are applied last so the bands above only handle the first quadrant. dirX and dirY
        // keep the chosen signs in the fields afterwards.
        enemies[claimedSlots[claimedCount]].dx *= dirX;
        enemies[claimedSlots[claimedCount]].dy *= dirY;
    }
	
	/**
	 * Aims an enemy at the offset (potentialX, potentialY) using 12 headings: 0 is straight down,
	 * rising clockwise on screen through 3 left, 6 up and 9 right. The first quadrant is split
	 * where y/x is 5, 1 and 1/5, and the result is then mirrored. dirX and dirY are fields left
	 * holding the signs. lastHeading must already be 0-11. A zero offset counts as straight down,
	 * heading 0.
	 */
	private void updateHeading12(int potentialX,int potentialY,int enemy)
	{
		//cardinal points
		if (potentialX<0)
		{
			//left
			//set horizontal direction
			dirX=-1;
			
			potentialX=0-potentialX;
		}
		else
		{
			//right
			//set horizontal direction
			dirX=1;
		}
		
		if (potentialY<0)
		{
			//up
			
			dirY=-1;
			potentialY=0-potentialY;
		}
		else
		{
			//down
			
			dirY=1;
		}
		
		//value of heading for enemy AI when the angle is lowest
		
		//Overall "heading" is simply the figure around the origin in any given quadrant
		
		if (potentialY>=potentialX*5)
		{
			//if y>=x*5
			
			enemies[enemy].heading=0;
		}
		else if (potentialY>=potentialX)
		{
			//if y>=x
			//enemy's 11 o' clock
			enemies[enemy].heading=11;
		}
		else if(potentialY*5>=potentialX)
		{
			//if y>= x*0.2
			//enemy's 10 o'clock
			enemies[enemy].heading=10;
		}
		else
		{
			//everything else - use lowest value within
			
			//enemy's 9 o' clock
			enemies[enemy].heading=9;
		}
		
		//heading has now been set
		
		//check if left
		if (dirX==-1)
		{
			//left
			
			//eg if heading is 2:
			
			//heading=12-2=10%12=10
			
			//if heading is 3:
			
			//heading=12-3=9%12=9
			
			//if heading is 10:
			
			//heading=12-10=2%12=2
			
			//if heading is 0:
			
			//heading=12-0=12%12=0
			
			enemies[enemy].heading=(12-enemies[enemy].heading)%12;
		}
		if (dirY==-1)
		{
			//reflect upward
			
			//if heading is 2:
			
			//heading=4
			
			//if heading is 10:
			
			//heading=8
			
			//if heading is 0:
			
			//heading=6
			
			enemies[enemy].heading=(12-enemies[enemy].heading+6)%12;
		}
		
		// The target heading is never taken directly. The heading moves one step from lastHeading:
		// +1 when the target lies less than half a turn ahead, otherwise -1. Last 2 and target 5
		// gives 3; last 2 and target 10 gives 1. An exactly opposite target always steps -1, so a
		// reversal takes six calls.
		if (enemies[enemy].lastHeading!=enemies[enemy].heading)
		{
			//turn one step at a time
			//Do not allow direction reversal
			if (enemies[enemy].lastHeading<6)
			{
				//if last heading 0-5
				if(
						(enemies[enemy].lastHeading+6)%12>enemies[enemy].heading
						&&
						enemies[enemy].lastHeading<enemies[enemy].heading
						)
				{
			
					//add 1 to last heading
					enemies[enemy].heading = (enemies[enemy].lastHeading+1)%12;
					enemies[enemy].lastHeading=enemies[enemy].heading;
				}
				else
				{
					enemies[enemy].heading = (enemies[enemy].lastHeading+11)%12;
					enemies[enemy].lastHeading=enemies[enemy].heading;
				}
			}
			
			//if last heading 6-11
			//Do not allow direction reversal
			else
			{
				// Here last+6 wraps, so the -1 side runs from last-6 up to last. Last 9 steps down
				// for targets 3 to 8 and steps up for 10, 11, 0, 1 and 2.
				if((enemies[enemy].lastHeading+6)%12<=enemies[enemy].heading 
						&&
						enemies[enemy].lastHeading>=enemies[enemy].heading
				)
				{
					enemies[enemy].heading = (enemies[enemy].lastHeading+11)%12;
					enemies[enemy].lastHeading=enemies[enemy].heading;
				}
				else
				{
					enemies[enemy].heading = (enemies[enemy].lastHeading+1)%12;
					enemies[enemy].lastHeading=enemies[enemy].heading;
				}
			}
		}
		
		//actual updates per heading
		switch (enemies[enemy].heading)
		{
			// Every pair has |dx|+|dy| equal to 3, so each heading moves the same total distance
			// along x plus y. A heading outside 0-11 would keep the old dx and dy.
			case 0:
				//6 o' clock
				
				//increase y
				enemies[enemy].dx=0;
				enemies[enemy].dy=3;
				break;
			case 1:
				//5 o' clock
				
				//increase y
				enemies[enemy].dx=-1;
				enemies[enemy].dy=2;
				break;
			case 2:
				//4 o' clock
				
				//increase y
				enemies[enemy].dx=-2;
				enemies[enemy].dy=1;
				break;
			case 3:
				//3 o' clock
				
				enemies[enemy].dx=-3;
				enemies[enemy].dy=0;
				break;
			case 4:
				//2 o' clock
				
				//decrement y
				enemies[enemy].dx=-2;
				enemies[enemy].dy=-1;
				break;
			case 5:
				//1 o' clock
				
				//decrement y
				enemies[enemy].dx=-1;
				enemies[enemy].dy=-2;
				break;
			case 6:
				//12 o' clock
				
				//decrement y
				enemies[enemy].dx=0;
				enemies[enemy].dy=-3;
				break;
			case 7:
				//11 o' clock
				
				//decrement y
				enemies[enemy].dx=1;
				enemies[enemy].dy=-2;
				break;
			case 8:
				//10 o' clock
				
				//decrement y
				enemies[enemy].dx=2;
				enemies[enemy].dy=-1;
				break;
			case 9:
				//9 o' clock
				
				//increment x
				enemies[enemy].dx=3;
				enemies[enemy].dy=0;
				break;
			case 10:
				//8 o' clock
				
				//increase y
				enemies[enemy].dx=2;
				enemies[enemy].dy=1;
				
				break;
			case 11:
				//7 o' clock
				
				//increase y
				enemies[enemy].dx=1;
				enemies[enemy].dy=2;
				break;
		}
	}
	
/**
 * Same steering with 8 headings: 0 down, 2 left, 4 up, 6 right. The first quadrant is split where
 * y/x is 2.5 and 0.4, close to the tangents of 67.5 and 22.5 degrees (about 2.41 and 0.41).
 * lastHeading must already be 0-7.
 */
private void updateHeading8(int potentialX,int potentialY,int enemy)
{
	
	//cardinal points
	if (potentialX<0)
	{
		//left
		//set horizontal direction
		dirX=-1;
		
		potentialX=0-potentialX;
	}
	else
	{
		//right
		//set horizontal direction
		dirX=1;
	}
	
	if (potentialY<0)
	{
		//up
		
		dirY=-1;
		potentialY=0-potentialY;
	}
	else
	{
		//down
		
		dirY=1;
	}
	
	//value of heading for enemy AI when the angle is lowest
	
	//Overall "heading" is simply the figure around the origin in any given quadrant
	
	if (potentialY*2>=potentialX*5)
	{
		//if y>=x*2.5
		
		//x*2.5 needs to be int, so compare y*2 with x*5
		
		enemies[enemy].heading=0;
	}
	else if (potentialY*5>=potentialX*2 )
	{
		//if y >= x*0.4
		//enemy's 7 o' clock
		enemies[enemy].heading=7;
	}
	
	else
	{
		//everything else - use lowest value within
		enemies[enemy].heading=6;
	}
	
	//Dude, just make sure it's positive, then modify it to figure out negative potentialX and potentialY
	
	//heading has now been set
	
	enemies[enemy].dx *=dirX;
	enemies[enemy].dy *=dirY;
	
	//check if left
	if (dirX==-1)
	{
		//left
		
		enemies[enemy].heading=(8-enemies[enemy].heading)%8;
	}
	
	
	// (12-h)%8 reflects across the horizontal: 0 becomes 4, 7 becomes 5, and 6 stays 6.
	if (dirY==-1)
	{
		//reflect upward
		
		enemies[enemy].heading=(8-enemies[enemy].heading+4)%8;
	}
	
	// One step per call, as in updateHeading12, with a half turn of 4. Last 1 and target 3 gives
	// 2; an opposite target steps -1.
	if (enemies[enemy].lastHeading!=enemies[enemy].heading)
	{
		//turn one step at a time
		//Do not allow direction reversal
		if (enemies[enemy].lastHeading<4)
		{
			//if last heading 0-3
			if(
					(enemies[enemy].lastHeading+4)%8>enemies[enemy].heading
					&&
					enemies[enemy].lastHeading<enemies[enemy].heading
					)
			{
		
				//add 1 to last heading
				enemies[enemy].heading = (enemies[enemy].lastHeading+1)%8;
				enemies[enemy].lastHeading=enemies[enemy].heading;
			}
			else
			{
				enemies[enemy].heading = (enemies[enemy].lastHeading+7)%8;
				enemies[enemy].lastHeading=enemies[enemy].heading;
			}
		}
		
		
		//if last heading 4-7
		//Do not allow direction reversal
		else
		{
			if((enemies[enemy].lastHeading+4)%8<=enemies[enemy].heading 
					&&
					enemies[enemy].lastHeading>=enemies[enemy].heading
			)
			{
				enemies[enemy].heading = (enemies[enemy].lastHeading+7)%8;
				enemies[enemy].lastHeading=enemies[enemy].heading;
			}
			else
			{
				enemies[enemy].heading = (enemies[enemy].lastHeading+1)%8;
				enemies[enemy].lastHeading=enemies[enemy].heading;
			}
		}
	}
	
	//actual updates per heading
	switch (enemies[enemy].heading)
	{
		// Diagonals use 2,2, a length of about 2.83, so they move close to the 3 of the axis
		// headings.
		case 0:
			//increase y
			enemies[enemy].dx=0;
			enemies[enemy].dy=3;
			break;
		case 1:
			//increase y
			enemies[enemy].dx=-2;
			enemies[enemy].dy=2;
			break;
		case 2:
			enemies[enemy].dx=-3;
			enemies[enemy].dy=0;
			break;
		case 3:
			//decrement y
			enemies[enemy].dx=-2;
			enemies[enemy].dy=-2;
			break;
		case 4:
			//decrement y
			enemies[enemy].dx=0;
			enemies[enemy].dy=-3;
			break;
		case 5:
			//decrement y
			enemies[enemy].dx=2;
			enemies[enemy].dy=-2;
			break;
		case 6:
			enemies[enemy].dx=3;
			enemies[enemy].dy=0;
			break;
		case 7:
			//increase y
			enemies[enemy].dx=2;
			enemies[enemy].dy=2;
			break;
	}
}

/**
 * Sets the velocity of enemy claimedSlots[claimedCount] from row table, which must be 0-9. Rows 1-4 reappear in
 * reverse order as rows 6-9, and rows 0 and 5 are opposite diagonals of 6,6. claimedCount and
 * claimedSlots[claimedCount] must both be valid indexes.
 */
private void setVelocityFromTable(int table)
{
	//get dx, dy based on the table and the current claimedCount
	int matrix[][]=
		{
		{-6,-6},
		{-3,8},
		{-1,9},
		{1,9},
		{3,8},
		{6,6},
		{3,8},
		{1,9},
		{-1,9},
		{-3,8}
	};
	enemies[claimedSlots[claimedCount]].dx=matrix[table][0];
	enemies[claimedSlots[claimedCount]].dy=matrix[table][1];
	
}

//updates
private void updateEnemies()
{
	// Stages above 3 handle types 4, 10, 6 and 8; other stages handle 4, 5, 6 and 7. Any other
	// type skips the switch and is only moved and bounds-checked. Both loops assume 40 enemies and
	// 25 bullets, with every slot non-null.
	if (stageId>3)
	{
		for (enemyIndex=0;enemyIndex<40;enemyIndex++)
		{
				if (enemies[enemyIndex].active)
				{
					
					//scroll the enemies
					if (enemies[enemyIndex].dying && scrolling)
					{
						// Captured enemies drift one pixel per update with the scroll. This runs
						// before the switch, so it still applies to those that continue out below.
						enemies[enemyIndex].y++;
					}
					
					
					// A continue inside this switch goes on to the next enemy. Captured types 4,
					// 10, 5 and 7 therefore skip the bounds test and the move below, and are not
					// deactivated there.
					switch(enemies[enemyIndex].kind)
					{
						case 4:
							  
							//scroller
							if (!enemies[enemyIndex].dying)
							{
								
								//check bullet sprites for collision with these enemies
								for (int b=0;b<25;b++)
								{
									if (bulletSprites[b].active && player.active)
									{
										
										// The +2 widens the hit box for types 4 and 10; types 5
										// and 7 have no margin. Bullets are only tested while the
										// player is active.
										if ((distance(enemies[enemyIndex].x,bulletSprites[b].x)<=enemies[enemyIndex].width+bulletSprites[b].width+2)
												&&
											(distance(enemies[enemyIndex].y,bulletSprites[b].y)<=enemies[enemyIndex].height+bulletSprites[b].height+2))
											
										{
											// The bullet loop keeps going after a capture, so
											// every bullet overlapping this enemy in this update
											// is used up.
											enemies[enemyIndex].dying=true;
											//yes, collision
											
											//just make the projectile disappear
											
											bulletSprites[b].active=false;
										}
									}
								}
								
								enemies[enemyIndex].timer++;
								
								// timer is raised before the test, so re-aiming happens at timer
								// 5, 10 up to 55. That is eleven times, each turning at most one
								// heading step.
								if (enemies[enemyIndex].timer%5==0)
								{
									//stop steering after 60 ticks
									if (enemies[enemyIndex].timer<60)
									{
										//steer toward the player
										if (player.active)
										{
											updateHeading12(player.x-enemies[enemyIndex].x,player.y-enemies[enemyIndex].y,enemyIndex);
										}
									}
								}
							}//if enemy is not captured
							else
							{
								//captured enemies skip movement
								continue;
							}
							break;
						case 10:
							
							//big bullet that scrolls
							//and seeks player
							//as well as watching for a collision
							
							if (!enemies[enemyIndex].dying)
							{
								
								//check bullet sprites for collision with these enemies
								for (int b=0;b<25;b++)
								{
									if (bulletSprites[b].active && player.active)
									{
										
										if ((distance(enemies[enemyIndex].x,bulletSprites[b].x)<=enemies[enemyIndex].width+bulletSprites[b].width+2)
												&&
											(distance(enemies[enemyIndex].y,bulletSprites[b].y)<=enemies[enemyIndex].height+bulletSprites[b].height+2))
											
										{
											//dead bullet
											bulletSprites[b].active=false;
											
											// Each overlapping bullet subtracts its damage, so
											// several hits in one update add up. Capture happens
											// once energy is 0 or below.
											enemies[enemyIndex].energy-=bulletSprites[b].power;
											if (enemies[enemyIndex].energy<=0)
											{
												enemies[enemyIndex].dying=true;
											}
										}
									}
								}
								
								enemies[enemyIndex].timer++;
								
								if (enemies[enemyIndex].timer%5==0)
								{
									//stop steering after 60 ticks
									if (enemies[enemyIndex].timer<60)
									{
										//steer toward the player
										if (player.active)
										{
											updateHeading12(player.x-enemies[enemyIndex].x,player.y-enemies[enemyIndex].y,enemyIndex);
										}
									}
								}
							}//if enemy is not captured
							else
							{
								//captured enemies skip movement
								continue;
							}
							break;
							
						// State by timer: 0-14 shows frame 0, 15-21 frame 1, then frames 2 to 7 in
						// short runs. At 46 the enemy is deactivated. Frames 0, 1 and 7 keep the
						// previous width and height.
						case 6:
							//stimpus
							
							if (enemies[enemyIndex].timer<15)
							{
								enemies[enemyIndex].state=0;
							}
							else if (enemies[enemyIndex].timer<22)
							{
								enemies[enemyIndex].state=1;
							}
							else if (enemies[enemyIndex].timer<25)
							{
								
								enemies[enemyIndex].width=7;
								enemies[enemyIndex].height=7;
								enemies[enemyIndex].state=2;
							}
							else if (enemies[enemyIndex].timer<28)
							{
								
								enemies[enemyIndex].width=9;
								enemies[enemyIndex].height=9;
								enemies[enemyIndex].state=3;
							}
							else if (enemies[enemyIndex].timer<35)
							{
								
								enemies[enemyIndex].width=14;
								enemies[enemyIndex].height=14;
								enemies[enemyIndex].state=4;
								//dialate the radius
							}
							else if (enemies[enemyIndex].timer<40)
							{
								
								enemies[enemyIndex].width=12;
								enemies[enemyIndex].height=12;
								enemies[enemyIndex].state=5;
							}
							else if (enemies[enemyIndex].timer<43)
							{
								
								enemies[enemyIndex].width=9;
								enemies[enemyIndex].height=9;
								enemies[enemyIndex].state=6;
							}
							else if (enemies[enemyIndex].timer<46)
							{
								enemies[enemyIndex].state=7;
							}
							
							else
							{
								//animation finished
								enemies[enemyIndex].active=false;
							}
							// timer is raised after the check, so an enemy starting at timer 0
							// shows frame 0 for 15 updates.
							enemies[enemyIndex].timer++;
							break;
						
						// timer is not advanced in this case; the size follows its current value.
						// Above 11 gives size 4, 8-11 gives 7, 4-7 gives 10, and 3 or less leaves
						// the size unchanged.
						case 8:
							//blood prongs
							//resize the ellipse
							if
							(
								enemies[enemyIndex].timer>11
							)
							{
								enemies[enemyIndex].width=4;
								enemies[enemyIndex].height=4;
							}
							else if 
							(	enemies[enemyIndex].timer>7
							)
							{
								enemies[enemyIndex].width=7;
								enemies[enemyIndex].height=7;
							}
							else if (enemies[enemyIndex].timer>3)
							{
								enemies[enemyIndex].width=10;
								enemies[enemyIndex].height=10;
							}
							
							break;
					}
					
					
					// The test uses the position before moving, so an enemy can end one full step
					// outside the area and is only deactivated on the next update. The limits
					// 0-176 and 0-228 are inclusive.
					if 
					(
							enemies[enemyIndex].y<=SCREEN_HEIGHT
							&&
							enemies[enemyIndex].x>=0
							&&
							enemies[enemyIndex].x<=SCREEN_WIDTH
							&&
							enemies[enemyIndex].y>=0
							)
					{
						// Displacement per update is speed times dx and dy; speed 2 with heading 0
						// moves 6 pixels down.
						enemies[enemyIndex].x+=(enemies[enemyIndex].speed*(enemies[enemyIndex].dx));
						enemies[enemyIndex].y+=(enemies[enemyIndex].speed*(enemies[enemyIndex].dy));
					}
					else
					{
						enemies[enemyIndex].active=false;
					}
					
				}//enemy is active
		}
	}
	else
	{
		for (enemyIndex=0;enemyIndex<40;enemyIndex++)
		{
				if (enemies[enemyIndex].active)
				{
					
					//scroll the enemies
					if (enemies[enemyIndex].dying && scrolling)
					{
						enemies[enemyIndex].y++;
					}
					
					
					switch(enemies[enemyIndex].kind)
					{
						case 4:
							  
							//scroller
							if (!enemies[enemyIndex].dying)
							{
								
								//check bullet sprites for collision with these enemies
								for (int b=0;b<25;b++)
								{
									if (bulletSprites[b].active && player.active)
									{
										
										if ((distance(enemies[enemyIndex].x,bulletSprites[b].x)<=enemies[enemyIndex].width+bulletSprites[b].width+2)
												&&
											(distance(enemies[enemyIndex].y,bulletSprites[b].y)<=enemies[enemyIndex].height+bulletSprites[b].height+2))
											
										{
											enemies[enemyIndex].dying=true;
											//yes, collision
											
											//just make the projectile disappear
											
											bulletSprites[b].active=false;
										}
									}
								}
								
								enemies[enemyIndex].timer++;
								
								if (enemies[enemyIndex].timer%5==0)
								{
									//stop steering after 60 ticks
									if (enemies[enemyIndex].timer<60)
									{
										//steer toward the player
										if (player.active)
										{
											updateHeading12(player.x-enemies[enemyIndex].x,player.y-enemies[enemyIndex].y,enemyIndex);
										}
									}
								}
							}//if enemy is not captured
							else
							{
								//captured enemies skip movement
								continue;
							}
							break;
						case 5:
							//differs from type 4: tighter collision box and 8-way steering
							if (!enemies[enemyIndex].dying)
							{
								
								//check bullet sprites for collision with these enemies
								for (int b=0;b<25;b++)
								{
									if (bulletSprites[b].active && player.active)
									{
										
										// No margin here, unlike types 4 and 10.
										if ((distance(enemies[enemyIndex].x,bulletSprites[b].x)<=enemies[enemyIndex].width+bulletSprites[b].width)
												&&
											(distance(enemies[enemyIndex].y,bulletSprites[b].y)<=enemies[enemyIndex].height+bulletSprites[b].height))
											
										{
											enemies[enemyIndex].dying=true;
											//yes, collision
											
											//just make the projectile disappear
											
											bulletSprites[b].active=false;
										}
									}
								}
								
								enemies[enemyIndex].timer++;
								
								// Only timer 5 and 10 pass this test, so type 5 re-aims twice and
								// can turn at most 90 degrees from its starting heading.
								if (enemies[enemyIndex].timer%5==0)
								{
									//stop steering after 12 ticks
									if (enemies[enemyIndex].timer<12)
									{
										//steer toward the player
										if (player.active)
										{
											updateHeading8(player.x-enemies[enemyIndex].x,player.y-enemies[enemyIndex].y,enemyIndex);
										}
									}
								}
							}//if enemy is not captured
							else
							{
								//captured enemies skip movement
								continue;
							}
							break;
							
						case 6:
							//stimpus
							
							if (enemies[enemyIndex].timer<15)
							{
								enemies[enemyIndex].state=0;
							}
							else if (enemies[enemyIndex].timer<22)
							{
								enemies[enemyIndex].state=1;
							}
							else if (enemies[enemyIndex].timer<25)
							{
								
								enemies[enemyIndex].width=7;
								enemies[enemyIndex].height=7;
								enemies[enemyIndex].state=2;
							}
							else if (enemies[enemyIndex].timer<28)
							{
								
								enemies[enemyIndex].width=9;
								enemies[enemyIndex].height=9;
								enemies[enemyIndex].state=3;
							}
							else if (enemies[enemyIndex].timer<35)
							{
								
								enemies[enemyIndex].width=14;
								enemies[enemyIndex].height=14;
								enemies[enemyIndex].state=4;
								//dialate the radius
							}
							else if (enemies[enemyIndex].timer<40)
							{
								
								enemies[enemyIndex].width=12;
								enemies[enemyIndex].height=12;
								enemies[enemyIndex].state=5;
							}
							else if (enemies[enemyIndex].timer<43)
							{
								
								enemies[enemyIndex].width=9;
								enemies[enemyIndex].height=9;
								enemies[enemyIndex].state=6;
							}
							else if (enemies[enemyIndex].timer<46)
							{
								enemies[enemyIndex].state=7;
							}
							
							else
							{
								//animation finished
								enemies[enemyIndex].active=false;
							}
							enemies[enemyIndex].timer++;
							break;
						
						case 7:
							//wyvern
							if (!enemies[enemyIndex].dying)
							{
								
								//check bullet sprites for collision with these enemies
								for (int b=0;b<25;b++)
								{
									if (bulletSprites[b].active && player.active)
									{
										
										if ((distance(enemies[enemyIndex].x,bulletSprites[b].x)<=enemies[enemyIndex].width+bulletSprites[b].width)
												&&
											(distance(enemies[enemyIndex].y,bulletSprites[b].y)<=enemies[enemyIndex].height+bulletSprites[b].height))
											
										{
											enemies[enemyIndex].dying=true;
											//yes, collision
											
											//just make the projectile disappear
											
											bulletSprites[b].active=false;
										}
									}
								}
								
								enemies[enemyIndex].timer++;
								
								if (enemies[enemyIndex].timer%5==0)
								{
									//stop steering after 60 ticks
									if (enemies[enemyIndex].timer<60)
									{
										//steer toward the player
										if (player.active)
										{
											updateHeading8(player.x-enemies[enemyIndex].x,player.y-enemies[enemyIndex].y,enemyIndex);
										}
									}
								}
							}//if enemy is not captured
							else
							{
								//captured enemies skip movement
								continue;
							}
							break;
					}//inner switch
					
					if 
					(
							enemies[enemyIndex].y<=SCREEN_HEIGHT
							&&
							enemies[enemyIndex].x>=0
							&&
							enemies[enemyIndex].x<=SCREEN_WIDTH
							&&
							enemies[enemyIndex].y>=0
							)
					{
						enemies[enemyIndex].x+=(enemies[enemyIndex].speed*(enemies[enemyIndex].dx));
						enemies[enemyIndex].y+=(enemies[enemyIndex].speed*(enemies[enemyIndex].dy));
					}
					else
					{
						enemies[enemyIndex].active=false;
					}
					
				}//enemy is active
		}//outer for
	}//else
}//method
    public int randomValue;
    public short currentCmd;
    static int fontHeight = smallFont.getHeight();
    public int phase = 0;

    /**
     * Advances actors[scriptActorIndex] by one tick of its script in levelData and moves it. stageId
     * below 4 and 4 or more use separate loop limits, behaviours and movement tables. levelData,
     * actors and scriptActorIndex must be set before this is called.
     */
    private void updateSprite()
    {
        if (stageId < 4) {
            // Looping actors are wound back before the script row is read, so the step read below
            // is already the wrapped one. The reset sets stepTick to 0, so the target step starts
            // fresh.
            if (actors[scriptActorIndex].special) {
                if (stageId == 1) {
                    // The else-if gives playing priority: when both flags are set, barVisible's
                    // limit is never checked.
                    if (playing && actors[scriptActorIndex].step > 9) {
                        actors[scriptActorIndex].step = 2;
                        actors[scriptActorIndex].stepTick = 0;
                    } else if (barVisible && actors[scriptActorIndex].step > 12) {
                        actors[scriptActorIndex].step = 3;
                        actors[scriptActorIndex].stepTick = 0;
                    } 
                } else if (stageId == 2) {
                    if (actors[scriptActorIndex].type == 16) {
                        if (actors[scriptActorIndex].step > 6) {
                            actors[scriptActorIndex].step = 2;
                            actors[scriptActorIndex].stepTick = 0;
                        }
                    } else if (actors[scriptActorIndex].type == 19) {
                        if (actors[scriptActorIndex].step > 11) {
                            actors[scriptActorIndex].step = 2;
                            actors[scriptActorIndex].stepTick = 0;
                        }
                    } else if (actors[scriptActorIndex].step > 3) {
                        actors[scriptActorIndex].step = 2;
                        actors[scriptActorIndex].stepTick = 0;
                    }
                }
            }
            // Script row: [2] = last step, [3] = script type, then (command, duration, argument) per step
            currentCmd = levelData[actors[scriptActorIndex].level][actors[scriptActorIndex].step * 3 + 2];
            cmdDuration = levelData[actors[scriptActorIndex].level][actors[scriptActorIndex].step * 3 + 3];
            cmdArg = levelData[actors[scriptActorIndex].level][actors[scriptActorIndex].step * 3 + 4];
            cmdType = levelData[actors[scriptActorIndex].level][3];
            lastFrame = levelData[actors[scriptActorIndex].level][2];
            // Each step lasts cmdDuration + 1 ticks, because stepTick is set to -1 here and raised
            // back to 0 below. For example, duration 3 runs for stepTick 0, 1, 2 and 3, which is
            // four ticks. The command, duration and argument were read before the step advances,
            // so on the advancing tick the old step's movement still runs.
            if (actors[scriptActorIndex].stepTick == cmdDuration) {
                if (cmdArg != 0) {
                    fireAttack(cmdType, cmdArg);
                }
                // The actor dies only after the last step's full duration and any attack it fires.
                // The return skips all movement for that tick.
                if (actors[scriptActorIndex].step == lastFrame) {
                    actors[scriptActorIndex].active = false;
                    return;
                }
                actors[scriptActorIndex].step++;
                actors[scriptActorIndex].stepTick = -1;
            }
            actors[scriptActorIndex].stepTick++;
            switch (cmdType) {
                case 0:
                    if (currentCmd == 27) {
                        actors[scriptActorIndex].forward = true;
                        break;
                    }
                    actors[scriptActorIndex].forward = false;
                    break;
                case 4:
                    // After a step advance stepTick is 0, so forward stays false on the first tick
                    // of each command-38 step.
                    if (currentCmd == 38 && actors[scriptActorIndex].stepTick != 0) {
                        actors[scriptActorIndex].forward = true;
                        break;
                    }
                    actors[scriptActorIndex].forward = false;
                    break;
                case 1:
                    if (currentCmd == 26) {
                        // Returns early, so command 26 under type 1 moves down 5 and skips the
                        // movement table and the drift correction.
                        actors[scriptActorIndex].y += 5;
                        return;
                    }
                    break;
                case 23:
                case 51:
                    if (currentCmd == 11) {
                        actors[scriptActorIndex].state = 0;
                        break;
                    }
                    if (currentCmd == 33) {
                        actors[scriptActorIndex].state = 1;
                        break;
                    }
                    actors[scriptActorIndex].state = 2;
                    break;
                case 12:
                    if (currentCmd == 30) {
                        actors[scriptActorIndex].state = 1;
                        break;
                    }
                    if (currentCmd == 31) {
                        actors[scriptActorIndex].state = 2;
                        break;
                    }
                    if (currentCmd == 32) {
                        actors[scriptActorIndex].state = 3;
                        break;
                    }
                    break;
                case 24:
                    switch (currentCmd) {
                        case 16:
                            actors[scriptActorIndex].state = 3;
                            break;
                        case 15:
                            actors[scriptActorIndex].state = 5;
                            break;
                        case 14:
                            actors[scriptActorIndex].state = 1;
                            break;
                        case 13:
                            actors[scriptActorIndex].state = 7;
                            break;
                        case 12:
                            actors[scriptActorIndex].state = 4;
                            break;
                        case 11:
                            actors[scriptActorIndex].state = 0;
                            break;
                        case 10:
                            actors[scriptActorIndex].state = 2;
                            break;
                        case 9:
                            actors[scriptActorIndex].state = 6;
                            break;
                    } 
                    break;
            }
            // Commands 0 to 8 and 27 add 1 to y below. In these three modes this decrement cancels
            // that drift, so those commands move only by speed. This also matches negative command
            // bytes, which then take the default case.
            if ((playing || barVisible || dying) && (currentCmd <= 8 || currentCmd == 27)) {
                actors[scriptActorIndex].y--;
            }
            // Diagonal moves use speed - 1 on each axis, so an actor with speed 1 does not move
            // diagonally. Only the y drift is applied.
            switch (currentCmd) {
                case 1:
                    actors[scriptActorIndex].x -= actors[scriptActorIndex].speed;
                    actors[scriptActorIndex].y++;
                    return;
                case 0:
                    actors[scriptActorIndex].x += actors[scriptActorIndex].speed;
                    actors[scriptActorIndex].y++;
                    return;
                case 3:
                    actors[scriptActorIndex].y -= actors[scriptActorIndex].speed;
                    actors[scriptActorIndex].y++;
                    return;
                case 2:
                case 30:
                case 31:
                case 32:
                    actors[scriptActorIndex].y += actors[scriptActorIndex].speed;
                    actors[scriptActorIndex].y++;
                    return;
                case 5:
                    actors[scriptActorIndex].x -= actors[scriptActorIndex].speed - 1;
                    actors[scriptActorIndex].y += actors[scriptActorIndex].speed - 1;
                    actors[scriptActorIndex].y++;
                    return;
                case 4:
                    actors[scriptActorIndex].x += actors[scriptActorIndex].speed - 1;
                    actors[scriptActorIndex].y += actors[scriptActorIndex].speed - 1;
                    actors[scriptActorIndex].y++;
                    return;
                case 7:
                    actors[scriptActorIndex].x -= actors[scriptActorIndex].speed - 1;
                    actors[scriptActorIndex].y -= actors[scriptActorIndex].speed - 1;
                    actors[scriptActorIndex].y++;
                    return;
                case 6:
                    actors[scriptActorIndex].x += actors[scriptActorIndex].speed - 1;
                    actors[scriptActorIndex].y -= actors[scriptActorIndex].speed - 1;
                    actors[scriptActorIndex].y++;
                    return;
                case 8:
                case 34:
                    actors[scriptActorIndex].y++;
                    return;
                case 16:
                case 15:
                case 14:
                case 13:
                    actors[scriptActorIndex].x += actors[scriptActorIndex].speed - 1;
                    actors[scriptActorIndex].y += actors[scriptActorIndex].speed - 1;
                    return;
                case 12:
                    actors[scriptActorIndex].y -= actors[scriptActorIndex].speed;
                    return;
                case 11:
                    actors[scriptActorIndex].y += actors[scriptActorIndex].speed;
                    return;
                case 10:
                    actors[scriptActorIndex].x -= actors[scriptActorIndex].speed;
                    return;
                case 9:
                    actors[scriptActorIndex].x += actors[scriptActorIndex].speed;
                    return;
                case 17:
                    if (cmdType == 4) {
                        // Direction has 16 values, so +4 is a quarter turn and the modulo wraps 15
                        // back to 0.
                        actors[scriptActorIndex].direction = (actors[scriptActorIndex].direction + 4) % 16;
                        break;
                    }
                    return;
                case 18:
                case 20:
                case 22:
                case 24:
                    actors[scriptActorIndex].x -= actors[scriptActorIndex].speed - 1;
                    actors[scriptActorIndex].y -= actors[scriptActorIndex].speed - 3;
                    return;
                case 19:
                case 21:
                case 23:
                case 25:
                    actors[scriptActorIndex].x -= actors[scriptActorIndex].speed - 3;
                    actors[scriptActorIndex].y -= actors[scriptActorIndex].speed - 1;
                    break;
                case 27:
                    if (cmdType == 1) {
                        // +1 turns one sixteenth of a circle per tick while the command lasts.
                        actors[scriptActorIndex].direction = (actors[scriptActorIndex].direction + 1) % 16;
                    }
                    actors[scriptActorIndex].y++;
                    return;
                case 33:
                    break;
                case 35:
                    actors[scriptActorIndex].y--;
                    return;
                case 38:
                    actors[scriptActorIndex].direction = (actors[scriptActorIndex].direction + 4) % 16;
                    return;
                default:
                    return;
            }
        } else {
            // Same step timing as above, plus state ramps, per-type effects and a second movement
            // table.
            if (actors[scriptActorIndex].special) {
                if (stageId == 4) {
                    if (playing && actors[scriptActorIndex].step > 7) {
                        actors[scriptActorIndex].step = 2;
                        actors[scriptActorIndex].stepTick = 0;
                    } else if (barVisible && actors[scriptActorIndex].step > 44) {
                        actors[scriptActorIndex].step = 5;
                        actors[scriptActorIndex].stepTick = 0;
                    } 
                } else if (stageId == 5) {
                    if (playing) {
                        if (actors[scriptActorIndex].step > 26) {
                            actors[scriptActorIndex].step = 2;
                            actors[scriptActorIndex].stepTick = 0;
                        }
                    } else if (barVisible && actors[scriptActorIndex].step > 12) {
                        actors[scriptActorIndex].step = 2;
                        actors[scriptActorIndex].stepTick = 0;
                    } 
                } else if (stageId == 6) {
                    if (playing && actors[scriptActorIndex].step > 70) {
                        actors[scriptActorIndex].step = 2;
                        actors[scriptActorIndex].stepTick = 0;
                    } else if (barVisible) {
                        // For kind 55 this first check only catches step 7 and above, sending it
                        // to step 3. Step 6 still reaches the next check and returns to step 2.
                        if (actors[scriptActorIndex].type == 55 && actors[scriptActorIndex].step > 6) {
                            actors[scriptActorIndex].step = 3;
                            actors[scriptActorIndex].stepTick = 0;
                        }
                        if (actors[scriptActorIndex].step > 5) {
                            actors[scriptActorIndex].step = 2;
                            actors[scriptActorIndex].stepTick = 0;
                        }
                    }
                }
            }
            // Same row layout as in the stageId < 4 branch. The values are byte entries widened to
            // short, so they range from -128 to 127.
            currentCmd = levelData[actors[scriptActorIndex].level][actors[scriptActorIndex].step * 3 + 2];
            cmdDuration = levelData[actors[scriptActorIndex].level][actors[scriptActorIndex].step * 3 + 3];
            cmdArg = levelData[actors[scriptActorIndex].level][actors[scriptActorIndex].step * 3 + 4];
            cmdType = levelData[actors[scriptActorIndex].level][3];
            lastFrame = levelData[actors[scriptActorIndex].level][2];
            // Commands 34 and 35 change state every second tick. They use stepTick before it is
            // incremented below, and the result is clamped to 0..5.
            if (currentCmd == 34 && actors[scriptActorIndex].stepTick % 2 == 1) {
                actors[scriptActorIndex].state++;
                if (actors[scriptActorIndex].state > 5) {
                    actors[scriptActorIndex].state = 5;
                }
            }
            if (currentCmd == 35 && actors[scriptActorIndex].stepTick % 2 == 1) {
                actors[scriptActorIndex].state--;
                if (actors[scriptActorIndex].state < 0) {
                    actors[scriptActorIndex].state = 0;
                }
            }
            if (actors[scriptActorIndex].stepTick == cmdDuration) {
                if (cmdArg != 0) {
                    fireAttack(cmdType, cmdArg);
                }
                if (actors[scriptActorIndex].step == lastFrame) {
                    actors[scriptActorIndex].active = false;
                    return;
                }
                actors[scriptActorIndex].step++;
                actors[scriptActorIndex].stepTick = -1;
            }
            actors[scriptActorIndex].stepTick++;
            // Types 37 and 59 fall out of the switch to the state update below; the others skip it
            behavior: {
                switch (cmdType) {
                    case 37:
                        break;
                    case 41:
                    case 42:
                        // With altMode set, types 41 and 42 draw a random sweep frame here, and
                        // the type-38 block below then does nothing because of its altMode test.
                        // Without altMode they skip this block and only the type-38 block runs.
                        if (actors[scriptActorIndex].effectTimer > 0 && actors[scriptActorIndex].altMode) {
                            actors[scriptActorIndex].effectTimer++;
                            if (actors[scriptActorIndex].effectTimer > 15) {
                                actors[scriptActorIndex].effectTimer = 0;
                            }
                            // For a non-negative seed this gives a frame in 2..9. For example,
                            // seed 3 gives 15 % 8 + 2 = 9. effectTimer runs from 1 to 15 and then
                            // drops to 0, which stops the effect.
                            randomValue = stageFrame * 5 % 8 + 2;
                            spawnSpreadShot(randomValue);
                        }
                        // falls through
                    case 38:
                        if (actors[scriptActorIndex].effectTimer > 0 && (cmdType == 38 || cmdType != 38 && !actors[scriptActorIndex].altMode)) {
                            // The sweep runs only while effectTimer is in 1..10. Counting down to
                            // 0 ends it as well as passing 10.
                            if (actors[scriptActorIndex].effectTimer > 10) {
                                actors[scriptActorIndex].effectTimer = 0;
                            } else {
                                spawnSpreadShot(actors[scriptActorIndex].effectTimer);
                                if (actors[scriptActorIndex].forward) {
                                    actors[scriptActorIndex].effectTimer++;
                                } else {
                                    actors[scriptActorIndex].effectTimer--;
                                }
                            }
                        }
                        break behavior;
                    case 44:
                        // In state 0 the trigger test runs every tick. A hit moves straight into
                        // state 1 in the same tick with the timer at 0.
                        if (actors[scriptActorIndex].state == 0) {
                            if (isPlayerNear()) {
                                actors[scriptActorIndex].state = 1;
                                actors[scriptActorIndex].effectTimer = 0;
                            } else {
                                actors[scriptActorIndex].pose = 5;
                            }
                        }
                        if (actors[scriptActorIndex].state == 1) {
                            // State 1 moves down 3 per tick for timer values 0 to 14, which is 15
                            // ticks or 45 pixels. On the tick that ends it, the move and pose 7
                            // below still apply.
                            if (actors[scriptActorIndex].effectTimer >= 14) {
                                actors[scriptActorIndex].state = 0;
                                actors[scriptActorIndex].pose = 5;
                            }
                            actors[scriptActorIndex].y += 3;
                            actors[scriptActorIndex].pose = 7;
                            actors[scriptActorIndex].effectTimer++;
                            break behavior;
                        }
                        if (actors[scriptActorIndex].state == 2) {
                            if (actors[scriptActorIndex].effectTimer >= 16) {
                                actors[scriptActorIndex].state = 0;
                            }
                            actors[scriptActorIndex].effectTimer++;
                            // With t the timer after the increment, the frame is 11 - t below 9,
                            // otherwise t - 8. For example, t = 1 gives 10, t = 8 gives 3, t = 9
                            // gives 1, and t = 16 gives 8.
                            spawnSpreadShot(actors[scriptActorIndex].effectTimer < 9 ? 11 - actors[scriptActorIndex].effectTimer : actors[scriptActorIndex].effectTimer - 8);
                        }
                        break behavior;
                    case 45:
                        // Counting starts on the tick command 2 is seen, with state going straight
                        // from 1 to 2. State passes 10 on the tenth tick counted from that one.
                        if (actors[scriptActorIndex].state == 0 && currentCmd == 2) {
                            actors[scriptActorIndex].state = 1;
                        }
                        if (actors[scriptActorIndex].state > 0) {
                            actors[scriptActorIndex].state++;
                        }
                        if (actors[scriptActorIndex].state > 10) {
                            fireAttack(cmdType, (short) 29);
                            // alive is cleared but there is no return, so the drift correction and
                            // movement below still run this tick.
                            actors[scriptActorIndex].active = false;
                        }
                        break behavior;
                    case 46:
                        // While effectTimer is in 1..9 the pulse plays and state stays 2.
                        // Otherwise state only reflects whether the command is 27.
                        if (actors[scriptActorIndex].effectTimer > 0) {
                            if (actors[scriptActorIndex].effectTimer > 9) {
                                actors[scriptActorIndex].effectTimer = 0;
                                break behavior;
                            }
                            actors[scriptActorIndex].state = 2;
                            spawnRingShot(actors[scriptActorIndex].effectTimer);
                            if (actors[scriptActorIndex].forward) {
                                actors[scriptActorIndex].effectTimer++;
                                break behavior;
                            }
                            actors[scriptActorIndex].effectTimer--;
                            break behavior;
                        }
                        if (currentCmd == 27) {
                            actors[scriptActorIndex].state = 1;
                            break behavior;
                        }
                        actors[scriptActorIndex].state = 0;
                        break behavior;
                    case 47:
                    case 48:
                        actors[scriptActorIndex].y++;
                        break behavior;
                    case 49:
                        // trailPoints is a five-entry ring of past positions. The modulo keeps
                        // trailIndex a valid row as long as it starts in 0..4.
                        trailPoints[actors[scriptActorIndex].trailIndex][0] = actors[scriptActorIndex].x;
                        trailPoints[actors[scriptActorIndex].trailIndex][1] = actors[scriptActorIndex].y;
                        actors[scriptActorIndex].trailIndex = (actors[scriptActorIndex].trailIndex + 1) % 5;
                        if (actors[scriptActorIndex].effectTimer > 0) {
                            if (!actors[scriptActorIndex].altMode) {
                                if (actors[scriptActorIndex].forward) {
                                    // Frames fall in 1..12. Forward uses t = 1 → 10, t = 4 → 1, t
                                    // = 5 → 2. Backward uses t = 1 → 4, t = 4 → 1, t = 5 → 12. The
                                    // timer covers 1..5, then resets.
                                    spawnStarShot((actors[scriptActorIndex].effectTimer + 8) % 12 + 1);
                                } else {
                                    spawnStarShot((16 - actors[scriptActorIndex].effectTimer) % 12 + 1);
                                }
                                if (actors[scriptActorIndex].effectTimer >= 5) {
                                    actors[scriptActorIndex].effectTimer = 0;
                                } else {
                                    actors[scriptActorIndex].effectTimer++;
                                }
                            } else {
                                if (actors[scriptActorIndex].forward) {
                                    // In alt mode the timer covers 1..13. Forward uses frame t,
                                    // wrapping 13 to 1. Backward uses t = 1 → 1, then t = 2 → 12
                                    // and downwards.
                                    spawnStarShot((actors[scriptActorIndex].effectTimer - 1) % 12 + 1);
                                } else {
                                    spawnStarShot((13 - actors[scriptActorIndex].effectTimer) % 12 + 1);
                                }
                                if (actors[scriptActorIndex].effectTimer >= 13) {
                                    actors[scriptActorIndex].effectTimer = 0;
                                } else {
                                    actors[scriptActorIndex].effectTimer++;
                                }
                            }
                        }
                        break behavior;
                    case 55:
                        // The effect runs only while state is 1..12. State rises at timer 6 and 8
                        // and falls at 19 and 21, for a net change of zero, and is cleared at 23.
                        if (actors[scriptActorIndex].state > 0 && actors[scriptActorIndex].state < 13) {
                            if (actors[scriptActorIndex].effectTimer != 6 && actors[scriptActorIndex].effectTimer != 8) {
                                if (actors[scriptActorIndex].effectTimer != 19 && actors[scriptActorIndex].effectTimer != 21) {
                                    if (actors[scriptActorIndex].effectTimer == 23) {
                                        actors[scriptActorIndex].state = 0;
                                    }
                                } else {
                                    actors[scriptActorIndex].state--;
                                }
                            } else {
                                actors[scriptActorIndex].state++;
                            }
                            actors[scriptActorIndex].effectTimer++;
                        }
                        break behavior;
                    case 57:
                    case 58:
                        // The effect advances only on ticks where stageFrame is a multiple of 3,
                        // so its pace depends on the seed.
                        if (stageFrame % 3 == 0 && actors[scriptActorIndex].effectTimer > 0) {
                            if (actors[scriptActorIndex].altMode) {
                                // Setting -1 makes the increment below land on 0, which stops the
                                // spark after timer 10.
                                if (actors[scriptActorIndex].effectTimer >= 10) {
                                    actors[scriptActorIndex].effectTimer = -1;
                                }
                                // For a non-negative seed the spark frame is in 1..7.
                                randomValue = stageFrame * 5 % 7 + 1;
                                spawnFanShot(randomValue);
                                actors[scriptActorIndex].effectTimer++;
                            } else if (actors[scriptActorIndex].effectTimer > 10) {
                                actors[scriptActorIndex].effectTimer = 0;
                            } else {
                                spawnSpreadShot(actors[scriptActorIndex].effectTimer);
                                if (actors[scriptActorIndex].forward) {
                                    actors[scriptActorIndex].effectTimer++;
                                } else {
                                    actors[scriptActorIndex].effectTimer--;
                                }
                            }
                        }
                        break behavior;
                    case 59:
                        if (actors[scriptActorIndex].effectTimer > 0) {
                            if (actors[scriptActorIndex].effectTimer > 17) {
                                actors[scriptActorIndex].effectTimer = 0;
                                break;
                            }
                            // The pulse frame cycles through 1..8 twice as the timer goes 1..17.
                            // For example, t = 9 gives 1 and t = 17 gives 1.
                            spawnRingShot((actors[scriptActorIndex].effectTimer - 1) % 8 + 1);
                            if (actors[scriptActorIndex].forward) {
                                actors[scriptActorIndex].effectTimer++;
                                break;
                            }
                            actors[scriptActorIndex].effectTimer--;
                        }
                        break;
                    default:
                        break behavior;
                }
                if (currentCmd == 30) {
                    actors[scriptActorIndex].state = 1;
                } else if (currentCmd == 31) {
                    actors[scriptActorIndex].state = 2;
                } else if (currentCmd == 8) {
                    actors[scriptActorIndex].state = 0;
                }
            }
            if ((this.playing || this.barVisible || this.dying) && (currentCmd <= 8 || currentCmd == 27)) {
                this.actors[this.scriptActorIndex].y--;
            }
            // Unlike the stageId < 4 table, commands 13 to 16 and 18 to 25 each have their own sign
            // pattern here.
            switch (currentCmd) {
                case 1:
                    this.actors[this.scriptActorIndex].x -= this.actors[this.scriptActorIndex].speed;
                    this.actors[this.scriptActorIndex].y++;
                    return;
                case 0:
                    this.actors[this.scriptActorIndex].x += this.actors[this.scriptActorIndex].speed;
                    this.actors[this.scriptActorIndex].y++;
                    return;
                case 3:
                    this.actors[this.scriptActorIndex].y -= this.actors[this.scriptActorIndex].speed;
                    this.actors[this.scriptActorIndex].y++;
                    return;
                case 2:
                case 30:
                case 31:
                case 32:
                    this.actors[this.scriptActorIndex].y += this.actors[this.scriptActorIndex].speed;
                    this.actors[this.scriptActorIndex].y++;
                    return;
                case 5:
                    this.actors[this.scriptActorIndex].x -= this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y += this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y++;
                    return;
                case 4:
                    this.actors[this.scriptActorIndex].x += this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y += this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y++;
                    return;
                case 7:
                    this.actors[this.scriptActorIndex].x -= this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y -= this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y++;
                    return;
                case 6:
                    this.actors[this.scriptActorIndex].x += this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y -= this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y++;
                    return;
                case 8:
                case 34:
                    this.actors[this.scriptActorIndex].y++;
                    return;
                case 16:
                    this.actors[this.scriptActorIndex].x -= this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y -= this.actors[this.scriptActorIndex].speed - 1;
                    return;
                case 15:
                    this.actors[this.scriptActorIndex].x += this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y -= this.actors[this.scriptActorIndex].speed - 1;
                    return;
                case 14:
                    this.actors[this.scriptActorIndex].x -= this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y += this.actors[this.scriptActorIndex].speed - 1;
                    return;
                case 13:
                    this.actors[this.scriptActorIndex].x += this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y += this.actors[this.scriptActorIndex].speed - 1;
                    return;
                case 12:
                    this.actors[this.scriptActorIndex].y -= this.actors[this.scriptActorIndex].speed;
                    return;
                case 11:
                    this.actors[this.scriptActorIndex].y += this.actors[this.scriptActorIndex].speed;
                    return;
                case 10:
                    this.actors[this.scriptActorIndex].x -= this.actors[this.scriptActorIndex].speed;
                    return;
                case 9:
                    this.actors[this.scriptActorIndex].x += this.actors[this.scriptActorIndex].speed;
                    return;
                case 17:
                    if (cmdType == 4) {
                        this.actors[this.scriptActorIndex].direction = (this.actors[this.scriptActorIndex].direction + 4) % 16;
                        break;
                    }
                    return;
                // Commands 18 to 25 mix speed - 1 on one axis with speed - 3 on the other. With
                // speed 3, one axis stands still.
                case 18:
                    this.actors[this.scriptActorIndex].x += this.actors[this.scriptActorIndex].speed - 3;
                    this.actors[this.scriptActorIndex].y += this.actors[this.scriptActorIndex].speed - 1;
                    return;
                case 19:
                    this.actors[this.scriptActorIndex].x += this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y += this.actors[this.scriptActorIndex].speed - 3;
                    return;
                case 20:
                    this.actors[this.scriptActorIndex].x -= this.actors[this.scriptActorIndex].speed - 3;
                    this.actors[this.scriptActorIndex].y += this.actors[this.scriptActorIndex].speed - 1;
                    return;
                case 21:
                    this.actors[this.scriptActorIndex].x -= this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y += this.actors[this.scriptActorIndex].speed - 3;
                    return;
                case 22:
                    this.actors[this.scriptActorIndex].x += this.actors[this.scriptActorIndex].speed - 3;
                    this.actors[this.scriptActorIndex].y -= this.actors[this.scriptActorIndex].speed - 1;
                    return;
                case 23:
                    this.actors[this.scriptActorIndex].x += this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y -= this.actors[this.scriptActorIndex].speed - 3;
                    return;
                case 24:
                    this.actors[this.scriptActorIndex].x -= this.actors[this.scriptActorIndex].speed - 3;
                    this.actors[this.scriptActorIndex].y -= this.actors[this.scriptActorIndex].speed - 1;
                    return;
                case 25:
                    this.actors[this.scriptActorIndex].x -= this.actors[this.scriptActorIndex].speed - 1;
                    this.actors[this.scriptActorIndex].y -= this.actors[this.scriptActorIndex].speed - 3;
                    break;
                case 27:
                    if (cmdType == 1) {
                        this.actors[this.scriptActorIndex].direction = (this.actors[this.scriptActorIndex].direction + 1) % 16;
                    }
                    this.actors[this.scriptActorIndex].y++;
                    return;
                case 33:
                    break;
                case 35:
                    this.actors[this.scriptActorIndex].y--;
                    return;
                case 38:
                    this.actors[this.scriptActorIndex].direction = (this.actors[this.scriptActorIndex].direction + 4) % 16;
                    return;
                default:
                    return;
            } 
        } 
    }

    /**
     * Ensures the "dragon1" store exists and then loads the part selected by slot, after first
     * loading stage progress from "dragon1zz".
     */
    protected void loadGame(int slot) {
        System.gc();
        // loadProgress opens, uses and closes its own store through the same recordStore field. It
        // must finish before this method reassigns the field.
        loadProgress();
        try {
            this.recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] recordData = new byte[40];
            byte[] playerData = new byte[20];
            byte[] gameSpeedData = new byte[1];
            // The "dragon1" store holds 13 records. Record 1 is the 4-byte settings array and
            // record 2 is 20 bytes of five high-score ints. Records 3 to 12 are ten 40-byte save
            // slots, and record 13 is one byte of gameSpeed. On a new store the record IDs start
            // at 1, which this numbering relies on.
            if (this.recordStore.getNumRecords() < 13) {
                this.settings[0] = 1;
                this.settings[1] = 1;
                this.settings[2] = 0;
                this.settings[3] = 1;
                for (int idx = recordData.length - 1; idx >= 0; idx--) {
                    recordData[idx] = 0;
                }
                this.recordStore.addRecord(this.settings, 0, this.settings.length);
                this.recordStore.addRecord(playerData, 0, playerData.length);
                for (int idx = 0; idx < 10; idx++) {
                    this.recordStore.addRecord(recordData, 0, recordData.length);
                }
                writeInt(recordData, 0, 0);
                writeInt(recordData, 4, 0);
                writeInt(recordData, 8, 0);
                writeInt(recordData, 12, 0);
                writeInt(recordData, 16, 0);
                writeInt(recordData, 20, 0);
                writeInt(recordData, 24, 0);
                writeInt(recordData, 28, 0);
                writeInt(recordData, 32, 0);
                // Only the last int of a fresh save slot is non-zero. It loads back as
                // player.energy, so a new slot starts with energy 19.
                writeInt(recordData, 36, 19);
                this.recordStore.setRecord(3, recordData, 0, recordData.length);
                this.recordStore.setRecord(4, recordData, 0, recordData.length);
                this.recordStore.setRecord(5, recordData, 0, recordData.length);
                this.recordStore.setRecord(6, recordData, 0, recordData.length);
                this.recordStore.setRecord(7, recordData, 0, recordData.length);
                this.recordStore.setRecord(8, recordData, 0, recordData.length);
                this.recordStore.setRecord(9, recordData, 0, recordData.length);
                this.recordStore.setRecord(10, recordData, 0, recordData.length);
                this.recordStore.setRecord(11, recordData, 0, recordData.length);
                this.recordStore.setRecord(12, recordData, 0, recordData.length);
                // gameSpeed is stored as one signed byte, so only values in -128..127 come back
                // unchanged. The default 14 fits.
                gameSpeedData[0] = (byte)gameSpeed;
                this.recordStore.addRecord(gameSpeedData, 0, gameSpeedData.length);
            } else if (slot < 2) {
                this.settings = this.recordStore.getRecord(1);
                byte[] record = this.recordStore.getRecord(2);
                for (int idx = 0; idx < 5; idx++) {
                    this.highScores[idx] = readInt(record, 4 * idx);
                }
            } else if (slot < 12) {
                byte[] record = this.recordStore.getRecord(slot + 1);
                // Slot layout in 4-byte ints: 0 level, 4 score, 8 to 24 heldItems[0..4],
                // 28 collectCount, 32 bonusPoints, 36 energy.
                this.player.level = readInt(record, 0);
                this.player.score = readInt(record, 4);
                this.heldItems[0] = readInt(record, 8);
                this.heldItems[1] = readInt(record, 12);
                this.heldItems[2] = readInt(record, 16);
                this.heldItems[3] = readInt(record, 20);
                this.heldItems[4] = readInt(record, 24);
                this.collectCount = readInt(record, 28);
                this.bonusPoints = readInt(record, 32);
                this.player.energy = readInt(record, 36);
                this.player.score = 0;
            } else if (slot == 12) {
                gameSpeed = this.recordStore.getRecord(slot + 1)[0];
            }
            this.recordStore.closeRecordStore();
        } catch (RecordStoreException recordStoreException) {
            return;
        }
    }

    /**
     * The "dragon1zz" store holds one 52-byte record. Only the first three ints are read:
     * retryCount, level and level2.
     */
    private void loadProgress() {
        try {
            this.recordStore = RecordStore.openRecordStore("dragon1zz", true);
            byte[] progressData = new byte[52];
            if (this.recordStore.getNumRecords() < 1) {
                for (int idx = progressData.length - 1; idx >= 0; idx--) {
                    progressData[idx] = 0;
                }
                this.recordStore.addRecord(progressData, 0, progressData.length);
            } else {
                byte[] record = this.recordStore.getRecord(1);
                this.retryCount = readInt(record, 0);
                this.level = readInt(record, 4);
                this.level2 = readInt(record, 8);
            }
            this.recordStore.closeRecordStore();
        } catch (RecordStoreException recordStoreException) {
            return;
        }
    }

    /**
     * Writes retryCount, level and level2 back into record 1, with the other 40 bytes written as
     * zero.
     */
    private void saveProgress() {
        try {
            this.recordStore = RecordStore.openRecordStore("dragon1zz", true);
            byte[] progressData = new byte[52];
            writeInt(progressData, 0, this.retryCount);
            writeInt(progressData, 4, this.level);
            writeInt(progressData, 8, this.level2);
            // setRecord needs record 1 to exist already, which loadProgress creates. Otherwise the
            // exception is caught and only printed.
            this.recordStore.setRecord(1, progressData, 0, progressData.length);
            this.recordStore.closeRecordStore();
        } catch (RecordStoreException recordStoreException) {
            System.out.println("Error caught save stage: " + recordStoreException.toString());
        }
    }

   public static final int noSprite = -4;
   static int rightSoftKey = -1;
   private int scrollIndex;
   /**
    * The number of text rows that fit below the 46 px header and footer, at font height + 1 each.
    */
   static final int visibleRows = (screenBottom - 46) / (smallFont.getHeight() + 1);
   int panelHeight = 0;
   int panelY = 0;
   // blink counter for the full-screen images
   int uiAnimFrame = 0;
   public int lastInput = 0;

   // Record 1 holds the progress flags, 2 the high scores, 3..12 the saved games, 13 the speed setting.
   protected void saveRecord(int i) {
      // Runs on every call, whatever the slot number.
      saveProgress();
      // Any i below 2 lands here, so negative values also write the high scores to record 2. Only
      // exactly 0 writes the flags.
      if (i < 2) {
         try {
            recordStore = RecordStore.openRecordStore("dragon1", true);
            if (i != 0) {
               // Five scores times four bytes gives 20 bytes, matching highScores.length of 5.
               byte data[] = new byte[20];
               for (int k = 0; k < 5; k++)
                  writeInt(data, 4 * k, highScores[k]);

               recordStore.setRecord(2, data, 0, data.length);
            } else {
               recordStore.setRecord(1, settings, 0, settings.length);
            }
            recordStore.closeRecordStore();
         } catch (RecordStoreException ex) {
         }
         return;
      }
      // Slots 2..11 write records 3..12. Before that, the unlock count in record 1 may rise: for
      // slots below 7 settings[0] goes up by one only while it is below both 5 and i-1. For
      // example, i=4 with settings[0]=0 gives 1, and a second save of slot 4 gives 2. It never
      // jumps several steps in one call.
      if (i < 12) {
         if (i < 7) {
            if (settings[0] < 5 && settings[0] < i - 1) {
               settings[0]++;
               try {
                  recordStore = RecordStore.openRecordStore("dragon1", true);
                  recordStore.setRecord(1, settings, 0, settings.length);
                  recordStore.closeRecordStore();
               } catch (RecordStoreException ex) {
               }
            }
         } else if (settings[3] < 5 && settings[3] < i - 5 - 1) {
            settings[3]++;
            try {
               recordStore = RecordStore.openRecordStore("dragon1", true);
               recordStore.setRecord(1, settings, 0, settings.length);
               recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
         }
         // A game save needs a non-null player and heldItems with at least five entries.
         savedPowerLevel = player.level;
         savedScore = player.score;
         savedItem0 = heldItems[0];
         savedItem1 = heldItems[1];
         savedItem2 = heldItems[2];
         savedItem3 = heldItems[3];
         savedItem4 = heldItems[4];
         savedItemCount = collectCount;
         savedPoints = bonusPoints;
         savedEnergy = player.energy;
         try {
            recordStore = RecordStore.openRecordStore("dragon1", true);
            // The 40 bytes hold ten big-endian ints at offsets 0, 4, …, 36, in the order the
            // fields are listed here.
            byte gameData[] = new byte[40];
            writeInt(gameData, 0, savedPowerLevel);
            writeInt(gameData, 4, savedScore);
            writeInt(gameData, 8, savedItem0);
            writeInt(gameData, 12, savedItem1);
            writeInt(gameData, 16, savedItem2);
            writeInt(gameData, 20, savedItem3);
            writeInt(gameData, 24, savedItem4);
            writeInt(gameData, 28, savedItemCount);
            writeInt(gameData, 32, savedPoints);
            writeInt(gameData, 36, savedEnergy);
            // setRecord only replaces an existing record. If id i+1 does not exist yet, the
            // RecordStoreException is swallowed and nothing is stored, although the saved* fields
            // above are already updated.
            recordStore.setRecord(i + 1, gameData, 0, gameData.length);
            recordStore.closeRecordStore();
         } catch (RecordStoreException ex) {
         }
         return;
      }
      // The speed is stored as a single byte, so gameSpeed values outside -128..127 wrap when
      // written. Any i above 12 only runs saveProgress.
      if (i == 12) {
         try {
            byte[] speedData = new byte[1];
            speedData[0] = (byte) gameSpeed;
            recordStore = RecordStore.openRecordStore("dragon1", true);
            recordStore.setRecord(i + 1, speedData, 0, speedData.length);
            recordStore.closeRecordStore();
         } catch (RecordStoreException ex) {
         }
      }
   }

   protected void insertHighScore() {
      // This keeps highScores in descending order. The new score goes before the first entry
      // strictly below it, so a tie lands after the existing equal scores. A score not above any
      // entry changes nothing.
      for (int i = 0; i < 5; i++)
         if (highScores[i] < player.score) {
            if (4 != i) {
               // Entries i..3 move down one place and entry 4 falls off. For example, i=1 moves
               // three entries from 1..3 to 2..4.
               int shifted[] = new int[4 - i];
               System.arraycopy(highScores, i, shifted, 0, shifted.length);
               System.arraycopy(shifted, 0, highScores, i + 1, shifted.length);
            }
            highScores[i] = player.score;
            break;
         }

   }

   // Big-endian int at the given offset.
   private int readInt(byte buf[], int i) {
      // Each "& 0xff" stops sign extension. Without it, a byte such as 0x80 would fill every
      // higher bit with ones.
      return (buf[0 + i] & 0xff) << 24 | (buf[1 + i] & 0xff) << 16 | (buf[2 + i] & 0xff) << 8
            | buf[3 + i] & 0xff;
   }

   /**
    * This is the inverse of readInt and needs buf.length >= i+4. For example, 258 at offset 0
    * becomes 00 00 01 02.
    */
   private void writeInt(byte buf[], int i, int j) {
      buf[0 + i] = (byte) (j >> 24 & 0xff);
      buf[1 + i] = (byte) (j >> 16 & 0xff);
      buf[2 + i] = (byte) (j >> 8 & 0xff);
      buf[3 + i] = (byte) (j >> 0 & 0xff);
   }

   private void drawActorSprites(Graphics g) {
      // Indices above 18 are pulled back to 16, 17 or 18 with the same remainder mod 3. The loop
      // then draws every third index down to 0. For example, beamTimer=20 draws 17, 14, 11, 8, 5
      // and 2, each 18 px apart. A negative beamTimer draws nothing.
      drawIndex = beamTimer;
      if (drawIndex > 18 && drawIndex % 3 == 0)
         drawIndex = 18;
      if (drawIndex > 18 && drawIndex % 3 == 1)
         drawIndex = 16;
      if (drawIndex > 18 && drawIndex % 3 == 2)
         drawIndex = 17;
      for (; drawIndex >= 0; drawIndex -= 3)
         g.drawImage(sprites[pickSprite(drawIndex)], actors[bossIndex].x - 16 - 8,
               actors[bossIndex].y + 12 - 16 + drawIndex * 6, 0);

   }

   public void paint(Graphics g) {
      // In state 4 the soft keys are refreshed only after drawn is set. In state 0 they are never
      // refreshed here.
      if ((screenState != 0 && screenState != 4) || (screenState == 4 && resultShown))
         updateCursor();
      // The drawing routines narrow the clip, so each frame starts from the full 240x320 screen.
      g.setClip(0, 0, 240, 320);
      switch (screenState) {
         case 0:
         case 1:
            g.translate(32, 50);
            drawTitle(g);
            g.translate(-32, -50);
            return;
         case 2:
            // The 176-wide playfield is centred on the 240-wide screen, since (240-176)/2 = 32.
            // Each translate is undone before drawFrame, which draws in screen coordinates.
            g.translate(32, 0);
            drawLayers(g);
            if (beamActive)
               drawActorSprites(g);
            drawActors(g);
            drawEnemyShots(g);
            g.translate(-32, 0);
            if (!titleMenuOpen)
               drawBackground(g);
            if (difficultyPanelPending || titleMenuPending)
               drawStripes(g);
            if (titleMenuOpen || panelClosing) {
               g.translate(32, 0);
               drawMenu(g);
               g.translate(-32, 0);
               drawFrame(g);
            }
            drawSoftKeys(g);
            return;
         case 3:
            if (inStoryDialog && dialogOffset != 1) {
               g.translate(32, 0);
               drawLayers(g);
               if (beamActive)
                  drawActorSprites(g);
               drawActors(g);
               drawEnemyShots(g);
               drawDialog(g);
               g.translate(-32, 0);
               drawFrame(g);
               drawSoftKeys(g);
            } else {
               g.translate(32, 0);
               if (stageId == 1 && stageFrame == 0) {
                  drawBlackScreen(g);
                  return;
               }
               drawLayers(g);
               if (!inStoryDialog || stageId == 3) {
                  drawActors(g);
                  updateParticles(g);
               }
               if (stageId == 1 && beamActive) {
                  drawActorSprites(g);
               }
               if (!player.hidden) {
                  if (chargeAttackActive) {
                     drawWings(g);
                  }
                  if (hasShield) {
                     drawStack(g);
                  }
                  if (columnActive) {
                     drawColumn(g);
                  }
                  if (dashActive) {
                     drawDashRays(g);
                  }
               }
               drawPlayerShots(g);
               drawEnemyShots(g);
               if (!inStoryDialog) {
                  drawPickups(g);
               }
               if (!gameOver && !inStoryDialog) {
                  drawPlayer(g);
               }
               drawScore(g);
               if (!inStoryDialog) {
                  drawComboIcon(g);
                  drawPowerups(g);
               }
               drawHealthHud(g);
               drawEnergyBar(g);
               if (!inStoryDialog) {
                  g.translate(-32, 0);
                  drawStarfield(g);
                  g.translate(32, 0);
               }
               if (gameOver && !inMenu) {
                  drawDefeatScreen(g);
               }
               if (!gameOver) {
                  if (dying && deathTimer > 140) {
                     drawMissionCompleteScreen(g);
                  }
                  if (scrollFrames < 25)
                     drawTitleText(g);
               }
               g.translate(-32, 0);
               if (!flagBc || gameOver || dying) {
                  drawFrame(g);
               }
               drawSoftKeys(g);
               int h = Font.getDefaultFont().getHeight();
               drawOutlinedText(g, "道具商店", 240 - Font.getDefaultFont().stringWidth("达达达达") - 2, 320 - h - 2, 0, 0xF95151, 0xffffff);
            }
            // The menu overlay is drawn when inMenu is set, or when the panel is shown with the
            // HUD visible. Otherwise the switch ends.
            if (!inMenu && (!panelClosing || inStoryDialog))
               break;
            g.translate(32, 0);
            drawMenu(g);
            g.translate(-32, 0);
            drawFrame(g);
            drawSoftKeys(g);
            return;

         case 4:
            g.translate(32, 0);
            drawStage(g, resultsStep);
            g.translate(-32, 0);
            drawFrame(g);
            drawSoftKeys(g);
            return;
         case 6:
            g.translate(32, 0);
            drawLevelList(g);
            g.translate(-32, 0);
            drawFrame(g);
            drawSoftKeys(g);
            return;
         case 7:
            g.translate(32, 0);
            drawAboutScreen(g);
            g.translate(-32, 0);
            drawFrame(g);
            drawSoftKeys(g);
            return;
         case 8:
            g.translate(32, 0);
            drawHighScoreScreen(g);
            g.translate(-32, 0);
            drawFrame(g);
            drawSoftKeys(g);
            return;
         case 105:
            drawPurchaseScreen(g);
            return;
         case 101:
            drawRegisterScreen(g);
            return;
         case 2000:
            g.translate(32, 50);
            drawSplash(g);
            g.translate(-32, -50);
            return;
      }

   }

   private void drawFrame(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.drawRegion(sprites[effectSpriteBase + 8], 0, 0, sprites[effectSpriteBase + 8].getWidth(),
            sprites[effectSpriteBase + 8].getHeight(), 1, 0, -55, 4 | 0x10);
      g.drawRegion(sprites[effectSpriteBase + 8], 0, 0, sprites[effectSpriteBase + 8].getWidth(),
            sprites[effectSpriteBase + 8].getHeight(), 2, 240, -24, 8 | 0x10);
      g.drawImage(uiImages[30], 1, 320, 4 | 0x20);
      g.drawRegion(uiImages[30], 0, 0, uiImages[30].getWidth(), uiImages[30].getHeight(), 2, 239, 320,
            8 | 0x20);
      // Only one direction arrow shows at a time, in priority order: upHeld, then downHeld,
      // then leftHeld, then rightHeld.
      if (fireKeyHeld) {
         g.drawImage(uiImages[32], 120, 270, 1 | 2);
      } else {
         g.drawImage(uiImages[31], 120, 270, 1 | 2);
      }
      if (upHeld) {
         g.drawImage(uiImages[33], 119, 256, 1 | 0x20);
      } else
      if (downHeld) {
         // Transform 3 rotates image 33 by 180 degrees to give the lower arrow. Transform 2
         // mirrors image 34 to give the right-hand arrow.
         g.drawRegion(uiImages[33], 0, 0, uiImages[33].getWidth(), uiImages[33].getHeight(), 3, 120, 289,
               1 | 0x10);
      } else if (leftHeld) {
         g.drawImage(uiImages[34], 81, 285, 8 | 0x20);
      } else if (rightHeld) {
         g.drawRegion(uiImages[34], 0, 0, uiImages[34].getWidth(), uiImages[34].getHeight(), 2, 159, 285,
               4 | 0x20);
      }
   }

   private void drawBlackScreen(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
   }

   private void drawHighScoreScreen(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setFont(smallFont);
      g.setColor(0xFF0000);
      g.drawString(Res.getString(33), 88, 20, 17);
      g.setFont(smallFont);
      g.setColor(0xffffff);
      for (int i = 0; i < 5; i++) {
         g.drawString(String.valueOf(i + 1), 51, 50 + i * 28, 0);
         g.drawString(".", 62, 50 + i * 28, 0);
         g.drawString(highScores[i] + " " + Res.getString(34), 71, 50 + i * 28, 0);
      }

      g.setClip(0, 0, 240, 320);
      g.drawImage(uiImages[1], 0, 0, 0);
      g.drawRegion(uiImages[1], 0, 0, uiImages[1].getWidth(), uiImages[1].getHeight(), 3, 0,
            screenBottom - uiImages[1].getHeight(), 0);
   }
    public Image loadImage(String path) {
    try {
        // The path is given without the leading slash and extension. Null is returned on any
        // failure, so callers must handle it.
        return Image.createImage("/" + path + ".png");
    } catch (Exception ex) {
        return null;
    }
}

   private void drawAboutScreen(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      g.setColor(0xff0000);
      g.drawString("\u5173\u4e8e", 88, 20, 17);
      g.drawString("000-55550100", 10, 100, 0);

      g.drawImage(uiImages[1], 0, 0, 0);
      g.drawRegion(uiImages[1], 0, 0, uiImages[1].getWidth(), uiImages[1].getHeight(), 3, 0,
            screenBottom - uiImages[1].getHeight(), 0);
   }

   private void drawSoftKeys(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0xffffff);
      g.setFont(tinyFont);
      // menuLabelsCn holds ten labels per language, selected by languageIndex*10 plus the slot. A
      // slot of -1 means no label on that side.
      if (leftSoftKey != -1)
         g.drawString(menuLabelsCn[languageIndex * 10 + leftSoftKey], 2, 318, 4 | 0x20);
      if (rightSoftKey != -1)
         g.drawString(menuLabelsCn[languageIndex * 10 + rightSoftKey], 238, 318, 8 | 0x20);
      g.setFont(smallFont);
   }

   private void drawLevelList(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setFont(smallFont);
      // Thumb height is the track height times visibleRows divided by the line count. For example,
      // a 150 px track with 10 rows and 30 lines gives a 50 px thumb. helpTextLines must be
      // non-null and non-empty.
      drawScrollbar(g, (screenBottom - 23 - 1) - 7, 6, (((screenBottom - 23 - 1) - 7) * visibleRows) / helpTextLines.length);
      g.setColor(0xff0000);
      g.drawString(Res.getString(40), 88, 7, 17);
      g.setColor(0xffffff);
      g.setClip(0, 20, SCREEN_WIDTH, screenBottom);
      // The bounds check lets scrollIndex run before or past the text without an exception. Null
      // lines leave an empty row.
      for (int j = 0; j < visibleRows; j++)
         if (scrollIndex + j >= 0 && scrollIndex + j < helpTextLines.length && helpTextLines[scrollIndex + j] != null)
            g.drawString(helpTextLines[scrollIndex + j], 6, 28 + j * smallFont.getHeight(), 0);

      g.setClip(0, 0, 240, 320);
      g.drawImage(uiImages[1], 0, 0, 0);
      g.drawRegion(uiImages[1], 0, 0, uiImages[1].getWidth(), uiImages[1].getHeight(), 3, 0,
            screenBottom - uiImages[1].getHeight(), 0);
   }

   // i: track height, j: track width, k: thumb height
   public void drawScrollbar(Graphics g, int i, int j, int k) {
      g.setColor(backgroundColor);
      g.fillRect(SCREEN_WIDTH - j, 6, j, i + 1);
      g.setColor(0xc0c0c0);
      g.fillRect(177 - j, 7, j - 2, i - 2 + 1);
      g.setColor(0x0000ff);
      // The thumb top is scrollIndex times the track height divided by the line count, plus 7. For
      // example, with a 150 px track, scrollIndex 6 of 30 lines puts it at 37.
      g.fillRect(177 - j, (scrollIndex * ((screenBottom - 23 - 1) - 7)) / helpTextLines.length + 7, j - 2, k);
   }

   private void drawStripes(Graphics g) {
      // 80 bars at a 6 px pitch span 480 px, which covers the full 320 px height. Even bars slide
      // in from the right and odd bars from the left by animTimer. Each bar's top moves up by
      // animStep while its height grows by 2*animStep.
      for (int i = 0; i < 80; i++) {
         g.setColor(0);
         if (i % 2 == 0) {
            g.fillRect(240 - animTimer, 2 + 6 * i - animStep, 240, 2 + (animStep << 1));
         } else {
            g.fillRect(-240 + animTimer, 2 + 6 * i - animStep, 240, 2 + (animStep << 1));
         }
      }

   }

   private void drawPanel(Graphics g, int i, int j, int k) {
      // With no resize pending, the panel is recentred for height k. The y argument is replaced
      // unless inStoryDialog is set.
      if (slideDelta == 0) {
         panelOffset = 0;
         panelY = (SCREEN_HEIGHT - fontHeight) / 2 - k / 2 + 13;
         panelHeight = k;
         if (!inStoryDialog)
            j = panelY;
      }
      // The black fill is drawn only once the panel has fully slid in. The corner pieces are
      // 51x23, or 12x8 when inStoryDialog is set.
      if (slideX == 0) {
         g.drawImage(inStoryDialog ? uiImages[27] : uiImages[22], i, j - panelOffset, 0);
         g.drawRegion(inStoryDialog ? uiImages[27] : uiImages[22], 0, 0, inStoryDialog ? 12 : 51, inStoryDialog ? 8 : 23, 3, SCREEN_WIDTH - (inStoryDialog ? 12 : 51), j + (slideDelta != 0 ? panelHeight : k) - (inStoryDialog ? 8 : 23) + panelOffset, 0);
         g.setColor(0, 0, 0);
         g.fillRect(i + (inStoryDialog ? 12 : 51), j - panelOffset, SCREEN_WIDTH - (inStoryDialog ? 12 : 51), inStoryDialog ? 8 : 23);
         // The middle fill is the panel height less the top and bottom corner strips, plus
         // panelOffset at each end.
         g.fillRect(0, j + (inStoryDialog ? 8 : 23) - panelOffset, SCREEN_WIDTH, (slideDelta != 0 ? panelHeight : k) - 2 * (inStoryDialog ? 8 : 23) + (panelOffset << 1));
         g.fillRect(0, j + (slideDelta != 0 ? panelHeight : k) - (inStoryDialog ? 8 : 23) + panelOffset, SCREEN_WIDTH - (inStoryDialog ? 12 : 51), inStoryDialog ? 8 : 23);
      }
      g.drawImage(inStoryDialog ? uiImages[26] : uiImages[1], i, j - panelOffset, 0);
      g.drawRegion(inStoryDialog ? uiImages[26] : uiImages[1], 0, 0, 176, inStoryDialog ? 8 : 23, 3, -i, j + (slideDelta != 0 ? panelHeight : k) - (inStoryDialog ? 8 : 23) + panelOffset, 0);
   }

   private void startSlide(int i) {
      slideDelta = 0;
      if (slideX == 0 && panelHeight != 0) {
         // A resize is animated only when the panel is already open with a known height. The step
         // is rounded toward zero to a multiple of 4, so 30 becomes 28 and -30 becomes -28.
         slideDelta = i - panelHeight;
         slideDelta -= slideDelta % 4;
      }
      // With no resize, the panel restarts off-screen at -176 with new centred geometry.
      slideX = -SCREEN_WIDTH;
      if (slideDelta != 0) {
         slideX = 0;
      } else {
         panelY = (SCREEN_HEIGHT - fontHeight) / 2 - i / 2;
         panelHeight = i;
      }
      panelClosing = false;
      sliding = true;
   }

   private void drawMenu(Graphics g) {
      // The counter stays within 0..120 and drives the three-frame cursor.
      if (uiAnimFrame++ >= 120)
         uiAnimFrame = 0;

      if (difficultyPanelOpen) {
         // The height is the number of rows times (font height + 1), plus 46 for the two 23 px
         // border strips.
         drawPanel(g, slideX, panelY, (smallFont.getHeight() + 1 << 1) + 46);
         drawTextList(g, difficultyLabels, menuTotal, 0, 2, panelY + 23);
      } else if (loadDifficultyPanelOpen) {
         drawPanel(g, slideX, panelY, (smallFont.getHeight() + 1 << 1) + 46);
         drawTextList(g, difficultyLabels, loadDifficulty, 0, 2, panelY + 23);
      } else if (activateSlot) {
         drawPanel(g, slideX, panelY, (smallFont.getHeight() + 1) * 6 + 46);
         // The number of levels offered is the unlock count that saveRecord raises, taken from
         // settings[3] when settings[2] is non-zero and from settings[0] otherwise.
         drawTextList(g, levelLabels, stageChoice, 0, settings[2] != 0 ? settings[3] : settings[0], panelY + 23);
      } else if (inSoundMenu) {
         drawPanel(g, slideX, panelY, (smallFont.getHeight() + 1 << 1) + 46);
         drawTextList(g, settings[1] == 1 ? soundOnLabel : soundOffLabel, soundSelection, 0, 2, panelY + 23 + (smallFont.getHeight() + 1) / 2);
      } else if (inMenu) {
         if (screenState == 3) {
            drawPanel(g, slideX, panelY, (smallFont.getHeight() + 1) * 6 + 46);
            // After a game over the first entry is skipped, so the list is one row shorter and
            // shifted down half a row.
            drawTextList(g, menuPauseLabels, menuSelection, gameOver ? 1 : 0, gameOver ? mainMenuLabels.length - 1 : mainMenuLabels.length, panelY - 10 + 23 + (gameOver ? (smallFont.getHeight() + 1) / 2 : 0));
         } else {
            drawPanel(g, slideX, panelY, (smallFont.getHeight() + 1) * 6 + 46);
            drawTextList(g, menuPauseLabels, menuSelection, 0, mainMenuLabels.length, panelY - 10 + 23);
         }
      } else if (titleMenuOpen && screenState == 2) {
         g.setClip(0, 0, 240, 320);
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.drawImage(uiImages[0], 0, 0, 0);
         for (int i = 0; i < 7; i++) {
            // Item 6 skips one image index. Highlighted images sit 8 indices after the normal
            // ones. menuSelection is 1-based.
            if (i == 6)
               g.drawImage(uiImages[3 + i + 1], 95, 97 + (smallFont.getHeight() - 5) * i, 0x10 | 4);
            else
               g.drawImage(uiImages[3 + i], 95, 97 + (smallFont.getHeight() - 5) * i, 0x10 | 4);
            if (i == menuSelection - 1) {
               // three-frame cursor animation
               if (uiAnimFrame % 3 == 0) {
                  g.drawImage(uiImages[2], 83 + highlightX, 97 + (smallFont.getHeight() - 5) * i, 8 | 0x10);
               } else if (uiAnimFrame % 3 == 1) {
                  g.drawImage(uiImages[28], 83 + highlightX, 97 + (smallFont.getHeight() - 5) * i, 8 | 0x10);
               } else if (uiAnimFrame % 3 == 2) {
                  g.drawImage(uiImages[29], 83 + highlightX, 97 + (smallFont.getHeight() - 5) * i, 8 | 0x10);
               }
               if (i == 6)
                  g.drawImage(uiImages[3 + i + 8 + 1], 95, 97 + (smallFont.getHeight() - 5) * i, 0x10 | 4);
               else
                  g.drawImage(uiImages[3 + i + 8], 95, 97 + (smallFont.getHeight() - 5) * i, 0x10 | 4);
            }
         }

      }
   }

   static int deathTimer2 = 0;
   // base indices into the sprite table
   static int effectSpriteBase = 63;

	static int fieldMarginX = 15;
	static int[] barColors = { (0xC0 << 16) | (0x00 << 8) | 0x00, // dark red
			0xFF0000, // bright red
			(0xFF << 16) | (0x66 << 8) | 0x66, // light red
			0xFF0000, // bright red
			(0xC0 << 16) | (0x00 << 8) | 0x00, // dark red
			(0xC0 << 16) | (0x00 << 8) | 0x00, // dark red
			(0x92 << 16) | (0x02 << 8) | 0x02 // deep red
	};

	// current layer buffer index
	private byte layerBufferIndex = 0;
	byte[] mapTiles = null;

	protected void drawTextList(Graphics g, String texts[],
			int selectedIndex, int startIndex, int maxVisible, int baseY) {
		g.setColor(0xFFFFFF);
		int y = baseY;
		// the list is only drawn while no slide transition is running
		if (slideX == 0 && slideDelta == 0) {
			for (int i = startIndex, displayIndex = 0; i < startIndex + maxVisible
					&& i < texts.length; i++, displayIndex++, y += 22) {
				if (displayIndex == selectedIndex - startIndex) {
					g.drawImage(sprites[effectSpriteBase + 4], 55, y + 2,
							Graphics.TOP | Graphics.RIGHT);
				}
				// The sound menu shows entries without numbering and slightly further left.
				if (!inSoundMenu)
					g.drawString(String.valueOf(displayIndex + 1), 58, y,
							Graphics.TOP | Graphics.LEFT);
				if (!inSoundMenu)
					g.drawString(".  " + texts[i],
							69, y, Graphics.TOP | Graphics.LEFT);
				else
					g.drawString("" + texts[i], 63, y, Graphics.TOP
							| Graphics.LEFT);
			}
		}
	}

	public void drawPanel(Graphics g, int bottomY, int panelHeight,
			int borderColor, int shadowColor, int bodyColor,
			int highlightColor) {

		g.setClip(0, 0, 240, 320);

		// Fill order matters: each inner rectangle overdraws the previous one, leaving a 2px
		// border and a shadow offset by 4px.
		g.setColor(borderColor);
		g.fillRect(0, bottomY - panelHeight, SCREEN_WIDTH, panelHeight);

		g.setColor(shadowColor);
		g.fillRect(4, bottomY - panelHeight + 4, 171, panelHeight - 5);

		g.setColor(bodyColor);
		g.fillRect(2, bottomY - panelHeight + 2, 171, panelHeight - 5);

		g.setColor(highlightColor);
		g.fillRect(3, bottomY - panelHeight + 3, 169, panelHeight - 7);
	}

	private void drawStage(Graphics g, int level) {
		// Levels above 11 show the full summary. Levels below 1 draw nothing.
		if (level > 11)
			level = 11;
		if (level >= 1) {
			g.setColor(0x000000);
			g.setClip(0, 0, 240, 320);
			g.fillRect(0, 0, 240, 320);
			resultShown = true;

			// Cases fall through on purpose: a higher level also draws every line of the lower
			// levels, so raising the level reveals the summary one line at a time. Level 1 only
			// clears the screen and draws the two headers below.
			switch (level) {
				case 1:
					break;
				case 11:
					drawNumber(g, 129 + fieldMarginX, 167,
							player.score);
					//$FALL-THROUGH$
				case 10:
					drawOutlinedText(g, 32 - fieldMarginX, 162, Res.getString(43) + " : ",
							(0xFF << 16) | (0x20 << 8) | 0x00, (0x79 << 16) | (0x33 << 8) | 0x11);
					//$FALL-THROUGH$
				case 9:
					drawNumber(g, 129 + fieldMarginX, 146, scoreBeforeBonus);
					//$FALL-THROUGH$
				case 8:
					drawOutlinedText(g, 32 - fieldMarginX, 140, Res.getString(44) + " : ",
							(0x6F << 16) | (0xFF << 8) | 0x6C, (0x03 << 16) | (0x83 << 8) | 0x00);
					//$FALL-THROUGH$
				case 7:
					drawOutlinedText(g, 75 + fieldMarginX, 120, "=",
							(0x6F << 16) | (0xFF << 8) | 0x6C, (0x03 << 16) | (0x83 << 8) | 0x00);
					drawNumber(g, 129 + fieldMarginX, 125, energyBonus);
					//$FALL-THROUGH$
				case 6:
					drawMeter(g);
					//$FALL-THROUGH$
				case 5:
					drawOutlinedText(g, 32 - fieldMarginX, 105, Res.getString(45),
							(0x6F << 16) | (0xFF << 8) | 0x6C, (0x03 << 16) | (0x83 << 8) | 0x00);
					//$FALL-THROUGH$
				case 4:
					drawOutlinedText(g, 75 + fieldMarginX, 85, "=",
							(0x6F << 16) | (0xFF << 8) | 0x6C, (0x03 << 16) | (0x83 << 8) | 0x00);
					drawNumber(g, 129 + fieldMarginX, 92, killRateBonus);
					//$FALL-THROUGH$
				case 3:
					drawNumber(g, 115 + fieldMarginX, 74, killRate);
					g.drawImage(sprites[0], 129 + fieldMarginX, 72, 0);
					//$FALL-THROUGH$
				case 2:
					drawOutlinedText(g, 32 - fieldMarginX, 70, Res.getString(46),
							(0x6F << 16) | (0xFF << 8) | 0x6C, (0x03 << 16) | (0x83 << 8) | 0x00);
					break;
				default:
					return;
			}

			drawOutlinedText(g,
					(SCREEN_WIDTH - smallFont.stringWidth(Res.getString(47) + dialogIndex2 + Res.getString(48)))
							/ 2,
					34, Res.getString(47) + dialogIndex2 + Res.getString(48),
					(0xFC << 16) | (0xFC << 8) | 0xFC, 0xFE);
			drawOutlinedText(g, (SCREEN_WIDTH - smallFont.stringWidth(Res.getString(49))) / 2,
					8, Res.getString(49), (0xFC << 16) | (0xFC << 8) | 0xFC, 0xFE);
		}
	}

	private void drawMeter(Graphics g) {
		// Negative power is clamped and written back to the player, not only for drawing.
		if (player.energy < 0)
			player.energy = 0;
		g.drawImage(sprites[effectSpriteBase + 5], 77 + fieldMarginX, 107, 0);
		g.setColor(0x06FF00);
		// The meter is 58px in total: power 10 gives 30px of green and 28px of brown.
		g.fillRect(80 + fieldMarginX + 2, 110, player.energy * 3, 2);
		g.setColor(0x804834);
		g.fillRect(80 + player.energy * 3 + fieldMarginX + 2,
				110, 58 - player.energy * 3, 2);
	}

	private void drawOutlinedText(Graphics g, int x, int y, String s,
			int textColor, int outlineColor) {
		// Four copies offset by 1px form the outline. The text must be drawn last to stay on top.
		g.setColor(outlineColor);
		g.drawString(s, x - 1, y, 0);
		g.drawString(s, x + 1, y, 0);
		g.drawString(s, x, y + 1, 0);
		g.drawString(s, x, y - 1, 0);
		g.setColor(textColor);
		g.drawString(s, x, y, 0);
	}

	private void drawNumber(Graphics g, int x, int y, int num) {
		int remaining = num;
		for (drawLoopIndex = 0; drawLoopIndex < 7; drawLoopIndex++) {
			// Digits are drawn right to left in 8px cells, at most 7. 347 puts 7 at x, 4 at x-8
			// and 3 at x-16. A value of 0 still shows one zero glyph.
			if (remaining == 0) {
				if (drawLoopIndex == 0) {
					drawClipped(g, x, y, sprites[effectSpriteBase + 12], 72, 0,
							8, 7);
				}
				return;
			} else {
				// Digit d from 1 to 9 sits at 8*(d-1) in the strip and zero sits at 72, so 5 reads
				// from x 32.
				if (remaining % 10 != 0)
					drawClipped(g, x - (8 * drawLoopIndex), y,
							sprites[effectSpriteBase + 12],
							(8 * (remaining % 10)) - 8, 0, 8, 7);
				else
					drawClipped(g, x - (8 * drawLoopIndex), y,
							sprites[effectSpriteBase + 12], 72, 0, 8, 7);
			}
			remaining /= 10;
		}
		g.setClip(0, 0, 240, 320);
		g.drawImage(uiImages[1], 0, 0, 0);
		g.drawRegion(uiImages[1], 0, 0, uiImages[1].getWidth(),
				uiImages[1].getHeight(), 3, 0, screenBottom
						- uiImages[1].getHeight(), 0);
	}

	private void drawTitle(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		if (titleCornerImage != null)
			g.drawImage(titleCornerImage, 10, 10, Graphics.TOP
					| Graphics.LEFT);
		if (background != null)
			g.drawImage(background, 88, 97,
					Graphics.TOP | Graphics.HCENTER);
		if (spriteCount == 0) {
			// Only the first six barColors rows form the 6px bar. The 101px outline bounds
			// barWidth.
			for (int i = 0; i < 6; i++) {
				g.setColor(barColors[i]);
				g.drawLine(39, 177 + i, 39 + barWidth, 177 + i);
			}
			g.setColor(62, 2, 10);
			g.drawRoundRect(39, 176, 101, 7, 7, 5);
		}
		g.setColor(0, 0, 0);
		g.drawString(Res.getString(50), 88, 172,
				Graphics.BOTTOM | Graphics.HCENTER);
	}

	private void drawBackground(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 240, 320);
		// backgrounds has a single slot, so only languageIndex 0 draws here.
		g.drawImage(backgrounds[languageIndex], 0, 0,
				Graphics.TOP | Graphics.LEFT);
	}

	private void buildLayer(int n) {

		if (mapTiles == null) {
			mapTiles = loadMapData();
		}

		try
		{
		
		if (stageId < 4) {
			// Three consecutive n share one buffer, ((n-1)/3) % 9, so n = 4, 5 and 6 all paint
			// buffer 1 and later sheets overdraw earlier ones. Below stage 4 the third pass (n % 3
			// == 0) draws nothing.
			if (n % 3 == 1) {
				layerBufferIndex = (byte) (((n - 1) / 3) % 9);
				for (int h = 2; h >= 0; h--) {
					for (int g = 10; g >= 0; g--) {
						// Each map row holds 11 tile bytes (11 x 16px = 176px). For n = 1 this
						// reads rows 98 to 100, bytes 1078 to 1110. A tile byte picks column temp
						// % 12 and row temp / 12 of the sheet.
						byte temp = mapTiles[(h + (98 - 3 * ((n - 1) / 3))) * 11 + g];
						drawClipped(bufferGraphics[layerBufferIndex], g * 16, h * 16,
								sprites[part1Start], 16 * (temp % 12), 16
										* (temp / 12), 16, 16);
					}
				}
				return;
			} else if (n % 3 == 2) {
				layerBufferIndex = (byte) (((n - 1) / 3) % 9);
				for (int h = 2; h >= 0; h--) {
					for (int g = 10; g >= 0; g--) {
						// For n % 3 == 2, (n-2)/3 equals (n-1)/3, so the buffer and the row block
						// match the first pass of the same group.
						byte temp = mapTiles[(h + (105 - 3 * ((n - 2) / 3))) * 11 + g];
						drawClipped(bufferGraphics[layerBufferIndex], g * 16, h * 16,
								sprites[part2Start], 16 * (temp % 8), 16
										* (temp / 8), 16, 16);
					}
				}
				return;
			}
		} else {
			if (n % 3 == 1) {
				layerBufferIndex = (byte) (((n - 1) / 3) % 9);
				for (int h = 2; h >= 0; h--) {
					for (int g = 10; g >= 0; g--) {
						byte temp = mapTiles[(h + (88 - 3 * ((n - 1) / 3))) * 11 + g];
						drawClipped(bufferGraphics[layerBufferIndex], g * 16, h * 16,
								sprites[part4Start], 16 * (temp % 16), 16
										* (temp / 16), 16, 16);
					}
				}
				return;
			} else if (n % 3 == 2) {
				layerBufferIndex = (byte) (((n - 1) / 3) % 9);
				for (int h = 2; h >= 0; h--) {
					for (int g = 10; g >= 0; g--) {
						byte temp = mapTiles[(h + (127 - 3 * ((n - 2) / 3))) * 11 + g];
						drawClipped(bufferGraphics[layerBufferIndex], g * 16, h * 16,
								sprites[part5Start], 16 * (temp % 14), 16
										* (temp / 14), 16, 16);
					}
				}
				return;
			} else if (n % 3 == 0) {
				layerBufferIndex = (byte) (((n - 1) / 3) % 9);
				for (int h = 2; h >= 0; h--) {
					for (int g = 10; g >= 0; g--) {
						byte temp = mapTiles[(h + (127 - 3 * ((n - 3) / 3))) * 11 + g];
						drawClipped(bufferGraphics[layerBufferIndex], g * 16, h * 16,
								sprites[part6Start], 16 * (temp % 10), 16
										* (temp / 10), 16, 16);
					}
				}
				return;
			}
		}
	}
	catch( Exception e)
	{
		// Any failure drops the map data, so the next call loads it again through loadMapData.
		mapTiles = null;
	}
	}

	private void drawLayers(Graphics g) {
		g.setColor(0x000000);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);

		// With an inactive player the dash blink and the wide sprite set are switched off before
		// drawing.
		if (!player.active) {
			dashActive = false;
			animating = false;
		}
		{
			// While dashing, layers are hidden on 8 of every 16 frames, which makes the field
			// blink.
			if (dashActive
					&& (dashFrame % 16 == 0 || dashFrame % 16 == 1
							|| dashFrame % 16 == 4 || dashFrame % 16 == 5 || dashFrame % 16 == 6 || dashFrame % 16 == 7 || dashFrame % 16 == 10 || dashFrame % 16 == 11)) {
				// blinking: nothing is drawn on these frames
			} else
				for (drawLoopIndex = 8; drawLoopIndex >= 0; drawLoopIndex--) { // draw the 9 buffered layers

					// Buffers form a ring of nine 48px strips (3 tile rows of 16px). The one
					// buildLayer last wrote (index layerBufferIndex) lands in slot 0 at the top. With
					// layerBufferIndex 2, buffer 3 goes to slot 8 and buffer 8 to slot 3 (144px down).
					g.drawImage(bufferImages[drawLoopIndex], 0,
							layerScrollY - 80 + (9 - drawLoopIndex + layerBufferIndex)
									% 9 * 48 + 12, 0);

				}

		}

	}

	private void drawPlayer(Graphics g) {
		if (graceActive) {

			// Blink pattern: shown below 82, then hidden and shown in 3-frame steps, shown again
			// from 97. The flag clears once the timer reaches 100.
			if (graceTimer < 82) {
				g.drawImage(sprites[38],
						player.x - 19, player.y - 18, 0);
			} else if (graceTimer < 85) {
				;
			} else if (graceTimer < 88) {
				g.drawImage(sprites[38],
						player.x - 19, player.y - 18, 0);
			} else if (graceTimer < 91) {
				;
			} else if (graceTimer < 94) {
				g.drawImage(sprites[38],
						player.x - 19, player.y - 18, 0);
			} else if (graceTimer < 97) {
				;
			} else {
				g.drawImage(sprites[38],
						player.x - 19, player.y - 18, 0);
			}
			if (graceTimer >= 100) {
				graceActive = false;
			}
			graceTimer++;
		}
		int anim = 0;

		if (animating) {
			anim = 8;
		} else {
			anim = 0;
		}
		// The frame advances once per call and once more while moving without fire, so movement
		// animates twice as fast. It always wraps at 12.
		shipAnimFrame++;
		if (shipAnimFrame >= 12) {
			shipAnimFrame = 0;
		}
		// Each attack sprite is held for 2 steps. After 12 steps drawing falls back to the
		// movement sprites.
		if (animating && attackStep < 12 && isPlayerVisible()) {
			if (attackStep >= 0 && attackStep < 2) {
				g.drawImage(sprites[4],
						player.x - 16, player.y - 16, 0);
			} else if (attackStep >= 2 && attackStep < 4) {
				g.drawImage(sprites[5],
						player.x - 16, player.y - 16, 0);
			} else if (attackStep >= 4 && attackStep < 6) {
				g.drawImage(sprites[6],
						player.x - 16, player.y - 16, 0);
			} else if (attackStep >= 6 && attackStep < 8) {
				g.drawImage(sprites[7],
						player.x - 16, player.y - 16, 0);
			} else if (attackStep >= 8 && attackStep < 10) {
				g.drawImage(sprites[8],
						player.x - 16, player.y - 16, 0);
			} else if (attackStep >= 10 && attackStep < 12) {
				g.drawImage(sprites[10],
						player.x - 16 - 3, player.y - 16, 0);
				g.drawImage(sprites[57 + (shipAnimFrame % 4) % 2],
						player.x - 16 - 3 + 14, player.y - 16 + 22, 0);
			}
			attackStep++;
		} else {

			if (leftHeld && isPlayerVisible()) {
				if (!approachingBoss) {
					shipAnimFrame++;
					if (shipAnimFrame >= 12) {
						shipAnimFrame = 0;
					}
				}
				g.drawImage(sprites[1 + anim],
						player.x - (anim == 8 ? 16 + 4 : 16),
						player.y - 16, 0);
				if (animating) {
					g.drawImage(sprites[59 + (shipAnimFrame % 4 % 2)],
							player.x - (16 + 4) + 11, player.y - 16 + 23, 0);
				} else {
					g.drawImage(sprites[59 + (shipAnimFrame % 4 % 2)],
							player.x - 16 + 8, player.y - 16 + 22, 0);
				}
			} else if ((upHeld || downHeld) && isPlayerVisible()) {
				if (!approachingBoss) {
					shipAnimFrame++;
					if (shipAnimFrame >= 12) {
						shipAnimFrame = 0;
					}
				}
				g.drawImage(sprites[2 + anim],
						player.x - (anim == 8 ? 16 + 4 : 16),
						player.y - 16, 0);
				if (animating) {
					g.drawImage(sprites[57 + (shipAnimFrame % 4 % 2)],
							player.x - (16 + 4) + 14, player.y - 16 + 22, 0);
				} else {
					g.drawImage(sprites[57 + (shipAnimFrame % 4 % 2)],
							player.x - 16 + 10, player.y - 16 + 23, 0);
				}
			} else if (rightHeld && isPlayerVisible()) {
				if (!approachingBoss) {
					shipAnimFrame++;
					if (shipAnimFrame >= 12) {
						shipAnimFrame = 0;
					}
				}
				g.drawImage(sprites[3 + anim],
						player.x - (anim == 8 ? 16 + 4 : 16),
						player.y - 16, 0);
				if (animating) {
					g.drawImage(sprites[61 + (shipAnimFrame % 4 % 2)],
							player.x - (16 + 4) + 18, player.y - 16 + 22, 0);
				} else {
					g.drawImage(sprites[61 + (shipAnimFrame % 4 % 2)],
							player.x - 16 + 11, player.y - 16 + 21, 0);
				}
			} else if (isPlayerVisible()) { // normal player rendering
				g.drawImage(sprites[2 + anim],
						player.x - (anim == 8 ? 16 + 4 : 16),
						player.y - 16, 0);

				if (animating) {
					g.drawImage(sprites[57 + (shipAnimFrame % 4 % 2)],
							player.x - (16 + 4) + 14, player.y - 16 + 22, 0);
				} else {
					g.drawImage(sprites[57 + (shipAnimFrame % 4 % 2)],
							player.x - 16 + 10, player.y - 16 + 23, 0);
				}
			}
		}
		if (blockedFlag) {
			// The timer counts 0 to 23, then is set to -1 so the increment below leaves 0 for the
			// next run.
			if (effectTimer > 22) {
				blockedFlag = false;
				effectTimer = -1;
			}
			effectTimer++;
		}

		if (dashActive && dashFrame < 0) {
			if (dashFrame == -8 || dashFrame == -7 || dashFrame == -4
					|| dashFrame == -3) {
				g.drawImage(sprites[30], player.x - 16 + 6, player.y - 16 + 7,
						0);
			} else {
				g.drawImage(sprites[30 + 1], player.x - 16 + 1, player.y - 16
						+ 3, 0);
			}
		}
		if (powerUpGained && (player.levelEffect)) {

			// The effect runs for 13 frames, about 2 per sprite. Range ends overlap, so boundary
			// frames draw two sprites.
			if (player.effectFrame <= 1 * 12) {

				if (0 <= player.effectFrame && player.effectFrame <= 1 * 2)
					g.drawImage(sprites[39],
							player.x - 1 - 16, player.y - 16, 0);
				if (2 * 2 <= player.effectFrame && player.effectFrame <= 2 * 3)
					g.drawImage(sprites[39],
							player.x - 1 - 16, player.y - 16, 0);
				if (2 * 3 <= player.effectFrame && player.effectFrame <= 2 * 4)
					g.drawImage(sprites[40],
							player.x - 1 - 16, player.y - 16, 0);
				if (2 * 4 <= player.effectFrame && player.effectFrame <= 2 * 5)
					g.drawImage(sprites[41],
							player.x - 1 - 16, player.y - 16, 0);
				if (2 * 5 <= player.effectFrame && player.effectFrame <= 2 * 6)
					g.drawImage(sprites[42],
							player.x - 1 - 16, player.y - 16, 0);
			} else {
				player.levelEffect = false;

				powerUpGained = false;
			}

			player.effectFrame++;

		} else if (player.levelEffect) {
			if (player.effectFrame <= 1 * 12) {
				if (0 <= player.effectFrame && player.effectFrame <= 1 * 2)
					g.drawImage(
							sprites[43],
							player.x - 1 - 16, player.y - 16, 0);
				if (2 * 1 <= player.effectFrame && player.effectFrame <= 2 * 2)
					g.drawImage(
							sprites[44],
							player.x - 1 - 16, player.y - 16, 0);
				if (2 * 2 <= player.effectFrame && player.effectFrame <= 2 * 3)
					g.drawImage(
							sprites[45],
							player.x - 1 - 16, player.y - 16, 0);
				if (2 * 3 <= player.effectFrame && player.effectFrame <= 2 * 4)
					g.drawImage(
							sprites[46],
							player.x - 16, player.y - 16, 0);
				if (2 * 5 <= player.effectFrame && player.effectFrame <= 2 * 6)
					g.drawImage(
							sprites[46],
							player.x - 16, player.y - 16, 0);
			} else {

				player.levelEffect = false;
			}

			player.effectFrame++;
		}

		if (player.dying) { // dead wait
			player.deathTimer++;
			// The death timer keeps counting in the menu, but game over is held back until the
			// menu closes. By then it may trigger at once.
			if (player.deathTimer >= 35 && !inMenu) {
				player.active = false;
				gameOver = true;
			}
		}

		if (player.itemCollected) { // self item get
			g.drawImage(
					sprites[effectSpriteBase + 16 + player.itemFrame / 2],
					player.x + player.itemOffsetX - 8, player.y + player.itemOffsetY - 8, 0);
			player.itemFrame++;
			if (player.itemFrame > 7) {
				player.itemCollected = false;
				player.itemFrame = 0;
			}
		}

	}

	private void drawWings(Graphics g) {
		wingLevel = bannerTimer;
		// Past 15 the outermost level cycles through 15, 13 and 14 with the timer, so the tips
		// jitter. Level never exceeds 15.
		if (wingLevel > 15 && wingLevel % 3 == 0)
			wingLevel = 15;
		if (wingLevel > 15 && wingLevel % 3 == 1)
			wingLevel = 13;
		if (wingLevel > 15 && wingLevel % 3 == 2)
			wingLevel = 14;
		// Wing pairs step down by 3 levels. Each level is 6px higher and 1px further out on each
		// side. bannerTimer 9 draws levels 9, 6, 3 and 0.
		while (wingLevel >= 0) {
			g.drawImage(sprites[wingFrame(wingLevel)], player.x - 7 - wingLevel - 10,
					player.y - 31 - wingLevel * 6, 0);
			g.drawImage(sprites[wingFrame(wingLevel)], player.x + 7 + wingLevel - 10,
					player.y - 31 - wingLevel * 6, 0);
			wingLevel -= 3;
		}
		bannerTimer++;
		// The wings stop after 51 frames and the timer resets for the next use.
		if (bannerTimer > 50) {
			chargeAttackActive = false;
			bannerTimer = 0;
		}
	}

	/**
	 * Level 0 to 2 uses sprite 21. 3 to 7 alternates 22 and 23, 8 to 12 alternates 24 and 25, and
	 * 13 to 15 alternates 26 and 27, using the timer parity. drawWings passes at most 15.
	 */
	private int wingFrame(int n) {
		if (n <= 2)
			return 21;
		if (n <= 7) {
			if (bannerTimer % 2 == 0)
				return 22;
			else
				return 23;
		}
		if (n <= 3 * 4) {
			if (bannerTimer % 2 == 0)
				return 24;
			else
				return 25;
		}
		if (n <= 3 * 5) {
			if (bannerTimer % 2 == 0)
				return 26;
			else
				return 27;
		}
		return 0;
	}

	/**
	 * Ranges: 0 to 3, 4 to 8, 9 to 13, 14 to 18. Anything larger returns 0.
	 */
	private int pickSprite(int beamStep) {
		if (beamStep <= 3)
			return effectSpriteBase + 24;
		if (beamStep <= 8)
			return effectSpriteBase + 24 + 1;
		if (beamStep <= 13)
			return effectSpriteBase + 24 + 2;
		if (beamStep <= 18)
			return effectSpriteBase + 24 + 3;
		return 0;
	}

	private void drawPlayerShots(Graphics g) {
		// bulletSprites must hold at least 25 entries.
		for (drawLoopIndex = 0; drawLoopIndex < 25; drawLoopIndex++) {
			if (bulletSprites[drawLoopIndex].active) {
				// kind % 3 selects the frame set and its half-size (4, 8 or 14px), so the image is
				// centred on x, y.
				switch (bulletSprites[drawLoopIndex].kind % 3) {
					case 0:
						drawWeaponFrame(g, 12,
								bulletSprites[drawLoopIndex].direction,
								bulletSprites[drawLoopIndex].x - 4,
								bulletSprites[drawLoopIndex].y - 4);
						break;
					case 1:
						drawWeaponFrame(g, 15,
								bulletSprites[drawLoopIndex].direction,
								bulletSprites[drawLoopIndex].x - 8,
								bulletSprites[drawLoopIndex].y - 8);
						break;
					case 2:
						drawWeaponFrame(g, 18,
								bulletSprites[drawLoopIndex].direction,
								bulletSprites[drawLoopIndex].x - 14,
								bulletSprites[drawLoopIndex].y - 14);
						break;
				}
			}
		}
	}
	
	private void drawStack( Graphics g )
	{
		shieldSegment = shieldTimer;
		// Each counter unit is 9px. The first piece is clipped to counter*9 px of height, and the
		// rest follows in 3-unit (27px) segments.
		drawClipped(g, player.x-16, player.y-(shieldSegment)*9-9, sprites[28], 0, 0, 32, shieldSegment*9);
		
		if (shieldSegment > 12/4) {
			shieldSegment -= 12/4;
			while (shieldSegment > 12/4) {
				g.drawImage(sprites[29], player.x-16,
						player.y-(shieldSegment)*9-9, 0);
				shieldSegment -= 12/4;
			}
			drawClipped(g, player.x-16, player.y-(shieldSegment)*9-9, sprites[29], 0, 0, 32, shieldSegment*9);
		
		}
	}
	
	private void drawColumn(Graphics g) {
		
		// Eight 27px segments stacked upward, the whole column lifted by 27 + shieldTimer*9 px.
		for (shieldSegment = 0; shieldSegment < 8; shieldSegment++) {
			g.drawImage(sprites[29], columnX-16,
					columnY-(shieldSegment)*27-(3) * 9 - shieldTimer*9, 0);
			
		}
	}


    private int dashRayFrame = 0;

    // -------------------------------------------------------------------------
    // Intro animation: 36 frames around the player, alternating sprites each frame
    // -------------------------------------------------------------------------
    private void drawDashRays(Graphics g) {
        // Once the counter reaches 36 it is not advanced again, so every later call returns here
        // until dashFrame is reset. Frame 0 draws nothing and only advances the counter.
        if (dashFrame >= 36) {
            // animation complete
            dashActive = false;
            animating = false;
            return;
        }
        if (dashFrame > 0) {
            // This is 1 on odd frames and 0 on even ones, which selects one sprite of each
            // adjacent pair.
            dashRayFrame = dashFrame % 2;

            // row of four sprites level with the player
            for (int i = 0; i < 4; i++) {
                // Within this branch dashFrame is 1..35, so only the last frame, 35, uses the
                // fixed sprites 34 and 37. Frames 1-34 alternate between the pairs 32/33 and
                // 35/36.
                if (dashFrame != 0 && dashFrame != 35) {
                    // Sprites sit 72px apart with 46px extra after the second one, leaving a gap
                    // at the player. The x offsets are -168, -96, +22 and +94.
                    g.drawImage(sprites[32 + dashRayFrame], player.x - 168 + 72 * i + (i >= 2 ? 46 : 0), player.y - 14, 0);
                } else {
                    g.drawImage(sprites[34], player.x - 168 + 72 * i + (i >= 2 ? 46 : 0), player.y - 14, 0);
                }
            }

            // vertical column and two diagonals through the player
            for (int i = 0; i < 6; i++) {
                if (dashFrame != 0 && dashFrame != 35) {
                    // Transform 5 is Sprite.TRANS_ROT90, which turns the sprite upright. The y
                    // offsets run -238, -166, -94, +18, +90 and +162, skipping the player.
                    g.drawRegion(sprites[32 + dashRayFrame], 0, 0, sprites[32 + dashRayFrame].getWidth(), sprites[32 + dashRayFrame].getHeight(), 5, player.x - 9, player.y - 236 + 72 * i + (i >= 3 ? 38 : -2), 0);
                    // This diagonal runs down-right from (-168, -168) relative to the player in
                    // 48px steps, with 36px extra from i = 3 on.
                    g.drawImage(sprites[35 + dashRayFrame], player.x - 184 + 16 + 48 * i + (i >= 3 ? 36 : 0), player.y - 180 + 12 + 48 * i + (i >= 3 ? 36 : 0), 0);
                    // Transform 2 is Sprite.TRANS_MIRROR. This diagonal starts 108px below the
                    // player and climbs 48px per step, with 36px extra from i = 3 on.
                    g.drawRegion(sprites[35 + dashRayFrame], 0, 0, sprites[35 + dashRayFrame].getWidth(), sprites[35 + dashRayFrame].getHeight(), 2, player.x - 184 + 16 + 48 * i + (i >= 3 ? 37 : 0), player.y + 124 - 16 - 48 * i - (i >= 3 ? 36 : 0), 0);
                } else {
                    g.drawRegion(sprites[34], 0, 0, sprites[34].getWidth(), sprites[34].getHeight(), 5, player.x - 9, player.y - 236 + 72 * i + (i >= 3 ? 38 : -2), 0);
                    g.drawImage(sprites[37], player.x - 184 + 16 + 48 * i + (i >= 3 ? 36 : 0), player.y - 180 + 12 + 48 * i + (i >= 3 ? 36 : 0), 0);
                    g.drawRegion(sprites[37], 0, 0, sprites[37].getWidth(), sprites[37].getHeight(), 2, player.x - 184 + 16 + 48 * i + (i >= 3 ? 37 : 0), player.y + 124 - 16 - 48 * i - (i >= 3 ? 36 : 0), 0);
                }
            }
        }
        dashFrame++;
    }

    // Four-frame small effect at the current actor
    private void drawSpark(Graphics g, int dx, int dy) {

        // Adjacent ranges share their end frames, so frames 1, 2 and 3 draw two sprites, the later
        // one on top. Frames outside 0..4 draw nothing.
        if (0 <= actors[drawLoopIndex].frame && actors[drawLoopIndex].frame <= 1) {
            // While scrolling, the sprite starts 2px higher and sinks 1px per frame. For example,
            // frame 3 gives y - 7 instead of y - 8.
            g.drawImage(sprites[47], actors[drawLoopIndex].x - 10 + dx, scrolling ? (actors[drawLoopIndex].y - 10 + dy + actors[drawLoopIndex].frame) : (actors[drawLoopIndex].y - 8 + dy), 0);
        }
        if (1 <= actors[drawLoopIndex].frame && actors[drawLoopIndex].frame <= 2) {
            g.drawImage(sprites[48], actors[drawLoopIndex].x - 10 + dx, scrolling ? (actors[drawLoopIndex].y - 10 + dy + actors[drawLoopIndex].frame) : (actors[drawLoopIndex].y - 8 + dy), 0);
        }
        if (2 <= actors[drawLoopIndex].frame && actors[drawLoopIndex].frame <= 3) {
            g.drawImage(sprites[49], actors[drawLoopIndex].x - 10 + dx, scrolling ? (actors[drawLoopIndex].y - 10 + dy + actors[drawLoopIndex].frame) : (actors[drawLoopIndex].y - 8 + dy), 0);
        }
        if (3 <= actors[drawLoopIndex].frame && actors[drawLoopIndex].frame <= 4) {
            g.drawImage(sprites[50], actors[drawLoopIndex].x - 10 + dx, scrolling ? (actors[drawLoopIndex].y - 10 + dy + actors[drawLoopIndex].frame) : (actors[drawLoopIndex].y - 8 + dy), 0);
        }
    }

    // Six-frame large effect at the current actor
    private void drawEnemyBlast(Graphics g, int dx, int dy) {

        // Six sprites cover frames 0..12 at two frames each, so frames 2, 4, 6, 8 and 10 draw two
        // sprites. While scrolling, the image drifts down 1px per frame.
        if (0 <= actors[drawLoopIndex].frame && actors[drawLoopIndex].frame <= 2) {
            g.drawImage(sprites[51], actors[drawLoopIndex].x - 16 + dx, scrolling ? (actors[drawLoopIndex].y - 16 + dy + actors[drawLoopIndex].frame) : (actors[drawLoopIndex].y - 16 + dy), 0);
        }
        if (2 <= actors[drawLoopIndex].frame && actors[drawLoopIndex].frame <= 4) {
            g.drawImage(sprites[52], actors[drawLoopIndex].x - 16 + dx, scrolling ? (actors[drawLoopIndex].y - 16 + dy + actors[drawLoopIndex].frame) : (actors[drawLoopIndex].y - 16 + dy), 0);
        }
        if (4 <= actors[drawLoopIndex].frame && actors[drawLoopIndex].frame <= 6) {
            g.drawImage(sprites[53], actors[drawLoopIndex].x - 16 + dx, scrolling ? (actors[drawLoopIndex].y - 16 + dy + actors[drawLoopIndex].frame) : (actors[drawLoopIndex].y - 16 + dy), 0);
        }
        if (6 <= actors[drawLoopIndex].frame && actors[drawLoopIndex].frame <= 8) {
            g.drawImage(sprites[54], actors[drawLoopIndex].x - 16 + dx, scrolling ? (actors[drawLoopIndex].y - 16 + dy + actors[drawLoopIndex].frame) : (actors[drawLoopIndex].y - 16 + dy), 0);
        }
        if (8 <= actors[drawLoopIndex].frame && actors[drawLoopIndex].frame <= 10) {
            g.drawImage(sprites[55], actors[drawLoopIndex].x - 16 + dx, scrolling ? (actors[drawLoopIndex].y - 16 + dy + actors[drawLoopIndex].frame) : (actors[drawLoopIndex].y - 16 + dy), 0);
        }
        if (10 <= actors[drawLoopIndex].frame && actors[drawLoopIndex].frame <= 12) {
            g.drawImage(sprites[56], actors[drawLoopIndex].x - 16 + dx, scrolling ? (actors[drawLoopIndex].y - 16 + dy + actors[drawLoopIndex].frame) : (actors[drawLoopIndex].y - 16 + dy), 0);
        }
    }

    // Park a free particle at (current actor position + offset) with the given start delay and type
    private void spawnParticle(int dx, int dy, int delay, int type) {
        // The pool has 30 slots, and particles must hold that many non-null entries. When every
        // slot is active, the request is dropped without notice.
        for (int i = 0; i < 30; i++) {
            if (!particles[i].active) {
                particles[i].x = actors[drawLoopIndex].x + dx;
                particles[i].y = actors[drawLoopIndex].y + dy;
                particles[i].active = true;
                // A negative frame acts as a start delay: updateParticles counts it up to 0 before
                // anything is drawn.
                particles[i].frame = 0 - delay;
                particles[i].kind = type;
                return;
            }
        }
    }

    // Same pool, offset relative to player instead of the current actor
    private void spawnPlayerParticle(int dx, int dy, int delay, int type) {
        for (int i = 0; i < 30; i++) {
            if (!particles[i].active) {
                particles[i].x = player.x + dx;
                particles[i].y = player.y + dy;
                particles[i].active = true;
                particles[i].frame = 0 - delay;
                particles[i].kind = type;
                return;
            }
        }
    }

    // Advance and draw all active particles
    private void updateParticles(Graphics g) {
        // The loop uses the shared field drawLoopIndex as its index, so it is left at 30 afterwards.
        // drawSpark, drawEnemyBlast and spawnParticle read actors[drawLoopIndex] and must not run
        // until it is set again.
        for (drawLoopIndex = 0; drawLoopIndex < 30; drawLoopIndex++) {
            if (particles[drawLoopIndex].active) {
                if (scrolling) {
                    // Kinds 0-2 sink 1px per update while scrolling, including during their delay.
                    // Kinds 3 and above stay in place.
                    if (particles[drawLoopIndex].kind < 3) {
                        particles[drawLoopIndex].y++;
                    }
                }

                if (particles[drawLoopIndex].frame < 0) {
                    particles[drawLoopIndex].frame++;
                } else {
                    // types 1 and 3 use the small effect, all others the large one
                    if (particles[drawLoopIndex].kind != 1 && particles[drawLoopIndex].kind != 3) {

                        if (0 <= particles[drawLoopIndex].frame && particles[drawLoopIndex].frame <= 2) {
                            g.drawImage(sprites[51], particles[drawLoopIndex].x - 16, particles[drawLoopIndex].y - 16, 0);
                        }
                        if (2 <= particles[drawLoopIndex].frame && particles[drawLoopIndex].frame <= 4) {
                            g.drawImage(sprites[52], particles[drawLoopIndex].x - 16, particles[drawLoopIndex].y - 16, 0);
                        }
                        if (4 <= particles[drawLoopIndex].frame && particles[drawLoopIndex].frame <= 6) {
                            g.drawImage(sprites[53], particles[drawLoopIndex].x - 16, particles[drawLoopIndex].y - 16, 0);
                        }
                        if (6 <= particles[drawLoopIndex].frame && particles[drawLoopIndex].frame <= 8) {
                            g.drawImage(sprites[54], particles[drawLoopIndex].x - 16, particles[drawLoopIndex].y - 16, 0);
                        }
                        if (8 <= particles[drawLoopIndex].frame && particles[drawLoopIndex].frame <= 10) {
                            g.drawImage(sprites[55], particles[drawLoopIndex].x - 16, particles[drawLoopIndex].y - 16, 0);
                        }
                        if (10 <= particles[drawLoopIndex].frame && particles[drawLoopIndex].frame <= 12) {
                            g.drawImage(sprites[56], particles[drawLoopIndex].x - 16, particles[drawLoopIndex].y - 16, 0);
                        }
                    } else {

                        // The small effect is drawn 8px up-left here, but 10px in drawSpark. Here
                        // it spans 12 frames instead of 4.
                        if (0 <= particles[drawLoopIndex].frame && particles[drawLoopIndex].frame <= 3) {
                            g.drawImage(sprites[47], particles[drawLoopIndex].x - 8, particles[drawLoopIndex].y - 8, 0);
                        }
                        if (3 <= particles[drawLoopIndex].frame && particles[drawLoopIndex].frame <= 6) {
                            g.drawImage(sprites[48], particles[drawLoopIndex].x - 8, particles[drawLoopIndex].y - 8, 0);
                        }
                        if (6 <= particles[drawLoopIndex].frame && particles[drawLoopIndex].frame <= 9) {
                            g.drawImage(sprites[49], particles[drawLoopIndex].x - 8, particles[drawLoopIndex].y - 8, 0);
                        }
                        if (9 <= particles[drawLoopIndex].frame && particles[drawLoopIndex].frame <= 12) {
                            g.drawImage(sprites[50], particles[drawLoopIndex].x - 8, particles[drawLoopIndex].y - 8, 0);
                        }
                    }

                    particles[drawLoopIndex].frame++;

                    // Frames 0..12 are drawn, so a particle shows for 13 updates after its delay
                    // and then frees its slot.
                    if (particles[drawLoopIndex].frame > 12) {
                        particles[drawLoopIndex].active = false;
                    }
                }
            }
        }
    }

    private void drawFrame(Graphics g, int base, int t, int x, int y) {
        g.drawImage(sprites[base], x, y, 0);
    }

    private void drawBullet(Graphics g, int base, int s, int t) {

        // This draws sprites[base + t] for t 0..11 at enemies[drawLoopIndex], shifted up and left by
        // s. base + 11 must be a valid sprite index.
        if (0 <= t && t <= 11) {
            g.drawImage(sprites[base + t], enemies[drawLoopIndex].x - s, enemies[drawLoopIndex].y - s, 0);
        }
    }

    private void drawFrameIfValid(Graphics g, int base, int t, int x, int y) {

        // Any t outside 0..7 draws nothing. base + 7 must be a valid sprite index.
        if (0 <= t && t <= 7) {
            g.drawImage(sprites[base + t], x, y, 0);
        }
    }

    // Frames 2-7 are drawn 2px higher except for the set starting at part4Start + 13
    private void drawShipFrame(Graphics g, int base, int t, int x, int y) {

        // Any t outside 0..7 draws nothing.
        switch (t) {
            case 0:
                g.drawImage(sprites[base], x, y, 0);
                break;

            case 1:
                g.drawImage(sprites[base + 1], x, y, 0);
                break;

            case 2:
                // With part4Start at 154, this is the set starting at index 167.
                if (base == part4Start + 13) {
                    g.drawImage(sprites[base + 2], x, y, 0);
                } else {
                    g.drawImage(sprites[base + 2], x, y - 2, 0);
                }
                break;

            case 3:
                if (base == part4Start + 13) {
                    g.drawImage(sprites[base + 3], x, y, 0);
                } else {
                    g.drawImage(sprites[base + 3], x, y - 2, 0);
                }
                break;

            case 4:
                if (base == part4Start + 13) {
                    g.drawImage(sprites[base + 4], x, y, 0);
                } else {
                    g.drawImage(sprites[base + 4], x, y - 2, 0);
                }
                break;

            case 5:
                if (base == part4Start + 13) {
                    g.drawImage(sprites[base + 5], x, y, 0);
                } else {
                    g.drawImage(sprites[base + 5], x, y - 2, 0);
                }
                break;

            case 6:
                if (base == part4Start + 13) {
                    g.drawImage(sprites[base + 6], x, y, 0);
                } else {
                    g.drawImage(sprites[base + 6], x, y - 2, 0);
                }
                break;

            case 7:
                if (base == part4Start + 13) {
                    g.drawImage(sprites[base + 7], x, y, 0);
                } else {
                    g.drawImage(sprites[base + 7], x, y - 2, 0);
                }
                break;
        }
    }

    // Frames 0-2 come from base, frames 3-11 from the fixed set at part6Start + 32
    private void drawBulletByType(Graphics g, int base, int s, int t) {
        // Only t 0..11 draws anything. Frames 3-11 ignore base, so every bullet type shares the
        // same tail.
        switch (t) {
            case 0:
                g.drawImage(sprites[base], enemies[drawLoopIndex].x - s, enemies[drawLoopIndex].y - s, 0);
                break;
            case 1:
                g.drawImage(sprites[base + 1], enemies[drawLoopIndex].x - s, enemies[drawLoopIndex].y - s, 0);
                break;
            case 2:
                g.drawImage(sprites[base + 2], enemies[drawLoopIndex].x - s, enemies[drawLoopIndex].y - s, 0);
                break;
            case 3:
                // With part6Start at 195, the shared tail occupies indices 227..235.
                g.drawImage(sprites[part6Start + 32], enemies[drawLoopIndex].x - s, enemies[drawLoopIndex].y - s, 0);
                break;
            case 4:
                g.drawImage(sprites[part6Start + 33], enemies[drawLoopIndex].x - s, enemies[drawLoopIndex].y - s, 0);
                break;
            case 5:
                g.drawImage(sprites[part6Start + 34], enemies[drawLoopIndex].x - s, enemies[drawLoopIndex].y - s, 0);
                break;
            case 6:
                g.drawImage(sprites[part6Start + 35], enemies[drawLoopIndex].x - s, enemies[drawLoopIndex].y - s, 0);
                break;
            case 7:
                g.drawImage(sprites[part6Start + 36], enemies[drawLoopIndex].x - s, enemies[drawLoopIndex].y - s, 0);
                break;
            case 8:
                g.drawImage(sprites[part6Start + 37], enemies[drawLoopIndex].x - s, enemies[drawLoopIndex].y - s, 0);
                break;
            case 9:
                g.drawImage(sprites[part6Start + 38], enemies[drawLoopIndex].x - s, enemies[drawLoopIndex].y - s, 0);
                break;
            case 10:
                g.drawImage(sprites[part6Start + 39], enemies[drawLoopIndex].x - s, enemies[drawLoopIndex].y - s, 0);
                break;
            case 11:
                g.drawImage(sprites[part6Start + 40], enemies[drawLoopIndex].x - s, enemies[drawLoopIndex].y - s, 0);
                break;
        }
    }

    // Cases 2 and 4 draw the sprites of cases 1 and 3 mirrored
    private void drawWeaponFrame(Graphics g, int base, int t, int x, int y) {

        // Any t outside 0..4 draws nothing. The unmirrored frames t 0, 1 and 3 use base + 2, base
        // + 1 and base, so the index runs opposite to t.
        switch (t) {
            case 0:
                g.drawImage(sprites[base + 2], x, y, 0);
                break;

            case 1:
                g.drawImage(sprites[base + 1], x, y, 0);
                break;

            case 2:
                g.drawRegion(sprites[base + 1], 0, 0, sprites[base + 1].getWidth(), sprites[base + 1].getHeight(), 2, x, y, 0);
                break;

            case 3:
                g.drawImage(sprites[base], x, y, 0);
                break;

            case 4:
                g.drawRegion(sprites[base], 0, 0, sprites[base].getWidth(), sprites[base].getHeight(), 2, x, y, 0);
                break;
        }
    }

    private void drawEnemyFrame(Graphics g, int base, int s, int t, int x, int y) {

        // t 0..9 plays sprite offsets 0, 1, 2, 2, 3, 4, 3, 2, 2, 1, building to base + 4 at t = 5
        // and falling back. Any other t draws nothing.
        switch (t) {
            case 0:
                g.drawImage(sprites[base], x - s, y - s, 0);
                break;

            case 1:
            case 9:
                g.drawImage(sprites[base + 1], x - s, y - s, 0);
                break;

            case 2:
            case 3:
            case 7:
            case 8:
                g.drawImage(sprites[base + 2], x - s, y - s, 0);
                break;

            case 4:
            case 6:
                g.drawImage(sprites[base + 3], x - s, y - s, 0);
                break;

            case 5:
                g.drawImage(sprites[base + 4], x - s, y - s, 0);
                break;
        }
    }

    private void drawEnemyBody(Graphics g, int a) {

        // The sprite switches from part6Start + 3 to part6Start + 28 once a reaches 8.
        // drawEnemyHull switches at 9 instead.
        if (a < 8) {
            g.drawImage(sprites[part6Start + 3], actors[drawLoopIndex].x - 24, actors[drawLoopIndex].y - 24, 0);
        } else {
            g.drawImage(sprites[part6Start + 28], actors[drawLoopIndex].x - 24, actors[drawLoopIndex].y - 24, 0);
        }
    }

    private void drawEnemyHull(Graphics g, int a) {

        if (a < 9) {
            g.drawImage(sprites[part6Start + 3], actors[drawLoopIndex].x - 24, actors[drawLoopIndex].y - 24, 0);
        } else {
            g.drawImage(sprites[part6Start + 28], actors[drawLoopIndex].x - 24, actors[drawLoopIndex].y - 24, 0);
        }
    }

    private void drawPickup(Graphics g, int t, int x, int y) {
        // t is compared with sprite indices, part6Start + 6 (201) and part6Start + 15 (210). Any
        // other value, of whatever meaning, gets part6Start + 31.
        if (t == part6Start + 6) {
            g.drawImage(sprites[part6Start + 29], x, y, 0);
        } else if (t == part6Start + 15) {
            g.drawImage(sprites[part6Start + 30], x, y, 0);
        } else {
            g.drawImage(sprites[part6Start + 31], x, y, 0);
        }
    }
	static int enemySpriteBase = 122;
	static Image overlayImage;
	public int flashTimer = 0;


	private void drawTurret(Graphics g)	
	{
		int j2,x3,y3;

			// States 1..12 form four groups of three: 1-3, 4-6, 7-9 and 10-12. j2 is the last
			// state of the group, so j2-state runs 0..2 and picks the frame. For example, state 5
			// gives j2 6 and frame part6Start+23.
			if (actors[drawLoopIndex].state>0&&actors[drawLoopIndex].state<=12)
			{
				if (actors[drawLoopIndex].state<4)
				{
					j2 = 3;
					x3 =-13;
					y3 = 0;
				}
				else
				if (actors[drawLoopIndex].state<7)
				{
					j2 = 6;
					x3 = 0;
					y3 =-7;
				}
				else
				if (actors[drawLoopIndex].state<10)
				{
					j2 = 9;
					x3 = 0;
					y3 = 7;
				}
				else
				{
					j2 = 12;
					x3 = 13;
					y3 = 0;
				}

				g.drawImage(sprites[part6Start+22+j2-actors[drawLoopIndex].state],
							actors[drawLoopIndex].x+x3-24,
							actors[drawLoopIndex].y+y3+2,0);

				g.drawImage(sprites[part6Start+25+j2-actors[drawLoopIndex].state],
							actors[drawLoopIndex].x+x3-24,
							actors[drawLoopIndex].y+y3+34,0);

				// The beam is a head at y+2, a segment at y+34, then 15 more segments 8px apart
				// from y+42 down to y+154. beamSegment holds 15 after this loop.
				for (beamSegment=0;beamSegment<15;beamSegment++)
					g.drawImage(sprites[part6Start+25+j2-actors[drawLoopIndex].state],
								actors[drawLoopIndex].x+x3-24,
								actors[drawLoopIndex].y+y3+42+(beamSegment<<3),0);

				// The first state of each group (1, 4, 7, 10) never hurts. The last (3, 6, 9, 12)
				// reaches player.width+20 sideways, the middle one player.width+7, and only below
				// the beam's origin.
				if (!graceActive&&!blockedFlag&&actors[drawLoopIndex].state%3!=1)
				{
					if (distance(player.x,actors[drawLoopIndex].x+x3)<=(actors[drawLoopIndex].state%3==0?player.width+20:player.width+7)&&player.y>actors[drawLoopIndex].y+y3)
					{
						player.energy-=14;

						onPlayerHit();
					}
				}
			}

	}


	private void drawBridge(Graphics g)
	{
		// Tiles run in 8px steps from 32px right of this actor to 32px left of its target actor.
		// counter/4%2 swaps between two frames every 4 counts.
		for (drawIndex=actors[drawLoopIndex].x+32;drawIndex<actors[actors[drawLoopIndex].linkIndex].x-32;drawIndex+=8)
		{
			g.drawImage(sprites[part6Start+17+actors[drawLoopIndex].counter/4%2],drawIndex,actors[drawLoopIndex].y+ -4, 0);
		}

		g.drawImage(sprites[part6Start+15+actors[drawLoopIndex].counter/4%2],actors[drawLoopIndex].x+16,actors[drawLoopIndex].y+ -4,0);

		drawPickup(g,part6Start+15+actors[drawLoopIndex].counter/4%2,
		 actors[actors[drawLoopIndex].linkIndex].x-32,
		 actors[drawLoopIndex].y+ -4);

		// Damage applies only while the player is strictly between the two end actors and within
		// height+8 vertically.
		if (!graceActive&&!blockedFlag&&player.x<actors[actors[drawLoopIndex].linkIndex].x&&player.x>actors[drawLoopIndex].x)
		{
			if (distance(player.y,actors[drawLoopIndex].y)<(player.height+8))
			{
				player.energy-=3;

				onPlayerHit();
			}
		}

	}

	private void drawLedge(Graphics g)
	{
		// Like the bridge, but the tiles run to x 178 instead of to a target actor.
		for (drawIndex=actors[drawLoopIndex].x+32;drawIndex<178;drawIndex+=8)
		{
			g.drawImage(sprites[part6Start+17+actors[drawLoopIndex].counter/4%2],drawIndex,actors[drawLoopIndex].y+ -4, 0);
		}

		g.drawImage(sprites[part6Start+15+actors[drawLoopIndex].counter/4%2],actors[drawLoopIndex].x+16,actors[drawLoopIndex].y+ -4,0);

		if (!graceActive&&!blockedFlag&&player.x>actors[drawLoopIndex].x)
		{
			if (distance(player.y,actors[drawLoopIndex].y)<(player.height+8))
			{
				player.energy-=3;

				onPlayerHit();
			}
		}

	}

	private void drawPlatformLeft(Graphics g)
	{
		// Tiles run from the left edge up to 32px short of the actor.
		for (drawIndex=0;drawIndex<actors[drawLoopIndex].x-32;drawIndex+=8)
		{
			g.drawImage(sprites[part6Start+17+actors[drawLoopIndex].counter/4%2],drawIndex,actors[drawLoopIndex].y+ -4, 0);
		}

		drawPickup(g,part6Start+15+actors[drawLoopIndex].counter/4%2,
		 actors[drawLoopIndex].x-32,
		 actors[drawLoopIndex].y+ -4);

		if (!graceActive&&!blockedFlag&&player.x<actors[drawLoopIndex].x)
		{
			if (distance(player.y,actors[drawLoopIndex].y)<(player.height+8))
			{
				player.energy-=3;

				onPlayerHit();
			}
		}

	}


	/**
	 * Draws the 24 actor slots with drawLoopIndex as the loop index, each stage from its own part set.
	 * A dying actor shows its explosion while frame counts up; past 12, updateFallingEnemies
	 * recycles the slot.
	 */
	private void drawActors(Graphics g)
	{
		for (drawLoopIndex=0;drawLoopIndex<24;drawLoopIndex++)
		{
			if (!actors[drawLoopIndex].active)
				continue;

			if (actors[drawLoopIndex].dying)
			{
				if (actors[drawLoopIndex].frame==0&&actors[drawLoopIndex].special)
				{
					spawnParticle(-12,-8,2,0);
					spawnParticle(10,6,4,2);
				}
				if (getSpriteSize(actors[drawLoopIndex].type)>1)
					drawEnemyBlast(g,0,0);
				else
					drawSpark(g,0,0);
				actors[drawLoopIndex].frame++;
				continue;
			}

			int x3=actors[drawLoopIndex].x-16;
			int y3=actors[drawLoopIndex].y-16;
			switch (stageId)
			{
			case 1:
				drawFrameIfValid(g,part1Start,actors[drawLoopIndex].frame/2%8,x3,y3);
				break;
			case 2:
				faceToward(player.x-actors[drawLoopIndex].x,player.y-actors[drawLoopIndex].y);
				drawFrameIfValid(g,enemySpriteBase,actors[drawLoopIndex].heading,x3,y3);
				break;
			case 4:
				drawShipFrame(g,actors[drawLoopIndex].special?part4Start+13:part4Start,actors[drawLoopIndex].frame/2%8,x3,y3);
				break;
			case 5:
				drawEnemyFrame(g,part5Start,16,actors[drawLoopIndex].frame%10,actors[drawLoopIndex].x,actors[drawLoopIndex].y);
				break;
			default:
				// Types 47 and 48 are a linked pair with a bridge between them; 57 and 58 reach
				// to the right and left edge; 55 casts the beam its script's state sets.
				if (actors[drawLoopIndex].type==47)
					drawBridge(g);
				else if (actors[drawLoopIndex].type==57)
					drawLedge(g);
				else if (actors[drawLoopIndex].type==58)
					drawPlatformLeft(g);
				else if (actors[drawLoopIndex].type==55)
					drawTurret(g);
				if (actors[drawLoopIndex].special)
					drawEnemyHull(g,actors[drawLoopIndex].frame);
				else
					drawEnemyBody(g,actors[drawLoopIndex].frame);
			}
		}
	}

	/**
	 * Sets dirX/dirY to the signs (zero counts as positive) and the heading to 0..7. On absolute
	 * values, |y| >= 2.5|x| gives 0, |y| >= 0.4|x| gives 7, flatter gives 6. Negative x mirrors
	 * 0/7/6 to 0/1/2, and negative y then maps h to (12-h)%8. For example, (4,-10) gives 0, then
	 * 4. (0,0) gives 0.
	 */
	private void faceToward(int dx, int dy) {
		
		if (dx<0)
		{
			dirX=-1;
			dx=0-dx;
		}
		else
		{
			dirX=1;
		}

		if (dy<0)
		{
			dirY=-1;
			dy=0-dy;
		}
		else
		{
			dirY=1;
		}

		if (2*dy>=5*dx)
		{
			actors[drawLoopIndex].heading = 0;
		}
		else
		if (5*dy>=2*dx)
		{
			actors[drawLoopIndex].heading = 7;
		}
		else
			actors[drawLoopIndex].heading = 6;

		if (dirX==-1)
		{
			actors[drawLoopIndex].heading = (8-actors[drawLoopIndex].heading)%8;
		}

		if (dirY==-1)
		{
			actors[drawLoopIndex].heading = (8-actors[drawLoopIndex].heading+4)%8;
		}

	}

	private void drawEnemyShots(Graphics g)
	{

			// Below stage 4 and from stage 4 on, a different set of types is drawn. Both loops
			// stop at 39, so enemy slot 40 is never drawn.
			if (stageId<4)
			for (drawLoopIndex=0;drawLoopIndex<40;drawLoopIndex++)
			{
				if (enemies[drawLoopIndex].active)
					switch (enemies[drawLoopIndex].kind)
					{
					case  0:
						g.drawImage(sprites[effectSpriteBase+20],enemies[drawLoopIndex].x-8,enemies[drawLoopIndex].y-8,0);
						break;
					case  1:
						g.drawImage(sprites[part1Start+15],enemies[drawLoopIndex].x-8,enemies[drawLoopIndex].y-8,0);
						break;
					case  2:
						g.drawImage(sprites[effectSpriteBase+21],enemies[drawLoopIndex].x-4,enemies[drawLoopIndex].y-4,0);
						break;
					case  3:
						// counter advances once per draw, so the two frames alternate every 2
						// draws.
						if (enemies[drawLoopIndex].counter%4<2)
						g.drawImage(sprites[effectSpriteBase+22],enemies[drawLoopIndex].x-8,enemies[drawLoopIndex].y-8,0);
						else
						g.drawImage(sprites[effectSpriteBase+23],enemies[drawLoopIndex].x-8,enemies[drawLoopIndex].y-8,0);

						enemies[drawLoopIndex].counter++;
						break;
					case  4:
					case 10:
						if (!enemies[drawLoopIndex].dying)
						drawBullet(g,effectSpriteBase+30,8,enemies[drawLoopIndex].heading);
						else
						{
							// timer is raised before drawing, so the first explosion frame shows
							// at 1. At 3, 6 and 9, two adjacent frames are drawn, the later one on
							// top. The enemy is dropped once timer reaches 12, after frame 50 is
							// drawn.
							enemies[drawLoopIndex].timer++;

							if (0<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=3)
							g.drawImage(sprites[47],enemies[drawLoopIndex].x-8,enemies[drawLoopIndex].y-8, 0);
				
							if (3<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=6)
							g.drawImage(sprites[48],enemies[drawLoopIndex].x-8,enemies[drawLoopIndex].y-8, 0);
					
							if (6<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=9)
							g.drawImage(sprites[49],enemies[drawLoopIndex].x-8,enemies[drawLoopIndex].y-8, 0);

							if (9<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=12)
							g.drawImage(sprites[50],enemies[drawLoopIndex].x-8,enemies[drawLoopIndex].y-8, 0);

							if (enemies[drawLoopIndex].timer>=12)
							enemies[drawLoopIndex].active = false;
						}
						break;
					case  5:
						if (!enemies[drawLoopIndex].dying)
						{
							// Headings 0..8 use the directional strip. Heading 9 and anything
							// above use two single images.
							if (enemies[drawLoopIndex].heading<9)
							drawFrameIfValid(g,enemySpriteBase+5,enemies[drawLoopIndex].heading,enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16);
							else
							g.drawImage(sprites[(enemies[drawLoopIndex].heading==9?(enemySpriteBase+13):(enemySpriteBase+14))],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16, 0);
						}
						else
						{
							// Six frames of two ticks each, removed at 12.
							enemies[drawLoopIndex].timer++;

							if (0<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=2)
							g.drawImage(sprites[51],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16, 0);
				
							if (2<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=4)
							g.drawImage(sprites[52],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16, 0);
					
							if (4<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=6)
							g.drawImage(sprites[53],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16, 0);

							if (6<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=8)
							g.drawImage(sprites[54],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16, 0);

							if (8<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=10)
							g.drawImage(sprites[55],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16, 0);

							if (10<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=12)
							g.drawImage(sprites[56],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16, 0);

							if (enemies[drawLoopIndex].timer>=12)
							enemies[drawLoopIndex].active = false;
						}
						break;
					case  6:
						// State 1 shows only on even counter values. No branch matches it on odd
						// values, which makes it blink.
						if (enemies[drawLoopIndex].state==0||(enemies[drawLoopIndex].state==1)&&enemies[drawLoopIndex].counter%2==0)
						g.drawImage(sprites[effectSpriteBase+24],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16,0);
						else
						if (enemies[drawLoopIndex].state==2)
						g.drawImage(sprites[effectSpriteBase+25],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16,0);
						else
						if (enemies[drawLoopIndex].state==3||enemies[drawLoopIndex].state==6)
						g.drawImage(sprites[effectSpriteBase+26],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16,0);
						else
						if (enemies[drawLoopIndex].state==4)
						g.drawImage(sprites[effectSpriteBase+27],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16,0);
						else
						if (enemies[drawLoopIndex].state==5)
						g.drawImage(sprites[effectSpriteBase+28],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16,0);
						else
						if (enemies[drawLoopIndex].state==7)
						g.drawImage(sprites[effectSpriteBase+29],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16,0);
						break;


			}
	
			} // enemies loop
			else // stageId>3
			for (drawLoopIndex=0;drawLoopIndex<40;drawLoopIndex++)
			{
				if (enemies[drawLoopIndex].active)
					switch (enemies[drawLoopIndex].kind)
					{
					case  0:
						g.drawImage(sprites[effectSpriteBase+20],enemies[drawLoopIndex].x-8,enemies[drawLoopIndex].y-8,0);
						break;
					case  2:
						g.drawImage(sprites[effectSpriteBase+21],enemies[drawLoopIndex].x-4,enemies[drawLoopIndex].y-4,0);
						break;
					case  4:
					case 10:
						if (!enemies[drawLoopIndex].dying)
						drawBullet(g,effectSpriteBase+30,8,enemies[drawLoopIndex].heading);
						else
						{
							enemies[drawLoopIndex].timer++;

							if (0<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=3)
							g.drawImage(sprites[47],enemies[drawLoopIndex].x-8,enemies[drawLoopIndex].y-8, 0);
				
							if (3<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=6)
							g.drawImage(sprites[48],enemies[drawLoopIndex].x-8,enemies[drawLoopIndex].y-8, 0);
					
							if (6<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=9)
							g.drawImage(sprites[49],enemies[drawLoopIndex].x-8,enemies[drawLoopIndex].y-8, 0);

							if (9<=enemies[drawLoopIndex].timer&&enemies[drawLoopIndex].timer<=12)
							g.drawImage(sprites[50],enemies[drawLoopIndex].x-8,enemies[drawLoopIndex].y-8, 0);

							if (enemies[drawLoopIndex].timer>=12)
							enemies[drawLoopIndex].active = false;
						}
						break;
					case  6:
						if (enemies[drawLoopIndex].state==0||(enemies[drawLoopIndex].state==1)&&enemies[drawLoopIndex].counter%2==0)
						g.drawImage(sprites[effectSpriteBase+24],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16,0);
						else
						if (enemies[drawLoopIndex].state==2)
						g.drawImage(sprites[effectSpriteBase+25],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16,0);
						else
						if (enemies[drawLoopIndex].state==3||enemies[drawLoopIndex].state==6)
						g.drawImage(sprites[effectSpriteBase+26],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16,0);
						else
						if (enemies[drawLoopIndex].state==4)
						g.drawImage(sprites[effectSpriteBase+27],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16,0);
						else
						if (enemies[drawLoopIndex].state==5)
						g.drawImage(sprites[effectSpriteBase+28],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16,0);
						else
						if (enemies[drawLoopIndex].state==7)
						g.drawImage(sprites[effectSpriteBase+29],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16,0);
						break;
					case  8:
						// counter/3%3 cycles three frames every 3 draws. The effect lasts 16
						// draws, counter 0..15.
						if (enemies[drawLoopIndex].counter>15)
							enemies[drawLoopIndex].active = false;
						else
						{
							g.drawImage(sprites[part6Start+10+enemies[drawLoopIndex].counter/3%3],enemies[drawLoopIndex].x-16,enemies[drawLoopIndex].y-16,0);
							enemies[drawLoopIndex].counter++;
						}
						break;
					case  9:
						drawBulletByType(g,part6Start+19,8,enemies[drawLoopIndex].heading-1);
						break;


					}

	
			} // enemies loop

	} // drawEnemyShots()


	private void drawPickups(Graphics g)
	{
		// Only slots 0..4 of the six pickups are drawn. kind is 1-based: kind k uses sprite
		// effectSpriteBase+k-1.
		for (drawLoopIndex=0;drawLoopIndex<5;drawLoopIndex++)
			if (pickups[drawLoopIndex].active)
			g.drawImage(sprites[effectSpriteBase+pickups[drawLoopIndex].drop-1],pickups[drawLoopIndex].x-pickups[drawLoopIndex].width+2,pickups[drawLoopIndex].y-pickups[drawLoopIndex].width+2,0);
	} // drawPickups()


	private void drawScore(Graphics g)
	{
		int digitsLeft;

		// The HUD holds seven digits, so the score is clamped to that width.
		if (player.score>9999999)
		player.score = 9999999;

		digitsLeft = player.score;

		// digits are drawn right to left; a zero digit uses the glyph at offset 72
		for (drawLoopIndex=0;drawLoopIndex<7;drawLoopIndex++)
		{
			// Digits are drawn right to left from x 152 in 8px cells, and drawing stops when no
			// digits remain, so there are no leading zeros. A score of 0 draws a single zero.
			// Digit d is cut from strip offset (d-1)*8. For example, 305 draws 5 at offset 32, 0
			// at 72, and 3 at 16.
			if (digitsLeft==0)
			{
				if (drawLoopIndex==0)
				drawClipped(g,152-8*drawLoopIndex,3,sprites[effectSpriteBase+12],72,0,8,7);
				return;
			}
			else
			{
				if (digitsLeft%10!=0)

				drawClipped(g,152-8*drawLoopIndex,3,sprites[effectSpriteBase+12],(digitsLeft%10<<3)-8,0,8,7);
				else
				drawClipped(g,152-8*drawLoopIndex,3,sprites[effectSpriteBase+12],72,0,8,7);

				digitsLeft/=10;
			}

		}
	} // drawScore()


	private void drawComboIcon(Graphics g)
	{
		// Slots run right to left from x 159 in 17px steps.
		if (collectCount!=0)
		g.drawImage(sprites[effectSpriteBase+11],SCREEN_WIDTH-17*(bonusPoints+1),209,0);
	}

	private void drawPowerups(Graphics g)
	{
		for (powerupIndex=0;powerupIndex<5;powerupIndex++)
		{
			// A value v above zero draws sprite effectSpriteBase+v-1 in slot i at x 176-17*(i+1).
			if (heldItems[powerupIndex]!=0)
			g.drawImage(sprites[effectSpriteBase+2+heldItems[powerupIndex]-3],SCREEN_WIDTH-17*(powerupIndex+1),209,0);
		}
	}


	private void drawHealthHud(Graphics g)
	{
		// Each language owns three consecutive side images, and the array holds three, so only
		// languageIndex 0 fits.
		if (!inStoryDialog)
		g.drawImage(sideImages[languageIndex*3], 2, 3, 0);

		if ((playing||barVisible)&&!gameOver)
		{
		g.drawImage(sideImages[languageIndex*3+2], 2, 16, 0);
		drawHealthBar(g);
		}
	}


	int barFrame = 0; // flash counter for health bar

	private void drawHealthBar(Graphics g)
	{
		// Each stage scales the tracked actor's energy to bar pixels, with one scale while playing
		// and another otherwise. Stage 3 and unlisted stages give an empty bar. In stage 6, when
		// not playing, the bar adds the energy of the next two actors if they are alive.
		switch(stageId)
		{
		case 1:
			if (playing)
			barWidth = actors[bossIndex].health;
			else
			barWidth = actors[bossIndex].health*2/3;
			break;
		case 2:
			barWidth = actors[bossIndex].health/2;
			break;
		case 4:
			if (playing)
			barWidth = actors[bossIndex].health*2/5;
			else
			barWidth = actors[bossIndex].health*2/7;
			break;
		case 5:
			if (playing)
			barWidth = actors[bossIndex].health/4;
			else
			barWidth = actors[bossIndex].health/5;
			break;
		case 6:
			if (playing)
			barWidth = actors[bossIndex].health*12/35;
			else
			barWidth = (actors[bossIndex].health+(actors[bossIndex+1].active?actors[bossIndex+1].health:0)+(actors[bossIndex+2].active?actors[bossIndex+2].health:0))*2/15;
			break;
		default:
			barWidth = 0;
			break;
		}
		if (settings[2]!=0)
		{
			// Multiplying before dividing keeps precision. For example, 20 becomes 40/3 = 13.
			barWidth <<= 1;
			barWidth /= 3;
		}

		barFrame = (barFrame+1)%8;

		// At 20px or less the bar uses the alternate frame on 3 of every 8 calls (barFrame 5..7).
		if (barWidth<=20&&barFrame>=5)
			{
			 g.drawImage(sprites[effectSpriteBase+10],32,16, 0);
			 g.setColor(0xff,0x00,0x00);
			}
		else
			{
			 g.drawImage(sprites[effectSpriteBase+9],34,16, 0);
			 g.setColor(0xff,0x00,0x00);
			}

		g.fillRect(37,19,barWidth,2);

	} // drawHealthBar()

	int flashFrame = 0; // flash counter for energy bar

	private void drawEnergyBar(Graphics g)
	{
		// Energy is clamped to 0..19, so the bar is at most 57px at 3px per unit.
		if (player.energy>19)
		player.energy = 19;

		if (player.energy<0)
		player.energy = 0;

		flashFrame = (flashFrame+1)%8;

		if (player.energy<=4&&flashFrame>=5&&player.active)
			{
			 g.drawImage(sprites[effectSpriteBase+6],28,4, 0);
			 g.setColor(0x6C,0xD7,0xFF);
			}
		else
			{
			 g.drawImage(sprites[effectSpriteBase+5],28,4, 0);
			 g.setColor(0x33,0x66,0xFF);
			}

		g.fillRect(33,7,player.energy*3,2);

	} // drawEnergyBar()





	//-----------------------------------------------------------------------

	private void drawStarfield(Graphics g)
	{
		drawFrame(g);

		if (!chargeFull)
		{
			// holdCounter icons stack 8px apart: upward from y 270 on the left, downward from y 4
			// on the right.
			for (int i = 0; i < holdCounter; ++i)
			{
				g.drawImage(sprites[effectSpriteBase+7],5,270-(8*i), 0);
				g.drawImage(sprites[effectSpriteBase+7],235,4+(8*i), Graphics.TOP|Graphics.RIGHT);
			}
		}
		else // full columns blink between two images
		{
			// With the alarm on, both full 17-icon columns swap images every 4 frames.
			alarmBlinkFrame = (alarmBlinkFrame+1)%8;

			if (alarmBlinkFrame<4)
			{
				for (int i = 0; i < 17; ++i)
					{
						g.drawImage(sprites[effectSpriteBase+42],5,270-(8*i), 0);
						g.drawImage(sprites[effectSpriteBase+42],235,4+(8*i), Graphics.TOP|Graphics.RIGHT);
					}
			}
			else
			{
				for (int i = 0; i < 17; ++i)
					{
						g.drawImage(sprites[effectSpriteBase+7],5,270-(8*i), 0);
						g.drawImage(sprites[effectSpriteBase+7],235,4+(8*i), Graphics.TOP|Graphics.RIGHT);
					}
			}
		}
	}

	private void drawOutlinedText(Graphics g, String text, int color, int outlineColor) {
		// Four copies offset by one pixel in outlineColor, then the main text on top, give a 1px outline
		// centred at x 88.
		g.setFont(smallFont);
		g.setColor(outlineColor);
		g.drawString(text, 87, 114, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, 89, 114, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, 88, 115, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, 88, 113, Graphics.TOP | Graphics.HCENTER);
		g.setColor(color);
		g.drawString(text, 88, 114, Graphics.TOP | Graphics.HCENTER);
	}

	private void drawTitleText(Graphics g) {
		drawOutlinedText(g, Res.getString(52), 0xfcfcfc, 0xfe);
	}

	private void drawDefeatScreen(Graphics g) {
		g.setColor(0x000000);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(uiImages[20], 0, 20, 0);

		// Post-increment shows the first image for values 0..4 and the second for 5..9, then wraps
		// at 10. The game-over screen shares this counter.
		if (uiAnimFrame++ < 5) {
			g.drawImage(uiImages[19], 88, 145, Graphics.HCENTER|Graphics.TOP);
		} else {
			g.drawImage(uiImages[23], 88, 145, Graphics.HCENTER|Graphics.TOP);
		}

		if (uiAnimFrame >= 10) {
			uiAnimFrame = 0;
		}

		drawSoftKeys(g);
	}

	private void drawMissionCompleteScreen(Graphics g) {
		// Below dialog step 5 only the text is drawn, over whatever is already on screen.
		if (dialogIndex2 < 5) {
			drawOutlinedText(g, Res.getString(54), 0xfcfcfc, 0xfe);
			return;
		}

		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(uiImages[21], 0, 20, 0);

		if (uiAnimFrame++ < 5) {
			g.drawImage(uiImages[24], 88, 145, Graphics.HCENTER|Graphics.TOP);
		} else {
			g.drawImage(uiImages[25], 88, 145, Graphics.HCENTER|Graphics.TOP);
		}

		if (uiAnimFrame >= 10) {
			uiAnimFrame = 0;
		}
	}

	private void drawClipped(Graphics g, int x, int y, Image img, int startX, int startY, int width, int height)
	{
		// The clip exposes a width by height cell at (x,y). The image is shifted so its
		// (startX,startY) lands there. The clip is then reset to the full 240x320 screen, not to
		// the caller's clip.
		g.setClip(x,y,width,height);
		g.drawImage(img,x-startX,y-startY, 0);
		g.setClip(0, 0, 240, 320);
	}

	private void initObjects()
	{
		// Every slot gets an Actor, so the draw loops never meet null. enemies and pickups have
		// one more slot than the draw loops read.
		player = new Actor();
		bulletSprites = new Actor[26];
		actors = new Actor[25];
		enemies = new Actor[41];
		pickups = new Actor[6];
		particles = new Actor[31];

		heldItems = new int[5];
		playerShotSlots = new int[26];
		claimedSlots = new int[41];

		player.width		 = 2;
		player.height		 = 2;
		player.power		 = 2;
		player.dying = false;

		for (initIndex=0;initIndex<26;initIndex++)
		bulletSprites[initIndex] = new Actor();

		for (initIndex=0;initIndex<25;initIndex++)
		actors[initIndex] = new Actor();

		for (initIndex=0;initIndex<41;initIndex++)
			enemies[initIndex] = new Actor();

		for (initIndex=0;initIndex<6;initIndex++)
			pickups[initIndex] = new Actor();

		for (initIndex=0;initIndex<31;initIndex++)
		particles[initIndex] = new Actor();

		for (initIndex=0;initIndex<5;initIndex++)
		heldItems[initIndex] = 0;

		dialogIndex2 = 0;
		stageId = 0;

	}

	private void resetForNewGame()
	{
		// The player's width and height stay as they were. Score, power-up slots, stage and combo state
		// start over.
		player.active		= true;
		player.level	= 0;
		player.energy			 = 19;
		player.dying = false;

		player.score				 = 0;

		for (initIndex=0;initIndex<5;initIndex++)
			heldItems[initIndex] = 0;

		dialogIndex2 = 0;
		stageId = 0;
		bonusPoints = 0;

		collectCount = 0;

		finalStage = false;

	}
	protected byte loadedMoveTag = 0;
	public boolean camera = false;
    // number of text rows that fit in the scrollable area
    static final int totalVisibleRows = (screenBottom - 46) / (smallFont.getHeight() + 1);
    static int stateBeforeLoading;
    public String[] dialogLines;
    public String[] dialogTexts;
    public int dialogIndex = 0;
    public int dialogCount;
    public int[] dialogFactions;
    /**
     * findFactionIndex returns positions in this array, and dialogFactions stores those positions,
     * so the order matters.
     */
    public static final String[] factionNames = { "蒙面人", "科罗拉星人", "雷德", "亚曼德星军人" };
    
    // reloads the move table only when the current one does not belong to this stage
    private void loadMoveData()
    {
    	if((this.loadedMoveTag == 1 && this.stageId == 1) || 
    	   (this.loadedMoveTag == 16 && this.stageId == 2) || 
    	   (this.loadedMoveTag == 256 && this.stageId == 3) || 
    	   (this.loadedMoveTag == 16384 && this.stageId == 4) || 
    	   (this.loadedMoveTag == 65536 && this.stageId == 5) || 
    	   (this.loadedMoveTag == 1048576 && this.stageId == 6))
    	{
    		return;
    	}
    	
    	// The old table is dropped before the new one is allocated, so both never need to be
    	// reachable at once.
    	GameScreen.levelData = null;
    	GameScreen.levelData = new byte[GameScreen.moveRowCounts[this.stageId - 1]][GameScreen.moveColumnCounts[this.stageId - 1]];
    	
    	// A failed load is ignored, so levelData stays all zero and loadedMoveTag is still updated
    	// below.
    	try
    	{
    		this.loadMapLayer("/Move" + this.stageId + ".dat", GameScreen.levelData, GameScreen.moveRowCounts[this.stageId - 1], GameScreen.moveDataSizes[this.stageId - 1]);
    	}
    	catch (Exception over)
    	{
    		
    	}
    	
    	if (this.stageId == 1)
    	{
    		this.loadedMoveTag = 1;
    	}
    	else if (this.stageId == 2)
    	{
    		this.loadedMoveTag = 16;
    	}
    	else if (this.stageId == 3)
    	{
    		this.loadedMoveTag = 0;
    	}
    	else if (this.stageId == 4)
    	{
    		this.loadedMoveTag = 0;
    	}
    	else if (this.stageId == 5)
    	{
    		this.loadedMoveTag = 0;
    	}
    	else if (this.stageId == 6)
    	{
    		this.loadedMoveTag = 0;
    	}
    	// mapTiles is reloaded together with the move table, after the table is in place.
    	this.mapTiles = this.loadMapData();
    	// The collection and short pause follow the large allocations above.
    	System.gc();
    	this.waitMillis(10);
    }
    
    private void startNextStage()
    {
    	// Below level 4 with nothing selected, dialogIndex2 is forced to 4, so the increment that
    	// follows lands on dialogIndex2 5 and stageId 6. The retry is counted and saved before
    	// that.
    	if (this.level < 4 && !this.resetting)
        {
            this.dialogIndex2 = 4;
            this.player.level = 8;
            this.retryCount++;
            this.saveProgress();
        }
        this.bossFight = false;
        this.stageCleared = false;
        this.playerDead = false;
        this.mapTiles = null;
        System.gc();
        ++this.dialogIndex2;
        if (this.dialogIndex2 < 3)
        {
            this.stageId = this.dialogIndex2;
        }
        else
        {
            // dialogIndex2 maps to stageId with stage 3 skipped: 1→1, 2→2, 3→4, 4→5, 5→6.
            // moveRowCounts, moveColumnCounts, moveDataSizes and the Move file are indexed by stageId, and the loaded flags and
            // loadPartSet by dialogIndex2.
            this.stageId = this.dialogIndex2 + 1;
        }
        // The loading screen (state 137) is shown only when leaving a state above 1. The previous
        // state is kept in stateBeforeLoading, and a retry skips the screen once and clears isRetrying.
        if (this.screenState > 1 && !this.isRetrying)
        {
            GameScreen.stateBeforeLoading = this.screenState;
            this.screenState = 137;
            this.repaint();
            this.serviceRepaints();
            this.loadPercent = 0;
        }
        else if (this.isRetrying)
        {
            this.isRetrying = false;
        }
        // Only the current stage's loaded flag stays set. Moving to another stage clears the
        // others, so coming back reloads that stage.
        if (this.dialogIndex2 == 1)
        {
        	partSet2Loaded =false;
        	partSet3Loaded =false;
        	partSet4Loaded =false;
        	partSet5Loaded =false;
        	if(partSet1Loaded==false){
        		loadPartSet(1);
        		partSet1Loaded =true;
        	}
        }
        else if (this.dialogIndex2 == 2)
        {
        	partSet1Loaded =false;
        	partSet3Loaded =false;
        	partSet4Loaded =false;
        	partSet5Loaded =false;
        	if(partSet2Loaded==false){
        		loadPartSet(2);
        		partSet2Loaded =true;
        	}
        	
        }
        else if (this.dialogIndex2 == 3)
        {
        	partSet1Loaded =false;
        	partSet2Loaded =false;
        	partSet4Loaded =false;
        	partSet5Loaded =false;
        	if(partSet3Loaded==false){
        		loadPartSet(3);
        		partSet3Loaded =true;
        	}
        }
        else if (this.dialogIndex2 == 4)
        {
        	partSet1Loaded =false;
        	partSet2Loaded =false;
        	partSet3Loaded =false;
        	partSet5Loaded =false;
        	if(partSet4Loaded==false){
        		loadPartSet(4);
        		partSet4Loaded =true;
        	}
        }
        else if (this.dialogIndex2 == 5)
        {
        	partSet1Loaded =false;
        	partSet2Loaded =false;
        	partSet3Loaded =false;
        	partSet4Loaded =false;
        	if(partSet5Loaded==false){
        		loadPartSet(5);
        		partSet5Loaded =true;
        	}
        }
        this.loadMoveData();
        // buildLayer receives stageId, stageId + 3, ..., stageId + 24. For stageId 1 that is 1, 4,
        // ..., 25.
        for (int i = 0; i < 9; ++i)
        {
            this.buildLayer(this.stageId + 3 * i);
        }
        this.scrollFrames = 0;
        this.player.x = 88;
        this.player.y = 172;
        this.spawnRow = 0;
        this.stageFrame = 0;
        this.initIndex = 0;
        // The pool sizes 25, 24, 40, 5 and 30 must not exceed the lengths of the arrays they walk.
        while (this.initIndex < 25)
        {
            this.bulletSprites[this.initIndex].active = false;
            ++this.initIndex;
        }
        this.initIndex = 0;
        while (this.initIndex < 24)
        {
            this.actors[this.initIndex].active = false;
            ++this.initIndex;
        }
        this.initIndex = 0;
        while (this.initIndex < 40)
        {
            this.enemies[this.initIndex].active = false;
            ++this.initIndex;
        }
        this.initIndex = 0;
        while (this.initIndex < 5)
        {
            this.pickups[this.initIndex].active = false;
            ++this.initIndex;
        }
        this.initIndex = 0;
        while (this.initIndex < 30)
        {
            this.particles[this.initIndex].active = false;
            ++this.initIndex;
        }
        this.beamActive = false;
        this.hasShield = false;
        this.columnActive = false;
        this.dashActive = false;
        this.animating = false;
        this.playing = false;
        this.barVisible = false;
        this.flagBc = false;
        this.chargeAttackActive = false;
        this.powerUpGained = false;
        this.healGained = false;
        this.graceActive = false;
        this.gameOver = false;
        this.dying = false;
        this.blockedFlag = false;
        this.chargeFull = false;
        this.alarmBlinkFrame = 0;
        this.fireReleased = false;
        this.holdCounter = 0;
        this.inStoryDialog = false;
        this.approachingBoss = false;
        this.confirmPending = false;
        this.cursorPos = 0;
        this.counter3 = 0;
        this.inMenu = false;
        this.energy2 = 0;
        this.spawnCount = 0;
        this.killCount = 0;
        // -100 matches no key code handled here, so no key counts as held after a reset.
        this.keyCodeHeld = -100;
        this.deathTimer = 0;
        this.layerScrollY = 0;
        this.player.hidden = false;
        // The loading screen is finished at 100% and held for 500 ms before the dialog starts.
        if (this.screenState == 137)
        {
            this.loadPercent = 100;
            this.repaint();
            this.serviceRepaints();
            this.waitMillis(500);
            this.screenState = GameScreen.stateBeforeLoading;
            this.screenState = 3;
            this.dialogOffset = 0;
            this.inStoryDialog = true;
            this.startDialog();
            this.repaint();
            this.serviceRepaints();
            System.out.println("initdialog===============4");
        }
        // This runs last so that it overrides the state set above. In state 101 any key other than
        // -7 calls initAndStart(14).
        if (this.level < 4 && this.retryCount != 1 && !this.resetting)
        {
            this.screenState = 101;
        }
    }
    
    protected void keyPressed(final int n)
    {
        // While any of these modal flags is set, every key is ignored, including the held-key
        // flags.
        if (this.difficultyPanelPending || this.titleMenuPending || this.flagW || this.panelClosing || this.pendingSlide)
        {
            return;
        }
        // Each held flag is set by a negative key code or by its keypad digit (48 + digit), and
        // keyReleased clears the same pair. Keep the two switches in step.
        switch (n)
        {
            case KEY_FIRE:
            case 53:
                this.fireKeyHeld = true;
                break;
            case KEY_RIGHT:
            case 54:
                this.rightHeld = true;
                break;
            case KEY_LEFT:
            case 52:
                this.leftHeld = true;
                break;
            case KEY_DOWN:
            case 56:
                this.downHeld = true;
                break;
            case KEY_UP:
            case 50:
                this.upHeld = true;
                break;
            case 49:
                this.camera = true;
                break;
            case 51:
                this.useItemHeld = true;
                break;
        }
        switch (this.screenState)
        {
            case 1:
            {
            	this.repaint();
                break;
            }
            case 2:
            {
                // The sub-menus take priority in this order: unfold (difficultyPanelOpen), mode
                // (loadDifficultyPanelOpen), slot (activateSlot), then the sound toggle. State 3 repeats the
                // same order.
                if (!this.loadDifficultyPanelOpen && !this.inSoundMenu && !this.difficultyPanelOpen && !this.activateSlot && !this.titleMenuPending)
                {
                	if ((n == KEY_SOFT_RIGHT || n == KEY_FIRE || n == 53) && !this.titleMenuOpen)
                    {
                        this.difficultyPanelPending = true;
                        break;
                    }
                    if (!this.titleMenuOpen)
                    {
                    	if (n == KEY_SOFT_LEFT)
                        {
                            this.titleMenuPending = true;
                        }
                    }
                    else
                    {
                        this.handleSelectionInput(n);
                    }
                }
                else if(this.difficultyPanelOpen){
                	this.handleDifficultyInput(n);
                }
                else if(this.loadDifficultyPanelOpen){
                	this.handleModeInput(n);
                }else if(this.activateSlot){
                	this.handleStageSelectInput(n);
                }else{
                	this.handleSoundInput(n);
                }
                break;
            }
            case 3:
            {
                if (this.inMenu)
                {
                	if (!this.loadDifficultyPanelOpen && !this.inSoundMenu && !this.difficultyPanelOpen && !this.activateSlot)
                    {
                        if (this.gameOver)
                        {
                            this.handleGameOverMenuInput(n);
                        }
                        else
                        {
                            this.handleMenuInput(n);
                        }
                    }
                    else if(this.difficultyPanelOpen){
                    	this.handleDifficultyInput(n);
                    }
                    else if(this.loadDifficultyPanelOpen){
                    	this.handleModeInput(n);
                    }else if(this.activateSlot){
                    	this.handleStageSelectInput(n);
                    }else{
                    	this.handleSoundInput(n);
                    }
                }
                else
                {
                    this.keyCodeHeld = n;
                    switch (n)
                    {
                        case -7:
                        	if(this.inStoryDialog){
                        		this.panelClosing = true;
                        		this.difficultyPanelOpen =false;
                        		this.activateSlot =false;
                        		System.out.println("unfold 2");
                        	}else{
                        		this.screenState = 105;
                                this.repaint();
                        	}
                            break;
                        case KEY_SOFT_LEFT:
                        	if(!this.inStoryDialog){
                        		this.difficultyPanelOpen =false;
                        		this.activateSlot =false;
                        		this.inMenu = true;
                        		// Menu height is a 46-pixel header plus six rows of smallFont
                        		// height + 1. With a 12-pixel font that is 46 + 6 * 13 = 124.
                        		this.startSlide(46 + 6 * (GameScreen.smallFont.getHeight() + 1));
                        		if (this.gameOver)
                                {
                                    this.menuSelection = 1;
                                }
                                else
                                {
                                    this.menuSelection = 0;
                                }
                        		return;
                        	}else{
                        		// Each press advances the dialog by two lines. With 5 lines,
                        		// lastInput goes 2, 4, 6, and at 6 the next dialog entry starts
                        		// from line 0. After the last entry the panel opens instead.
                        		this.lastInput+=2;
                        		if(this.lastInput >= this.dialogLines.length){
                        			this.dialogIndex ++;
                        			if(this.dialogIndex >= this.dialogCount){
                        				this.screenState = 3;
                                		this.panelClosing = true;
                                		this.difficultyPanelOpen =false;
                                		this.activateSlot =false;
                                		System.out.println("unfold 3");
                                		return;
                        			}
                        			this.refreshDialogLines();
                        			this.lastInput=0;
                        		}
                        	}
                            break;
                    }
                }
                break;
            }
            case 4:
            {
                if (!this.inMenu)
                {
                    this.keyCodeHeld = n;
                    this.flagB = true;
                    break;
                }
                break;
            }
            case 6:
            {
                this.handleScrollInput(n);
                break;
            }
            case 105:
            {
                if (n == -7)
                {
                    this.screenState = 3;
                }
                else if (n == 49)
                {
                    this.choice = 1;
                    this.camera = false;
                    this.initAndStart(11);
                }
                else if (n == 50)
                {
                    this.choice = 2;
                    this.initAndStart(11);
                }
                else if (n == 51)
                {
                    this.choice = 3;
                    this.useItemHeld = false;
                    this.initAndStart(11);
                }
                else if (n == 52)
                {
                    this.choice = 4;
                    this.initAndStart(11);
                }
                else if (n == 53)
                {
                    this.choice = 5;
                    this.initAndStart(11);
                }
                this.repaint();
                break;
            }
            case 101:
            {
                if (n == -7)
                {
                    this.screenState = 2;
                    this.difficultyPanelOpen = false;
                    this.loadDifficultyPanelOpen = false;
                    this.activateSlot = false;
                }
                else
                {
                    this.initAndStart(14);
                }
                break;
            }
            case 7:
            case 8:
            {
                if (n == KEY_SOFT_RIGHT || n == KEY_FIRE)
                {
                    this.screenState = this.returnState;
                    break;
                }
                break;
            }
            case 2000:
            {
                this.screenState = 0;
                break;
            }
        }
    }
    
    private void updateCursor()
    {
    	switch(this.screenState){
	    	case 1:
	    		this.setSoftKeys(-1, -1);
	    		break;
	    	case 2:
	    		if(this.titleMenuOpen){
	    			if(this.inSoundMenu){
	    				this.setSoftKeys(0, 1);
	        		}else{
	        			this.setSoftKeys(2, 1);
	        		}
	    		}else{
	    			this.setSoftKeys(4, 3);
	    		}
	    		break;
			case 6:
    		case 7:
    		case 8:
    		case 71:
    			this.setSoftKeys(-1, 1);
    			break;
    		case 3:
    			if(this.inMenu){
    				if(this.inSoundMenu){
	        			this.setSoftKeys(0, 1);
	        		}else if(this.difficultyPanelOpen || this.loadDifficultyPanelOpen || this.activateSlot){
	        			this.setSoftKeys(2, 1);
	        		}else{
	        			this.setSoftKeys(2, this.gameOver ? -1 : 1);
	        		}
	    		}else{
	        		if(this.inStoryDialog){
	        			this.setSoftKeys(10, 8);
	        		}else{
	        			if(this.gameOver){
	        				this.setSoftKeys(4, -1);
	        			}else{
	        				this.setSoftKeys(4, -1);
	        			}
	        		}
	    		}
	    		break;
    		case 4:
    			if(this.resultsStep>10){
    				if(this.finalStage || this.isRetrying){
    					this.setSoftKeys(6, -1);
    				}else{
    					this.setSoftKeys(7, -1);
    				}
    			}else{
    				this.setSoftKeys(8, -1);
    			}
    			break;
    		// State 2000 restarts the timer instead of moving the cursor.
    		case 2000:
    			this.markStartTime();
	        	break;
    	}
    }
    
    /**
     * menuTotal toggles between 0 and 1 on up or down, or is picked directly with keys 1 and 2.
     * The choice is stored in settings[2] and saved.
     */
    private void handleDifficultyInput(int code)
    {
    	if (code == KEY_UP || code == KEY_DOWN)
    	{
    		if(this.menuTotal==0){
        		this.menuTotal=1;
        	}else{
        		this.menuTotal=0;
        	}
    	}else if ((code >= 49 && code <= 50) || code == KEY_SOFT_LEFT || code == KEY_FIRE)
        {
    		if (code >= 49 && code <= 50)
            {
                this.menuTotal = code - 49;
            }
            this.settings[2] = (byte)this.menuTotal;
            saveRecord(0);
    		if(this.screenState == 2){
    			newGameFromTitle = true;
        		foldResetA = true;
    		}else{
    			foldResetA = true;
        		panelClosing = true;
        		System.out.println("unfold 4");
    			
        		newGamePending = true;
    		}
    	}else if (code == KEY_SOFT_RIGHT){
    		this.difficultyPanelOpen =false;
    		if(this.inMenu){
    			this.startSlide(46 + 6 * (GameScreen.smallFont.getHeight() + 1));
    		}
    	}
    }
    
    private void handleScrollInput(final int n)
    {
    	if ((n == KEY_UP || n == 50) && this.scrollIndex > 0)
        {
            --this.scrollIndex;
            this.repaint();
        }
        else if ((n == KEY_DOWN || n == 56) && this.scrollIndex < this.helpTextLines.length - totalVisibleRows)
        {
            ++this.scrollIndex;
            this.repaint();
        }
        else if (n == KEY_SOFT_RIGHT || n == KEY_FIRE)
        {
            this.screenState = this.returnState;
        }
    }
    
    /**
     * menuSelection cycles within 1..7 on up and down.
     */
    private void handleSelectionInput(int code)
    {
    	if (code == KEY_UP || code == 50){
    		this.menuSelection--;
    		if(this.menuSelection == 0){
    			this.menuSelection = 7;
    			return;
    		}
    	}else if (code == KEY_DOWN || code == 56){
    		this.menuSelection++;
    		if(this.menuSelection == 8){
    			this.menuSelection = 1;
    			return;
    		}
    	}else if ((code >= 49 && code <= 54) || code == KEY_SOFT_LEFT || code == KEY_FIRE || code == 53){
    		if(code == KEY_SOFT_LEFT || code == KEY_FIRE || code == 53)
    		{
    			this.pendingSlide = true;
    		}
    	}else if (code == KEY_SOFT_RIGHT){
    		if(this.screenState == 2){
    			this.titleMenuOpen = false;
    		}
    	}
    }
    
    /**
     * Used when gameOver is false. menuSelection wraps within 0..6, and digits 1-7 map to 0-6.
     */
    private void handleMenuInput(int code)
    {
    	if (code == KEY_UP){
    		this.menuSelection--;
    		if(this.menuSelection == -1){
    			this.menuSelection = 6;
    			return;
    		}
    	}else if (code == KEY_DOWN){
    		this.menuSelection++;
    		if(this.menuSelection == 7){
    			this.menuSelection = 0;
    			return;
    		}
    	}else if ((code >= 49 && code <= 55) || code == KEY_SOFT_LEFT || code == KEY_FIRE){
    		if (code >= 49 && code <= 55)
            {
                this.menuSelection = code - 49;
            }
    		this.activateMenuItem();
    	}else if (code == KEY_SOFT_RIGHT || code == KEY_CLEAR){
    		this.panelClosing = true;
    		System.out.println("unfold 5");
    		switch (this.screenState)
            {
	            case 3:
	            {
	            	if (this.bossFight)
	                {
	                    this.playMusic(2);
	                }
	                else if (this.playerDead)
	                {
	                    this.playMusic(4);
	                }
	                else if (this.stageCleared)
	                {
	                    this.playMusic(3);
	                }
	                else
	                {
	                    this.playMusic(1);
	                }
	                break;
	            }
	            case 4:
	            {
	            	this.playMusic(3);
	            	break;
	            }
            }
    	}
    }
    
    /**
     * Used when gameOver is true. menuSelection wraps within 1..6, so item 0 cannot be chosen, and
     * digits 1-6 map to 1-6.
     */
    private void handleGameOverMenuInput(int code)
    {
    	if (code == KEY_UP){
    		this.menuSelection--;
    		if(this.menuSelection == 0){
    			this.menuSelection = 6;
    			return;
    		}
    	}else if (code == KEY_DOWN){
    		this.menuSelection++;
    		if(this.menuSelection == 7){
    			this.menuSelection = 1;
    			return;
    		}
    	}else if ((code >= 49 && code <= 54) || code == KEY_SOFT_LEFT || code == KEY_FIRE){
    		if (code >= 49 && code <= 54)
            {
                this.menuSelection = code - 48;
            }
    		this.activateMenuItem();
    	}else if (code == KEY_SOFT_RIGHT){
    		if(this.screenState == 2){
    			this.titleMenuOpen = false;
    		}
    	}
    }
    
    /**
     * Each item matches the value of menuSelection. States 6, 7 and 8 are entered with the current
     * state saved in returnState, and their key handlers return to that state.
     */
    private void activateMenuItem()
    {
    	if (this.menuSelection == 0)
        {
            this.panelClosing = true;
            System.out.println("unfold 6");
            if (this.screenState == 3)
            {
                if (this.bossFight)
                {
                    this.playMusic(2);
                }
                else if (this.playerDead)
                {
                    this.playMusic(4);
                }
                else if (this.stageCleared)
                {
                     this.playMusic(3);
                }
                else if(!this.inStoryDialog)
                {
                    this.playMusic(1);
                }
            }
            return;
        }
    	else if (this.menuSelection == 1)
        {
            this.openDifficultyPanel();
            return;
        }
        else if (this.menuSelection == 2)
        {
            this.loadDifficulty = 0;
            this.loadDifficultyPanelOpen = true;
            // Two rows: header plus 2 * (font height + 1).
            this.startSlide(46 + 2 * (GameScreen.smallFont.getHeight() + 1));
            return;
        }
        else if (this.menuSelection == 3)
        {
            this.loadText();
            this.scrollIndex = 0;
            // The current state is saved so that -7 or -5 in state 6 returns here.
            this.returnState = this.screenState;
            this.screenState = 6;
            return;
        }
        else if (this.menuSelection == 4)
        {
            this.returnState = this.screenState;
            this.screenState = 8;
            return;
        }
        else if (this.menuSelection == 5)
        {
            this.soundSelection = 0;
            this.inSoundMenu = true;
            this.startSlide(46 + 2 * (GameScreen.smallFont.getHeight() + 1));
            return;
        }
        else if (this.menuSelection == 6)
        {
            // From the pop-up menu this item goes back to the state-2 selection list rather than
            // to state 7.
            if (this.inMenu)
            {
                this.inMenu = false;
                this.titleMenuOpen = true;
                this.screenState = 2;
                return;
            }
            this.returnState = this.screenState;
            this.screenState = 7;
            return;
        }
        else if (this.menuSelection == 7)
        {
            this.midlet.destroyApp(false);
            this.midlet.notifyDestroyed();
        }
    }
    
    private void openDifficultyPanel()
    {
        this.menuTotal = 0;
        this.difficultyPanelOpen = true;
        this.startSlide(46 + 2 * (GameScreen.smallFont.getHeight() + 1));
    }
    
    /**
     * loadDifficulty toggles between 0 and 1 like menuTotal, and its choice also goes into settings[2].
     * Confirming moves on to the slot list with the cursor at 0.
     */
    private void handleModeInput(int code)
    {
    	if (code == KEY_UP || code == KEY_DOWN)
    	{
    		if(this.loadDifficulty==0){
        		this.loadDifficulty=1;
        	}else{
        		this.loadDifficulty=0;
        	}
    	}else if ((code >= 49 && code <= 50) || code == KEY_SOFT_LEFT || code == KEY_FIRE)
        {
            if (code >= 49 && code <= 50)
            {
                this.loadDifficulty = code - 49;
            }
            this.settings[2] = (byte)this.loadDifficulty;
            this.saveRecord(0);
            this.loadDifficultyPanelOpen = false;
            this.activateSlot = true;
            this.startSlide(46 + 6 * (GameScreen.smallFont.getHeight() + 1));
            this.stageChoice = 0;
    	}else if (code == KEY_SOFT_RIGHT){
    		this.loadDifficultyPanelOpen = false;
    		if(this.inMenu){
    			this.startSlide(46 + 6 * (GameScreen.smallFont.getHeight() + 1));
    		}
    	}
    }
    
    private void handleStageSelectInput(int code)
    {
    	// num is the choice count taken from settings[0] or settings[3], depending on the mode saved
    	// in settings[2].
    	int num=0;
    	if (this.settings[2] == 0) {
    		num = this.settings[0];
    	}else{
    		num = this.settings[3];
    	}
    	// The cursor stageChoice is 0-based and wraps within 0..num-1.
    	if (code == KEY_UP)
        {
            --this.stageChoice;
            if (this.stageChoice == -1)
            {
                this.stageChoice = num - 1;
            }
        }
        else if (code == KEY_DOWN)
        {
            ++this.stageChoice;
            if (this.stageChoice == num + 1 - 1)
            {
                this.stageChoice = 0;
            }
        }
        else if ((code >= 49 && code <= 49 + num - 1) || code == KEY_SOFT_LEFT || code == KEY_FIRE)
        {
            // Digit keys give a 1-based choice directly, and the confirm keys add one to the
            // 0-based cursor. With num 3, key '2' gives 2, and cursor 2 plus confirm gives 3.
            if (code >= 49 && code <= 49 + num - 1)
            {
                this.stageChoice = code - 49 + 1;
            }
            else
            {
                ++this.stageChoice;
            }
            if (this.stageChoice > 0)
            {
            	if(this.screenState == 2){
            		loadFromTitle = true;
                    foldResetB = true;
            		return;
            	}
            	foldResetB = true;
                enterPending = true;
                this.panelClosing = true;
                System.out.println("unfold 7");
            }
        }
        else if (code == KEY_SOFT_RIGHT)
        {
            this.activateSlot = false;
            if (this.inMenu)
            {
                this.startSlide(46 + 6 * (GameScreen.smallFont.getHeight() + 1));
            }
        }
    }
    
    private void handleSoundInput(final int n)
    {
        if (n == KEY_SOFT_LEFT || n == KEY_FIRE)
        {
            // 1 - x flips settings[1] between 0 and 1. It is saved only when the menu closes with
            // -7.
            this.settings[1] = (byte)(1 - this.settings[1]);
        }
        else if (n == KEY_SOFT_RIGHT)
        {
            this.inSoundMenu = false;
            if (this.inMenu)
            {
                this.startSlide(46 + 6 * (GameScreen.smallFont.getHeight() + 1));
            }
            this.saveRecord(0);
        }
    }
    
    protected void keyRepeated(final int n)
    {
    }
    
    protected void keyReleased(final int n)
    {
        switch (n)
        {
            case KEY_FIRE:
            case 53:
            {
                this.fireKeyHeld = false;
                this.isMoving = false;
                this.fireReleased = true;
                this.holdCounter = 0;
                break;
            }
            case KEY_RIGHT:
            case 54:
            {
                this.rightHeld = false;
                break;
            }
            case KEY_LEFT:
            case 52:
            {
                this.leftHeld = false;
                break;
            }
            case KEY_DOWN:
            case 56:
            {
                this.downHeld = false;
                break;
            }
            case KEY_UP:
            case 50:
            {
                this.upHeld = false;
                break;
            }
            case 49:
            {
                this.camera = false;
                break;
            }
            case 51:
            {
                this.useItemHeld = false;
                break;
            }
        }
        // Every release sets keyCodeHeld to 16, whichever key it was.
        this.keyCodeHeld = 16;
    }
    
    private void drawSplash(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);

        // The upper image appears only near the end of the reveal, from splashTimer 115.
        if (splashTimer >= 115) {
            // Both images are centred in a 176 x 228 area, although the white fill covers 240 x
            // 320.
            g.drawImage(splashTopImage, (SCREEN_WIDTH - splashTopImage.getWidth()) / 2,
                    (SCREEN_HEIGHT - splashTopImage.getHeight()) / 2 - 20,
                    Graphics.TOP | Graphics.LEFT);
        }
        // backBuffer is placed using splashTopImage's height, so both images must be loaded even
        // before splashTopImage is drawn.
        g.drawImage(backBuffer, (SCREEN_WIDTH - backBuffer.getWidth()) / 2, (SCREEN_HEIGHT+splashTopImage.getHeight()) / 2,
                Graphics.LEFT | Graphics.TOP);
        // 展开动画：白色遮罩逐渐缩小
        g.setColor(0xFFFFFF);
        // The mask starts splashTimer pixels into backBuffer and is 120 - splashTimer wide,
        // revealing it left to right. At splashTimer 60, 60 pixels show, and past 120 nothing is
        // masked.
        if (splashTimer <= 120) {
            g.fillRect((SCREEN_WIDTH - backBuffer.getWidth()) / 2 + splashTimer, (SCREEN_HEIGHT+splashTopImage.getHeight()) / 2,
                    120 - splashTimer, backBuffer.getHeight());
        }
    }
    
    /**
     * Milliseconds since the last markStartTime call.
     */
    protected long elapsedMillis()
    {
        return System.currentTimeMillis() - this.startTime;
    }
    
    protected void markStartTime()
    {
        this.startTime = System.currentTimeMillis();
    }
    
    public synchronized String readTextResource(final String s)
    {
        byte[] array = null;
        try
        {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream(s);
            // Only the first 3300 bytes are read, in a single read call. A missing resource or any
            // other failure yields an empty string.
            array = new byte[3300];
            resourceAsStream.read(array);
            resourceAsStream.close();
            return new String(array, "UTF-8");
        }
        catch (Exception ex)
        {
            return "";
        }
    }
    
    public void startDialog()
    {
        this.dialogIndex = 0;
        this.lastInput =0;
        this.dialogCount = 0;
        // Resets the dialog position before loading, so every dialog begins at its first entry and
        // line.
        this.loadDialogText();
        this.startSlide(46 + 2 * (GameScreen.smallFont.getHeight() + 1));
    }
    
    public void loadDialogText() {
        try {
            String fullText = this.readTextResource("/start.txt");
            int index = fullText.indexOf("#" + this.dialogIndex2);
            // The section runs from the line after the "#" + dialogIndex2 marker up to the first
            // "---" after it. For dialogIndex2 2 that is the text between the line holding "#2"
            // and the next "---".
            String storySection = fullText.substring(fullText.indexOf("\n", index) + 1, fullText.indexOf("---", index));
            System.gc();
            this.parseDialogText(storySection);
            System.gc();
        } catch (Exception ex) {
            System.out.print("getDialog Error: " + ex);
        }
    }
    
    public static int findFactionIndex(String s, int i)
    {
        // The name runs from i to the first "]" anywhere in s. A line with no "[" gives i = 0, and
        // any name not in factionNames gives -1.
        String s2 = s.substring(i, s.indexOf("]"));
        for (int j = 0; j < GameScreen.factionNames.length; j++)
        {
            if (s2.equals(GameScreen.factionNames[j]))
            {
                return j;
            }
        }
        return -1;
    }
    
    public void parseDialogText(String content)
    {
        this.dialogCount = 0;
        this.dialogTexts = null;
        this.dialogFactions = null;
        this.dialogTexts = new String[10];
        this.dialogFactions = new int[10];
        // Each pass takes one line up to its newline, and i then lands on that newline, which ++i
        // steps over. The content must end with a newline, and at most 10 lines fit in the arrays.
        // Stopping at length - 1 keeps a final newline from adding an empty entry.
        for (int i = 0; i < content.length() - 1; ++i) {
            int i2 = content.indexOf("\n", i);
            this.dialogTexts[this.dialogCount] = content.substring(i, i2).trim();
            this.dialogFactions[this.dialogCount] = findFactionIndex(this.dialogTexts[this.dialogCount], this.dialogTexts[this.dialogCount].indexOf("[") + 1);
            i = i2;
            ++this.dialogCount;
        }
        this.refreshDialogLines();
        System.gc();
    }


	public Actor[] players = null;

	public int auxValue;

	// Splits text into lines of at most (w - 60) pixels at 12 pixels per character.
	// '[' is skipped, ']' becomes a full-width colon, and '\n' pads the result to a multiple of eH lines.
	public String[] wrapText(String str, int w, int eH)
	{
		// Holds at most 50 wrapped lines, counting the blank lines added for padding.
		String[] sarr = new String[50];
		int count = 0;

		char[] chars = str.toCharArray();
		// Sized from the width at 6 pixels per character, so w=166 gives room for 32 characters on
		// one line.
		char[] tmp = new char[w/6+5];
		int j = 0;

		int width = 0;

		for(int i = 0; i < chars.length; i++)
		{
			int cW = 12;

			if(chars[i] != '[')
			{
				if(chars[i] == ']')
				{
					chars[i] = '：';
				}

				// A width of -1 turns off width wrapping, so only '\n' breaks lines. With w=166
				// the limit is 106 pixels, which fits 8 characters (96); a 9th would reach 108.
				if(chars[i] == '\n' || (w != -1 && width + cW > w - 60))
				{
					width = 0;

					sarr[count++] = new String(tmp, 0, j);
					j = 0;

					if(chars[i] == '\n')
					{
						// Pads with empty lines so the next paragraph starts on a fresh page of eH
						// lines. With eH=2, a one-line paragraph gets one blank line.
						while(count % eH != 0)
							sarr[count++] = "";

						continue;	
					}
				}

				// A space at the start of a wrapped line is dropped, unless it is the very first
				// character of the text.
				if(chars[i] != ' ' || width != 0 || i == 0) 
				{
					width += cW;
					tmp[j++] = chars[i];
				}
			}
		}

		// A last line holding only '.' or '。' is dropped, so a page is not left with just a stray
		// period.
		if(j > 0 && !(j == 1 && (tmp[0] == '.' || tmp[0] == '。')))
			sarr[count++] = new String(tmp, 0, j);

		String[] nsarr = new String[count];
		System.arraycopy(sarr, 0, nsarr, 0, count);

		System.gc();

		return nsarr;
	}

	public void refreshDialogLines()
	{
		// Two lines per page, matching drawDialog, which shows two lines from lastInput.
		dialogLines = wrapText(dialogTexts[dialogIndex], 166, 2);
	}

	private void drawDialog(Graphics g)
	{
		int dALTStateHeight = 46 - 30;
		int dialogTH = (smallFont.getHeight()+1) * 2 + dALTStateHeight;
		int offY = SCREEN_HEIGHT - fontHeight - dialogTH;

		drawPanel(g, slideX, offY, dialogTH);

		// The portrait and text are drawn only once the panel has slid fully in to x=0.
		if(slideX == 0)
		{
			// Factions above 2 put the portrait on the left; the rest put it at x=124.
			if (dialogFactions[dialogIndex] > 2) {
				g.drawImage(bannerImages[dialogFactions[dialogIndex]], 23, offY - 50, 0 | 16 | 4);

			}else {
				g.drawImage(bannerImages[dialogFactions[dialogIndex]], 124, offY - 50, 0 | 16 | 4);

			}
			try
			{
				g.setColor(0xffffff);
				for(int i = lastInput; i < dialogLines.length && i < lastInput + 2; i++) //Draw the current page
					g.drawString(dialogLines[i], 9, offY + 8 + (i-lastInput) * smallFont.getHeight(), 16 | Graphics.LEFT);
				}
			catch(Exception e)
			{
				System.out.println("draw dialog error: " + e);
			}
			return;
		}
	}
	public void drawRegisterScreen(Graphics g) {

		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		// Remaining count is clamped so it never shows a negative value once level passes 4.
		int lvl=	4 - level;
		if(lvl<	0)
			lvl=	0	;
		
		
		int h=Font.getDefaultFont().getHeight();
		int x=5;
		int y=5;
		String s="尊敬的用户,欢迎您";
		drawOutlinedText(g,s, x, y, 0, 0x1360b6, 0xffffff);
		y=y+h;
		s="使用正版手机游戏,";
		drawOutlinedText(g,s, x, y, 0, 0x1360b6, 0xffffff);
		y=y+h;
		s="请连续发送4条短信,";
		drawOutlinedText(g,s, x, y, 0, 0x1360b6, 0xffffff);
		y=y+h;
		s="即可永久畅玩射击类";
		drawOutlinedText(g,s, x, y, 0, 0x1360b6, 0xffffff);
		y=y+h;			
		s="顶尖大作,每条1元";
		drawOutlinedText(g,s, x, y, 0, 0x1360b6, 0xffffff);
		y=y+h;
		 s="您已注册" + level + "元" + ",还差" + lvl + "元";
		drawOutlinedText(g,s, x, 10+h*6, 0, 0x0a2e57, 0xfff696);
		//status  
        s="发送";
        drawOutlinedText(g,s, 2, 320-h-2, 0, 0xf95151, 0xffffff);
        s="退出";
        drawOutlinedText(g,s,240- Font.getDefaultFont().stringWidth("达达") - 2, 320-h-2, 0, 0xf95151, 0xffffff);
        
		// A "yes" is used once: the level rises, is saved, and the state goes back to "no" so the
		// next repaint does not count it again.
		if("yes".equals(confirmState))
		{
			level=level+1;
			saveProgress();
			repaint();
			
			// After the fourth confirmation the game moves to screenState 2 and clears the slot
			// and dialog flags.
			if(level>=4)
			{
				showOfficialVersion();
				screenState = 2;
				activateSlot = false;
				difficultyPanelOpen = false;
				loadDifficultyPanelOpen = false;
			}

			confirmState = "no";
			return;
		}
		
		// A "no" network status is handled once, then set to "yes" so later repaints skip it.
		if("no".equals(NetworkTask.status))
		{
			showSendFailed();
			NetworkTask.status	=	"yes"	;
		}

	}

	//paintPurchaseScreen.
	public void drawPurchaseScreen(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		int currentLevel=2 - level2;
		if(currentLevel<0)
			currentLevel=0;
		int h=Font.getDefaultFont().getHeight();
		int x=10;
		int y=5;
		String s="想购买2元道具么?";
		drawOutlinedText(g,s, 10, y, 0, 0x1360b6, 0xffffff);
		y=y+h+h;
		s="按1键增加炸弹威力";
		drawOutlinedText(g,s, 30, y, 0, 0x1360b6, 0xffffff);
		y=y+h;s="按2键增加炸弹数量";
		drawOutlinedText(g,s, 30, y, 0, 0x1360b6, 0xffffff);
		y=y+h;s="按3键增加移动速度";
		drawOutlinedText(g,s, 30, y, 0, 0x1360b6, 0xffffff);
		y=y+h;s="按4键增加移动速度";
		drawOutlinedText(g,s, 30, y, 0, 0x1360b6, 0xffffff);
		y=y+h;s="按5键增加移动速度";
		drawOutlinedText(g,s, 30, y, 0, 0x1360b6, 0xffffff);
		y=y+h;
		s="连续2次按数字键即可";
		drawOutlinedText(g,s, x, y, 0, 0x1360b6, 0xffffff);
		y=y+h;
		s="1元/条,右软键返回";
		drawOutlinedText(g,s, x, y, 0, 0x1360b6, 0xffffff);
		g.drawImage(sprites[63], x, 5+h*2, 0);
		g.drawImage(sprites[64], x, 5+h*3, 0);
		g.drawImage(sprites[65], x, 5+h*4, 0);
		g.drawImage(sprites[66], x, 5+h*5, 0);
		g.drawImage(sprites[67], x, 5+h*6, 0);
		s="您已交费" + level2 + "元" + ",还差" + currentLevel + "元";
		drawOutlinedText(g,s, x, 10+h*9, 0, 0x0a2e57, 0xfff696);
        s="退出";
        drawOutlinedText(g,s,240- Font.getDefaultFont().stringWidth("达达") - 2, 320-h-2, 0, 0xf95151, 0xffffff);
		if("yes".equals(confirmState))
		{
			level2=level2+1;
			saveProgress();
			repaint();
			// Two confirmations buy one item. level2 then goes back to 0, so each purchase starts
			// its count again.
			if(level2>=2)
			{
				level2=0;
				saveProgress();
				repaint();
				if(choice==1)
				{
					player.level=8;
				}
				else if(choice==2)
				{
					player.energy =19;
				}
				else if(choice==3 ||choice==4||choice==5)
				{
					// Put the item into the first free slot
					slotIndex=0;
					// A zero in heldItems marks a free slot. If all five are taken, nothing is
					// stored and collectCount stays the same.
					while(slotIndex<5)
					{
						if(heldItems[slotIndex]==0)
						{
							collectCount++;
							heldItems[slotIndex]= choice;
							break;
						}
						slotIndex++;
					}
				}
				screenState = 3;
			}
			confirmState = "no";
			return;
		}
		
		if("no".equals(NetworkTask.status))
		{
			showSendFailed();
			NetworkTask.status	=	"yes"	;
		}

	}
	
	public static String confirmState = "no"; // State of the confirm dialog
	
		static int dialogLimit = 183;
		
	
	public void drawOutlinedText(Graphics g,String s,int x,int y, int anchor, int outlineColor, int fillColor)
	{

		y-=0;

		// The outline colour goes on the eight neighbours plus a shadow at (-2,+2). The fill is
		// drawn last so it lies on top.
		g.setColor(outlineColor);
		g.drawString(s, x-1, y-1, anchor);
		g.drawString(s, x, y-1, anchor);
		g.drawString(s, x+1, y-1, anchor);
		g.drawString(s, x-1, y+1, anchor);
		g.drawString(s, x, y+1, anchor);
		g.drawString(s, x+1, y+1, anchor);
		g.drawString(s, x-1, y, anchor);
		g.drawString(s, x+1, y, anchor);
		g.drawString(s, x-2, y+2, anchor);
		g.setColor(fillColor);		
		g.drawString(s, x, y, anchor);

	}
	    
	    
	
	 public void initAndStart(int  mm)
	    {
	    	String s1=null;
	    
	    	String s2=null;
			
	         {	
	   		 InputStream is = getClass().getResourceAsStream(	"/u.u"	);		

	      	 DataInputStream dis = null;
	      	 dis=	new	DataInputStream(is)	;
			
	    		try {

	    			// The first int in /u.u becomes s2 and the second becomes s1.
	    			s2=dis.readInt()+"";
	    			s1=dis.readInt()+"";
				
				} catch (IOException e1) {
					e1.printStackTrace();
				}finally{
					try {
						dis.close();
						dis = null;
					} catch (IOException e) {
						e.printStackTrace();
					}	
				}
	         }
	    	
	    	String s3=null;
	    	
	         {
	      	 InputStream is = getClass().getResourceAsStream(	"/w.w"	);		

	           	 DataInputStream dis = null;
	           	 if(is!=null){
	           		 	
	          	 dis = new DataInputStream(is);
	          	String	strs1="";
	          	String	strs2="";
	          	String	strsqd="";
	        		try {
	        		
	        			strs1=dis.readInt()+"";
                       
	        		    strs2=dis.readInt()+"";
	        			strsqd=dis.readInt()+"";
	        			// Produces "G<first>W<second>PS<third>" from the three ints in /w.w.
	        			s3=	"G"+strs1+"W"+strs2+"PS"+strsqd;
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		}finally{
	        			try {
	        				dis.close();
	        				dis = null;
	        			} catch (IOException e) {
	        				e.printStackTrace();
	        			}	
	        		}
	        	}
	         }
	    	
	         new	NetworkTask(s1, s2 +	s3	+"PM" +	mm	).start();
	         
	    			showSending();
	    	}
}
