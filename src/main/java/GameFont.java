import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lays text out one character at a time, as GameScreen types it: a space advances 4 px and any
 * other character its width plus 2. The font's glyph image is missing art, so the characters are
 * drawn in white with the MIDP system font of the given size.
 */
final class GameFont {

    final Font font;

    GameFont(int size) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
    }

    /**
     * How far the character moves the next one along.
     */
    int advance(char c) {
        return c == ' ' ? 4 : font.charWidth(c) + 2;
    }

    int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += advance(text.charAt(i));
        }
        return width;
    }

    /**
     * Anchors 17 (centred) and 20 (left) place the text by its top. Every caller passes true for
     * the last argument, and nothing gives it a meaning here.
     */
    void drawText(Graphics g, String text, int x, int y, int anchor, boolean flag) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(text) / 2;
        }
        g.setFont(font);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != ' ') {
                g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += advance(c);
        }
    }
}
