/*
 * Boots the game and checks that it reaches the title screen, state 2, with the first background
 * image loaded.
 */
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootsToTheTitleScreenWithItsArt() {
        final GameScreen game = Phone.start();
        Phone.waitFor("the title screen shows", new Phone.Condition() {
            public boolean holds() {
                return game.screenState == 2;
            }
        });
        assertNotNull(GameScreen.backgrounds[0]);
    }
}
