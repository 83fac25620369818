import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Runs the game on MicroEmulator's headless device and plays it as its loop does: keys, then one
 * tick and one paint.
 */
public abstract class GameTestSupport {

    static final int UP = 0x400;
    static final int DOWN = 0x800;
    static final int LEFT = 0x1000;
    static final int RIGHT = 0x2000;
    static final int FIRE = 0x4000;
    static final int SOFT = 0x10000;

    static Image screen;
    Game game;
    GameScreen gs;

    @BeforeClass
    public static void startDevice() {
        if (screen == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[]{"--rms", "memory"});
            screen = Image.createImage(176, 220);
        }
    }

    @Before
    public void newGame() {
        Game.state = 0;
        Game.inGame = false;
        Game.keyState = 0;
        GameMenu.unlockedLevel = 0;
        GameScreen.transitionPending = false;
        game = new Game();
        gs = game.gameScreen;
    }

    static int key(int digit) {
        return 1 << digit;
    }

    void press(int keys) {
        Game.keyState = keys;
        game.tick();
        game.paint(screen.getGraphics());
    }

    void run(int ticks) {
        for (int i = 0; i < ticks; i++) {
            press(0);
        }
    }

    /** Plays ticks with no key until the condition holds; fails if it does not within 600. */
    void runUntil(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            press(0);
        }
        assertTrue(done.getAsBoolean());
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** From the main menu through loading (and the level select) to the open battle. */
    void startBattle() {
        press(FIRE);
        for (int i = 0; i < 400 && gs.screen != 2; i++) {
            press(gs.screen == 1 ? FIRE : 0);
        }
        run(15);
        press(FIRE);
        assertEquals(3, gs.screen);
    }

    /** Moves each ship still to deploy down the board until it fits, and locks it. */
    void lockFleet() {
        for (int s = 0; s < 6 && gs.phase == 0; s++) {
            Ship ship = (Ship) gs.playerShips.elementAt(gs.placementIndex);
            for (int i = 0; i < 16 && !ship.moved; i++) {
                press(DOWN);
            }
            assertTrue("ship " + gs.placementIndex + " fits", ship.moved);
            press(FIRE);
        }
    }

    /** Waits for "YOUR TURN" and answers it, so the player can fire. */
    void openFirstTurn() {
        runUntil(() -> gs.turnBanner && !gs.stripeAnimating);
        press(FIRE);
        assertTrue(gs.showTarget);
    }

    void deployFleet() {
        lockFleet();
        openFirstTurn();
    }

    /** Misses on the enemy board, handing the turn to the enemy. */
    void miss() {
        int[] water = (int[]) cellsMarked(GameScreen.enemyCellMap, 0).elementAt(0);
        fireAt(water[0], water[1]);
        assertEquals(0, gs.turn);
    }

    /** Presses the cursor keys along a shortest path over the board to the cell. */
    void aimAt(int row, int col) {
        for (int step = 0; step < 40; step++) {
            int r = GameScreen.cursorRow;
            int c = GameScreen.cursorCol;
            if (r == row && c == col) {
                return;
            }
            int[][] first = new int[17][6];
            Vector queue = new Vector();
            first[row][col] = -1;
            queue.addElement(new int[]{row, col});
            // search back from the target; first holds the key that leads from a cell towards it
            while (!queue.isEmpty() && first[r][c] == 0) {
                int[] at = (int[]) queue.elementAt(0);
                queue.removeElementAt(0);
                int odd = at[0] % 2;
                int[][] from = {{at[0] + 1, at[1] + odd, UP}, {at[0] + 1, at[1] - 1 + odd, RIGHT},
                        {at[0] - 1, at[1] + odd, LEFT}, {at[0] - 1, at[1] - 1 + odd, DOWN}};
                for (int k = 0; k < 4; k++) {
                    int fr = from[k][0];
                    int fc = from[k][1];
                    if (fr >= 0 && fr < 17 && fc >= 0 && fc < GameScreen.cellMap[fr].length
                            && GameScreen.cellMap[fr][fc] != -1 && first[fr][fc] == 0) {
                        first[fr][fc] = from[k][2];
                        queue.addElement(new int[]{fr, fc});
                    }
                }
            }
            press(first[r][c]);
        }
        assertEquals(row, GameScreen.cursorRow);
        assertEquals(col, GameScreen.cursorCol);
    }

    /** Fires at the aimed cell and plays on until the shot has resolved. */
    void fireAt(int row, int col) {
        aimAt(row, col);
        press(FIRE);
        runUntil(() -> !gs.firing);
    }

    /** Fires at each cell of the enemy ship. */
    void sink(Ship enemy) {
        for (int j = 0; j < enemy.length; j++) {
            fireAt(enemy.cells[j][0], enemy.cells[j][1]);
        }
    }

    /** Puts the cell's number at the front of the enemy's target queue. */
    static void enemyTargets(int row, int col) {
        Integer number = new Integer(GameScreen.cellNumbers[row][col]);
        GameScreen.shuffledTargets.removeElement(number);
        GameScreen.shuffledTargets.insertElementAt(number, 0);
    }

    /** The cells of the map that hold the given mark. */
    static Vector cellsMarked(byte[][] map, int mark) {
        Vector cells = new Vector();
        for (int r = 0; r < 17; r++) {
            for (int c = 0; c < map[r].length; c++) {
                if (map[r][c] == mark) {
                    cells.addElement(new int[]{r, c});
                }
            }
        }
        return cells;
    }
}
