import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable, CommandListener 
{

	public int stage2;
	public int counter3 = 0;
	
	public int count;
	
	//direction signs
	public int dirX;
	public int dirY;

	public boolean scrolling;

	public int pathX[];
	
	public int attempt;
	
	//index of the enemy being updated
	public int enemyIndex;
	
	public Actor player=null;
	public Actor[]bulletSprites=null;
	public Actor[]enemies=null;
	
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
 * Sets the velocity of enemy pathX[count] from row table, which must be 0-9. Rows 1-4 reappear in
 * reverse order as rows 6-9, and rows 0 and 5 are opposite diagonals of 6,6. count and
 * pathX[count] must both be valid indexes.
 */
private void setVelocityFromTable(int table)
{
	//get dx, dy based on the table and the current count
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
	enemies[pathX[count]].dx=matrix[table][0];
	enemies[pathX[count]].dy=matrix[table][1];
	
}

//updates
private void updateEnemies()
{
	// Stages above 3 handle types 4, 10, 6 and 8; other stages handle 4, 5, 6 and 7. Any other
	// type skips the switch and is only moved and bounds-checked. Both loops assume 40 enemies and
	// 25 bullets, with every slot non-null.
	if (stage2>3)
	{
		for (enemyIndex=0;enemyIndex<40;enemyIndex++)
		{
				if (enemies[enemyIndex].active)
				{
					
					//scroll the enemies
					if (enemies[enemyIndex].captured && scrolling)
					{
						// Captured enemies drift one pixel per update with the scroll. This runs
						// before the switch, so it still applies to those that continue out below.
						enemies[enemyIndex].y++;
					}
					
					
					// A continue inside this switch goes on to the next enemy. Captured types 4,
					// 10, 5 and 7 therefore skip the bounds test and the move below, and are not
					// deactivated there.
					switch(enemies[enemyIndex].type)
					{
						case 4:
							  
							//scroller
							if (!enemies[enemyIndex].captured)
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
											enemies[enemyIndex].captured=true;
											//yes, collision
											
											//just make the projectile disappear
											
											bulletSprites[b].active=false;
										}
									}
								}
								
								enemies[enemyIndex].ticks++;
								
								// ticks is raised before the test, so re-aiming happens at ticks
								// 5, 10 up to 55. That is eleven times, each turning at most one
								// heading step.
								if (enemies[enemyIndex].ticks%5==0)
								{
									//stop steering after 60 ticks
									if (enemies[enemyIndex].ticks<60)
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
							
							if (!enemies[enemyIndex].captured)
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
											enemies[enemyIndex].energy-=bulletSprites[b].damage;
											if (enemies[enemyIndex].energy<=0)
											{
												enemies[enemyIndex].captured=true;
											}
										}
									}
								}
								
								enemies[enemyIndex].ticks++;
								
								if (enemies[enemyIndex].ticks%5==0)
								{
									//stop steering after 60 ticks
									if (enemies[enemyIndex].ticks<60)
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
							
						// Frame by ticks: 0-14 shows frame 0, 15-21 frame 1, then frames 2 to 7 in
						// short runs. At 46 the enemy is deactivated. Frames 0, 1 and 7 keep the
						// previous width and height.
						case 6:
							//stimpus
							
							if (enemies[enemyIndex].ticks<15)
							{
								enemies[enemyIndex].frame=0;
							}
							else if (enemies[enemyIndex].ticks<22)
							{
								enemies[enemyIndex].frame=1;
							}
							else if (enemies[enemyIndex].ticks<25)
							{
								
								enemies[enemyIndex].width=7;
								enemies[enemyIndex].height=7;
								enemies[enemyIndex].frame=2;
							}
							else if (enemies[enemyIndex].ticks<28)
							{
								
								enemies[enemyIndex].width=9;
								enemies[enemyIndex].height=9;
								enemies[enemyIndex].frame=3;
							}
							else if (enemies[enemyIndex].ticks<35)
							{
								
								enemies[enemyIndex].width=14;
								enemies[enemyIndex].height=14;
								enemies[enemyIndex].frame=4;
								//dialate the radius
							}
							else if (enemies[enemyIndex].ticks<40)
							{
								
								enemies[enemyIndex].width=12;
								enemies[enemyIndex].height=12;
								enemies[enemyIndex].frame=5;
							}
							else if (enemies[enemyIndex].ticks<43)
							{
								
								enemies[enemyIndex].width=9;
								enemies[enemyIndex].height=9;
								enemies[enemyIndex].frame=6;
							}
							else if (enemies[enemyIndex].ticks<46)
							{
								enemies[enemyIndex].frame=7;
							}
							
							else
							{
								//animation finished
								enemies[enemyIndex].active=false;
							}
							// ticks is raised after the check, so an enemy starting at ticks 0
							// shows frame 0 for 15 updates.
							enemies[enemyIndex].ticks++;
							break;
						
						// ticks is not advanced in this case; the size follows its current value.
						// Above 11 gives size 4, 8-11 gives 7, 4-7 gives 10, and 3 or less leaves
						// the size unchanged.
						case 8:
							//blood prongs
							//resize the ellipse
							if
							(
								enemies[enemyIndex].ticks>11
							)
							{
								enemies[enemyIndex].width=4;
								enemies[enemyIndex].height=4;
							}
							else if 
							(	enemies[enemyIndex].ticks>7
							)
							{
								enemies[enemyIndex].width=7;
								enemies[enemyIndex].height=7;
							}
							else if (enemies[enemyIndex].ticks>3)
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
							enemies[enemyIndex].y<=228
							&&
							enemies[enemyIndex].x>=0
							&&
							enemies[enemyIndex].x<=176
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
					if (enemies[enemyIndex].captured && scrolling)
					{
						enemies[enemyIndex].y++;
					}
					
					
					switch(enemies[enemyIndex].type)
					{
						case 4:
							  
							//scroller
							if (!enemies[enemyIndex].captured)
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
											enemies[enemyIndex].captured=true;
											//yes, collision
											
											//just make the projectile disappear
											
											bulletSprites[b].active=false;
										}
									}
								}
								
								enemies[enemyIndex].ticks++;
								
								if (enemies[enemyIndex].ticks%5==0)
								{
									//stop steering after 60 ticks
									if (enemies[enemyIndex].ticks<60)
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
							if (!enemies[enemyIndex].captured)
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
											enemies[enemyIndex].captured=true;
											//yes, collision
											
											//just make the projectile disappear
											
											bulletSprites[b].active=false;
										}
									}
								}
								
								enemies[enemyIndex].ticks++;
								
								// Only ticks 5 and 10 pass this test, so type 5 re-aims twice and
								// can turn at most 90 degrees from its starting heading.
								if (enemies[enemyIndex].ticks%5==0)
								{
									//stop steering after 12 ticks
									if (enemies[enemyIndex].ticks<12)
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
							
							if (enemies[enemyIndex].ticks<15)
							{
								enemies[enemyIndex].frame=0;
							}
							else if (enemies[enemyIndex].ticks<22)
							{
								enemies[enemyIndex].frame=1;
							}
							else if (enemies[enemyIndex].ticks<25)
							{
								
								enemies[enemyIndex].width=7;
								enemies[enemyIndex].height=7;
								enemies[enemyIndex].frame=2;
							}
							else if (enemies[enemyIndex].ticks<28)
							{
								
								enemies[enemyIndex].width=9;
								enemies[enemyIndex].height=9;
								enemies[enemyIndex].frame=3;
							}
							else if (enemies[enemyIndex].ticks<35)
							{
								
								enemies[enemyIndex].width=14;
								enemies[enemyIndex].height=14;
								enemies[enemyIndex].frame=4;
								//dialate the radius
							}
							else if (enemies[enemyIndex].ticks<40)
							{
								
								enemies[enemyIndex].width=12;
								enemies[enemyIndex].height=12;
								enemies[enemyIndex].frame=5;
							}
							else if (enemies[enemyIndex].ticks<43)
							{
								
								enemies[enemyIndex].width=9;
								enemies[enemyIndex].height=9;
								enemies[enemyIndex].frame=6;
							}
							else if (enemies[enemyIndex].ticks<46)
							{
								enemies[enemyIndex].frame=7;
							}
							
							else
							{
								//animation finished
								enemies[enemyIndex].active=false;
							}
							enemies[enemyIndex].ticks++;
							break;
						
						case 7:
							//wyvern
							if (!enemies[enemyIndex].captured)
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
											enemies[enemyIndex].captured=true;
											//yes, collision
											
											//just make the projectile disappear
											
											bulletSprites[b].active=false;
										}
									}
								}
								
								enemies[enemyIndex].ticks++;
								
								if (enemies[enemyIndex].ticks%5==0)
								{
									//stop steering after 60 ticks
									if (enemies[enemyIndex].ticks<60)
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
							enemies[enemyIndex].y<=228
							&&
							enemies[enemyIndex].x>=0
							&&
							enemies[enemyIndex].x<=176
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

}
