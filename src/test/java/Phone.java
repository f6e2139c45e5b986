/*
 * Harness around MicroEmulator's headless launcher: start boots Midlet and finds its GameScreen,
 * and the helpers drive it only through key codes, field writes and polling. The game runs on its
 * own thread, so every helper waits through waitFor, which checks a Condition every 20 ms for up
 * to 60 seconds. On timeout it fails with a snapshot of the screen's state. newGame, register,
 * skipToTheBoss and die chain these steps into the flows the tests share.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts Midlet in MicroEmulator without a window, as the phone's runtime does, and drives it. */
public class Phone {
    public interface Condition {
        boolean holds();
    }

    /**
     * The last screen start found; only waitFor's timeout message reads it, and it is null until
     * the first start.
     */
    private static GameScreen game;

    /** Starts the program once in this JVM, its saves kept in memory, and returns its GameScreen. */
    public static GameScreen start() {
        return start("memory");
    }

    /** Starts the program with the record stores in memory or in files (under user.home). */
    public static GameScreen start(String rms) {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "Midlet"});
        return game = shown(null);
    }

    /** Waits until a GameScreen other than the given one is shown, and returns it. */
    static GameScreen shown(final GameScreen old) {
        // Passing null takes the first GameScreen shown; passing an earlier screen makes the
        // caller wait for a new one.
        waitFor("the game screen is shown", () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            return m != null && Display.getDisplay(m).getCurrent() instanceof GameScreen
                    && Display.getDisplay(m).getCurrent() != old;
        });
        return (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Presses and releases a key once the game takes keys again (no panel sliding or sweeping). */
    public static void press(final GameScreen game, int key) {
        // The six flags are the game's busy states; a key sent while any is set may be lost, so
        // every press waits them out first. Press and release follow each other directly, so each
        // call is one tap.
        waitFor("the game takes keys", () -> !(game.difficultyPanelPending || game.titleMenuPending || game.flagW
                || game.panelClosing || game.pendingSlide || game.sliding));
        game.keyPressed(key);
        game.keyReleased(key);
    }

    /** Moves a menu's cursor down, round its end if need be, to the item. */
    public static void cursorTo(GameScreen game, int item) {
        // The cursor only moves down, relying on the menu's wrap to reach items above it, so the
        // item must be one the open menu has.
        while (game.menuSelection != item) {
            press(game, -2);
        }
    }

    /** Holds a key down for a while, as a player does, then lets it go. */
    public static void hold(GameScreen game, int key, long millis) {
        // Unlike press, this does not wait for the game to take keys; the key stays down for the
        // whole time.
        game.keyPressed(key);
        sleep(millis);
        game.keyReleased(key);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Counts the active slots of a pool. */
    public static int active(Actor[] pool, int slots) {
        // Only the first slots entries are counted, so a caller can count part of a pool.
        int n = 0;
        for (int i = 0; i < slots; i++) {
            if (pool[i].active) {
                n++;
            }
        }
        return n;
    }

    /**
     * Plays the trial, goes back to the title and starts again, which shows the register screen;
     * there the test's own call stands for each of the four paid messages. Ends on the title.
     */
    public static void register(final GameScreen game) {
        newGame(game);
        press(game, -6);
        waitFor("the menu", () -> game.inMenu);
        // The trial is left through the play menu's exit, item 6, so the next new game from the
        // title is the second start, which shows the register screen 101.
        cursorTo(game, 6);
        press(game, -5);
        waitFor("the title's menu", () -> game.screenState == 2 && game.titleMenuOpen);
        press(game, -7);
        waitFor("the bare title", () -> !game.titleMenuOpen);
        press(game, -5);
        waitFor("the difficulty panel", () -> game.difficultyPanelOpen);
        press(game, -5);
        waitFor("the register screen", () -> game.screenState == 101);
        for (int paid = 1; paid <= 4; paid++) {
            pay(game);
        }
        // After four payments the game must be back on the title with level 4.
        waitFor("the title", () -> game.screenState == 2 && game.level == 4);
    }

    /**
     * Skips to the frame where the stage's boss section starts (run() names it per stage), lets
     * the shots kill the boss and leaves the results.
     */
    public static void killTheBoss(final GameScreen game, int[] schedule, int section) {
        skipToTheBoss(game, schedule, section);
        // Health 1 leaves the kill to the next hit from the ship's own shots, so the boss dies as
        // it does in play.
        game.actors[game.bossIndex].health = 1;
        leaveTheResults(game);
    }

    /** Skips to the frame where the stage's boss section starts; returns once the boss shows. */
    public static void skipToTheBoss(final GameScreen game, int[] schedule, int section) {
        waitFor("play", () -> game.screenState == 3 && !game.inStoryDialog);
        int row = 0;
        // Finds the first row whose frame is at or past the section, so no spawn before the boss
        // is replayed; with schedule 100, 1500, 1530 and section 1530, row becomes 2. The schedule
        // must hold such a row, or the index runs past its end.
        while (schedule[row] < section) {
            row++;
        }
        game.spawnRow = row;
        // Set five frames early, so the game reaches the section by counting frames itself.
        game.stageFrame = section - 5;
        waitFor("the boss shows, with its music", () -> game.barVisible && music(game) == 2);
    }

    /** Waits for the boss to die and for the results, then leaves them. */
    public static void leaveTheResults(final GameScreen game) {
        waitFor("the boss dies", () -> !game.barVisible);
        waitFor("the results, with their music", () -> game.screenState == 4 && music(game) == 3);
        // The results can be left only once resultsStep passes 10.
        waitFor("the results can be left", () -> game.resultsStep > 10);
        // Held rather than tapped, so the key stays down for 300 ms.
        hold(game, -6, 300);
    }

    /** With its energy gone, the ship flies into enemy shots and enemies until a hit kills it. */
    public static void die(final GameScreen game) {
        game.player.energy = 0;
        waitFor("the ship dies", () -> {
            // Each poll moves the ship onto the first live enemy shot, or, with none, onto the
            // first live slot among the first 24 actors. It reports true only once the player is
            // dying.
            for (Actor a : game.enemies) {
                if (a.active && !a.dying && !game.player.dying) {
                    game.player.x = a.x;
                    game.player.y = a.y;
                    return false;
                }
            }
            for (int i = 0; i < 24 && !game.player.dying; i++) {
                if (game.actors[i].active && !game.actors[i].dying) {
                    game.player.x = game.actors[i].x;
                    game.player.y = game.actors[i].y;
                    break;
                }
            }
            return game.player.dying;
        });
        waitFor("game over, with its music", () -> game.gameOver && music(game) == 4);
    }

    /** Stands for one paid message: the screen counts it when it is next drawn. */
    public static void pay(final GameScreen game) {
        // confirmState is static: the next paint counts a payment and sets it to no, which is what
        // the wait watches for.
        GameScreen.confirmState = "yes";
        game.repaint();
        waitFor("the payment is counted", () -> "no".equals(GameScreen.confirmState));
    }

    /** Reads a field the game keeps private. */
    public static int intField(GameScreen game, String name) {
        try {
            java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
            // Opens private fields such as scrollIndex and currentMusicId; a wrong name fails the
            // test with an AssertionError.
            f.setAccessible(true);
            return f.getInt(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The track playing: 0 title, 1 stage, 2 boss, 3 clear, 4 death; -1 none. */
    public static int music(GameScreen game) {
        return intField(game, "currentMusicId");
    }

    /** From the title, picks the difficulty and starts a new game; returns once play shows. */
    public static void newGame(final GameScreen game) {
        waitFor("the title screen", () -> game.screenState == 2);
        // The first -5 opens the difficulty panel and the second takes the entry it starts on.
        press(game, -5);
        waitFor("the difficulty panel", () -> game.difficultyPanelOpen);
        press(game, -5);
        skipStory(game);
    }

    /** Skips the stage's story with the right soft key; returns once play shows. */
    public static void skipStory(final GameScreen game) {
        // The story's panel slides in first (slideX reaches 0); a key before that may be lost.
        waitFor("the story of the stage", () -> game.screenState == 3 && game.inStoryDialog && game.slideX == 0
                && !game.sliding);
        press(game, -7);
        waitFor("play", () -> game.screenState == 3 && !game.inStoryDialog && !game.panelClosing);
    }

    /** Reads a record of a record store, as the game saved it. */
    public static byte[] record(String store, int id) throws Exception {
        // With false the store must already exist, or RecordStoreNotFoundException is thrown;
        // record ids start at 1.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(id);
        } finally {
            // Closed in finally, so a failed read does not leave the store open.
            rs.closeRecordStore();
        }
    }

    public static void waitFor(String what, Condition c) {
        // The deadline counts from the first check. The condition is tested before each sleep, so
        // one that already holds returns at once.
        long end = System.currentTimeMillis() + 60000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what + (game == null ? ""
                        : "; screen " + game.screenState + ", story " + game.inStoryDialog + ", menu " + game.inMenu
                        + ", panel " + game.panelClosing + ", sliding " + game.sliding + ", active " + game.titleMenuOpen));
            }
            sleep(20);
        }
    }
}
