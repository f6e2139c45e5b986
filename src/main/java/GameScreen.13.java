import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Input and menus are driven by state. Overlay flags such as inMenu, exitFlag2, dialogDone2,
 * activateSlot and inSoundMenu pick which handler receives keys.
 */
public class GameScreen extends GameCanvas implements Runnable, CommandListener {
	private Midlet midlet = null;
	public int choice;
	public int retryCount = 0;
	public int level = 0;
	public boolean selectedFlag = false;
	static int baseX3 = 154;
	static int effectBase = 195;
	public int[] itemCounts = new int[25];
	public int[] fieldTimers = new int[25];
	public int[] fieldXs = new int[41];
	public int[] fieldSizes = new int[41];
	protected Command selectCommand = new Command(" ", 4, 0);
	public static int languageIndex = 0;
	protected static final Font smallFont = Font.getFont(0, 0, 8);
	protected static byte[][] levelData = null;
	/**
	 * Per-stage tables indexed by stage2 - 1. keyCodesA gives levelData's row count, keyCodesB its
	 * column count, and keyCodesC the last argument to loadMapLayer. Stage 1, for example,
	 * allocates 176 x 44 = 7744 bytes.
	 */
	public static final short[] keyCodesA = { 176, 155, 157, 139, 145, 186 };
	public static final short[] keyCodesB = { 44, 41, 41, 143, 86, 218 };
	static final short[] keyCodesC = { 2868, 2664, 2781, 2367, 3135, 2934 };
	protected byte moveType = 0;
	public boolean pendingExit = false;
	public boolean dialogDone = false;
	public boolean exitFlag = false;
	public int state = 0;
	public int bonusTimer2 = 0;
	public String[] dialogLines2 = null;
	public int dialogRow;
	public int dialogColumn;
	public int keyCodeHeld;
	public boolean flagB = false;
	public int frame = 0;
	public boolean camera = false;
	public boolean attacking = false;
	public boolean key3Held = false;
	public boolean downPressed = false;
	public boolean holdKey = false;
	public boolean key6Held = false;
	public boolean fireHeld = false;
	public boolean isMoving = false;
	public int counter = 0;
	public boolean hasShield = false;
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
	public int initIndex;
	public int nextScreen = 0;
	public int queueIndex;
	public int randomSeed = 0;
	public int currentLevel;
	public int dialogOffset = 0;
	public boolean isVoiding = false;
	public int delay = 0;
	public boolean extraLifeGained = false;
	public boolean bonusGained = false;
	public boolean flagCi = false;
	public boolean gameOver = false;
	public Actor player = null;
	public Actor[] actors = null;
	public Actor[] bulletSprites = null;
	public Actor[] enemies = null;
	public Actor[] pickups = null;
	public boolean dying = false;
	public boolean blockedFlag = false;
	public int jumpCount;
	public int levelIndex;
	public boolean playing = false;
	public boolean barVisible = false;
	public int energy2;
	public boolean active2 = false;
	public boolean active = false;
	public int countCr;
	public boolean finalStage = false;
	public Actor[] particles = null;
	public int menuTotal;
	public boolean exitFlag2 = false;
	public int lives3;
	public boolean dialogDone2 = false;
	public byte[] effects = new byte[4];
	public int attempt;
	public final short[] offsets = { -27, 12, 35, -35, 19, 27, -12, -4, 4, -19 };
	private boolean falling = false;
	private boolean flagD = false;
	private boolean flagE = false;
	private Image cacheImageA = null;
	private Image backBuffer = null;
	public boolean loaded1;
	public boolean loaded2;
	public boolean loaded3;
	public boolean loaded4;
	public boolean loaded5;
	static boolean soundMuted = false;
	static boolean unfoldRight = false;
	public int loadPercent = 0;
    private int scrollIndex;
    // number of text rows that fit in the scrollable area
    static final int totalVisibleRows = (screenBottom - 46) / (smallFont.getHeight() + 1);
    public static final int backgroundColor = 12639680;
    boolean flagEb = false;
    boolean endAnim = false;
    boolean flagW = false;
    boolean showPanel = false;
    static int fontHeight = smallFont.getHeight();
    int highlightX = 0;
    boolean flagA3 = false;
    byte[] byteBuffer = null;
    public boolean animating = false;
    static int savedLevel2;
    public boolean isRetrying = false;
    boolean flagF = false;
    boolean flagEv = false;
    private int bonusTimer = 0;
    protected long startTime;
    public int lastInput = 0;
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
    	if((this.moveType == 1 && this.stage2 == 1) || 
    	   (this.moveType == 16 && this.stage2 == 2) || 
    	   (this.moveType == 256 && this.stage2 == 3) || 
    	   (this.moveType == 16384 && this.stage2 == 4) || 
    	   (this.moveType == 65536 && this.stage2 == 5) || 
    	   (this.moveType == 1048576 && this.stage2 == 6))
    	{
    		return;
    	}
    	
