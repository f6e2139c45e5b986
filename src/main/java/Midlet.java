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
        Display.getDisplay(this).setCurrent(screen);
        screen.onStart();
    }

    protected void pauseApp() {
        screen.pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
    }
}
