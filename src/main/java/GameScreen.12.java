import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that draws the actors, HUD bars, score and full-screen images. The draw helpers
 * share the fields actorIndex3, drawIndex and bossStage as loop counters, so a helper called
 * inside one of those loops changes the caller's index.
 */
public class GameScreen extends GameCanvas implements Runnable, CommandListener {
	// base indices into the sprite table
	static int effectSpriteBase = 63;
	static int effectBase2 = 106;
	static int enemySpriteBase = 122;
	static int effectBase = 195;

	protected Command blankCommand = new Command(" ", Command.OK, 0);

	// GameCanvas / rendering
	protected Image[] sprites = new Image[spriteCountA + spriteCountB];
	private Image backBuffer = null;

	static Image[] spriteImages = new Image[35];
	static Image[] sideImages = new Image[3];
	static Image overlayImage;

	// state flags
	public boolean finalStage = false;

	public static final int layerCount = 2;
	public int[] fieldTimers = new int[25];
	public int[] fieldXs = new int[41];

	public String[] textLines = null;

	public int counter2;
	public boolean gameOver = false;

	// actor lists
	public Actor player = null;		// player actor
	public Actor[] actors	= null;
	public Actor[] bulletSprites = null;
	public Actor[] enemies = null;
	public Actor[] pickups = null;
	public Actor[] particles = null;

	public int stage2;

	public int attempt;

	public int dirX, dirY; 	//orientation
	
	public static int languageIndex = 0;

	public int collectCount = 0;
	public int countCr;

	public int frame = 0;
	public boolean active2 = false;
	public boolean alarmActive = false;
	public boolean barVisible = false;

	public boolean hudHidden = false;
	public int flashTimer = 0;
	public int holdCounter = 0;
	public boolean blockedFlag = false;

	public int[] bestTimes;
	public int energy2;
	public int dialogIndex2;
	public boolean playing = false;
	public boolean flagCi = false;
	public int drawIndex;
	public int actorIndex3;
	public int powerupIndex;
	public int initIndex;
	public int[] counterArray;
	public int[] pathX;
	public int bossStage;
	public int bonusPoints = 0;
	public int actorIndex;

	public byte[] effects = new byte[4];


	private void drawTurret(Graphics g)	
	{
		int j2,x3,y3;

			// States 1..12 form four groups of three: 1-3, 4-6, 7-9 and 10-12. j2 is the last
			// state of the group, so j2-state runs 0..2 and picks the frame. For example, state 5
			// gives j2 6 and frame effectBase+23.
			if (actors[actorIndex3].state>0&&actors[actorIndex3].state<=12)
			{
				if (actors[actorIndex3].state<4)
				{
					j2 = 3;
					x3 =-13;
					y3 = 0;
				}
				else
				if (actors[actorIndex3].state<7)
				{
					j2 = 6;
					x3 = 0;
					y3 =-7;
				}
				else
				if (actors[actorIndex3].state<10)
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

				g.drawImage(sprites[effectBase+22+j2-actors[actorIndex3].state],
							actors[actorIndex3].x+x3-24,
							actors[actorIndex3].y+y3+2,0);

				g.drawImage(sprites[effectBase+25+j2-actors[actorIndex3].state],
							actors[actorIndex3].x+x3-24,
							actors[actorIndex3].y+y3+34,0);

				// The beam is a head at y+2, a segment at y+34, then 15 more segments 8px apart
				// from y+42 down to y+154. bossStage holds 15 after this loop.
				for (bossStage=0;bossStage<15;bossStage++)
					g.drawImage(sprites[effectBase+25+j2-actors[actorIndex3].state],
								actors[actorIndex3].x+x3-24,
								actors[actorIndex3].y+y3+42+(bossStage<<3),0);

				// The first state of each group (1, 4, 7, 10) never hurts. The last (3, 6, 9, 12)
				// reaches player.width+20 sideways, the middle one player.width+7, and only below
				// the beam's origin.
				if (!flagCi&&!blockedFlag&&actors[actorIndex3].state%3!=1)
				{
					if (distance(player.x,actors[actorIndex3].x+x3)<=(actors[actorIndex3].state%3==0?player.width+20:player.width+7)&&player.y>actors[actorIndex3].y+y3)
					{
						player.energy-=14;

						handlePlayerHit();
					}
				}
			}

	}


