import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title's main menu: new game 1, load 2, help 3, high scores 4, sound 5, about 6, exit 7. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    static GameScreen game;

    @BeforeClass
    public static void start() {
        game = Phone.start();
        Phone.waitFor("the title screen", () -> game.screenState == 2);
        Phone.press(game, -6);
        Phone.waitFor("the main menu", () -> game.titleMenuOpen);
    }

    static void choose(int item) {
        Phone.waitFor("the main menu", () -> game.screenState == 2 && game.titleMenuOpen);
        Phone.cursorTo(game, item);
        Phone.press(game, -5);
    }

    @Test
    public void aCursorWrapsBothWays() {
        Phone.waitFor("the main menu", () -> game.titleMenuOpen);
        Phone.cursorTo(game, 1);
        Phone.press(game, -1);
        assertEquals(7, game.menuSelection);
        Phone.press(game, -2);
        assertEquals(1, game.menuSelection);
    }

    @Test
    public void bHelpShowsTheTextAndScrolls() throws Exception {
        choose(3);
        Phone.waitFor("the help screen", () -> game.screenState == 6);
        assertEquals(Res.getString(0).substring(0, 4), game.helpTextLines[0]);
        Phone.press(game, -2);
        // scrollIndex is private and read through Phone.intField; any value above 0 shows that the
        // down key scrolled the text.
        assertTrue(Phone.intField(game, "scrollIndex") > 0);
        Phone.press(game, -7);
        Phone.waitFor("back on the menu", () -> game.screenState == 2);
    }

    @Test
    public void cHighScoresAndAboutGoBack() {
        choose(4);
        Phone.waitFor("the high scores", () -> game.screenState == 8);
        Phone.press(game, -7);
        Phone.waitFor("back on the menu", () -> game.screenState == 2);
        choose(6);
        Phone.waitFor("the about screen", () -> game.screenState == 7);
        Phone.press(game, -7);
        Phone.waitFor("back on the menu", () -> game.screenState == 2);
    }

    @Test
    public void dSoundIsSwitchedAndSaved() throws Exception {
        // Read first so the test passes whichever sound setting the shared game had; the flag must
        // flip both in settings[1] and in byte 1 of record 1 in dragon1.
        byte before = game.settings[1];
        choose(5);
        Phone.waitFor("the sound panel", () -> game.inSoundMenu);
        Phone.press(game, -5);
        Phone.press(game, -7);
        assertFalse(game.inSoundMenu);
        // The record is read right after the panel closes, so the game must have saved by then.
        assertEquals(1 - before, game.settings[1]);
        assertEquals(1 - before, Phone.record("dragon1", 1)[1]);
    }

    @Test
    public void eLoadAsksTheDifficultyThenListsTheStages() {
        choose(2);
        Phone.waitFor("the difficulty", () -> game.loadDifficultyPanelOpen);
        // Down once moves the difficulty choice to the second entry, which must be stored as
        // settings[2] equal to 1.
        Phone.press(game, -2);
        Phone.press(game, -5);
        Phone.waitFor("the stage list", () -> game.activateSlot);
        assertEquals(1, game.settings[2]);
        Phone.press(game, -7);
        Phone.waitFor("the main menu", () -> !game.activateSlot);
    }

    @Test
    public void fRightSoftKeyClosesTheMenu() {
        Phone.waitFor("the main menu", () -> game.titleMenuOpen);
        Phone.press(game, -7);
        Phone.waitFor("the bare title", () -> !game.titleMenuOpen);
        Phone.press(game, -6);
        Phone.waitFor("the main menu", () -> game.titleMenuOpen);
    }

    @Test
    public void zExitEndsTheProgram() {
        choose(7);
        // Either outcome passes: the emulator may drop the MIDlet altogether, or the screen may
        // only reach the paused state 9.
        Phone.waitFor("the program ends", () -> org.microemu.MIDletBridge.getCurrentMIDlet() == null
                || game.screenState == 9);
    }
}
