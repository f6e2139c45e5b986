/*
 * Checks that the track follows the screen and the sound setting: music 0 on the title, 1 in play,
 * none while the play menu is open. After options turn sound off, nothing must play once play
 * resumes. The one-second sleep gives the game time to start a track, since a bare wait for -1
 * would pass at once.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MusicTest {
    @Test
    public void eachScreenPlaysItsTrackWhileSoundIsOn() throws Exception {
        final GameScreen game = Phone.start();
        Phone.waitFor("the title's music", () -> Phone.music(game) == 0);
        Phone.newGame(game);
        Phone.waitFor("the stage's music", () -> Phone.music(game) == 1);
        Phone.press(game, -6);
        Phone.waitFor("silence while the menu is open", () -> Phone.music(game) == -1);

        // Options switch the sound off; closing the menu then plays nothing.
        Phone.cursorTo(game, 5);
        Phone.press(game, -5);
        Phone.waitFor("the sound panel", () -> game.inSoundMenu);
        Phone.press(game, -5);
        Phone.press(game, -7);
        assertEquals(0, game.settings[1]);
        Phone.press(game, -7);
        Phone.waitFor("play", () -> !game.inMenu);
        Phone.sleep(1000);
        assertEquals(-1, Phone.music(game));
    }
}