	private void drawBridge(Graphics g)
	{
		// Tiles run in 8px steps from 32px right of this actor to 32px left of its target actor.
		// counter/4%2 swaps between two frames every 4 counts.
		for (drawIndex=actors[actorIndex3].x+32;drawIndex<actors[actors[actorIndex3].targetIndex].x-32;drawIndex+=8)
		{
			g.drawImage(sprites[effectBase+17+actors[actorIndex3].counter/4%2],drawIndex,actors[actorIndex3].y+ -4, 0);
		}

		g.drawImage(sprites[effectBase+15+actors[actorIndex3].counter/4%2],actors[actorIndex3].x+16,actors[actorIndex3].y+ -4,0);

		drawPickup(g,effectBase+15+actors[actorIndex3].counter/4%2,
		 actors[actors[actorIndex3].targetIndex].x-32,
		 actors[actorIndex3].y+ -4);

		// Damage applies only while the player is strictly between the two end actors and within
		// height+8 vertically.
		if (!flagCi&&!blockedFlag&&player.x<actors[actors[actorIndex3].targetIndex].x&&player.x>actors[actorIndex3].x)
		{
			if (distance(player.y,actors[actorIndex3].y)<(player.height+8))
			{
				player.energy-=3;

				handlePlayerHit();
			}
		}

	}

	private void drawLedge(Graphics g)
	{
		// Like the bridge, but the tiles run to x 178 instead of to a target actor.
		for (drawIndex=actors[actorIndex3].x+32;drawIndex<178;drawIndex+=8)
		{
			g.drawImage(sprites[effectBase+17+actors[actorIndex3].counter/4%2],drawIndex,actors[actorIndex3].y+ -4, 0);
		}

		g.drawImage(sprites[effectBase+15+actors[actorIndex3].counter/4%2],actors[actorIndex3].x+16,actors[actorIndex3].y+ -4,0);

		if (!flagCi&&!blockedFlag&&player.x>actors[actorIndex3].x)
		{
			if (distance(player.y,actors[actorIndex3].y)<(player.height+8))
			{
				player.energy-=3;

				handlePlayerHit();
			}
		}

	}

	private void drawPlatformLeft(Graphics g)
	{
		// Tiles run from the left edge up to 32px short of the actor.
		for (drawIndex=0;drawIndex<actors[actorIndex3].x-32;drawIndex+=8)
		{
			g.drawImage(sprites[effectBase+17+actors[actorIndex3].counter/4%2],drawIndex,actors[actorIndex3].y+ -4, 0);
		}

		drawPickup(g,effectBase+15+actors[actorIndex3].counter/4%2,
		 actors[actorIndex3].x-32,
		 actors[actorIndex3].y+ -4);

		if (!flagCi&&!blockedFlag&&player.x<actors[actorIndex3].x)
		{
			if (distance(player.y,actors[actorIndex3].y)<(player.height+8))
			{
				player.energy-=3;

				handlePlayerHit();
			}
		}

	}


	/**
	 * Sets dirX/dirY to the signs (zero counts as positive) and the heading to 0..7. On absolute
	 * values, |y| >= 2.5|x| gives 0, |y| >= 0.4|x| gives 7, flatter gives 6. Negative x mirrors
	 * 0/7/6 to 0/1/2, and negative y then maps h to (12-h)%8. For example, (4,-10) gives 0, then
	 * 4. (0,0) gives 0.
	 */
	private void setDirection(int j2, int y2) {
		
		if (j2<0)
		{
			dirX=-1;
			j2=0-j2;
		}
		else
		{
			dirX=1;
		}

		if (y2<0)
		{
			dirY=-1;
			y2=0-y2;
		}
		else
		{
			dirY=1;
		}

		if (2*y2>=5*j2)
		{
			actors[actorIndex3].heading = 0;
		}
		else
		if (5*y2>=2*j2)
		{
			actors[actorIndex3].heading = 7;
		}
		else
			actors[actorIndex3].heading = 6;

		if (dirX==-1)
		{
			actors[actorIndex3].heading = (8-actors[actorIndex3].heading)%8;
		}

		if (dirY==-1)
		{
			actors[actorIndex3].heading = (8-actors[actorIndex3].heading+4)%8;
		}

	}

