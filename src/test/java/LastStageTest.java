/*
 * Plays the last stage's boss fight with the ship's own shots; the test only steers it under its
 * targets. It uses the first 187 entries of stageCodes[2] as the spawn schedule and skips to
 * section frame 2007. One type-55 guard must fall, then an enemy that later takes the guard's
 * slot, without the boss dying. The other guards and the boss follow, then the title must return
 * with the high score saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

public class LastStageTest {
    @Test
    public void theGuardsAndTheBossFallToTheShotsThenTheHighScoreIsSavedAndTheTitleShows() throws Exception {
        final GameScreen game = Phone.start();
        Phone.newGame(game);
        int[] schedule = new int[187];
        for (int i = 0; i < schedule.length; i++) {
            schedule[i] = game.stageCodes[2][i];
        }
        Phone.skipToTheBoss(game, schedule, 2007);
        // The slot object itself is kept, so the later checks follow the boss whatever happens to
        // the other slots.
        final Actor boss = game.actors[game.bossIndex];
        // The ship flies under a guard until its shots bring one down.
        final Actor[] fallen = new Actor[1];
        Phone.waitFor("a guard falls", () -> {
            for (Actor a : game.actors) {
                if (a.active && a.type == 55) {
                    if (a.dying) {
                        fallen[0] = a;
                        return true;
                    }
                    game.player.x = a.x;
                }
            }
            return false;
        });
        // The escort rows that replay take the freed slot; an enemy shot down there is no boss.
        final Actor slot = fallen[0];
        Phone.waitFor("an enemy in the guard's slot falls", () -> {
            if (slot.active && slot.type != 55) {
                game.player.x = slot.x;
            }
            return slot.active && slot.type != 55 && slot.dying;
        });
        // Losing a guard and an escort must not end the fight: the boss is still alive and its bar
        // still shown.
        assertTrue(boss.active && !boss.dying && game.barVisible);
        Phone.waitFor("the other guard falls", () -> {
            for (Actor a : game.actors) {
                if (a.active && !a.dying && a.type == 55) {
                    game.player.x = a.x;
                    return false;
                }
            }
            return true;
        });
        Phone.waitFor("the boss falls", () -> {
            game.player.x = boss.x;
            game.player.y = boss.y + 50;
            return !game.barVisible;
        });
        Phone.leaveTheResults(game);
        Phone.waitFor("the title", () -> game.screenState == 2);
        assertTrue(game.highScores[0] > 0);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.record("dragon1", 2)));
        assertEquals(game.highScores[0], saved.readInt());
    }
}
