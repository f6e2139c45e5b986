import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClearTest {
    static GameScreen game;

    /** Brings on the stage's boss row at its frame, lets the shots kill it, and waits for the results. */
    static void killTheBoss(int bossRow, int bossFrame) {
        Phone.waitFor("play", () -> game.screenState == 3 && !game.hudHidden);
        game.nextScreen = bossRow;
        game.randomSeed = bossFrame - 5;
        Phone.waitFor("the boss shows", () -> game.barVisible);
        game.actors[game.actorIndex].health = 1;
        Phone.waitFor("the boss dies", () -> !game.barVisible);
        Phone.waitFor("the results", () -> game.screenState == 4);
        Phone.waitFor("the results can be left", () -> game.attempt > 10);
        Phone.hold(game, -6, 300);
    }

    @Test
    public void theBossesDeathLeadsToTheResultsAndTheNextStage() {
        game = Phone.start();
        Phone.register(game);
        Phone.newGame(game);
        assertEquals(1, game.stage2);
        // Row 139 of Move1.dat is the boss.
        killTheBoss(139, game.levelRows[0][139]);
        Phone.waitFor("the next stage's story", () -> game.screenState == 3 && game.hudHidden);
        assertEquals(2, game.dialogIndex2);
    }
}
