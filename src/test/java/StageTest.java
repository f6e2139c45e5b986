/*
 * Plays one trial stage in a single shared game, and each test picks up the state the previous one
 * left. The tests cover scheduled spawns, steering and automatic fire, the charged shot, a kill, a
 * pickup, then the star items. They read, and sometimes write, GameScreen fields directly. They
 * poll with Phone.waitFor because the game advances between checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Playing the trial stage: its enemies, the ship, its shots and the pickups. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest {
    /**
     * Shared by every test. The a-to-f prefixes and NAME_ASCENDING keep the tests in order,
     * because each one depends on the last.
     */
    static GameScreen game;

    @BeforeClass
    public static void start() {
        game = Phone.start();
        Phone.newGame(game);
    }

    @Test
    public void aEnemiesSpawnByTheScheduleAndMove() {
        // Entries in this row are the frames on which enemies are scheduled to spawn.
        final short[] frames = game.stageCodes[2];
        Phone.waitFor("the first scheduled frame", () -> game.stageFrame > frames[0]);
        // Counts the entries whose frame has already passed. For example, frames {10, 40, 90} at
        // stageFrame 50 give 2, so spawnRow must be at least 2. The wait above makes the count at
        // least 1.
        int spawned = 0;
        while (frames[spawned] < game.stageFrame) {
            spawned++;
        }
        assertTrue(game.spawnRow >= spawned);
        Actor enemy = null;
        // The first 24 actors are the enemy slots. The loop takes the first that is active and not
        // dying.
        for (int i = 0; i < 24 && enemy == null; i++) {
            if (game.actors[i].active && !game.actors[i].dying) {
                enemy = game.actors[i];
            }
        }
        final Actor first = enemy;
        final int y = first.y;
        // The wait also passes if the enemy leaves play before it moves.
        Phone.waitFor("the enemy moves", () -> first.y != y || !first.active);
    }

    @Test
    public void bTheShipMovesAndFiresByItself() {
        int x = game.player.x;
        // Each hold lasts 300 ms. Key -3 moves left, 54 right, -1 up and 56 down, as the asserts
        // show.
        Phone.hold(game, -3, 300);
        assertTrue(game.player.x < x);
        x = game.player.x;
        Phone.hold(game, 54, 300);
        assertTrue(game.player.x > x);
        int y = game.player.y;
        Phone.hold(game, -1, 300);
        assertTrue(game.player.y < y);
        y = game.player.y;
        Phone.hold(game, 56, 300);
        assertTrue(game.player.y > y);
        // No fire key has been pressed, so any active shot among the first 25 bullet sprites shows
        // automatic fire.
        Phone.waitFor("shots fly", () -> Phone.active(game.bulletSprites, 25) > 0);
    }

    @Test
    public void cHoldingFireChargesAndReleaseLaunchesIt() {
        game.keyPressed(-5);
        Phone.waitFor("the charge is full", () -> game.chargeFull);
        // While -5 is held, regular shots stop, so the bullet sprites empty out.
        Phone.waitFor("no shot flies while fire is held", () -> Phone.active(game.bulletSprites, 25) == 0);
        game.keyReleased(-5);
        Phone.waitFor("the charged attack", () -> game.chargeAttackActive);
    }

    @Test
    public void dAShotKillsAnEnemyThatThenExplodes() {
        // An enemy that is active but dying has been killed and is still exploding.
        Phone.waitFor("an enemy is hit to death", () -> {
            for (int i = 0; i < 24; i++) {
                if (game.actors[i].active && game.actors[i].dying) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(game.player.score > 0);
        // Passes once no enemy slot is both active and dying, meaning every wreck has finished.
        Phone.waitFor("the wreck is cleared", () -> {
            for (int i = 0; i < 24; i++) {
                if (game.actors[i].active && game.actors[i].dying) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void eThePlayerCollectsAPickup() {
        Phone.waitFor("a pickup drops", () -> Phone.active(game.pickups, 5) > 0);
        int score = game.player.score;
        for (int i = 0; i < 5; i++) {
            if (game.pickups[i].active) {
                // The ship is moved straight onto the pickup so that the game collects it on a
                // later frame.
                game.player.x = game.pickups[i].x;
                game.player.y = game.pickups[i].y;
                final Actor pickup = game.pickups[i];
                Phone.waitFor("it is collected", () -> !pickup.active);
                break;
            }
        }
        // Collecting a pickup adds at least 100 points.
        assertTrue(game.player.score >= score + 100);
    }

    @Test
    public void fStarsFillTheSlotsKeyOneCyclesThemAndThreeUsesOne() {
        // The ship waits low in the middle, where its shots meet the enemies, and flies onto the
        // stars that the enemies shot down drop.
        Phone.waitFor("two stars fill two slots", () -> {
            // On every poll the ship goes back to its waiting spot. It then moves to the last
            // active pickup with drop 3 or more, which is a star.
            game.player.x = 88;
            game.player.y = 172;
            for (Actor p : game.pickups) {
                if (p.active && p.drop >= 3) {
                    game.player.x = p.x;
                    game.player.y = p.y;
                }
            }
            return game.collectCount == 2;
        });
        // Both filled slots hold star kinds, which are 3 or higher.
        assertTrue(game.heldItems[0] >= 3 && game.heldItems[1] >= 3);
        // Each key acts once while held, then waits five frames before acting again.
        game.keyPressed(49);
        // Key 49 moves the selection from slot 0 to slot 1.
        Phone.waitFor("the next item is chosen", () -> game.selectedItem != 0);
        game.keyReleased(49);
        assertEquals(1, game.selectedItem);
        int kind = game.heldItems[1];
        // Any grace period must end first, so that graceActive after the item is used shows the
        // item's effect.
        Phone.waitFor("no grace period after a hit", () -> !game.graceActive);
        game.keyPressed(51);
        Phone.waitFor("the item is used", () -> game.collectCount == 1);
        game.keyReleased(51);
        // Stars 3, 4 and 5 start the shield, the dash and the grace period.
        assertTrue(new boolean[] {game.hasShield, game.dashActive, game.graceActive}[kind - 3]);
        // A used item clears its slot.
        assertEquals(0, game.heldItems[1]);
    }
}
