/*
 * Plays a two-sided naval battle on a staggered board, one tick at a time. loadLevel builds both
 * fleets for the chosen mission, letting placeEnemyShips lay out the enemy on cellMap as scratch
 * space before copying the result into enemyCellMap and clearing cellMap for the player. In
 * battle, turn says who acts (1 the player, 0 the CPU) and phase says which step is under way,
 * from deployment and firing through ship moves, air strikes and the sinking scene. Every shot is
 * resolved when its Projectile finishes: the target cell is marked 1 or 3 according to the kind it
 * was launched with, and that side's health drops on a hit. The CPU takes its targets from
 * shuffledTargets, a random order of cell numbers that it maps back to cells by counting playable
 * cells row by row, and each handover runs a stripe wipe whose progress also decides which board
 * paint shows.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.motionstudio.AnimationResource;

/**
 * Runs every screen of the battle game, from loading to the end message. update() advances the
 * logic once per tick and paint() draws; both dispatch on screen. The board has 17 staggered rows
 * held in static maps, with cellMap for the player's fleet and enemyCellMap for the enemy's. All
 * coordinates assume a 176x208 screen.
 */
final class GameScreen {

    /**
     * Zero-based mission index from 0 to 3, shown to the player as level + 1. A won mission
     * increments it; reaching 4 means the last mission was won, and it is then set back to 3 for
     * the victory message. The CPU's aiming rules also switch on it: levels 0 and 1 fire only at
     * random, levels 2 and 3 follow up hits.
     */
    protected int level;
    /**
     * Selects the branch that update() and paint() run, and setScreen is its only writer. In the
     * code here, 0 is loading, 1 level select, 2 mission briefing, 3 battle, 4 pause menu and 6
     * the end message, while 10 hands straight back to loading on its next tick.
     */
    protected int screen;
    /**
     * Counts update ticks on screen 0. Before Game.inGame is set, values 0 to 8 each load one
     * group of assets and 16 builds the level; once in game, the counter only measures the wait up
     * to 150.
     */
    protected int loadingCounter;
    /**
     * Pause-menu selection, wrapped to 0..2 to match the three entries of menuItems.
     */
    protected int menuIndex;
    /**
     * Grows on a won mission and on the end screen, by 100 for each point of life left on the
     * surviving player ships. It is saved through Game.scores and set back to 0 when a new run
     * starts.
     */
    protected int score;
    /**
     * Padlock drawn over each level-select entry above GameMenu.unlockedLevel.
     */
    Image lockImage;
    public static final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Decides where screen 0 goes when its 150-tick countdown ends: true resets the battle state
     * and opens level select, false returns straight to the battle. Static, so every instance
     * shares it.
     */
    protected static boolean transitionPending;
    /**
     * Labels of the pause menu; menuIndex 0, 1 and 2 select the actions handled on screen 4 of
     * update.
     */
    private static String[] menuItems;
    Game canvas;
    Image backgroundImage;
    /**
     * Clip origin for the fixed 42-px header strip in drawBackground; nothing in this class
     * changes it from 0.
     */
    byte originOffset = 0;
    int bgScrollX = 0;
    /**
     * Vertical scroll of the repeating background bands. Update lowers it by one on each battle
     * tick and wraps it to 0 after -76, the height of one band, so each band is replaced by an
     * identical one.
     */
    int bgScrollY = 0;
    /**
     * Wrapped text lines that drawTypedText types out on screens 2 and 6. Each briefing, defeat or
     * victory message replaces it with a new Vector from GameMenu.wrapText.
     */
    Vector messageLines;
    Image levelBannerImage;
    Image captainImage;
    /**
     * Frame of the captain portrait on screens 2 and 6, counting from 5 down to 0 at one step
     * every third tick. Paint offsets the portrait strip by frameTimer * 37 px; screen 2 accepts
     * confirm only at 0, and screen 6 shows the press-start image only at 0.
     */
    byte frameTimer = 5;
    /**
     * Tick divider for frameTimer: it runs 0, 1, 2, and the step happens on the tick where the old
     * value is 2, giving one step every three ticks.
     */
    byte frameTick;
    /**
     * Left edge of the 37-px captain portrait clip on screens 2 and 6; its y partner is drawn 10
     * px higher than stored.
     */
    int levelUpCaptainX = 71;
    int levelUpCaptainY = 11;
    /**
     * Must be true for the four cursor keys to act in battle. Phase-0 confirm clears it while it
     * commits a ship and sets it again before leaving; the rotate key and loadLevel also set it.
     */
    boolean inputReady = true;
    /**
     * Set when the player takes the turn back by choosing to fire, and when a phase-2 move is
     * committed. While set it blocks the cursor and confirm keys, and drawGrid and paintHits show
     * the player's own board. In phases 1 and 4 of the player's turn, paint clears it once
     * stripeAtXLeft goes below 0; choosing to move a ship clears it at once.
     */
    boolean handoverLock;
    Image tileImage;
    Image targetImage;
    Image arrowImage;
    Image arrowHorizontalImage;
    /**
     * Allows the target reticle in phases 1 and 4. It is set when the player dismisses the turn
     * panel and when the CPU-turn wipe finishes, and cleared when the player chooses to move a
     * ship and by loadLevel.
     */
    boolean showTarget;
    /**
     * Cursor column within its row: 0..5 on even-index rows, which hold six cells, and 0..4 on
     * odd-index rows, which hold five and are drawn 16 px further right. Static, like the row.
     */
    static int cursorCol;
    /**
     * Cursor row, from 0 at the top to 16 at the bottom; each level starts the cursor at row 1,
     * column 0.
     */
    static int cursorRow;
    Image lifeImage;
    /**
     * Player's board, one byte per cell: -1 is off the board, 1 marks a hit and 3 a miss, and air
     * strikes and the CPU's follow-up steps only aim at cells holding 0 or 2. placeEnemyShips
     * first uses it as scratch space for the enemy fleet, then clears it.
     */
    static byte[][] cellMap;
    /**
     * Row-major number of each playable cell, counting from 0, assigned in loadLevel; cells that
     * loadLevel skips keep what the loader wrote. These are the values held in shuffledTargets, so
     * a queue entry can be found from a cell and a cell from a queue entry.
     */
    static byte[][] cellNumbers;
    /**
     * Column of the CPU's aim, set from the front of shuffledTargets or moved by the follow-up
     * logic after a hit; the resolution code marks cellMap at (targetRow, targetCol) when the shot
     * finishes.
     */
    byte targetCol;
    byte targetRow;
    /**
     * Counts playable cells while loadLevel numbers them and then holds their total;
     * placeEnemyShips uses it as the limit on anchor attempts for one ship.
     */
    int cellCount = 1;
    /**
     * The CPU's remaining firing order, a shuffle of the cell numbers 0..cellCount-1. Random shots
     * take the front entry; tracked shots and air-strike shots remove their own cell's number
     * wherever it sits, so no later random shot aims there.
     */
    static Vector shuffledTargets;
    /**
     * A second Vector filled with the same shuffled order and never consumed, so placeEnemyShips
     * can walk it by index as a list of candidate anchor cells.
     */
    static Vector shuffledTargetsCopy;
    Image shipsImage;
    /**
     * Index in playerShips of the ship being deployed in phase 0; each committed placement moves
     * it to the next ship.
     */
    byte placementIndex;
    Vector playerShips = new Vector();
    /**
     * Step within the current turn: 0 deploy, 1 fire, 2 move the chosen ship, 3 pick a ship from
     * the list, 4 air strike, 5 enemy sinking scene. The CPU's turn uses only 1 and 4.
     */
    byte phase;
    /**
     * Index in playerShips of the ship picked in phase 3 and moved in phase 2. It wraps within the
     * list, and a removal that leaves it past the end sends it back to 0.
     */
    byte selectedShipIndex;
    /**
     * Indices into playerShips sorted by head row, rebuilt by orderShips. drawPlayerShips paints
     * in this order, so ships lower on the board are drawn over those above them; its length has
     * to equal playerShips.size() whenever ships are painted.
     */
    byte[] drawOrder;
    Vector enemyShips;
    /**
     * Enemy ship count taken at the start of placeEnemyShips; it bounds the placement loop.
     */
    byte enemyShipCount;
    AnimationResource shipSprite;
    /**
     * Whose turn it is: 1 the player, 0 the CPU, as drawTurnBanner labels them. Most key handling
     * acts only on turn 1.
     */
    byte turn;
    /**
     * True after a CPU miss outside its air strike and after the CPU's air strike ends. Paint then
     * shows the fire-or-move box, and the two choice keys act only while both this and
     * choiceEnabled are set.
     */
    boolean awaitingChoice;
    /**
     * Enemy board with the same values as cellMap, copied from the scratch result of
     * placeEnemyShips and then marked by the player's shots. drawGrid draws a base tile on every
     * cell where it is not -1, for both boards.
     */
    static byte[][] enemyCellMap;
    /**
     * True while the player's projectile is in flight. It blocks the cursor, rotate, air-strike
     * and confirm keys until the shot resolves.
     */
    boolean firing;
    /**
     * True while a CPU shot is being resolved, so no new CPU shot starts. It clears after a hit,
     * after a miss during the CPU's air strike, or when the player answers the choice box after a
     * miss.
     */
    boolean projectileActive;
    boolean choiceEnabled;
    AnimationResource blastSprite;
    Projectile projectile;
    /**
     * Tick counter pacing automatic fire on both sides. It grows by one per tick while at most 35,
     * and a shot starts only at 35 or more; setting it to 20 after a shot means the next one
     * follows 15 ticks later. The air-strike key sets 60 so the strike's later cells can start
     * without the wait.
     */
    int actionTimer;
    /**
     * Three frames of the loading animation, cut from loadingImage at x 69 and y 0, 14 and 30; the
     * two arrays below give each frame's width and height, used as the clip in paint.
     */
    final byte[] frameOffsetX;
    final byte[] frameOffsetY;
    final byte[] frameWidths;
    final byte[] frameHeights;
    /**
     * Top-left corner of the 68 x 68 loading window on screen 0.
     */
    int windowX;
    int windowY;
    Image loadingImage;
    /**
     * Loading animation frame, 0..2; paint advances it every fourth paint.
     */
    byte wipeFrame;
    byte wipeTick;
    byte wipeHeight;
    int wipeX;
    /**
     * Top of the fill that rises inside the loading window, starting at windowY + 58 = 128. After
     * every three-frame cycle it rises 3 px while wipeHeight grows by 3; at 89, after 13 cycles or
     * about 156 paints, wipeY - 20 <= windowY holds and the loading screen ends.
     */
    int wipeY;
    LevelLoader levelLoader;
    /**
     * Player ship last hit by the CPU on levels 2 and 3; on level 3 the follow-up aims at its
     * first cell not yet marked hit.
     */
    Ship targetShip;
    /**
     * True while the CPU follows up a hit, which only levels 2 and 3 do. A miss or a dead end
     * clears it; drawGrid and paintHits also read it when choosing which board to show in the
     * CPU's turn.
     */
    boolean aiTracking;
    Image barImage;
    Image panelMiddleImage;
    Image panelRightImage;
    Image panelLeftImage;
    /**
     * Remaining life of each fleet, summed from Ship.life in loadLevel and lowered by one per hit;
     * drawHealthBar draws one bar segment per point, against the matching maximum.
     */
    byte playerHealth;
    byte enemyHealth;
    byte playerMaxHealth;
    byte enemyMaxHealth;
    /**
     * Previous result offset from randomInRange, kept so the next call can avoid repeating it.
     */
    static int lastRandomOffset;
    static int starCount;
    /**
     * Star x positions; updateStars fills them on first use and moves them every battle tick.
     */
    static int[] starX;
    static int[] starY;
    /**
     * Set to 1 once the stars have been placed; being static, the first placement is shared by all
     * instances.
     */
    static int starsInitialized;
    /**
     * Generator seeded from the clock, used for the stars and randomInRange; loadLevel and
     * shuffleTargets create their own.
     */
    static Random random;
    /**
     * True while the player's air strike fires its cells. It blocks the cursor keys and stops a
     * further confirm from restarting the strike.
     */
    boolean airStrikeActive;
    /**
     * Up to four [row, col] cells of an air strike, built by markAirStrike; -1 in a slot means it
     * is empty or its cell has already been fired at.
     */
    byte[][] airStrikeCells;
    /**
     * CPU turns left before the enemy air strike. Each handover to the CPU post-decrements it, and
     * the one that reads 0 starts the CPU's turn in phase 4. loadLevel sets 2..21, so the strike
     * comes on the third to twenty-second CPU turn, and only once per level because later values
     * are negative.
     */
    int airStrikesLeft;
    /**
     * Set once the CPU's strike pattern is chosen, so cpuAirStrike builds the pattern only on its
     * first call; loadLevel clears it.
     */
    boolean airStrikeQueued;
    /**
     * 1 while the player's air strike for this level is unused, set to 0 when it is called in and
     * back to 1 by loadLevel.
     */
    byte airStrikeAvailable;
    /**
     * Name of the ship sunk last, shown in the sunk popup and in the sinking-scene caption.
     */
    String sunkShipName;
    /**
     * Shows the press-start image on the briefing and must be true for the battle confirm key.
     * loadLevel and pausing set it; choosing NEW GAME clears it.
     */
    boolean showContinuePrompt;
    /**
     * True from the player's strike confirm until the strike hands over the turn; the end of the
     * sinking scene reads it to decide between resuming the strike and passing the turn.
     */
    boolean airStrikePending;
    /**
     * Set by paint while the stripe wipe is on screen in phases 1 and 4; while it is true update
     * ignores the pause and confirm keys.
     */
    boolean stripeAnimating;
    /**
     * False after a failed ship placement; paint then shows NOT ENOUGH PLACE until messageTimer
     * passes 10 and sets it back to true. Static.
     */
    static boolean placementValid;
    /**
     * Frame counter shared by the NOT ENOUGH PLACE and ship-sunk popups; it is zeroed when a popup
     * ends or a placement succeeds.
     */
    static byte messageTimer;
    /**
     * True after a player ship is removed as sunk; the CPU-turn paint shows its name for a limited
     * number of paints and then clears it.
     */
    boolean shipSunkMessage;
    /**
     * Tick counter of the sinking scene; the splash moves on every value divisible by 3.
     */
    byte animFrame;
    Image sinkingShipImage;
    /**
     * Splash position in the sinking scene, starting at screen centre x 88 and y 119; y grows with
     * splashProgress.
     */
    int splashX;
    int splashY;
    /**
     * How far the sinking scene has run, growing in steps of 2; the scene ends at 27 or more, that
     * is on the 14th step.
     */
    int splashProgress;
    boolean splashIsHit;
    AnimationResource shipBlastSprite;
    /**
     * Effect played in phase 5; it is created at the same place phase 5 is entered.
     */
    SplashEffect splashEffect;
    /**
     * Top of the bottom banner, normally 188. After the last ship is deployed it moves down a
     * pixel per tick, and the deploy banner ends when it passes 208.
     */
    int bannerY;
    /**
     * Slides the bottom banner away showing SHIPS DEPLOYED; set when the last ship is committed.
     */
    boolean showBanner;
    /**
     * Shows the name of the ship being deployed at the bottom; true from loadLevel until the
     * deploy slide ends.
     */
    boolean deployBanner;
    /**
     * Shows the turn panel. It blocks the cursor keys and CPU fire, and once deployment is over
     * the next confirm in the player's turn only dismisses it.
     */
    boolean turnBanner;
    /**
     * Blink counter shared by the deploy banner, the turn panel and the choice box.
     */
    byte blinkCounter;
    /**
     * Height in pixel rows of each wipe stripe; stripeTotal = 208 / stripeHeight stripes fill the
     * screen.
     */
    byte stripeHeight;
    int stripeTotal;
    /**
     * Left edge of the even-index wipe stripes, moving right from -176 by 19 px per paint.
     */
    int stripeAtX;
    /**
     * Left edge of the odd-index wipe stripes, moving left from 176 by 19 px per paint. Its value
     * also marks the wipe's progress: above 0 in the first half, below -176 once finished, and
     * paint and drawGrid switch boards on these bounds.
     */
    int stripeAtXLeft;
    /**
     * Characters of the current message line already typed by drawTypedText.
     */
    int textCharAt;
    /**
     * Paints left before the next character is typed: 5 before the first, then 3 between
     * characters.
     */
    int textWait;
    /**
     * Characters of the line being typed, drawn one at a time with their own widths.
     */
    StringBuffer textBuffer;
    /**
     * Index of the message line being typed; the lines above it are drawn whole.
     */
    byte textLine;

    static {
        menuItems = new String[]{"RESUME", "NEW GAME", "MAIN MENU"};
        cursorCol = 0;
        cursorRow = 1;
        starCount = 40;
        // Forty stars: drawStars shows the first half as dots and the second half as four-pixel
        // crosses.
        starX = new int[starCount];
        starY = new int[starCount];
        starsInitialized = 0;
        // Seeded from the clock, so star motion differs from run to run.
        random = new Random(System.currentTimeMillis());
        placementValid = true;
    }

    /**
     * Sets the starting values that reset() and loadLevel later restore, loads the loading-screen
     * image, builds empty board arrays and opens screen 0. A failed image load is only logged,
     * leaving loadingImage null.
     */
    public GameScreen(Game game) {
        phase = 0;
        enemyShips = new Vector();
        turn = 1;
        frameOffsetX = new byte[]{69, 69, 69};
        frameOffsetY = new byte[]{0, 14, 30};
        frameWidths = new byte[]{73, 73, 73};
        frameHeights = new byte[]{13, 15, 11};
        windowX = 54;
        windowY = 70;
        wipeX = windowX;
        // The fill starts 10 px above the window's bottom edge: 70 + 68 - 10 = 128.
        wipeY = windowY + 68 - 10;
        levelLoader = new LevelLoader();
        // New byte arrays hold 0, so until markAirStrike first runs every slot reads as row 0,
        // column 0 rather than -1.
        airStrikeCells = new byte[4][2];
        airStrikeAvailable = 1;
        bannerY = 188;
        deployBanner = true;
        stripeHeight = 1;
        // With stripeHeight 1 this gives 208 one-pixel stripes.
        stripeTotal = 208 / stripeHeight;
        // The two stripe sets start just off-screen on opposite sides, so the wipe slides in from
        // both edges at once.
        stripeAtX = -176;
        stripeAtXLeft = 176;
        textWait = 5;
        textBuffer = new StringBuffer();
        try {
            loadingImage = Image.createImage("/loding.png");
        } catch (Exception ex) {
            System.out.println(" Error inreating image of loading");
        }
        canvas = game;
        // The board arrays must exist before any loadLevel passes them to the loader, and
        // messageLines before setScreen(2) clears it.
        createMaps();
        messageLines = new Vector();
        setScreen(0);
    }

