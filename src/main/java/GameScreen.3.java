import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable, CommandListener{
    //--------------------------------------------------------
    public boolean resetting = false;

    public static final byte FLAG_A = 11;
    public static final byte FLAG_B = 12;
    /**
     * gridRows is set to this when the shield area starts, delaying the next volley.
     */
    public static final int RESET_OFFSET = -4;
    static int partStart = 106, partCount = 130;
    static int effectBase2 = 106, part2Start = 122;
    static int part4Start = 154, explosionSpriteBase = 183, effectBase = 195;

    public int cursorX ;
    public int selectedIndex = 0;

    public int fieldXs[] = new int[41];
    public int fieldYs[] = new int[41];
    public int fieldSizes[] = new int[41];

    Image background;
    protected Command backCommand;
    
    protected static final Font smallFont = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /**
     * Spawn frame rows for stages 4 to 6, filled at boot from TIME_SHOW.dat.
     */
    public final short[][] stageCodes = new short[3][187];
    /**
     * Per-stage loop points, indexed by stage2 - 1; see updateStageTimer.
     */
    public final int[] baseX = {934, 980, 1050, 960, 1160, 1195};
    public final int[] baseY = {671, 710, 800, 700, 1040, 1002};
    public final int[] baseWidth = {61, 62, 60, 52, 55, 86};
    public final int[] baseHeight = {1900, 1870, 2020, 1820, 2240, 2350};
    public final int[] baseSpeed = {1629, 1631, 1920, 1617, 2100, 2130};
    public final int[] baseRange = {140, 140, 145, 119, 133, 175};

    public boolean enterPending = false;
    public boolean menuPending = false;
    public boolean resetPending = false;

    public boolean exitFlag = false;

    public int screenState = 0;

    public String[] dialogLines2 = null;

    public int animFrame = 0;

    public int dialogColumn;
    
    public int bestTimes[];

    public int keyCodeHeld;

    public boolean flagB = false;

    public int frame = 0;

    public int gridRows = 0;

    public boolean autoMove = false;

    public boolean attacking = false;

    // --- input flags ---
    public boolean key3Held = false;
    public boolean holdKey = false;
    public boolean fireHeld = false;
    public boolean key6Held = false;
    public boolean downPressed = false;

    public int collectCount = 0;

    // --- gameplay flags ---
    public boolean isMoving = false;
    
    public int bombTimer ;

    public int counter = 0;

    public boolean hasShield = false;
  
    public int introFrame = 0;
    
    public boolean dashActive = false;
    
    public boolean finished = false;

    public int direction2;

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

    public boolean inMenu;

    public boolean activateSlot = false;

    public int holdCounter = 0;

    public boolean fireArmed = false;

    public boolean alarmActive = false;

    public boolean dropActive = false;

    public int bannerTimer;

    public int initIndex;

    public int counterArray[] ;

    public int pathX[];

    public int nextScreen = 0;

    public int shiftIndex;

    public int queueIndex = 0;

    public int randomSeed = 0;

    public int pickupTimer;

    public int queueTimer2;

    public int currentLevel;

    public int dialogOffset = 0;

    public boolean isVoiding = false;

    public int delay = 0;
    
    public boolean flagCi = false;

    // game-state variables
    public Actor player = null;
    public Actor[] actors = null;
    public Actor[] bulletSprites = null;

    public int contactType;

    public boolean dying = false;

    public boolean blockedFlag = false;

    public int counter2;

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
    
    public int dropStep;

    public boolean finalStage = false;

    // slot index used while spawning a shot spread
    public int shotSlot;
    
    public boolean scrolling;

    public boolean exitFlag2 = false;

    public int lives3;

	public byte[] effects = new byte[4];

    public int attempt;
    
    private boolean landFlag = false;

    private boolean flagE = false;

    private boolean flagD = false;

    /**
     * 236 slots: 106 fixed boot images, followed by one swappable part set.
     */
    protected Image[] sprites = new Image[partStart + partCount];

    private Image cacheImageA = null;

    private Image backBuffer = null;

    private Image cacheImageC = null;

    int loadCount = 0;
    static Image[] backgrounds = new Image[1];

    static Image[] spriteImages = new Image[35];

    static Image[] sideImages = new Image[3];

    // dialog character portraits
    static Image[] bannerImages = new Image[4];
   
    static boolean soundMuted = false;
    static boolean unfoldRight = false;

    static int currentStage = -1;
    static int pendingIndex = -1;
    
    public boolean drawn = false;

    public int loadPercent = 0;

    public static final int backgroundColor = 0xC0DDC0;

    int animTimer = 0;
    int animStep = 0;
    boolean optionsPending = false;
    boolean endAnim = false;
    // panel slide state (for unfolding menu effects)
    int slideX = -176;
    int slideDelta = 0;
    int panelOffset = 0;
    boolean sliding = false;
    boolean showPanel = false;
    // highlight sweep offset
    int highlightX = 0;
    boolean pendingSlide = false;
    /** loading progress (0..100) */
    static int barWidth   = 0;

    public boolean animating = false;

    public int attackStep = 0;

    public boolean isRetrying = false;

    boolean foldResetA = false;
    boolean foldResetB = false;

    private int bonusTimer = 0;
    //------------------------------------------------------
    
    /** Load a sequence of MIDP images from a custom .dat package. */
    protected void loadImages(String resource, Image[] dest, int offset, int count) {
        byte[] header = new byte[5];
        try {
            InputStream in = getClass().getResourceAsStream(resource);
            int i = count;
            int idx = offset;
            while (i > 0) {
                // each entry: 5-digit length header followed by the image bytes
                in.read(header);
                // The header is five ASCII decimal digits, so an entry is at most 99999 bytes. A
                // bad header throws, and the catch ends loading, leaving the remaining slots as
                // they were.
                int len = Integer.parseInt(new String(header));
                byte[] data = new byte[len];
                in.read(data);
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
                loadImages("/part1.dat", sprites, effectBase2, 16);
            } else if (part == 2) {
                loadImages("/part2.dat", sprites, part2Start, 32);
            }else if (part == 3) {
                loadImages("/part4.dat", sprites, part4Start, 29);
            }else if (part == 4) {
                loadImages("/part5.dat", sprites, explosionSpriteBase, 12);
            }else if (part == 5) {
                loadImages("/part6.dat", sprites, effectBase, 41);
            }

            System.gc();
        } catch (Exception e) {
            // keep silent
        }
    }
    
   public void loadUiImages() {
       loadImages("ttl.dat", backgrounds, 0, backgrounds.length);
       loadImages("menu.dat", spriteImages, 0, spriteImages.length);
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
            // State 4 keeps drawn set across passes once the result is computed. All other states
            // clear it every pass.
            if (screenState != 4) {
                drawn = false;
            }

            // highlight sweep; runs the follow-up once it has passed
            if (pendingSlide) {
                if (highlightX < 100) {
                    highlightX += 16;
                } else {
                    pendingSlide = false;
                    highlightX = 0;
                    finishHighlight();
                }
            } 

            if (active || (inMenu && !hudHidden)) {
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
                if (showPanel && !sliding && !hudHidden) {
                    if (slideX != -176) {
                        slideX -= 16;
                    } else {
                        showPanel = false;
                        System.out.println("unfold complete 1");
                        // Closing with a level or menu request pending switches to state 3. Its
                        // case breaks to the in-game section, where enterPending and menuPending
                        // are handled.
                        if (enterPending || menuPending) {
                            screenState = 3;
                        }
                        if (foldResetA) {
                            foldResetA = false;
                        }
                        if (foldResetB) {
                            foldResetB = false;
                        }
                        exitFlag2 = false;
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
                    
                    // resetting is set only for the duration of this resetLevel call.
                    resetting = true;
                    resetLevel();
                    resetting = false;

                    // free memory used only while loading
                    background = null;
                    cacheImageC = null;
                    cacheImageA = null;
                    backBuffer = null;              
                    System.gc();
                    setSoftKeyState();
                    screenState = 2;
                    continue;
               }
                case 1: {
                	repaint();
                    waitMillis(50);
                    System.gc();
                    screenState = 2;
                    setSoftKeyState();
                    continue;
                 }
                case 2: { 
                    // animTimer rises by 16 per pass to 240, which takes 15 passes. After that,
                    // animStep advances each pass, and on the third step the options or end action
                    // runs and both counters reset.
                    if (optionsPending || endAnim) {
                        if (animTimer >= 240) {
                            animStep++;    
                            waitMillis(100);
                            if (animStep > 2) {
                                if (optionsPending) {
                                    optionsPending = false;
                                    openOptions();
                                    active = true;
                                    direction = 1;
                                } else if (endAnim) {
                                    endAnim = false;
                                    active = true;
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
                    // soundMuted and unfoldRight are one-shot requests. Each is cleared, opens the
                    // panel, and marks a menu or level start to run when the panel closes.
                    if (soundMuted) {
                        soundMuted = false;
                        showPanel = true;
                        System.out.println("unfold 0");
                        menuPending = true;
                        continue;
                    }
                    if (unfoldRight) {
                        unfoldRight = false;
                        enterPending = true;
                        showPanel = true;
                        System.out.println("unfold 1");
                        waitMillis(100);
                        continue;
                    }
                    // Restarts the level on the title screen and returns to it with the menu
                    // closed.
                    if (resetPending) {
                        resetLevel2();
                        resetLevel();
                        repaint();
    	                direction = 1;
    	                inMenu = false;
    	                randomSeed = 2;
    	                active = false;
    	                resetPending = false;
                    }
                    player.posY = 300;
                    if (active) {
                        updateMenu();
                    }  else{
                        enterScreen(0);
                    }
                    break;
                }
                case 3: {
                	break;
                }
                case 4: {
                    flagD = false;
                    flagE = false;

                    if (inMenu) {
                       updateMenu();
                    } else {
                        enterScreen(3);
                    }
                    
                    // Runs on one pass only, since randomSeed reaches 0 here once and is
                    // incremented at the end of every state-4 pass.
                    if (randomSeed == 0) {
                        // stage result: add the bonuses to the score
                    	coinsShown = levelIndex * 100 / jumpCount;
                    	bonusA = (coinsShown * 100) * (direction2);
                        bonus = ((player.energy + 1) * 200) * (direction2);
                        lives = player.score;
                        player.score = bonusA + bonus + lives;
                        cursorX = -1;
                        // The score is capped at seven digits.
                        if (player.score > 9999999){
                        	player.score = 9999999;
                        	}
                        frame = 7;                     
                        // The record slot is direction2 + 2, shifted by 6 when effects[2] is set,
                        // matching the offset passed to loadGame. The final stage (direction2 5)
                        // writes slot 1 and enters the high-score table instead.
                        if(direction2!=5){ 
                        	if (effects[2] == 0) saveRecord(direction2+1 +1);
                        	else saveRecord(direction2+1 +1+6 );
                        }else {                         
                        	finalStage = true;
                        	insertHighScore();
                        	saveRecord(1);
                        }
                        drawn = true;
                    }

                    if (inMenu) {
                        repaint();
                        waitMillis(100);
                        continue;
                    }
                    
                    // A -6 press only continues once attempt exceeds 10. attempt grows by one
                    // every third 100 ms pass, so an early press just sets attempt to 11 and
                    // clears the key, and the next -6 press continues.
                    if (keyCodeHeld == -6 && attempt > 10) {
                    	attempt = 11;
                        flagB = false;
                        if (finalStage) {
                        	keyCodeHeld = 100;
                        	isRetrying = true;
                            active = false;
                            resetLevel2();
                            resetLevel();
                            enterScreen(0);
                            screenState = 2;
                            continue;
                        }else {
                        	updateMenu();
                        	randomSeed = -1;
                        	resetLevel();
                        	active = false;
                        	selectedIndex = 172;
                        	screenState = 3;
                        	dialogOffset = 0;
                        	hudHidden = true;
                        	System.out.println("initdialog===============3");
                        }
                        
                    }else if (keyCodeHeld == -6) {
                    	attempt = 11;
                    	keyCodeHeld = 100;
                    }
                	
                    // frame is set to 7 on the result pass, so attempt starts counting on the very
                    // next pass.
                    if (frame > 2) {
                        attempt ++;
                        flagB = false;
                        frame = 0;
                    }
                    frame ++;
                    randomSeed ++;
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
                    if (bonusTimer++ > 270) {
                    	screenState = 0;
                    }
                    continue;
                }
                default:
                    continue;
            }
            if (inMenu && !showPanel) {
                updateMenu();
            }

            if (!inMenu) {
                //game is playing
                if (enterPending) {
                    resetLevel2();
                    // effects[2] selects the second set of levels, six numbers higher. saveRecord
                    // uses the same offset.
                    if(effects[2] == 0) loadGame(nextLevel + 1);
                    else loadGame(nextLevel + 1+6);
                    
                    // stage2 skips 3. direction2 0 to 2 map to themselves, and 3 and above shift
                    // up by one, e.g. direction2 3 gives stage2 4, which reads stageCodes row 0.
                    direction2 = nextLevel - 1;
                    if (direction2 < 3) {
                        stage2 = direction2;
                    } else {
                        stage2 = direction2 + 1;
                    }

                    resetLevel();
                    
                    player.posY = 172;
                    enterPending = false;
                }

                if (menuPending) {
                    resetLevel2();
                    resetLevel();
                    inMenu = false;
                    player.posY = 172;
                    dialogOffset = 0;

                    menuPending = false;
                }
                
                // On exitFlag, a completed hold starts the drop unless the player is dead. The
                // hold is cleared either way.
                if (exitFlag) {
                    exitFlag = false;
                    if (alarmActive && !player.dead) {
                        dropActive = true;
                        bannerTimer = 0;
                        dropStep = 0;
                    }
                    alarmActive = false;
                }

                if ((stage2 == 1) && (randomSeed == 0) && (screenState != 2)) {
                    if (!isVoiding) {
                    	dialogOffset = 0;
                    }
                    randomSeed++;
                    isVoiding = false;
                }

                // Per-stage frame numbers, ordered by stage2 1 to 6. randomSeed is bumped so each
                // one fires only once.
                if (((stage2 == 1) && (randomSeed == 1629))
                        || ((stage2 == 2) && (randomSeed == 1630))
                        || ((stage2 == 3) && (randomSeed == 1915))
                        || ((stage2 == 4) && (randomSeed == 1615))
                        || ((stage2 == 5) && (randomSeed == 2095))
                        || ((stage2 == 6) && (randomSeed == 2128))) {
                    dialogOffset = 1;
                    cursorPos = 0;
                    randomSeed++;
                }

                if (!hudHidden) {

                    // Every 48 frames after the first, event stage2 + (8 + n) * 3 is triggered,
                    // with n = frameCount2 / 48. For example, stage2 2 at frame 96 gives event 32.
                    if (frameCount2 % 48 == 0 && frameCount2 != 0) {           	
                        dialogColumn = 0;
                        triggerEvent(stage2
                                + (8 + (frameCount2 / 48)) * 3);
                    }
                    // End-of-section frames per stage. An inactive player opens the menu panel;
                    // otherwise the fire sequence starts.
                    if (((stage2 == 1) && (randomSeed == 1530))
                            || ((stage2 == 2) && (randomSeed == 1485))
                            || ((stage2 == 3) && (randomSeed == 1776))
                            || ((stage2 == 4) && (randomSeed == 1510))
                            || ((stage2 == 5) && (randomSeed == 2000))
                            || ((stage2 == 6) && (randomSeed == 2007))) {
                        if (!player.active) {
                            inMenu = true;
                            // The panel height is six text lines of font height plus one, plus 46.
                            // A 12-pixel font gives 6 * 13 + 46 = 124.
                            startSlide(6 * (smallFont.getHeight() + 1) + 46);
                            direction = 1;
                        } else {
                            fireActive = true;
                            alarmActive = false;
                            dropStep = 0;
                            landFlag = true;
                            enterScreen(2); 	
                        }
                    }

                    if (fireActive) {
                        isMoving = false;
                        holdCounter = 0;
                        moveToward(88, 172);
                    } else if (confirmPending) {
                        isMoving = true;
                        holdCounter = 0;
                        // After death the player rises 10 per frame from deathTimer 141 until the
                        // result screen.
                        player.posY -= 10;
                    } else {
                        handleMovementInput();
                        spawnShotsIfReady();
                    }
                    handleCancelInput();
                    animateEnemies();
                    if (!dying) {
                        // spawn every enemy scheduled for the current frame
                        if (stage2 < 4){
                        	// Spawn entries must be stored in frame order. Each pass spawns every
                        	// entry equal to the current frame and only moves nextScreen forward,
                        	// so an entry below the current frame is never reached.
                        	while (spawnTimes[stage2 - 1][nextScreen] == randomSeed) {
                        		jumpCount++;
                        		spawnEnemy();
                        		nextScreen++;
                        	}
                        }else {
                        	 // Stages 4 to 6 read their schedule from stageCodes rows 0 to 2,
                        	 // hence the index stage2 - 4.
                        	 while (stageCodes[stage2-3-1][nextScreen] == randomSeed) {
                                 jumpCount++;
                                 spawnEnemy();
                                 nextScreen++;
                             }
                        }
                    }
                    updateEnemies();
                    moveParticles();
                    if (dropActive) {
                        checkPlayerCollisions();
                    }
                    // The shield lasts 51 frames, then becomes an area at the position stored here
                    // for 25 frames. gridRows is set to -4 so the next volley waits 9 frames
                    // instead of 5.
                    if (hasShield) {
                        checkCrouchHits();
                        counter++;
                        if (counter > 50) {
                        	baseX2 = player.posX;
                        	baseY2 = player.posY;
                            hasShield = false;
                            active2 = true;
                            counter = 0;
                            gridRows = RESET_OFFSET;
                        }
                    }
                    if (active2) {
                        checkPreviousPositionHits();
                        counter++;                  
                        if (counter > 24) {
                            active2 = false;
                            animating = false;
                            attackStep = 0;
                            counter = 0;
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
                    collectPickups();
                    randomSeed++;

                    if (isMoving) {
                        animFrame++;
                    }
                    gridRows++;

                    pickupTimer++;
                    queueTimer2++;
                    if (dialogOffset == 1) {
                        fireActive = false;
                    }
                } else if (hudHidden) {
                    if (sliding) {
                        if (slideX != 0) {
                            slideX += 16;
                        }
                        if (slideX == 0) {
                            sliding = false;
                        }
                    }
                    if (showPanel && !(sliding)) {
                        if (slideX != -176) {
                            slideX -= 16;
                        } else {
                            showPanel = false;
                            System.out.println("unfold complete 0");

                            hudHidden = false;
                            activateSlot = false;
                            enterScreen(1);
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

    	public void setPendingStage(int stage,int index){
    		currentStage = stage;
    		pendingIndex = index;
    	}
    	
    	private void checkContactHits() {

            if (!flagCi && !blockedFlag) {
                contactType = counter2;
                // counter2 above 18 cycles through 16, 17 and 18 by remainder, e.g. 19 maps to 16,
                // 20 to 17 and 21 to 18.
                if (contactType > 18 && contactType % 3 == 0) {
                    contactType = 18;
                }
                if (contactType > 18 && contactType % 3 == 1) {
                    contactType = 16;
                }
                if (contactType > 18 && contactType % 3 == 2) {
                    contactType = 17;
                }
                // larger contact types test the wider boxes first, then fall through to the narrower ones
                switch (contactType) {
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
                        // tests posY + 75. Each margin is added to the player's hit size. The
                        // first box that hits costs 4 energy and ends the check.
                        if (distance(player.posX, actors[actorIndex].posX) <= player.hitW + 12 && distance(
                                player.posY, actors[actorIndex].posY + 15 + contactType * 6) <= player.hitH + 12) {
                            player.energy -= 4;
                            handlePlayerHit();
                            return;
                        }
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        if (distance(player.posX, actors[actorIndex].posX) <= player.hitW + 10 && distance(
                                player.posY, actors[actorIndex].posY + 15 + contactType * 6) <= player.hitH + 11) {
                            player.energy -= 4;
                            handlePlayerHit();
                            return;
                        }
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        if (distance(player.posX, actors[actorIndex].posX) <= player.hitW + 8 && distance(
                                player.posY, actors[actorIndex].posY + 15 + contactType * 6) <= player.hitH + 8) {
                            player.energy -= 4;
                            handlePlayerHit();
                            return;
                        }
                        break;
                    default:
                        return;
                }
                // Every type that has not hit yet reaches this smallest box.
                if (distance(player.posX, actors[actorIndex].posX) <= player.hitW + 6 && distance(
                        player.posY, actors[actorIndex].posY + 15 + contactType * 6) <= player.hitH + 6) {
                    player.energy -= 4;
                    handlePlayerHit();
                }
            }
        }
    	
    	// timer / scrolling area handling
        private void updateStageTimer() {
            if (playing) {
                // In stage 1 with finished set, contact checks run for 41 frames while counter2,
                // which selects the contact type, counts 0 to 40.
                if (stage2 == 1 && finished) {
                    checkContactHits();
                    counter2++;
                    if (counter2 > 40) {
                        finished = false;
                        counter2 = 0;
                    }
                }
                // loop the stage section once its end is passed
                if (randomSeed > baseX[stage2 - 1]) {
                    randomSeed = baseY[stage2 - 1];
                    nextScreen = baseWidth[stage2 - 1];
                } 
            } else if (barVisible) {
            	// Same rewind with the second set of loop points. For example, stage 1 goes from
            	// past 1900 back to 1629 with the schedule at entry 140.
            	if (randomSeed > baseHeight[stage2 - 1]) {
                    randomSeed = baseSpeed[stage2 - 1];
                    nextScreen = baseRange[stage2 - 1];  
                }
            } else if (!dying) {
                frameCount2++;
                dialogColumn++; 
                scrolling = true;
            } else {
                deathTimer++;
                if (deathTimer > 140) confirmPending = true;
                // Results hand-off: randomSeed is set to -1 because the in-game update increments
                // it once more on this pass, so state 4 sees 0 on its first pass and adds the
                // bonuses exactly once.
                if (deathTimer > 225) {
                    confirmPending = false;
                    randomSeed = -1;
                    attempt = 0;
                    screenState = 4;
                    flagD = false;
                    flagE = false;
                    if(direction2 == 5) {
                    	finalStage = true;
                    }
                }
            }
        }
        
        // player input handling for moving, switching items and charging
        private void handleMovementInput() {
            if (player.active && !player.dead) {
                isMoving = false;
                // autoMove steps the selection to the next slot every 5 frames, wrapping at
                // collectCount, but only onto a slot holding an item. collectCount must be nonzero
                // before the modulo.
                if (autoMove && collectCount != 0 && pickupTimer > 4
                        && bestTimes[(queueIndex + 1) % collectCount] != 0) {
                    queueIndex = (queueIndex + 1) % collectCount;
                    pickupTimer = 0;
                }
                if (key3Held) {
                    handleBonusUse();
                }
                if (attacking) {
                    isMoving = true;
                    // Bounds are tested before the step, so a position can pass its limit by less
                    // than 6.
                    if (player.posY > 28) {
                        player.posY -= 6;
                    }
                }
                if (downPressed) {
                    isMoving = true;
                    if (player.posY < 210) {
                        player.posY += 6;
                    }
                }
                if (key6Held) {
                    isMoving = true;
                    if (player.posX < 160) {
                        player.posX += 6;
                    }
                }
                if (holdKey)  {
                    isMoving = true;
                    if (player.posX > 16) {   
                        player.posX -= 6;
                    }
                }
                // Holding fire: the first held frame only arms, the next 17 frames count, and the
                // 19th held frame sets alarmActive. Any running drop, shield, area or dash resets
                // the count.
                if (fireHeld) {
                	if (dropActive || hasShield || active2 || dashActive) {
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
                    alarmActive = true;
                }
            }
        }

        // use the selected item and remove it from the queue
        private void handleBonusUse() {
            // queueTimer2 > 4 allows at most one item use every 5 frames.
            if (collectCount != 0 && queueTimer2 > 4) {
                // Item codes 3, 4 and 5 start the shield, the dash and the flagCi timer. While a
                // blocking effect runs, the method returns before the item is removed. Any other
                // code is removed without effect.
                if (bestTimes[queueIndex] == 3) {
                    if (dropActive || hasShield || active2 || dashActive) {
                        return;
                    }
                    counter = 0;
                    hasShield = true;
                    animating = true;
                    attackStep = 0;

                } else if (bestTimes[queueIndex] == 4) {
                    if (dropActive || hasShield || active2 || dashActive) {
                        return;
                    }
                    introFrame = -8;
                    dashActive = true;
                    animating = true;
                    attackStep = 0;

                } else if (bestTimes[queueIndex] == 5) {
                    if (flagCi) {
                        return;
                    }
                    flagCi = true;
                    bombTimer = 0;
                }
                // Removing an item shifts later items left and zeroes the freed last slot, e.g.
                // [3, 4, 5] at index 1 becomes [3, 5, 0] with collectCount 2.
                if (collectCount != queueIndex + 1) {
                    shiftIndex = queueIndex;
                    while (shiftIndex < collectCount - 1) {
                        bestTimes[shiftIndex] = bestTimes[shiftIndex + 1];
                        shiftIndex++;
                    }
                    bestTimes[shiftIndex] = 0;
                    collectCount--;
                } else {
                    bestTimes[queueIndex] = 0;
                    collectCount--;
                }
                // If the removed item was the last one, the index would point past the end, so it
                // moves back: [3, 4, 5] at index 2 leaves index 1.
                if (queueIndex == collectCount && queueIndex != 0) {
                    queueIndex--;
                }
                queueTimer2 = 0;
            }
        }

        // spawn shots if player is ready
        private void spawnShotsIfReady() {
            if (!hasShield && !fireHeld && !dropActive && !dashActive
                    && !player.dead && gridRows > 4) {
                counterArray[0] = 0;
                while (counterArray[0] < 25) {

                    // Scans the 25 shot slots for the first free one.
                    if (!bulletSprites[counterArray[0]].active) {
                        // In state 2 no shot is fired, even with a free slot.
                        if (screenState == 2) {
                            return;
                        }
                        shotSlot = 0;
                        gridRows = 0;

                        // lane % 3 picks the shot kind and lane / 3 picks the spread: 0 fires one
                        // shot, 1 fires three and 2 fires five.
                        if (player.lane % 3 == 0) {
                            spawnShot(2, 3, 3);
                        } else if (player.lane % 3 == 1) {
                            spawnShot(4, 5, 4);
                        } else if (player.lane % 3 == 2) {
                            spawnShot(6, 7, 5);
                        }
                        shotSlot = 1;
                        if ((player.lane / 3) == 0) {
                            return;
                        }
                        // extra shots of the spread go into the next free slots
                        counterArray[shotSlot] = counterArray[0] + 1;
                        while (pathX[shotSlot] < 25) {

                            if (!bulletSprites[counterArray[shotSlot]].active) {
                                if (player.lane % 3 == 0) {
                                    spawnShot(2, 2, 3);
                                } else if (player.lane % 3 == 1) {
                                    spawnShot(4, 4, 4);
                                } else if (player.lane % 3 == 2) {
                                    spawnShot(6, 6, 5);
                                }
                                counterArray[shotSlot + 1] = counterArray[shotSlot] + 1;
                                shotSlot++;
                                if ((player.lane / 3 == 1 && shotSlot == 3)
                                        || (player.lane / 3 == 2 && shotSlot == 5)) {
                                    return;
                                }
                            }
                            counterArray[shotSlot]++;
                        }
                    }
                    counterArray[0]++;
                }
            }
        }
    }
