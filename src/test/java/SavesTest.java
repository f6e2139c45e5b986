/*
 * Checks what survives a real process restart. With record stores kept as files under a fresh
 * temporary user.home, the first run registers, clears stage 1 carrying two items, dies for a high
 * score, turns sound off and exits. A second JVM runs main on the same files and must find sound
 * off, settings[0] at 2, the same best score and level 4. Its stage-2 save must bring back the
 * items; the exit code carries the result to the parent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class SavesTest {
    @Test
    public void settingsStageSavesAndHighScoresSurviveARestart() throws Exception {
        // Set before start, so the file stores begin empty and nothing from an earlier run is
        // read.
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        GameScreen game = Phone.start("file");
        Phone.register(game);
        Phone.newGame(game);
        // Two items are carried into the next stage's save.
        game.heldItems[0] = 4;
        game.collectCount = 1;
        Phone.killTheBoss(game, game.levelRows[0], 1530);
        final GameScreen first = game;
        Phone.skipStory(game);
        Phone.die(game);
        int best = game.highScores[0];
        assertTrue(best > 0);
        // Game over: the menu's exit leads to the title, where sound is switched off, then the
        // program is left.
        Phone.press(game, -6);
        Phone.waitFor("the menu", () -> first.inMenu);
        Phone.cursorTo(game, 6);
        Phone.press(game, -5);
        Phone.waitFor("the title's menu", () -> first.screenState == 2 && first.titleMenuOpen);
        Phone.cursorTo(game, 5);
        Phone.press(game, -5);
        Phone.press(game, -5);
        Phone.press(game, -7);
        assertEquals(0, game.settings[1]);
        // From sound, item 5, two downs reach exit, item 7, which ends the first run.
        Phone.press(game, -2);
        Phone.press(game, -2);
        Phone.press(game, -5);

        // The program is started again in a new process on the same record store files.
        File log = new File(System.getProperty("user.home"), "restart.log");
        // The child runs this class's main with the same classpath and user.home. Its output goes
        // to restart.log, whose text becomes the failure message if it exits with anything but 0.
        Process restarted = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
                "-Duser.home=" + System.getProperty("user.home"), "SavesTest", String.valueOf(best))
                .redirectErrorStream(true).redirectOutput(log).start();
        // A child still running after two minutes fails here instead of hanging the build.
        assertTrue(restarted.waitFor(120, TimeUnit.SECONDS));
        assertEquals(new String(Files.readAllBytes(log.toPath()), "UTF-8"), 0, restarted.exitValue());
    }

    /** The restarted program: the settings, the high score and the stage save are back. */
    public static void main(String[] args) {
        // Starts as failure: only reaching the end of the checks sets 0, and any Throwable,
        // assertion errors included, is printed to the log.
        int status = 1;
        try {
            int best = Integer.parseInt(args[0]);
            final GameScreen again = Phone.start("file");
            Phone.waitFor("the title", () -> again.screenState == 2);
            assertEquals(0, again.settings[1]);
            assertEquals(2, again.settings[0]);
            assertEquals(best, again.highScores[0]);
            assertEquals(4, again.level);
            // The load menu lists the two stages and starts the second from its save.
            Phone.press(again, -6);
            Phone.waitFor("the main menu", () -> again.titleMenuOpen);
            Phone.cursorTo(again, 2);
            Phone.press(again, -5);
            Phone.waitFor("the difficulty", () -> again.loadDifficultyPanelOpen);
            Phone.press(again, -5);
            Phone.waitFor("the stage list", () -> again.activateSlot);
            // Down once from the first stage selects the second, stageChoice 1.
            Phone.press(again, -2);
            assertEquals(1, again.stageChoice);
            Phone.press(again, -5);
            Phone.waitFor("the second stage", () -> again.screenState == 3 && again.dialogIndex2 == 2);
            assertEquals(4, again.heldItems[0]);
            assertEquals(1, again.collectCount);
            status = 0;
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
        // The exit code is the only result the parent test reads.
        System.exit(status);
    }
}
