import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The helpers pass their target through shared fields rather than parameters: actorIndex2, damage,
 * particleIndex and currentIndex. A helper must only be called with these set, and loops that use
 * the same field as a counter must not nest.
 */
public class GameScreen extends GameCanvas implements Runnable, CommandListener {

    // Constants
    public static final byte FLAG_A = 11;
    public static final byte FLAG_B = 12;
    static int effectBase2 = 106;

    // Arrays, counters and state variables
    public int[] fieldXs = new int[41];
    public boolean[] keyHeld = new boolean[31];
    public int animFrame = 0, frame = 0, counter = 0;
    public boolean finished = false;
    public int stage2;
    public int counter3 = 0, powerLevel;
    public int[] counterArray;
    /**
     * These index fields double as loop counters across methods, so each keeps whatever the last
     * loop left in it.
     */
    public int currentIndex, nextScreen = 0, bulletIndex, enemyIndex, actorIndex2, particleIndex, randomSeed = 0;

    // Game entities
    public Sprite hero = null;
    /**
     * The loops here assume 24 actors, 25 bullets, 40 enemies and 5 pickups.
     */
    public Sprite[] actors = null, bulletSprites = null, enemies = null, pickups = null;
    public int attackMode, levelIndex;

    // Game status flags
    public boolean dying = false, playing = false, barVisible = false;

    // Temporary variables
    public int actorIndex, actorX2, actorY2, damage, direction2;
    public int lives3;
    public byte[] effects = new byte[4];
    public int attempt;

    public static final int layerCount = 2;

