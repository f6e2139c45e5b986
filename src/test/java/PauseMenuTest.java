/*
 * Walks the in-play menu on one shared game. The tests run in name order, each ending back in
 * play, and zExit, which leaves for the title, runs last. open waits for play with the menu shut,
 * opens it with -6 and moves the cursor to the item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu in play: continue 0, restart 1, load 2, help 3, records 4, options 5, exit 6. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {
    static GameScreen game;

    @BeforeClass
    public static void start() {
        game = Phone.start();
        Phone.newGame(game);
    }

    static void open(int item) {
        Phone.waitFor("play", () -> game.screenState == 3 && !game.inMenu);
        Phone.press(game, -6);
        Phone.waitFor("the menu", () -> game.inMenu);
        Phone.cursorTo(game, item);
    }

    @Test
    public void aRightSoftKeyAndContinueCloseIt() {
        open(0);
        Phone.press(game, -7);
        Phone.waitFor("play", () -> !game.inMenu);
        open(0);
        Phone.press(game, -5);
        Phone.waitFor("play", () -> !game.inMenu);
    }

    @Test
    public void bHelpAndRecordsGoBackToPlay() {
        open(3);
        Phone.press(game, -5);
        Phone.waitFor("the help screen", () -> game.screenState == 6);
        Phone.press(game, -7);
        Phone.waitFor("back", () -> game.screenState == 3);
        // Leaving help returns to play with the menu still open, so another -7 closes it before
        // open runs again.
        Phone.press(game, -7);
        open(4);
        Phone.press(game, -5);
        Phone.waitFor("the records", () -> game.screenState == 8);
        Phone.press(game, -7);
        Phone.waitFor("back", () -> game.screenState == 3);
        Phone.press(game, -7);
        Phone.waitFor("play", () -> !game.inMenu);
    }

    @Test
    public void cOptionsAndLoadOpenTheirPanels() {
        open(5);
        Phone.press(game, -5);
        Phone.waitFor("the sound panel", () -> game.inSoundMenu);
        Phone.press(game, -7);
        assertFalse(game.inSoundMenu);
        // The cursor wraps between exit (6) and continue (0).
        Phone.press(game, -2);
        Phone.press(game, -2);
        assertEquals(0, game.menuSelection);
        Phone.press(game, -1);
        assertEquals(6, game.menuSelection);
        Phone.cursorTo(game, 2);
        Phone.press(game, -5);
        Phone.waitFor("the difficulty of the load list", () -> game.loadDifficultyPanelOpen);
        // Confirming the first difficulty opens the stage list while the menu stays open under it.
        Phone.press(game, -5);
        Phone.waitFor("the stage list", () -> game.activateSlot);
        assertTrue(game.inMenu);
        // The first -7 closes the stage list and the second the menu; one press alone would leave
        // play paused.
        Phone.press(game, -7);
        Phone.press(game, -7);
        Phone.waitFor("play", () -> !game.inMenu);
    }

    @Test
    public void zExitGoesToTheTitle() {
        open(6);
        Phone.press(game, -5);
        // Exit goes to the title with its main menu already open, not to the bare title.
        Phone.waitFor("the title's menu", () -> game.screenState == 2 && game.titleMenuOpen);
    }
}
