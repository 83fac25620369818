import javax.microedition.rms.RecordStore;

/**
 * Keeps each saved score as a record of the "scores" record store, so that it lasts after the game
 * closes.
 */
final class ScoreStore {

    void saveScore(int score) {
        try {
            RecordStore store = RecordStore.openRecordStore("scores", true);
            byte[] data = String.valueOf(score).getBytes();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("Error in saving score " + ex);
        }
    }
}
