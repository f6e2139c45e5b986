import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable, CommandListener{
	private Thread gameThread;

	private Image backBuffer = null;


	protected Command blankCommand = new Command(" ", Command.OK, 0);


	protected Image[] sprites = new Image[baseSpriteCount + extraSpriteCount];

	static Image[] bitmap = new Image[4];
	static Image[] spriteImages = new Image[35];

	public final short[] jitterOffsets = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};

	public player[] players = null;

	public int auxValue;

	public int screenState = 0;

	public int choice;

	public int slotIndex;

	
//////////////////////////////////////////////////
// Dialog handling
	public int lastInput = 0;
	public String[] dialogLines;
	public String[] dialogTexts;
	public int dialogIndex = 0;
	public int[] dialogFactions;

	int slideX = -176;

	// Splits text into lines of at most (w - 60) pixels at 12 pixels per character.
	// '[' is skipped, ']' becomes a full-width colon, and '\n' pads the result to a multiple of eH lines.
	public String[] wrapText(String str, int w, int eH)
	{
		// Holds at most 50 wrapped lines, counting the blank lines added for padding.
		String[] sarr = new String[50];
		int count = 0;

		char[] sarr2 = str.toCharArray();
		// Sized from the width at 6 pixels per character, so w=166 gives room for 32 characters on
		// one line.
		char[] tmp = new char[w/6+5];
		int j = 0;

		int width = 0;

		for(int i = 0; i < sarr2.length; i++)
		{
			int cW = 12;

			if(sarr2[i] != '[')
			{
				if(sarr2[i] == ']')
				{
					sarr2[i] = '：';
				}

				// A width of -1 turns off width wrapping, so only '\n' breaks lines. With w=166
				// the limit is 106 pixels, which fits 8 characters (96); a 9th would reach 108.
				if(sarr2[i] == '\n' || (w != -1 && width + cW > w - 60))
				{
					width = 0;

					sarr[count++] = new String(tmp, 0, j);
					j = 0;

					if(sarr2[i] == '\n')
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
				if(sarr2[i] != ' ' || width != 0 || i == 0) 
				{
					width += cW;
					tmp[j++] = sarr2[i];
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
		int offY = 228 - fontHeight - dialogTH;

		drawPanel(g, slideX, offY, dialogTH);

		// The portrait and text are drawn only once the panel has slid fully in to x=0.
		if(slideX == 0)
		{
			// Factions above 2 put the portrait on the left; the rest put it at x=124.
			if (dialogFactions[dialogIndex] > 2) {
				g.drawImage(bitmap[dialogFactions[dialogIndex]], 23, offY - 50, 0 | 16 | 4);

			}else {
				g.drawImage(bitmap[dialogFactions[dialogIndex]], 124, offY - 50, 0 | 16 | 4);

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
	
	public int level = 0;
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
				completeRegistration();
				screenState = 2;
				activateSlot = false;
				dismissed = false;
				dialogDone2 = false;
			}

			confirmState = "no";
			return;
		}
		
		// A "no" network status is handled once, then set to "yes" so later repaints skip it.
		if("no".equals(NetworkTask.status))
		{
			handleNetworkStatus();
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
					player.bombPower=8;
				}
				else if(choice==2)
				{
					player.bombCount =19;
				}
				else if(choice==3 ||choice==4||choice==5)
				{
					// Put the item into the first free slot
					slotIndex=0;
					// A zero in bestTimes marks a free slot. If all five are taken, nothing is
					// stored and collectedItems stays the same.
					while(slotIndex<5)
					{
						if(bestTimes[slotIndex]==0)
						{
							collectedItems++;
							bestTimes[slotIndex]= choice;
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
			handleNetworkStatus();
			NetworkTask.status	=	"yes"	;
		}

	}
	
	public int[] scores = new int[25];
	
	protected final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	static int fontHeight = smallFont.getHeight();
	
	public int[] bestTimes;
	
	public static String confirmState = "no"; // State of the confirm dialog
	
		public int collectedItems = 0;
		
		public int counter = 0;
		
		public boolean activateSlot = false;

		public boolean dismissed = false;

		public player player = null;
	
		public boolean exitFlag2 = false;
		public boolean dialogDone2 = false;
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
	 
	    public int level2=0;
	    
	    
	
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
	         
	    			onSendStarted();
	    	}
}
