import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Main game canvas: runs the actors' movement scripts and keeps the saved
// game state in the record store.
public class GameScreen
        extends GameCanvas
        implements Runnable, CommandListener {
    // --- Instance variables ---
    public int retryCount = 0;
    public int level = 0;
    public int level2 = 0;
    public boolean dismissed = false;
    public int[] fieldTimers = new int[25];
    public int[] fieldXs = new int[41]; 
    public int[] itemAngle = new int[41];
    public int[] fieldSizes = new int[41];
    public boolean[] keyHeld = new boolean[31];
    /**
     * Script table. Each row holds the last step at index 2, the type at index 3, and then three
     * bytes per step.
     */
    protected static byte[][] levelData = null;
    public int[] bestTimes;
    public int collectCount = 0;
    public int stage2;
    public int counter3 = 0;
    public boolean activateSlot = false;
    public int[] pathX;
    public int currentIndex;
    public int bonusPoints = 0;
    public int randomSeed = 0;
    public int currentLevel;
    public Actor player = null;
    public Actor[] actors = null;
    public boolean dying = false;
    public int randomValue;
    public int levelIndex;
    public boolean playing = false;
    public boolean barVisible = false;
    public int energy2;
    /**
     * Persisted as record 1 of "dragon1". The defaults on a new store are 1, 1, 0, 1.
     */
    public byte[] effects = new byte[4];
    public int attempt;
    public short currentCmd;
    public short cmdDuration;
    public short cmdArg;
    public short cmdType;
    public short lastFrame;
    /**
     * Trail of the last five positions written by type-49 actors. Every entry starts at (88, -10).
     */
    public int[][] orbitPoints = { { 88, -10 }, { 88, -10 }, { 88, -10 }, { 88, -10 }, { 88, -10 } };
    private Image backBuffer = null;
    static Image[] spriteImages = new Image[35];
    static Image[] sideImages = new Image[3];
    /**
     * Shared by both stores, so only one of them may be open through this field at a time.
     */
    protected RecordStore recordStore;
    public int[] highScores = new int[5];
    /**
     * Persisted as the single byte of record 13.
     */
    public static int gameSpeed = 0xE;
    static int fontHeight = font.getHeight();
    int tick = 0;
    public int phase = 0;

    /**
     * Advances actors[currentIndex] by one tick of its script in levelData and moves it. stage2
     * below 4 and 4 or more use separate loop limits, behaviours and movement tables. levelData,
     * actors and currentIndex must be set before this is called.
     */
    private void updateSprite()
    {
        if (stage2 < 4) {
            // Looping actors are wound back before the script row is read, so the step read below
            // is already the wrapped one. The reset sets stepTick to 0, so the target step starts
            // fresh.
            if (actors[currentIndex].looping) {
                if (stage2 == 1) {
                    // The else-if gives playing priority: when both flags are set, barVisible's
                    // limit is never checked.
                    if (playing && actors[currentIndex].step > 9) {
                        actors[currentIndex].step = 2;
                        actors[currentIndex].stepTick = 0;
                    } else if (barVisible && actors[currentIndex].step > 12) {
                        actors[currentIndex].step = 3;
                        actors[currentIndex].stepTick = 0;
                    } 
                } else if (stage2 == 2) {
                    if (actors[currentIndex].kind == 16) {
                        if (actors[currentIndex].step > 6) {
                            actors[currentIndex].step = 2;
                            actors[currentIndex].stepTick = 0;
                        }
                    } else if (actors[currentIndex].kind == 19) {
                        if (actors[currentIndex].step > 11) {
                            actors[currentIndex].step = 2;
                            actors[currentIndex].stepTick = 0;
                        }
                    } else if (actors[currentIndex].step > 3) {
                        actors[currentIndex].step = 2;
                        actors[currentIndex].stepTick = 0;
                    }
                }
            }
            // Script row: [2] = last step, [3] = script type, then (command, duration, argument) per step
            currentCmd = (short)levelData[actors[currentIndex].scriptId][actors[currentIndex].step * 3 + 2];
            cmdDuration = (short)levelData[actors[currentIndex].scriptId][actors[currentIndex].step * 3 + 3];
            cmdArg = (short)levelData[actors[currentIndex].scriptId][actors[currentIndex].step * 3 + 4];
            cmdType = (short)levelData[actors[currentIndex].scriptId][3];
            lastFrame = (short)levelData[actors[currentIndex].scriptId][2];
            // Each step lasts cmdDuration + 1 ticks, because stepTick is set to -1 here and raised
            // back to 0 below. For example, duration 3 runs for stepTick 0, 1, 2 and 3, which is
            // four ticks. The command, duration and argument were read before the step advances,
            // so on the advancing tick the old step's movement still runs.
            if (actors[currentIndex].stepTick == cmdDuration) {
                if (cmdArg != 0) {
                    fireAttack(cmdType, cmdArg);
                }
                // The actor dies only after the last step's full duration and any attack it fires.
                // The return skips all movement for that tick.
                if (actors[currentIndex].step == lastFrame) {
                    actors[currentIndex].alive = false;
                    return;
                }
                actors[currentIndex].step++;
                actors[currentIndex].stepTick = -1;
            }
            actors[currentIndex].stepTick++;
            switch (cmdType) {
                case 0:
                    if (currentCmd == 27) {
                        actors[currentIndex].forward = true;
                        break;
                    }
                    actors[currentIndex].forward = false;
                    break;
                case 4:
                    // After a step advance stepTick is 0, so forward stays false on the first tick
                    // of each command-38 step.
                    if (currentCmd == 38 && actors[currentIndex].stepTick != 0) {
                        actors[currentIndex].forward = true;
                        break;
                    }
                    actors[currentIndex].forward = false;
                    break;
                case 1:
                    if (currentCmd == 26) {
                        // Returns early, so command 26 under type 1 moves down 5 and skips the
                        // movement table and the drift correction.
                        actors[currentIndex].y += 5;
                        return;
                    }
                    break;
                case 23:
                case 51:
                    if (currentCmd == 11) {
                        actors[currentIndex].state = 0;
                        break;
                    }
                    if (currentCmd == 33) {
                        actors[currentIndex].state = 1;
                        break;
                    }
                    actors[currentIndex].state = 2;
                    break;
                case 12:
                    if (currentCmd == 30) {
                        actors[currentIndex].state = 1;
                        break;
                    }
                    if (currentCmd == 31) {
                        actors[currentIndex].state = 2;
                        break;
                    }
                    if (currentCmd == 32) {
                        actors[currentIndex].state = 3;
                        break;
                    }
                    break;
                case 24:
                    switch (currentCmd) {
                        case 16:
                            actors[currentIndex].state = 3;
                            break;
                        case 15:
                            actors[currentIndex].state = 5;
                            break;
                        case 14:
                            actors[currentIndex].state = 1;
                            break;
                        case 13:
                            actors[currentIndex].state = 7;
                            break;
                        case 12:
                            actors[currentIndex].state = 4;
                            break;
                        case 11:
                            actors[currentIndex].state = 0;
                            break;
                        case 10:
                            actors[currentIndex].state = 2;
                            break;
                        case 9:
                            actors[currentIndex].state = 6;
                            break;
                    } 
                    break;
            }
            // Commands 0 to 8 and 27 add 1 to y below. In these three modes this decrement cancels
            // that drift, so those commands move only by speed. This also matches negative command
            // bytes, which then take the default case.
            if ((playing || barVisible || dying) && (currentCmd <= 8 || currentCmd == 27)) {
                actors[currentIndex].y--;
            }
            // Diagonal moves use speed - 1 on each axis, so an actor with speed 1 does not move
            // diagonally. Only the y drift is applied.
            switch (currentCmd) {
                case 1:
                    actors[currentIndex].x -= actors[currentIndex].speed;
                    actors[currentIndex].y++;
                    return;
                case 0:
                    actors[currentIndex].x += actors[currentIndex].speed;
                    actors[currentIndex].y++;
                    return;
                case 3:
                    actors[currentIndex].y -= actors[currentIndex].speed;
                    actors[currentIndex].y++;
                    return;
                case 2:
                case 30:
                case 31:
                case 32:
                    actors[currentIndex].y += actors[currentIndex].speed;
                    actors[currentIndex].y++;
                    return;
                case 5:
                    actors[currentIndex].x -= actors[currentIndex].speed - 1;
                    actors[currentIndex].y += actors[currentIndex].speed - 1;
                    actors[currentIndex].y++;
                    return;
                case 4:
                    actors[currentIndex].x += actors[currentIndex].speed - 1;
                    actors[currentIndex].y += actors[currentIndex].speed - 1;
                    actors[currentIndex].y++;
                    return;
                case 7:
                    actors[currentIndex].x -= actors[currentIndex].speed - 1;
                    actors[currentIndex].y -= actors[currentIndex].speed - 1;
                    actors[currentIndex].y++;
                    return;
                case 6:
                    actors[currentIndex].x += actors[currentIndex].speed - 1;
                    actors[currentIndex].y -= actors[currentIndex].speed - 1;
                    actors[currentIndex].y++;
                    return;
                case 8:
                case 34:
                    actors[currentIndex].y++;
                    return;
                case 16:
                case 15:
                case 14:
                case 13:
                    actors[currentIndex].x += actors[currentIndex].speed - 1;
                    actors[currentIndex].y += actors[currentIndex].speed - 1;
                    return;
                case 12:
                    actors[currentIndex].y -= actors[currentIndex].speed;
                    return;
                case 11:
                    actors[currentIndex].y += actors[currentIndex].speed;
                    return;
                case 10:
                    actors[currentIndex].x -= actors[currentIndex].speed;
                    return;
                case 9:
                    actors[currentIndex].x += actors[currentIndex].speed;
                    return;
                case 17:
                    if (cmdType == 4) {
                        // Direction has 16 values, so +4 is a quarter turn and the modulo wraps 15
                        // back to 0.
                        actors[currentIndex].direction = (actors[currentIndex].direction + 4) % 16;
                        break;
                    }
                    return;
                case 18:
                case 20:
                case 22:
                case 24:
                    actors[currentIndex].x -= actors[currentIndex].speed - 1;
                    actors[currentIndex].y -= actors[currentIndex].speed - 3;
                    return;
                case 19:
                case 21:
                case 23:
                case 25:
                    actors[currentIndex].x -= actors[currentIndex].speed - 3;
                    actors[currentIndex].y -= actors[currentIndex].speed - 1;
                    break;
                case 27:
                    if (cmdType == 1) {
                        // +1 turns one sixteenth of a circle per tick while the command lasts.
                        actors[currentIndex].direction = (actors[currentIndex].direction + 1) % 16;
                    }
                    actors[currentIndex].y++;
                    return;
                case 33:
                    break;
                case 35:
                    actors[currentIndex].y--;
                    return;
                case 38:
                    actors[currentIndex].direction = (actors[currentIndex].direction + 4) % 16;
                    return;
                default:
                    return;
            }
        } else {
            // Same step timing as above, plus state ramps, per-type effects and a second movement
            // table.
            if (actors[currentIndex].looping) {
                if (stage2 == 4) {
                    if (playing && actors[currentIndex].step > 7) {
                        actors[currentIndex].step = 2;
                        actors[currentIndex].stepTick = 0;
                    } else if (barVisible && actors[currentIndex].step > 44) {
                        actors[currentIndex].step = 5;
                        actors[currentIndex].stepTick = 0;
                    } 
                } else if (stage2 == 5) {
                    if (playing) {
                        if (actors[currentIndex].step > 26) {
                            actors[currentIndex].step = 2;
                            actors[currentIndex].stepTick = 0;
                        }
                    } else if (barVisible && actors[currentIndex].step > 12) {
                        actors[currentIndex].step = 2;
                        actors[currentIndex].stepTick = 0;
                    } 
                } else if (stage2 == 6) {
                    if (playing && actors[currentIndex].step > 70) {
                        actors[currentIndex].step = 2;
                        actors[currentIndex].stepTick = 0;
                    } else if (barVisible) {
                        // For kind 55 this first check only catches step 7 and above, sending it
                        // to step 3. Step 6 still reaches the next check and returns to step 2.
                        if (actors[currentIndex].kind == 55 && actors[currentIndex].step > 6) {
                            actors[currentIndex].step = 3;
                            actors[currentIndex].stepTick = 0;
                        }
                        if (actors[currentIndex].step > 5) {
                            actors[currentIndex].step = 2;
                            actors[currentIndex].stepTick = 0;
                        }
                    }
                }
            }
            // Same row layout as in the stage2 < 4 branch. The values are byte entries widened to
            // short, so they range from -128 to 127.
            currentCmd = (short)levelData[actors[currentIndex].scriptId][actors[currentIndex].step * 3 + 2];
            cmdDuration = (short)levelData[actors[currentIndex].scriptId][actors[currentIndex].step * 3 + 3];
            cmdArg = (short)levelData[actors[currentIndex].scriptId][actors[currentIndex].step * 3 + 4];
            cmdType = (short)levelData[actors[currentIndex].scriptId][3];
            lastFrame = (short)levelData[actors[currentIndex].scriptId][2];
            // Commands 34 and 35 change state every second tick. They use stepTick before it is
            // incremented below, and the result is clamped to 0..5.
            if (currentCmd == 34 && actors[currentIndex].stepTick % 2 == 1) {
                actors[currentIndex].state++;
                if (actors[currentIndex].state > 5) {
                    actors[currentIndex].state = 5;
                }
            }
            if (currentCmd == 35 && actors[currentIndex].stepTick % 2 == 1) {
                actors[currentIndex].state--;
                if (actors[currentIndex].state < 0) {
                    actors[currentIndex].state = 0;
                }
            }
            if (actors[currentIndex].stepTick == cmdDuration) {
                if (cmdArg != 0) {
                    fireAttack(cmdType, cmdArg);
                }
                if (actors[currentIndex].step == lastFrame) {
                    actors[currentIndex].alive = false;
                    return;
                }
                actors[currentIndex].step++;
                actors[currentIndex].stepTick = -1;
            }
            actors[currentIndex].stepTick++;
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
                        if (actors[currentIndex].effectTimer > 0 && actors[currentIndex].altMode) {
                            actors[currentIndex].effectTimer++;
                            if (actors[currentIndex].effectTimer > 15) {
                                actors[currentIndex].effectTimer = 0;
                            }
                            // For a non-negative seed this gives a frame in 2..9. For example,
                            // seed 3 gives 15 % 8 + 2 = 9. effectTimer runs from 1 to 15 and then
                            // drops to 0, which stops the effect.
                            randomValue = randomSeed * 5 % 8 + 2;
                            drawSweep(randomValue);
                        }
                        // falls through
                    case 38:
                        if (actors[currentIndex].effectTimer > 0 && (cmdType == 38 || cmdType != 38 && !actors[currentIndex].altMode)) {
                            // The sweep runs only while effectTimer is in 1..10. Counting down to
                            // 0 ends it as well as passing 10.
                            if (actors[currentIndex].effectTimer > 10) {
                                actors[currentIndex].effectTimer = 0;
                            } else {
                                drawSweep(actors[currentIndex].effectTimer);
                                if (actors[currentIndex].forward) {
                                    actors[currentIndex].effectTimer++;
                                } else {
                                    actors[currentIndex].effectTimer--;
                                }
                            }
                        }
                        break behavior;
                    case 44:
                        // In state 0 the trigger test runs every tick. A hit moves straight into
                        // state 1 in the same tick with the timer at 0.
                        if (actors[currentIndex].state == 0) {
                            if (checkTrigger()) {
                                actors[currentIndex].state = 1;
                                actors[currentIndex].effectTimer = 0;
                            } else {
                                actors[currentIndex].pose = 5;
                            }
                        }
                        if (actors[currentIndex].state == 1) {
                            // State 1 moves down 3 per tick for timer values 0 to 14, which is 15
                            // ticks or 45 pixels. On the tick that ends it, the move and pose 7
                            // below still apply.
                            if (actors[currentIndex].effectTimer >= 14) {
                                actors[currentIndex].state = 0;
                                actors[currentIndex].pose = 5;
                            }
                            actors[currentIndex].y += 3;
                            actors[currentIndex].pose = 7;
                            actors[currentIndex].effectTimer++;
                            break behavior;
                        }
                        if (actors[currentIndex].state == 2) {
                            if (actors[currentIndex].effectTimer >= 16) {
                                actors[currentIndex].state = 0;
                            }
                            actors[currentIndex].effectTimer++;
                            // With t the timer after the increment, the frame is 11 - t below 9,
                            // otherwise t - 8. For example, t = 1 gives 10, t = 8 gives 3, t = 9
                            // gives 1, and t = 16 gives 8.
                            drawSweep(actors[currentIndex].effectTimer < 9 ? 11 - actors[currentIndex].effectTimer : actors[currentIndex].effectTimer - 8);
                        }
                        break behavior;
                    case 45:
                        // Counting starts on the tick command 2 is seen, with state going straight
                        // from 1 to 2. State passes 10 on the tenth tick counted from that one.
                        if (actors[currentIndex].state == 0 && currentCmd == 2) {
                            actors[currentIndex].state = 1;
                        }
                        if (actors[currentIndex].state > 0) {
                            actors[currentIndex].state++;
                        }
                        if (actors[currentIndex].state > 10) {
                            fireAttack(cmdType, (short) 29);
                            // alive is cleared but there is no return, so the drift correction and
                            // movement below still run this tick.
                            actors[currentIndex].alive = false;
                        }
                        break behavior;
                    case 46:
                        // While effectTimer is in 1..9 the pulse plays and state stays 2.
                        // Otherwise state only reflects whether the command is 27.
                        if (actors[currentIndex].effectTimer > 0) {
                            if (actors[currentIndex].effectTimer > 9) {
                                actors[currentIndex].effectTimer = 0;
                                break behavior;
                            }
                            actors[currentIndex].state = 2;
                            drawPulse(actors[currentIndex].effectTimer);
                            if (actors[currentIndex].forward) {
                                actors[currentIndex].effectTimer++;
                                break behavior;
                            }
                            actors[currentIndex].effectTimer--;
                            break behavior;
                        }
                        if (currentCmd == 27) {
                            actors[currentIndex].state = 1;
                            break behavior;
                        }
                        actors[currentIndex].state = 0;
                        break behavior;
                    case 47:
                    case 48:
                        actors[currentIndex].y++;
                        break behavior;
                    case 49:
                        // orbitPoints is a five-entry ring of past positions. The modulo keeps
                        // trailIndex a valid row as long as it starts in 0..4.
                        orbitPoints[actors[currentIndex].trailIndex][0] = actors[currentIndex].x;
                        orbitPoints[actors[currentIndex].trailIndex][1] = actors[currentIndex].y;
                        actors[currentIndex].trailIndex = (actors[currentIndex].trailIndex + 1) % 5;
                        if (actors[currentIndex].effectTimer > 0) {
                            if (!actors[currentIndex].altMode) {
                                if (actors[currentIndex].forward) {
                                    // Frames fall in 1..12. Forward uses t = 1 → 10, t = 4 → 1, t
                                    // = 5 → 2. Backward uses t = 1 → 4, t = 4 → 1, t = 5 → 12. The
                                    // timer covers 1..5, then resets.
                                    drawOrbit((actors[currentIndex].effectTimer + 8) % 12 + 1);
                                } else {
                                    drawOrbit((16 - actors[currentIndex].effectTimer) % 12 + 1);
                                }
                                if (actors[currentIndex].effectTimer >= 5) {
                                    actors[currentIndex].effectTimer = 0;
                                } else {
                                    actors[currentIndex].effectTimer++;
                                }
                            } else {
                                if (actors[currentIndex].forward) {
                                    // In alt mode the timer covers 1..13. Forward uses frame t,
                                    // wrapping 13 to 1. Backward uses t = 1 → 1, then t = 2 → 12
                                    // and downwards.
                                    drawOrbit((actors[currentIndex].effectTimer - 1) % 12 + 1);
                                } else {
                                    drawOrbit((13 - actors[currentIndex].effectTimer) % 12 + 1);
                                }
                                if (actors[currentIndex].effectTimer >= 13) {
                                    actors[currentIndex].effectTimer = 0;
                                } else {
                                    actors[currentIndex].effectTimer++;
                                }
                            }
                        }
                        break behavior;
                    case 55:
                        // The effect runs only while state is 1..12. State rises at timer 6 and 8
                        // and falls at 19 and 21, for a net change of zero, and is cleared at 23.
                        if (actors[currentIndex].state > 0 && actors[currentIndex].state < 13) {
                            if (actors[currentIndex].effectTimer != 6 && actors[currentIndex].effectTimer != 8) {
                                if (actors[currentIndex].effectTimer != 19 && actors[currentIndex].effectTimer != 21) {
                                    if (actors[currentIndex].effectTimer == 23) {
                                        actors[currentIndex].state = 0;
                                    }
                                } else {
                                    actors[currentIndex].state--;
                                }
                            } else {
                                actors[currentIndex].state++;
                            }
                            actors[currentIndex].effectTimer++;
                        }
                        break behavior;
                    case 57:
                    case 58:
                        // The effect advances only on ticks where randomSeed is a multiple of 3,
                        // so its pace depends on the seed.
                        if (randomSeed % 3 == 0 && actors[currentIndex].effectTimer > 0) {
                            if (actors[currentIndex].altMode) {
                                // Setting -1 makes the increment below land on 0, which stops the
                                // spark after timer 10.
                                if (actors[currentIndex].effectTimer >= 10) {
                                    actors[currentIndex].effectTimer = -1;
                                }
                                // For a non-negative seed the spark frame is in 1..7.
                                randomValue = randomSeed * 5 % 7 + 1;
                                drawSpark(randomValue);
                                actors[currentIndex].effectTimer++;
                            } else if (actors[currentIndex].effectTimer > 10) {
                                actors[currentIndex].effectTimer = 0;
                            } else {
                                drawSweep(actors[currentIndex].effectTimer);
                                if (actors[currentIndex].forward) {
                                    actors[currentIndex].effectTimer++;
                                } else {
                                    actors[currentIndex].effectTimer--;
                                }
                            }
                        }
                        break behavior;
                    case 59:
                        if (actors[currentIndex].effectTimer > 0) {
                            if (actors[currentIndex].effectTimer > 17) {
                                actors[currentIndex].effectTimer = 0;
                                break;
                            }
                            // The pulse frame cycles through 1..8 twice as the timer goes 1..17.
                            // For example, t = 9 gives 1 and t = 17 gives 1.
                            drawPulse((actors[currentIndex].effectTimer - 1) % 8 + 1);
                            if (actors[currentIndex].forward) {
                                actors[currentIndex].effectTimer++;
                                break;
                            }
                            actors[currentIndex].effectTimer--;
                        }
                        break;
                    default:
                        break behavior;
                }
                if (currentCmd == 30) {
                    actors[currentIndex].state = 1;
                } else if (currentCmd == 31) {
                    actors[currentIndex].state = 2;
                } else if (currentCmd == 8) {
                    actors[currentIndex].state = 0;
                }
            }
            if ((this.playing || this.barVisible || this.dying) && (currentCmd <= 8 || currentCmd == 27)) {
                this.actors[this.currentIndex].y--;
            }
            // Unlike the stage2 < 4 table, commands 13 to 16 and 18 to 25 each have their own sign
            // pattern here.
            switch (currentCmd) {
                case 1:
                    this.actors[this.currentIndex].x -= this.actors[this.currentIndex].speed;
                    this.actors[this.currentIndex].y++;
                    return;
                case 0:
                    this.actors[this.currentIndex].x += this.actors[this.currentIndex].speed;
                    this.actors[this.currentIndex].y++;
                    return;
                case 3:
                    this.actors[this.currentIndex].y -= this.actors[this.currentIndex].speed;
                    this.actors[this.currentIndex].y++;
                    return;
                case 2:
                case 30:
                case 31:
                case 32:
                    this.actors[this.currentIndex].y += this.actors[this.currentIndex].speed;
                    this.actors[this.currentIndex].y++;
                    return;
                case 5:
                    this.actors[this.currentIndex].x -= this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y += this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y++;
                    return;
                case 4:
                    this.actors[this.currentIndex].x += this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y += this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y++;
                    return;
                case 7:
                    this.actors[this.currentIndex].x -= this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y -= this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y++;
                    return;
                case 6:
                    this.actors[this.currentIndex].x += this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y -= this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y++;
                    return;
                case 8:
                case 34:
                    this.actors[this.currentIndex].y++;
                    return;
                case 16:
                    this.actors[this.currentIndex].x -= this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y -= this.actors[this.currentIndex].speed - 1;
                    return;
                case 15:
                    this.actors[this.currentIndex].x += this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y -= this.actors[this.currentIndex].speed - 1;
                    return;
                case 14:
                    this.actors[this.currentIndex].x -= this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y += this.actors[this.currentIndex].speed - 1;
                    return;
                case 13:
                    this.actors[this.currentIndex].x += this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y += this.actors[this.currentIndex].speed - 1;
                    return;
                case 12:
                    this.actors[this.currentIndex].y -= this.actors[this.currentIndex].speed;
                    return;
                case 11:
                    this.actors[this.currentIndex].y += this.actors[this.currentIndex].speed;
                    return;
                case 10:
                    this.actors[this.currentIndex].x -= this.actors[this.currentIndex].speed;
                    return;
                case 9:
                    this.actors[this.currentIndex].x += this.actors[this.currentIndex].speed;
                    return;
                case 17:
                    if (cmdType == 4) {
                        this.actors[this.currentIndex].direction = (this.actors[this.currentIndex].direction + 4) % 16;
                        break;
                    }
                    return;
                // Commands 18 to 25 mix speed - 1 on one axis with speed - 3 on the other. With
                // speed 3, one axis stands still.
                case 18:
                    this.actors[this.currentIndex].x += this.actors[this.currentIndex].speed - 3;
                    this.actors[this.currentIndex].y += this.actors[this.currentIndex].speed - 1;
                    return;
                case 19:
                    this.actors[this.currentIndex].x += this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y += this.actors[this.currentIndex].speed - 3;
                    return;
                case 20:
                    this.actors[this.currentIndex].x -= this.actors[this.currentIndex].speed - 3;
                    this.actors[this.currentIndex].y += this.actors[this.currentIndex].speed - 1;
                    return;
                case 21:
                    this.actors[this.currentIndex].x -= this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y += this.actors[this.currentIndex].speed - 3;
                    return;
                case 22:
                    this.actors[this.currentIndex].x += this.actors[this.currentIndex].speed - 3;
                    this.actors[this.currentIndex].y -= this.actors[this.currentIndex].speed - 1;
                    return;
                case 23:
                    this.actors[this.currentIndex].x += this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y -= this.actors[this.currentIndex].speed - 3;
                    return;
                case 24:
                    this.actors[this.currentIndex].x -= this.actors[this.currentIndex].speed - 3;
                    this.actors[this.currentIndex].y -= this.actors[this.currentIndex].speed - 1;
                    return;
                case 25:
                    this.actors[this.currentIndex].x -= this.actors[this.currentIndex].speed - 1;
                    this.actors[this.currentIndex].y -= this.actors[this.currentIndex].speed - 3;
                    break;
                case 27:
                    if (cmdType == 1) {
                        this.actors[this.currentIndex].direction = (this.actors[this.currentIndex].direction + 1) % 16;
                    }
                    this.actors[this.currentIndex].y++;
                    return;
                case 33:
                    break;
                case 35:
                    this.actors[this.currentIndex].y--;
                    return;
                case 38:
                    this.actors[this.currentIndex].direction = (this.actors[this.currentIndex].direction + 4) % 16;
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
            // The "dragon1" store holds 13 records. Record 1 is the 4-byte effects array and
            // record 2 is 20 bytes of five high-score ints. Records 3 to 12 are ten 40-byte save
            // slots, and record 13 is one byte of gameSpeed. On a new store the record IDs start
            // at 1, which this numbering relies on.
            if (this.recordStore.getNumRecords() < 13) {
                this.effects[0] = 1;
                this.effects[1] = 1;
                this.effects[2] = 0;
                this.effects[3] = 1;
                for (int idx = recordData.length - 1; idx >= 0; idx--) {
                    recordData[idx] = 0;
                }
                this.recordStore.addRecord(this.effects, 0, this.effects.length);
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
                this.effects = this.recordStore.getRecord(1);
                byte[] record = this.recordStore.getRecord(2);
                for (int idx = 0; idx < 5; idx++) {
                    this.highScores[idx] = readInt(record, 4 * idx);
                }
            } else if (slot < 12) {
                byte[] record = this.recordStore.getRecord(slot + 1);
                // Slot layout in 4-byte ints: 0 scriptId, 4 storedValue, 8 to 24 bestTimes[0..4],
                // 28 collectCount, 32 bonusPoints, 36 energy.
                this.player.scriptId = readInt(record, 0);
                this.player.storedValue = readInt(record, 4);
                this.bestTimes[0] = readInt(record, 8);
                this.bestTimes[1] = readInt(record, 12);
                this.bestTimes[2] = readInt(record, 16);
                this.bestTimes[3] = readInt(record, 20);
                this.bestTimes[4] = readInt(record, 24);
                this.collectCount = readInt(record, 28);
                this.bonusPoints = readInt(record, 32);
                this.player.energy = readInt(record, 36);
                this.player.storedValue = 0;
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
}
