import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen game canvas that runs the game loop on its own thread and handles its own commands.
 * Screen state 9 is the paused state set by pauseGame.
 */
public class GameScreen extends GameCanvas implements Runnable,
		CommandListener{

	private Midlet midlet = null;

	public static final int NO_INDEX = -4;

	static int baseY3 = 122;

	static int baseX3 = 154;

	public int scrollX = 0;

	public int[] itemAngle = new int[41];

	public int[] fieldSizes = new int[41];

	Image background;

	protected Command command;

	public static int languageIndex = 0;

	static String language;

	protected static final Font smallFont = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Characters per text line: 166 pixels divided by the width of one wide glyph. A 12-pixel
	 * glyph gives 13.
	 */
	public static int charWidth = (166 / smallFont.stringWidth("\u54c8"));

	long initialMemory;

	/**
	 * Spawn rows indexed by nextScreen: [0] x (88 is added), [1] y, [3] actor type, [4] facing.
	 */
	protected static byte[][] levelData = null;

	public boolean paused = false;

	public int screenState = 0;

	public int bonusTimer2 = 0;

	public boolean attacking = false;

	public boolean downPressed = false;

	public boolean holdKey = false;

	public boolean key6Held = false;

	public boolean fireHeld = false;

	public int stage2;

	public boolean hudHidden = false;

	public int counter3 = 0;

	public int direction = 1;

	public boolean inMenu;

	public int holdCounter = 0;

	public int initIndex;

	public int[] pathX;

	public int currentIndex;

	public int nextScreen = 0;

	public int delay = 0;

	public boolean gameOver = false;

	public Actor player = null;

	public Actor[] actors = null;

	public int effectTimer = 0;
	
	public boolean blockedFlag = false;

	public boolean playing = false;

	public boolean barVisible = false;

	public int actorIndex;

	public boolean active2 = false;

	public int partnerIndex;

	/**
	 * A nonzero effects[2] selects the higher health multipliers in spawnAt.
	 */
	public byte[] effects = new byte[4];

	public int attempt;

	public int offsetIndex;

	InputStream stream = null;

	private Image[] bufferImages = new Image[9];

	private Graphics[] bufferGraphics = new Graphics[9];

	private Thread gameThread;

	/**
	 * Cleared by pauseGame and set again by showNotify or onStart. While it is false, delay holds
	 * the screen state to restore.
	 */
	public boolean musicEnabled = true;

	private Image backBuffer = null;

	static Image[] sideImages = new Image[3];

	protected static final String[] difficultyLabels = { "\u7b80\u6613\u6a21\u5f0f",
			"\u56f0\u96be\u6a21\u5f0f" };

	boolean flagW = false;

	boolean showPanel = false;

	public int tick = 0;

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

	protected static final String[] soundOnLabel = { "\u58f0\u97f3 \u5f00" };

	protected static final String[] soundOffLabel = { "\u58f0\u97f3 \u5173" };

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
		layoutText(smallFont, Res.getString(0), 164);

		for (int i = 0; i < difficultyLabels.length; i++)
			difficultyLabels[i] = Res.getString(20 + i);

		for (int i = 0; i < levelLabels.length; i++)
			levelLabels[i] = Res.getString(22 + i);

		for (int i = 0; i < soundOnLabel.length; i++)
			soundOnLabel[i] = Res.getString(29 + i);

		for (int i = 0; i < soundOffLabel.length; i++)
			soundOffLabel[i] = Res.getString(31 + i);
	}

	protected static final String[] levelLabels = {
			"\u7b2c1\u5173",
			"\u7b2c2\u5173",
			"\u7b2c3\u5173",
			"\u7b2c4\u5173",
			"\u7b2c5\u5173",
			"\u7b2c6\u516d\u5173" };

	public GameScreen(Midlet midlet) {
		// Passing false keeps key events delivered to the key callbacks.
		super(false);

		setFullScreenMode(true);

		this.midlet = midlet;

		this.setCommandListener(this);

		String currentLang = "zh-CN";
		language = currentLang;
		initGame();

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
			bufferImages[i] = Image.createImage(176, 48);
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
		// Byte count of each stage's tile file. stage2 must be 1 to 6.
		int[] counts = { 1111, 1199, 1221, 1001, 1430, 1430 };
		int tileCount = counts[stage2 - 1];

		/* Read tile data */
		byte[] tileData = new byte[tileCount];
		stream = getClass().getResourceAsStream(
				"/MapTile" + stage2 + ".dat");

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
				if ((stage2 > 3 && buffer[dataPos] == -101)
						|| (stage2 < 4 && buffer[dataPos] == 57)) {
					dataPos++;
					break;
				}
				data[r][col] = (byte) buffer[dataPos++];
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
			int index01 = 0;
			int index2 = 0;
			// Reads 473 shorts: the first 140 go to target[0], the next 146 to target[1] and the
			// last 187 to target[2]. Each row must be at least that long.
			for (int i = 0; i < 473; i++) {
				stream.read(buf);
				short val = readShort(buf, 0);
				if (i < 140)
					target[0][i] = val;
				else if (i >= 140 && i < 286)
					target[1][index01++] = val;
				else
					target[2][index2++] = val;
			}
			stream.close();
			stream = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the first inactive slot of the 24 with the type named by levelData[nextScreen][3]. At
	 * most one actor is set up per call, and none when every slot is active. Stages 4 to 6 use
	 * types 29–59, earlier stages 0–28. For a type without a case, only the type field is written.
	 */
	public void spawnMonsters() {
		/* Spawn monsters */
		if(stage2>3){
			for (initIndex = 0; initIndex < 24; initIndex++)
			if (!actors[initIndex].active) {
				actors[initIndex].type = levelData[nextScreen][3];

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
					actorIndex = initIndex;
					playing = true;
					return;
				case 35:
					spawnAt(39, 15, 5, 420, 6, 85000);
					actors[initIndex].special = true;
					actorIndex = initIndex;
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
					actorIndex = initIndex;
					playing = true;
					// With gameOver set, the same slot is immediately reset with the type 42
					// settings, while its type stays 41.
					if (gameOver)
					{
						spawnAt(39, 24, 4, 600, 10, 100000);
						actors[initIndex].special = true;
						actorIndex = initIndex;
						actors[initIndex].actionState = 0;
						barVisible = true;
						actors[initIndex].linked = false;
						actors[initIndex].locked = false;
					}
					return;
				case 42:
					spawnAt(39, 24, 4, 600, 10, 100000);
					actors[initIndex].special = true;
					actorIndex = initIndex;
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
					actors[initIndex].partner = partnerIndex;
					actors[partnerIndex].partner = initIndex;
					actors[initIndex].linked = true;
					return;
				case 49:
					spawnAt(20, 20, 10, 350, 11, 67000);
					actors[initIndex].special = true;
					actorIndex = initIndex;
					actors[initIndex].counter = 0;
					actors[initIndex].partner = 0;
					actors[initIndex].subState = 0;
					playing = true;
					// With gameOver set, the slot is reset with the type 50 settings, while its
					// type stays 49.
					if (gameOver)
					{
						spawnAt(18, 23, 2, 400, 12, 150000);
						actors[initIndex].special = true;
						actors[initIndex].actionState = 0;
						actorIndex = initIndex;
						barVisible = true;
						return;
					}
					return;
				case 50:
					spawnAt(18, 23, 2, 400, 12, 150000);
					actors[initIndex].special = true;
					actors[initIndex].actionState = 0;
					actorIndex = initIndex;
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
				actors[initIndex].type = levelData[nextScreen][3];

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
					actorIndex = initIndex;
					return;
				case 6:
					spawnAt(15, 20, 3, 180, 5, 50000);
					actors[initIndex].special = true;
					barVisible = true;
					actorIndex = initIndex;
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
					actorIndex = initIndex;
					barVisible = true;
					return;
				case 19:
					spawnAt(8, 8, 2, 10000, 0, 20000);
					actors[initIndex].special = true;
					actors[initIndex].partner = 0;
					return;
				case 13:
				case 14:
				case 25:
					spawnAt(11, 8, 5, 3, 4, 1930);
					return;
				case 15:
					spawnAt(7, 45, 2, 240, 0, 29000);
					actors[initIndex].special = true;
					actorIndex = initIndex;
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
					actorIndex = initIndex;
					offsetIndex = 0;
					playing = true;
					// With gameOver set, the slot is reset with the type 27 settings, while its
					// type stays 26.
					if (gameOver)
					{
						spawnAt(30, 30, 3, 720, 0, 75000);
						actors[initIndex].special = true;
						actorIndex = initIndex;
						barVisible = true;
					}
					return;
				case 27:
					spawnAt(30, 30, 3, 720, 0, 75000);
					actors[initIndex].special = true;
					actorIndex = initIndex;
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

	public boolean isFlying(int mode) {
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
		if (stage2 == 4 && (nextScreen == 59 || nextScreen == 60
				|| nextScreen == 61 || nextScreen == 64 || nextScreen == 65
				|| nextScreen == 66 || nextScreen == 118)) {
			actors[initIndex].setPosition(levelData[nextScreen][0] + 88,
					levelData[nextScreen][1] + 200);
		} else
			actors[initIndex].setPosition(levelData[nextScreen][0] + 88,
					levelData[nextScreen][1]);
		actors[initIndex].facing = levelData[nextScreen][4];
		actors[initIndex].level = nextScreen;
		actors[initIndex].width = offsetX;
		actors[initIndex].height = offsetY;
		actors[initIndex].speed = speed;
		actors[initIndex].power = power;
		actors[initIndex].score = score / 100;

		// health scales with difficulty and, for small enemies, with the player's level
		if (effects[2] == 0) {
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
	 * Near means horizontally within player.width + 40 of actors[currentIndex], with player.y
	 * strictly between the actor's y - 15 and y + 110.
	 */
	public boolean isPlayerNear() {
		if (distance(actors[currentIndex].x, player.x) > player.width + 40
				|| actors[currentIndex].y - 15 >= player.y
				|| actors[currentIndex].y + 110 <= player.y)
			return false;

		return true;
	}

	public boolean canAct() {
		if (player.hurt && player.hurtFrame > 13)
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
			screenState = delay;
			switch (screenState) {

			case 3:
				if (inMenu || flagW || showPanel || hudHidden) {

				} else {
					inMenu = true;
					startSlide(((smallFont.getHeight() + 1) * 6) + 46);
				if (gameOver) {
					direction = 1;
				} else
					direction = 0;
				}
				break;
			}
		}
		musicEnabled = true;
	}

	protected void hideNotify() {

		// State is saved before pausing. Any exception from pauseGame is ignored.
		saveState();
		try {
			pauseGame();
		} catch (Exception e) {
		}

	}

	protected void onStart() {
		if (!musicEnabled) {
			screenState = delay;
			switch (screenState) {
			case 6:
			case 8:
				int m = bonusTimer2;
				break;

			case 3:
				if (inMenu || flagW || showPanel || hudHidden) {

				} else {
					inMenu = true;
					startSlide(((smallFont.getHeight() + 1) * 6) + 46);
				if (gameOver) {
					direction = 1;
				} else
					direction = 0;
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
			attacking = false;
			downPressed = false;
			holdKey = false;
			paused = true;
			holdCounter = 0;
			key6Held = false;
			fireHeld = false;
			delay = screenState;

			screenState = 9;
		}
	}

}
