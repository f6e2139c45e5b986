/*
 * Follows registration end to end: the second game start, here the play menu's restart, must show
 * the register screen 101. Key 53 there brings the first alert, then the second, then the game
 * again, with NetworkTask.status still yes. One payment through Phone.pay must raise the level to
 * 1, in the game and in record 1 of dragon1zz. Three more on the next start must finish
 * registration on the title with level 4 saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class RegisterTest {
    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static void showsAlert(final String title) {
        Phone.waitFor("the alert " + title, () -> current() instanceof Alert
                && title.equals(((Alert) current()).getTitle()));
    }

    /** The stand-in fails every send: the failure alert shows once, then the game again. */
    static void failsOnce(final GameScreen game) {
        showsAlert("\u53d1\u9001\u6ca1\u6210\u529f\uff01");
        Phone.waitFor("back on the game", () -> current() == game);
        assertEquals("yes", NetworkTask.status);
        // Gives a repeated alert time to appear before the game is checked as current again.
        Phone.sleep(1500);
        assertSame(game, current());
    }

    @Test
    public void theSecondGameAsksToRegisterAndCountsEachPayment() throws Exception {
        final GameScreen game = Phone.start();
        Phone.newGame(game);
        // Restart from the menu in play is the second start.
        Phone.press(game, -6);
        Phone.waitFor("the menu", () -> game.inMenu);
        // Down once from continue, item 0, moves to restart, item 1, the second start.
        Phone.press(game, -2);
        Phone.press(game, -5);
        Phone.waitFor("the difficulty panel", () -> game.difficultyPanelOpen);
        Phone.press(game, -5);
        Phone.waitFor("the register screen", () -> game.screenState == 101);

        Phone.press(game, 53);
        showsAlert("\u53d1\u9001\u4e2d\uff01");
        failsOnce(game);
        Phone.pay(game);
        assertEquals(1, game.level);
        assertEquals(1, readLevel());
        Phone.press(game, -7);
        Phone.waitFor("the title's menu", () -> game.screenState == 2 && game.titleMenuOpen);

        // Item 1 of the title's menu is new game; a new game is what brings the register screen
        // back.
        Phone.cursorTo(game, 1);
        Phone.press(game, -5);
        Phone.waitFor("the difficulty panel", () -> game.difficultyPanelOpen);
        Phone.press(game, -5);
        Phone.waitFor("the register screen again", () -> game.screenState == 101);
        Phone.pay(game);
        Phone.pay(game);
        Phone.pay(game);
        Phone.waitFor("registered, on the title", () -> game.screenState == 2);
        assertEquals(4, readLevel());
    }

    static int readLevel() throws Exception {
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.record("dragon1zz", 1)));
        // Record 1 holds two ints; the first is skipped, and the second is the saved registration
        // level.
        saved.readInt();
        return saved.readInt();
    }
}
