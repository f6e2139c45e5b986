import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable, CommandListener {
    public boolean finished = false;
    public int stage2;
    /**
     * Enemy slot indices claimed by the current fireAttack call, with pathX[0] the first. Pattern
     * 4 uses entries up to index 5.
     */
    public int[] pathX;
    public int currentIndex;
    public Entity player = null;
    public Entity[] actors = null;
    /**
     * fireAttack treats this as 40 slots (0..39) and reuses inactive ones.
     */
    public Entity[] enemies = null;
    /**
     * Number of slots claimed by the last pattern that set it. The looping options in fireAttack
     * read it.
     */
    public int count;
    /**
     * Loop position shared by fireAttack and setIndexedParams.
     */
    public int index;
    /**
     * dirX and dirY hold the signs, -1 or 1, chosen by setDirection2.
     */
    public int dirX, dirY, counter2, attempt;

    // Horizontal spawn offsets cycled through by pattern 17
    public final short[] offsets = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};
    /**
     * Index into offsets, kept in 0..9 by pattern 17.
     */
    public int offsetIndex;

    // Spawns projectiles from the current actor into free enemy slots (or changes the actor's state)
    // according to the pattern, then sets their parameters according to the option.
    private void fireAttack(int option, short pattern) {
        // Stages above 3 map pattern and option through their own set of cases. Lower stages use
        // the block after this one, and both blocks share offsets and offsetIndex.
        if (stage2 > 3) {
            pathX[0] = 0;
            // Only the first inactive slot among 0..39 is used. Every path through the switches
            // ends in a return, so one call handles at most one pattern. If all 40 slots are
            // active nothing happens, and that includes the patterns that only change the actor.
            while (pathX[0] < 40) {
                if (!enemies[pathX[0]].active) {
                    switch (pattern) {
                        case 1:
                            if (option == 1)
                                enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 15);
                            else
                                enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                            enemies[pathX[0]].slotActive = 0;
                            enemies[pathX[0]].lives2 = 1;
                            count = 1;
                            if (option == 0) actors[currentIndex].activateSlot = false;
                            break;
                        case 2:
                            enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                            enemies[pathX[0]].slotActive = -1;
                            enemies[pathX[0]].lives2 = 4;
                            // Seeds the search for further slots just past the first one.
                            pathX[1] = pathX[0] + 1;
                            // pathX acts as a list of claimed slots. Each claim stores a start
                            // position in pathX[count + 1] before count advances, and the loop
                            // update then moves that new entry on by one. The loop stops at the
                            // pattern's limit or when the search passes slot 39. If no other
                            // inactive slot exists, count stays 1 and only one projectile goes
                            // out.
                            for (count = 1; pathX[count] < 40 && count < 2; pathX[count] = pathX[count] + 1)
                                if (!enemies[pathX[count]].active) {
                                    enemies[pathX[count]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                                    enemies[pathX[count]].slotActive = 1;
                                    enemies[pathX[count]].lives2 = 4;
                                    pathX[(count + 1)] = (pathX[count] + 1);
                                    count++;
                                }
                            break;
                        case 3:
                            enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                            enemies[pathX[0]].slotActive = -1;
                            enemies[pathX[0]].lives2 = 4;
                            pathX[1] = pathX[0] + 1;
                            for (count = 1; pathX[count] < 40 && count < 3; pathX[count] = pathX[count] + 1)
                                if (!enemies[pathX[count]].active) {
                                    enemies[pathX[count]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                                    if (count == 1) {
                                        enemies[pathX[count]].slotActive = 0;
                                        enemies[pathX[count]].lives2 = 4;
                                    } else if (count == 2) {
                                        enemies[pathX[count]].slotActive = 1;
                                        enemies[pathX[count]].lives2 = 4;
                                    }
                                    pathX[(count + 1)] = (pathX[count] + 1);
                                    count++;
                                }
                            break;
                        case 5:
                            count = 0;
                            if (option == 37)
                                enemies[pathX[count]].setPosition(actors[currentIndex].x, actors[currentIndex].y - 15);
                            else
                                enemies[pathX[count]].setPosition(actors[currentIndex].x, actors[currentIndex].y);
                            // setDirection2 writes to enemies[pathX[count]], which is why count is
                            // 0 during the call and becomes 1 only afterwards.
                            setDirection2(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y - 5);
                            count = 1;
                            break;
                        case 12:
                            if (option == 39) {
                                enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 10);
                                enemies[pathX[0]].variant = 0;
                                // The aim is measured from the spawn point, so the offset added to
                                // the position is also subtracted from the player delta (10 on y
                                // here).
                                updateHeading12(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y - 10, pathX[0]);
                            } else if (option == 36) {
                                enemies[pathX[0]].setPosition(actors[currentIndex].x + 5, actors[currentIndex].y);
                                enemies[pathX[0]].variant = 0;
                                updateHeading12(player.x - actors[currentIndex].x - 5, player.y - actors[currentIndex].y, pathX[0]);
                            } else if (option == 50) {
                                enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 19);
                                enemies[pathX[0]].variant = 3;
                                updateHeading12(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y - 19, pathX[0]);
                            } else {
                                enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y);
                                enemies[pathX[0]].variant = 0;
                                updateHeading12(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y, pathX[0]);
                            }
                            count = 1;
                            break;
                        case 14:
                            if (option == 50) {
                                enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 19);
                                enemies[pathX[0]].variant = 9;
                                updateHeading12(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y - 19, pathX[0]);
                            } else {
                                enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                                enemies[pathX[0]].variant = 0;
                                updateHeading12(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y - 5, pathX[0]);
                            }
                            count = 1;
                            break;
                        case 17:
                            // offsetIndex cycles 0..9 and wraps. After offsets[9] (4) is used, the
                            // next spawn uses offsets[0] (-27). This pattern does not set count.
                            enemies[pathX[0]].setPosition(actors[currentIndex].x + offsets[offsetIndex], actors[currentIndex].y + 10);
                            enemies[pathX[0]].slotActive = 0;
                            enemies[pathX[0]].lives2 = 1;
                            offsetIndex++;
                            if (offsetIndex > 9) offsetIndex = 0;
                            break;
                        case 20:
                            enemies[pathX[0]].setPosition(actors[currentIndex].x - 4, actors[currentIndex].y - 17);
                            enemies[pathX[0]].variant = 0;
                            updateHeading12(player.x - actors[currentIndex].x + 4, player.y - actors[currentIndex].y + 17, pathX[0]);
                            count = 1;
                            break;
                        case 21:
                            enemies[pathX[0]].setPosition(actors[currentIndex].x + 4, actors[currentIndex].y - 17);
                            enemies[pathX[0]].variant = 0;
                            updateHeading12(player.x - actors[currentIndex].x - 4, player.y - actors[currentIndex].y + 17, pathX[0]);
                            count = 1;
                            break;
                        case 22:
                            enemies[pathX[0]].setPosition(actors[currentIndex].x - 4, actors[currentIndex].y - 10);
                            enemies[pathX[0]].variant = 0;
                            updateHeading12(player.x - actors[currentIndex].x + 4, player.y - actors[currentIndex].y + 10, pathX[0]);
                            count = 1;
                            break;
                        case 23:
                            enemies[pathX[0]].setPosition(actors[currentIndex].x + 4, actors[currentIndex].y - 10);
                            enemies[pathX[0]].variant = 0;
                            updateHeading12(player.x - actors[currentIndex].x - 4, player.y - actors[currentIndex].y + 10, pathX[0]);
                            count = 1;
                            break;
                        // Patterns from here on change only the current actor and place no
                        // projectile. They still run only when an inactive slot was found, and the
                        // option switch below may still write to that slot.
                        case 24:
                            actors[currentIndex].activateSlot = true;
                            actors[currentIndex].levelIndex = 1;
                            actors[currentIndex].toggled = false;
                            break;
                        case 25:
                            actors[currentIndex].activateSlot = false;
                            actors[currentIndex].levelIndex = 10;
                            actors[currentIndex].toggled = false;
                            break;
                        case 26:
                            actors[currentIndex].levelIndex = 1;
                            actors[currentIndex].toggled = true;
                            break;
                        case 28:
                            if (actors[currentIndex].state == 0) {
                                actors[currentIndex].state = 2;
                                actors[currentIndex].levelIndex = 0;
                            }
                            break;
                        // No break: pattern 29 places a projectile and then continues into case
                        // 30. The actor therefore also gets activateSlot true and levelIndex 1.
                        case 29:
                            enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y);
                            enemies[pathX[0]].slotActive = 0;
                            enemies[pathX[0]].lives2 = 1;
                            count = 1;
                        case 30:
                            actors[currentIndex].activateSlot = true;
                            actors[currentIndex].levelIndex = 1;
                            break;
                        case 31:
                            actors[currentIndex].activateSlot = false;
                            actors[currentIndex].levelIndex = 9;
                            break;
                        case 33:
                            actors[currentIndex].activateSlot = true;
                            actors[currentIndex].levelIndex = 1;
                            actors[currentIndex].toggled = false;
                            break;
                        case 34:
                            actors[currentIndex].activateSlot = false;
                            actors[currentIndex].levelIndex = 1;
                            actors[currentIndex].toggled = false;
                            break;
                        case 35:
                            actors[currentIndex].activateSlot = true;
                            actors[currentIndex].levelIndex = 1;
                            actors[currentIndex].toggled = true;
                            break;
                        case 36:
                            actors[currentIndex].activateSlot = false;
                            actors[currentIndex].levelIndex = 1;
                            actors[currentIndex].toggled = true;
                            break;
                        case 37:
                            actors[currentIndex].state = 1;
                            actors[currentIndex].levelIndex = 1;
                            break;
                        case 38:
                            actors[currentIndex].state = 4;
                            actors[currentIndex].levelIndex = 1;
                            break;
                        case 39:
                            actors[currentIndex].state = 7;
                            actors[currentIndex].levelIndex = 1;
                            break;
                        case 40:
                            actors[currentIndex].state = 10;
                            actors[currentIndex].levelIndex = 1;
                            break;
                        case 41:
                            actors[currentIndex].toggled = true;
                            actors[currentIndex].levelIndex = 1;
                            break;
                        case 42:
                            actors[currentIndex].toggled = false;
                            actors[currentIndex].levelIndex = 1;
                            actors[currentIndex].activateSlot = true;
                            break;
                        case 43:
                            actors[currentIndex].toggled = false;
                            actors[currentIndex].levelIndex = 10;
                            actors[currentIndex].activateSlot = false;
                            break;
                        case 44:
                            actors[currentIndex].activateSlot = true;
                            actors[currentIndex].levelIndex = 1;
                            break;
                        case 45:
                            actors[currentIndex].activateSlot = false;
                            actors[currentIndex].levelIndex = 17;
                    }
                    // Runs after every pattern. Single-slot options touch only pathX[0], while 52
                    // and 54 walk all count claimed slots.
                    switch (option) {
                        case 30:
                        case 32:
                            setFirstParams(5, 3, 3, 3);
                            enemies[pathX[0]].kind = 2;
                            return;
                        case 31:
                        case 37:
                            setFirstParams(5, 6, 6, 3);
                            enemies[pathX[0]].kind = 0;
                            return;
                        case 33:
                            setFirstParams(4, 3, 3, 3);
                            enemies[pathX[0]].kind = 2;
                            return;
                        case 34:
                            setFirstParams(6, 3, 3, 2);
                            enemies[pathX[0]].kind = 10;
                            enemies[pathX[0]].timer = 0;
                            enemies[pathX[0]].countdown = 10;
                            return;
                        case 35:
                            setFirstParams(10, 5, 5, 3);
                            enemies[pathX[0]].kind = 6;
                            enemies[pathX[0]].state = 0;
                            enemies[pathX[0]].timer = 0;
                            return;
                        case 36:
                            setFirstParams(3, 3, 3, 2);
                            enemies[pathX[0]].kind = 4;
                            enemies[pathX[0]].timer = 0;
                            return;
                        case 39:
                            setFirstParams(6, 3, 3, 2);
                            enemies[pathX[0]].kind = 4;
                            enemies[pathX[0]].timer = 0;
                            return;
                        case 45:
                            setFirstParams(5, 14, 14, 3);
                            enemies[pathX[0]].kind = 8;
                            enemies[pathX[0]].timer = 0;
                            return;
                        case 50:
                            setFirstParams(7, 3, 3, 2);
                            enemies[pathX[0]].kind = 4;
                            enemies[pathX[0]].timer = 0;
                            return;
                        case 52:
                        case 54:
                            // The field index is the loop variable because setIndexedParams reads
                            // it to pick enemies[pathX[index]]. count must already hold the number
                            // of slots the pattern claimed.
                            for (index = 0; index < count; index++) {
                                setIndexedParams(3, 3, 3, 2);
                                enemies[pathX[index]].kind = 2;
                            }
                            return;
                        case 53:
                            setFirstParams(5, 3, 3, 2);
                            enemies[pathX[0]].kind = 4;
                            enemies[pathX[0]].timer = 0;
                            return;
                    }
                    return;
                }
                pathX[0] = (pathX[0] + 1);
            }
            return;
        }
        // Stage 3 and below: same first-free-slot search as above, with a different set of
        // patterns and options.
        pathX[0] = 0;
        while (pathX[0] < 40) {
            if (!enemies[pathX[0]].active) {
                switch (pattern) {
                    case 1:
                        if (option == 1)
                            enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 15);
                        else
                            enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                        enemies[pathX[0]].slotActive = 0;
                        enemies[pathX[0]].lives2 = 1;
                        count = 1;
                        if (option == 0) actors[currentIndex].activateSlot = false;
                        break;
                    case 2:
                        enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                        enemies[pathX[0]].slotActive = -1;
                        // Stage 1 gives this spread lives2 5 instead of 4.
                        enemies[pathX[0]].lives2 = (stage2 != 1 ? 4 : 5);
                        count = 1;
                        for (pathX[count] = (pathX[0] + 1); pathX[count] < 40 && count < 2; pathX[count] = pathX[count] + 1) {
                            if (!enemies[pathX[count]].active) {
                                enemies[pathX[count]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                                enemies[pathX[count]].slotActive = 1;
                                enemies[pathX[count]].lives2 = (stage2 != 1 ? 4 : 5);
                                pathX[(count + 1)] = (pathX[count] + 1);
                                count++;
                            }
                        }
                        break;
                    case 3:
                        enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                        enemies[pathX[0]].slotActive = -1;
                        enemies[pathX[0]].lives2 = 4;
                        count = 1;
                        for (pathX[count] = (pathX[0] + 1); pathX[count] < 40 && count < 3; pathX[count] = pathX[count] + 1) {
                            if (!enemies[pathX[count]].active) {
                                enemies[pathX[count]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                                if (count == 1) {
                                    enemies[pathX[count]].slotActive = 0;
                                    enemies[pathX[count]].lives2 = 4;
                                } else if (count == 2) {
                                    enemies[pathX[count]].slotActive = 1;
                                    enemies[pathX[count]].lives2 = 4;
                                }
                                pathX[(count + 1)] = (pathX[count] + 1);
                                count++;
                            }
                        }
                        break;
                    case 4:
                        enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                        enemies[pathX[0]].slotActive = -2;
                        enemies[pathX[0]].lives2 = 2;
                        count = 1;
                        // Up to five slots, spread with slotActive -2..2 and lives2 2. This writes
                        // pathX[1] through pathX[5], so pathX must hold at least six entries.
                        for (pathX[count] = (pathX[0] + 1); pathX[count] < 40 && count < 5; pathX[count] = pathX[count] + 1) {
                            if (!enemies[pathX[count]].active) {
                                enemies[pathX[count]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                                if (count == 1) {
                                    enemies[pathX[count]].slotActive = -1;
                                    enemies[pathX[count]].lives2 = 2;
                                } else if (count == 2) {
                                    enemies[pathX[count]].slotActive = 0;
                                    enemies[pathX[count]].lives2 = 2;
                                } else if (count == 3) {
                                    enemies[pathX[count]].slotActive = 1;
                                    enemies[pathX[count]].lives2 = 2;
                                } else if (count == 4) {
                                    enemies[pathX[count]].slotActive = 2;
                                    enemies[pathX[count]].lives2 = 2;
                                }
                                pathX[(count + 1)] = (pathX[count] + 1);
                                count++;
                            }
                        }
                        break;
                    case 5:
                        count = 0;
                        if (stage2 == 1)
                            enemies[pathX[count]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                        else if (option == 27)
                            enemies[pathX[count]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 10);
                        else
                            enemies[pathX[count]].setPosition(actors[currentIndex].x, actors[currentIndex].y);
                        setDirection2(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y - 5);
                        count = 1;
                        break;
                    // Two projectiles, 10 either side of the actor, both aimed with the same delta
                    // from the actor's centre. The first is aimed with count 0, the second with
                    // the loop's count.
                    case 6:
                        actors[currentIndex].activateSlot = false;
                        count = 0;
                        enemies[pathX[count]].setPosition(actors[currentIndex].x - 10, actors[currentIndex].y + 5);
                        setDirection2(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y - 5);
                        count = 1;
                        for (pathX[count] = (pathX[0] + 1); pathX[count] < 40 && count < 2; pathX[count] = pathX[count] + 1)
                            if (!enemies[pathX[count]].active) {
                                enemies[pathX[count]].setPosition(actors[currentIndex].x + 10, actors[currentIndex].y + 5);
                                setDirection2(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y - 5);
                                pathX[(count + 1)] = (pathX[count] + 1);
                                count++;
                            }
                        break;
                    case 7:
                        // Sets finished and resets counter2 instead of spawning. Like every
                        // pattern here, it only runs when some enemy slot is inactive.
                        finished = true;
                        counter2 = 0;
                        break;
                    case 10:
                        enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 17);
                        enemies[pathX[0]].variant = 0;
                        updateHeading12(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y - 17, pathX[0]);
                        count = 1;
                        break;
                    case 11:
                        count = 0;
                        // Spawn height depends on the actor's state: 16 above when state is 1, 29
                        // above otherwise. The y delta below adds the same amount back, so the aim
                        // starts at the spawn point.
                        enemies[pathX[count]].setPosition(actors[currentIndex].x, (actors[currentIndex].state == 1 ? actors[currentIndex].y - 16 : actors[currentIndex].y - 29));
                        enemies[pathX[count]].variant = 0;
                        updateHeading8(player.x - actors[currentIndex].x, (actors[currentIndex].state == 1 ? player.y - actors[currentIndex].y + 16 : player.y - actors[currentIndex].y + 29), pathX[0]);
                        count = 1;
                        break;
                    case 12:
                        enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y);
                        enemies[pathX[0]].variant = 0;
                        updateHeading12(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y, pathX[0]);
                        count = 1;
                        break;
                    case 13:
                        count = 0;
                        enemies[pathX[count]].setPosition(actors[currentIndex].x, actors[currentIndex].y);
                        // linkIndex cycles 0..9 here (9 becomes 0) and is passed to
                        // setVelocityFromTable.
                        actors[currentIndex].linkIndex = (actors[currentIndex].linkIndex + 1) % 10;
                        setVelocityFromTable(actors[currentIndex].linkIndex);
                        count = 1;
                        break;
                    case 14:
                        enemies[pathX[0]].setPosition(actors[currentIndex].x, actors[currentIndex].y + 5);
                        enemies[pathX[0]].variant = 0;
                        updateHeading12(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y - 5, pathX[0]);
                        count = 1;
                        break;
                    case 15:
                        // Fixed spawn at (45, 0); pattern 16 uses (131, 0). Neither sets count.
                        enemies[pathX[0]].setPosition(45, 0);
                        enemies[pathX[0]].variant = 0;
                        updateHeading8(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y, pathX[0]);
                        break;
                    case 16:
                        enemies[pathX[0]].setPosition(131, 0);
                        enemies[pathX[0]].variant = 0;
                        updateHeading8(player.x - actors[currentIndex].x, player.y - actors[currentIndex].y, pathX[0]);
                        break;
                    case 17:
                        enemies[pathX[0]].setPosition(actors[currentIndex].x + offsets[offsetIndex], actors[currentIndex].y + 10);
                        enemies[pathX[0]].slotActive = 0;
                        enemies[pathX[0]].lives2 = 1;
                        offsetIndex++;
                        if (offsetIndex > 9) offsetIndex = 0;
                        break;
                }
                // Runs after every pattern. The looping options (2, 4, 6, 14, 51) walk the count
                // slots claimed above.
                switch (option) {
                    case 0:
                        setFirstParams(3, 6, 6, 6);
                        enemies[pathX[0]].kind = 0;
                        return;
                    case 1:
                        setFirstParams(4, 6, 7, 5);
                        enemies[pathX[0]].kind = 1;
                        // Links both ways: the projectile stores the actor's index and the actor
                        // stores the projectile's slot.
                        enemies[pathX[0]].linkIndex = currentIndex;
                        actors[currentIndex].linkIndex = pathX[0];
                        return;
                    case 2:
                        for (index = 0; index < count; index++) {
                            setIndexedParams(2, 3, 3, 1);
                            enemies[pathX[index]].kind = 2;
                        }
                        return;
                    case 3:
                        setFirstParams(2, 3, 3, 6);
                        enemies[pathX[0]].kind = 2;
                        return;
                    case 4:
                        for (index = 0; index < count; index++) {
                            setIndexedParams(4, 5, 5, 2);
                            enemies[pathX[index]].kind = 3;
                            enemies[pathX[index]].timer = 0;
                        }
                        return;
                    case 6:
                        // Option 6 sets parameters only after the pattern 4 spread. With any other
                        // pattern it breaks out and returns with nothing set.
                        if (pattern == 4) {
                            for (index = 0; index < count; index++) {
                                setIndexedParams(4, 3, 3, 2);
                                enemies[pathX[index]].kind = 2;
                            }
                            return;
                        }
                        break;
                    case 7:
                    case 8:
                        setFirstParams(2, 3, 3, 2);
                        enemies[pathX[0]].kind = 2;
                        return;
                    case 11:
                    case 17:
                        setFirstParams(5, 3, 3, 2);
                        enemies[pathX[0]].kind = 4;
                        enemies[pathX[0]].timer = 0;
                        return;
                    case 12:
                        setFirstParams(5, 10, 10, 2);
                        enemies[pathX[0]].kind = 5;
                        enemies[pathX[0]].timer = 0;
                        return;
                    case 13:
                        setFirstParams(3, 3, 3, 7);
                        enemies[pathX[0]].kind = 2;
                        return;
                    case 14:
                    case 51:
                        for (index = 0; index < count; index++) {
                            setIndexedParams(3, 3, 3, 2);
                            enemies[pathX[index]].kind = 2;
                        }
                        return;
                    case 16:
                    case 25:
                    case 28:
                        setFirstParams(4, 3, 3, 3);
                        enemies[pathX[0]].kind = 2;
                        return;
                    case 19:
                        setFirstParams(4, 3, 3, 1);
                        enemies[pathX[0]].kind = 2;
                        return;
                    case 20:
                        setFirstParams(3, 3, 3, 2);
                        enemies[pathX[0]].kind = 4;
                        enemies[pathX[0]].timer = 0;
                        return;
                    case 21:
                    case 23:
                    case 24:
                        setFirstParams(5, 3, 3, 2);
                        enemies[pathX[0]].kind = 2;
                        return;
                    case 22:
                        setFirstParams(5, 6, 6, 2);
                        enemies[pathX[0]].kind = 0;
                        return;
                    case 26:
                        setFirstParams(8, 5, 5, 3);
                        enemies[pathX[0]].kind = 6;
                        enemies[pathX[0]].state = 0;
                        enemies[pathX[0]].timer = 0;
                        return;
                    case 27:
                        // With pattern 5, option 27 gets the light kind 2 parameters. Any other
                        // pattern gets kind 7 with a timer reset.
                        if (pattern == 5) {
                            setFirstParams(2, 3, 3, 2);
                            enemies[pathX[0]].kind = 2;
                            return;
                        }
                        setFirstParams(6, 8, 8, 2);
                        enemies[pathX[0]].kind = 7;
                        enemies[pathX[0]].timer = 0;
                        return;
                }
                return;
            }
            pathX[0] = (pathX[0] + 1);
        }
    }

    /**
     * Targets enemies[pathX[index]] through the field index, so callers set index before calling,
     * usually as their loop counter.
     */
    private void setIndexedParams(int itemAngle, int scrollX, int selectedIndex, int power) {
        enemies[pathX[index]].itemAngle = itemAngle;
        enemies[pathX[index]].scrollX = scrollX;
        enemies[pathX[index]].selectedIndex = selectedIndex;
        enemies[pathX[index]].power = power;
    }

    /**
     * Same as setIndexedParams but always targets the first claimed slot, pathX[0].
     */
    private void setFirstParams(int itemAngle, int scrollX, int selectedIndex, int power) {
        enemies[pathX[0]].itemAngle = itemAngle;
        enemies[pathX[0]].scrollX = scrollX;
        enemies[pathX[0]].selectedIndex = selectedIndex;
        enemies[pathX[0]].power = power;
    }

    // Picks a coarse step pair for the current projectile that roughly points along (dx, dy)
    private void setDirection2(int dx, int dy) {
        // Writes to enemies[pathX[count]], so the caller must point count at the slot being aimed
        // before calling. Callers set it to 0 for the first slot and to the loop position for
        // later ones.
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }
        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }
        // dx and dy are now magnitudes, so this chain sorts the slope dy/dx into bands by
        // cross-multiplying instead of dividing. The bands are: at least 6, at least 5/3, at least
        // 3/5, at least 1/6, or flatter. For example, dx = 10 and dy = -4 first pass 6*4 >= 10,
        // which gives (3, 1), and the signs below turn that into (3, -1). A zero vector passes the
        // first test and gets (0, 3).
        if (dy >= 6 * dx) {
            enemies[pathX[count]].slotActive = 0;
            enemies[pathX[count]].lives2 = 3;
        } else if (3 * dy >= 5 * dx) {
            enemies[pathX[count]].slotActive = 1;
            enemies[pathX[count]].lives2 = 3;
        } else if (5 * dy >= 3 * dx) {
            enemies[pathX[count]].slotActive = 2;
            enemies[pathX[count]].lives2 = 2;
        } else if (6 * dy >= dx) {
            enemies[pathX[count]].slotActive = 3;
            enemies[pathX[count]].lives2 = 1;
        } else {
            enemies[pathX[count]].slotActive = 3;
            enemies[pathX[count]].lives2 = 0;
        }
        // Signs are applied last so the bands above only handle the first quadrant. dirX and dirY
        // keep the chosen signs in the fields afterwards.
        enemies[pathX[count]].slotActive *= dirX;
        enemies[pathX[count]].lives2 *= dirY;
    }
}
