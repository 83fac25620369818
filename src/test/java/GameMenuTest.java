import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class GameMenuTest extends GameTestSupport {

    @Test
    public void wrapTextBreaksAtSpacesWithinTheWidth() {
        String text = "AN ENEMY SQUADRON IS TRYING TO OUTFLANK US! CALL IN AIR SUPPORT BY PRESSING 9.";
        Vector lines = GameMenu.wrapText(text, 100);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, GameMenu.fonts[0].stringWidth(line) <= 100);
            joined.append(i == 0 ? "" : " ").append(line);
        }
        assertEquals(text, joined.toString());
        assertTrue(lines.size() > 2);
        Vector narrow = GameMenu.wrapText("AIR SQUADRON", 20);
        assertEquals(2, narrow.size());
        assertEquals("SQUADRON", narrow.elementAt(1));
    }
}
