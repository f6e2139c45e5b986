/*
 * Entry point under MIDP: startApp builds the single GameScreen on its first call only, so a start
 * after pauseApp resumes the same game. It makes the screen current when another is shown and
 * calls onStart on every start. pauseApp hands the pause to the screen's hideNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the phone's MIDP runtime starts. It creates the one GameScreen, shows it and starts
 * the game thread through onStart.
 */
public class Midlet extends MIDlet {
    private GameScreen screen = null;

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen(this);
        }
        // Setting the screen that is already shown would hide it again, which pauses the game.
        Display display = Display.getDisplay(this);
        if (display.getCurrent() != screen) {
            display.setCurrent(screen);
        }
        screen.onStart();
    }

    /** Paused by the phone, the game stops its music and pauses as when it is hidden. */
    protected void pauseApp() {
        screen.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
    }
}
