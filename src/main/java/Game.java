import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the game loop: every tick updates the main menu (state 0) or the
 * GameScreen (any other state), then paints the side that state now shows.
 */
final class Game extends Canvas implements Runnable {

    static final int TICK_MILLIS = 50;
    /**
     * Keys pressed and not yet read by a tick: a digit n sets 1 << n, UP 0x400, DOWN 0x800, LEFT
     * 0x1000, RIGHT 0x2000, FIRE 0x4000 and a soft key 0x10000.
     */
    static int keyState;
    /**
     * Set once the loading screen has loaded every asset.
     */
    static boolean inGame;
    static int state;
    static ScoreStore scores = new ScoreStore();
    GameMenu menu;
    GameScreen gameScreen;
    private volatile Thread loop;

    Game() {
        setFullScreenMode(true);
        menu = new GameMenu();
        gameScreen = new GameScreen(this);
        Ship.gameScreen = gameScreen;
    }

    void start() {
        loop = new Thread(this);
        loop.start();
    }

    void stop() {
        loop = null;
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            long started = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            long wait = TICK_MILLIS - (System.currentTimeMillis() - started);
            try {
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /**
     * One update; each key read in it is then cleared, so a press acts once.
     */
    void tick() {
        int keys = keyState;
        if (state == 0) {
            menu.update();
        } else {
            gameScreen.update();
        }
        keyState &= ~keys;
    }

    protected void paint(Graphics g) {
        // GameScreen draws 176x208; the rest of the screen stays black.
        g.setColor(0);
        g.fillRect(0, 208, getWidth(), getHeight() - 208);
        if (state == 0) {
            menu.paint(g);
        } else {
            gameScreen.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            keyState |= 1 << (keyCode - KEY_NUM0);
            return;
        }
        // the soft keys' codes on the emulator's default device
        if (keyCode == -6 || keyCode == -7) {
            keyState |= 0x10000;
            return;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                keyState |= 0x400;
                break;
            case DOWN:
                keyState |= 0x800;
                break;
            case LEFT:
                keyState |= 0x1000;
                break;
            case RIGHT:
                keyState |= 0x2000;
                break;
            case FIRE:
                keyState |= 0x4000;
                break;
            default:
                break;
        }
    }
}
