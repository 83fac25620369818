/*
 * Plays the game's features end to end through the keys, checking GameScreen's fields, its maps
 * and pixels of the painted screen. Most tests reach a battle with startBattle and deployFleet,
 * then steer the enemy with enemyTargets, which moves cell numbers to the front of shuffledTargets
 * so its shots land where a test needs them. Pixel checks compare a screen point with the top-left
 * colour of the image drawn there. The maps read -1 off the board, 0 water, 1 hit, 2 ship and 3
 * miss.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * One test for each job of shared/JOBS.md, played through the keys.
 */
public class JobsTest extends GameTestSupport {

    /**
     * Reads the image's top-left pixel, masked to RGB as pixel() is, so the alpha byte does not
     * affect comparisons.
     */
    static int colourOf(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    Ship ship(int index) {
        return (Ship) gs.playerShips.elementAt(index);
    }

    @Test
    public void midletStartsOnTheMainMenuWithItsMusic() throws Exception {
        GameMidlet midlet = new GameMidlet();
        // startApp shows the canvas and starts the loop thread; the test polls Display up to 50
        // times, 20 ms apart, until a current displayable appears.
        midlet.startApp();
        try {
            for (int i = 0; i < 50 && Display.getDisplay(midlet).getCurrent() == null; i++) {
                Thread.sleep(20);
            }
            Game shown = (Game) Display.getDisplay(midlet).getCurrent();
            assertEquals(0, Game.state);
            // The menu's constructor asks for sound 0 with loop count -1; SoundPlayer records both
            // even where the device cannot play them.
            assertEquals(0, GameMenu.soundPlayer.sound);
            assertEquals(-1, GameMenu.soundPlayer.loops);
            // Painted here rather than by the loop, so the menu image near the top and the
            // background lower down can be read.
            shown.paint(screen.getGraphics());
            assertEquals(colourOf(GameMenu.menuImage), pixel(88, 30));
            assertEquals(colourOf(GameMenu.menuBackground), pixel(88, 120));
        } finally {
            // destroyApp clears the loop field; three ticks' sleep gives the thread time to see
            // that and leave run before the next test.
            midlet.destroyApp(true);
            Thread.sleep(3 * Game.TICK_MILLIS);
        }
    }

    @Test
    public void startLoadsEveryAssetThenOpensTheBriefingOrTheLevelSelect() {
        // Key 5 is bit 0x20, one of the two bits in the menu's mask 0x4020, so it starts the game
        // as FIRE does.
        press(key(5));
        assertEquals(1, Game.state);
        // Loading leaves screen 0 after some ticks; with no level unlocked it opens the briefing,
        // screen 2, not the level select.
        runUntil(() -> gs.screen != 0);
        assertEquals(2, gs.screen);
        assertTrue(Game.inGame);
        Image[] assets = {gs.backgroundImage, gs.barImage, gs.lifeImage, gs.levelBannerImage, gs.panelLeftImage,
                gs.panelMiddleImage, gs.panelRightImage, gs.captainImage, gs.arrowImage, gs.tileImage, gs.lockImage,
                gs.targetImage, gs.shipsImage, gs.arrowHorizontalImage, gs.sinkingShipImage};
        for (int i = 0; i < assets.length; i++) {
            assertNotNull("asset " + i, assets[i]);
        }
        assertNotNull(gs.shipBlastSprite);
        assertEquals(5, gs.playerShips.size());

        // A fresh game with level 2 unlocked must open the level select, screen 1, on that level.
        newGame();
        GameMenu.unlockedLevel = 2;
        press(FIRE);
        runUntil(() -> gs.screen != 0);
        assertEquals(1, gs.screen);
        assertEquals(2, gs.level);
    }

    @Test
    public void levelSelectStepsThroughTheUnlockedLevelsAndLoadsTheChosenOne() {
        GameMenu.unlockedLevel = 2;
        press(FIRE);
        runUntil(() -> gs.screen == 1);
        // DOWN and key 8 step one level on, and UP and key 2 one back, wrapping within 0 to the
        // unlocked level: from 2, DOWN gives 0, 8 gives 1, UP 0 and 2 wraps to 2.
        press(DOWN);
        assertEquals(0, gs.level);
        press(key(8));
        assertEquals(1, gs.level);
        press(UP);
        assertEquals(0, gs.level);
        press(key(2));
        assertEquals(2, gs.level);
        // List rows are 16 px apart from y 70: level 3's row shows the lock image and unlocked
        // level 2's row does not.
        int lock = colourOf(gs.lockImage);
        assertEquals(lock, pixel(50, 70 + 3 * 16 + 4));
        assertFalse(lock == pixel(50, 70 + 2 * 16 + 4));
        // UP selects level 1, and FIRE loads it into the briefing: four player ships and the hole
        // at (8,2).
        press(UP);
        press(FIRE);
        assertEquals(2, gs.screen);
        assertEquals(1, gs.level);
        assertEquals(4, gs.playerShips.size());
        assertEquals(-1, GameScreen.cellMap[8][2]);
    }

    @Test
    public void briefingTypesTheMissionAndRefusesFireUntilTheCaptainHasRunDown() {
        press(FIRE);
        runUntil(() -> gs.screen == 2);
        // The briefing's lines are the mission text wrapped at 100 px.
        assertEquals(GameMenu.wrapText("A HOSTILE FLEET IS HEADING TOWARDS US! INTERCEPT AND DESTROY.", 100),
                gs.messageLines);
        // FIRE at once leaves the briefing open; after 40 ticks textLine has moved on and FIRE
        // opens the battle, screen 3.
        press(FIRE);
        assertEquals(2, gs.screen);
        run(40);
        assertTrue(gs.textLine > 0);
        press(FIRE);
        assertEquals(3, gs.screen);
    }

    @Test
    public void deployMovesTheShipWithTheCursorRotatesItAndLocksTheFleet() {
        startBattle();
        Ship first = ship(0);
        // The first ship moves with the cursor, so DOWN puts its head at (2,1).
        press(DOWN);
        assertEquals(2, first.getHeadRow());
        assertEquals(1, first.getHeadCol());
        // Key 6 acts as RIGHT and key 2 as UP: on the staggered board RIGHT takes (2,1) to (1,1),
        // LEFT back to (2,1), and UP to (1,0).
        press(key(6));
        assertEquals(1, GameScreen.cursorRow);
        assertEquals(1, GameScreen.cursorCol);
        press(LEFT);
        assertEquals(2, GameScreen.cursorRow);
        assertEquals(1, GameScreen.cursorCol);
        press(key(2));
        assertEquals(1, GameScreen.cursorRow);
        assertEquals(0, GameScreen.cursorCol);
        // Key 0 rotates the ship; at orientation 3 its second cell is (2,1), one DOWN step from
        // the head at (1,0).
        press(key(0));
        assertEquals(3, first.orientation);
        assertEquals(2, first.cells[1][0]);
        assertEquals(1, first.cells[1][1]);
        // FIRE locks the ship, writing 2 into cellMap, and moves on to ship 1.
        press(FIRE);
        assertEquals(2, GameScreen.cellMap[2][1]);
        assertEquals(1, gs.placementIndex);
        // After one DOWN the next ship's placement is not valid, and FIRE then leaves
        // placementIndex at 1.
        press(DOWN);
        assertFalse(GameScreen.placementValid);
        press(FIRE);
        assertEquals(1, gs.placementIndex);
        // Once every ship is locked the banner shows and each ship cell holds 2; answering the
        // turn banner gives the player turn 1 and phase 1.
        lockFleet();
        assertTrue(gs.showBanner);
        for (int s = 0; s < gs.playerShips.size(); s++) {
            byte[][] cells = ship(s).cells;
            for (int j = 0; j < cells.length; j++) {
                assertEquals(2, GameScreen.cellMap[cells[j][0]][cells[j][1]]);
            }
        }
        openFirstTurn();
        assertEquals(1, gs.turn);
        assertEquals(1, gs.phase);
    }

    @Test
    public void fireMarksAHitAndFiresAgainAndAMissHandsOverToTheEnemy() {
        startBattle();
        deployFleet();
        // The first enemy ship cell in enemyCellMap.
        int[] hit = (int[]) cellsMarked(GameScreen.enemyCellMap, 2).elementAt(0);
        int health = gs.enemyHealth;
        aimAt(hit[0], hit[1]);
        press(FIRE);
        // Right after FIRE the tile's middle shows the ships image colour: the tile's x is col*32
        // plus 16 on odd rows, its y 42+row*8, and 8 more reaches inside it.
        assertEquals(colourOf(gs.shipsImage), pixel(hit[1] * 32 + hit[0] % 2 * 16 + 8, 42 + hit[0] * 8 + 8));
        // Once the shot resolves the cell holds 1, enemy health is one lower and turn 1 keeps the
        // player firing.
        runUntil(() -> !gs.firing);
        assertEquals(1, GameScreen.enemyCellMap[hit[0]][hit[1]]);
        assertEquals(health - 1, gs.enemyHealth);
        assertEquals(1, gs.turn);
        // FIRE on the cell already hit starts no shot.
        press(FIRE);
        assertFalse(gs.firing);
        // A miss marks one enemy cell 3 and shows the turn banner.
        miss();
        assertEquals(1, cellsMarked(GameScreen.enemyCellMap, 3).size());
        assertTrue(gs.turnBanner);
    }

    @Test
    public void sinkingEveryEnemyShipRunsItsSceneAndWinsTheLevel() {
        startBattle();
        deployFleet();
        // Copied before the loop, so ships leaving gs.enemyShips while being sunk cannot shift its
        // indices.
        Vector enemies = (Vector) gs.enemyShips.clone();
        for (int e = 0; e < enemies.size(); e++) {
            Ship enemy = (Ship) enemies.elementAt(e);
            sink(enemy);
            // Each sinking opens phase 5 named after the ship; the splash plays its blast in state
            // 0 and within 15 ticks loops the sinking hull, with splashY below 119.
            assertEquals(5, gs.phase);
            assertEquals(enemy.name, gs.sunkShipName);
            assertEquals(0, gs.splashEffect.state);
            run(15);
            assertEquals(1, gs.splashEffect.state);
            assertTrue(gs.splashY > 119);
            runUntil(() -> gs.phase != 5);
        }
        // After the last ship the briefing of level 1 opens; the score is 100 per sunk cell,
        // lengths 2, 3, 3, 3 and 4 giving 1500.
        assertEquals(2, gs.screen);
        assertEquals(1, gs.level);
        assertEquals((2 + 3 + 3 + 3 + 4) * 100, gs.score);
    }

    @Test
    public void enemyFiresFromItsQueueAgainAfterAHitNamesASunkShipAndOffersAChoiceAfterAMiss() {
        startBattle();
        deployFleet();
        // The enemy air-strike test sets this to 0 and sees a strike on the enemy's turn; with 10
        // the enemy fires single shots here.
        gs.airStrikesLeft = 10;
        Ship stealth = ship(0);
        int[] water = (int[]) cellsMarked(GameScreen.cellMap, 0).elementAt(0);
        // Each call puts a number at the queue's front, so the last one is shot first: the stealth
        // ship's cell 0, then its cell 1, then the water.
        enemyTargets(water[0], water[1]);
        enemyTargets(stealth.cells[1][0], stealth.cells[1][1]);
        enemyTargets(stealth.cells[0][0], stealth.cells[0][1]);
        int health = gs.playerHealth;
        miss();
        // The enemy fires again after each hit: two hits sink the ship, cost two health and remove
        // it from playerShips.
        runUntil(() -> !gs.playerShips.contains(stealth));
        assertTrue(gs.shipSunkMessage);
        assertEquals("stealthCraft", gs.sunkShipName);
        assertEquals(health - 2, gs.playerHealth);
        assertEquals(1, GameScreen.cellMap[stealth.cells[1][0]][stealth.cells[1][1]]);
        // The third shot lands on the water, marked 3, and the enemy's turn ends with the player
        // offered a choice.
        runUntil(() -> gs.awaitingChoice);
        assertEquals(3, GameScreen.cellMap[water[0]][water[1]]);
        assertEquals(0, gs.turn);
    }

    @Test
    public void enemyOnTheLastLevelFollowsUpItsHitsOnTheSameShip() {
        GameMenu.unlockedLevel = 3;
        startBattle();
        assertEquals(3, gs.level);
        deployFleet();
        gs.airStrikesLeft = 10;
        Ship carrier = ship(4);
        // Only the carrier's middle cell is queued; the last level's enemy must find its other
        // cells by following up that hit, costing five health in all.
        enemyTargets(carrier.cells[2][0], carrier.cells[2][1]);
        miss();
        runUntil(() -> !gs.playerShips.contains(carrier));
        assertEquals(gs.playerMaxHealth - 5, gs.playerHealth);
    }

    @Test
    public void enemyOnLevelThreeStopsFollowingAHitOnAnEvenRowsLastColumn() {
        GameMenu.unlockedLevel = 2;
        startBattle();
        // While deploying, the cursor carries the first ship: FIRE locks it with its head at
        // (4,5), an even row's last column, and the next ship is brought to (1,0) before the rest
        // are locked.
        aimAt(4, 5);
        press(FIRE);
        aimAt(1, 0);
        deployFleet();
        gs.airStrikesLeft = 10;
        Ship stealth = ship(0);
        miss();
        // Twelve tries: each time the queue's first shot hits (4,5), and the enemy must not then
        // track from that cell.
        for (int t = 0; t < 12; t++) {
            enemyTargets(4, 5);
            runUntil(() -> GameScreen.cellMap[4][5] == 1);
            assertFalse("try " + t, gs.aiTracking && gs.targetRow == 4 && gs.targetCol == 5);
            // mend the segment, so the next shot from the queue hits it again
            GameScreen.cellMap[4][5] = 2;
            stealth.cells[0][2] = 0;
            stealth.life++;
            gs.aiTracking = false;
        }
    }

    /** Plays to an enemy miss and answers it with 3, which opens the list of ships to move. */
    void openShipList() {
        startBattle();
        deployFleet();
        gs.airStrikesLeft = 10;
        // The player's first water cell goes to the queue's front, so the enemy's first shot
        // misses and ends its turn.
        int[] water = (int[]) cellsMarked(GameScreen.cellMap, 0).elementAt(0);
        enemyTargets(water[0], water[1]);
        miss();
        runUntil(() -> gs.awaitingChoice);
        press(key(3));
    }

    @Test
    public void aShipMovesInsteadOfFiringAndTheEnemyTurnFollows() {
        openShipList();
        // The ship list is phase 3, and the turn stays with the player.
        assertEquals(3, gs.phase);
        assertEquals(1, gs.turn);
        // From index 0, DOWN and 8 each add one and UP takes one away, leaving index 1.
        press(DOWN);
        press(key(8));
        press(UP);
        assertEquals(1, gs.selectedShipIndex);
        Ship cruiser = ship(1);
        byte[][] before = cruiser.cells;
        // FIRE picks the cruiser and enters moving, phase 2, with the cursor on its head.
        press(FIRE);
        assertEquals(2, gs.phase);
        assertEquals(before[0][0], GameScreen.cursorRow);
        assertEquals(before[0][1], GameScreen.cursorCol);
        // DOWN until the head has left its row and the ship counts as moved, at most 10 presses.
        for (int i = 0; i < 10 && (cruiser.getHeadRow() == before[0][0] || !cruiser.moved); i++) {
            press(DOWN);
        }
        int orientation = cruiser.orientation;
        press(key(0));
        assertFalse(orientation == cruiser.orientation);
        // Locking the moved ship uses the player's turn, so turn 0 follows; the new cells hold 2
        // and the old head cell is water again.
        press(FIRE);
        assertEquals(0, gs.turn);
        for (int j = 0; j < cruiser.length; j++) {
            assertEquals(2, GameScreen.cellMap[cruiser.cells[j][0]][cruiser.cells[j][1]]);
        }
        assertEquals(0, GameScreen.cellMap[before[0][0]][before[0][1]]);
    }

    @Test
    public void theShipListStillOpensAfterTheLastListedShipIsSunk() {
        openShipList();
        // UP from the first entry wraps to the last ship.
        press(UP);
        Ship last = ship(gs.playerShips.size() - 1);
        assertEquals(gs.playerShips.size() - 1, gs.selectedShipIndex);
        // The first FIRE selects the ship and the second locks it where it was, ending the
        // player's turn.
        press(FIRE);
        press(FIRE);
        assertEquals(0, gs.turn);
        int[] water = (int[]) cellsMarked(GameScreen.cellMap, 0).elementAt(0);
        enemyTargets(water[0], water[1]);
        // Queued after the water, the last ship's cells go in front of it, so the enemy sinks that
        // ship before it misses.
        for (int j = 0; j < last.length; j++) {
            enemyTargets(last.cells[j][0], last.cells[j][1]);
        }
        runUntil(() -> gs.awaitingChoice);
        assertFalse(gs.playerShips.contains(last));
        // With the last listed ship gone, the list must still open and FIRE must still choose a
        // ship, reaching phase 2.
        press(key(3));
        press(FIRE);
        assertEquals(2, gs.phase);
    }

    @Test
    public void airStrikeMarksTheDiamondMovesWithTheCursorAndFiresFourShots() {
        startBattle();
        deployFleet();
        gs.airStrikesLeft = 10;
        aimAt(4, 1);
        // Key 9 opens the strike in phase 4 and leaves airStrikeAvailable at 0.
        press(key(9));
        assertEquals(4, gs.phase);
        assertEquals(0, gs.airStrikeAvailable);
        // DOWN moves the cursor to (5,1), an odd row, so the cells above and below sit one column
        // right, (4,2) and (6,2), with (5,2) beside it.
        int[][] diamond = {{5, 1}, {4, 2}, {5, 2}, {6, 2}};
        press(DOWN);
        for (int k = 0; k < 4; k++) {
            assertEquals(diamond[k][0], gs.airStrikeCells[k][0]);
            assertEquals(diamond[k][1], gs.airStrikeCells[k][1]);
        }
        confirmStrikeAndAssertShot(diamond);
    }

    /** Confirms the player's air strike and checks that each cell of its diamond was shot. */
    void confirmStrikeAndAssertShot(int[][] diamond) {
        // Ticks run until the turn passes to the enemy; each diamond cell must then hold a hit (1)
        // or a miss (3).
        press(FIRE);
        runUntil(() -> gs.turn == 0);
        for (int k = 0; k < 4; k++) {
            byte mark = GameScreen.enemyCellMap[diamond[k][0]][diamond[k][1]];
            assertTrue("cell " + k + " shot", mark == 1 || mark == 3);
        }
    }

    @Test
    public void airStrikeShiftedLeftAtAnEvenRowsLastColumnMarksTheCellsItShot() {
        startBattle();
        deployFleet();
        gs.airStrikesLeft = 10;
        // At (4,5), an even row's last column, the diamond moves one column left to stay on the
        // board and shoots (4,4), (3,4), (4,5) and (5,4).
        aimAt(4, 5);
        press(key(9));
        confirmStrikeAndAssertShot(new int[][]{{4, 4}, {3, 4}, {4, 5}, {5, 4}});
    }

    @Test
    public void enemyAirStrikeShootsTheDiamondOnThePlayersBoard() {
        startBattle();
        deployFleet();
        gs.airStrikesLeft = 0;
        // With the player's strikes at 0, the enemy's turn opens an air strike, phase 4, centred
        // on the queued cell (8,2).
        enemyTargets(8, 2);
        miss();
        assertEquals(4, gs.phase);
        runUntil(() -> gs.awaitingChoice);
        // Around (8,2), an even row, the diamond covers (7,2) above, (8,3) right and (9,2) below;
        // play then returns to phase 1.
        int[][] diamond = {{8, 2}, {7, 2}, {8, 3}, {9, 2}};
        for (int k = 0; k < 4; k++) {
            byte mark = GameScreen.cellMap[diamond[k][0]][diamond[k][1]];
            assertTrue("cell " + k + " shot", mark == 1 || mark == 3);
        }
        assertEquals(1, gs.phase);
    }

    @Test
    public void losingEveryShipEndsTheCampaignInDefeat() {
        startBattle();
        deployFleet();
        gs.airStrikesLeft = 10;
        // Every player ship cell goes to the queue's front; as the enemy fires again after each
        // hit, one player miss lets it sink the whole fleet.
        for (int s = 0; s < gs.playerShips.size(); s++) {
            byte[][] cells = ship(s).cells;
            for (int j = 0; j < cells.length; j++) {
                enemyTargets(cells[j][0], cells[j][1]);
            }
        }
        miss();
        // Defeat shows screen 6 with its text wrapped at 100 px, and FIRE returns to the menu,
        // state 0.
        runUntil(() -> gs.screen == 6);
        assertEquals(GameMenu.wrapText("YOU WERE UNABLE TO DEFEAT THE ENEMY FLEET! YOUR SQUADRON HAS TAKEN HEAVY "
                + "LOSSES! RETURN TO BASE AT ONCE FOR RE-ASSIGNMENT!", 100), gs.messageLines);
        press(FIRE);
        assertEquals(0, Game.state);
    }

    @Test
    public void winningTheLastLevelSavesTheScoreAndANewGameStartsFromTheMenu() throws Exception {
        GameMenu.unlockedLevel = 3;
        startBattle();
        deployFleet();
        Vector enemies = (Vector) gs.enemyShips.clone();
        for (int e = 0; e < enemies.size(); e++) {
            sink((Ship) enemies.elementAt(e));
            // On the last level, sinking the final ship leaves the battle screen instead of ending
            // phase 5.
            runUntil(() -> gs.phase != 5 || gs.screen != 3);
        }
        assertEquals(6, gs.screen);
        // The victory text is wrapped at 95 px, not 100.
        assertEquals(GameMenu.wrapText("WELL DONE ADMIRAL! YOU HAVE ANNIHILATED THE ENEMY NAVAL FORCES. YOU HAVE BEEN "
                + "PROMOTED TO GRAND ADMIRAL OF THE FLEET! DISMISS!", 95), gs.messageLines);
        press(FIRE);
        assertEquals(0, Game.state);
        // The newest record, id getNextRecordID()-1, holds the score as decimal text: 1700, at 100
        // per sunk cell.
        RecordStore scores = RecordStore.openRecordStore("scores", false);
        byte[] saved = scores.getRecord(scores.getNextRecordID() - 1);
        scores.closeRecordStore();
        assertEquals("1700", new String(saved));
        // The unlocked level stays 3, so a new game from the menu opens the level select.
        assertEquals(3, GameMenu.unlockedLevel);
        press(FIRE);
        runUntil(() -> gs.screen != 0);
        assertEquals(1, gs.screen);
    }

    @Test
    public void pauseResumesReturnsToTheMenuAndStartsANewGame() {
        startBattle();
        deployFleet();
        // The soft key pauses on screen 4, and FIRE resumes the battle on screen 3.
        press(SOFT);
        assertEquals(4, gs.screen);
        press(FIRE);
        assertEquals(3, gs.screen);
        Ship kept = ship(0);
        press(SOFT);
        // In the pause menu, DOWN and 8 move two entries down, and FIRE there returns to the menu
        // one tick later.
        press(DOWN);
        press(key(8));
        press(FIRE);
        press(0);
        assertEquals(0, Game.state);
        // FIRE on the menu resumes the same battle: screen 3 with the same Ship object first.
        press(FIRE);
        runUntil(() -> gs.screen != 0);
        assertEquals(3, gs.screen);
        assertSame(kept, ship(0));
        press(SOFT);
        // One entry down, FIRE starts a new game from screen 0, and after loading the next screen
        // is expected to be 1.
        press(DOWN);
        press(FIRE);
        assertEquals(0, gs.screen);
        runUntil(() -> gs.screen != 0);
        assertEquals(1, gs.screen);
    }
}
