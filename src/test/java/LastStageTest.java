import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

public class LastStageTest {
    @Test
    public void afterTheLastStageTheHighScoreIsSavedAndTheTitleShows() throws Exception {
        final GameScreen game = Phone.start();
        Phone.newGame(game);
        int[] schedule = new int[187];
        for (int i = 0; i < schedule.length; i++) {
            schedule[i] = game.stageCodes[2][i];
        }
        Phone.killTheBoss(game, schedule, 2007);
        Phone.waitFor("the title", () -> game.screenState == 2);
        assertTrue(game.highScores[0] > 0);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.record("dragon1", 2)));
        assertEquals(game.highScores[0], saved.readInt());
    }
}