    	// The old table is dropped before the new one is allocated, so both never need to be
    	// reachable at once.
    	GameScreen.levelData = null;
    	GameScreen.levelData = new byte[GameScreen.keyCodesA[this.stage2 - 1]][GameScreen.keyCodesB[this.stage2 - 1]];
    	
    	// A failed load is ignored, so levelData stays all zero and moveType is still updated
    	// below.
    	try
    	{
    		this.loadMapLayer("/Move" + this.stage2 + ".dat", GameScreen.levelData, GameScreen.keyCodesA[this.stage2 - 1], GameScreen.keyCodesC[this.stage2 - 1]);
    	}
    	catch (Exception over)
    	{
    		
    	}
    	
    	if (this.stage2 == 1)
    	{
    		this.moveType = 1;
    	}
    	else if (this.stage2 == 2)
    	{
    		this.moveType = 16;
    	}
    	else if (this.stage2 == 3)
    	{
    		this.moveType = 0;
    	}
    	else if (this.stage2 == 4)
    	{
    		this.moveType = 0;
    	}
    	else if (this.stage2 == 5)
    	{
    		this.moveType = 0;
    	}
    	else if (this.stage2 == 6)
    	{
    		this.moveType = 0;
    	}
    	// byteBuffer is reloaded together with the move table, after the table is in place.
    	this.byteBuffer = this.loadMapData();
    	// The collection and short pause follow the large allocations above.
    	System.gc();
    	this.pauseFor(10);
    }
    
    private void resetLevel()
    {
    	// Below level 4 with nothing selected, dialogIndex2 is forced to 4, so the increment that
    	// follows lands on dialogIndex2 5 and stage2 6. The retry is counted and saved before
    	// that.
    	if (this.level < 4 && !this.selectedFlag)
        {
            this.dialogIndex2 = 4;
            this.player.status = 8;
            this.retryCount++;
            this.saveProgress();
        }
        this.falling = false;
        this.flagE = false;
        this.flagD = false;
        this.byteBuffer = null;
        System.gc();
        ++this.dialogIndex2;
        if (this.dialogIndex2 < 3)
        {
            this.stage2 = this.dialogIndex2;
        }
        else
        {
            // dialogIndex2 maps to stage2 with stage 3 skipped: 1→1, 2→2, 3→4, 4→5, 5→6.
            // keyCodesA/B/C and the Move file are indexed by stage2, and the loaded flags and
            // loadStage by dialogIndex2.
            this.stage2 = this.dialogIndex2 + 1;
        }
        // The loading screen (state 137) is shown only when leaving a state above 1. The previous
        // state is kept in savedLevel2, and a retry skips the screen once and clears isRetrying.
        if (this.state > 1 && !this.isRetrying)
        {
            GameScreen.savedLevel2 = this.state;
            this.state = 137;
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
        	loaded2 =false;
        	loaded3 =false;
        	loaded4 =false;
        	loaded5 =false;
        	if(loaded1==false){
        		loadStage(1);
        		loaded1 =true;
        	}
        }
        else if (this.dialogIndex2 == 2)
        {
        	loaded1 =false;
        	loaded3 =false;
        	loaded4 =false;
        	loaded5 =false;
        	if(loaded2==false){
        		loadStage(2);
        		loaded2 =true;
        	}
        	
        }
        else if (this.dialogIndex2 == 3)
        {
        	loaded1 =false;
        	loaded2 =false;
        	loaded4 =false;
        	loaded5 =false;
        	if(loaded3==false){
        		loadStage(3);
        		loaded3 =true;
        	}
        }
        else if (this.dialogIndex2 == 4)
        {
        	loaded1 =false;
        	loaded2 =false;
        	loaded3 =false;
        	loaded5 =false;
        	if(loaded4==false){
        		loadStage(4);
        		loaded4 =true;
        	}
        }
        else if (this.dialogIndex2 == 5)
        {
        	loaded1 =false;
        	loaded2 =false;
        	loaded3 =false;
        	loaded4 =false;
        	if(loaded5==false){
        		loadStage(5);
        		loaded5 =true;
        	}
        }
        this.loadMoveData();
        // buildLayer receives stage2, stage2 + 3, ..., stage2 + 24. For stage2 1 that is 1, 4,
        // ..., 25.
        for (int i = 0; i < 9; ++i)
        {
            this.buildLayer(this.stage2 + 3 * i);
        }
        this.frameCount2 = 0;
        this.player.x = 88;
        this.player.y = 172;
        this.nextScreen = 0;
        this.randomSeed = 0;
        this.initIndex = 0;
        // The pool sizes 25, 24, 40, 5 and 30 must not exceed the lengths of the arrays they walk.
        while (this.initIndex < 25)
        {
            this.bulletSprites[this.initIndex].alive = false;
            ++this.initIndex;
        }
        this.initIndex = 0;
        while (this.initIndex < 24)
        {
            this.actors[this.initIndex].alive = false;
            ++this.initIndex;
        }
        this.initIndex = 0;
        while (this.initIndex < 40)
        {
            this.enemies[this.initIndex].alive = false;
            ++this.initIndex;
        }
        this.initIndex = 0;
        while (this.initIndex < 5)
        {
            this.pickups[this.initIndex].alive = false;
            ++this.initIndex;
        }
        this.initIndex = 0;
        while (this.initIndex < 30)
        {
            this.particles[this.initIndex].alive = false;
            ++this.initIndex;
        }
        this.finished = false;
        this.hasShield = false;
        this.active2 = false;
        this.dashActive = false;
        this.animating = false;
        this.playing = false;
        this.barVisible = false;
        this.flagBc = false;
        this.dropActive = false;
        this.extraLifeGained = false;
        this.bonusGained = false;
        this.flagCi = false;
        this.gameOver = false;
        this.dying = false;
        this.blockedFlag = false;
        this.alarmActive = false;
        this.countCr = 0;
        this.exitFlag = false;
        this.holdCounter = 0;
        this.hudHidden = false;
        this.fireActive = false;
        this.confirmPending = false;
        this.cursorPos = 0;
        this.counter3 = 0;
        this.inMenu = false;
        this.energy2 = 0;
        this.jumpCount = 0;
        this.levelIndex = 0;
        // -100 matches no key code handled here, so no key counts as held after a reset.
        this.keyCodeHeld = -100;
        this.deathTimer = 0;
        this.dialogColumn = 0;
        this.player.marked = false;
        // The loading screen is finished at 100% and held for 500 ms before the dialog starts.
        if (this.state == 137)
        {
            this.loadPercent = 100;
            this.repaint();
            this.serviceRepaints();
            this.pauseFor(500);
            this.state = GameScreen.savedLevel2;
            this.state = 3;
            this.dialogOffset = 0;
            this.hudHidden = true;
            this.startDialog();
            this.repaint();
            this.serviceRepaints();
            System.out.println("initdialog===============4");
        }
        // This runs last so that it overrides the state set above. In state 101 any key other than
        // -7 calls initAndStart(14).
        if (this.level < 4 && this.retryCount != 1 && !this.selectedFlag)
        {
            this.state = 101;
        }
    }
    
    protected void keyPressed(final int n)
    {
        // While any of these modal flags is set, every key is ignored, including the held-key
        // flags.
        if (this.flagEb || this.endAnim || this.flagW || this.showPanel || this.flagA3)
        {
            return;
        }
        // Each held flag is set by a negative key code or by its keypad digit (48 + digit), and
        // keyReleased clears the same pair. Keep the two switches in step.
        switch (n)
        {
            case -5:
            case 53:
                this.holdKey = true;
                break;
            case -4:
            case 54:
                this.key6Held = true;
                break;
            case -3:
            case 52:
                this.downPressed = true;
                break;
            case -2:
            case 56:
                this.fireHeld = true;
                break;
            case -1:
            case 50:
                this.attacking = true;
                break;
            case 49:
                this.camera = true;
                break;
            case 51:
                this.key3Held = true;
                break;
        }
        switch (this.state)
        {
            case 1:
            {
            	this.repaint();
                break;
            }
            case 2:
            {
                // The sub-menus take priority in this order: unfold (exitFlag2), mode
                // (dialogDone2), slot (activateSlot), then the sound toggle. State 3 repeats the
                // same order.
                if (!this.dialogDone2 && !this.inSoundMenu && !this.exitFlag2 && !this.activateSlot && !this.endAnim)
                {
                	if ((n == -7 || n == -5 || n == 53) && !this.active)
                    {
                        this.flagEb = true;
                        break;
                    }
                    if (!this.active)
                    {
                    	if (n == -6)
                        {
                            this.endAnim = true;
                        }
                    }
                    else
                    {
                        this.handleSelectionInput(n);
                    }
                }
                else if(this.exitFlag2){
                	this.handleUnfoldInput(n);
                }
                else if(this.dialogDone2){
                	this.handleModeInput(n);
                }else if(this.activateSlot){
                	this.handleDialogInput(n);
                }else{
                	this.handleCancelInput(n);
                }
                break;
            }
            case 3:
            {
                if (this.inMenu)
                {
                	if (!this.dialogDone2 && !this.inSoundMenu && !this.exitFlag2 && !this.activateSlot)
                    {
                        if (this.gameOver)
                        {
                            this.handleOptionInput(n);
                        }
                        else
                        {
                            this.handleMenuInput(n);
                        }
                    }
                    else if(this.exitFlag2){
                    	this.handleUnfoldInput(n);
                    }
                    else if(this.dialogDone2){
                    	this.handleModeInput(n);
                    }else if(this.activateSlot){
                    	this.handleDialogInput(n);
                    }else{
                    	this.handleCancelInput(n);
                    }
                }
                else
                {
                    this.keyCodeHeld = n;
                    switch (n)
                    {
                        case -7:
                        	if(this.hudHidden){
                        		this.showPanel = true;
                        		this.exitFlag2 =false;
                        		this.activateSlot =false;
                        		System.out.println("unfold 2");
                        	}else{
                        		this.state = 105;
                                this.repaint();
                        	}
                            break;
                        case -6:
                        	if(!this.hudHidden){
                        		this.exitFlag2 =false;
                        		this.activateSlot =false;
                        		this.inMenu = true;
                        		// Menu height is a 46-pixel header plus six rows of smallFont
                        		// height + 1. With a 12-pixel font that is 46 + 6 * 13 = 124.
                        		this.slideInMenu(46 + 6 * (GameScreen.smallFont.getHeight() + 1));
                        		if (this.gameOver)
                                {
                                    this.direction = 1;
                                }
                                else
                                {
                                    this.direction = 0;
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
                        				this.state = 3;
                                		this.showPanel = true;
                                		this.exitFlag2 =false;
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
                    this.state = 3;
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
                    this.key3Held = false;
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
                    this.state = 2;
                    this.exitFlag2 = false;
                    this.dialogDone2 = false;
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
                if (n == -7 || n == -5)
                {
                    this.state = this.bonusTimer2;
                    break;
                }
                break;
            }
            case 2000:
            {
                this.state = 0;
                break;
            }
        }
    }
    
    private void updateCursor()
    {
    	switch(this.state){
	    	case 1:
	    		this.moveCursor(-1, -1);
	    		break;
	    	case 2:
	    		if(this.active){
	    			if(this.inSoundMenu){
	    				this.moveCursor(0, 1);
	        		}else{
	        			this.moveCursor(2, 1);
	        		}
	    		}else{
	    			this.moveCursor(4, 3);
	    		}
	    		break;
			case 6:
    		case 7:
    		case 8:
    		case 71:
    			this.moveCursor(-1, 1);
    			break;
    		case 3:
    			if(this.inMenu){
    				if(this.inSoundMenu){
	        			this.moveCursor(0, 1);
	        		}else if(this.exitFlag2 || this.dialogDone2 || this.activateSlot){
	        			this.moveCursor(2, 1);
	        		}else{
	        			this.moveCursor(2, this.gameOver ? -1 : 1);
	        		}
	    		}else{
	        		if(this.hudHidden){
	        			this.moveCursor(10, 8);
	        		}else{
	        			if(this.gameOver){
	        				this.moveCursor(4, -1);
	        			}else{
	        				this.moveCursor(4, -1);
	        			}
	        		}
	    		}
	    		break;
    		case 4:
    			if(this.attempt>10){
    				if(this.finalStage || this.isRetrying){
    					this.moveCursor(6, -1);
    				}else{
    					this.moveCursor(7, -1);
    				}
    			}else{
    				this.moveCursor(8, -1);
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
     * The choice is stored in effects[2] and saved.
     */
    private void handleUnfoldInput(int code)
    {
    	if (code == -1 || code == -2)
    	{
    		if(this.menuTotal==0){
        		this.menuTotal=1;
        	}else{
        		this.menuTotal=0;
        	}
    	}else if ((code >= 49 && code <= 50) || code == -6 || code == -5)
        {
    		if (code >= 49 && code <= 50)
            {
                this.menuTotal = code - 49;
            }
            this.effects[2] = (byte)this.menuTotal;
            saveRecord(0);
    		if(this.state == 2){
    			soundMuted = true;
        		flagF = true;
    		}else{
    			flagF = true;
        		showPanel = true;
        		System.out.println("unfold 4");
    			
        		dialogDone = true;
    		}
    	}else if (code == -7){
    		this.exitFlag2 =false;
    		if(this.inMenu){
    			this.slideInMenu(46 + 6 * (GameScreen.smallFont.getHeight() + 1));
    		}
    	}
    }
    
    private void handleScrollInput(final int n)
    {
    	if ((n == -1 || n == 50) && this.scrollIndex > 0)
        {
            --this.scrollIndex;
            this.repaint();
        }
        else if ((n == -2 || n == 56) && this.scrollIndex < this.dialogLines2.length - totalVisibleRows)
        {
            ++this.scrollIndex;
            this.repaint();
        }
        else if (n == -7 || n == -5)
        {
            this.state = this.bonusTimer2;
        }
    }
    
    /**
     * direction cycles within 1..7 on up and down.
     */
    private void handleSelectionInput(int code)
    {
    	if (code == -1 || code == 50){
    		this.direction--;
    		if(this.direction == 0){
    			this.direction = 7;
    			return;
    		}
    	}else if (code == -2 || code == 56){
    		this.direction++;
    		if(this.direction == 8){
    			this.direction = 1;
    			return;
    		}
    	}else if ((code >= 49 && code <= 54) || code == -6 || code == -5 || code == 53){
    		if(code == -6 || code == -5 || code == 53)
    		{
    			this.flagA3 = true;
    		}
    	}else if (code == -7){
    		if(this.state == 2){
    			this.active = false;
    		}
    	}
    }
    
    /**
     * Used when gameOver is false. direction wraps within 0..6, and digits 1-7 map to 0-6.
     */
    private void handleMenuInput(int code)
    {
    	if (code == -1){
    		this.direction--;
    		if(this.direction == -1){
    			this.direction = 6;
    			return;
    		}
    	}else if (code == -2){
    		this.direction++;
    		if(this.direction == 7){
    			this.direction = 0;
    			return;
    		}
    	}else if ((code >= 49 && code <= 55) || code == -6 || code == -5){
    		if (code >= 49 && code <= 55)
            {
                this.direction = code - 49;
            }
    		this.activateMenuItem();
    	}else if (code == -7 || code == -8){
    		this.showPanel = true;
    		System.out.println("unfold 5");
    		switch (this.state)
            {
	            case 3:
	            {
	            	if (this.falling)
	                {
	                    this.enterStage(2);
	                }
	                else if (this.flagD)
	                {
	                    this.enterStage(4);
	                }
	                else if (this.flagE)
	                {
	                    this.enterStage(3);
	                }
	                else
	                {
	                    this.enterStage(1);
	                }
	                break;
	            }
	            case 4:
	            {
	            	this.enterStage(3);
	            	break;
	            }
            }
    	}
    }
    
    /**
     * Used when gameOver is true. direction wraps within 1..6, so item 0 cannot be chosen, and
     * digits 1-6 map to 1-6.
     */
    private void handleOptionInput(int code)
    {
    	if (code == -1){
    		this.direction--;
    		if(this.direction == 0){
    			this.direction = 6;
    			return;
    		}
    	}else if (code == -2){
    		this.direction++;
    		if(this.direction == 7){
    			this.direction = 1;
    			return;
    		}
    	}else if ((code >= 49 && code <= 54) || code == -6 || code == -5){
    		if (code >= 49 && code <= 54)
            {
                this.direction = code - 48;
            }
    		this.activateMenuItem();
    	}else if (code == -7){
    		if(this.state == 2){
    			this.active = false;
    		}
    	}
    }
    
    /**
     * Each item matches the value of direction. States 6, 7 and 8 are entered with the current
     * state saved in bonusTimer2, and their key handlers return to that state.
     */
    private void activateMenuItem()
    {
    	if (this.direction == 0)
        {
            this.showPanel = true;
            System.out.println("unfold 6");
            if (this.state == 3)
            {
                if (this.falling)
                {
                    this.enterStage(2);
                }
                else if (this.flagD)
                {
                    this.enterStage(4);
                }
                else if (this.flagE)
                {
                     this.enterStage(3);
                }
                else if(!this.hudHidden)
                {
                    this.enterStage(1);
                }
            }
            return;
        }
    	else if (this.direction == 1)
        {
            this.openOptions();
            return;
        }
        else if (this.direction == 2)
        {
            this.lives3 = 0;
            this.dialogDone2 = true;
            // Two rows: header plus 2 * (font height + 1).
            this.slideInMenu(46 + 2 * (GameScreen.smallFont.getHeight() + 1));
            return;
        }
        else if (this.direction == 3)
        {
            this.loadText();
            this.scrollIndex = 0;
            // The current state is saved so that -7 or -5 in state 6 returns here.
            this.bonusTimer2 = this.state;
            this.state = 6;
            return;
        }
        else if (this.direction == 4)
        {
            this.bonusTimer2 = this.state;
            this.state = 8;
            return;
        }
        else if (this.direction == 5)
        {
            this.pendingValue = 0;
            this.inSoundMenu = true;
            this.slideInMenu(46 + 2 * (GameScreen.smallFont.getHeight() + 1));
            return;
        }
        else if (this.direction == 6)
        {
            // From the pop-up menu this item goes back to the state-2 selection list rather than
            // to state 7.
            if (this.inMenu)
            {
                this.inMenu = false;
                this.active = true;
                this.state = 2;
                return;
            }
            this.bonusTimer2 = this.state;
            this.state = 7;
            return;
        }
        else if (this.direction == 7)
        {
            this.midlet.destroyApp(false);
            this.midlet.notifyDestroyed();
        }
    }
    
    private void openOptions()
    {
        this.menuTotal = 0;
        this.exitFlag2 = true;
        this.slideInMenu(46 + 2 * (GameScreen.smallFont.getHeight() + 1));
    }
    
    /**
     * lives3 toggles between 0 and 1 like menuTotal, and its choice also goes into effects[2].
     * Confirming moves on to the slot list with the cursor at 0.
     */
    private void handleModeInput(int code)
    {
    	if (code == -1 || code == -2)
    	{
    		if(this.lives3==0){
        		this.lives3=1;
        	}else{
        		this.lives3=0;
        	}
    	}else if ((code >= 49 && code <= 50) || code == -6 || code == -5)
        {
            if (code >= 49 && code <= 50)
            {
                this.lives3 = code - 49;
            }
            this.effects[2] = (byte)this.lives3;
            this.saveRecord(0);
            this.dialogDone2 = false;
            this.activateSlot = true;
            this.slideInMenu(46 + 6 * (GameScreen.smallFont.getHeight() + 1));
            this.nextLevel = 0;
    	}else if (code == -7){
    		this.dialogDone2 = false;
    		if(this.inMenu){
    			this.slideInMenu(46 + 6 * (GameScreen.smallFont.getHeight() + 1));
    		}
    	}
    }
    
    private void handleDialogInput(int code)
    {
    	// num is the choice count taken from effects[0] or effects[3], depending on the mode saved
    	// in effects[2].
    	int num=0;
    	if (this.effects[2] == 0) {
    		num = this.effects[0];
    	}else{
    		num = this.effects[3];
    	}
    	// The cursor nextLevel is 0-based and wraps within 0..num-1.
    	if (code == -1)
        {
            --this.nextLevel;
            if (this.nextLevel == -1)
            {
                this.nextLevel = num - 1;
            }
        }
        else if (code == -2)
        {
            ++this.nextLevel;
            if (this.nextLevel == num + 1 - 1)
            {
                this.nextLevel = 0;
            }
        }
        else if ((code >= 49 && code <= 49 + num - 1) || code == -6 || code == -5)
        {
            // Digit keys give a 1-based choice directly, and the confirm keys add one to the
            // 0-based cursor. With num 3, key '2' gives 2, and cursor 2 plus confirm gives 3.
            if (code >= 49 && code <= 49 + num - 1)
            {
                this.nextLevel = code - 49 + 1;
            }
            else
            {
                ++this.nextLevel;
            }
            if (this.nextLevel > 0)
            {
            	if(this.state == 2){
            		unfoldRight = true;
                    flagEv = true;
            		return;
            	}
            	flagEv = true;
                pendingExit = true;
                this.showPanel = true;
                System.out.println("unfold 7");
            }
        }
        else if (code == -7)
        {
            this.activateSlot = false;
            if (this.inMenu)
            {
                this.slideInMenu(46 + 6 * (GameScreen.smallFont.getHeight() + 1));
            }
        }
    }
    
    private void handleCancelInput(final int n)
    {
        if (n == -6 || n == -5)
        {
            // 1 - x flips effects[1] between 0 and 1. It is saved only when the menu closes with
            // -7.
            this.effects[1] = (byte)(1 - this.effects[1]);
        }
        else if (n == -7)
        {
            this.inSoundMenu = false;
            if (this.inMenu)
            {
                this.slideInMenu(46 + 6 * (GameScreen.smallFont.getHeight() + 1));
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
            case -5:
            case 53:
            {
                this.holdKey = false;
                this.isMoving = false;
                this.exitFlag = true;
                this.holdCounter = 0;
                break;
            }
            case -4:
            case 54:
            {
                this.key6Held = false;
                break;
            }
            case -3:
            case 52:
            {
                this.downPressed = false;
                break;
            }
            case -2:
            case 56:
            {
                this.fireHeld = false;
                break;
            }
            case -1:
            case 50:
            {
                this.attacking = false;
                break;
            }
            case 49:
            {
                this.camera = false;
                break;
            }
            case 51:
            {
                this.key3Held = false;
                break;
            }
        }
        // Every release sets keyCodeHeld to 16, whichever key it was.
        this.keyCodeHeld = 16;
    }
    
    private void drawSplash(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);

        // The upper image appears only near the end of the reveal, from bonusTimer 115.
        if (bonusTimer >= 115) {
            // Both images are centred in a 176 x 228 area, although the white fill covers 240 x
            // 320.
            g.drawImage(cacheImageA, (176 - cacheImageA.getWidth()) / 2,
                    (228 - cacheImageA.getHeight()) / 2 - 20,
                    Graphics.TOP | Graphics.LEFT);
        }
        // backBuffer is placed using cacheImageA's height, so both images must be loaded even
        // before cacheImageA is drawn.
        g.drawImage(backBuffer, (176 - backBuffer.getWidth()) / 2, (228+cacheImageA.getHeight()) / 2,
                Graphics.LEFT | Graphics.TOP);
        // 展开动画：白色遮罩逐渐缩小
        g.setColor(0xFFFFFF);
        // The mask starts bonusTimer pixels into backBuffer and is 120 - bonusTimer wide,
        // revealing it left to right. At bonusTimer 60, 60 pixels show, and past 120 nothing is
        // masked.
        if (bonusTimer <= 120) {
            g.fillRect((176 - backBuffer.getWidth()) / 2 + bonusTimer, (228+cacheImageA.getHeight()) / 2,
                    120 - bonusTimer, backBuffer.getHeight());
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
        byte[] array = (byte[])null;
        try
        {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream(s);
            // Only the first 3300 bytes are read, in a single read call. A missing resource or any
            // other failure yields an empty string.
            array = new byte[3300 - 0];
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
        this.slideInMenu(46 + 2 * (GameScreen.smallFont.getHeight() + 1));
    }
    
    public void loadDialogText() {
        try {
            String fullText = this.readTextResource("/start.txt");
            int index = fullText.indexOf("#" + this.dialogIndex2);
            // The section runs from the line after the "#" + dialogIndex2 marker up to the first
            // "---" after it. For dialogIndex2 2 that is the text between the line holding "#2"
            // and the next "---".
            String dialogContent1 = fullText.substring(fullText.indexOf("\n", index) + 1, fullText.indexOf("---", index));
            System.gc();
            this.parseDialogText(dialogContent1);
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
}