	private void drawEnemies(Graphics g)
	{

			// Below stage 4 and from stage 4 on, a different set of types is drawn. Both loops
			// stop at 39, so enemy slot 40 is never drawn.
			if (stage2<4)
			for (actorIndex3=0;actorIndex3<40;actorIndex3++)
			{
				if (enemies[actorIndex3].active)
					switch (enemies[actorIndex3].type)
					{
					case  0:
						g.drawImage(sprites[effectSpriteBase+20],enemies[actorIndex3].x-8,enemies[actorIndex3].y-8,0);
						break;
					case  1:
						g.drawImage(sprites[effectBase2+15],enemies[actorIndex3].x-8,enemies[actorIndex3].y-8,0);
						break;
					case  2:
						g.drawImage(sprites[effectSpriteBase+21],enemies[actorIndex3].x-4,enemies[actorIndex3].y-4,0);
						break;
					case  3:
						// counter advances once per draw, so the two frames alternate every 2
						// draws.
						if (enemies[actorIndex3].counter%4<2)
						g.drawImage(sprites[effectSpriteBase+22],enemies[actorIndex3].x-8,enemies[actorIndex3].y-8,0);
						else
						g.drawImage(sprites[effectSpriteBase+23],enemies[actorIndex3].x-8,enemies[actorIndex3].y-8,0);

						enemies[actorIndex3].counter++;
						break;
					case  4:
					case 10:
						if (!enemies[actorIndex3].fired)
						drawBullet(g,effectSpriteBase+30,8,enemies[actorIndex3].heading);
						else
						{
							// timer is raised before drawing, so the first explosion frame shows
							// at 1. At 3, 6 and 9, two adjacent frames are drawn, the later one on
							// top. The enemy is dropped once timer reaches 12, after frame 50 is
							// drawn.
							enemies[actorIndex3].timer++;

							if (0<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=3)
							g.drawImage(sprites[47],enemies[actorIndex3].x-8,enemies[actorIndex3].y-8, 0);
				
							if (3<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=6)
							g.drawImage(sprites[48],enemies[actorIndex3].x-8,enemies[actorIndex3].y-8, 0);
					
							if (6<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=9)
							g.drawImage(sprites[49],enemies[actorIndex3].x-8,enemies[actorIndex3].y-8, 0);

							if (9<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=12)
							g.drawImage(sprites[50],enemies[actorIndex3].x-8,enemies[actorIndex3].y-8, 0);

							if (enemies[actorIndex3].timer>=12)
							enemies[actorIndex3].active = false;
						}
						break;
					case  5:
						if (!enemies[actorIndex3].fired)
						{
							// Headings 0..8 use the directional strip. Heading 9 and anything
							// above use two single images.
							if (enemies[actorIndex3].heading<9)
							drawFrameIfValid(g,enemySpriteBase+5,enemies[actorIndex3].heading,enemies[actorIndex3].x-16,enemies[actorIndex3].y-16);
							else
							g.drawImage(sprites[(enemies[actorIndex3].heading==9?(enemySpriteBase+13):(enemySpriteBase+14))],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16, 0);
						}
						else
						{
							// Six frames of two ticks each, removed at 12.
							enemies[actorIndex3].timer++;

							if (0<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=2)
							g.drawImage(sprites[51],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16, 0);
				
							if (2<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=4)
							g.drawImage(sprites[52],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16, 0);
					
							if (4<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=6)
							g.drawImage(sprites[53],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16, 0);

							if (6<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=8)
							g.drawImage(sprites[54],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16, 0);

							if (8<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=10)
							g.drawImage(sprites[55],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16, 0);

							if (10<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=12)
							g.drawImage(sprites[56],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16, 0);

							if (enemies[actorIndex3].timer>=12)
							enemies[actorIndex3].active = false;
						}
						break;
					case  6:
						// State 1 shows only on even counter values. No branch matches it on odd
						// values, which makes it blink.
						if (enemies[actorIndex3].state==0||(enemies[actorIndex3].state==1)&&enemies[actorIndex3].counter%2==0)
						g.drawImage(sprites[effectSpriteBase+24],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16,0);
						else
						if (enemies[actorIndex3].state==2)
						g.drawImage(sprites[effectSpriteBase+25],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16,0);
						else
						if (enemies[actorIndex3].state==3||enemies[actorIndex3].state==6)
						g.drawImage(sprites[effectSpriteBase+26],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16,0);
						else
						if (enemies[actorIndex3].state==4)
						g.drawImage(sprites[effectSpriteBase+27],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16,0);
						else
						if (enemies[actorIndex3].state==5)
						g.drawImage(sprites[effectSpriteBase+28],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16,0);
						else
						if (enemies[actorIndex3].state==7)
						g.drawImage(sprites[effectSpriteBase+29],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16,0);
						break;


			}
	
			} // enemies loop
			else // stage2>3
			for (actorIndex3=0;actorIndex3<40;actorIndex3++)
			{
				if (enemies[actorIndex3].active)
					switch (enemies[actorIndex3].type)
					{
					case  0:
						g.drawImage(sprites[effectSpriteBase+20],enemies[actorIndex3].x-8,enemies[actorIndex3].y-8,0);
						break;
					case  2:
						g.drawImage(sprites[effectSpriteBase+21],enemies[actorIndex3].x-4,enemies[actorIndex3].y-4,0);
						break;
					case  4:
					case 10:
						if (!enemies[actorIndex3].fired)
						drawBullet(g,effectSpriteBase+30,8,enemies[actorIndex3].heading);
						else
						{
							enemies[actorIndex3].timer++;

							if (0<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=3)
							g.drawImage(sprites[47],enemies[actorIndex3].x-8,enemies[actorIndex3].y-8, 0);
				
							if (3<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=6)
							g.drawImage(sprites[48],enemies[actorIndex3].x-8,enemies[actorIndex3].y-8, 0);
					
							if (6<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=9)
							g.drawImage(sprites[49],enemies[actorIndex3].x-8,enemies[actorIndex3].y-8, 0);

							if (9<=enemies[actorIndex3].timer&&enemies[actorIndex3].timer<=12)
							g.drawImage(sprites[50],enemies[actorIndex3].x-8,enemies[actorIndex3].y-8, 0);

							if (enemies[actorIndex3].timer>=12)
							enemies[actorIndex3].active = false;
						}
						break;
					case  6:
						if (enemies[actorIndex3].state==0||(enemies[actorIndex3].state==1)&&enemies[actorIndex3].counter%2==0)
						g.drawImage(sprites[effectSpriteBase+24],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16,0);
						else
						if (enemies[actorIndex3].state==2)
						g.drawImage(sprites[effectSpriteBase+25],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16,0);
						else
						if (enemies[actorIndex3].state==3||enemies[actorIndex3].state==6)
						g.drawImage(sprites[effectSpriteBase+26],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16,0);
						else
						if (enemies[actorIndex3].state==4)
						g.drawImage(sprites[effectSpriteBase+27],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16,0);
						else
						if (enemies[actorIndex3].state==5)
						g.drawImage(sprites[effectSpriteBase+28],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16,0);
						else
						if (enemies[actorIndex3].state==7)
						g.drawImage(sprites[effectSpriteBase+29],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16,0);
						break;
					case  8:
						// counter/3%3 cycles three frames every 3 draws. The effect lasts 16
						// draws, counter 0..15.
						if (enemies[actorIndex3].counter>15)
							enemies[actorIndex3].active = false;
						else
						{
							g.drawImage(sprites[effectBase+10+enemies[actorIndex3].counter/3%3],enemies[actorIndex3].x-16,enemies[actorIndex3].y-16,0);
							enemies[actorIndex3].counter++;
						}
						break;
					case  9:
						drawBulletByType(g,effectBase+19,8,enemies[actorIndex3].heading-1);
						break;


					}

	
			} // enemies loop

	} // drawEnemies()


