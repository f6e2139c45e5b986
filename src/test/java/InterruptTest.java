/*
 * Checks both ways play is interrupted: another Displayable made current, as an incoming call
 * does, and the runtime's pauseApp. Each must bring the paused state 9 with no track playing.
 * Coming back, by showing the game or by startApp, must land in play with the menu open rather
 * than resuming at once, and music must stay enabled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class InterruptTest {
    @Test
    public void hidingPausesAndShowingOpensThePauseMenu() throws Exception {
        final GameScreen game = Phone.start();
        Phone.newGame(game);
        Phone.waitFor("the stage's music", () -> Phone.music(game) == 1);

        // A call comes in: the phone shows another screen.
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("call"));
        Phone.waitFor("paused", () -> game.screenState == 9);
        assertEquals(-1, Phone.music(game));
        display.setCurrent(game);
        Phone.waitFor("play with the menu open", () -> game.screenState == 3 && game.inMenu);
        // The menu is closed before the second interruption, so the open menu seen afterwards
        // comes from that pause and not from the first.
        Phone.press(game, -7);
        Phone.waitFor("play", () -> !game.inMenu);

        // The phone pauses the program and starts it again.
        MIDletBridge.getMIDletAccess().pauseApp();
        Phone.waitFor("paused", () -> game.screenState == 9);
        assertEquals(-1, Phone.music(game));
        MIDletBridge.getMIDletAccess().startApp();
        Phone.waitFor("play with the menu open", () -> game.screenState == 3 && game.inMenu);
        assertTrue(game.musicEnabled);
    }
}
