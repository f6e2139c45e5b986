import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable, CommandListener {

    public boolean[] bulletActive = new boolean[25];
    public int[] bulletTimer = new int[25];
    public int[] slotData = new int[41];
    public int[] extraParams = new int[6];
    public String[] textLines = null;
    public int[] special;
    public int tick = 0;
    public int currentStageStars = 0;
    public int enemyKillCount = 0;
    // Slot 0 is the shared loop index used when looking for a free enemy slot
    public int[] loopIndex;
    public int shooterIndex;
    public int enemyIndex;
    public int bossIndex;
    public int pickupIndex;
    public int slotIndex;
    public int count;

    public boolean isPaused = false;
    public boolean extraLifeGained = false;
    public boolean bonusGained = false;
    public boolean isRotating = false;
    public boolean isGameOver = false;

    public Actor player = null;
    public Actor[] bosses = null;
    public Actor[] enemies = null;
    public Actor[] pickups = null;

    public int hitTimer = 0;
    public boolean isNewStageStarting = false;
    public int ownerIndex;
    public int currentDamage;

    public byte[] pause = new byte[4];
    public int st;
    public short cmdType;
    public final short[] jitterOffsets = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};

    private boolean flying = false;
    private boolean isDying = false;
    private Image image = null;

    static Image[] sprites = new Image[35];
    static Image[] images = new Image[3];

    private void checkCollisions() {
        // 40 matches the number of enemy shot slots scanned by the spawners.
        int enemyCount = 40;
        for (enemyIndex = 0; enemyIndex < enemyCount; enemyIndex++) {
            if (enemies[enemyIndex].active && player.active) {
                // While rotating, the player uses a fixed half size of 17 and takes no damage from
                // enemy shots. Shots at level 4 are marked dying instead of being removed.
                if (isRotating) {
                    if (distance(enemies[enemyIndex].x, player.x) <= enemies[enemyIndex].halfWidth + 17
                            && distance(enemies[enemyIndex].y, player.y) <= enemies[enemyIndex].halfHeight + 17) {
                        if (enemies[enemyIndex].level == 4) {
                            enemies[enemyIndex].dying = true;
                            continue;
                        }
                        enemies[enemyIndex].active = false;
                    }
                } else if (distance(enemies[enemyIndex].x, player.x) <= enemies[enemyIndex].halfWidth + player.halfWidth
                        && distance(enemies[enemyIndex].y, player.y) <= enemies[enemyIndex].halfHeight + player.halfHeight) {
                    if (enemies[enemyIndex].level == 4) {
                        enemies[enemyIndex].dying = true;
                    } else {
                        enemies[enemyIndex].active = false;
                    }
                    if (!isNewStageStarting) {
                        // Damage is the enemy's index, plus one while pause[2] is nonzero. An
                        // index of 3 costs 3 hp, or 4.
                        player.hp -= pause[2] != 0 ? (enemies[enemyIndex].index + 1) : enemies[enemyIndex].index;
                        // gameOver runs before the knockback so that a fatal hit marks the player
                        // dying first and the knockback below is skipped.
                        gameOver();
                        if (!player.dying) {
                            player.knockedBack = true;
                            player.knockbackTimer = 0;
                            // Knockback is half the offset toward the enemy's centre. An enemy at
                            // x 40 and a player at x 20 give knockbackX 10.
                            player.knockbackX = (enemies[enemyIndex].x - player.x) / 2;
                            player.knockbackY = (enemies[enemyIndex].y - player.y) / 2;
                        }
                    }
                }
            }
        }

        int bossCount = 24;
        for (bossIndex = 0; bossIndex < bossCount; bossIndex++) {
            // Bosses only collide when no special is active and their typeId passes isBulletType.
            // The player's index is the damage dealt to them.
            if (bosses[bossIndex].active && player.active && !isSpecialActive() && isBulletType(bosses[bossIndex].typeId)) {
                // While rotating, a boss takes damage but deals none. A boss that is already dying
                // is ignored in both modes.
                if (isRotating) {
                    if (distance(bosses[bossIndex].x, player.x) <= bosses[bossIndex].halfWidth + 17
                            && distance(bosses[bossIndex].y, player.y) <= bosses[bossIndex].halfHeight + 17
                            && !bosses[bossIndex].dying) {
                        currentDamage = player.index;
                        bosses[bossIndex].hp -= currentDamage;
                        onEnemyHit();
                    }
                } else if (distance(bosses[bossIndex].x, player.x) <= bosses[bossIndex].halfWidth + player.halfWidth
                        && distance(bosses[bossIndex].y, player.y) <= bosses[bossIndex].halfHeight + player.halfHeight
                        && !bosses[bossIndex].dying) {
                    currentDamage = player.index;
                    bosses[bossIndex].hp -= currentDamage;
                    onEnemyHit();
                    if (!isNewStageStarting) {
                        player.hp -= bosses[bossIndex].index;
                        gameOver();
                    }
                }
            }
        }
    }

    private void gameOver() {
        // Returning early for a dying player keeps a second hit in the same pass from replaying
        // the death sequence and its explosions.
        if (player.dying) {
            return;
        }
        hitTimer = 0;
        // Setting isNewStageStarting here stops all further contact damage in checkCollisions
        // until it is cleared elsewhere, so every hit that reaches this point opens a grace
        // period.
        isNewStageStarting = true;
        // Death needs hp below zero, so a hit that leaves exactly 0 hp only costs one level. The
        // level never drops under 0.
        if (player.hp < 0) {
            flying = false;
            isDying = true;
            playMusic(4);
            player.frame = 0;
            player.dying = true;
            insertHighScore();
            handleCancelInput(1);
            spawnExplosion(8, 8, 1, 3);
            spawnExplosion(-3, -6, 1, 4);
            spawnExplosion(7, -12, 3, 4);
            spawnExplosion(-9, 5, 4, 3);
            spawnExplosion(5, -13, 5, 4);
            spawnExplosion(-5, -15, 6, 3);
            spawnExplosion(10, 13, 6, 4);
            spawnExplosion(-15, 15, 7, 4);
            spawnExplosion(2, 2, 8, 3);
            spawnExplosion(-2, -1, 9, 4);
        } else if (player.level > 0) {
            player.level--;
        }
    }

    private void checkRotationItems() {
        if (!player.active || isGameOver) {
            return;
        }
        if (player.dying) {
            return;
        }
        for (pickupIndex = 0; pickupIndex < 5; pickupIndex++) {
            // The pickup box reaches 4 pixels further on each side than plain contact.
            if (pickups[pickupIndex].active && distance(pickups[pickupIndex].x, player.x) <= pickups[pickupIndex].halfWidth + player.halfWidth + 4
                    && distance(pickups[pickupIndex].y, player.y) <= pickups[pickupIndex].halfHeight + player.halfHeight + 4
                    && player.active) {
                pickups[pickupIndex].active = false;
                // The pickup is already deactivated, so a type 1 pickup caught at level 8 is used
                // up without score or a level.
                if (pickups[pickupIndex].pickupType == 1 && player.level < 8) {
                    player.score += 100;
                    player.flashing = true;
                    player.flashTimer = 0;
                    player.level++;
                    extraLifeGained = true;
                } else if (pickups[pickupIndex].pickupType == 2) {
                    player.score += 100;
                    player.flashing = true;
                    player.flashTimer = 0;
                    // Healing adds 8 but caps at 19. An hp of 10 becomes 18, and an hp of 11 or
                    // more becomes 19, which also lowers any hp above 19.
                    if (player.hp >= 11) {
                        player.hp = 19;
                    } else {
                        player.hp += 8;
                    }
                    bonusGained = true;
                } else if (pickups[pickupIndex].pickupType >= 3 && pickups[pickupIndex].pickupType <= 5) {
                    player.score += 200;
                    // The star goes into the first empty slot of five. If all slots are full, the
                    // 200 points are still added but nothing is stored.
                    for (slotIndex = 0; slotIndex < 5; slotIndex++) {
                        if (special[slotIndex] == 0) {
                            currentStageStars++;
                            special[slotIndex] = pickups[pickupIndex].pickupType;
                            // Returning here skips the remaining pickups until the next call.
                            return;
                        }
                    }
                }
            }
        }
    }

    // Fires one shot from the current shooter in one of seven downward directions
    private void spawnFanShot(int direction) {
        if (direction < 1 || direction > 7) {
            return;
        }
        // loopIndex[0] is shared by all spawners, so after a spawn it holds the slot used. If all
        // 40 slots are active, no shot is fired.
        loopIndex[0] = 0;
        while (loopIndex[0] < 40) {
            if (enemies[loopIndex[0]].active) {
                ++loopIndex[0];
                continue;
            }
            // The position comes from shooterIndex, but the variant check below reads ownerIndex,
            // so both must be set before calling. cmdType 57 fires 17 pixels to the left and
            // anything else 17 to the right, both 22 above.
            enemies[loopIndex[0]].spawn(cmdType == 57 ? bosses[shooterIndex].x - 17 : bosses[shooterIndex].x + 17, bosses[shooterIndex].y - 22);
            if (bosses[ownerIndex].variant < 2) {
                setFirstParams(5, 3, 3, 1);
                enemies[loopIndex[0]].level = 2;
            } else {
                setFirstParams(7, 6, 6, 1);
                enemies[loopIndex[0]].level = 0;
            }
            // Directions mirror around 4, which is straight down: d and 8 - d share dy with
            // opposite dx.
            switch (direction) {
                case 1: enemies[loopIndex[0]].dx = 6;  enemies[loopIndex[0]].dy = 4;  break;
                case 2: enemies[loopIndex[0]].dx = 4;  enemies[loopIndex[0]].dy = 6;  break;
                case 3: enemies[loopIndex[0]].dx = 2;  enemies[loopIndex[0]].dy = 8;  break;
                case 4: enemies[loopIndex[0]].dx = 0;  enemies[loopIndex[0]].dy = 9;  break;
                case 5: enemies[loopIndex[0]].dx = -2; enemies[loopIndex[0]].dy = 8;  break;
                case 6: enemies[loopIndex[0]].dx = -4; enemies[loopIndex[0]].dy = 6;  break;
                case 7: enemies[loopIndex[0]].dx = -6; enemies[loopIndex[0]].dy = 4;  break;
                default: break;
            }
            return;
        }
    }

    // Fires one shot from the current shooter in one of ten downward directions
    private void spawnSpreadShot(int direction) {
        if (direction < 1 || direction > 10) {
            return;
        }
        loopIndex[0] = 0;
        while (loopIndex[0] < 40) {
            if (enemies[loopIndex[0]].active) {
                ++loopIndex[0];
                continue;
            }
            // Each cmdType sets how far below the shooter the shot starts. 42 also uses larger
            // params and level 0.
            if (cmdType == 38) {
                enemies[loopIndex[0]].spawn(bosses[shooterIndex].x, bosses[shooterIndex].y + 5);
                setFirstParams(6, 3, 3, 1);
                enemies[loopIndex[0]].level = 2;
            } else if (cmdType == 41) {
                enemies[loopIndex[0]].spawn(bosses[shooterIndex].x, bosses[shooterIndex].y + 25);
                setFirstParams(6, 3, 3, 1);
                enemies[loopIndex[0]].level = 2;
            } else if (cmdType == 42) {
                enemies[loopIndex[0]].spawn(bosses[shooterIndex].x, bosses[shooterIndex].y + 10);
                setFirstParams(6, 6, 6, 1);
                enemies[loopIndex[0]].level = 0;
            } else if (cmdType == 44) {
                enemies[loopIndex[0]].spawn(bosses[shooterIndex].x, bosses[shooterIndex].y + 5);
                setFirstParams(6, 3, 3, 1);
                enemies[loopIndex[0]].level = 2;
            } else if (cmdType == 57 || cmdType == 58) {
                enemies[loopIndex[0]].spawn(cmdType == 57 ? bosses[shooterIndex].x - 17 : bosses[shooterIndex].x + 17, bosses[shooterIndex].y - 22);
                if (bosses[ownerIndex].variant < 2) {
                    setFirstParams(5, 3, 3, 1);
                    enemies[loopIndex[0]].level = 2;
                } else {
                    setFirstParams(7, 6, 6, 1);
                    enemies[loopIndex[0]].level = 0;
                }
            }
            // Directions mirror as well: d and 11 - d share dy with opposite dx, running from
            // nearly flat right at 1 to nearly flat left at 10.
            switch (direction) {
                case 1:  enemies[loopIndex[0]].dx = 8;  enemies[loopIndex[0]].dy = 1;  break;
                case 2:  enemies[loopIndex[0]].dx = 7;  enemies[loopIndex[0]].dy = 3;  break;
                case 3:  enemies[loopIndex[0]].dx = 5;  enemies[loopIndex[0]].dy = 5;  break;
                case 4:  enemies[loopIndex[0]].dx = 3;  enemies[loopIndex[0]].dy = 7;  break;
                case 5:  enemies[loopIndex[0]].dx = 1;  enemies[loopIndex[0]].dy = 8;  break;
                case 6:  enemies[loopIndex[0]].dx = -1; enemies[loopIndex[0]].dy = 8;  break;
                case 7:  enemies[loopIndex[0]].dx = -3; enemies[loopIndex[0]].dy = 7;  break;
                case 8:  enemies[loopIndex[0]].dx = -5; enemies[loopIndex[0]].dy = 5;  break;
                case 9:  enemies[loopIndex[0]].dx = -7; enemies[loopIndex[0]].dy = 3;  break;
                case 10: enemies[loopIndex[0]].dx = -8; enemies[loopIndex[0]].dy = 1;  break;
                default: break;
            }
            return;
        }
    }

    // Fires one shot from the current shooter in one of eight directions around it
    private void spawnRingShot(int direction) {
        // Direction 9 is accepted and repeats direction 1, so a loop from 1 to 9 closes the ring
        // with a second downward shot.
        if (direction < 1 || direction > 9) {
            return;
        }
        loopIndex[0] = 0;
        while (loopIndex[0] < 40) {
            if (enemies[loopIndex[0]].active) {
                ++loopIndex[0];
                continue;
            }
            // cmdType 59 starts the ring 15 pixels above the shooter's centre.
            if (cmdType == 59) {
                enemies[loopIndex[0]].spawn(bosses[shooterIndex].x, bosses[shooterIndex].y - 15);
            } else {
                enemies[loopIndex[0]].spawn(bosses[shooterIndex].x, bosses[shooterIndex].y);
            }
            setFirstParams(4, 5, 5, 1);
            enemies[loopIndex[0]].level = 0;
            // With y growing downward, 1 points down and the ring turns through left at 3, up at 5
            // and right at 7.
            switch (direction) {
                case 1: case 9:
                    enemies[loopIndex[0]].dx = 0;  enemies[loopIndex[0]].dy = 6;  break;
                case 2:
                    enemies[loopIndex[0]].dx = -4; enemies[loopIndex[0]].dy = 4;  break;
                case 3:
                    enemies[loopIndex[0]].dx = -6; enemies[loopIndex[0]].dy = 0;  break;
                case 4:
                    enemies[loopIndex[0]].dx = -4; enemies[loopIndex[0]].dy = -4; break;
                case 5:
                    enemies[loopIndex[0]].dx = 0;  enemies[loopIndex[0]].dy = -6; break;
                case 6:
                    enemies[loopIndex[0]].dx = 4;  enemies[loopIndex[0]].dy = -4; break;
                case 7:
                    enemies[loopIndex[0]].dx = 6;  enemies[loopIndex[0]].dy = 0;  break;
                case 8:
                    enemies[loopIndex[0]].dx = 4;  enemies[loopIndex[0]].dy = 4;  break;
                default: break;
            }
            return;
        }
    }

    // Fires one shot from the current shooter in one of twelve directions around it
    private void spawnStarShot(int direction) {
        if (direction < 1 || direction > 12) {
            return;
        }
        loopIndex[0] = 0;
        while (loopIndex[0] < 40) {
            if (enemies[loopIndex[0]].active) {
                ++loopIndex[0];
                continue;
            }
            enemies[loopIndex[0]].spawn(bosses[shooterIndex].x, bosses[shooterIndex].y);
            enemies[loopIndex[0]].level = 9;
            // The direction is stored on the shot, which the other spawners do not do.
            enemies[loopIndex[0]].direction = direction;
            // The directions step through twelve slices starting straight down at 1 and passing
            // left at 4, up at 7 and right at 10. Axis speeds are 10, and the mixed ones such as
            // (5, 8) are close in length. The second and third setFirstParams values swap between
            // upright and sideways directions.
            switch (direction) {
                case 1:
                    setFirstParams(4, 2, 8, 1); enemies[loopIndex[0]].dx = 0;  enemies[loopIndex[0]].dy = 10;  break;
                case 2:
                    setFirstParams(4, 3, 5, 1); enemies[loopIndex[0]].dx = -5; enemies[loopIndex[0]].dy = 8;   break;
                case 3:
                    setFirstParams(4, 5, 3, 1); enemies[loopIndex[0]].dx = -8; enemies[loopIndex[0]].dy = 5;   break;
                case 4:
                    setFirstParams(4, 8, 2, 1); enemies[loopIndex[0]].dx = -10; enemies[loopIndex[0]].dy = 0;  break;
                case 5:
                    setFirstParams(4, 5, 3, 1); enemies[loopIndex[0]].dx = -8; enemies[loopIndex[0]].dy = -5;  break;
                case 6:
                    setFirstParams(4, 3, 5, 1); enemies[loopIndex[0]].dx = -5; enemies[loopIndex[0]].dy = -8;  break;
                case 7:
                    setFirstParams(4, 2, 8, 1); enemies[loopIndex[0]].dx = 0;  enemies[loopIndex[0]].dy = -10; break;
                case 8:
                    setFirstParams(4, 3, 5, 1); enemies[loopIndex[0]].dx = 5;  enemies[loopIndex[0]].dy = -8;  break;
                case 9:
                    setFirstParams(4, 5, 3, 1); enemies[loopIndex[0]].dx = 8;  enemies[loopIndex[0]].dy = -5;  break;
                case 10:
                    setFirstParams(4, 8, 2, 1); enemies[loopIndex[0]].dx = 10; enemies[loopIndex[0]].dy = 0;   break;
                case 11:
                    setFirstParams(4, 5, 3, 1); enemies[loopIndex[0]].dx = 8;  enemies[loopIndex[0]].dy = 5;   break;
                case 12:
                    setFirstParams(4, 3, 5, 1); enemies[loopIndex[0]].dx = 5;  enemies[loopIndex[0]].dy = 8;   break;
                default: break;
            }
            return;
        }
    }
}
