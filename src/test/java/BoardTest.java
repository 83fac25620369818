/*
 * Checks GameScreen's board rules with the helpers of GameTestSupport, where each press is one
 * tick and one paint. Tests either start a battle from the menu or call loadLevel directly, then
 * read GameScreen's static maps and fields. The cursor and strike helpers write the cursor
 * position straight into GameScreen before pressing, so each case starts from a chosen cell
 * whatever came before. The maps read -1 off the board, 0 for water and 2 for a ship cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/**
 * The rules of the board: the cursor at its edges, the air strike's pattern, the enemy's queue and
 * fleet, and the level data.
 */
public class BoardTest extends GameTestSupport {

    /**
     * Places the cursor directly, presses the keys for one tick and checks where it ended; the
     * start cell is in the messages, so a failing case names itself.
     */
    void assertMove(int row, int col, int keys, int toRow, int toCol) {
        GameScreen.cursorRow = row;
        GameScreen.cursorCol = col;
        press(keys);
        assertEquals("row from " + row + "," + col, toRow, GameScreen.cursorRow);
        assertEquals("column from " + row + "," + col, toCol, GameScreen.cursorCol);
    }

    @Test
    public void theCursorStopsAtTheBoardsEdgesAndItsHoles() {
        startBattle();
        // The board is staggered: UP and RIGHT both go up a row and DOWN and LEFT down one, so at
        // row 0 UP and RIGHT must do nothing, and at row 16 DOWN and LEFT must do nothing.
        assertMove(0, 2, UP, 0, 2);
        assertMove(0, 2, RIGHT, 0, 2);
        assertMove(16, 2, DOWN, 16, 2);
        assertMove(16, 2, LEFT, 16, 2);
        assertMove(4, 0, UP, 4, 0);
        assertMove(4, 0, LEFT, 4, 0);
        // (4,5) is an even row's last column: RIGHT and DOWN would reach column 5 of rows 3 and 5,
        // so the cursor must stay.
        assertMove(4, 5, RIGHT, 4, 5);
        assertMove(4, 5, DOWN, 4, 5);
        // From an odd row RIGHT and DOWN add one to the column, (3,4) to (2,5) and (4,5), while
        // LEFT keeps it, (3,0) to (4,0).
        assertMove(3, 4, RIGHT, 2, 5);
        assertMove(3, 4, DOWN, 4, 5);
        assertMove(3, 0, LEFT, 4, 0);
        gs.loadLevel(1);
        // The cursor must stop before the holes: DOWN from (6,2) would reach (7,2) and RIGHT from
        // (10,2) would reach (9,2).
        assertMove(6, 2, DOWN, 6, 2);
        assertMove(10, 2, RIGHT, 10, 2);
    }

    /**
     * airStrikeCells always has four slots; cells cut off at an edge leave {-1,-1} at the end, so
     * a shorter expected list also checks the unused slots.
     */
    void assertStrike(int row, int col, int keys, int[][] cells) {
        GameScreen.cursorRow = row;
        GameScreen.cursorCol = col;
        press(keys);
        for (int k = 0; k < 4; k++) {
            int[] expected = k < cells.length ? cells[k] : new int[]{-1, -1};
            assertEquals("slot " + k, expected[0], gs.airStrikeCells[k][0]);
            assertEquals("slot " + k, expected[1], gs.airStrikeCells[k][1]);
        }
    }

    @Test
    public void theAirStrikeDiamondIsCutAtTheBoardsEdges() {
        startBattle();
        deployFleet();
        aimAt(4, 1);
        // Key 9 opens the strike, whose diamond follows the cursor: each case moves it one step
        // and expects the cursor cell, the cell above, the one to the right and the one below.
        press(key(9));
        assertStrike(4, 2, UP, new int[][]{{3, 1}, {2, 2}, {3, 2}, {4, 2}});
        // UP from (1,2) reaches (0,2); the cell above is off the board, so the other three fill
        // slots 0 to 2.
        assertStrike(1, 2, UP, new int[][]{{0, 2}, {0, 3}, {1, 2}});
        assertStrike(15, 2, LEFT, new int[][]{{16, 2}, {15, 2}, {16, 3}});
        assertStrike(3, 4, DOWN, new int[][]{{4, 4}, {3, 4}, {4, 5}, {5, 4}});
        // DOWN from (4,4) reaches (5,4); (5,5) is not on the board, so only three cells remain.
        assertStrike(4, 4, DOWN, new int[][]{{5, 4}, {4, 5}, {6, 5}});
    }

