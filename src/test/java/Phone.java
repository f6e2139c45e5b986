import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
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

    public static void waitFor(String what, Condition c) {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
