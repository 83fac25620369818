import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: creates the Game canvas, shows it and runs its loop while the MIDlet is active.
 */
public class GameMidlet extends MIDlet {

    private Game game;

    protected void startApp() {
        if (game == null) {
            game = new Game();
        }
        Display.getDisplay(this).setCurrent(game);
        game.start();
    }

    protected void pauseApp() {
        game.stop();
    }

    protected void destroyApp(boolean unconditional) {
        if (game != null) {
            game.stop();
        }
    }
}