    @Test
    public void theEnemysQueueHoldsEveryCellNumberOnce() {
        // loadLevel fills shuffledTargets; the seen array catches a repeat and indexes out of
        // range on a number past cellCount, so together with the size check the queue holds every
        // number from 0 to 89.
        gs.loadLevel(1);
        assertEquals(90, gs.cellCount);
        boolean[] seen = new boolean[gs.cellCount];
        for (int i = 0; i < GameScreen.shuffledTargets.size(); i++) {
            int number = ((Integer) GameScreen.shuffledTargets.elementAt(i)).intValue();
            assertTrue("again " + number, !seen[number]);
            seen[number] = true;
        }
        assertEquals(gs.cellCount, GameScreen.shuffledTargets.size());
        // A shuffle may still put 0 first, so up to five fresh loads are tried; only when all five
        // start with 0 does the test fail.
        boolean drawnFirst = false;
        for (int i = 0; i < 5 && !drawnFirst; i++) {
            gs.loadLevel(1);
            drawnFirst = ((Integer) GameScreen.shuffledTargets.elementAt(0)).intValue() != 0;
        }
        assertTrue("the first cell is always shot first", drawnFirst);
    }

    @Test
    public void theEnemyFleetIsPlacedWholeOnEveryLevel() {
        for (int level = 0; level < 4; level++) {
            gs.loadLevel(level);
            int cells = 0;
            for (int i = 0; i < gs.enemyShips.size(); i++) {
                Ship enemy = (Ship) gs.enemyShips.elementAt(i);
                assertTrue("level " + level + " ship " + i, enemy.checked);
                for (int j = 0; j < enemy.length; j++) {
                    // Each enemy ship's cells must be 2 in enemyCellMap; comparing the count of 2s
                    // with the summed lengths proves no stray mark, and the player's cellMap must
                    // hold none.
                    assertEquals(2, GameScreen.enemyCellMap[enemy.cells[j][0]][enemy.cells[j][1]]);
                }
                cells += enemy.length;
            }
            assertEquals(cells, cellsMarked(GameScreen.enemyCellMap, 2).size());
            assertEquals(0, cellsMarked(GameScreen.cellMap, 2).size());
        }
    }

    @Test
    public void theLevelLoaderRewritesEveryCellOfTheThreeMaps() throws IOException {
        // Fills all three maps with 3, which the loader never writes, so any cell it skipped would
        // still show it.
        byte[][][] maps = {GameScreen.cellMap, GameScreen.cellNumbers, GameScreen.enemyCellMap};
        for (int m = 0; m < 3; m++) {
            for (int r = 0; r < 17; r++) {
                java.util.Arrays.fill(maps[m][r], (byte) 3);
            }
        }
        new LevelLoader().load((byte) 2, GameScreen.cellMap, GameScreen.cellNumbers, GameScreen.enemyCellMap);
        // These four cells are the board's holes, the only -1 cells in each map.
        int[][] holes = {{7, 2}, {8, 2}, {8, 3}, {9, 2}};
        for (int m = 0; m < 3; m++) {
            assertEquals(4, cellsMarked(maps[m], -1).size());
            assertEquals(90, cellsMarked(maps[m], 0).size());
            for (int h = 0; h < holes.length; h++) {
                assertEquals(-1, maps[m][holes[h][0]][holes[h][1]]);
            }
        }
        try {
            // No /level5.txt exists, so the stream is null and load throws before it writes any
            // cell.
            new LevelLoader().load((byte) 5, GameScreen.cellMap, GameScreen.cellNumbers, GameScreen.enemyCellMap);
            fail("level 5 has no board");
        } catch (IOException expected) {
            // no data file
        }
    }
}
