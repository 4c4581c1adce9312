import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * the main application
 */
public class msmiiplay extends MIDlet
{
    public static GameCanvas game = null;
    public static Display display;
    public static boolean initialized = false;


    public msmiiplay()
    {
        initialized = false;
    }

    /**
     * startApp runs again after every resume, so the GameCanvas is built only once and later calls just
     * restart it.
     */
    public final void startApp() throws MIDletStateChangeException
    {
        if (game == null)
        {
            display = Display.getDisplay(this);

            game = new GameCanvas(this);
        }
        game.resumeGameLoop();
    }

    public final void pauseApp()
    {
        GameCanvas.GAME_PAUSED = true;
    }

    /**
     * Shutdown happens only if a game was created; the MIDlet then reports itself destroyed either
     * way.
     */
    public final void destroyApp(boolean unconditional)
    {
        if (game != null)
        {
            GameCanvas.releaseResources();

            game = null;
        }
        notifyDestroyed();
    }
}
