import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

public class LastStageTest {
    @Test
    public void afterTheLastStageTheHighScoreIsSavedAndTheTitleShows() throws Exception {
        ClearTest.game = Phone.start();
        final GameScreen game = ClearTest.game;
        Phone.newGame(game);
        // Row 172 of Move6.dat is the boss.
        ClearTest.killTheBoss(172, game.stageCodes[2][172]);
        Phone.waitFor("the title", () -> game.screenState == 2);
        assertTrue(game.highScores[0] > 0);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.record("dragon1", 2)));
        assertEquals(game.highScores[0], saved.readInt());
    }
}