    /**
     * Puts typing, wipe, health, banner, deployment and loading-window state back to their start
     * values. The boards, fleets, level and score are not touched.
     */
    public final void reset() {
        textCharAt = 0;
        textWait = 5;
        textBuffer.setLength(0);
        textLine = 0;
        actionTimer = 0;
        stripeAtX = -176;
        stripeAtXLeft = 176;
        enemyHealth = 0;
        enemyMaxHealth = 0;
        playerHealth = 0;
        playerMaxHealth = 0;
        turn = 1;
        bannerY = 188;
        showBanner = false;
        deployBanner = true;
        placementIndex = 0;
        selectedShipIndex = 0;
        windowX = 54;
        windowY = 70;
        wipeFrame = 0;
        wipeTick = 0;
        wipeHeight = 0;
        wipeX = windowX;
        wipeY = windowY + 68 - 10;
    }

    /**
     * Builds a fresh battle for one of the four missions. Each case loads the board layout,
     * numbers the playable cells, shuffles the CPU's firing order, creates and places the enemy
     * fleet, then creates the player's fleet with its first ship at the cursor; the cases differ
     * only in fleet make-up and log text. The tail after the switch clears battle flags and sums
     * both fleets' life. Any other level number skips straight to the tail.
     */
    public final void loadLevel(int levelNumber) {
        switch (levelNumber) {
            case 0:
                cellCount = 1;
                try {
                    // Loads mission levelNumber + 1 into the three board arrays; a failure is only
                    // logged, and the numbering below then runs on whatever the arrays hold.
                    levelLoader.load((byte) (levelNumber + 1), cellMap, cellNumbers, enemyCellMap);
                } catch (Exception ex) {
                    System.out.println("Error in loading data " + ex);
                }
                try {
                    // number every playable cell
                    for (int i = 0; i < 17; i++) {
                        // Cells marked -1 keep whatever the loader wrote to cellNumbers, and
                        // placeEnemyShips reads -1 there as unplayable. cellCount finishes one
                        // above the number of playable cells, for example 95 on a full 94-cell
                        // grid, and is stepped back to that number, which sizes the shuffled
                        // queue. All numbers stay below the byte limit.
                        for (int j = 0; j < cellMap[i].length; j++) {
                            if (cellMap[i][j] != -1) {
                                cellNumbers[i][j] = (byte) (cellCount - 1);
                                cellCount++;
                            }
                        }
                    }
                    // The pre-decrement turns the one-past count into the real number of playable
                    // cells before it sizes the shuffle.
                    shuffleTargets(--cellCount);
                    // A local generator, separate from the static one, decides the value each
                    // enemy ship gets in its third constructor argument.
                    Random random = new Random();
                    if (enemyShips.size() != 0) {
                        enemyShips.removeAllElements();
                    }
                    // nextInt() % 4 lies in -3..3, so its absolute value is 0..3.
                    int orientation = Math.abs(random.nextInt() % 4);
                    // Mission 1 fields five enemy ships; the player ships below all get 2 where
                    // these get a random 0..3.
                    enemyShips.addElement(new Ship(shipSprite, (byte) 2, (byte) orientation, (byte) 3));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 2, (byte) orientation, (byte) 3));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 1, (byte) orientation, (byte) 3));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 3, (byte) orientation, (byte) 4));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 0, (byte) orientation, (byte) 2));
                    // Must follow shuffleTargets, because it takes anchor cells from
                    // shuffledTargetsCopy, and precede the player's fleet, because it ends by
                    // clearing cellMap for that fleet.
                    placeEnemyShips();
                    // Ships left from an earlier battle are dropped before the new fleet is added.
                    if (playerShips.size() != 0) {
                        playerShips.removeAllElements();
                    }
                    phase = 0;
                    turn = 1;
                    bannerY = 188;
                    showBanner = false;
                    deployBanner = true;
                    placementIndex = 0;
                    selectedShipIndex = 0;
                    // Five player ships for mission 1, matching the enemy's five.
                    playerShips.addElement(new Ship(shipSprite, (byte) 0, (byte) 2, (byte) 2));
                    playerShips.addElement(new Ship(shipSprite, (byte) 2, (byte) 2, (byte) 3));
                    playerShips.addElement(new Ship(shipSprite, (byte) 2, (byte) 2, (byte) 3));
                    playerShips.addElement(new Ship(shipSprite, (byte) 1, (byte) 2, (byte) 3));
                    playerShips.addElement(new Ship(shipSprite, (byte) 3, (byte) 2, (byte) 4));
                    // Each ship's frame is set from its type before it is first drawn.
                    for (int a = 0; a < playerShips.size(); a++) {
                        Ship ship = (Ship) playerShips.elementAt(a);
                        ship.setFrame(ship.type);
                    }
                    // The cursor returns to row 1, column 0 and the first ship is tried there at
                    // once, so it is on the board before any key is pressed; checked and moved
                    // record whether it fitted.
                    cursorCol = 0;
                    cursorRow = 1;
                    Ship shipAt = (Ship) playerShips.elementAt(0);
                    shipAt.checked = shipAt.tryPlace(cursorRow, cursorCol);
                    if (shipAt.checked) {
                        shipAt.moved = true;
                        // Every path out of each case ends in break, so no case falls through into
                        // the next mission.
                        break;
                    }
                    shipAt.moved = false;
                    break;
                } catch (Exception ex) {
                    System.out.println("Error in creating array..." + ex);
                    break;
                }
            case 1:
                cellCount = 1;
                try {
                    levelLoader.load((byte) (levelNumber + 1), cellMap, cellNumbers, enemyCellMap);
                } catch (Exception ex) {
                    System.out.println("Error in loading data level 2" + ex);
                }
                try {
                    for (int i = 0; i < 17; i++) {
                        for (int j = 0; j < cellMap[i].length; j++) {
                            if (cellMap[i][j] != -1) {
                                cellNumbers[i][j] = (byte) (cellCount - 1);
                                cellCount++;
                            }
                        }
                    }
                    shuffleTargets(--cellCount);
                    if (enemyShips.size() != 0) {
                        enemyShips.removeAllElements();
                    }
                    Random random = new Random();
                    int orientation = Math.abs(random.nextInt() % 4);
                    // Mission 2: four enemy ships against four player ships.
                    enemyShips.addElement(new Ship(shipSprite, (byte) 4, (byte) orientation, (byte) 5));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 0, (byte) orientation, (byte) 2));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 1, (byte) orientation, (byte) 3));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 3, (byte) orientation, (byte) 4));
                    placeEnemyShips();
                    if (playerShips.size() != 0) {
                        playerShips.removeAllElements();
                    }
                    phase = 0;
                    turn = 1;
                    bannerY = 188;
                    showBanner = false;
                    deployBanner = true;
                    placementIndex = 0;
                    selectedShipIndex = 0;
                    playerShips.addElement(new Ship(shipSprite, (byte) 0, (byte) 2, (byte) 2));
                    playerShips.addElement(new Ship(shipSprite, (byte) 1, (byte) 2, (byte) 3));
                    playerShips.addElement(new Ship(shipSprite, (byte) 3, (byte) 2, (byte) 4));
                    playerShips.addElement(new Ship(shipSprite, (byte) 4, (byte) 2, (byte) 5));
                    for (int a = 0; a < playerShips.size(); a++) {
                        Ship ship = (Ship) playerShips.elementAt(a);
                        ship.setFrame(ship.type);
                    }
                    cursorCol = 0;
                    cursorRow = 1;
                    Ship shipAt = (Ship) playerShips.elementAt(0);
                    shipAt.checked = shipAt.tryPlace(cursorRow, cursorCol);
                    if (shipAt.checked) {
                        shipAt.moved = true;
                        break;
                    }
                    shipAt.moved = false;
                    break;
                } catch (Exception ex) {
                    System.out.println("Error in creating array..level 2." + ex);
                    break;
                }
            case 2:
                cellCount = 1;
                try {
                    levelLoader.load((byte) (levelNumber + 1), cellMap, cellNumbers, enemyCellMap);
                } catch (Exception ex) {
                    System.out.println("Error in loading data level 2" + ex);
                }
                try {
                    for (int i = 0; i < 17; i++) {
                        for (int j = 0; j < cellMap[i].length; j++) {
                            if (cellMap[i][j] != -1) {
                                cellNumbers[i][j] = (byte) (cellCount - 1);
                                cellCount++;
                            }
                        }
                    }
                    shuffleTargets(--cellCount);
                    if (enemyShips.size() != 0) {
                        enemyShips.removeAllElements();
                    }
                    Random random = new Random();
                    int orientation = Math.abs(random.nextInt() % 4);
                    // Mission 3: five enemy ships against four player ships, the first level where
                    // the CPU follows up hits.
                    enemyShips.addElement(new Ship(shipSprite, (byte) 4, (byte) orientation, (byte) 5));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 0, (byte) orientation, (byte) 2));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 1, (byte) orientation, (byte) 3));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 1, (byte) orientation, (byte) 3));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 3, (byte) orientation, (byte) 4));
                    placeEnemyShips();
                    if (playerShips.size() != 0) {
                        playerShips.removeAllElements();
                    }
                    phase = 0;
                    turn = 1;
                    bannerY = 188;
                    showBanner = false;
                    deployBanner = true;
                    placementIndex = 0;
                    selectedShipIndex = 0;
                    playerShips.addElement(new Ship(shipSprite, (byte) 0, (byte) 2, (byte) 2));
                    playerShips.addElement(new Ship(shipSprite, (byte) 1, (byte) 2, (byte) 3));
                    playerShips.addElement(new Ship(shipSprite, (byte) 3, (byte) 2, (byte) 4));
                    playerShips.addElement(new Ship(shipSprite, (byte) 4, (byte) 2, (byte) 5));
                    for (int a = 0; a < playerShips.size(); a++) {
                        Ship ship = (Ship) playerShips.elementAt(a);
                        ship.setFrame(ship.type);
                    }
                    cursorCol = 0;
                    cursorRow = 1;
                    Ship shipAt = (Ship) playerShips.elementAt(0);
                    shipAt.checked = shipAt.tryPlace(cursorRow, cursorCol);
                    if (shipAt.checked) {
                        shipAt.moved = true;
                        break;
                    }
                    shipAt.moved = false;
                    break;
                } catch (Exception ex) {
                    System.out.println("Error in creating array..level 2." + ex);
                    break;
                }
            case 3:
                cellCount = 1;
                try {
                    levelLoader.load((byte) (levelNumber + 1), cellMap, cellNumbers, enemyCellMap);
                } catch (Exception ex) {
                    System.out.println("Error in loading data level 2" + ex);
                }
                try {
                    for (int i = 0; i < 17; i++) {
                        for (int j = 0; j < cellMap[i].length; j++) {
                            if (cellMap[i][j] != -1) {
                                cellNumbers[i][j] = (byte) (cellCount - 1);
                                cellCount++;
                            }
                        }
                    }
                    shuffleTargets(--cellCount);
                    if (enemyShips.size() != 0) {
                        enemyShips.removeAllElements();
                    }
                    Random random = new Random();
                    int orientation = Math.abs(random.nextInt() % 4);
                    // Mission 4: six enemy ships against five player ships.
                    enemyShips.addElement(new Ship(shipSprite, (byte) 4, (byte) orientation, (byte) 5));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 0, (byte) orientation, (byte) 2));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 1, (byte) orientation, (byte) 3));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 2, (byte) orientation, (byte) 3));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 3, (byte) orientation, (byte) 4));
                    orientation = Math.abs(random.nextInt() % 4);
                    enemyShips.addElement(new Ship(shipSprite, (byte) 0, (byte) orientation, (byte) 2));
                    placeEnemyShips();
                    if (playerShips.size() != 0) {
                        playerShips.removeAllElements();
                    }
                    phase = 0;
                    turn = 1;
                    bannerY = 188;
                    showBanner = false;
                    deployBanner = true;
                    placementIndex = 0;
                    selectedShipIndex = 0;
                    playerShips.addElement(new Ship(shipSprite, (byte) 0, (byte) 2, (byte) 2));
                    playerShips.addElement(new Ship(shipSprite, (byte) 2, (byte) 2, (byte) 3));
                    playerShips.addElement(new Ship(shipSprite, (byte) 1, (byte) 2, (byte) 3));
                    playerShips.addElement(new Ship(shipSprite, (byte) 3, (byte) 2, (byte) 4));
                    playerShips.addElement(new Ship(shipSprite, (byte) 4, (byte) 2, (byte) 5));
                    for (int a = 0; a < playerShips.size(); a++) {
                        Ship ship = (Ship) playerShips.elementAt(a);
                        ship.setFrame(ship.type);
                    }
                    cursorCol = 0;
                    cursorRow = 1;
                    Ship shipAt = (Ship) playerShips.elementAt(0);
                    shipAt.checked = shipAt.tryPlace(cursorRow, cursorCol);
                    if (shipAt.checked) {
                        shipAt.moved = true;
                        break;
                    }
                    shipAt.moved = false;
                    break;
                } catch (Exception ex) {
                    System.out.println("Error in creating array..level 2." + ex);
                    break;
                }
            // Any other level number builds nothing; the tail below still runs on whatever fleets
            // exist.
            default:
                break;
        }
        // The tail runs for every level number and returns the battle flags to their starting
        // values.
        turnBanner = false;
        textCharAt = 0;
        textWait = 5;
        textBuffer.setLength(0);
        textLine = 0;
        actionTimer = 0;
        stripeAtX = -176;
        stripeAtXLeft = 176;
        enemyHealth = 0;
        enemyMaxHealth = 0;
        playerHealth = 0;
        playerMaxHealth = 0;
        blinkCounter = 0;
        showTarget = false;
        airStrikeActive = false;
        airStrikeAvailable = 1;
        showTarget = false;
        firing = false;
        stripeAnimating = false;
        // Both health totals are recomputed from the new fleets' life values, so current and
        // maximum start equal.
        for (int i = 0; i < enemyShips.size(); i++) {
            Ship s = (Ship) enemyShips.elementAt(i);
            enemyHealth += s.life;
            enemyMaxHealth += s.life;
        }
        for (int j = 0; j < playerShips.size(); j++) {
            Ship s = (Ship) playerShips.elementAt(j);
            playerHealth += s.life;
            playerMaxHealth += s.life;
        }
        // 2 + (0..19) gives 2..21 CPU turns before its air strike.
        airStrikesLeft = 2 + Math.abs(new Random().nextInt() % 20);
        airStrikeQueued = false;
        inputReady = true;
        // drawOrder has to match the new playerShips before the first paint calls drawPlayerShips.
        orderShips();
        showContinuePrompt = true;
        projectileActive = false;
        awaitingChoice = false;
        handoverLock = false;
        airStrikePending = false;
        placementValid = true;
        messageTimer = 0;
        shipSunkMessage = false;
    }

    /**
     * Runs one tick of the current screen. Key tests read bit masks of Game.keyState, and the mask
     * 0x4020 accepts on every screen. On screen 3 the order is: pause, confirm, the four cursor
     * keys, rotate and air strike, then automatic fire for the side whose turn it is, shot
     * resolution, the two choice keys after a CPU miss, the sinking scene and finally background
     * and star motion.
     */
    public final void update() {
        switch (screen) {
            case 0:
                // Before Game.inGame is set, one loading step runs per tick; values 9 to 15 do
                // nothing, so the level is built on the seventeenth tick, after every image and
                // sprite exists.
                if (!Game.inGame) {
                    try {
                        switch (loadingCounter) {
                            case 0:
                                backgroundImage = Image.createImage("/bg.png");
                                barImage = Image.createImage("/bar1.png");
                                lifeImage = Image.createImage("/ship-life.png");
                                break;
                            case 1:
                                levelBannerImage = Image.createImage("/lavel-change.png");
                                panelLeftImage = Image.createImage("/panall.png");
                                panelMiddleImage = Image.createImage("/panalm.png");
                                panelRightImage = Image.createImage("/panalr.png");
                                break;
                            case 2:
                                captainImage = Image.createImage("/captain.png");
                                arrowImage = Image.createImage("/arrow.png");
                                break;
                            case 3:
                                tileImage = Image.createImage("/greed-tile1.png");
                                break;
                            case 4:
                                lockImage = Image.createImage("/lock.png");
                                targetImage = Image.createImage("/target.png");
                                break;
                            case 5:
                                // Loading starts from the furthest unlocked mission once any
                                // mission beyond the first is unlocked.
                                if (GameMenu.unlockedLevel > 0) {
                                    level = GameMenu.unlockedLevel;
                                }
                                break;
                            case 6:
                                shipsImage = Image.createImage("/ships.png");
                                // Both animations are built on the ships sheet loaded just before
                                // them.
                                shipSprite = new AnimationResource("/ships.anu", shipsImage, false);
                                shipBlastSprite = new AnimationResource("/shipblast.anu", shipsImage, false);
                                break;
                            case 7:
                                arrowHorizontalImage = Image.createImage("/arrow_Horizontal.png");
                                break;
                            case 8:
                                sinkingShipImage = Image.createImage("/sinkingsheep.png");
                                break;
                            case 16:
                                // loadLevel needs shipSprite from step 6, which is why it waits
                                // until 16.
                                loadLevel(level);
                                transitionPending = false;
                                break;
                            default:
                                break;
                        }
                    } catch (Exception exception) {
                        System.out.println("exception in  g_iloadingCounter " + loadingCounter + " error is "
                                + exception);
                    }
                } else if (loadingCounter >= 150) {
                    if (transitionPending) {
                        reset();
                        setScreen(1);
                        transitionPending = false;
                    } else {
                        setScreen(3);
                    }
                }
                // The counter grows every tick, also after 16, which keeps the else branch's 150
                // test moving once the game is running.
                loadingCounter++;
                return;
            case 1:
                // Previous level, wrapping from 0 to the highest unlocked one.
                if ((Game.keyState & 0x400) != 0 || (Game.keyState & 4) != 0) {
                    if (level > 0) {
                        level--;
                    } else {
                        level = GameMenu.unlockedLevel;
                    }
                }
                // Next level, wrapping from the highest unlocked one back to 0, so locked missions
                // cannot be reached.
                if ((Game.keyState & 0x800) != 0 || (Game.keyState & 0x100) != 0) {
                    if (level < GameMenu.unlockedLevel) {
                        level++;
                    } else {
                        level = 0;
                    }
                }
                // Confirm builds the chosen mission and opens its briefing.
                if ((Game.keyState & 0x4020) != 0) {
                    loadLevel(level);
                    setScreen(2);
                    return;
                }
                break;
            case 2:
                // Confirm is accepted only after the portrait countdown reaches 0. unlockedLevel
                // is raised to this mission but never past 3.
                if ((Game.keyState & 0x4020) != 0 && frameTimer == 0) {
                    if (GameMenu.unlockedLevel < level) {
                        GameMenu.unlockedLevel = level;
                        if (GameMenu.unlockedLevel >= 3) {
                            GameMenu.unlockedLevel = 3;
                        }
                    }
                    // The countdown is rearmed for the next time a portrait screen opens.
                    frameTimer = 5;
                    setScreen(3);
                }
                // The old value is compared, so the step comes on every third tick and frameTimer
                // needs 15 ticks to go from 5 to 0.
                if (frameTick++ >= 2) {
                    if (frameTimer > 0) {
                        frameTimer--;
                    }
                    frameTick = 0;
                    return;
                }
                break;
            case 3:
                // Pause opens screen 4 unless the stripe wipe runs or the sinking scene plays;
                // pausing also turns the continue prompt back on.
                if ((Game.keyState & 0x10000) != 0 && !stripeAnimating && phase != 5) {
                    stripeAnimating = false;
                    showContinuePrompt = true;
                    setScreen(4);
                }
                // Confirm acts only when no player shot flies, input is not locked for a handover,
                // the prompt flag is set and no wipe is running.
                if (((Game.keyState & 0x4020) != 0 || (Game.keyState & 0x20) != 0) && !firing && !handoverLock
                        && showContinuePrompt && !stripeAnimating) {
                    // drawOrder is refreshed first so it matches any ship moves made since the
                    // last key.
                    orderShips();
                    switch (turn) {
                        case 1:
                            blinkCounter = 0;
                            // After deployment, the first confirm of a player turn only closes the
                            // turn panel and brings up the reticle.
                            if (!deployBanner && turnBanner) {
                                turnBanner = false;
                                showTarget = true;
                                break;
                            }
                            switch (phase) {
                                case 0:
                                    try {
                                        if (playerShips.size() != 0) {
                                            inputReady = false;
                                            // A ship is committed only if its last tryPlace at the
                                            // cursor succeeded; otherwise confirm does nothing.
                                            // The last commit starts the SHIPS DEPLOYED slide and
                                            // moves to phase 1.
                                            Ship ship = (Ship) playerShips.elementAt(placementIndex);
                                            if (ship.moved) {
                                                ship.locked = true;
                                                // tryPlace runs again with locked set, and committed
                                                // stops later cursor moves from dragging this ship
                                                // along.
                                                ship.checked = ship.tryPlace(cursorRow, cursorCol);
                                                ship.committed = true;
                                                if (placementIndex < playerShips.size() - 1) {
                                                    placementIndex++;
                                                } else {
                                                    // showBanner with phase 1 lets the per-tick player
                                                    // block slide the banner away before any shot can
                                                    // resolve.
                                                    showBanner = true;
                                                    phase = 1;
                                                }
                                                inputReady = true;
                                            } else {
                                                inputReady = true;
                                            }
                                        }
                                        break;
                                    } catch (Exception ex) {
                                        System.out.println(" error placing " + ex);
                                        break;
                                    }
                                case 1: {
                                    // A fresh blast animation is made for each shot.
                                    blastSprite = new AnimationResource("/water blast.anu", shipsImage, false);
                                    boolean hit = false;
                                    try {
                                        // Only cells still at 0 or 2 can be fired at, so confirm
                                        // on a cell already marked 1 or 3 starts no shot.
                                        if (enemyShips.size() != 0 && (enemyCellMap[cursorRow][cursorCol] == 0
                                                || enemyCellMap[cursorRow][cursorCol] == 2)) {
                                            firing = true;
                                            for (int i = 0; i < enemyShips.size(); i++) {
                                                Ship enemy = (Ship) enemyShips.elementAt(i);
                                                // The first enemy whose hitAt accepts the cell
                                                // decides the shot: kind 0 with sound 1 for a hit,
                                                // and with no taker kind 1 with sound 2.
                                                hit = enemy.hitAt(cursorRow, cursorCol);
                                                if (hit) {
                                                    projectile = new Projectile(blastSprite, cursorRow, cursorCol,
                                                            (byte) 0);
                                                    projectile.launch();
                                                    GameMenu.soundPlayer.play(1);
                                                    break;
                                                }
                                            }
                                            if (!hit) {
                                                projectile = new Projectile(blastSprite, cursorRow, cursorCol,
                                                        (byte) 1);
                                                GameMenu.soundPlayer.play(2);
                                                projectile.launch();
                                            }
                                        }
                                        break;
                                    } catch (Exception ex) {
                                        System.out.println("  exception in  fire ship constant " + ex);
                                        break;
                                    }
                                }
                                case 2: {
                                    Ship s;
                                    // Committing a move ends the player's turn. handoverLock locks
                                    // input during the handover wipe, and the CPU starts in
                                    // ordinary fire, or in its air strike once the countdown
                                    // reaches 0.
                                    if (playerShips.size() != 0
                                            && (s = (Ship) playerShips.elementAt(selectedShipIndex)).moved) {
                                        s.locked = true;
                                        s.forced = true;
                                        // forced is set only for this final commit; the rotate key
                                        // clears it again.
                                        s.tryPlace(cursorRow, cursorCol);
                                        s.committed = true;
                                        phase = 1;
                                        handoverLock = true;
                                        actionTimer = 0;
                                        stripeAtX = -176;
                                        stripeAtXLeft = 176;
                                        turnBanner = true;
                                        turn = 0;
                                        if (airStrikesLeft-- == 0) {
                                            phase = 4;
                                        } else {
                                            phase = 1;
                                        }
                                    }
                                    break;
                                }
                                case 3:
                                    // Picking a ship frees its cells: each cell it covers is set
                                    // back to 0 in cellMap, and a ship not yet committed brings
                                    // the cursor to its head.
                                    if (playerShips.size() != 0) {
                                        Ship ship = (Ship) playerShips.elementAt(selectedShipIndex);
                                        ship.locked = false;
                                        if (ship.life > 0) {
                                            ship.dragging = false;
                                            if (!ship.committed) {
                                                cursorRow = ship.getHeadRow();
                                                cursorCol = ship.getHeadCol();
                                            }
                                            // Both branches clear the same cells; only a cursor
                                            // already on the ship's first cell marks it as moved,
                                            // which lets phase-2 confirm commit it without another
                                            // key press.
                                            if (ship.cells[0][0] == cursorRow && ship.cells[0][1] == cursorCol) {
                                                ship.moved = true;
                                                for (int j = 0; j < ship.length; j++) {
                                                    cellMap[ship.cells[j][0]][ship.cells[j][1]] = 0;
                                                }
                                            } else {
                                                for (int j = 0; j < ship.length; j++) {
                                                    cellMap[ship.cells[j][0]][ship.cells[j][1]] = 0;
                                                }
                                            }
                                        }
                                    }
                                    // Picking from the list always leads on to repositioning (phase
                                    // 2).
                                    phase = 2;
                                    break;
                                case 4:
                                    if (!airStrikeActive) {
                                        // The first strike cell is fired straight from the
                                        // confirm. The others are fired by the phase-4 block
                                        // further down as each shot finishes.
                                        byte row = airStrikeCells[0][0];
                                        byte col = airStrikeCells[0][1];
                                        blastSprite = new AnimationResource("/water blast.anu", shipsImage, false);
                                        boolean strikeHit = false;
                                        airStrikeActive = true;
                                        airStrikePending = true;
                                        try {
                                            // Nothing fires when the first slot is empty or its
                                            // cell is already marked; the per-tick phase-4 block
                                            // then fires the remaining slots.
                                            if (enemyShips.size() != 0 && row != -1
                                                    && (enemyCellMap[row][col] == 0 || enemyCellMap[row][col] == 2)) {
                                                firing = true;
                                                // The result handling marks the cell under the
                                                // cursor, which the pattern may have shifted from.
                                                cursorRow = row;
                                                cursorCol = col;
                                                for (int i = 0; i < enemyShips.size(); i++) {
                                                    Ship enemy = (Ship) enemyShips.elementAt(i);
                                                    strikeHit = enemy.hitAt(row, col);
                                                    if (strikeHit) {
                                                        projectile = new Projectile(blastSprite, row, col, (byte) 0);
                                                        projectile.launch();
                                                        GameMenu.soundPlayer.play(1);
                                                        // A fired slot is set to -1 so the per-tick block
                                                        // skips it.
                                                        airStrikeCells[0][0] = -1;
                                                        airStrikeCells[0][1] = -1;
                                                        break;
                                                    }
                                                }
                                                if (!strikeHit) {
                                                    projectile = new Projectile(blastSprite, row, col, (byte) 1);
                                                    GameMenu.soundPlayer.play(2);
                                                    airStrikeCells[0][0] = -1;
                                                    airStrikeCells[0][1] = -1;
                                                    projectile.launch();
                                                }
                                            } else {
                                                airStrikeCells[0][0] = -1;
                                                airStrikeCells[0][1] = -1;
                                            }
                                        } catch (Exception ex) {
                                            System.out.println("  exception in  fire Air strock 111111" + ex);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Each cursor key is ignored while a shot flies, a banner or strike runs, input is
                // locked for a handover or inputReady is false. The four key blocks share one
                // structure and differ only in the move function and the list step.
                if (((Game.keyState & 0x2000) != 0 || (Game.keyState & 0x40) != 0) && !firing && !turnBanner
                        && !airStrikeActive && !handoverLock && inputReady) {
                    switch (turn) {
                        case 1:
                            // In the ship list (phase 3) the cursor stays put. The up-left and
                            // down-right key pairs move the list selection instead.
                            if (phase != 3) {
                                moveCursorUpRight();
                            }
                            switch (phase) {
                                case 0:
                                    // Each cursor step retries the ship at the new cell. A failure
                                    // sets placementValid false, which makes paint show "NOT
                                    // ENOUGH PLACE" for 11 frames. Ships already committed do
                                    // not follow the cursor.
                                    if (playerShips.size() != 0) {
                                        Ship s = (Ship) playerShips.elementAt(placementIndex);
                                        s.dragging = false;
                                        s.locked = false;
                                        if (!s.committed) {
                                            s.checked = s.tryPlace(cursorRow, cursorCol);
                                            if (s.checked) {
                                                messageTimer = 0;
                                                placementValid = true;
                                                s.moved = true;
                                            } else {
                                                placementValid = false;
                                                s.moved = false;
                                            }
                                        }
                                    }
                                    break;
                                // In phase 2 only a living ship that is not yet committed follows
                                // the cursor; choosing to move cleared committed on every ship.
                                case 2:
                                    if (playerShips.size() != 0) {
                                        Ship s = (Ship) playerShips.elementAt(selectedShipIndex);
                                        s.locked = false;
                                        if (s.life > 0) {
                                            s.dragging = false;
                                            if (!s.committed) {
                                                s.checked = s.tryPlace(cursorRow, cursorCol);
                                                if (s.checked) {
                                                    messageTimer = 0;
                                                    placementValid = true;
                                                    s.moved = true;
                                                } else {
                                                    placementValid = false;
                                                    s.moved = false;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                // Until confirm sets airStrikeActive, the strike pattern follows
                                // the cursor: slots are cleared and rebuilt around the new cell.
                                case 4:
                                    for (int i = 0; i < 4; i++) {
                                        airStrikeCells[i][0] = -1;
                                        airStrikeCells[i][1] = -1;
                                    }
                                    markAirStrike(cursorRow, cursorCol);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (((Game.keyState & 0x400) != 0 || (Game.keyState & 4) != 0) && !firing && !turnBanner
                        && !airStrikeActive && !handoverLock && inputReady) {
                    switch (turn) {
                        case 1:
                            if (phase != 3) {
                                moveCursorUpLeft();
                            }
                            switch (phase) {
                                case 0:
                                    if (playerShips.size() != 0) {
                                        Ship s = (Ship) playerShips.elementAt(placementIndex);
                                        s.dragging = false;
                                        s.locked = false;
                                        if (!s.committed) {
                                            s.checked = s.tryPlace(cursorRow, cursorCol);
                                            if (s.checked) {
                                                messageTimer = 0;
                                                placementValid = true;
                                                s.moved = true;
                                            } else {
                                                placementValid = false;
                                                s.moved = false;
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    if (playerShips.size() != 0) {
                                        Ship s = (Ship) playerShips.elementAt(selectedShipIndex);
                                        s.locked = false;
                                        if (s.life > 0) {
                                            s.dragging = false;
                                            if (!s.committed) {
                                                s.checked = s.tryPlace(cursorRow, cursorCol);
                                                if (s.checked) {
                                                    messageTimer = 0;
                                                    placementValid = true;
                                                    s.moved = true;
                                                } else {
                                                    placementValid = false;
                                                    s.moved = false;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 3:
                                    // selectedShipIndex wraps within playerShips. Because it is a
                                    // byte, stepping below 0 gives -1, which the check catches.
                                    selectedShipIndex--;
                                    if (selectedShipIndex < 0) {
                                        selectedShipIndex = (byte) (playerShips.size() - 1);
                                    }
                                    break;
                                case 4:
                                    for (int i = 0; i < 4; i++) {
                                        airStrikeCells[i][0] = -1;
                                        airStrikeCells[i][1] = -1;
                                    }
                                    markAirStrike(cursorRow, cursorCol);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (((Game.keyState & 0x800) != 0 || (Game.keyState & 0x100) != 0) && !firing && !turnBanner
                        && !airStrikeActive && !handoverLock && inputReady) {
                    switch (turn) {
                        case 1:
                            if (phase != 3) {
                                moveCursorDownRight();
                            }
                            switch (phase) {
                                case 0:
                                    if (playerShips.size() != 0) {
                                        Ship s = (Ship) playerShips.elementAt(placementIndex);
                                        s.dragging = false;
                                        s.locked = false;
                                        if (!s.committed) {
                                            s.checked = s.tryPlace(cursorRow, cursorCol);
                                            if (s.checked) {
                                                messageTimer = 0;
                                                placementValid = true;
                                                s.moved = true;
                                            } else {
                                                placementValid = false;
                                                s.moved = false;
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    if (playerShips.size() != 0) {
                                        Ship s = (Ship) playerShips.elementAt(selectedShipIndex);
                                        s.locked = false;
                                        if (s.life > 0) {
                                            s.dragging = false;
                                            if (!s.committed) {
                                                s.checked = s.tryPlace(cursorRow, cursorCol);
                                                if (s.checked) {
                                                    messageTimer = 0;
                                                    placementValid = true;
                                                    s.moved = true;
                                                } else {
                                                    placementValid = false;
                                                    s.moved = false;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 3:
                                    // Moves the list selection down, wrapping past the last ship
                                    // to 0.
                                    selectedShipIndex++;
                                    if (selectedShipIndex > playerShips.size() - 1) {
                                        selectedShipIndex = 0;
                                    }
                                    break;
                                case 4:
                                    for (int i = 0; i < 4; i++) {
                                        airStrikeCells[i][0] = -1;
                                        airStrikeCells[i][1] = -1;
                                    }
                                    markAirStrike(cursorRow, cursorCol);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (((Game.keyState & 0x1000) != 0 || (Game.keyState & 0x10) != 0) && !firing && !turnBanner
                        && !airStrikeActive && !handoverLock && inputReady) {
                    switch (turn) {
                        case 1:
                            if (phase != 3) {
                                moveCursorDownLeft();
                            }
                            switch (phase) {
                                case 0:
                                    if (playerShips.size() != 0) {
                                        Ship ship = (Ship) playerShips.elementAt(placementIndex);
                                        ship.dragging = false;
                                        ship.locked = false;
                                        if (!ship.committed) {
                                            ship.checked = ship.tryPlace(cursorRow, cursorCol);
                                            if (ship.checked) {
                                                messageTimer = 0;
                                                placementValid = true;
                                                ship.moved = true;
                                            } else {
                                                placementValid = false;
                                                ship.moved = false;
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    if (playerShips.size() != 0) {
                                        Ship ship = (Ship) playerShips.elementAt(selectedShipIndex);
                                        ship.locked = false;
                                        if (ship.life > 0) {
                                            ship.dragging = false;
                                            if (!ship.committed) {
                                                ship.checked = ship.tryPlace(cursorRow, cursorCol);
                                                if (ship.checked) {
                                                    messageTimer = 0;
                                                    placementValid = true;
                                                    ship.moved = true;
                                                } else {
                                                    placementValid = false;
                                                    ship.moved = false;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case 4:
                                    for (int i = 0; i < 4; i++) {
                                        airStrikeCells[i][0] = -1;
                                        airStrikeCells[i][1] = -1;
                                    }
                                    markAirStrike(cursorRow, cursorCol);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // rotate the selected ship
                if ((Game.keyState & 1) != 0 && !firing) {
                    orderShips();
                    switch (turn) {
                        case 1:
                            switch (phase) {
                                case 0:
                                    try {
                                        if (playerShips.size() != 0) {
                                            Ship ship = (Ship) playerShips.elementAt(placementIndex);
                                            ship.locked = false;
                                            ship.forced = false;
                                            // moveTo is given the current cursor cell; this path
                                            // leaves checked, moved and placementValid as they
                                            // were.
                                            ship.moveTo(cursorRow, cursorCol);
                                            inputReady = true;
                                        }
                                        break;
                                    } catch (Exception ex) {
                                        System.out.println(" erro in rotation.." + ex);
                                        break;
                                    }
                                case 2:
                                    if (playerShips.size() != 0) {
                                        Ship ship = (Ship) playerShips.elementAt(selectedShipIndex);
                                        ship.locked = false;
                                        ship.dragging = true;
                                        ship.forced = false;
                                        // In phase 2 dragging is also set, which the next cursor
                                        // key clears again.
                                        ship.moveTo(cursorRow, cursorCol);
                                        inputReady = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // call in the one-time air strike
                if ((Game.keyState & 0x200) != 0 && !firing && phase == 1) {
                    switch (turn) {
                        case 1:
                            switch (phase) {
                                case 1:
                                    // The strike is available once per level: airStrikeAvailable
                                    // is cleared here and set back to 1 only by loadLevel.
                                    // actionTimer at 60 lets the per-tick strike block fire
                                    // follow-up cells without its 35-tick wait.
                                    if (!airStrikeActive && airStrikeAvailable != 0) {
                                        actionTimer = 60;
                                        markAirStrike(cursorRow, cursorCol);
                                        phase = 4;
                                        airStrikeAvailable = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Automatic fire. Levels 0 and 1 shoot only at random cells, levels 2 and 3 also
                // follow up hits, and phase 4 in the CPU's turn runs its air strike.
                switch (turn) {
                    case 0:
                        switch (level) {
                            case 0:
                            case 1:
                                switch (phase) {
                                    case 1:
                                        try {
                                            // A CPU shot starts only with targets left, none being
                                            // resolved, at least 35 ticks since the last and the
                                            // turn panel gone.
                                            if (shuffledTargets.size() != 0 && !projectileActive && actionTimer >= 35
                                                    && !turnBanner) {
                                                int targetPoint = ((Integer) shuffledTargets.elementAt(0)).intValue();
                                                int targetNumber = 0;
                                                // Walks cellMap row by row, counting playable cells
                                                // until the count equals the number taken from the
                                                // queue. This agrees with cellNumbers while both
                                                // hold -1 on the same cells, as placeEnemyShips
                                                // arranges. With no -1 cells, number 7 lands on row
                                                // 1, column 1, since row 0 holds 0 to 5.
                                                search: for (int j = 0; j < 17; j++) {
                                                    for (int k = 0; k < cellMap[j].length; k++) {
                                                        if (cellMap[j][k] != -1) {
                                                            if (targetNumber == targetPoint) {
                                                                targetCol = (byte) k;
                                                                targetRow = (byte) j;
                                                                projectileActive = true;
                                                                break search;
                                                            }
                                                            targetNumber++;
                                                        }
                                                    }
                                                }
                                                // The number leaves the queue whether or not the
                                                // walk found its cell.
                                                shuffledTargets.removeElementAt(0);
                                                blastSprite = new AnimationResource("/water blast.anu", shipsImage,
                                                        false);
                                                boolean hit = false;
                                                if (playerShips.size() != 0) {
                                                    // The first ship whose hitAt accepts the cell makes
                                                    // the shot a hit; with an empty fleet no projectile
                                                    // is made.
                                                    for (int j = 0; j < playerShips.size(); j++) {
                                                        Ship ship = (Ship) playerShips.elementAt(j);
                                                        hit = ship.hitAt(targetRow, targetCol);
                                                        if (hit) {
                                                            projectile = new Projectile(blastSprite, targetRow,
                                                                    targetCol, (byte) 0);
                                                            projectile.launch();
                                                            GameMenu.soundPlayer.play(1);
                                                            break;
                                                        }
                                                    }
                                                    if (!hit) {
                                                        projectile = new Projectile(blastSprite, targetRow, targetCol,
                                                                (byte) 1);
                                                        GameMenu.soundPlayer.play(2);
                                                        projectile.launch();
                                                    }
                                                }
                                            }
                                            // The timer climbs to 36 at most, enough for the >= 35
                                            // test.
                                            if (actionTimer <= 35) {
                                                actionTimer++;
                                            }
                                            break;
                                        } catch (Exception ex) {
                                            System.out.println("  exception in  placing 1 in grid value " + ex);
                                            break;
                                        }
                                    case 4:
                                        cpuAirStrike();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                            case 3:
                                switch (phase) {
                                    case 1:
                                        try {
                                            if (shuffledTargets.size() != 0 && !projectileActive && actionTimer >= 35
                                                    && !turnBanner) {
                                                // When tracking, the aim was already moved next to
                                                // the last hit; that cell's number is removed from
                                                // the queue, and projectileActive is set only if the
                                                // number was still there.
                                                if (!aiTracking) {
                                                    int targetPoint = ((Integer) shuffledTargets.elementAt(0)).intValue();
                                                    int targetNumber = 0;
                                                    search: for (int j = 0; j < 17; j++) {
                                                        for (int k = 0; k < cellMap[j].length; k++) {
                                                            if (cellMap[j][k] != -1) {
                                                                if (targetNumber == targetPoint) {
                                                                    targetCol = (byte) k;
                                                                    targetRow = (byte) j;
                                                                    projectileActive = true;
                                                                    break search;
                                                                }
                                                                targetNumber++;
                                                            }
                                                        }
                                                    }
                                                    shuffledTargets.removeElementAt(0);
                                                } else {
                                                    byte targetCell = cellNumbers[targetRow][targetCol];
                                                    // Vector.indexOf compares with equals, so a new
                                                    // Integer of the same value finds the stored entry.
                                                    int index = shuffledTargets.indexOf(new Integer(targetCell));
                                                    if (index != -1) {
                                                        shuffledTargets.removeElementAt(index);
                                                        projectileActive = true;
                                                    }
                                                }
                                                blastSprite = new AnimationResource("/water blast.anu", shipsImage,
                                                        false);
                                                boolean hit = false;
                                                if (playerShips.size() != 0) {
                                                    for (int j = 0; j < playerShips.size(); j++) {
                                                        Ship ship = (Ship) playerShips.elementAt(j);
                                                        hit = ship.hitAt(targetRow, targetCol);
                                                        if (hit) {
                                                            // A hit starts or continues tracking and remembers
                                                            // which ship was struck.
                                                            aiTracking = true;
                                                            targetShip = ship;
                                                            projectile = new Projectile(blastSprite, targetRow,
                                                                    targetCol, (byte) 0);
                                                            GameMenu.soundPlayer.play(1);
                                                            projectile.launch();
                                                            break;
                                                        }
                                                    }
                                                    if (!hit) {
                                                        projectile = new Projectile(blastSprite, targetRow, targetCol,
                                                                (byte) 1);
                                                        projectile.launch();
                                                        GameMenu.soundPlayer.play(2);
                                                        // A miss ends tracking, so the next shot takes the
                                                        // queue front again.
                                                        aiTracking = false;
                                                    }
                                                }
                                            }
                                            if (actionTimer <= 35) {
                                                actionTimer++;
                                            }
                                            break;
                                        } catch (Exception ex) {
                                            System.out.println("  exception in  level 3 in grid value " + ex);
                                            break;
                                        }
                                    case 4:
                                        cpuAirStrike();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (phase) {
                            case 4:
                                // Player strike, continued: once the previous shot has resolved
                                // and 35 ticks have passed, the first slot still holding a
                                // fireable cell is fired. Empty or already-marked slots are
                                // cleared and skipped within the same tick.
                                if (!firing && airStrikeActive && actionTimer >= 35) {
                                    blastSprite = new AnimationResource("/water blast.anu", shipsImage, false);
                                    for (int k = 0; k < 4; k++) {
                                        byte row = airStrikeCells[k][0];
                                        byte col = airStrikeCells[k][1];
                                        boolean hit = false;
                                        try {
                                            // Reaching slot 3 empty means the pattern is spent:
                                            // the turn passes to the CPU behind a wipe, and both
                                            // strike flags clear. After all four cells have fired,
                                            // the next qualifying tick finds every slot at -1 and
                                            // hands over.
                                            if (k == 3 && row == -1) {
                                                turn = 0;
                                                if (airStrikesLeft-- == 0) {
                                                    phase = 4;
                                                } else {
                                                    phase = 1;
                                                }
                                                turnBanner = true;
                                                stripeAtX = -176;
                                                stripeAtXLeft = 176;
                                                airStrikeActive = false;
                                                airStrikePending = false;
                                            }
                                            if (enemyShips.size() != 0 && row != -1
                                                    && (enemyCellMap[row][col] == 0 || enemyCellMap[row][col] == 2)) {
                                                firing = true;
                                                for (int i = 0; i < enemyShips.size(); i++) {
                                                    Ship enemy = (Ship) enemyShips.elementAt(i);
                                                    hit = enemy.hitAt(row, col);
                                                    if (hit) {
                                                        projectile = new Projectile(blastSprite, row, col, (byte) 0);
                                                        GameMenu.soundPlayer.play(1);
                                                        // The result handling below marks enemyCellMap at
                                                        // the cursor, so the cursor is moved onto the struck
                                                        // cell first.
                                                        cursorRow = row;
                                                        cursorCol = col;
                                                        airStrikeCells[k][0] = -1;
                                                        airStrikeCells[k][1] = -1;
                                                        projectile.launch();
                                                        break;
                                                    }
                                                }
                                                if (!hit) {
                                                    projectile = new Projectile(blastSprite, row, col, (byte) 1);
                                                    GameMenu.soundPlayer.play(2);
                                                    cursorRow = row;
                                                    cursorCol = col;
                                                    airStrikeCells[k][0] = -1;
                                                    airStrikeCells[k][1] = -1;
                                                    projectile.launch();
                                                }
                                                // Only one cell fires per tick; the loop stops after
                                                // launching it.
                                                break;
                                            }
                                            airStrikeCells[k][0] = -1;
                                            airStrikeCells[k][1] = -1;
                                        } catch (Exception ex) {
                                            System.out.println("  exception in  fire Air strock 00000 " + ex);
                                        }
                                    }
                                }
                                if (actionTimer <= 35) {
                                    actionTimer++;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                switch (turn) {
                    case 0:
                        // CPU shot resolution: the projectile advances each tick, and its launch
                        // kind decides the mark once it finishes.
                        if (projectileActive && projectile != null) {
                            projectile.update();
                            if (projectile.isFinished()) {
                                // A miss marks 3. Outside an air strike it opens the fire-or-move
                                // choice and leaves projectileActive set, holding the CPU until
                                // the player answers; during a strike the next cell follows 15
                                // ticks later.
                                if (projectile.kind == 1) {
                                    try {
                                        cellMap[targetRow][targetCol] = 3;
                                        if (phase != 4) {
                                            choiceEnabled = true;
                                            awaitingChoice = true;
                                        } else {
                                            projectileActive = false;
                                            actionTimer = 20;
                                        }
                                    } catch (Exception ex) {
                                        System.out.println("Error in  blast from cpu " + ex);
                                    }
                                } else {
                                    // A hit marks 1 and lowers the player's health, and the CPU
                                    // shoots again 15 ticks later, so a hit keeps the CPU's turn.
                                    projectileActive = false;
                                    actionTimer = 20;
                                    cellMap[targetRow][targetCol] = 1;
                                    playerHealth--;
                                    if (aiTracking) {
                                        try {
                                            // Only levels 2 and 3 move the aim, and only they set
                                            // aiTracking.
                                            switch (level) {
                                                case 2: {
                                                    // Level 2 steps to a random neighbour: 0 up-right, 1
                                                    // up-left, 2 down-left, 3 down-right. From
                                                    // even-index rows these are (r-1,c), (r-1,c-1),
                                                    // (r+1,c-1) and (r+1,c); from the shifted odd-index
                                                    // rows the neighbours are (r-1,c+1), (r-1,c),
                                                    // (r+1,c) and (r+1,c+1).
                                                    Random rnd = new Random();
                                                    int direction = Math.abs(rnd.nextInt() % 4);
                                                    switch (direction) {
                                                        case 0:
                                                            if ((targetRow + 1) % 2 != 0) {
                                                                if (targetRow != 0
                                                                        && cellMap[targetRow].length - 1 != targetCol) {
                                                                    // The step is taken only onto a neighbour still
                                                                    // holding 0 or 2; otherwise the aim stays where it
                                                                    // is.
                                                                    if (cellMap[targetRow - 1][targetCol] != 0
                                                                            && cellMap[targetRow - 1][targetCol] != 2
                                                                            || cellMap[targetRow - 1][targetCol] == 1) {
                                                                        break;
                                                                    }
                                                                    targetRow--;
                                                                    break;
                                                                }
                                                                // The top row and an even row's last column have
                                                                // nothing up-right, so tracking stops and the next
                                                                // shot is random again.
                                                                aiTracking = false;
                                                                break;
                                                            }
                                                            // Odd-index rows sit 16 px to the right, so their
                                                            // up-right neighbour is in the next column of the
                                                            // row above.
                                                            if ((targetRow + 1) % 2 == 0
                                                                    && (cellMap[targetRow - 1][targetCol + 1] == 0
                                                                            || cellMap[targetRow - 1][targetCol + 1] == 2)
                                                                    && cellMap[targetRow - 1][targetCol + 1] != 1) {
                                                                targetRow--;
                                                                targetCol++;
                                                            }
                                                            break;
                                                        case 1:
                                                            if ((targetRow + 1) % 2 != 0) {
                                                                // Up-left from an even-index row needs a row above
                                                                // and a column to the left; at either edge tracking
                                                                // stops.
                                                                if (targetRow != 0 && targetCol != 0) {
                                                                    if (cellMap[targetRow - 1][targetCol - 1] != 0
                                                                            && cellMap[targetRow - 1][targetCol - 1] != 2
                                                                            || cellMap[targetRow - 1][targetCol - 1] == 1) {
                                                                        break;
                                                                    }
                                                                    targetRow--;
                                                                    targetCol--;
                                                                    break;
                                                                }
                                                                aiTracking = false;
                                                                break;
                                                            }
                                                            if ((targetRow + 1) % 2 == 0
                                                                    && (cellMap[targetRow - 1][targetCol] == 0
                                                                            || cellMap[targetRow - 1][targetCol] == 2)
                                                                    && cellMap[targetRow - 1][targetCol] != 1) {
                                                                targetRow--;
                                                            }
                                                            break;
                                                        case 2:
                                                            if ((targetRow + 1) % 2 != 0) {
                                                                // Down-left from an even-index row needs a row below
                                                                // and a column to the left; at either edge tracking
                                                                // stops.
                                                                if (targetRow != 16 && targetCol != 0) {
                                                                    if (cellMap[targetRow + 1][targetCol - 1] != 0
                                                                            && cellMap[targetRow + 1][targetCol - 1] != 2
                                                                            || cellMap[targetRow + 1][targetCol - 1] == 1) {
                                                                        break;
                                                                    }
                                                                    targetRow++;
                                                                    targetCol--;
                                                                    break;
                                                                }
                                                                aiTracking = false;
                                                                break;
                                                            }
                                                            if ((targetRow + 1) % 2 == 0) {
                                                                if (targetRow == 16) {
                                                                    aiTracking = false;
                                                                } else if ((cellMap[targetRow + 1][targetCol] == 0
                                                                        || cellMap[targetRow + 1][targetCol] == 2)
                                                                        && cellMap[targetRow + 1][targetCol] != 1) {
                                                                    targetRow++;
                                                                }
                                                            }
                                                            break;
                                                        case 3:
                                                            if ((targetRow + 1) % 2 != 0) {
                                                                // Down-right from an even-index row is the same
                                                                // column of the row below, which the last column and
                                                                // the bottom row lack.
                                                                if (targetRow != 16
                                                                        && cellMap[targetRow].length - 1 != targetCol) {
                                                                    if (cellMap[targetRow + 1][targetCol] != 0
                                                                            && cellMap[targetRow + 1][targetCol] != 2
                                                                            || cellMap[targetRow + 1][targetCol] == 1) {
                                                                        break;
                                                                    }
                                                                    targetRow++;
                                                                    break;
                                                                }
                                                                aiTracking = false;
                                                                break;
                                                            }
                                                            if ((targetRow + 1) % 2 == 0) {
                                                                if (targetRow != 16
                                                                        && cellMap[targetRow].length != targetCol) {
                                                                    if ((cellMap[targetRow + 1][targetCol + 1] == 0
                                                                            || cellMap[targetRow + 1][targetCol + 1] == 2)
                                                                            && cellMap[targetRow + 1][targetCol + 1] != 1) {
                                                                        targetRow++;
                                                                        targetCol++;
                                                                    }
                                                                } else {
                                                                    aiTracking = false;
                                                                }
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                }
                                                case 3: {
                                                    // aim at the first cell of the tracked ship not yet hit
                                                    for (int r = 0; r < targetShip.length; r++) {
                                                        // A cell counts as hit when its third entry is 1; if
                                                        // every cell is, the aim stays on the cell just hit.
                                                        if (targetShip.cells[r][2] != 1) {
                                                            targetRow = targetShip.cells[r][0];
                                                            targetCol = targetShip.cells[r][1];
                                                            break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                        } catch (Exception ex) {
                                            System.out.println("Error in logic of ai level  " + ex);
                                        }
                                    }
                                }
                                // Sunk ships are looked for only after a shot has resolved.
                                // orderShips must follow each removal so drawOrder never indexes
                                // past the shortened list, and a list selection left past its end
                                // goes back to the first ship.
                                projectile = null;
                                try {
                                    if (playerShips.size() != 0) {
                                        for (int i = 0; i < playerShips.size(); i++) {
                                            Ship sunk = (Ship) playerShips.elementAt(i);
                                            if (sunk.life == 0) {
                                                // The sunk ship's name feeds the popup shown by the
                                                // CPU-turn paint.
                                                sunkShipName = sunk.name;
                                                shipSunkMessage = true;
                                                playerShips.removeElementAt(i);
                                                orderShips();
                                                if (selectedShipIndex > playerShips.size() - 1) {
                                                    selectedShipIndex = 0;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    System.out.println(" ------ error in removing ships-------- " + ex);
                                }
                            }
                            // With the player's fleet gone the battle is lost: the defeat text is
                            // typed on screen 6, and transitionPending sends the next loading pass
                            // to level select.
                            if (playerShips.size() == 0) {
                                if (messageLines.size() != 0) {
                                    messageLines.removeAllElements();
                                }
                                messageLines = GameMenu.wrapText(
                                        "YOU WERE UNABLE TO DEFEAT THE ENEMY FLEET! YOUR SQUADRON HAS TAKEN HEAVY LOSSES! RETURN TO BASE AT ONCE FOR RE-ASSIGNMENT!",
                                        100);
                                GameMenu.setTextLines(messageLines, 72);
                                reset();
                                if (level > 3) {
                                    level = 3;
                                }
                                transitionPending = true;
                                GameMenu.soundPlayer.play(0, -1);
                                setScreen(6);
                            }
                        }
                        break;
                    case 1:
                        switch (phase) {
                            case 1:
                            case 4:
                                // The SHIPS DEPLOYED banner slides a pixel per tick; starting at
                                // 188 it passes the old-value test at 209, 22 ticks later, which
                                // ends deployment and raises the turn panel.
                                if (showBanner) {
                                    if (bannerY++ > 208) {
                                        showBanner = false;
                                        deployBanner = false;
                                        turnBanner = true;
                                        bannerY = 188;
                                    }
                                    break;
                                }
                                // No shot is resolved while the banner slides.
                                if (firing && projectile != null) {
                                    projectile.update();
                                    if (projectile.isFinished()) {
                                        firing = false;
                                        // Kind 1 is launched for a miss and kind 0 for a hit.
                                        // Outside an air strike a miss passes the turn to the CPU.
                                        // A hit leaves phase at 1, so the player fires again.
                                        if (projectile.kind == 1) {
                                            enemyCellMap[cursorRow][cursorCol] = 3;
                                            if (phase != 4) {
                                                turnBanner = true;
                                                stripeAtX = -176;
                                                stripeAtXLeft = 176;
                                                turn = 0;
                                                actionTimer = 0;
                                                if (airStrikesLeft-- == 0) {
                                                    phase = 4;
                                                } else {
                                                    phase = 1;
                                                }
                                            } else {
                                                actionTimer = 20;
                                            }
                                        } else {
                                            enemyCellMap[cursorRow][cursorCol] = 1;
                                            enemyHealth--;
                                            if (phase == 4) {
                                                actionTimer = 20;
                                            }
                                        }
                                        // The projectile is dropped before sunk ships are looked
                                        // for, so paint stops drawing it.
                                        projectile = null;
                                        if (enemyShips.size() != 0) {
                                            for (int i = 0; i < enemyShips.size(); i++) {
                                                Ship sunk = (Ship) enemyShips.elementAt(i);
                                                // A sunk enemy switches to the sinking scene (phase
                                                // 5) first. The end of that scene decides whether
                                                // the level is won or play resumes.
                                                if (sunk.life == 0) {
                                                    sunkShipName = sunk.name;
                                                    phase = 5;
                                                    // The sinking scene starts with the splash at screen
                                                    // centre, (88, 119), and progress at 0.
                                                    splashX = 88;
                                                    splashY = 119;
                                                    splashIsHit = true;
                                                    splashProgress = 0;
                                                    animFrame = 0;
                                                    splashEffect = new SplashEffect(shipBlastSprite, splashX, splashY,
                                                            (byte) 0);
                                                    splashEffect.start((byte) 0);
                                                    enemyShips.removeElementAt(i);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // after a CPU miss: fire back
                if ((Game.keyState & 2) != 0 && choiceEnabled && awaitingChoice) {
                    switch (turn) {
                        case 0:
                            projectileActive = false;
                            // Firing back returns the turn to the player in phase 1, the phase
                            // both ways of opening the choice leave behind.
                            turn = 1;
                            turnBanner = false;
                            choiceEnabled = true;
                            actionTimer = 0;
                            stripeAtX = -176;
                            stripeAtXLeft = 176;
                            // handoverLock blocks input and keeps the player's board drawn until the
                            // stripe wipe passes mid-screen, where paint clears it.
                            handoverLock = true;
                            awaitingChoice = false;
                            break;
                        default:
                            break;
                    }
                }
                // after a CPU miss: move a ship instead
                if ((Game.keyState & 8) != 0 && choiceEnabled && awaitingChoice) {
                    switch (turn) {
                        case 0:
                            projectileActive = false;
                            choiceEnabled = false;
                            // Every ship is freed so any of them can be picked from the list.
                            // Committing the move in phase 2 then ends the player's turn.
                            for (int m = 0; m < playerShips.size(); m++) {
                                Ship ship = (Ship) playerShips.elementAt(m);
                                ship.committed = false;
                                ship.moved = false;
                                ship.forced = false;
                                // phase becomes 3 only if some ship is still alive; otherwise it
                                // keeps its value.
                                if (ship.life != 0) {
                                    phase = 3;
                                }
                            }
                            turn = 1;
                            awaitingChoice = false;
                            showTarget = false;
                            inputReady = true;
                            handoverLock = false;
                            break;
                        default:
                            break;
                    }
                }
                switch (turn) {
                    case 1:
                        switch (phase) {
                            case 5:
                                // phase 5 is only entered where splashEffect is created, so it is
                                // set here.
                                switch (splashEffect.state) {
                                    // In state 0 the effect only plays; in state 1 it also follows
                                    // the sinking position.
                                    case 0:
                                        splashEffect.update();
                                        break;
                                    case 1:
                                        splashEffect.update();
                                        splashEffect.follow(splashX, splashY);
                                        break;
                                    default:
                                        break;
                                }
                                if (splashEffect.state == 1) {
                                    // Every third tick the splash moves 2 px down and progress
                                    // grows by 2, so the scene ends on the 14th step, when
                                    // progress reaches 28.
                                    if (animFrame % 3 == 0) {
                                        splashProgress += 2;
                                        splashY += 2;
                                    }
                                    // splashIsHit is set true where phase 5 starts, and both
                                    // branches end the scene the same way.
                                    if (splashIsHit) {
                                        if (splashProgress >= 27) {
                                            // The last enemy ship sunk wins the mission. Surviving
                                            // ships add 100 per point of life, so ships with 3 and
                                            // 2 life add 500, and the next mission is built and
                                            // briefed; after mission 4 the victory message goes to
                                            // screen 6 instead.
                                            if (enemyShips.size() == 0) {
                                                level++;
                                                if (level != 4) {
                                                    if (playerShips.size() != 0) {
                                                        for (int i = 0; i < playerShips.size(); i++) {
                                                            Ship ship = (Ship) playerShips.elementAt(i);
                                                            score += ship.life * 100;
                                                        }
                                                    }
                                                    loadLevel(level);
                                                    setScreen(2);
                                                } else {
                                                    level = 3;
                                                    if (messageLines.size() != 0) {
                                                        messageLines.removeAllElements();
                                                    }
                                                    messageLines = GameMenu.wrapText(
                                                            "WELL DONE ADMIRAL! YOU HAVE ANNIHILATED THE ENEMY NAVAL FORCES. YOU HAVE BEEN PROMOTED TO GRAND ADMIRAL OF THE FLEET! DISMISS!",
                                                            95);
                                                    GameMenu.setTextLines(messageLines, 70);
                                                    reset();
                                                    GameMenu.soundPlayer.play(0, -1);
                                                    setScreen(6);
                                                }
                                            } else if (!airStrikeActive && airStrikePending) {
                                                turn = 0;
                                                phase = 1;
                                                turnBanner = true;
                                                stripeAtX = -176;
                                                stripeAtXLeft = 176;
                                                airStrikeActive = false;
                                                airStrikePending = false;
                                                System.out.println(" -------- ");
                                            } else if (!airStrikePending) {
                                                phase = 1;
                                            } else {
                                                phase = 4;
                                            }
                                            animFrame = 0;
                                        }
                                    } else if (splashProgress >= 27) {
                                        if (enemyShips.size() == 0) {
                                            level++;
                                            if (level != 4) {
                                                if (playerShips.size() != 0) {
                                                    for (int i = 0; i < playerShips.size(); i++) {
                                                        Ship ship = (Ship) playerShips.elementAt(i);
                                                        score += ship.life * 100;
                                                    }
                                                }
                                                loadLevel(level);
                                                setScreen(2);
                                            } else {
                                                level = 3;
                                                if (messageLines.size() != 0) {
                                                    messageLines.removeAllElements();
                                                }
                                                messageLines = GameMenu.wrapText(
                                                        "WELL DONE ADMIRAL! YOU HAVE ANNIHILATED THE ENEMY NAVAL FORCES. YOU HAVE BEEN PROMOTED TO GRAND ADMIRAL OF THE FLEET! DISMISS!",
                                                        95);
                                                GameMenu.setTextLines(messageLines, 70);
                                                reset();
                                                GameMenu.soundPlayer.play(0, -1);
                                                setScreen(6);
                                            }
                                        } else if (!airStrikeActive && airStrikePending) {
                                            turn = 0;
                                            phase = 1;
                                            turnBanner = true;
                                            stripeAtX = -176;
                                            stripeAtXLeft = 176;
                                            airStrikeActive = false;
                                            airStrikePending = false;
                                            System.out.println(" -------- ");
                                        } else if (!airStrikePending) {
                                            phase = 1;
                                        } else {
                                            phase = 4;
                                        }
                                        animFrame = 0;
                                    }
                                }
                                animFrame++;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // The background scrolls up a pixel per tick and wraps at one band height, 76 px.
                if (bgScrollY-- <= -76) {
                    bgScrollY = 0;
                }
                // Stars move only while the battle screen runs; screen 3 is the only caller.
                updateStars(176, 208);
                return;
            case 4:
                // Mask 0x404 joins the two bits used for up-left in battle and 0x900 the two for
                // down-right; the selection wraps at both ends.
                if ((Game.keyState & 0x404) != 0) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 2;
                    }
                } else if ((Game.keyState & 0x900) != 0) {
                    menuIndex++;
                    if (menuIndex > 2) {
                        menuIndex = 0;
                    }
                }
                if ((Game.keyState & 0x4020) != 0) {
                    switch (menuIndex) {
                        case 0:
                            setScreen(3);
                            break;
                        // NEW GAME restarts the loading screen with transitionPending set, so
                        // after its countdown it resets into level select; score is cleared and
                        // the loading window is put back to its start.
                        case 1:
                            menuIndex = 0;
                            loadingCounter = 0;
                            transitionPending = true;
                            score = 0;
                            if (level >= GameMenu.unlockedLevel) {
                                GameMenu.unlockedLevel = level;
                            }
                            windowX = 54;
                            windowY = 70;
                            wipeFrame = 0;
                            wipeTick = 0;
                            wipeHeight = 0;
                            wipeX = windowX;
                            wipeY = windowY + 68 - 10;
                            textCharAt = 0;
                            textWait = 5;
                            textBuffer.setLength(0);
                            textLine = 0;
                            showContinuePrompt = false;
                            setScreen(0);
                            break;
                        // MAIN MENU goes through screen 10, which on the next tick sets Game.state
                        // to 0 and restarts screen 0.
                        case 2:
                            transitionPending = false;
                            GameMenu.labelsSwapped = false;
                            windowX = 54;
                            windowY = 70;
                            wipeFrame = 0;
                            wipeTick = 0;
                            wipeHeight = 0;
                            wipeX = windowX;
                            wipeY = windowY + 68 - 10;
                            menuIndex = 0;
                            loadingCounter = 0;
                            GameMenu.soundPlayer.play(0, -1);
                            setScreen(10);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 5:
                if ((Game.keyState & 0x4020) != 0) {
                    setScreen(2);
                    return;
                }
                break;
            case 6:
                // Confirm on the end screen adds 100 per point of life left on surviving ships,
                // saves the score and returns to screen 0.
                if ((Game.keyState & 0x4020) != 0) {
                    frameTimer = 5;
                    frameTick = 0;
                    transitionPending = true;
                    if (playerShips.size() != 0) {
                        for (int i = 0; i < playerShips.size(); i++) {
                            Ship ship = (Ship) playerShips.elementAt(i);
                            score += ship.life * 100;
                        }
                    }
                    GameMenu.labelsSwapped = false;
                    // With Game.inGame set, screen 0 skips asset loading and only runs its
                    // 150-tick countdown.
                    Game.inGame = true;
                    Game.scores.saveScore(score);
                    if (level >= GameMenu.unlockedLevel) {
                        GameMenu.unlockedLevel = level;
                    }
                    Game.state = 0;
                    loadingCounter = 0;
                    setScreen(0);
                    score = 0;
                }
                // The same every-third-tick portrait countdown as on screen 2.
                if (frameTick++ >= 2) {
                    if (frameTimer > 0) {
                        frameTimer--;
                    }
                    frameTick = 0;
                    return;
                }
                break;
            case 7:
                // Screens 7 and 8 only record progress and move to the end screen on confirm.
                if ((Game.keyState & 0x4020) != 0) {
                    if (level >= GameMenu.unlockedLevel) {
                        GameMenu.unlockedLevel = level;
                    }
                    setScreen(6);
                    return;
                }
                break;
            case 8:
                if ((Game.keyState & 0x4020) != 0) {
                    if (level >= GameMenu.unlockedLevel) {
                        GameMenu.unlockedLevel = level;
                    }
                    setScreen(6);
                    return;
                }
                break;
            case 9:
                // Saving from screen 9 also restarts at mission 1.
                if ((Game.keyState & 0x4020) != 0) {
                    Game.scores.saveScore(score);
                    if (level >= GameMenu.unlockedLevel) {
                        GameMenu.unlockedLevel = level;
                    }
                    transitionPending = true;
                    Game.state = 0;
                    loadingCounter = 0;
                    setScreen(0);
                    score = 0;
                    level = 0;
                    return;
                }
                break;
            case 10:
                // Forwards to screen 0 one tick after MAIN MENU was chosen.
                Game.state = 0;
                loadingCounter = 0;
                setScreen(0);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the current screen into the 176 x 208 area, resetting the clip to the full screen
     * between parts that narrow it; image anchor 20 is Graphics.TOP | LEFT and 17 is TOP |
     * HCENTER. The loading wipe on screen 0 and the wipe, banner and popup counters on screen 3
     * advance here, once per paint, rather than in update.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        switch (screen) {
            case 0: {
                // The menu background shows through the loading window; the fills around it mask
                // the rest of the screen in one colour.
                g.drawImage(GameMenu.menuBackground, windowX, windowY - 20, 20);
                g.setColor(2828830);
                g.fillRect(0, 0, 176, windowY);
                g.fillRect(0, windowY + 68, 176, 208 - (windowY + 68));
                g.fillRect(0, 0, windowX, 208);
                g.setClip(0, 0, 176, 208);
                // Clips to the current frame's size and shifts loadingImage so that frame's source
                // rectangle lands at the wipe position.
                g.setClip(wipeX + 2, wipeY - 11, frameWidths[wipeFrame], frameHeights[wipeFrame]);
                g.drawImage(loadingImage, wipeX + 2 - frameOffsetX[wipeFrame], wipeY - 11 - frameOffsetY[wipeFrame],
                        20);
                g.setClip(0, 0, 176, 208);
                g.setColor(25992);
                // A 68-px wide fill grows upward inside the window as wipeHeight rises and wipeY
                // falls.
                g.fillRect(wipeX, wipeY, 68, wipeHeight);
                // wipeTick runs 0..3, so the frame advances every fourth paint; every third
                // advance wraps the frame and moves the fill 3 px.
                if (wipeTick <= 2) {
                    wipeTick++;
                } else {
                    wipeTick = 0;
                    wipeFrame++;
                    if (wipeFrame > 2) {
                        wipeY -= 3;
                        wipeFrame = 0;
                        wipeHeight += 3;
                    }
                    // Loading ends when the fill's top comes within 20 px of the window top, 13
                    // cycles after starting at 128. Game.inGame is set here, and the player goes
                    // to level select when level is above 0, otherwise straight to the briefing.
                    if (wipeY - 20 <= windowY) {
                        Game.inGame = true;
                        if (level > 0) {
                            setScreen(1);
                        } else {
                            setScreen(2);
                        }
                    }
                }
                g.setClip(0, 0, 176, 208);
                // The left 68 x 68 of loadingImage fills the window; the animation frames come
                // from x 69 onward.
                g.setClip(windowX, windowY, 68, 68);
                g.drawImage(loadingImage, windowX, windowY, 20);
                g.setClip(0, 0, 176, 208);
                g.setColor(2828830);
                // Masks the strip right of the window, from x 122 to the edge, 54 px wide like the
                // left margin.
                g.fillRect(windowX + 68, 0, windowX, 208);
                GameMenu.fonts[0].drawText(g, "LOADING... ", 88, windowY - 20, 17, true);
                int textY = windowY + 68 + 5;
                GameMenu.fonts[0].drawText(g, "MOVE YOUR SHIPS", 88, textY, 17, true);
                GameMenu.fonts[0].drawText(g, "AROUND TO AVOID", 88, textY + 11, 17, true);
                GameMenu.fonts[0].drawText(g, "BEING HIT! YOU CAN", 88, textY + 22, 17, true);
                GameMenu.fonts[0].drawText(g, "CALL IN AIR SUPPORT", 88, textY + 33, 17, true);
                GameMenu.fonts[0].drawText(g, "ONLY ONCE BY", 88, textY + 44, 17, true);
                GameMenu.fonts[0].drawText(g, "PRESSING 9", 88, textY + 55, 17, true);
                return;
            }
            case 1:
                GameMenu.drawBackground(g);
                g.drawImage(GameMenu.menuImage, 0, 0, 20);
                g.setClip(0, 0, 176, 208);
                // Four level entries 16 px apart; the arrow marks the current level and a padlock
                // covers those above unlockedLevel.
                for (int i = 0; i < 4; i++) {
                    if (i == level) {
                        g.drawImage(arrowHorizontalImage, 48, 72 + i * 16, 20);
                        GameMenu.fonts[0].drawText(g, "LEVEL " + (i + 1), 103, 75 + i * 16, 17, true);
                    } else {
                        GameMenu.fonts[0].drawText(g, "LEVEL " + (i + 1), 103, 75 + i * 16, 17, true);
                    }
                    if (i > GameMenu.unlockedLevel) {
                        g.drawImage(lockImage, 47, 70 + i * 16, 20);
                    }
                }
                GameMenu.fonts[2].drawText(g, "SELECT LEVEL ", 91, 10, 17, true);
                // Advances GameMenu.scrollCounter, wrapping it from -187 back to 19.
                if (GameMenu.scrollCounter-- <= -187) {
                    GameMenu.scrollCounter = 19;
                }
                g.drawImage(GameMenu.pressStartImage, 88, 193, 17);
                return;
            case 2:
                g.setColor(1578502);
                g.fillRect(0, 0, 176, 208);
                // levelBannerImage is drawn twice: its top 178 rows from y -11, and below y 190 a
                // second copy placed at y 12, which shows the image's rows from 178 on.
                g.setClip(0, -11, 176, 178);
                g.drawImage(levelBannerImage, 0, -11, 20);
                g.setClip(0, 190, 176, 32);
                g.drawImage(levelBannerImage, 0, 12, 20);
                // The portrait strip holds 37-px frames side by side; shifting it left by
                // frameTimer * 37 shows frame frameTimer inside the 37 x 37 clip.
                g.setClip(levelUpCaptainX, levelUpCaptainY - 10, 37, 37);
                g.drawImage(captainImage, levelUpCaptainX - frameTimer * 37, levelUpCaptainY - 10, 20);
                g.setClip(0, 0, 176, 208);
                if (showContinuePrompt) {
                    g.drawImage(GameMenu.pressStartImage, 88, 196, 17);
                }
                g.setClip(0, 0, 176, 208);
                GameMenu.fonts[0].drawText(g, "MISSION : " + (level + 1), 88, 40, 17, true);
                GameMenu.fonts[0].drawText(g, "SCORE : " + score, 88, 179, 17, true);
                g.setClip(0, 0, 176, 208);
                // Types the briefing text starting at (22, 60).
                drawTypedText(g, 22, 60);
                return;
            case 3:
                // Battle layers, back to front: background, board tiles and miss marks, health
                // bar, then per turn the ships, hit marks, projectile, popups, stars, wipe and
                // banners.
                drawBackground(g);
                drawGrid(g);
                g.setClip(0, 0, 176, 208);
                drawHealthBar(g);
                switch (turn) {
                    case 0:
                        try {
                            // In the CPU's turn the player's ships and the shot appear only once
                            // the wipe has passed mid-screen.
                            if (stripeAtXLeft <= 0) {
                                switch (phase) {
                                    case 1:
                                        // A miss projectile is drawn under the ships and a hit
                                        // projectile over them.
                                        if (projectileActive && projectile != null && projectile.kind == 1) {
                                            projectile.paint(g);
                                        }
                                        drawPlayerShips(g);
                                        paintHits(g);
                                        g.setClip(0, 0, 176, 208);
                                        if (projectileActive && projectile != null && projectile.kind == 0) {
                                            projectile.paint(g);
                                        }
                                        // The sunk-ship popup stays for 15 paints, messageTimer 0
                                        // to 14, in phase 1, then clears itself.
                                        if (shipSunkMessage && messageTimer <= 14) {
                                            g.setClip(0, 0, 176, 208);
                                            g.setColor(0);
                                            g.fillRect(0, 178, 176, 30);
                                            g.setColor(6605292);
                                            g.drawRect(1, 178, 174, 29);
                                            GameMenu.fonts[0].drawText(g, sunkShipName.toUpperCase(), 88, 183, 17,
                                                    true);
                                            GameMenu.fonts[0].drawText(g, "HAS BEEN SUNK", 88, 195, 17, true);
                                            messageTimer++;
                                            break;
                                        }
                                        if (shipSunkMessage) {
                                            shipSunkMessage = false;
                                            messageTimer = 0;
                                        }
                                        break;
                                    case 4:
                                        if (projectileActive && projectile != null && projectile.kind == 1) {
                                            projectile.paint(g);
                                        }
                                        drawPlayerShips(g);
                                        paintHits(g);
                                        g.setClip(0, 0, 176, 208);
                                        if (projectileActive && projectile != null && projectile.kind == 0) {
                                            projectile.paint(g);
                                        }
                                        // ENEMY AIR STRIKE! appears once the wipe has finished and
                                        // no sunk popup shows; during the strike the sunk popup
                                        // lasts 11 paints.
                                        if (stripeAtXLeft <= -176 && !shipSunkMessage) {
                                            g.setClip(0, 0, 176, 208);
                                            g.setColor(0);
                                            g.fillRect(0, bannerY, 176, 188);
                                            g.setColor(6605292);
                                            g.drawRect(1, bannerY, 174, 19);
                                            GameMenu.fonts[0].drawText(g, "ENEMY AIR STRIKE!", 88, bannerY + 7, 17,
                                                    true);
                                        }
                                        if (shipSunkMessage && messageTimer <= 10) {
                                            g.setClip(0, 0, 176, 208);
                                            g.setColor(0);
                                            g.fillRect(0, 178, 176, 30);
                                            g.setColor(6605292);
                                            g.drawRect(1, 178, 174, 29);
                                            GameMenu.fonts[0].drawText(g, sunkShipName.toUpperCase(), 88, 183, 17,
                                                    true);
                                            GameMenu.fonts[0].drawText(g, "HAS BEEN SUNK", 88, 195, 17, true);
                                            messageTimer++;
                                            break;
                                        }
                                        if (shipSunkMessage) {
                                            shipSunkMessage = false;
                                            messageTimer = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            g.setClip(0, 0, 176, 208);
                            // The box opened after a CPU miss or strike stays until a choice key
                            // clears awaitingChoice.
                            if (awaitingChoice) {
                                blinkCounter++;
                                g.setColor(0);
                                g.fillRect(6, 89, 164, 30);
                                g.setColor(6605292);
                                g.drawRect(6, 89, 163, 29);
                                GameMenu.fonts[0].drawText(g, "1 TO FIRE", 88, 94, 17, true);
                                GameMenu.fonts[0].drawText(g, "3 TO MOVE SHIP", 88, 107, 17, true);
                            }
                            g.drawImage(lifeImage, 5, 10, 20);
                            g.setClip(0, 0, 176, 208);
                            drawStars(g);
                            g.setClip(0, 0, 176, 208);
                            // The wipe keeps running until stripeAtXLeft falls below -176; then
                            // the panel closes and the reticle is enabled for the player's return.
                            if (stripeAtXLeft >= -176) {
                                drawStripes(g);
                            }
                            if (stripeAtXLeft <= -176) {
                                turnBanner = false;
                                showTarget = true;
                            }
                            if (turnBanner) {
                                drawTurnBanner(g);
                            }
                            break;
                        } catch (Exception ex) {
                            System.out.println(" erro in drawing cpu here------ " + ex);
                            break;
                        }
                    case 1:
                        g.setClip(0, 0, 176, 208);
                        switch (phase) {
                            case 0:
                                // Deployment shows ships, hit marks, the cursor arrow and, after a
                                // failed placement, the NOT ENOUGH PLACE box for 11 paints, after
                                // which placementValid is restored.
                                drawPlayerShips(g);
                                paintHits(g);
                                g.setClip(0, 0, 176, 208);
                                g.drawImage(lifeImage, 5, 10, 20);
                                drawStars(g);
                                g.setClip(0, 0, 176, 208);
                                if (!firing) {
                                    drawCursor(g);
                                }
                                if (!placementValid && messageTimer <= 10) {
                                    g.setClip(0, 0, 176, 208);
                                    g.setColor(0);
                                    g.fillRect(6, 89, 164, 30);
                                    g.setColor(6605292);
                                    g.drawRect(6, 89, 163, 29);
                                    GameMenu.fonts[0].drawText(g, "NOT ENOUGH PLACE", 88, 100, 17, true);
                                    messageTimer++;
                                    break;
                                }
                                if (!placementValid) {
                                    messageTimer = 0;
                                    placementValid = true;
                                }
                                break;
                            case 1:
                            case 4:
                                // In the first half of the wipe, while a banner or handover is up,
                                // the player's own ships stay visible; once stripeAtXLeft drops
                                // below 0 the handover lock is released.
                                if (stripeAtXLeft >= 0) {
                                    if (turnBanner || deployBanner || handoverLock) {
                                        drawPlayerShips(g);
                                        paintHits(g);
                                    }
                                } else {
                                    handoverLock = false;
                                }
                                g.setClip(0, 0, 176, 208);
                                if (!firing) {
                                    drawCursor(g);
                                }
                                g.drawImage(lifeImage, 5, 10, 20);
                                g.setClip(0, 0, 176, 208);
                                drawStars(g);
                                g.setClip(0, 0, 176, 208);
                                if (stripeAtXLeft >= -176) {
                                    // stripeAnimating mirrors the wipe so update can ignore pause
                                    // and confirm until it ends.
                                    stripeAnimating = true;
                                    drawStripes(g);
                                } else {
                                    stripeAnimating = false;
                                }
                                // The player's projectile is drawn above the board and cursor.
                                if (firing && projectile != null) {
                                    projectile.paint(g);
                                }
                                g.setClip(0, 0, 176, 208);
                                break;
                            case 2:
                                drawPlayerShips(g);
                                paintHits(g);
                                g.setClip(0, 0, 176, 208);
                                g.drawImage(lifeImage, 5, 10, 20);
                                drawStars(g);
                                g.setClip(0, 0, 176, 208);
                                if (!firing) {
                                    drawCursor(g);
                                }
                                if (!placementValid && messageTimer <= 10) {
                                    g.setClip(0, 0, 176, 208);
                                    g.setColor(0);
                                    g.fillRect(6, 89, 164, 30);
                                    g.setColor(6605292);
                                    g.drawRect(6, 89, 163, 29);
                                    GameMenu.fonts[0].drawText(g, "NOT ENOUGH PLACE", 88, 100, 17, true);
                                    messageTimer++;
                                    break;
                                }
                                if (!placementValid) {
                                    messageTimer = 0;
                                    placementValid = true;
                                }
                                break;
                            case 3:
                                drawPlayerShips(g);
                                paintHits(g);
                                g.setClip(0, 0, 176, 208);
                                g.drawImage(lifeImage, 5, 10, 20);
                                g.setClip(0, 0, 176, 208);
                                drawStars(g);
                                g.setClip(0, 0, 176, 208);
                                // The list covers the board while a ship is picked.
                                drawShipList(g);
                                break;
                            case 5:
                                g.setClip(0, 0, 176, 208);
                                // Nine 20-px clips repeat the first 20 px of sinkingShipImage
                                // across 180 px, enough to cover the 176-px screen.
                                for (int i = 0; i < 9; i++) {
                                    g.setClip(i * 20, 68, 20, 54);
                                    g.drawImage(sinkingShipImage, i * 20, 68, 20);
                                }
                                g.setClip(0, 0, 176, 208);
                                // The splash is drawn first; the water band and black margins
                                // painted after it crop it to the scene window between y 68 and
                                // 119.
                                splashEffect.paint(g);
                                g.setClip(0, 0, 176, 208);
                                g.setColor(1212072);
                                g.fillRect(0, 119, 176, 20);
                                g.setColor(0);
                                g.fillRect(0, 0, 176, 68);
                                g.fillRect(0, 139, 176, 68);
                                g.setColor(6605292);
                                g.drawRect(1, 168, 174, 39);
                                GameMenu.fonts[0].drawText(g, "YOU'VE DESTROYED", 88, 173, 17, true);
                                GameMenu.fonts[0].drawText(g, "THE ENEMY'S", 88, 185, 17, true);
                                GameMenu.fonts[0].drawText(g, sunkShipName.toUpperCase(), 88, 197, 17, true);
                                break;
                            default:
                                break;
                        }
                        // The deploy banner and then the turn panel are drawn over everything else
                        // in the player's turn.
                        if (deployBanner) {
                            g.setClip(0, 0, 176, 208);
                            drawDeployBanner(g);
                        }
                        if (turnBanner) {
                            drawTurnBanner(g);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                g.setColor(6605292);
                // The pause panel uses two offset outlines and runs past both screen edges.
                g.drawRect(-13, 53, 200, 100);
                g.setColor(6724269);
                g.drawRect(-12, 54, 200, 100);
                g.setColor(0);
                g.fillRect(-12, 54, 200, 100);
                for (int i = 0; i < menuItems.length; i++) {
                    GameMenu.fonts[0].drawText(g, menuItems[i], 88, 80 + i * 18, 17, true);
                }
                g.setClip(0, 0, 176, 208);
                // The arrow sits 4 px above the item it marks: 76 + 18 * index against 80 + 18 *
                // index for the text.
                g.drawImage(arrowHorizontalImage, 18, 76 + menuIndex * 18, 20);
                return;
            case 5:
                g.setColor(-5242704);
                g.drawString("LEVELUP_PAGE", 104, 88, 17);
                return;
            case 6:
                g.setColor(1578502);
                g.fillRect(0, 0, 176, 208);
                g.setClip(0, -11, 176, 178);
                g.drawImage(levelBannerImage, 0, -11, 20);
                g.setClip(0, 190, 176, 32);
                g.drawImage(levelBannerImage, 0, 12, 20);
                g.setClip(0, 0, 176, 208);
                g.setClip(levelUpCaptainX, levelUpCaptainY - 10, 37, 37);
                g.drawImage(captainImage, levelUpCaptainX - frameTimer * 37, levelUpCaptainY - 10, 20);
                g.setClip(0, 0, 176, 208);
                GameMenu.fonts[0].drawText(g, "SCORE : " + score, 88, 179, 17, true);
                g.setClip(0, 0, 176, 208);
                if (frameTimer == 0) {
                    g.drawImage(GameMenu.pressStartImage, 88, 190, 17);
                }
                g.setClip(0, 0, 176, 208);
                // Types the end message starting at (22, 48), 12 px higher than the briefing.
                drawTypedText(g, 22, 48);
                return;
            case 7:
                g.setColor(-5242704);
                g.drawString("ULOOSE_PAGE", 104, 88, 17);
                return;
            case 8:
                g.setColor(-5242704);
                g.drawString("UWIN_PAGE", 104, 88, 17);
                return;
            case 9:
                g.setColor(-5242704);
                g.drawString("SCOREBOARD_PAGE", 104, 88, 17);
                break;
            default:
                break;
        }
    }

    /**
     * Switches screen; only 2 and 6 do extra work. Case 2 loads the briefing text for the current
     * level, and case 6 restarts text typing and the portrait countdown and records progress.
     */
    public final void setScreen(int screenId) {
        switch (screenId) {
            case 0:
                screen = 0;
                return;
            case 1:
                screen = 1;
                return;
            case 2:
                switch (level) {
                    case 0:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = GameMenu.wrapText(
                                "A HOSTILE FLEET IS HEADING TOWARDS US! INTERCEPT AND DESTROY.", 100);
                        GameMenu.setTextLines(messageLines, 52);
                        break;
                    case 1:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = GameMenu.wrapText(
                                "AN ENEMY SQUADRON IS TRYING TO OUTFLANK US! PULVERISE THEM! CALL IN AIR SUPPORT IN AN EXTREME EMERGENCY BY PRESSING 9.",
                                100);
                        GameMenu.setTextLines(messageLines, 52);
                        break;
                    case 2:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = GameMenu.wrapText(
                                "YOU HAVE TO STOP THE ENEMY 8TH FLEET! BE CAREFUL, THEIR FORMATION IS STRONGER THAN YOURS!",
                                100);
                        GameMenu.setTextLines(messageLines, 52);
                        break;
                    case 3:
                        if (messageLines.size() != 0) {
                            messageLines.removeAllElements();
                        }
                        messageLines = GameMenu.wrapText(
                                "TAKE ON THE ENEMY FORCES TO FINALLY DEFEAT THEM! THEIR FLEET IS STRONGER THAN YOURS! GOOD LUCK ADMIRAL!",
                                84);
                        GameMenu.setTextLines(messageLines, 52);
                        break;
                    default:
                        break;
                }
                // frameTick at 2 makes the first tick on the new screen step the portrait
                // countdown at once.
                frameTick = 2;
                screen = 2;
                return;
            case 3:
                screen = 3;
                return;
            case 4:
                screen = 4;
                return;
            case 5:
                screen = 5;
                return;
            case 6:
                screen = 6;
                textCharAt = 0;
                textWait = 5;
                textBuffer.setLength(0);
                textLine = 0;
                frameTick = 2;
                frameTimer = 5;
                // Progress is recorded only when level is at or above unlockedLevel; level is
                // capped at 4 first.
                if (level >= GameMenu.unlockedLevel) {
                    if (level >= 4) {
                        level = 4;
                    }
                    GameMenu.unlockedLevel = level;
                    return;
                }
                break;
            case 7:
                screen = 7;
                return;
            case 8:
                screen = 8;
                return;
            case 9:
                screen = 9;
                return;
            case 10:
                screen = 10;
                break;
            default:
                break;
        }
    }

    /**
     * Tiles the playfield with image rows 43 to 118: each of four 76-px bands draws the image 43
     * px above its own top. Four bands cover 304 px, so the screen stays filled while bgScrollY
     * runs from 0 to -76; the header then draws the image's top 42 rows fixed at the top.
     */
    private final void drawBackground(Graphics g) {
        g.setClip(bgScrollX, bgScrollY, 176, 76);
        g.drawImage(backgroundImage, bgScrollX, bgScrollY - 43, 20);
        g.setClip(bgScrollX, bgScrollY + 76, 176, 76);
        g.drawImage(backgroundImage, bgScrollX, bgScrollY - 43 + 76, 20);
        g.setClip(bgScrollX, bgScrollY + 152, 176, 76);
        g.drawImage(backgroundImage, bgScrollX, bgScrollY - 43 + 152, 20);
        g.setClip(bgScrollX, bgScrollY + 228, 176, 76);
        g.drawImage(backgroundImage, bgScrollX, bgScrollY - 43 + 228, 20);
        g.setClip(originOffset, originOffset, 176, 42);
        g.drawImage(backgroundImage, 0, 0, 20);
    }

    /**
     * Draws board tiles and miss marks for 17 rows 8 px apart from y 42; tiles are 32 x 17, so
     * neighbouring rows overlap. tileImage holds frames side by side, the base tile at x 64, the
     * frame for cells marked 3 at 32 and for cells marked 1 at 0, picked by shifting the image
     * left under a tile-sized clip.
     */
    private final void drawGrid(Graphics g) {
        int rows = cellMap.length;
        int y = 42;
        for (int i = 0; i < rows; i++) {
            int x = 0;
            int cols = cellMap[i].length;
            // every second row is shifted by half a tile
            if ((i + 1) % 2 == 0) {
                x = 16;
            }
            for (int j = 0; j < cols; j++) {
                // A base tile goes on every cell the enemy board does not mark -1, whichever board
                // is shown.
                if (enemyCellMap[i][j] != -1) {
                    g.setClip(x, y, 32, 17);
                    g.drawImage(tileImage, x - 64, y, 20);
                }
                // The board shown depends on the phase. The player's own board (cellMap) appears
                // while the CPU fires, while ships are moved and during the handover lock. The
                // enemy board (enemyCellMap) appears while the player fires.
                cell: switch (turn) {
                    case 0:
                        // In the CPU's turn the enemy board's miss marks stay only while not
                        // tracking and before the wipe reaches mid-screen; otherwise the player's
                        // own miss marks are drawn.
                        if (!aiTracking && (stripeAtXLeft > 0 || actionTimer < 20)) {
                            if (stripeAtXLeft <= 0) {
                                if (cellMap[i][j] == 3) {
                                    g.setClip(x, y, 30, 17);
                                    g.drawImage(tileImage, x - 32, y, 20);
                                }
                                break;
                            }
                            if (enemyCellMap[i][j] == 3) {
                                g.setClip(x, y, 30, 17);
                                g.drawImage(tileImage, x - 32, y, 20);
                            }
                            break;
                        }
                        if (cellMap[i][j] == 3) {
                            g.setClip(x, y, 30, 17);
                            g.drawImage(tileImage, x - 32, y, 20);
                        }
                        break;
                    case 1:
                        switch (phase) {
                            case 2:
                            case 3:
                                if (cellMap[i][j] == 1) {
                                    g.setClip(x, y, 30, 17);
                                    g.drawImage(tileImage, x, y, 20);
                                }
                                if (cellMap[i][j] == 3) {
                                    g.setClip(x, y, 30, 17);
                                    g.drawImage(tileImage, x - 32, y, 20);
                                }
                                // break cell leaves the outer switch, so while ships are being
                                // moved only the player's board is drawn. Phase 4 breaks only the
                                // inner switch and goes on to the board marks below.
                                break cell;
                            case 4:
                                // During a strike the pattern cells are highlighted with the frame
                                // used for misses, then drawing goes on to the board marks.
                                for (int k = 0; k < 4; k++) {
                                    if (airStrikeCells[k][0] == i && airStrikeCells[k][1] == j) {
                                        g.setClip(x, y, 30, 17);
                                        g.drawImage(tileImage, x - 32, y, 20);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // During a handover the player's own board is shown, hits and misses
                        // alike.
                        if (handoverLock) {
                            if (cellMap[i][j] == 1) {
                                g.setClip(x, y, 30, 17);
                                g.drawImage(tileImage, x, y, 20);
                            }
                            if (cellMap[i][j] == 3) {
                                g.setClip(x, y, 30, 17);
                                g.drawImage(tileImage, x - 32, y, 20);
                            }
                            break;
                        }
                        if (enemyCellMap[i][j] == 1) {
                            g.setClip(x, y, 30, 17);
                            g.drawImage(tileImage, x, y, 20);
                        }
                        if (enemyCellMap[i][j] == 3) {
                            g.setClip(x, y, 30, 17);
                            g.drawImage(tileImage, x - 32, y, 20);
                        }
                        break;
                    default:
                        break;
                }
                x += 32;
            }
            y += 8;
        }
    }

    /**
     * Draws the frame for cells marked 1, choosing the board by the same rules as drawGrid. paint
     * calls it after drawPlayerShips, so these marks sit on top of the ships.
     */
    public final void paintHits(Graphics g) {
        g.setClip(0, 0, 176, 208);
        int rows = cellMap.length;
        int y = 42;
        for (int i = 0; i < rows; i++) {
            int x = 0;
            int cols = cellMap[i].length;
            if ((i + 1) % 2 == 0) {
                x = 16;
            }
            for (int j = 0; j < cols; j++) {
                cell: switch (turn) {
                    case 0:
                        if (!aiTracking && (stripeAtXLeft > 0 || actionTimer < 20)) {
                            if (stripeAtXLeft <= 0) {
                                if (cellMap[i][j] == 1) {
                                    g.setClip(x, y, 30, 17);
                                    g.drawImage(tileImage, x, y, 20);
                                }
                                break;
                            }
                            if (enemyCellMap[i][j] == 1) {
                                g.setClip(x, y, 30, 17);
                                g.drawImage(tileImage, x, y, 20);
                            }
                            break;
                        }
                        if (cellMap[i][j] == 1) {
                            g.setClip(x, y, 30, 17);
                            g.drawImage(tileImage, x, y, 20);
                        }
                        break;
                    case 1:
                        switch (phase) {
                            case 2:
                            case 3:
                                if (cellMap[i][j] == 1) {
                                    g.setClip(x, y, 30, 17);
                                    g.drawImage(tileImage, x, y, 20);
                                }
                                break cell;
                            case 4:
                                // The strike pattern is highlighted again here so it stays visible
                                // above the ships.
                                for (int k = 0; k < 4; k++) {
                                    if (airStrikeCells[k][0] == i && airStrikeCells[k][1] == j) {
                                        g.setClip(x, y, 30, 17);
                                        g.drawImage(tileImage, x - 32, y, 20);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        if (handoverLock) {
                            if (cellMap[i][j] == 1) {
                                g.setClip(x, y, 30, 17);
                                g.drawImage(tileImage, x, y, 20);
                            }
                            break;
                        }
                        if (enemyCellMap[i][j] == 1) {
                            g.setClip(x, y, 30, 17);
                            g.drawImage(tileImage, x, y, 20);
                        }
                        break;
                    default:
                        break;
                }
                x += 32;
            }
            y += 8;
        }
    }

    /**
     * Draws the arrow while deploying or moving and the reticle while firing. On even-index rows
     * the arrow sits 11 px and the reticle 5 px from column 0's left, on shifted rows 30 and 23
     * px, and rows are 8 px apart; row 2, column 1 puts the arrow at (43, 61).
     */
    private final void drawCursor(Graphics g) {
        switch (phase) {
            case 0:
            case 2:
                g.setClip(0, 0, 176, 208);
                if ((cursorRow + 1) % 2 != 0) {
                    g.drawImage(arrowImage, 11 + cursorCol * 32, cursorRow * 8 + 45, 20);
                    return;
                }
                g.drawImage(arrowImage, 30 + cursorCol * 32, cursorRow * 8 + 45, 20);
                return;
            case 1:
            case 4:
                // The reticle appears only after the turn panel was dismissed or the CPU wipe
                // ended.
                if (showTarget) {
                    g.setClip(0, 0, 176, 208);
                    if ((cursorRow + 1) % 2 != 0) {
                        g.drawImage(targetImage, 5 + cursorCol * 32, cursorRow * 8 + 40, 20);
                        return;
                    }
                    g.drawImage(targetImage, 23 + cursorCol * 32, cursorRow * 8 + 40, 20);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Steps to the down-right neighbour if it is on the board: the same column on the row below
     * from an even-index row, the next column from an odd-index row.
     */
    private final void moveCursorDownRight() {
        if ((cursorRow + 1) % 2 != 0) {
            // Row 0 checks the cell below; column 5 has no down-right neighbour, since the row
            // below holds five cells.
            if (cursorRow == 0) {
                if (cursorCol != 5 && cellMap[cursorRow + 1][cursorCol] != -1) {
                    cursorRow++;
                    return;
                }
            } else if (cursorCol != 5 && cursorRow != 16) {
                // At column 0 the step is taken without checking the map.
                if (cursorCol == 0) {
                    cursorRow++;
                    return;
                }
                if (cellMap[cursorRow + 1][cursorCol] != -1) {
                    cursorRow++;
                    return;
                }
            }
        } else if (cursorCol != 5 && cursorRow != 16 && cellMap[cursorRow + 1][cursorCol + 1] != -1) {
            cursorRow++;
            cursorCol++;
            if (cursorCol >= cellMap[cursorRow].length) {
                cursorCol = cellMap[cursorRow].length;
            }
        }
    }

    /**
     * Steps to the up-left neighbour: the previous column on the row above from an even-index row,
     * the same column from an odd-index row. Nothing moves at the top edge or onto a -1 cell.
     */
    private final void moveCursorUpLeft() {
        if ((cursorRow + 1) % 2 != 0) {
            if (cursorRow != 0 && cursorCol != 0 && cellMap[cursorRow - 1][cursorCol - 1] != -1) {
                cursorRow--;
                cursorCol--;
                return;
            }
        } else if (cursorCol == 0 && cursorRow != 0) {
            if (cellMap[cursorRow - 1][cursorCol] != -1) {
                cursorRow--;
                return;
            }
        } else if (cursorRow != 0 && cellMap[cursorRow - 1][cursorCol] != -1) {
            cursorRow--;
        }
    }

    /**
     * Steps to the up-right neighbour: the same column above from an even-index row, the next
     * column above from an odd-index row.
     */
    private final void moveCursorUpRight() {
        if ((cursorRow + 1) % 2 != 0) {
            if (cursorCol == 0 && cursorRow != 0) {
                if (cellMap[cursorRow - 1][cursorCol] != -1) {
                    cursorRow--;
                    return;
                }
            } else if (cursorRow != 0) {
                // From the last column of a six-cell row there is no up-right neighbour. The
                // column is then clamped to the row now under the cursor; moving from row 2,
                // column 4 to row 1 keeps column 4, that row's last.
                if (cursorCol != cellMap[cursorRow].length - 1 && cellMap[cursorRow - 1][cursorCol] != -1) {
                    cursorRow--;
                }
                if (cursorCol >= cellMap[cursorRow].length - 1) {
                    cursorCol = cellMap[cursorRow].length - 1;
                    return;
                }
            }
        } else if (cursorRow != 0 && cellMap[cursorRow - 1][cursorCol + 1] != -1) {
            cursorRow--;
            cursorCol++;
            if (cursorCol >= cellMap[cursorRow].length) {
                cursorCol = cellMap[cursorRow].length;
            }
        }
    }

    /**
     * Steps to the down-left neighbour: one column left on the row below from an even-index row,
     * the same column from an odd-index row. From row 2, column 3 it ends at row 3, column 2.
     */
    private final void moveCursorDownLeft() {
        if ((cursorRow + 1) % 2 != 0) {
            if (cursorCol != 0 && cursorRow != 16) {
                if (cursorCol != 0 && cellMap[cursorRow + 1][cursorCol - 1] != -1) {
                    cursorCol--;
                }
                if (cellMap[cursorRow + 1][cursorCol] != -1) {
                    cursorRow++;
                    return;
                }
            }
        } else if (cursorRow != 16 && cellMap[cursorRow + 1][cursorCol] != -1) {
            cursorRow++;
        }
    }

    /**
     * Builds a random permutation of 0..count-1 by drawing values and redrawing any that repeat an
     * earlier slot, then fills both queues in that order. A count of 0 leaves both empty, since
     * the draw loop never runs. Late slots need many redraws, as few unused values remain.
     */
    private final void shuffleTargets(int count) {
        if (shuffledTargets != null) {
            shuffledTargets = null;
            shuffledTargetsCopy = null;
        }
        int[] order = new int[count];
        Random rnd = new Random();
        shuffledTargets = new Vector();
        shuffledTargetsCopy = new Vector();
        for (int i = 0; i < order.length; i++) {
            int value = Math.abs(rnd.nextInt() % order.length);
            order[i] = value;
            for (int j = 0; j < i; j++) {
                if (order[j] == value) {
                    // A repeat steps i back so the same slot is drawn again.
                    i--;
                    break;
                }
            }
        }
        for (int i = 0; i < order.length; i++) {
            shuffledTargets.addElement(new Integer(order[i]));
            shuffledTargetsCopy.addElement(new Integer(order[i]));
        }
    }

    /**
     * Rows are 20 px apart by list index, the same index selectedShipIndex holds, so the arrow
     * lines up with the selected ship.
     */
    private final void drawShipList(Graphics g) {
        g.setColor(0);
        g.fillRect(-12, 54, 200, 100);
        g.setColor(6605292);
        g.drawRect(-12, 54, 200, 100);
        for (int j = 0; j < playerShips.size(); j++) {
            String name = null;
            Ship ship = (Ship) playerShips.elementAt(j);
            // Sunk ships are skipped but keep their row, since y comes from the list index.
            if (ship.life != 0) {
                switch (ship.type) {
                    case 0:
                        name = "stealthCraft";
                        break;
                    case 1:
                        name = "destroyer";
                        break;
                    case 2:
                        name = "cruiser";
                        break;
                    case 3:
                        name = "battleship";
                        break;
                    case 4:
                        name = "aircraft carrier";
                        break;
                    default:
                        break;
                }
                g.drawImage(arrowHorizontalImage, 20, 62 + 20 * selectedShipIndex - 3, 20);
                g.setClip(0, 0, 176, 208);
                GameMenu.fonts[0].drawText(g, name.toUpperCase(), 35, 62 + 20 * j, 20, true);
            }
        }
    }

    /**
     * Bottom banner during deployment: names the ship being placed, or shows SHIPS DEPLOYED while
     * the banner slides away. The text blinks five paints on and one off: the counter runs 1..5
     * with text, and 6 hides it and resets.
     */
    private final void drawDeployBanner(Graphics g) {
        blinkCounter++;
        g.setColor(0);
        g.fillRect(0, bannerY, 176, 188);
        g.setColor(6605292);
        g.drawRect(1, bannerY, 174, 19);
        String name = null;
        // placementIndex must be a valid index into playerShips.
        Ship ship = (Ship) playerShips.elementAt(placementIndex);
        switch (ship.type) {
            case 0:
                name = "STEALTHCRAFT";
                break;
            case 1:
                name = "DESTROYER";
                break;
            case 2:
                name = "CRUISER";
                break;
            case 3:
                name = "BATTLESHIP";
                break;
            case 4:
                name = "AIRCRAFT CARRIER";
                break;
            default:
                break;
        }
        if (!showBanner) {
            g.setClip(0, 0, 176, 208);
            if (blinkCounter <= 5) {
                GameMenu.fonts[0].drawText(g, name, 88, bannerY + 7, 17, true);
                return;
            }
            if (blinkCounter >= 5) {
                blinkCounter = 0;
                return;
            }
        } else {
            g.setClip(0, 0, 176, 208);
            if (blinkCounter <= 5) {
                GameMenu.fonts[0].drawText(g, "SHIPS DEPLOYED", 88, bannerY + 7, 17, true);
                return;
            }
            if (blinkCounter >= 5) {
                blinkCounter = 0;
            }
        }
    }

    // sorts the player ships by head row (then column) into drawOrder
    private final void orderShips() {
        try {
            if (playerShips.size() != 0) {
                // Each row holds [head row, list index, head column]; swaps move whole rows, so
                // each index travels with its position.
                byte[][] playerHeadMap = new byte[playerShips.size()][3];
                drawOrder = new byte[playerShips.size()];
                int shipCount = playerShips.size();
                for (int i = 0; i < shipCount; i++) {
                    Ship ship = (Ship) playerShips.elementAt(i);
                    playerHeadMap[i][0] = (byte) ship.getHeadRow();
                    playerHeadMap[i][1] = (byte) i;
                    playerHeadMap[i][2] = (byte) ship.getHeadCol();
                }
                // Each pass brings the smallest head row, and on equal rows the smaller head
                // column, to slot p; ties on row 0 are not reordered by column. Heads (3,2),
                // (1,4), (3,0) give drawOrder 1, 2, 0.
                for (int p = 0; p < shipCount; p++) {
                    for (int q = p; q < shipCount; q++) {
                        if (playerHeadMap[p][0] > playerHeadMap[q][0]) {
                            byte row = playerHeadMap[p][0];
                            byte col = playerHeadMap[p][2];
                            playerHeadMap[p][0] = playerHeadMap[q][0];
                            playerHeadMap[p][2] = playerHeadMap[q][2];
                            playerHeadMap[q][0] = row;
                            playerHeadMap[q][2] = col;
                            byte index = playerHeadMap[p][1];
                            playerHeadMap[p][1] = playerHeadMap[q][1];
                            playerHeadMap[q][1] = index;
                        } else if (playerHeadMap[p][0] == playerHeadMap[q][0] && playerHeadMap[p][0] != 0
                                && playerHeadMap[p][2] > playerHeadMap[q][2]) {
                            byte row = playerHeadMap[p][0];
                            byte col = playerHeadMap[p][2];
                            playerHeadMap[p][0] = playerHeadMap[q][0];
                            playerHeadMap[p][2] = playerHeadMap[q][2];
                            playerHeadMap[q][0] = row;
                            playerHeadMap[q][2] = col;
                            byte index = playerHeadMap[p][1];
                            playerHeadMap[p][1] = playerHeadMap[q][1];
                            playerHeadMap[q][1] = index;
                            System.out.println("---");
                        }
                    }
                }
                for (int r = 0; r < shipCount; r++) {
                    drawOrder[r] = playerHeadMap[r][1];
                }
            }
            return;
        } catch (Exception ex) {
            System.out.println(" error in oderShip method..." + ex);
            return;
        }
    }

    /**
     * Centre panel with the first captain frame and whose turn it is. In the player's turn PRESS
     * FIRE blinks three paints on and two off: counter values 1..3 show it, 4 and 5 hide it, and 5
     * resets the counter.
     */
    private final void drawTurnBanner(Graphics g) {
        blinkCounter++;
        g.setColor(6605292);
        g.drawRect(-13, 53, 200, 100);
        g.setColor(6724269);
        g.drawRect(-12, 54, 200, 100);
        g.setColor(0);
        g.fillRect(-12, 54, 200, 100);
        // The 37 x 37 clip shows only the portrait strip's first frame.
        g.setClip(70, 64, 37, 37);
        g.drawImage(captainImage, 70, 65, 20);
        g.setClip(0, 0, 176, 208);
        g.setColor(15983644);
        g.drawRect(70, 64, 37, 37);
        g.setClip(0, 0, 176, 208);
        switch (turn) {
            case 0:
                GameMenu.fonts[0].drawText(g, "ENEMY'S TURN", 88, 118, 17, true);
                g.setClip(0, 0, 176, 208);
                return;
            case 1:
                GameMenu.fonts[0].drawText(g, "YOUR TURN", 88, 118, 17, true);
                g.setClip(0, 0, 176, 208);
                if (blinkCounter <= 3) {
                    GameMenu.fonts[0].drawText(g, "PRESS FIRE ", 88, 133, 17, true);
                    return;
                }
                if (blinkCounter >= 5) {
                    blinkCounter = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Alternate rows slide in from opposite sides at 19 px per paint. The wipe ends once
     * stripeAtXLeft falls below -176, after 19 paints. The stripeTotal stripes, each
     * stripeHeight rows tall, fill the 208 rows.
     */
    private final void drawStripes(Graphics g) {
        for (int i = 0; i < stripeTotal; i++) {
            // Odd-index stripes follow stripeAtXLeft and even-index ones stripeAtX, so alternate
            // rows travel in opposite directions.
            if ((i + 1) % 2 == 0) {
                g.setColor(340546);
                g.fillRect(stripeAtXLeft, i * stripeHeight, 176, stripeHeight);
            } else {
                g.setColor(881820);
                g.fillRect(stripeAtX, i * stripeHeight, 176, stripeHeight);
            }
        }
        // From 176 in steps of 19 it stops at -185, the value the board-switching tests in paint
        // see afterwards.
        if (stripeAtXLeft >= -176) {
            stripeAtXLeft -= 19;
        } else {
            stripeAnimating = false;
        }
        if (stripeAtX <= 176) {
            stripeAtX += 19;
            return;
        }
        stripeAnimating = false;
    }

    /**
     * Paints the player's ships in drawOrder, skipping any that is neither checked nor placed.
     * orderShips must rebuild drawOrder after any change to playerShips, or its indices can point
     * past the list.
     */
    private final void drawPlayerShips(Graphics g) {
        for (int j = 0; j < playerShips.size(); j++) {
            Ship ship = (Ship) playerShips.elementAt(drawOrder[j]);
            if (ship.checked || ship.placed) {
                ship.paint(g);
            }
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Allocates the three boards: even-index rows get six cells and odd-index rows five, 9 x 6 + 8
     * x 5 = 94 cells, all 0 until the loader fills them.
     */
    private final void createMaps() {
        if (cellMap != null) {
            cellMap = null;
            enemyCellMap = null;
            cellNumbers = null;
        }
        cellMap = new byte[17][];
        enemyCellMap = new byte[17][];
        cellNumbers = new byte[17][];
        for (int i = 0; i < 17; i++) {
            if ((i + 1) % 2 == 0) {
                cellMap[i] = new byte[5];
                enemyCellMap[i] = new byte[5];
                cellNumbers[i] = new byte[5];
            } else {
                cellMap[i] = new byte[6];
                enemyCellMap[i] = new byte[6];
                cellNumbers[i] = new byte[6];
            }
        }
    }

    /**
     * Places the enemy fleet on cellMap and moves the result to enemyCellMap. Each ship in turn
     * tries anchor cells in shuffledTargetsCopy order: a failure moves to the next anchor, a
     * success starts the next ship from the first anchor again. If a ship fails on all cellCount
     * anchors the loop stops, leaving it and later ships unplaced.
     */
    private final void placeEnemyShips() {
        enemyShipCount = (byte) enemyShips.size();
        for (int i = 0; i < enemyShipCount; i++) {
            Ship ship = (Ship) enemyShips.elementAt(i);
            ship.setFrame(ship.type);
        }
        int attempt = 0;
        int placed = 0;
        // try shuffled cells until every enemy ship fits
        while (placed < enemyShipCount && attempt < cellCount) {
            int targetPoint = ((Integer) shuffledTargetsCopy.elementAt(attempt)).intValue();
            int row = 0;
            int col = 0;
            int cellIndex = 0;
            // Counting cells that are not -1 in cellNumbers finds the targetPoint-th playable cell
            // in row-major order.
            search: for (int r = 0; r < 17; r++) {
                for (int c = 0; c < cellNumbers[r].length; c++) {
                    if (cellNumbers[r][c] != -1) {
                        if (cellIndex == targetPoint) {
                            row = r;
                            col = c;
                            break search;
                        }
                        cellIndex++;
                    }
                }
            }
            Ship ship = (Ship) enemyShips.elementAt(placed);
            // Enemy ships are tried with locked set and dragging cleared, unlike the player's
            // cursor-driven tries.
            ship.locked = true;
            ship.dragging = false;
            ship.checked = ship.tryPlace(row, col);
            if (ship.checked) {
                // After a success the anchor search restarts from the first entry for the next
                // ship.
                attempt = 0;
                placed++;
            } else {
                attempt++;
            }
        }
        // Whatever the enemy placement left in cellMap becomes the enemy board in enemyCellMap.
        // cellMap is then reset to 0 on every numbered cell and -1 elsewhere, ready for the
        // player's fleet.
        for (int i = 0; i < 17; i++) {
            for (int j = 0; j < cellMap[i].length; j++) {
                enemyCellMap[i][j] = cellMap[i][j];
            }
        }
        for (int i = 0; i < 17; i++) {
            for (int j = 0; j < cellNumbers[i].length; j++) {
                if (cellNumbers[i][j] != -1) {
                    cellMap[i][j] = 0;
                } else {
                    cellMap[i][j] = -1;
                }
            }
        }
    }

    // types the message lines out one character at a time
    private final void drawTypedText(Graphics g, int textStartX, int textStartY) {
        g.setClip(0, 0, 176, 208);
        int x = textStartX;
        // The wait falls by one every paint; a character is added when it reaches 0, then it is
        // set to 3. Typing GO, G appears on the 5th paint, O on the 8th, and the 9th paint moves
        // on to the next line.
        textWait--;
        if (textLine < messageLines.size()) {
            String line = (String) messageLines.elementAt(textLine);
            if (textCharAt < line.length() && textWait == 0) {
                textBuffer.append(line.charAt(textCharAt));
                textCharAt++;
                textWait = 3;
            } else if (textCharAt == line.length()) {
                textLine++;
                textCharAt = 0;
                x = textStartX;
                textBuffer.setLength(0);
            }
        }
        // Finished lines are drawn whole, 10 px apart.
        for (int i = 0; i < textLine; i++) {
            g.setFont(textFont);
            String line = (String) messageLines.elementAt(i);
            GameMenu.fonts[0].drawText(g, line, textStartX, textStartY + i * 10, 20, true);
        }
        if (textBuffer.length() != 0) {
            int y = textLine * 10 + textStartY;
            // The line in progress is drawn character by character so x can advance by each
            // glyph's width plus 2 px, or 4 px for a space; a character missing from
            // GameMenu.fontChars uses the width at index 0.
            for (int i = 0; i < textBuffer.length(); i++) {
                GameMenu.fonts[0].drawText(g, "" + textBuffer.charAt(i), x, y, 20, true);
                byte ch = (byte) textBuffer.charAt(i);
                int index = 0;
                for (int j = 0; j < GameMenu.fontChars.length; j++) {
                    if (ch == GameMenu.fontChars[j]) {
                        index = j;
                        break;
                    }
                }
                if (textBuffer.charAt(i) == ' ') {
                    x += 4;
                } else {
                    x += GameMenu.charWidths[index] + 2;
                }
            }
        }
    }

    /**
     * Shows the player's fleet life in the CPU's turn and the enemy's in the player's. The frame
     * has maximum + 6 segments and the bar maximum segments, 4 px each, both centred on x 103;
     * with a maximum of 14 the frame spans 63 to 143 and the bar starts at 75.
     */
    private final void drawHealthBar(Graphics g) {
        g.setClip(0, 0, 176, 208);
        switch (turn) {
            case 0: {
                int barX = 88 - (playerMaxHealth * 4 >> 1) + 15;
                byte segments = (byte) (playerMaxHealth + 6);
                int panelX = 88 - (segments * 4 >> 1) + 15;
                for (int i = 0; i < segments; i++) {
                    if (i == 0) {
                        g.drawImage(panelLeftImage, panelX + i * 4, 15, 20);
                    } else if (i == segments - 1) {
                        g.drawImage(panelRightImage, panelX + i * 4, 15, 20);
                    } else {
                        g.drawImage(panelMiddleImage, panelX + i * 4, 15, 20);
                    }
                }
                for (int i = 0; i < playerHealth; i++) {
                    g.drawImage(barImage, barX + i * 4, 18, 20);
                }
                break;
            }
            case 1: {
                int barX = 88 - (enemyMaxHealth * 4 >> 1) + 15;
                byte segments = (byte) (enemyMaxHealth + 6);
                int panelX = 88 - (segments * 4 >> 1) + 15;
                for (int i = 0; i < segments; i++) {
                    if (i == 0) {
                        g.drawImage(panelLeftImage, panelX + i * 4, 15, 20);
                    } else if (i == segments - 1) {
                        g.drawImage(panelRightImage, panelX + i * 4, 15, 20);
                    } else {
                        g.drawImage(panelMiddleImage, panelX + i * 4, 15, 20);
                    }
                }
                for (int i = 0; i < enemyHealth; i++) {
                    g.drawImage(barImage, barX + i * 4, 18, 20);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The first half of the stars are single pixels; the second half are four pixels around the
     * star point, leaving the point itself empty.
     */
    private void drawStars(Graphics g) {
        g.setColor(14479871);
        for (int i = 0; i < starCount / 2; i++) {
            g.fillRect(starX[i], starY[i], 1, 1);
        }
        g.setColor(14479871);
        for (int j = starCount / 2; j < starCount; j++) {
            g.fillRect(starX[j], starY[j] + 1, 1, 1);
            g.fillRect(starX[j] + 1, starY[j], 1, 1);
            g.fillRect(starX[j] - 1, starY[j], 1, 1);
            g.fillRect(starX[j], starY[j] - 1, 1, 1);
        }
    }

    /**
     * Avoids repeating the previous offset: a repeat is shifted by range/3 and pulled back by
     * range/2 if it reaches high. With low = 0, as used here, the result stays within 0..high.
     * For (0,5) after a 4, another 4 becomes 5 and then 3.
     */
    private static int randomInRange(int low, int high) {
        int range = high - low;
        // An empty range returns high without drawing a number.
        if (range == 0) {
            return high;
        }
        // Draws an offset in 0..range inclusive.
        int offset = Math.abs(random.nextInt() % (range + 1));
        if (offset == lastRandomOffset) {
            offset += range / 3;
            if (offset <= 0) {
                offset += range / 2;
            } else if (offset >= high) {
                offset -= range / 2;
            }
        }
        lastRandomOffset = offset;
        return low + Math.abs(offset);
    }

    /**
     * Places the stars once, across an area twice the screen width, then each tick moves every
     * star 4 px down and 0..5 px left. A star leaving by the left edge or the bottom comes back at
     * a random x in 0..351 and a y in -16..-1, just above the screen.
     */
    private void updateStars(int width, int height) {
        if (starsInitialized == 0) {
            starsInitialized = 1;
            for (int i = 0; i < starCount; i++) {
                starX[i] = Math.abs(random.nextInt()) % (width * 2);
                starY[i] = Math.abs(random.nextInt()) % height;
            }
        }
        for (int i = 0; i < starCount; i++) {
            // randomInRange avoids giving the same drift twice in a row.
            starX[i] -= randomInRange(0, 5);
            starY[i] += 4;
            if (starX[i] < 0 || starY[i] > height) {
                starX[i] = Math.abs(random.nextInt()) % (width * 2);
                // Math.abs(...) % 16 gives 0..15, so subtracting 16 starts a respawned star 1 to
                // 16 px above the top edge.
                starY[i] = Math.abs(random.nextInt()) % 16 - 16;
            }
        }
    }

    // fills airStrikeCells with the cells around the given one
    private final void markAirStrike(int pressedRow, int pressedCol) {
        // The pattern is built on the board being fired at: cellMap in the CPU's turn,
        // enemyCellMap in the player's. A slot whose cell is -1 stays at -1.
        byte[][] grid = enemyCellMap;
        switch (turn) {
            case 0:
                grid = cellMap;
                break;
            case 1:
                grid = enemyCellMap;
                break;
            default:
                break;
        }
        int r = pressedRow;
        int c = pressedCol;
        for (int i = 0; i < 4; i++) {
            airStrikeCells[i][0] = -1;
            airStrikeCells[i][1] = -1;
        }
        // From an even-index row the pattern is the cell, its up-right neighbour (r-1, c), its
        // right neighbour and its down-right neighbour (r+1, c). Pressing (4, 2) gives (4, 2), (3,
        // 2), (4, 3), (5, 2).
        if ((r + 1) % 2 != 0) {
            try {
                // The last column of a six-cell row is stepped back one, so a right neighbour
                // exists.
                if (c == grid[r].length - 1) {
                    c--;
                }
                if (c == grid[r].length - 1 && grid[r][c] == 0) {
                    airStrikeCells[0][0] = (byte) r;
                    airStrikeCells[0][1] = (byte) c;
                    System.out.println(" error is here ");
                    return;
                }
                // The bottom row has nothing below: the pattern is the cell, its up-right
                // neighbour and its right neighbour in row 16.
                if (r == 16) {
                    if (grid[r][c] != -1) {
                        airStrikeCells[0][0] = (byte) r;
                        airStrikeCells[0][1] = (byte) c;
                        r--;
                    }
                    if (grid[r][c] != -1) {
                        airStrikeCells[1][0] = (byte) r;
                        airStrikeCells[1][1] = (byte) c;
                        r++;
                        c++;
                    }
                    if (grid[r][c] != -1) {
                        airStrikeCells[2][0] = (byte) r;
                        airStrikeCells[2][1] = (byte) c;
                    }
                    return;
                }
                // The top row has nothing above: the pattern is the cell, its right neighbour and
                // its down-right neighbour (1, c).
                if (r == 0) {
                    if (grid[r][c] != -1) {
                        airStrikeCells[0][0] = (byte) r;
                        airStrikeCells[0][1] = (byte) c;
                    }
                    c++;
                    if (grid[r][c] != -1) {
                        airStrikeCells[1][0] = (byte) r;
                        airStrikeCells[1][1] = (byte) c;
                    }
                    c--;
                    r++;
                    if (grid[r][c] != -1) {
                        airStrikeCells[2][0] = (byte) r;
                        airStrikeCells[2][1] = (byte) c;
                    }
                    return;
                }
                if (grid[r][c] != -1) {
                    airStrikeCells[0][0] = (byte) r;
                    airStrikeCells[0][1] = (byte) c;
                }
                r--;
                if (grid[r][c] != -1) {
                    airStrikeCells[1][0] = (byte) r;
                    airStrikeCells[1][1] = (byte) c;
                }
                c++;
                r++;
                if (grid[r][c] != -1) {
                    airStrikeCells[2][0] = (byte) r;
                    airStrikeCells[2][1] = (byte) c;
                }
                c--;
                r++;
                if (grid[r][c] != -1) {
                    airStrikeCells[3][0] = (byte) r;
                    airStrikeCells[3][1] = (byte) c;
                }
                return;
            } catch (Exception ex) {
                // An index outside the board lands here; slots filled before it keep their cells.
                System.out.println(" error in update Airstrock odd rows " + r + " localColumn  " + c + "  " + ex);
                return;
            }
        }
        // From an odd-index row the shape is the same with the column one higher above and below:
        // (r, c), (r-1, c+1), (r, c+1), (r+1, c+1).
        try {
            // In the last column of a five-cell row there is no right neighbour, so only the cell
            // and its up-right and down-right neighbours in column c+1 are taken.
            if (grid[r].length - 1 == c) {
                if (grid[r][c] != -1) {
                    airStrikeCells[0][0] = (byte) r;
                    airStrikeCells[0][1] = (byte) c;
                }
                c++;
                r--;
                if (grid[r][c] != -1) {
                    airStrikeCells[1][0] = (byte) r;
                    airStrikeCells[1][1] = (byte) c;
                }
                r += 2;
                if (grid[r][c] != -1) {
                    airStrikeCells[2][0] = (byte) r;
                    airStrikeCells[2][1] = (byte) c;
                }
                return;
            }
            if (r == 16) {
                if (grid[r][c] != -1) {
                    airStrikeCells[0][0] = (byte) r;
                    airStrikeCells[0][1] = (byte) c;
                }
                c++;
                r--;
                if (grid[r][c] != -1) {
                    airStrikeCells[1][0] = (byte) r;
                    airStrikeCells[1][1] = (byte) c;
                }
                r++;
                if (grid[r][c] != -1) {
                    airStrikeCells[2][0] = (byte) r;
                    airStrikeCells[2][1] = (byte) c;
                }
                return;
            }
            if (grid[r][c] != -1) {
                airStrikeCells[0][0] = (byte) r;
                airStrikeCells[0][1] = (byte) c;
            }
            r--;
            c++;
            if (grid[r][c] != -1) {
                airStrikeCells[1][0] = (byte) r;
                airStrikeCells[1][1] = (byte) c;
            }
            r++;
            if (grid[r][c] != -1) {
                airStrikeCells[2][0] = (byte) r;
                airStrikeCells[2][1] = (byte) c;
            }
            r++;
            if (grid[r][c] != -1) {
                airStrikeCells[3][0] = (byte) r;
                airStrikeCells[3][1] = (byte) c;
            }
            return;
        } catch (Exception ex) {
            System.out.println(" error in update Airstrock even rows " + r + " localColumn  " + c + "  " + ex);
            return;
        }
    }

    /**
     * Runs the CPU's air strike, one cell per qualifying tick. The first call takes the queue
     * front as the centre, builds the pattern on cellMap and drops that number; every call then
     * fires the first slot still holding a cell at 0 or 2, also removing that cell's number from
     * the queue. When slot 3 is reached empty the strike ends with the fire-or-move choice and
     * phase 1.
     */
    private final void cpuAirStrike() {
        try {
            if (shuffledTargets.size() != 0 && !projectileActive && actionTimer >= 35 && !turnBanner) {
                if (!airStrikeQueued) {
                    int targetPoint = ((Integer) shuffledTargets.elementAt(0)).intValue();
                    int targetNumber = 0;
                    search: for (int j = 0; j < 17; j++) {
                        for (int k = 0; k < cellMap[j].length; k++) {
                            if (cellMap[j][k] != -1) {
                                if (targetNumber == targetPoint) {
                                    targetCol = (byte) k;
                                    targetRow = (byte) j;
                                    projectileActive = true;
                                    break search;
                                }
                                targetNumber++;
                            }
                        }
                    }
                    airStrikeQueued = true;
                    markAirStrike(targetRow, targetCol);
                    shuffledTargets.removeElementAt(0);
                }
                blastSprite = new AnimationResource("/water blast.anu", shipsImage, false);
                airStrikeBreak: for (int i = 0; i < 4; i++) {
                    byte row = airStrikeCells[i][0];
                    byte col = airStrikeCells[i][1];
                    // Reaching slot 3 empty ends the strike; projectileActive stays set, so the
                    // CPU fires nothing more until a choice key clears it.
                    if (i == 3 && row == -1) {
                        choiceEnabled = true;
                        awaitingChoice = true;
                        projectileActive = true;
                        phase = 1;
                        break;
                    }
                    boolean strikeHit = false;
                    if (playerShips.size() != 0 && row != -1 && (cellMap[row][col] == 0 || cellMap[row][col] == 2)) {
                        for (int j = 0; j < playerShips.size(); j++) {
                            Ship ship = (Ship) playerShips.elementAt(j);
                            strikeHit = ship.hitAt(row, col);
                            if (strikeHit) {
                                projectile = new Projectile(blastSprite, row, col, (byte) 0);
                                GameMenu.soundPlayer.play(1);
                                airStrikeCells[i][0] = -1;
                                airStrikeCells[i][1] = -1;
                                projectile.launch();
                                projectileActive = true;
                                // The struck cell's number leaves the queue so random fire never
                                // aims there again.
                                byte targetCell = cellNumbers[row][col];
                                int index = shuffledTargets.indexOf(new Integer(targetCell));
                                if (index != -1) {
                                    shuffledTargets.removeElementAt(index);
                                }
                                // targetRow and targetCol must name the struck cell, because the
                                // CPU resolution block marks cellMap there.
                                targetRow = row;
                                targetCol = col;
                                break airStrikeBreak;
                            }
                        }
                        if (!strikeHit) {
                            projectile = new Projectile(blastSprite, row, col, (byte) 1);
                            GameMenu.soundPlayer.play(2);
                            airStrikeCells[i][0] = -1;
                            airStrikeCells[i][1] = -1;
                            projectile.launch();
                            projectileActive = true;
                            targetRow = row;
                            targetCol = col;
                            byte targetCell = cellNumbers[row][col];
                            int index = shuffledTargets.indexOf(new Integer(targetCell));
                            if (index != -1) {
                                shuffledTargets.removeElementAt(index);
                            }
                            break airStrikeBreak;
                        }
                    } else {
                        airStrikeCells[i][0] = -1;
                        airStrikeCells[i][1] = -1;
                    }
                }
            }
            if (actionTimer <= 35) {
                actionTimer++;
            }
            return;
        } catch (Exception ex) {
            System.out.println("  exception in  Air Strock of cpu " + ex);
            return;
        }
    }
}