	private void drawPickups(Graphics g)
	{
		// Only slots 0..4 of the six pickups are drawn. kind is 1-based: kind k uses sprite
		// effectSpriteBase+k-1.
		for (actorIndex3=0;actorIndex3<5;actorIndex3++)
			if (pickups[actorIndex3].active)
			g.drawImage(sprites[effectSpriteBase+pickups[actorIndex3].kind-1],pickups[actorIndex3].x-pickups[actorIndex3].width+2,pickups[actorIndex3].y-pickups[actorIndex3].width+2,0);
	} // drawPickups()


	private void drawScore(Graphics g)
	{
		int score2;

		// The HUD holds seven digits, so the score is clamped to that width.
		if (player.score>9999999)
		player.score = 9999999;

		score2 = player.score;

		// digits are drawn right to left; a zero digit uses the glyph at offset 72
		for (actorIndex3=0;actorIndex3<7;actorIndex3++)
		{
			// Digits are drawn right to left from x 152 in 8px cells, and drawing stops when no
			// digits remain, so there are no leading zeros. A score of 0 draws a single zero.
			// Digit d is cut from strip offset (d-1)*8. For example, 305 draws 5 at offset 32, 0
			// at 72, and 3 at 16.
			if (score2==0)
			{
				if (actorIndex3==0)
				drawClipped(g,152-8*actorIndex3,3,sprites[effectSpriteBase+12],72,0,8,7);
				return;
			}
			else
			{
				if (score2%10!=0)

				drawClipped(g,152-8*actorIndex3,3,sprites[effectSpriteBase+12],(score2%10<<3)-8,0,8,7);
				else
				drawClipped(g,152-8*actorIndex3,3,sprites[effectSpriteBase+12],72,0,8,7);

				score2/=10;
			}

		}
	} // drawScore()


