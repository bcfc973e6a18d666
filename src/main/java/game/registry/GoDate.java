package game.registry;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Contains date information for a go report, and in particular the
 * title of it.
 */
public class GoDate {
    /**
     * Indexed by a 0-based month, the way Calendar.MONTH counts, so 0 gives January and 11 gives
     * December.
     */
    private String[] monthNames = {
            "January", "February", "March", "April", "May",
            "June", "July", "August", "September",
            "October", "November", "December", "January"
    };
    private String text;
    private int day;
    private int year;
    private int month;
    private int goNumber;

    public GoDate() {
        text = "";
    }

    /**
     * Takes the day, month and year from a Calendar in the default time zone; month 2 and go 3
     * give "<day> March <year> Go 3".
     */
    public GoDate(int goNumber) {
        Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        this.goNumber = goNumber;
        text = "" + day + " " + monthNames[month] + " " + year + " Go " + this.goNumber;
    }

    /**
     * Get the go counter (shown in report title)
     *
     * @return itteration count of the game
     */
    public final int getGoNumber() {
        return goNumber;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public final String toString() {
        // Rebuilt on every call so that values loaded by read() show up. A month outside 0 to 12
        // throws ArrayIndexOutOfBoundsException.
        text = "" + day + " " + monthNames[month] + " " + year + " Go " + goNumber;
        return text;
    }

    /**
     * Read the contents of this date object off a stream
     *
     * @param is stream containing date information
     * @throws IOException error during read
     */ 
    public final void read(DataInputStream is) throws IOException {
        // Four ints in the order day, month, year, go number; the writer must use the same order.
        // The text is only refreshed by toString.
        day = is.readInt();
        month = is.readInt();
        year = is.readInt();
        goNumber = is.readInt();
    }
}
