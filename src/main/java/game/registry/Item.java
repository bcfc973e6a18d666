package game.registry;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An order item read from a go report.
 */
public class Item {
    private int id;
    private int count;
    private String label="";

    /**
     * The label stays "" until read() fills it.
     */
    public Item() {
    }

    public Item(int newId, int newCount, String text) {
        id = newId;
        count = newCount;
        label = text;
    }

    /**
     * Get the index of this item type.
     * @return item index
     */
    public final int getId() {
        return id;
    }

    /**
     * Get the count held for this item.
     * @return item count
     */
    public final int getCount() {
        return count;
    }

    /**
     * Get the text label for the item type
     * @return label for this item
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Reads in data for each item.
     */ 
    public final void read(DataInputStream data) throws IOException {
        // Two signed shorts and then a readUTF string, which carries its own 2-byte length, so id
        // and count range from -32768 to 32767.
        id = data.readShort();
        count = data.readShort();
        label = data.readUTF();
    }
}
