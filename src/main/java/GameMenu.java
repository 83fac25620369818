import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu (Game.state 0): the background, the title image and the blinking press-start
 * image, with the music playing; FIRE or 5 hands over to GameScreen. Its static members are what
 * the battle screens share with it: the level unlocked so far, the sound player, the fonts and
 * the menu's images.
 */
final class GameMenu {

    static int unlockedLevel;
    static SoundPlayer soundPlayer;
    static boolean labelsSwapped;
    static Image menuBackground;
    static Image menuImage;
    static Image pressStartImage;
    /**
     * How far the background is moved down; the level select counts it down and wraps it.
     */
    static int scrollCounter;
    /**
     * fonts[0] for text, fonts[1] medium, fonts[2] for titles.
     */
    static GameFont[] fonts;
    /**
     * The characters the text font has, and the width of each in fonts[0].
     */
    static byte[] fontChars;
    static int[] charWidths;
    /**
     * The message lines last handed over by setTextLines, and the number given with them.
     */
    static Vector textLines;
    static int textValue;
    private int blinkCounter;

    GameMenu() {
        fonts = new GameFont[]{new GameFont(Font.SIZE_SMALL), new GameFont(Font.SIZE_MEDIUM),
                new GameFont(Font.SIZE_LARGE)};
        // the printable ASCII characters, ' ' to '~'
        fontChars = new byte[95];
        charWidths = new int[95];
        for (int i = 0; i < fontChars.length; i++) {
            fontChars[i] = (byte) (' ' + i);
            charWidths[i] = fonts[0].font.charWidth((char) (' ' + i));
        }
        try {
            menuBackground = Image.createImage("/menu-bg.png");
            menuImage = Image.createImage("/menu.png");
            pressStartImage = Image.createImage("/press-start.png");
        } catch (Exception ex) {
            System.out.println("Error in creating menu images " + ex);
        }
        soundPlayer = new SoundPlayer();
        soundPlayer.play(0, -1);
    }

    void update() {
        if ((Game.keyState & 0x4020) != 0) {
            Game.state = 1;
        }
        blinkCounter = (blinkCounter + 1) % 10;
    }

    void paint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        drawBackground(g);
        g.drawImage(menuImage, 0, 0, 20);
        // the press-start image shows for 5 of every 10 ticks
        if (blinkCounter < 5) {
            g.drawImage(pressStartImage, 88, 193, 17);
        }
    }

    /**
     * Tiles menuBackground down the screen, moved down by scrollCounter.
     */
    static void drawBackground(Graphics g) {
        int height = menuBackground.getHeight();
        for (int y = scrollCounter - height; y < 208; y += height) {
            g.drawImage(menuBackground, 0, y, 20);
        }
    }

    /**
     * Breaks the text at spaces into lines no wider than width pixels, measured as fonts[0] lays
     * them out. A word wider than that stands on a line of its own.
     */
    static Vector wrapText(String text, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            if (line.length() == 0) {
                line = word;
            } else if (fonts[0].stringWidth(line + " " + word) <= width) {
                line = line + " " + word;
            } else {
                lines.addElement(line);
                line = word;
            }
            start = end + 1;
        }
        if (line.length() != 0) {
            lines.addElement(line);
        }
        return lines;
    }

    static void setTextLines(Vector lines, int value) {
        textLines = lines;
        textValue = value;
    }
}
