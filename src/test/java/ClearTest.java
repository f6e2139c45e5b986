/*
 * Checks that killing stage 1's boss leads on to stage 2: after registering, the boss is killed at
 * section frame 1530 of level row 0, and stage 2's story dialog must follow.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClearTest {
    @Test
    public void theBossesDeathLeadsToTheResultsAndTheNextStage() {
        final GameScreen game = Phone.start();
        Phone.register(game);
        Phone.newGame(game);
        assertEquals(1, game.stageId);
        Phone.killTheBoss(game, game.levelRows[0], 1530);
        Phone.waitFor("the next stage's story", () -> game.screenState == 3 && game.inStoryDialog);
        assertEquals(2, game.dialogIndex2);
    }
}