    public final short[] offsets = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};

    private boolean falling = false, flagE = false;
    private Image backBuffer = null;
    static Image bossImage;
    int particlehole;

    // Fires a shot from the hero in direction2 (0 = straight up, 1-4 = diagonals)
    private void spawnShot(int halfWidth, int halfHeight, int power) {
        // The slot used is counterArray[direction2], so the caller sets direction2 to 0..4 and
        // that slot first. Any other direction copies these fields but neither spawns the shot nor
        // sets its velocity. Speeds trade upward speed for sideways speed: (0,-14), (±2,-12) and
        // (±4,-10). The start point is 13 above the hero, shifted 1 or 2 sideways and down to
        // match. hero.variant % 3 keeps the variant in 0..2 for non-negative hero variants.
        bulletSprites[counterArray[direction2]].variant = hero.variant % 3;
        bulletSprites[counterArray[direction2]].direction = direction2;
        bulletSprites[counterArray[direction2]].halfWidth = halfWidth;
        bulletSprites[counterArray[direction2]].halfHeight = halfHeight;
        bulletSprites[counterArray[direction2]].power = power;

        switch (direction2) {
            case 0:
                bulletSprites[counterArray[direction2]].spawn(hero.x, hero.y - 13);
                bulletSprites[counterArray[direction2]].dx = 0;
                bulletSprites[counterArray[direction2]].dy = -14;
                break;

            case 1:
                bulletSprites[counterArray[direction2]].spawn(hero.x - 1, (hero.y - 13) + 1);
                bulletSprites[counterArray[direction2]].dx = -2;
                bulletSprites[counterArray[direction2]].dy = -12;
                break;

            case 2:
                bulletSprites[counterArray[direction2]].spawn(hero.x + 1, (hero.y - 13) + 1);
                bulletSprites[counterArray[direction2]].dx = 2;
                bulletSprites[counterArray[direction2]].dy = -12;
                break;

            case 3:
                bulletSprites[counterArray[direction2]].spawn(hero.x - 2, (hero.y - 13) + 2);
                bulletSprites[counterArray[direction2]].dx = -4;
                bulletSprites[counterArray[direction2]].dy = -10;
                break;

            case 4:
                bulletSprites[counterArray[direction2]].spawn(hero.x + 2, (hero.y - 13) + 2);
                bulletSprites[counterArray[direction2]].dx = 4;
                bulletSprites[counterArray[direction2]].dy = -10;
                break;
        }
    }

    private void moveShots() {
        // The loop assumes 25 bullet slots and leaves enemyIndex holding 25 afterwards.
        for (enemyIndex = 0; enemyIndex < 25; enemyIndex++) {
            if (bulletSprites[enemyIndex].active) {
                // A shot moves only while it is inside x 2..178 and y 2..248. It is deactivated on
                // the first call that finds it outside, so it can sit one step past the edge: y 3
                // with dy -14 becomes -11 before removal.
                if (bulletSprites[enemyIndex].y >= 2 && bulletSprites[enemyIndex].x >= 2
                        && bulletSprites[enemyIndex].x <= 178 && bulletSprites[enemyIndex].y <= 248) {
                    bulletSprites[enemyIndex].x += bulletSprites[enemyIndex].dx;
                    bulletSprites[enemyIndex].y += bulletSprites[enemyIndex].dy;
                } else {
                    bulletSprites[enemyIndex].active = false;
                }
            }
        }
    }

    private void animateEnemies() {
        for (currentIndex = 0; currentIndex < 24; currentIndex++) {
            if (actors[currentIndex].active && !actors[currentIndex].dying) {
                // frame cycles 0..15, and currentIndex is left on this actor while updateSprite
                // runs.
                actors[currentIndex].frame = (actors[currentIndex].frame + 1) % 16;
                updateSprite();
            }
        }
    }

    private void checkPlayerCollisions() {
        // Hero attack against actors; larger attack modes also test the smaller ranges
        for (actorIndex2 = 0; actorIndex2 < 24; actorIndex2++) {
            if (actors[actorIndex2].active && !actors[actorIndex2].dying && hero.active && !isInvulnerable()) {
                attackMode = powerLevel;
                // Levels above 15 cycle through the top three modes: 16 gives 13, 17 gives 14, 18
                // gives 15, and 19 gives 13 again.
                if (attackMode > 15 && attackMode % 3 == 0) {
                    attackMode = 15;
                }

                if (attackMode > 15 && attackMode % 3 == 1) {
                    attackMode = 13;
                }

                if (attackMode > 15 && attackMode % 3 == 2) {
                    attackMode = 14;
                }

                damage = 2;
                // The cases fall through on purpose. Modes 13-15 test the farthest box, then the
                // 8-12 box, then the 3-7 box, and finally the nearest box after the switch. Modes
                // 0-2 test only the nearest box. Every hit ends in continue, so one call damages
                // an actor at most once.
                switch (attackMode) {
                    case 0:
                    case 1:
                    case 2:
                        break;

                    case 13:
                    case 14:
                    case 15:
                        // This box is centred 99 above hero.y (15 + 84) and reaches 30 across and
                        // 9 up or down, each widened by the target's half size. The lower boxes
                        // sit 75, 45 and 21 above hero.y, with reaches of 25x8, 19x7 and 13x5.
                        if (distance(hero.x, actors[actorIndex2].x) <= 30 + actors[actorIndex2].halfWidth && distance((hero.y - 15) - 84, actors[actorIndex2].y) <= 9 + actors[actorIndex2].halfHeight) {
                            actors[actorIndex2].health -= damage;
                            onEnemyHit();
                            continue;
                        }

                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        if (distance(hero.x, actors[actorIndex2].x) <= 25 + actors[actorIndex2].halfWidth && distance((hero.y - 15) - 60, actors[actorIndex2].y) <= 8 + actors[actorIndex2].halfHeight) {
                            actors[actorIndex2].health -= damage;
                            onEnemyHit();
                            continue;
                        }

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (distance(hero.x, actors[actorIndex2].x) <= 19 + actors[actorIndex2].halfWidth && distance((hero.y - 15) - 30, actors[actorIndex2].y) <= 7 + actors[actorIndex2].halfHeight) {
                            actors[actorIndex2].health -= damage;
                            onEnemyHit();
                            continue;
                        }
                        break;

                    // After the clamp above, only a negative powerLevel reaches here, and it skips
                    // every range test.
                    default:
                        continue;
                }

                if (distance(hero.x, actors[actorIndex2].x) <= 13 + actors[actorIndex2].halfWidth && distance((hero.y - 15) - 6, actors[actorIndex2].y) <= 5 + actors[actorIndex2].halfHeight) {
                    actors[actorIndex2].health -= damage;
                    onEnemyHit();
                }
            }
        }

        // Hero attack against enemies
        for (actorIndex2 = 0; actorIndex2 < 40; actorIndex2++) {
            // Only this attack ignores variant 6 enemies; the crouch, side and previous-position
            // checks still hit them.
            if (enemies[actorIndex2].active && hero.active && enemies[actorIndex2].variant != 6) {
                attackMode = powerLevel;
                if (attackMode > 15 && attackMode % 3 == 0) {
                    attackMode = 15;
                }

                if (attackMode > 15 && attackMode % 3 == 1) {
                    attackMode = 13;
                }

                if (attackMode > 15 && attackMode % 3 == 2) {
                    attackMode = 14;
                }

                switch (attackMode) {
                    case 0:
                    case 1:
                    case 2:
                        break;

                    case 13:
                    case 14:
                    case 15:
                        if (distance(hero.x, enemies[actorIndex2].x) <= 30 + enemies[actorIndex2].halfWidth && distance((hero.y - 15) - 84, enemies[actorIndex2].y) <= 9 + enemies[actorIndex2].halfHeight) {
                            if (enemies[actorIndex2].variant == 4) {
                                enemies[actorIndex2].dying = true;
                            } else {
                                enemies[actorIndex2].active = false;
                            }
                            continue;
                        }

                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        if (distance(hero.x, enemies[actorIndex2].x) <= 25 + enemies[actorIndex2].halfWidth && distance((hero.y - 15) - 60, enemies[actorIndex2].y) <= 8 + enemies[actorIndex2].halfHeight) {
                            if (enemies[actorIndex2].variant == 4) {
                                enemies[actorIndex2].dying = true;
                            } else {
                                enemies[actorIndex2].active = false;
                            }
                            continue;
                        }

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (distance(hero.x, enemies[actorIndex2].x) <= 19 + enemies[actorIndex2].halfWidth && distance((hero.y - 15) - 30, enemies[actorIndex2].y) <= 7 + enemies[actorIndex2].halfHeight) {
                            if (enemies[actorIndex2].variant == 4) {
                                enemies[actorIndex2].dying = true;
                            } else {
                                enemies[actorIndex2].active = false;
                            }
                            continue;
                        }
                        break;

                    default:
                        continue;
                }

                if (distance(hero.x, enemies[actorIndex2].x) <= 13 + enemies[actorIndex2].halfWidth && distance((hero.y - 15) - 6, enemies[actorIndex2].y) <= 5 + enemies[actorIndex2].halfHeight) {
                    if (enemies[actorIndex2].variant == 4) {
                        enemies[actorIndex2].dying = true;
                    } else {
                        enemies[actorIndex2].active = false;
                    }
                }
            }
        }

    }

    private void checkCrouchHits() {
        for (actorIndex2 = 0; actorIndex2 < 24; actorIndex2++) {
            // The vertical box's centre rises 4 per counter step while its half height grows 4 per
            // step. Its bottom therefore stays at hero.y - 8 and its top reaches hero.y - 8 -
            // 8*counter. For example, counter 3 covers hero.y - 32 to hero.y - 8, plus the
            // target's half height.
            if (actors[actorIndex2].active && !actors[actorIndex2].dying && hero.active && !isInvulnerable()
                    && distance(hero.x, actors[actorIndex2].x) <= (14 + actors[actorIndex2].halfWidth)
                    && distance((hero.y - 8) - (counter << 2), actors[actorIndex2].y) <= ((counter << 2)
                    + actors[actorIndex2].halfHeight)) {
                damage = 2;
                actors[actorIndex2].health -= damage;
                onEnemyHit();
            }
        }

        for (actorIndex2 = 0; actorIndex2 < 40; actorIndex2++) {
            if (enemies[actorIndex2].active && hero.active && distance(hero.x, enemies[actorIndex2].x) <= (14 + enemies[actorIndex2].halfWidth)
                    && distance((hero.y - 8) - (counter << 2), enemies[actorIndex2].y) <= ((counter << 2)
                    + enemies[actorIndex2].halfHeight)) {
                // Variant 4 enemies are put into their dying state; all other enemies are removed
                // at once.
                if (enemies[actorIndex2].variant == 4) {
                    enemies[actorIndex2].dying = true;
                } else {
                    enemies[actorIndex2].active = false;
                }
            }
        }

    }

    private void checkPreviousPositionHits() {
        for (actorIndex2 = 0; actorIndex2 < 24; actorIndex2++) {
            // Tests from the stored actorX2/actorY2 rather than the hero. The vertical test is
            // one-sided, so anything in the 14-wide column above the limit is hit, however far up
            // it is. With counter 2 the test is y < actorY2 + halfHeight - 16.
            if (actors[actorIndex2].active && !actors[actorIndex2].dying && hero.active && !isInvulnerable()
                    && distance(actorX2, actors[actorIndex2].x) <= (14 + actors[actorIndex2].halfWidth)
                    && actors[actorIndex2].y < ((actorY2 + actors[actorIndex2].halfHeight) - 8 * counter)) {

                damage = 2;
                actors[actorIndex2].health -= damage;
                onEnemyHit();
            }
        }

        for (actorIndex2 = 0; actorIndex2 < 40; actorIndex2++) {
            if (enemies[actorIndex2].active && hero.active
                    && distance(actorX2, enemies[actorIndex2].x) <= (14 + enemies[actorIndex2].halfWidth)
                    && enemies[actorIndex2].y < ((actorY2 + enemies[actorIndex2].halfHeight) - 8 * counter)) {

                if (enemies[actorIndex2].variant == 4) {
                    enemies[actorIndex2].dying = true;
                } else {
                    enemies[actorIndex2].active = false;
                }
            }
        }
    }

    private void checkSideHits() {
        for (actorIndex2 = 0; actorIndex2 < 24; actorIndex2++) {
            // The three tests are joined by or. A target is hit if it lies in the hero's column
            // band or row band, or if its x and y distances differ by less than 5 plus its mean
            // half size. With half sizes 6 and 4 the limit is 10, so distances 40 and 38 count as
            // a hit.
            if (actors[actorIndex2].active && !actors[actorIndex2].dying && hero.active && !isInvulnerable()
                    && (((distance(hero.x, actors[actorIndex2].x) < 7 + actors[actorIndex2].halfWidth)
                    || (distance(hero.y, actors[actorIndex2].y) < 7 + actors[actorIndex2].halfHeight))
                    || (distance(distance(hero.x, actors[actorIndex2].x),
                    distance(hero.y, actors[actorIndex2].y)) < 5 + ((actors[actorIndex2].halfWidth
                    + actors[actorIndex2].halfHeight) / 2)))) {

                // Side hits do 1 damage, against 2 for the other attacks.
                damage = 1;
                actors[actorIndex2].health -= damage;
                onEnemyHit();
            }
        }

        for (actorIndex2 = 0; actorIndex2 < 40; actorIndex2++) {
            if (enemies[actorIndex2].active && hero.active
                    && (((distance(hero.x, enemies[actorIndex2].x) < 7 + enemies[actorIndex2].halfWidth)
                    || (distance(hero.y, enemies[actorIndex2].y) < 7 + enemies[actorIndex2].halfHeight))
                    || (distance(distance(hero.x, enemies[actorIndex2].x),
                    distance(hero.y, enemies[actorIndex2].y)) < 5 + ((enemies[actorIndex2].halfWidth
                    + enemies[actorIndex2].halfHeight) / 2)))) {

                if (enemies[actorIndex2].variant == 4) {
                    enemies[actorIndex2].dying = true;
                } else {
                    enemies[actorIndex2].active = false;
                }
            }
        }

    }

    private void updateFallingEnemies() {
        // Recycle dying actors once their timer passes 12
        for (actorIndex2 = 0; actorIndex2 < 24; actorIndex2++) {
            // Dying actors are recycled only once timer reaches 13.
            if (actors[actorIndex2].active && actors[actorIndex2].dying && actors[actorIndex2].timer > 12) {
                actors[actorIndex2].recycle();
            }
        }
    }

    private void checkShotHits() {
        // Check bullet sprite hits
        for (bulletIndex = 0; bulletIndex < 25; bulletIndex++) {
            if (bulletSprites[bulletIndex].active) {
                for (actorIndex2 = 0; actorIndex2 < 24; actorIndex2++) {
                    if (actors[actorIndex2].active && !actors[actorIndex2].dying && hero.active && !isInvulnerable()
                            && distance(bulletSprites[bulletIndex].x, actors[actorIndex2].x) <= (bulletSprites[bulletIndex].halfWidth + actors[actorIndex2].halfWidth)
                            && distance(bulletSprites[bulletIndex].y, actors[actorIndex2].y) <= (bulletSprites[bulletIndex].halfHeight + actors[actorIndex2].halfHeight)) {

                        // A bullet is spent on its first hit, and the break below keeps it from
                        // hitting a second actor in the same pass.
                        bulletSprites[bulletIndex].active = false;
                        damage = bulletSprites[bulletIndex].power;
                        actors[actorIndex2].health -= damage;
                        onEnemyHit();

                        // An actor killed by this hit gets no knockback.
                        if (actors[actorIndex2].dying) {
                            break;
                        }

                        actors[actorIndex2].knockedBack = true;
                        actors[actorIndex2].knockbackStep = 1;
                        actors[actorIndex2].knockbackTicks = 0;
                        // Knockback is the offset from actor to bullet. The vertical part is
                        // halved except for types 15 and 18: bullet.y - actor.y = -10 gives knockY
                        // -5, or -10 for those types.
                        actors[actorIndex2].knockX = bulletSprites[bulletIndex].x - actors[actorIndex2].x;
                        actors[actorIndex2].knockY = (bulletSprites[bulletIndex].y - actors[actorIndex2].y) / 2;
                        if (actors[actorIndex2].type == 15 || actors[actorIndex2].type == 18) {
                            actors[actorIndex2].knockY = bulletSprites[bulletIndex].y - actors[actorIndex2].y;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads its target from actorIndex2, so callers must first point actorIndex2 at an actors
     * slot. Every actor loop here uses actorIndex2 as its counter for that reason.
     */
    private boolean isInvulnerable() {
        if (actors[actorIndex2].type == 16 ||
                actors[actorIndex2].type == 17 ||
                actors[actorIndex2].type == 19 ||
                (actors[actorIndex2].type == 35 && actors[actorIndex2].phase > 4) ||
                (actors[actorIndex2].type == 40 && actors[actorIndex2].phase > 2) ||

                (actors[actorIndex2].type == 50 && actors[actorIndex2].phase < 2)
                || actors[actorIndex2].type == 57 || actors[actorIndex2].type == 58) {

            return true;
        }
        return false;
    }

    /**
     * Works on actors[actorIndex2]. damage must still hold the amount just subtracted, because
     * type 46 gets that amount back.
     */
    private void onEnemyHit() {
        // When stage2 is above 3, a separate set of boss types and endings applies.
        if (stage2 > 3) {
            if (actors[actorIndex2].type == 46 && actors[actorIndex2].phase > 0) {
                // Type 46 takes no damage while its phase is above 0
                actors[actorIndex2].health += damage;
            } else if (!hero.dying && actors[actorIndex2].health <= 0) {
                // A kill is handled only while the hero is not dying. Otherwise the actor stays
                // active with health at or below zero until a later call.
                levelIndex++;

                if (hero.active) {
                    // While effects[2] is set, a kill scores two and a half times its points,
                    // rounded down: 10 points give 25, and 3 give 7.
                    if (effects[2] == 0) {
                        hero.points += actors[actorIndex2].points;
                    } else {
                        hero.points += (actors[actorIndex2].points * 5) / 2;
                    }
                }
                actors[actorIndex2].dying = true;

                // On a boss kill, every other live actor is marked dying and counted in
                // levelIndex, and every enemy is removed. Types 55, 57 and 58 clear nothing when
                // they die.
                if (actors[actorIndex2].boss && actors[actorIndex2].type != 55 && actors[actorIndex2].type != 57 && actors[actorIndex2].type != 58) {
                    // Boss defeated: clear all remaining actors and enemies
                    for (int i = 0; i < 24; i++) {
                        if (actors[i].active && !actors[i].dying) {
                            levelIndex++;
                            actors[i].dying = true;
                        }
                    }

                    for (int i = 0; i < 40; i++) {
                        if (enemies[i].active) {
                            enemies[i].active = false;
                        }
                    }

                    // Types 35, 42 and 50 end in state 3 with the dying flag set. Types 34, 41 and
                    // 49 stop play and choose the next screen and seed.
                    if (actors[actorIndex2].type != 35 && actors[actorIndex2].type != 42
                            && actors[actorIndex2].type != 50) {

                        if (actors[actorIndex2].type == 34) {
                            changeState(1);
                            playing = false;
                            nextScreen = 73;
                            randomSeed = 1000;
                        } else if (actors[actorIndex2].type == 41) {
                            changeState(1);
                            playing = false;
                            nextScreen = 68;
                            randomSeed = 1200;
                        } else if (actors[actorIndex2].type == 49) {
                            changeState(1);
                            playing = false;
                            nextScreen = 102;
                            randomSeed = 1200;
                        }
                    } else {
                        changeState(3);
                        falling = false;
                        flagE = true;
                        barVisible = false;
                        dying = true;
                    }
                } else if (actors[actorIndex2].type == 55) {
                    actors[actorIndex].phase++;
                }

                if (actors[actorIndex2].drop > 0) {
                    spawnParticles();
                }

                // A linked type 47 or 48 frees its partner by clearing the partner's linked flag.
                if ((actors[actorIndex2].type == 47 || actors[actorIndex2].type == 48) && actors[actorIndex2].linked) {
                    actors[actors[actorIndex2].linkIndex].linked = false;
                }
            }
        } else if (!hero.dying && actors[actorIndex2].health <= 0) {
            levelIndex++;

            if (getSpriteSize(actors[actorIndex2].type) != 2) {
                getSpriteSize(actors[actorIndex2].type);
            }

            if (hero.active) {
                if (effects[2] == 0) {
                    hero.points += actors[actorIndex2].points;
                } else {
                    hero.points += (actors[actorIndex2].points * 5) / 2;
                }
            }
            actors[actorIndex2].dying = true;

            if (actors[actorIndex2].boss && actors[actorIndex2].type != 28) {
                // Boss defeated: clear all remaining actors and enemies
                for (int i = 0; i < 24; i++) {
                    if (actors[i].active && !actors[i].dying) {
                        levelIndex++;
                        actors[i].dying = true;
                    }
                }

                for (int i = 0; i < 40; i++) {
                    if (enemies[i].active) {
                        enemies[i].active = false;
                    }
                }

                if (actors[actorIndex2].type == 5) {
                    playing = false;
                    finished = false;
                    nextScreen = 80;
                    randomSeed = 875;
                    changeState(1);
                } else if (actors[actorIndex2].type == 15) {
                    playing = false;
                    nextScreen = 79;
                    randomSeed = 1001;
                } else if (actors[actorIndex2].type == 6 || actors[actorIndex2].type == 18 || actors[actorIndex2].type == 27) {
                    changeState(3);
                    barVisible = false;
                    dying = true;
                } else if (actors[actorIndex2].type == 26) {
                    playing = false;
                    nextScreen = 78;
                    randomSeed = 1100;
                    changeState(1);
                }
            }

            if (actors[actorIndex2].drop > 0) {
                spawnParticles();
            }

            // The enemy is removed only if its own linkIndex points back at this actor. An enemy
            // slot that now belongs to something else is left alone.
            if (actors[actorIndex2].type == 1 && enemies[actors[actorIndex2].linkIndex].linkIndex == actorIndex2) {
                enemies[actors[actorIndex2].linkIndex].active = false;
            }
        }
    }

    private void spawnParticles() {
        // A drop below 6 spawns one pickup of that same kind. Drops 6-11 spawn two pickups and 12
        // and up spawn three, each mapped to its own kinds. Only the 5 pickup slots are searched,
        // so fewer free slots mean fewer pickups.
        if (actors[actorIndex2].drop < 6) {
            for (particleIndex = 0; particleIndex < 5; particleIndex++) {

                if (!pickups[particleIndex].active) {
                    pickups[particleIndex].spawn(actors[actorIndex2].x, actors[actorIndex2].y);

                    pickups[particleIndex].drop = actors[actorIndex2].drop;
                    // Direction comes from animFrame: an even frame goes right, and a multiple of
                    // 3 goes up. animFrame 6 gives dx 3 and dy -2.
                    pickups[particleIndex].dx = animFrame % 2 == 0 ? 3 : -3;
                    pickups[particleIndex].dy = animFrame % 3 == 0 ? -2 : 2;

                    // A pickup spawned with y below 5 always starts downward.
                    if (pickups[particleIndex].y < 5) {
                        pickups[particleIndex].dy = 2;
                    }

                    // Kinds 1 and 2 use a half width of 12; larger kinds use 14.
                    if (pickups[particleIndex].drop <= 2) {
                        pickups[particleIndex].halfWidth = 12;
                    } else {
                        pickups[particleIndex].halfWidth = 14;
                    }

                    break;
                }
            }
        } else if (actors[actorIndex2].drop < 12) {
            // Two pickups
            particlehole = 0;

            for (particleIndex = 0; particleIndex < 5; particleIndex++) {
                if (!pickups[particleIndex].active) {
                    pickups[particleIndex].spawn(actors[actorIndex2].x, actors[actorIndex2].y);
                    // The first pickup goes right and the second left; both drift down.
                    pickups[particleIndex].dx = particlehole == 0 ? 3 : -3; // X
                    pickups[particleIndex].dy = 2; // Y

                    if (particlehole == 0) {
                        switch (actors[actorIndex2].drop) {
                            case 6:
                                pickups[particleIndex].drop = 2;
                                break;

                            case 7:
                                pickups[particleIndex].drop = 1;
                                break;

                            case 8:
                                pickups[particleIndex].drop = 1;
                                break;

                            case 9:
                                pickups[particleIndex].drop = 1;
                                break;

                            case 10:
                                pickups[particleIndex].drop = 2;
                                break;

                            case 11:
                                pickups[particleIndex].drop = 5;
                                break;
                        }
                    } else {
                        switch (actors[actorIndex2].drop) {
                            case 6:
                                pickups[particleIndex].drop = 1;
                                break;

                            case 7:
                                pickups[particleIndex].drop = 3;
                                break;

                            case 8:
                                pickups[particleIndex].drop = 4;
                                break;

                            case 9:
                                pickups[particleIndex].drop = 5;
                                break;

                            case 10:
                                pickups[particleIndex].drop = 4;
                                break;

                            case 11:
                                pickups[particleIndex].drop = 3;
                                break;
                        }
                    }

                    if (pickups[particleIndex].drop <= 2) {
                        pickups[particleIndex].halfWidth = 12;
                    } else {
                        pickups[particleIndex].halfWidth = 14;
                    }

                    particlehole++;
                    if (particlehole == 2) {
                        return;
                    }
                }

            }
        } else {
            // Three pickups
            particlehole = 0;

            for (particleIndex = 0; particleIndex < 5; particleIndex++) {
                if (!pickups[particleIndex].active) {
                    pickups[particleIndex].spawn(actors[actorIndex2].x, actors[actorIndex2].y);
                    // The first pickup goes left and down, the second right and up, the third
                    // right and down.
                    pickups[particleIndex].dx = particlehole == 0 ? -3 : 3; // X
                    pickups[particleIndex].dy = particlehole == 1 ? -2 : 2; // Y

                    if (particlehole == 0) {
                        switch (actors[actorIndex2].drop) {
                            case 12:
                                pickups[particleIndex].drop = 4;
                                break;

                            case 13:
                                pickups[particleIndex].drop = 1;
                                break;

                            case 14:
                                pickups[particleIndex].drop = 4;
                                break;
                        }
                    } else if (particlehole == 1) {
                        switch (actors[actorIndex2].drop) {
                            case 12:
                                pickups[particleIndex].drop = 5;
                                break;

                            case 13:
                                pickups[particleIndex].drop = 2;
                                break;

                            case 14:
                                pickups[particleIndex].drop = 1;
                                break;
                        }
                    } else {
                        switch (actors[actorIndex2].drop) {
                            case 12:
                                pickups[particleIndex].drop = 2;
                                break;

                            case 13:
                                pickups[particleIndex].drop = 3;
                                break;

                            case 14:
                                pickups[particleIndex].drop = 2;
                                break;
                        }
                    }

                    if (pickups[particleIndex].drop <= 2) {
                        pickups[particleIndex].halfWidth = 12;
                    } else {
                        pickups[particleIndex].halfWidth = 14;
                    }

                    particlehole++;
                    if (particlehole == 3) {
                        break;
                    }
                }

            }
        }
    }

    private void moveParticles() {
        for (particleIndex = 0; particleIndex < 5; particleIndex++) {
            if (pickups[particleIndex].active) {
                bounceParticle();

                if (pickups[particleIndex].timer >= 7) {
                    pickups[particleIndex].active = false;
                    break;

                } else {
                    pickups[particleIndex].x += pickups[particleIndex].dx;
                    pickups[particleIndex].y += pickups[particleIndex].dy;
                }

            }
        }
    }

    /**
     * The edges are x 0 and 176, y 0 and 228, and timer counts bounces. While timer is below 2,
     * touching a side or the top only points the pickup back inward without counting. The bottom
     * edge always reverses and counts. moveParticles removes a pickup once timer reaches 7.
     */
    private void bounceParticle() {
        if (pickups[particleIndex].x <= 0) {
            if (pickups[particleIndex].timer < 2) {
                pickups[particleIndex].dx = 3;

            } else {
                pickups[particleIndex].dx = 0 - pickups[particleIndex].dx;
                pickups[particleIndex].timer++;

            }
        }

        if (pickups[particleIndex].x >= 176) {
            if (pickups[particleIndex].timer < 2) {
                pickups[particleIndex].dx = -3;

            } else {
                pickups[particleIndex].dx = 0 - pickups[particleIndex].dx;
                pickups[particleIndex].timer++;

            }
        }

        if (pickups[particleIndex].y <= 0) {
            if (pickups[particleIndex].timer < 2) {
                pickups[particleIndex].dy = 2;

            } else {
                pickups[particleIndex].dy = 0 - pickups[particleIndex].dy;
                pickups[particleIndex].timer++;

            }
        }

        if (pickups[particleIndex].y >= 228) {
            pickups[particleIndex].dy = 0 - pickups[particleIndex].dy;
            pickups[particleIndex].timer++;
        }
    }
}
