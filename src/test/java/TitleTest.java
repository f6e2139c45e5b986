/*
 * Goes from the title into the first game. Key -7 opens the difficulty panel, -5 picks a
 * difficulty, and play starts in the stage's story dialog. In that dialog -6 does nothing and -7
 * closes it. The soft-key codes on the title and the panel are checked, along with the trial
 * settings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {
    @Test
    public void fireOpensTheDifficultyPanelAndChoosingPlaysTheTrialStage() {
        final GameScreen game = Phone.start();
        // The soft keys read "menu" on the left and "start" on the right.
        Phone.waitFor("the title's soft keys", () -> game.screenState == 2 && GameScreen.leftSoftKey == 4);
        assertEquals(3, GameScreen.rightSoftKey);

        Phone.press(game, -7);
        Phone.waitFor("the difficulty panel", () -> game.difficultyPanelOpen && game.titleMenuOpen);
        // With the panel open, the left soft key changes to code 2.
        assertEquals(2, GameScreen.leftSoftKey);
        Phone.press(game, -5);
        Phone.waitFor("the stage's story", () -> game.screenState == 3 && game.inStoryDialog);
        // Unregistered, the first game is the trial of the last stage.
        assertEquals(5, game.dialogIndex2);
        assertEquals(6, game.stageId);
        assertEquals(1, game.retryCount);
        // Key -6 leaves the story dialog open.
        Phone.press(game, -6);
        assertTrue(game.inStoryDialog);
        Phone.press(game, -7);
        Phone.waitFor("play", () -> !game.inStoryDialog);
    }
}