	private void drawComboIcon(Graphics g)
	{
		// Slots run right to left from x 159 in 17px steps.
		if (collectCount!=0)
		g.drawImage(sprites[effectSpriteBase+11],176-17*(bonusPoints+1),209,0);
	}

	private void drawPowerups(Graphics g)
	{
		for (powerupIndex=0;powerupIndex<5;powerupIndex++)
		{
			// A value v above zero draws sprite effectSpriteBase+v-1 in slot i at x 176-17*(i+1).
			if (bestTimes[powerupIndex]!=0)
			g.drawImage(sprites[effectSpriteBase+2+bestTimes[powerupIndex]-3],176-17*(powerupIndex+1),209,0);
		}
	}


	private void drawHealthHud(Graphics g)
	{
		// Each language owns three consecutive side images, and the array holds three, so only
		// languageIndex 0 fits.
		if (!hudHidden)
		g.drawImage(sideImages[languageIndex*3], 2, 3, 0);

		if ((playing||barVisible)&&!gameOver)
		{
		g.drawImage(sideImages[languageIndex*3+2], 2, 16, 0);
		drawHealthBar(g);
		}
	}


	int barFrame = 0; // flash counter for health bar
	int barWidth;

	private void drawHealthBar(Graphics g)
	{
		// Each stage scales the tracked actor's energy to bar pixels, with one scale while playing
		// and another otherwise. Stage 3 and unlisted stages give an empty bar. In stage 6, when
		// not playing, the bar adds the energy of the next two actors if they are alive.
		switch(stage2)
		{
		case 1:
			if (playing)
			barWidth = actors[actorIndex].energy;
			else
			barWidth = actors[actorIndex].energy*2/3;
			break;
		case 2:
			barWidth = actors[actorIndex].energy/2;
			break;
		case 4:
			if (playing)
			barWidth = actors[actorIndex].energy*2/5;
			else
			barWidth = actors[actorIndex].energy*2/7;
			break;
		case 5:
			if (playing)
			barWidth = actors[actorIndex].energy/4;
			else
			barWidth = actors[actorIndex].energy/5;
			break;
		case 6:
			if (playing)
			barWidth = actors[actorIndex].energy*12/35;
			else
			barWidth = (actors[actorIndex].energy+(actors[actorIndex+1].alive?actors[actorIndex+1].energy:0)+(actors[actorIndex+2].alive?actors[actorIndex+2].energy:0))*2/15;
			break;
		default:
			barWidth = 0;
			break;
		}
		if (effects[2]!=0)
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

		if (!alarmActive)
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
			countCr = (countCr+1)%8;

			if (countCr<4)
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

	protected static final Font smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private void drawOutlinedText(Graphics g, String text, int color, int color2) {
		// Four copies offset by one pixel in color2, then the main text on top, give a 1px outline
		// centred at x 88.
		g.setFont(smallFont);
		g.setColor(color2);
		g.drawString(text, 87, 114, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, 89, 114, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, 88, 115, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, 88, 113, Graphics.TOP | Graphics.HCENTER);
		g.setColor(color);
		g.drawString(text, 88, 114, Graphics.TOP | Graphics.HCENTER);
	}

	private void drawTitleText(Graphics g) {
		drawOutlinedText(g, Res.text(52), 0xfcfcfc, 0xfe);
	}

	int animFrame3 = 0; // blink counter for the full-screen images

	private void drawIntro2(Graphics g) {
		g.setColor(0x000000);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(spriteImages[20], 0, 20, 0);

		// Post-increment shows the first image for values 0..4 and the second for 5..9, then wraps
		// at 10. The game-over screen shares this counter.
		if (animFrame3++ < 5) {
			g.drawImage(spriteImages[19], 88, 145, Graphics.HCENTER|Graphics.TOP);
		} else {
			g.drawImage(spriteImages[23], 88, 145, Graphics.HCENTER|Graphics.TOP);
		}

		if (animFrame3 >= 10) {
			animFrame3 = 0;
		}

		drawSoftKeys(g);
	}

	private void drawGameOverScreen(Graphics g) {
		// Below dialog step 5 only the text is drawn, over whatever is already on screen.
		if (dialogIndex2 < 5) {
			drawOutlinedText(g, Res.text(54), 0xfcfcfc, 0xfe);
			return;
		}

		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(spriteImages[21], 0, 20, 0);

		if (animFrame3++ < 5) {
			g.drawImage(spriteImages[24], 88, 145, Graphics.HCENTER|Graphics.TOP);
		} else {
			g.drawImage(spriteImages[25], 88, 145, Graphics.HCENTER|Graphics.TOP);
		}

		if (animFrame3 >= 10) {
			animFrame3 = 0;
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

		bestTimes = new int[5];
		counterArray = new int[26];
		pathX = new int[41];

		player.width		 = 2;
		player.height		 = 2;
		player.lives		 = 2;
		player.fired = false;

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
		bestTimes[initIndex] = 0;

		dialogIndex2 = 0;
		stage2 = 0;

	}

	private void resetLevel2()
	{
		// lives, width and height stay as they were. Score, power-up slots, stage and combo state
		// start over.
		player.active		= true;
		player.type	= 0;
		player.energy			 = 19;
		player.fired = false;

		player.score				 = 0;

		for (initIndex=0;initIndex<5;initIndex++)
			bestTimes[initIndex] = 0;

		dialogIndex2 = 0;
		stage2 = 0;
		bonusPoints = 0;

		collectCount = 0;

		finalStage = false;

	}



} // end of class
