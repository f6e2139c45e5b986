import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameScreen extends GameCanvas implements Runnable, CommandListener {
   public static final int noSprite = -4;
   public boolean dismissed = false;
   public int fieldTimers[] = new int[25];
   public int fieldXs[] = new int[41];
   public int fieldYs[] = new int[41];
   public int fieldSizes[] = new int[41];
   protected Command blankCommand = new Command(" ", 4, 0);
   public static int languageIndex = 0;
   /**
    * Font.getFont(0, 0, 8) is the system face, plain style, small size. The two fonts are
    * identical.
    */
   protected static final Font smallFont = Font.getFont(0, 0, 8);
   protected static final Font tinyFont = Font.getFont(0, 0, 8);
   public int screenState = 0;
   public String dialogLines2[] = null;
   public int bestTimes[];
   public boolean attacking = false;
   public boolean downPressed = false;
   public boolean holdKey = false;
   public boolean key6Held = false;
   public boolean fireHeld = false;
   public int collectCount = 0;
   public boolean hasShield = false;
   public boolean dashActive = false;
   public boolean finished = false;
   public int stage2;
   public int frameCount2 = 0;
   public int deathTimer;
   public boolean hudHidden = false;
   public int counter3 = 0;
   public int direction = 1;
   public int nextLevel = 1;
   public int pendingValue = 0;
   public boolean inMenu;
   public boolean activateSlot = false;
   public boolean inSoundMenu = false;
   public boolean flagBc = false;
   public boolean dropActive = false;
   public int bonusPoints = 0;
   public int randomSeed = 0;
   public int currentLevel;
   public int dialogOffset = 0;
   public boolean isVoiding = false;
   public boolean gameOver = false;
   public Actor player = null;
   public Actor actors[] = null;
   public boolean dying = false;
   public int counter2;
   public int drawIndex;
   public int actorIndex;
   public int energy2;
   public boolean active2 = false;
   public boolean active = false;
   public int menuTotal;
   public boolean exitFlag2 = false;
   public int lives3;
   public boolean dialogDone2 = false;
   public byte effects[] = new byte[4];
   public int attempt;
   public final short offsets[] = {
         -27, 12, 35, -35, 19, 27, -12, -4, 4, -19
   };
   /**
    * This equals 230 minus the small font height.
    */
   static int screenBottom = 228 - smallFont.getHeight() - 1 + 3;
   protected Image sprites[] = new Image[spriteCount + extraSpriteCount];
   private Image backBuffer = null;
   static Image spriteImages[] = new Image[35];
   static Image sideImages[] = new Image[3];
   static int currentStage = -1;
   static int lastKeyRepeat = -1;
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
   public int highScores[] = new int[5];
   public static int gameSpeed = 14;
   protected static final String mainMenuLabels[] = { "\u7ee7\u7eed", "\u6267\u884c", "\u8bfb\u53d6", "\u8bf4\u660e", "\u9ad8\u5206\u699c",
         "\u9009\u9879", "\u5173\u4e8e" };
   protected static final String menuPauseLabels[] = { "\u7ee7\u7eed", "\u91cd\u65b0\u5f00\u59cb", "\u8bfb\u53d6", "\u5e2e\u52a9", "\u7eaa\u5f55",
         "\u9009\u9879", "\u9000\u51fa" };
   protected static final String difficultyLabels[] = { "\u7b80\u6613\u6a21\u5f0f", "\u56f0\u96be\u6a21\u5f0f" };
   protected static final String levelLabels[] = { "\u7b2c1\u5173", "\u7b2c2\u5173", "\u7b2c3\u5173", "\u7b2c4\u5173", "\u7b2c5\u5173", "\u7b2c6\u516d\u5173" };
   protected static final String soundOnLabel[] = { "\u58f0\u97f3 \u5f00" };
   protected static final String soundOffLabel[] = { "\u58f0\u97f3 \u5173" };
   public boolean drawn = false;
   private int scrollIndex;
   /**
    * The number of text rows that fit below the 46 px header and footer, at font height + 1 each.
    */
   static final int visibleRows = (screenBottom - 46) / (smallFont.getHeight() + 1);
   public static final int backgroundColor = 0xC0DDC0;
   int animTimer = 0;
   int animStep = 0;
   boolean flagEb = false;
   boolean endAnim = false;
   int slideX = -176;
   int slideDelta = 0;
   int panelHeight = 0;
   int panelY = 0;
   int panelOffset = 0;
   boolean slideStarted = false;
   boolean showPanel = false;
   static int fontHeight = smallFont.getHeight();
   int highlightX = 0;
   int animFrame3 = 0;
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
               recordStore.setRecord(1, effects, 0, effects.length);
            }
            recordStore.closeRecordStore();
         } catch (RecordStoreException ex) {
         }
         return;
      }
      // Slots 2..11 write records 3..12. Before that, the unlock count in record 1 may rise: for
      // slots below 7 effects[0] goes up by one only while it is below both 5 and i-1. For
      // example, i=4 with effects[0]=0 gives 1, and a second save of slot 4 gives 2. It never
      // jumps several steps in one call.
      if (i < 12) {
         if (i < 7) {
            if (effects[0] < 5 && effects[0] < i - 1) {
               effects[0]++;
               try {
                  recordStore = RecordStore.openRecordStore("dragon1", true);
                  recordStore.setRecord(1, effects, 0, effects.length);
                  recordStore.closeRecordStore();
               } catch (RecordStoreException ex) {
               }
            }
         } else if (effects[3] < 5 && effects[3] < i - 5 - 1) {
            effects[3]++;
            try {
               recordStore = RecordStore.openRecordStore("dragon1", true);
               recordStore.setRecord(1, effects, 0, effects.length);
               recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
         }
         // A game save needs a non-null player and bestTimes with at least five entries.
         savedLevel = player.level;
         savedScore = player.score;
         savedStat0 = bestTimes[0];
         savedStat1 = bestTimes[1];
         savedStat2 = bestTimes[2];
         savedStat3 = bestTimes[3];
         savedStat4 = bestTimes[4];
         savedBonus = collectCount;
         savedPoints = bonusPoints;
         savedMax = player.maxValue;
         try {
            recordStore = RecordStore.openRecordStore("dragon1", true);
            // The 40 bytes hold ten big-endian ints at offsets 0, 4, …, 36, in the order the
            // fields are listed here.
            byte gameData[] = new byte[40];
            writeInt(gameData, 0, savedLevel);
            writeInt(gameData, 4, savedScore);
            writeInt(gameData, 8, savedStat0);
            writeInt(gameData, 12, savedStat1);
            writeInt(gameData, 16, savedStat2);
            writeInt(gameData, 20, savedStat3);
            writeInt(gameData, 24, savedStat4);
            writeInt(gameData, 28, savedBonus);
            writeInt(gameData, 32, savedPoints);
            writeInt(gameData, 36, savedMax);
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
            byte speedData[];
            (speedData = new byte[1])[0] = (byte) gameSpeed;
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
      // then draws every third index down to 0. For example, counter2=20 draws 17, 14, 11, 8, 5
      // and 2, each 18 px apart. A negative counter2 draws nothing.
      drawIndex = counter2;
      if (drawIndex > 18 && drawIndex % 3 == 0)
         drawIndex = 18;
      if (drawIndex > 18 && drawIndex % 3 == 1)
         drawIndex = 16;
      if (drawIndex > 18 && drawIndex % 3 == 2)
         drawIndex = 17;
      for (; drawIndex >= 0; drawIndex -= 3)
         g.drawImage(sprites[spriteFrame(drawIndex)], actors[actorIndex].x - 16 - 8,
               actors[actorIndex].y + 12 - 16 + drawIndex * 6, 0);

   }

   public void paint(Graphics g) {
      // In state 4 the soft keys are refreshed only after drawn is set. In state 0 they are never
      // refreshed here.
      if ((screenState != 0 && screenState != 4) || (screenState == 4 && drawn))
         setSoftKeyState();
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
            if (finished)
               drawActorSprites(g);
            drawActors(g);
            drawEnemies(g);
            g.translate(-32, 0);
            if (!active)
               drawBackground(g);
            if (flagEb || endAnim)
               drawStripes(g);
            if (active || showPanel) {
               g.translate(32, 0);
               drawMenu(g);
               g.translate(-32, 0);
               drawFrame(g);
            }
            drawSoftKeys(g);
            return;
         case 3:
            if (hudHidden && dialogOffset != 1) {
               g.translate(32, 0);
               drawLayers(g);
               if (finished)
                  drawActorSprites(g);
               drawActors(g);
               drawEnemies(g);
               drawDialog(g);
               g.translate(-32, 0);
               drawFrame(g);
               drawSoftKeys(g);
            } else {
               g.translate(32, 0);
               if (stage2 == 1 && randomSeed == 0) {
                  drawBlackScreen(g);
                  return;
               }
               drawLayers(g);
               if (!hudHidden || stage2 == 3) {
                  drawActors(g);
                  updateParticles(g);
               }
               if (stage2 == 1 && finished) {
                  drawActorSprites(g);
               }
               if (!player.hidden) {
                  if (dropActive) {
                     drawWings(g);
                  }
                  if (hasShield) {
                     drawStack(g);
                  }
                  if (active2) {
                     drawColumn(g);
                  }
                  if (dashActive) {
                     drawIntro(g);
                  }
               }
               drawEnemies2(g);
               drawEnemies(g);
               if (!hudHidden) {
                  drawPickups(g);
               }
               if (!gameOver && !hudHidden) {
                  drawPlayer(g);
               }
               drawScore(g);
               if (!hudHidden) {
                  drawComboIcon(g);
                  drawPowerups(g);
               }
               drawHealthHud(g);
               drawEnergyBar(g);
               if (!hudHidden) {
                  g.translate(-32, 0);
                  drawStarfield(g);
                  g.translate(32, 0);
               }
               if (gameOver && !inMenu) {
                  drawIntro2(g);
               }
               if (!gameOver) {
                  if (dying && deathTimer > 140) {
                     drawGameOverScreen(g);
                  }
                  if (frameCount2 < 25)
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
            if (!inMenu && (!showPanel || hudHidden))
               break;
            g.translate(32, 0);
            drawMenu(g);
            g.translate(-32, 0);
            drawFrame(g);
            drawSoftKeys(g);
            return;

         case 4:
            g.translate(32, 0);
            drawStage(g, attempt);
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
      g.drawImage(spriteImages[30], 1, 320, 4 | 0x20);
      g.drawRegion(spriteImages[30], 0, 0, spriteImages[30].getWidth(), spriteImages[30].getHeight(), 2, 239, 320,
            8 | 0x20);
      // Only one direction arrow shows at a time, in priority order: attacking, then fireHeld,
      // then downPressed, then key6Held.
      if (holdKey) {
         g.drawImage(spriteImages[32], 120, 270, 1 | 2);
      } else {
         g.drawImage(spriteImages[31], 120, 270, 1 | 2);
      }
      if (attacking) {
         g.drawImage(spriteImages[33], 119, 256, 1 | 0x20);
      } else
      if (fireHeld) {
         // Transform 3 rotates image 33 by 180 degrees to give the lower arrow. Transform 2
         // mirrors image 34 to give the right-hand arrow.
         g.drawRegion(spriteImages[33], 0, 0, spriteImages[33].getWidth(), spriteImages[33].getHeight(), 3, 120, 289,
               1 | 0x10);
      } else if (downPressed) {
         g.drawImage(spriteImages[34], 81, 285, 8 | 0x20);
      } else if (key6Held) {
         g.drawRegion(spriteImages[34], 0, 0, spriteImages[34].getWidth(), spriteImages[34].getHeight(), 2, 159, 285,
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
      g.drawImage(spriteImages[1], 0, 0, 0);
      g.drawRegion(spriteImages[1], 0, 0, spriteImages[1].getWidth(), spriteImages[1].getHeight(), 3, 0,
            screenBottom - spriteImages[1].getHeight(), 0);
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
      g.fillRect(0, 0, 176, 228);
      g.setColor(0xff0000);
      g.drawString("\u5173\u4e8e", 88, 20, 17);
      g.drawString("000-55550100", 10, 100, 0);

      g.drawImage(spriteImages[1], 0, 0, 0);
      g.drawRegion(spriteImages[1], 0, 0, spriteImages[1].getWidth(), spriteImages[1].getHeight(), 3, 0,
            screenBottom - spriteImages[1].getHeight(), 0);
   }

   private void drawSoftKeys(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0xffffff);
      g.setFont(tinyFont);
      // menuLabelsCn holds ten labels per language, selected by languageIndex*10 plus the slot. A
      // slot of -1 means no label on that side.
      if (currentStage != -1)
         g.drawString(menuLabelsCn[languageIndex * 10 + currentStage], 2, 318, 4 | 0x20);
      if (lastKeyRepeat != -1)
         g.drawString(menuLabelsCn[languageIndex * 10 + lastKeyRepeat], 238, 318, 8 | 0x20);
      g.setFont(smallFont);
   }

   private void drawLevelList(Graphics g) {
      int i = scrollIndex * (smallFont.getHeight() + 1);
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.setFont(smallFont);
      // Thumb height is the track height times visibleRows divided by the line count. For example,
      // a 150 px track with 10 rows and 30 lines gives a 50 px thumb. dialogLines2 must be
      // non-null and non-empty.
      drawScrollbar(g, (screenBottom - 23 - 1) - 7, 6, (((screenBottom - 23 - 1) - 7) * visibleRows) / dialogLines2.length);
      g.setColor(0xff0000);
      g.drawString(Res.getString(40), 88, 7, 17);
      g.setColor(0xffffff);
      g.setClip(0, 20, 176, screenBottom);
      // The bounds check lets scrollIndex run before or past the text without an exception. Null
      // lines leave an empty row.
      for (int j = 0; j < visibleRows; j++)
         if (scrollIndex + j >= 0 && scrollIndex + j < dialogLines2.length && dialogLines2[scrollIndex + j] != null)
            g.drawString(dialogLines2[scrollIndex + j], 6, 28 + j * smallFont.getHeight(), 0);

      g.setClip(0, 0, 240, 320);
      g.drawImage(spriteImages[1], 0, 0, 0);
      g.drawRegion(spriteImages[1], 0, 0, spriteImages[1].getWidth(), spriteImages[1].getHeight(), 3, 0,
            screenBottom - spriteImages[1].getHeight(), 0);
   }

   // i: track height, j: track width, k: thumb height
   public void drawScrollbar(Graphics g, int i, int j, int k) {
      g.setColor(backgroundColor);
      g.fillRect(176 - j, 6, j, i + 1);
      g.setColor(0xc0c0c0);
      g.fillRect(177 - j, 7, j - 2, i - 2 + 1);
      g.setColor(0x0000ff);
      // The thumb top is scrollIndex times the track height divided by the line count, plus 7. For
      // example, with a 150 px track, scrollIndex 6 of 30 lines puts it at 37.
      g.fillRect(177 - j, (scrollIndex * ((screenBottom - 23 - 1) - 7)) / dialogLines2.length + 7, j - 2, k);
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
      // unless hudHidden is set.
      if (slideDelta == 0) {
         panelOffset = 0;
         panelY = (228 - fontHeight) / 2 - k / 2 + 13;
         panelHeight = k;
         if (!hudHidden)
            j = panelY;
      }
      // The black fill is drawn only once the panel has fully slid in. The corner pieces are
      // 51x23, or 12x8 when hudHidden is set.
      if (slideX == 0) {
         g.drawImage(hudHidden ? spriteImages[27] : spriteImages[22], i, j - panelOffset, 0);
         g.drawRegion(hudHidden ? spriteImages[27] : spriteImages[22], 0, 0, hudHidden ? 12 : 51, hudHidden ? 8 : 23, 3, 176 - (hudHidden ? 12 : 51), j + (slideDelta != 0 ? panelHeight : k) - (hudHidden ? 8 : 23) + panelOffset, 0);
         g.setColor(0, 0, 0);
         g.fillRect(i + (hudHidden ? 12 : 51), j - panelOffset, 176 - (hudHidden ? 12 : 51), hudHidden ? 8 : 23);
         // The middle fill is the panel height less the top and bottom corner strips, plus
         // panelOffset at each end.
         g.fillRect(0, j + (hudHidden ? 8 : 23) - panelOffset, 176, (slideDelta != 0 ? panelHeight : k) - 2 * (hudHidden ? 8 : 23) + (panelOffset << 1));
         g.fillRect(0, j + (slideDelta != 0 ? panelHeight : k) - (hudHidden ? 8 : 23) + panelOffset, 176 - (hudHidden ? 12 : 51), hudHidden ? 8 : 23);
      }
      g.drawImage(hudHidden ? spriteImages[26] : spriteImages[1], i, j - panelOffset, 0);
      g.drawRegion(hudHidden ? spriteImages[26] : spriteImages[1], 0, 0, 176, hudHidden ? 8 : 23, 3, -i, j + (slideDelta != 0 ? panelHeight : k) - (hudHidden ? 8 : 23) + panelOffset, 0);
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
      slideX = -176;
      if (slideDelta != 0) {
         slideX = 0;
      } else {
         panelY = (228 - fontHeight) / 2 - i / 2;
         panelHeight = i;
      }
      showPanel = false;
      slideStarted = true;
   }

   private void drawMenu(Graphics g) {
      // The counter stays within 0..120 and drives the three-frame cursor.
      if (animFrame3++ >= 120)
         animFrame3 = 0;

      if (exitFlag2) {
         // The height is the number of rows times (font height + 1), plus 46 for the two 23 px
         // border strips.
         drawPanel(g, slideX, panelY, (smallFont.getHeight() + 1 << 1) + 46);
         drawTextList(g, difficultyLabels, menuTotal, 0, 2, panelY + 23);
      } else if (dialogDone2) {
         drawPanel(g, slideX, panelY, (smallFont.getHeight() + 1 << 1) + 46);
         drawTextList(g, difficultyLabels, lives3, 0, 2, panelY + 23);
      } else if (activateSlot) {
         drawPanel(g, slideX, panelY, (smallFont.getHeight() + 1) * 6 + 46);
         // The number of levels offered is the unlock count that saveRecord raises, taken from
         // effects[3] when effects[2] is non-zero and from effects[0] otherwise.
         drawTextList(g, levelLabels, nextLevel, 0, effects[2] != 0 ? effects[3] : effects[0], panelY + 23);
      } else if (inSoundMenu) {
         drawPanel(g, slideX, panelY, (smallFont.getHeight() + 1 << 1) + 46);
         drawTextList(g, effects[1] == 1 ? soundOnLabel : soundOffLabel, pendingValue, 0, 2, panelY + 23 + (smallFont.getHeight() + 1) / 2);
      } else if (inMenu) {
         if (screenState == 3) {
            drawPanel(g, slideX, panelY, (smallFont.getHeight() + 1) * 6 + 46);
            // After a game over the first entry is skipped, so the list is one row shorter and
            // shifted down half a row.
            drawTextList(g, menuPauseLabels, direction, gameOver ? 1 : 0, gameOver ? mainMenuLabels.length - 1 : mainMenuLabels.length, panelY - 10 + 23 + (gameOver ? (smallFont.getHeight() + 1) / 2 : 0));
         } else {
            drawPanel(g, slideX, panelY, (smallFont.getHeight() + 1) * 6 + 46);
            drawTextList(g, menuPauseLabels, direction, 0, mainMenuLabels.length, panelY - 10 + 23);
         }
      } else if (active && screenState == 2) {
         g.setClip(0, 0, 240, 320);
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.drawImage(spriteImages[0], 0, 0, 0);
         for (int i = 0; i < 7; i++) {
            // Item 6 skips one image index. Highlighted images sit 8 indices after the normal
            // ones. direction is 1-based.
            if (i == 6)
               g.drawImage(spriteImages[3 + i + 1], 95, 97 + (smallFont.getHeight() - 5) * i, 0x10 | 4);
            else
               g.drawImage(spriteImages[3 + i], 95, 97 + (smallFont.getHeight() - 5) * i, 0x10 | 4);
            if (i == direction - 1) {
               // three-frame cursor animation
               if (animFrame3 % 3 == 0) {
                  g.drawImage(spriteImages[2], 83 + highlightX, 97 + (smallFont.getHeight() - 5) * i, 8 | 0x10);
               } else if (animFrame3 % 3 == 1) {
                  g.drawImage(spriteImages[28], 83 + highlightX, 97 + (smallFont.getHeight() - 5) * i, 8 | 0x10);
               } else if (animFrame3 % 3 == 2) {
                  g.drawImage(spriteImages[29], 83 + highlightX, 97 + (smallFont.getHeight() - 5) * i, 8 | 0x10);
               }
               if (i == 6)
                  g.drawImage(spriteImages[3 + i + 8 + 1], 95, 97 + (smallFont.getHeight() - 5) * i, 0x10 | 4);
               else
                  g.drawImage(spriteImages[3 + i + 8], 95, 97 + (smallFont.getHeight() - 5) * i, 0x10 | 4);
            }
         }

      }
   }

   static int deathTimer2 = 0;
   static int effectSpriteBase = 63;
   static int effectBase2 = 106;
   static int baseY3 = 122;
   static int baseX3 = 154;
   static int explosionSpriteBase = 183;
   static int effectBase = 195;
   public static final int layerCount = 2;
}
