/*
 * Tests the canvas's key bits and the menu's line breaking on the headless device set up by
 * GameTestSupport.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The canvas's keys and the menu's text wrapping.
 */
public class GameTest extends GameTestSupport {

    @Test
    public void keysSetTheirBitsUntilOneTickHasReadThem() {
        // Digit 9 sets bit 0x200; getKeyCode gives device codes that getGameAction maps back to
        // FIRE and LEFT.
        game.keyPressed(Canvas.KEY_NUM9);
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        game.keyPressed(game.getKeyCode(Canvas.LEFT));
        assertEquals(0x200 | FIRE | LEFT, Game.keyState);
        game.keyPressed(-6);
        assertEquals(SOFT, Game.keyState & SOFT);
        // In state 0 the tick runs the menu, whose FIRE check sets state 1, then clears every bit
        // it read.
        game.tick();
        assertEquals(0, Game.keyState);
        assertEquals(1, Game.state);
    }

    @Test
    public void wrapTextBreaksAtSpacesWithinTheWidth() {
        // Every line must fit 100 px and must overflow with the next line's first word added, so
        // none breaks early; rejoined with spaces the lines give the text back.
        String text = "AN ENEMY SQUADRON IS TRYING TO OUTFLANK US! CALL IN AIR SUPPORT BY PRESSING 9.";
        Vector lines = GameMenu.wrapText(text, 100);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, GameMenu.fonts[0].stringWidth(line) <= 100);
            if (i + 1 < lines.size()) {
                String next = (String) lines.elementAt(i + 1);
                String joinedNext = line + " " + next.substring(0, (next + " ").indexOf(' '));
                assertTrue(line + " is full", GameMenu.fonts[0].stringWidth(joinedNext) > 100);
            }
            joined.append(i == 0 ? "" : " ").append(line);
        }
        assertEquals(text, joined.toString());
        // At 20 px the wider word still stands alone rather than being split.
        Vector narrow = GameMenu.wrapText("AIR SQUADRON", 20);
        assertEquals(2, narrow.size());
        assertEquals("SQUADRON", narrow.elementAt(1));
    }
}
