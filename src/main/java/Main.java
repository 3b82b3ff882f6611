/*
 * Serves as the MIDlet entry point: the constructor publishes itself in instance and builds the
 * Game. pauseApp only marks Game paused, destroyApp calls Game.shutdown(0) and clears
 * Game.running, and startApp does nothing.
 */
import javax.microedition.midlet.MIDlet;

public class Main
extends MIDlet {
    private Game game;
    public static Main instance;

    public Main() {
        instance = this;
        this.game = new Game(this);
    }

    protected void destroyApp(boolean unconditional) {
        Game.shutdown(0);
        Game.running = false;
    }

    protected void pauseApp() {
        if (this.game != null) {
            Game.paused = true;
        }
    }

    protected void startApp() {
    }
}
