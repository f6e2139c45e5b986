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
    public static final int KEY_NONE = -1;
    public static final int KEY_ALT_A = -2;
    public static final int KEY_ALT_B = -3;
    public static final int KEY_ALT_C = -4;
    public static final int KEY_FIRE = -5;
    /**
     * commandAction feeds these two codes to keyPressed for the OK and back commands.
     */
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_ALT_D = -8;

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

    public boolean dismissed = false;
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
     * Face 0, style 0 and size 8 are the system face, plain style and small size, so smallFont and
     * tinyFont are the same font.
     */
    protected static final Font smallFont = Font.getFont(0, 0, 8);
    protected static final Font tinyFont = Font.getFont(0, 0, 8);

    /**
     * Integer division of 166 by the pixel width of one glyph. A glyph 12 pixels wide gives 13. A
     * zero width would throw ArithmeticException while the class initialises.
     */
    public static int charWidth = 166 / smallFont.stringWidth("\u54c8");

    long initialMemory;

    protected static byte[][] levelData = (byte[][]) null;
    public static final short[] keyCodesA = {176, 155, 157, 139, 145, 186};
    public static final short[] keyCodesB = {44, 41, 41, 143, 86, 218};
    static final short[] keyCodesC = {2868, 2664, 2781, 2367, 3135, 2934};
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
    public final short[][] stageCodes = new short[3][187];
    /**
     * baseX through baseRange are indexed together and each holds six entries, as do levelLabels
     * and levelColors. A new entry needs one in each.
     */
    public final int[] baseX = new int[] { 
        934, 980, 1050, 960, 1160, 1195
    };
    public final int[] baseY = new int[] { 
        671, 710, 800, 700, 1040, 1002
    };
    public final int[] baseWidth = new int[] { 
        61, 62, 60, 52, 55, 86
    };
    public final int[] baseHeight = new int[] { 
        1900, 1870, 2020, 1820, 2240, 2350
    };
    public final int[] baseSpeed = new int[] { 
        1629, 1631, 1920, 1617, 2100, 2130
    };
    public final int[] baseRange = new int[] { 
        140, 140, 145, 119, 133, 175
    };
    public boolean flagR = false;
    public boolean dialogDone = false;
    public boolean busyFlag = false;
    public boolean exitFlag = false;
    public int screenState = 0;
    public int actionCount = 0;
    public String[] dialogLines2 = (String[]) null;
    public int animFrame = 0;
    public int dialogRow;
    public int dialogColumn;
    public int[] bestTimes;
    public int keyCodeHeld;
    public boolean flagB = false;
    public int frame = 0;
    public int gridRows = 0;
    public boolean autoMove = false;
    public boolean attacking = false;
    public boolean key3Held = false;
    public boolean downPressed = false;
    public boolean holdKey = false;
    public boolean key6Held = false;
    public boolean fireHeld = false;
    public int collectCount = 0;
    public boolean introDone = false;

    public int bombTimer;
    public int counter = 0;
    public boolean hasShield = false;
    public int introFrame = 0;
    public boolean dashActive = false;
    public boolean finished = false;
    public int dialogIndex2;
    public int stage2;
    public int frameCount2 = 0;
    public int deathTimer;
    public boolean hudHidden = false;
    public boolean fireActive = false;
    public boolean confirmPending = false;
    public int cursorPos = 0;
    public int counter3 = 0;
    public int direction = 1;
    public int nextLevel = 1;
    public int pendingValue = 0;
    public boolean inMenu;
    public boolean activateSlot = false;
    public boolean inSoundMenu = false;
    public int holdCounter = 0;
    public boolean flagBc = false;
    public boolean alarmActive = false;
    public boolean dropActive = false;
    public int bannerTimer;
    public int bannerLevel;
    public int initIndex;
    public int[] counterArray;
    public int[] pathX;
    public int enemyIndex;

    public int actorIndex3;
    public int enemyCount;
    public int nextScreen = 0;

    public int bulletIndex;
    public int actorIndex2;
    public int particleIndex;
    public int collectIndex;
    public int powerupIndex;
    public int queueIndex;
    public int slotCount;
    public int bonusPoints = 0;
    public int randomSeed = 0;
    public int pickupTimer;
    public int queueTimer2;
    public int currentLevel;

    public int dialogOffset = 0;
    public boolean isVoiding = false;
    public int delay = 0;

    public boolean extraLifeGained = false;
    public boolean bonusGained = false;
    public boolean flagCi = false;
    public boolean gameOver = false;
    public Actor player = (Actor) null;
    public Actor[] actors = (Actor[]) null;
    public Actor[] spriteActors = (Actor[]) null;
    public Actor[] enemies = (Actor[]) null;
    public Actor[] pickups = (Actor[]) null;
    public int spriteCount = 0;

    public int attackMode;
    public boolean dying = false;
    public int effectTimer = 0;
    public boolean blockedFlag = false;
    public int count;
    public int index;
    public int dirX;
    public int dirY;
    public int counter2;
    public int drawIndex;
    public int bossStage;
    public int xCoord;
    public int scrollCount = 0;
    public int jumpCount;
    public int levelIndex;
    public int coinsShown;
    public int bonusA;
    public int bonus;
    public int lives;
    public boolean playing = false;
    public boolean barVisible = false;
    public int actorIndex;
    public int energy2;
    public int baseX2;
    public int baseY2;
    public boolean active2 = false;
    public boolean active = false;
    public int damage;
    public int shotCount;
    public int countCr;
    public boolean finalStage = false;

    public int direction2;
    public boolean scrolling;

    public Actor[] particles = (Actor[]) null;
    public int menuTotal;
    public boolean exitFlag2 = false;
    public int lives3;
    public boolean dialogDone2 = false;
    public byte[] effects = new byte[4];

    public int attempt;
    public short fieldCount;
    public short cmdDuration;
    public short cmdArg;
    public short cmdType;
    public short lastFrame;
    /**
     * All five points start at x 88, which is half of SCREEN_WIDTH, and y -10. The array is not
     * final, so the points can be replaced.
     */
    public int[][] orbitPoints = new int[][] { 
        { 88, -10 }, { 88, -10 }, { 88, -10 }, { 88, -10 },
        { 88, -10 }
    };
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
     * Static fields initialise in textual order, so smallFont must stay declared above this line,
     * as must charWidth's use of it. With a font height of 12 this gives 228 - 12 - 1 + 3 = 218,
     * and visibleLines becomes (218 - 46) / 13 = 13.
     */
    static int screenBottom = 228 - smallFont.getHeight() - 1 + 3;
    private boolean loadingFlag = false;
    private boolean flagD = false;
    private boolean flagA2 = false;
    /**
     * The size is taken from sizeA + sizeB (236) when each instance is built. Changing those
     * statics later does not resize an existing array.
     */
    protected Image[] sprites = new Image[sizeA + sizeB];
    private Thread gameThread;
    public boolean musicEnabled = true;
    private Image cacheImageA = null;
    private Image backBuffer = null;
    private Image cacheImageC = null;
    public boolean loaded1;
    public boolean loaded2;
    public boolean loaded3;
    public boolean loaded4;
    public boolean loaded5;
    public boolean loadedAll;
    int loadCount = 0;
    static Image[] cacheImageB = new Image[1];
    static Image[] spriteSheet = new Image[35];
    static Image[] sideImages = new Image[3];
    static Image[] bannerImages = new Image[4];
    static String[] menuLabelsCn = { "\u53d8\u66f4", "\u8fd4\u56de", "\u9009\u62e9", "\u5f00\u59cb",
            "\u83dc\u5355", "\u6682\u505c", "\u6807\u9898", "\u4e0b\u4e00\u5173", "\u8df3\u8fc7",
            "\u4e0b\u4e00\u9875", "\u7ee7\u7eed" };
    static Image tempImage;
    static boolean paused = false;
    static boolean soundLoaded = false;
    static int currentStage = -1;
    static int lastStage = -1;
    int spawnSlot;
    protected RecordStore recordStore;
    protected int savedLevel;
    protected int savedScore;
    protected int savedStat0;
    protected int savedStat1;
    protected int savedStat2;
    protected int savedStat3;
    protected int savedStat4;
    protected int savedBonus;
    protected int savedPoints;
    protected int savedMax;
    public int[] highScores = new int[5];
    public static int gameSpeed = 14;
    protected static final String[] mainMenuLabels = { "\u7ee7\u7eed", "\u6267\u884c",
            "\u8bfb\u53d6", "\u8bf4\u660e", "\u9ad8\u5206\u699c", "\u9009\u9879", "\u5173\u4e8e" };
    protected static final String[] menuPauseLabels = { "\u7ee7\u7eed", "\u91cd\u65b0\u5f00\u59cb",
            "\u8bfb\u53d6", "\u5e2e\u52a9", "\u7eaa\u5f55", "\u9009\u9879", "\u9000\u51fa" };
    protected static final String[] difficultyLabels = { "\u7b80\u6613\u6a21\u5f0f",
            "\u56f0\u96be\u6a21\u5f0f" };
    protected static final String[] levelLabels = { "\u7b2c1\u5173", "\u7b2c2\u5173", "\u7b2c3\u5173",
            "\u7b2c4\u5173", "\u7b2c5\u5173", "\u7b2c6\u516d\u5173" };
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
    /**
     * This starts one full screen width (SCREEN_WIDTH) to the left.
     */
    int slideX = -176;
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
     * Plays only when both effects[1] is 1 and musicEnabled is true. Otherwise the call does
     * nothing and currentMusicId keeps its value.
     */
    private void playMusic(int musicId) {
        if (effects[1] == 1) {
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
            // playMusic call with any id builds a fresh player. Nothing is stopped when effects[1]
            // is not 1, even if a player exists.
            if (currentMusicId > -1 && effects[1] == 1) {
                lastMusicId = currentMusicId;
                currentMusicId = -1;

                musicPlayer.stop();
                // deallocate releases the player's resources after stopping, so the next track is
                // built from scratch.
                musicPlayer.deallocate();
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
            dialogLines2 = wrapText(font, s1, i);
        } else {
            dialogLines2 = splitText(s1);
        }
    }

}
