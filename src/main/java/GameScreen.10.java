import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable,
		CommandListener {
	public int level = 0;
	static int deathTimer2 = 0;
	static int effectSpriteBase = 63;
	static int effectBase2 = 106;
	static int baseY3 = 122;
	static int baseX3 = 154;
	static int explosionSpriteBase = 183;
	static int effectBase = 195;
	public static final int layerCount = 2;
	public int[] fieldYs = new int[41];
	Image background;
	public static int languageIndex = 0;
	protected static final Font smallFont = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	public int animFrame = 0; // current animation frame index
	public int dialogColumn;
	public boolean attacking = false;
	public boolean downPressed = false;
	public boolean key6Held = false;
	public boolean fireHeld = false;
	public int bombTimer;
	public int counter = 0;
	public int introFrame = 0;
	public boolean dashActive = false;
	public int dialogIndex2;
	public int stage2;
	public boolean fireActive = false;
	public int counter3 = 0;
	public boolean inMenu;
	public boolean inSoundMenu = false;
	public boolean dropActive = false; // wings animation active flag
	public int bannerTimer; // wings animation timer
	public int bannerLevel; // wings drawing step
	public int actorIndex3; // shared loop counter
	public int currentLevel; // shared loop counter for stack drawing
	public int coinsShown; // displayed coin count
	public int bonusA;
	public int bonus;
	public int lives;
	public int attempt;
	public int delay = 0;
	public boolean extraLifeGained = false;
	public boolean flagCi = false;
	public boolean gameOver = false;
	public Actor player = null;
	public Actor[] bulletSprites = null;
	public int spriteCount = 0;
	public int effectTimer = 0;
	public boolean blockedFlag = false;
	public int baseX2;
	public int baseY2;
	public final short[] offsets = { -27, 12, 35, -35, 19, 27, -12, -4, 4, -19 };
	private Image[] bufferImages = new Image[9];
	private Graphics[] bufferGraphics = new Graphics[9];
	/**
	 * 228 minus the small font height, plus 2.
	 */
	static int screenBottom = 228 - smallFont.getHeight() - 1 + 3;

	protected Image[] sprites = new Image[mainSpriteCount + extraSpriteCount];

	private Image cacheImageC = null;
	static Image[] backgrounds = new Image[1];
	static Image[] spriteImages = new Image[35];

	public boolean drawn = false;
	/**
	 * 0xC0DDC0.
	 */
	public static final int backgroundColor = (192 << 16) | (221 << 8) | 192;
	int slideX = -176;
	int slideDelta = 0;
	int highlightX = 0;

	static int fieldMarginX = 15;
	static int barWidth = 0;
	static int[] barColors = { (0xC0 << 16) | (0x00 << 8) | 0x00, // dark red
			0xFF0000, // bright red
			(0xFF << 16) | (0x66 << 8) | 0x66, // light red
			0xFF0000, // bright red
			(0xC0 << 16) | (0x00 << 8) | 0x00, // dark red
			(0xC0 << 16) | (0x00 << 8) | 0x00, // dark red
			(0x92 << 16) | (0x02 << 8) | 0x02 // deep red
	};

	// current layer buffer index
	private byte flagByte = 0;
	byte[] byteBuffer = null;
	public boolean animating = false;
	public int attackStep = 0; // player attack animation step
	public int lastInput = 0;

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
		g.fillRect(0, bottomY - panelHeight, 176, panelHeight);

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
			drawn = true;

			// Cases fall through on purpose: a higher level also draws every line of the lower
			// levels, so raising the level reveals the summary one line at a time. Level 1 only
			// clears the screen and draws the two headers below.
			switch (level) {
				case 1:
					break;
				case 11:
					drawNumber(g, 129 + fieldMarginX, 167,
							player.timerValue);
					//$FALL-THROUGH$
				case 10:
					drawOutlinedText(g, 32 - fieldMarginX, 162, Res.getString(43) + " : ",
							(0xFF << 16) | (0x20 << 8) | 0x00, (0x79 << 16) | (0x33 << 8) | 0x11);
					//$FALL-THROUGH$
				case 9:
					drawNumber(g, 129 + fieldMarginX, 146, lives);
					//$FALL-THROUGH$
				case 8:
					drawOutlinedText(g, 32 - fieldMarginX, 140, Res.getString(44) + " : ",
							(0x6F << 16) | (0xFF << 8) | 0x6C, (0x03 << 16) | (0x83 << 8) | 0x00);
					//$FALL-THROUGH$
				case 7:
					drawOutlinedText(g, 75 + fieldMarginX, 120, "=",
							(0x6F << 16) | (0xFF << 8) | 0x6C, (0x03 << 16) | (0x83 << 8) | 0x00);
					drawNumber(g, 129 + fieldMarginX, 125, bonus);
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
					drawNumber(g, 129 + fieldMarginX, 92, bonusA);
					//$FALL-THROUGH$
				case 3:
					drawNumber(g, 115 + fieldMarginX, 74, coinsShown);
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
					(176 - smallFont.stringWidth(Res.getString(47) + dialogIndex2 + Res.getString(48)))
							/ 2,
					34, Res.getString(47) + dialogIndex2 + Res.getString(48),
					(0xFC << 16) | (0xFC << 8) | 0xFC, 0xFE);
			drawOutlinedText(g, (176 - smallFont.stringWidth(Res.getString(49))) / 2,
					8, Res.getString(49), (0xFC << 16) | (0xFC << 8) | 0xFC, 0xFE);
		}
	}

	private void drawMeter(Graphics g) {
		// Negative power is clamped and written back to the player, not only for drawing.
		if (player.power < 0)
			player.power = 0;
		g.drawImage(sprites[effectSpriteBase + 5], 77 + fieldMarginX, 107, 0);
		g.setColor(0x06FF00);
		// The meter is 58px in total: power 10 gives 30px of green and 28px of brown.
		g.fillRect(80 + fieldMarginX + 2, 110, player.power * 3, 2);
		g.setColor(0x804834);
		g.fillRect(80 + player.power * 3 + fieldMarginX + 2,
				110, 58 - player.power * 3, 2);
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
		int tempNum2 = num;
		for (actorIndex3 = 0; actorIndex3 < 7; actorIndex3++) {
			// Digits are drawn right to left in 8px cells, at most 7. 347 puts 7 at x, 4 at x-8
			// and 3 at x-16. A value of 0 still shows one zero glyph.
			if (tempNum2 == 0) {
				if (actorIndex3 == 0) {
					drawClipped(g, x, y, sprites[effectSpriteBase + 12], 72, 0,
							8, 7);
				}
				return;
			} else {
				// Digit d from 1 to 9 sits at 8*(d-1) in the strip and zero sits at 72, so 5 reads
				// from x 32.
				if (tempNum2 % 10 != 0)
					drawClipped(g, x - (8 * actorIndex3), y,
							sprites[effectSpriteBase + 12],
							(8 * (tempNum2 % 10)) - 8, 0, 8, 7);
				else
					drawClipped(g, x - (8 * actorIndex3), y,
							sprites[effectSpriteBase + 12], 72, 0, 8, 7);
			}
			tempNum2 /= 10;
		}
		g.setClip(0, 0, 240, 320);
		g.drawImage(spriteImages[1], 0, 0, 0);
		g.drawRegion(spriteImages[1], 0, 0, spriteImages[1].getWidth(),
				spriteImages[1].getHeight(), 3, 0, screenBottom
						- spriteImages[1].getHeight(), 0);
	}

	private void drawTitle(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 176, 228);
		if (cacheImageC != null)
			g.drawImage(cacheImageC, 10, 10, Graphics.TOP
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

		if (byteBuffer == null) {
			byteBuffer = loadMapData();
		}

		try
		{
		
		if (stage2 < 4) {
			// Three consecutive n share one buffer, ((n-1)/3) % 9, so n = 4, 5 and 6 all paint
			// buffer 1 and later sheets overdraw earlier ones. Below stage 4 the third pass (n % 3
			// == 0) draws nothing.
			if (n % 3 == 1) {
				flagByte = (byte) (((n - 1) / 3) % 9);
				for (int h = 2; h >= 0; h--) {
					for (int g = 10; g >= 0; g--) {
						// Each map row holds 11 tile bytes (11 x 16px = 176px). For n = 1 this
						// reads rows 98 to 100, bytes 1078 to 1110. A tile byte picks column temp
						// % 12 and row temp / 12 of the sheet.
						byte temp = byteBuffer[(h + (98 - 3 * ((n - 1) / 3))) * 11 + g];
						drawClipped(bufferGraphics[flagByte], g * 16, h * 16,
								sprites[effectBase2], 16 * (temp % 12), 16
										* (temp / 12), 16, 16);
					}
				}
				return;
			} else if (n % 3 == 2) {
				flagByte = (byte) (((n - 1) / 3) % 9);
				for (int h = 2; h >= 0; h--) {
					for (int g = 10; g >= 0; g--) {
						// For n % 3 == 2, (n-2)/3 equals (n-1)/3, so the buffer and the row block
						// match the first pass of the same group.
						byte temp = byteBuffer[(h + (105 - 3 * ((n - 2) / 3))) * 11 + g];
						drawClipped(bufferGraphics[flagByte], g * 16, h * 16,
								sprites[baseY3], 16 * (temp % 8), 16
										* (temp / 8), 16, 16);
					}
				}
				return;
			}
		} else {
			if (n % 3 == 1) {
				flagByte = (byte) (((n - 1) / 3) % 9);
				for (int h = 2; h >= 0; h--) {
					for (int g = 10; g >= 0; g--) {
						byte temp = byteBuffer[(h + (88 - 3 * ((n - 1) / 3))) * 11 + g];
						drawClipped(bufferGraphics[flagByte], g * 16, h * 16,
								sprites[baseX3], 16 * (temp % 16), 16
										* (temp / 16), 16, 16);
					}
				}
				return;
			} else if (n % 3 == 2) {
				flagByte = (byte) (((n - 1) / 3) % 9);
				for (int h = 2; h >= 0; h--) {
					for (int g = 10; g >= 0; g--) {
						byte temp = byteBuffer[(h + (127 - 3 * ((n - 2) / 3))) * 11 + g];
						drawClipped(bufferGraphics[flagByte], g * 16, h * 16,
								sprites[explosionSpriteBase], 16 * (temp % 14), 16
										* (temp / 14), 16, 16);
					}
				}
				return;
			} else if (n % 3 == 0) {
				flagByte = (byte) (((n - 1) / 3) % 9);
				for (int h = 2; h >= 0; h--) {
					for (int g = 10; g >= 0; g--) {
						byte temp = byteBuffer[(h + (127 - 3 * ((n - 3) / 3))) * 11 + g];
						drawClipped(bufferGraphics[flagByte], g * 16, h * 16,
								sprites[effectBase], 16 * (temp % 10), 16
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
		byteBuffer = null;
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
					&& (introFrame % 16 == 0 || introFrame % 16 == 1
							|| introFrame % 16 == 4 || introFrame % 16 == 5 || introFrame % 16 == 6 || introFrame % 16 == 7 || introFrame % 16 == 10 || introFrame % 16 == 11)) {
				// blinking: nothing is drawn on these frames
			} else
				for (actorIndex3 = 8; actorIndex3 >= 0; actorIndex3--) { // draw the 9 buffered layers

					// Buffers form a ring of nine 48px strips (3 tile rows of 16px). The one
					// buildLayer last wrote (index flagByte) lands in slot 0 at the top. With
					// flagByte 2, buffer 3 goes to slot 8 and buffer 8 to slot 3 (144px down).
					g.drawImage(bufferImages[actorIndex3], 0,
							dialogColumn - 80 + (9 - actorIndex3 + flagByte)
									% 9 * 48 + 12, 0);

				}

		}

	}

	private void drawPlayer(Graphics g) {
		if (flagCi) {

			// Blink pattern: shown below 82, then hidden and shown in 3-frame steps, shown again
			// from 97. The flag clears once the timer reaches 100.
			if (bombTimer < 82) {
				g.drawImage(sprites[38],
						player.x - 19, player.y - 18, 0);
			} else if (bombTimer < 85) {
				;
			} else if (bombTimer < 88) {
				g.drawImage(sprites[38],
						player.x - 19, player.y - 18, 0);
			} else if (bombTimer < 91) {
				;
			} else if (bombTimer < 94) {
				g.drawImage(sprites[38],
						player.x - 19, player.y - 18, 0);
			} else if (bombTimer < 97) {
				;
			} else {
				g.drawImage(sprites[38],
						player.x - 19, player.y - 18, 0);
			}
			if (bombTimer >= 100) {
				flagCi = false;
			}
			bombTimer++;
		}
		int anim = 0;

		if (animating) {
			anim = 8;
		} else {
			anim = 0;
		}
		// The frame advances once per call and once more while moving without fire, so movement
		// animates twice as fast. It always wraps at 12.
		animFrame++;
		if (animFrame >= 12) {
			animFrame = 0;
		}
		// Each attack sprite is held for 2 steps. After 12 steps drawing falls back to the
		// movement sprites.
		if (animating && attackStep < 12 && canAct()) {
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
				g.drawImage(sprites[57 + (animFrame % 4) % 2],
						player.x - 16 - 3 + 14, player.y - 16 + 22, 0);
			}
			attackStep++;
		} else {

			if (downPressed && canAct()) {
				if (!fireActive) {
					animFrame++;
					if (animFrame >= 12) {
						animFrame = 0;
					}
				}
				g.drawImage(sprites[1 + anim],
						player.x - (anim == 8 ? 16 + 4 : 16),
						player.y - 16, 0);
				if (animating) {
					g.drawImage(sprites[59 + (animFrame % 4 % 2)],
							player.x - (16 + 4) + 11, player.y - 16 + 23, 0);
				} else {
					g.drawImage(sprites[59 + (animFrame % 4 % 2)],
							player.x - 16 + 8, player.y - 16 + 22, 0);
				}
			} else if ((attacking || fireHeld) && canAct()) {
				if (!fireActive) {
					animFrame++;
					if (animFrame >= 12) {
						animFrame = 0;
					}
				}
				g.drawImage(sprites[2 + anim],
						player.x - (anim == 8 ? 16 + 4 : 16),
						player.y - 16, 0);
				if (animating) {
					g.drawImage(sprites[57 + (animFrame % 4 % 2)],
							player.x - (16 + 4) + 14, player.y - 16 + 22, 0);
				} else {
					g.drawImage(sprites[57 + (animFrame % 4 % 2)],
							player.x - 16 + 10, player.y - 16 + 23, 0);
				}
			} else if (key6Held && canAct()) {
				if (!fireActive) {
					animFrame++;
					if (animFrame >= 12) {
						animFrame = 0;
					}
				}
				g.drawImage(sprites[3 + anim],
						player.x - (anim == 8 ? 16 + 4 : 16),
						player.y - 16, 0);
				if (animating) {
					g.drawImage(sprites[61 + (animFrame % 4 % 2)],
							player.x - (16 + 4) + 18, player.y - 16 + 22, 0);
				} else {
					g.drawImage(sprites[61 + (animFrame % 4 % 2)],
							player.x - 16 + 11, player.y - 16 + 21, 0);
				}
			} else if (canAct()) { // normal player rendering
				g.drawImage(sprites[2 + anim],
						player.x - (anim == 8 ? 16 + 4 : 16),
						player.y - 16, 0);

				if (animating) {
					g.drawImage(sprites[57 + (animFrame % 4 % 2)],
							player.x - (16 + 4) + 14, player.y - 16 + 22, 0);
				} else {
					g.drawImage(sprites[57 + (animFrame % 4 % 2)],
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

		if (dashActive && introFrame < 0) {
			if (introFrame == -8 || introFrame == -7 || introFrame == -4
					|| introFrame == -3) {
				g.drawImage(sprites[30], player.x - 16 + 6, player.y - 16 + 7,
						0);
			} else {
				g.drawImage(sprites[30 + 1], player.x - 16 + 1, player.y - 16
						+ 3, 0);
			}
		}
		if (extraLifeGained && (player.levelEffect)) {

			// The effect runs for 13 frames, about 2 per sprite. Range ends overlap, so boundary
			// frames draw two sprites.
			if (player.effectFrame <= 1 * 12) {

				if (0 <= player.effectFrame && player.effectFrame <= 1 * 2)
					g.drawImage(sprites[39],
							player.x - 1 - 16, player.y - 16, 0);
				if (2 * 1 <= player.effectFrame) {
					int frame = player.effectFrame;
				}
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

				extraLifeGained = false;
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
				if (2 * 4 <= player.effectFrame) {
					int frame = player.effectFrame;
				}
				if (2 * 5 <= player.effectFrame && player.effectFrame <= 2 * 6)
					g.drawImage(
							sprites[46],
							player.x - 16, player.y - 16, 0);
			} else {

				extraLifeGained = false;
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
		bannerLevel = bannerTimer;
		// Past 15 the outermost level cycles through 15, 13 and 14 with the timer, so the tips
		// jitter. Level never exceeds 15.
		if (bannerLevel > 15 && bannerLevel % 3 == 0)
			bannerLevel = 15;
		if (bannerLevel > 15 && bannerLevel % 3 == 1)
			bannerLevel = 13;
		if (bannerLevel > 15 && bannerLevel % 3 == 2)
			bannerLevel = 14;
		// Wing pairs step down by 3 levels. Each level is 6px higher and 1px further out on each
		// side. bannerTimer 9 draws levels 9, 6, 3 and 0.
		while (bannerLevel >= 0) {
			g.drawImage(sprites[wingFrame(bannerLevel)], player.x - 7 - bannerLevel - 10,
					player.y - 31 - bannerLevel * 6, 0);
			g.drawImage(sprites[wingFrame(bannerLevel)], player.x + 7 + bannerLevel - 10,
					player.y - 31 - bannerLevel * 6, 0);
			bannerLevel -= 3;
		}
		bannerTimer++;
		// The wings stop after 51 frames and the timer resets for the next use.
		if (bannerTimer > 50) {
			dropActive = false;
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
	private int pickSprite(int dialogColumn2) {
		if (dialogColumn2 <= 3)
			return effectSpriteBase + 24;
		if (dialogColumn2 <= 8)
			return effectSpriteBase + 24 + 1;
		if (dialogColumn2 <= 13)
			return effectSpriteBase + 24 + 2;
		if (dialogColumn2 <= 18)
			return effectSpriteBase + 24 + 3;
		return 0;
	}

	private void drawEnemies2(Graphics g) {
		// bulletSprites must hold at least 25 entries.
		for (actorIndex3 = 0; actorIndex3 < 25; actorIndex3++) {
			if (bulletSprites[actorIndex3].active) {
				// kind % 3 selects the frame set and its half-size (4, 8 or 14px), so the image is
				// centred on x, y.
				switch (bulletSprites[actorIndex3].kind % 3) {
					case 0:
						drawWeaponFrame(g, 12,
								bulletSprites[actorIndex3].frame,
								bulletSprites[actorIndex3].x - 4,
								bulletSprites[actorIndex3].y - 4);
						break;
					case 1:
						drawWeaponFrame(g, 15,
								bulletSprites[actorIndex3].frame,
								bulletSprites[actorIndex3].x - 8,
								bulletSprites[actorIndex3].y - 8);
						break;
					case 2:
						drawWeaponFrame(g, 18,
								bulletSprites[actorIndex3].frame,
								bulletSprites[actorIndex3].x - 14,
								bulletSprites[actorIndex3].y - 14);
						break;
				}
			}
		}
	}
	
	private void drawStack( Graphics g )
	{
		currentLevel = counter;
		// Each counter unit is 9px. The first piece is clipped to counter*9 px of height, and the
		// rest follows in 3-unit (27px) segments.
		drawClipped(g, player.x-16, player.y-(currentLevel)*9-9, sprites[28], 0, 0, 32, currentLevel*9);
		
		if (currentLevel > 12/4) {
			currentLevel -= 12/4;
			while (currentLevel > 12/4) {
				g.drawImage(sprites[29], player.x-16,
						player.y-(currentLevel)*9-9, 0);
				currentLevel -= 12/4;
			}
			drawClipped(g, player.x-16, player.y-(currentLevel)*9-9, sprites[29], 0, 0, 32, currentLevel*9);
		
		}
	}
	
	private void drawColumn(Graphics g) {
		
		// Eight 27px segments stacked upward, the whole column lifted by 27 + counter*9 px.
		for (currentLevel = 0; currentLevel < 8; currentLevel++) {
			g.drawImage(sprites[29], baseX2-16,
					baseY2-(currentLevel)*27-(3) * 9 - counter*9, 0);
			
		}
	}

}
