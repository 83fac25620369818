/*
 * Tests how a Ship lays its cells on a board that loadLevel(0) resets before each test, and how
 * its placements show up in the shared static GameScreen state. Each test builds a ship with
 * cruiser or the Ship constructor, places it, and checks its cell list, the cellMap entries and
 * the shuffledTargets queue. Locked ships write into cellMap, and later placements are checked
 * against those marks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Ship's placers on the staggered board, rotation and hits.
 */
public class ShipTest extends GameTestSupport {

    @Before
    public void emptyBoard() {
        gs.loadLevel(0);
    }

    /**
     * The third constructor argument is read back as orientation, and the tests expect three cells
     * from this ship.
     */
    static Ship cruiser(int orientation) {
        return new Ship(null, (byte) 2, (byte) orientation, (byte) 3);
    }

    /**
     * Compares only the row and column of each cell, in order; the hit mark in column 2 is checked
     * separately.
     */
    static void assertCells(int[][] expected, Ship ship) {
        assertEquals(expected.length, ship.cells.length);
        for (int j = 0; j < expected.length; j++) {
            assertEquals("row of " + j, expected[j][0], ship.cells[j][0]);
            assertEquals("column of " + j, expected[j][1], ship.cells[j][1]);
        }
    }

    @Test
    public void eachPlacerLaysTheShipAlongItsDiagonal() {
        Ship west = cruiser(0);
        assertTrue(west.placeWestward(5, 2));
        // Westward from (5,2), the row falls by one each step while the column shifts only on the
        // first step. The other placers mirror this along their own diagonals.
        assertCells(new int[][]{{5, 2}, {4, 3}, {3, 3}}, west);
        Ship north = cruiser(1);
        assertTrue(north.placeNorthward(4, 2));
        assertCells(new int[][]{{4, 2}, {3, 1}, {2, 1}}, north);
        Ship south = cruiser(2);
        assertTrue(south.placeSouthward(4, 2));
        assertCells(new int[][]{{4, 2}, {5, 1}, {6, 1}}, south);
        Ship east = cruiser(3);
        assertTrue(east.placeEastward(5, 2));
        assertCells(new int[][]{{5, 2}, {6, 3}, {7, 3}}, east);
    }

    @Test
    public void aPlacerRefusesCellsTakenByALockedShip() {
        Ship placed = cruiser(2);
        // Locking makes tryPlace record the ship's number in cellMap, which is why cellMap[5][1]
        // holds 2.
        placed.locked = true;
        assertTrue(placed.tryPlace(4, 2));
        assertEquals(2, GameScreen.cellMap[5][1]);
        Ship crossing = cruiser(3);
        // A refused placement leaves cells null and placed false, so the ship has nothing to undo.
        assertFalse(crossing.tryPlace(4, 0));
        assertNull(crossing.cells);
        assertFalse(crossing.placed);
        Ship onTop = cruiser(0);
        assertFalse(onTop.tryPlace(4, 2));
        Ship northward = cruiser(1);
        northward.locked = true;
        assertTrue(northward.tryPlace(10, 1));
        assertEquals(2, GameScreen.cellMap[8][0]);
        Ship stealth = new Ship(null, (byte) 0, (byte) 2, (byte) 2);
        assertFalse(stealth.tryPlace(7, 0));
    }

    @Test
    public void aPlacerRefusesToLeaveTheBoard() {
        assertFalse(cruiser(0).placeWestward(0, 2));
        assertFalse(cruiser(1).placeNorthward(0, 2));
        assertFalse(cruiser(2).placeSouthward(4, 0));
        assertFalse(cruiser(3).placeEastward(16, 2));
        assertFalse(cruiser(3).placeEastward(4, 5));
        Ship carrier = new Ship(null, (byte) 4, (byte) 0, (byte) 5);
        assertFalse(carrier.placeWestward(3, 3));
        assertNull(carrier.cells);
    }

    @Test
    public void rotatingKeepsTheHitSegments() {
        Ship ship = cruiser(2);
        ship.locked = true;
        assertTrue(ship.tryPlace(4, 2));
        assertTrue(ship.hitAt(5, 1));
        // the enemy's hit marks the cell and takes its number from the queue
        GameScreen.cellMap[5][1] = 1;
        GameScreen.shuffledTargets.removeElement(new Integer(GameScreen.cellNumbers[5][1]));
        // moveTo is called unlocked on the ship's own anchor; per the asserts below, it turns
        // orientation 2 into 3. The hit mark follows segment 1 to (5,2), and the freed (5,1) is
        // cleared and its number returned to the queue.
        ship.locked = false;
        ship.moveTo(4, 2);
        assertEquals(3, ship.orientation);
        assertCells(new int[][]{{4, 2}, {5, 2}, {6, 3}}, ship);
        assertEquals(1, ship.cells[1][2]);
        assertEquals(1, GameScreen.cellMap[5][2]);
        assertEquals(0, GameScreen.cellMap[5][1]);
        assertTrue(GameScreen.shuffledTargets.contains(new Integer(GameScreen.cellNumbers[5][1])));
        assertEquals(2, ship.life);
    }

    @Test
    public void hitAtCountsEachSegmentOnce() {
        Ship ship = cruiser(2);
        assertTrue(ship.tryPlace(4, 2));
        assertTrue(ship.hitAt(4, 2));
        // A repeated hit and a cell the ship doesn't cover both return false and leave life at 2.
        // Three distinct hits take life from 3 to 0.
        assertFalse(ship.hitAt(4, 2));
        assertFalse(ship.hitAt(4, 3));
        assertEquals(2, ship.life);
        assertTrue(ship.hitAt(5, 1));
        assertTrue(ship.hitAt(6, 1));
        assertEquals(0, ship.life);
    }
}
