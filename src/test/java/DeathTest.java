/*
 * Checks the game-over path: after the ship dies the best score must equal the player's score and
 * be the first int of record 2 in dragon1. The menu then opens with its cursor on restart, and
 * moving up wraps straight to exit because continue is left out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

public class DeathTest {
    @Test
    public void dyingShowsGameOverSavesTheHighScoreAndOpensTheMenu() throws Exception {
        final GameScreen game = Phone.start();
        Phone.newGame(game);
        Phone.die(game);
        assertEquals(game.player.score, game.highScores[0]);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.record("dragon1", 2)));
        assertEquals(game.highScores[0], saved.readInt());

        Phone.press(game, -6);
        Phone.waitFor("the menu", () -> game.inMenu);
        // Without "continue", the cursor wraps between restart (1) and exit (6).
        assertEquals(1, game.menuSelection);
        Phone.press(game, -1);
        assertEquals(6, game.menuSelection);
        assertTrue(game.player.dying);
    }
}
