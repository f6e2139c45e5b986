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

    /** Starts the program once in this JVM and returns its GameScreen. */
    public static GameScreen start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
        waitFor("the game screen is shown", new Condition() {
            public boolean holds() {
                MIDlet m = MIDletBridge.getCurrentMIDlet();
                return m != null && Display.getDisplay(m).getCurrent() instanceof GameScreen;
            }
        });
        return (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Presses and releases a key once the game takes keys again (no panel sliding or sweeping). */
    public static void press(final GameScreen game, int key) {
        waitFor("the game takes keys", () -> !(game.optionsPending || game.endAnim || game.flagW
                || game.showPanel || game.pendingSlide || game.sliding));
        game.keyPressed(key);
        game.keyReleased(key);
    }

    /** Holds a key down for a while, as a player does, then lets it go. */
    public static void hold(GameScreen game, int key, long millis) {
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
        while (game.direction != 6) {
            press(game, -1);
        }
        press(game, -5);
        waitFor("the title's menu", () -> game.screenState == 2 && game.active);
        press(game, -7);
        waitFor("the bare title", () -> !game.active);
        press(game, -5);
        waitFor("the difficulty panel", () -> game.exitFlag2);
        press(game, -5);
        waitFor("the register screen", () -> game.screenState == 101);
        for (int paid = 1; paid <= 4; paid++) {
            pay(game);
        }
        waitFor("the title", () -> game.screenState == 2 && game.level == 4);
    }

    /** Stands for one paid message: the screen counts it when it is next drawn. */
    public static void pay(final GameScreen game) {
        GameScreen.confirmState = "yes";
        game.repaint();
        waitFor("the payment is counted", () -> "no".equals(GameScreen.confirmState));
    }

    /** Reads a field the game keeps private. */
    public static int intField(GameScreen game, String name) {
        try {
            java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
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
        press(game, -5);
        waitFor("the difficulty panel", () -> game.exitFlag2);
        press(game, -5);
        waitFor("the story of the stage", () -> game.screenState == 3 && game.hudHidden);
        press(game, -7);
        waitFor("play", () -> game.screenState == 3 && !game.hudHidden && !game.showPanel);
    }

    /** Reads a record of a record store, as the game saved it. */
    public static byte[] record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    public static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 60000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            sleep(20);
        }
    }
}
