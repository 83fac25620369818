import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level's board from /level1.txt to /level4.txt: one character a cell, row by row, '0' on
 * the board and '-' off it; other characters, such as line ends, are passed over.
 */
final class LevelLoader {

    /**
     * Writes every cell of all three maps, so nothing of the last level stays: -1 off the board and 0
     * on it (loadLevel then numbers the cells in cellNumbers).
     */
    void load(byte level, byte[][] cellMap, byte[][] cellNumbers, byte[][] enemyCellMap) throws IOException {
        InputStream in = getClass().getResourceAsStream("/level" + level + ".txt");
        if (in == null) {
            throw new IOException("no data for level " + level);
        }
        try {
            for (int i = 0; i < cellMap.length; i++) {
                for (int j = 0; j < cellMap[i].length; j++) {
                    int c = in.read();
                    while (c != '0' && c != '-') {
                        if (c == -1) {
                            throw new IOException("level " + level + " ends at row " + i);
                        }
                        c = in.read();
                    }
                    byte value = (byte) (c == '0' ? 0 : -1);
                    cellMap[i][j] = value;
                    cellNumbers[i][j] = value;
                    enemyCellMap[i][j] = value;
                }
            }
        } finally {
            in.close();
        }
    }
}
