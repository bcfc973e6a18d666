package game.registry;

import app.admin.AccountAdminOrder;
import app.codec.DataCodec;
import com.ralmeria.client.email.Email;
import com.ralmeria.utils.map.WorldMap;
import game.titan.Titan;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * A set of data parsed out from a go report for the Tartarus client,
 * stored in a parsed out and structured form. The date, title and any report
 * specific extras can all be accessed.
 *
 * NOTE - The contents are held in binary form, encoded as text between
 * TITANS banners, so that they can also be recovered from plain text.
 * 
 * @see Titan
 * @see AccountAdminOrder
 * @see Email
 */
public class GoReport {
    /**
     * BANNER wraps the stored notice text; FOOTER is the marker that load() scans for, once before
     * the body and once after it.
     */
    public static String BANNER = "\n---TITANS---\n";
    public static String FOOTER = "---TITANS---";
    protected String text = null;
    protected WorldMap map;
    protected String playerName;
    protected boolean ownOrder = false;
    protected String notice;
    protected RegionTable ownResources;
    protected RegionTable openResources;
    protected AccountAdminOrder player;
    protected int version;
    private Vector orders = new Vector();
    private Vector commands = new Vector();
    protected GoDate date;
    protected int resourceLimit;
    protected int maxOrders;
    protected int maxUnits;
    protected int maxBuildings;
    protected ArrayList extras;

    /**
     * Reads file contents entirely and uses them to populate this go report
     *
     * @param file file holding data
     * @throws IOException failure to read file
     */
    public final void load(File file) throws IOException {
        // A missing file only prints a message; no exception is thrown and every field stays
        // unset.
        if (!file.exists()) {
            System.out.println("Cannot find file holding go report " + file.toString());
            return;
        }
        FileInputStream fs = new FileInputStream(file);
        DataInputStream ds = new DataInputStream(fs);
        boolean done = false;
        boolean started = false;
        StringBuffer body = new StringBuffer("");
        String detector = "";
        // Each byte is cast straight to a char, so the body is expected to be single-byte text.
        // The detector keeps the last FOOTER.length() characters. The first marker throws away
        // everything read so far, and the second ends the body. With fewer than two markers,
        // readByte hits end of stream and throws EOFException.
        try {
            while (!done) {
                char c = (char)ds.readByte();
                detector = detector + c;
                if (detector.length() > FOOTER.length()) {
                    detector = detector.substring(1);
                }
                body.append(c);
                if (detector.endsWith(FOOTER)) {
                    if (started == false) {
                        body.setLength(0);
                        started = true;
                        detector = "";
                    } else {
                        // Removes the closing marker from the body, so "abc---TITANS---" becomes
                        // "abc".
                        body.setLength(body.length() - FOOTER.length());
                        done = true;
                    }
                }
            }
        } finally {
            fs.close();
        }
        parseBody(body.toString());
    }

    /**
     * Parses a string containing information for the report
     *
     * @param report string containing report contents
     * @throws IOException failure to read string
     */
    public final void parse(String report) throws IOException {
        // The body lies between the first "TITANS---" and the last "---TITANS". For
        // "x---TITANS---body---TITANS---y" this gives "body". With only one marker the last
        // "---TITANS" starts before the body would begin, so ending <= beginning and it throws.
        String header = "TITANS---";
        String footer = "---TITANS";
        int beginning = report.indexOf(header);
        boolean goodSoFar = false;
        if (beginning >= 0) {
            beginning = beginning + header.length();
            int ending = report.lastIndexOf(footer);
            if (ending > beginning) {
                parseBody(report.substring(beginning, ending));
                goodSoFar = true;
            }
        }
        if (goodSoFar == false) {
            throw(new IOException("Contents of text could not be decoded!"));
        }
    }

    /**
     * Decodes the body of a report and reads its contents. The encoded
     * body is kept, wrapped in banners, as notice text.
     *
     * @param encoded body of report
     * @throws IOException failure to read data contained
     */ 
    private void parseBody(String encoded) throws IOException {
        // An empty or null decode throws. The notice text is set only after readBody succeeds, so
        // a failed read leaves the earlier text in place.
        byte[] data = DataCodec.decode(encoded);
        if ( (data != null) && (data.length != 0)) {
            readBody(data);
            // The body is wrapped again in BANNER so the notice text carries the markers that
            // parse() searches for.
            text = (BANNER + encoded + BANNER);
        } else {
            System.out.println("Go report contained rubbish, ignoring it");
            throw(new IOException("Go report contained rubbish, ignoring it"));
        }
    }

    /**
     * Get text that can go on a notice board. The text is cleared
     * once it has been taken.
     *
     * @return string of notice contents
     */
    public final String takeText() {
        // Returns null if nothing has been parsed or the text was already taken.
        String ret = text;
        text = null;
        return ret;
    }

    /**
     * @param contents byte contents of report
     * @throws IOException failure to read contents
     */
    private void readBody(byte[] contents) throws IOException {
        ByteArrayInputStream fs = new ByteArrayInputStream(contents);
        DataInputStream ds = new DataInputStream(fs);
        // skip the 12 byte header
        byte[] header = new byte[12];
        ds.read(header);
        // Account id and credits come before the version. They are applied to the player only after
        // the map has been read.
        int accountId = ds.readInt();
        int credits= ds.readInt();
        version = ds.readInt();
        // Fields by version: 5 and 6 hold only the date; 7 to 10 add the resource limit; 11 adds
        // max orders and units; 12 and later add max buildings; 15 adds the extra emails. Limits
        // that are absent default to 1000 orders, 1000 units and 1500 buildings. Any version
        // outside 5 to 15 throws before anything else is read.
        if ( (version >= 5) && (version <= 15) ) {
            date = new GoDate();
            date.read(ds);
            if (version < 7) {
                System.out.println("Orders for client " + version + ", attempting to read anyway.");
                resourceLimit = 1;
                maxOrders = 1000;
                maxUnits = 1000;
                maxBuildings = 1500;
            } else if (version < 11) {
                resourceLimit = ds.readInt();
                maxOrders = 1000;
                maxUnits = 1000;
                maxBuildings = 1500;
            } else if (version < 12) {
                resourceLimit = ds.readInt();
                maxOrders = ds.readInt();
                maxUnits = ds.readInt();
                maxBuildings = 1500;
            } else {
                resourceLimit = ds.readInt();
                maxOrders = ds.readInt();
                maxUnits = ds.readInt();
                maxBuildings = ds.readInt();
                // Here this can only be version 15. Otherwise extras stays null.
                if (version > 14) {
                    short extraCount = ds.readShort();
                    extras = new ArrayList();
                    for (int loop = 0; loop < extraCount; loop ++) {
                        // The length is checked against the bytes still in the buffer, so a bad
                        // length throws instead of allocating a huge array.
                        byte[] encodedData = new byte[checkLength(ds.readInt(), ds.available())];
                        ds.read(encodedData);
                        Email oneEmail = Email.decode(new String(encodedData));
                        extras.add(oneEmail);
                    }
                }
            }
        } else {
            throw(new IOException("Your Tartarus Client MUST be updated"));
        }
        // After the header, the order is map, player, notice, own regions, open regions, orders,
        // commands, turns, then trailing fields. It must match the writer exactly.
        map = new WorldMap();
        map.read(ds);
        player = new AccountAdminOrder();
        player.setAccountId(accountId);
        player.setCredits(credits);
        player.readFrom(ds);
        playerName = player.getClanName();
        byte[] largeBuffer = new byte[checkLength(ds.readInt(), ds.available())];
        ds.read(largeBuffer);
        notice = new String(largeBuffer);
        // readRegions passes maxUnits to each titan, so the limits must be read before this.
        ownResources = readRegions(ds);
        openResources = readRegions(ds);
        short orderCount = ds.readShort();
        // A count of zero or less reads no items. As a short, it is at most 32767.
        if (orderCount > 0) {
            for (int loop = 0; loop < orderCount; loop ++) {
                Item oneItem = new Item();
                oneItem.read(ds);
                orders.addElement(oneItem);
            }
        }
        short commandCount = ds.readShort();
        if (commandCount > 0) {
            for (int loop = 0; loop < commandCount; loop ++) {
                Command oneCommand = new Command();
                // readFrom sets the argument on every path, to "" at least, so the equals check
                // below never sees a null argument.
                oneCommand.readFrom(ds);
                // a type 2 command naming this player means an order already exists
                if ( (oneCommand.getType() == 2) && (oneCommand.getArgument().equals(playerName)) ) {
                    ownOrder = true;
                }
                commands.addElement(oneCommand);
            }
        }
        byte turns = ds.readByte();
        // Zero and negative bytes, which includes raw values 128 to 255 read as signed, become 1.
        if (turns < 1) {
            turns = 1;
        }
        // Turns are applied only to the open region keyed by the player name. If there is no such
        // region they are dropped.
        Region playerRegion = (Region)(openResources.get(playerName));
        if (playerRegion != null) {
            playerRegion.getResources().setTurnsLeft(turns);
        }
        // remaining trailing fields are read and ignored
        ds.readByte();
        ds.readShort();
        ds.readShort();
    }

    /**
     * Reads the region contents off a data stream
     *
     * @param ds stream contaning region information
     * @throws IOException error reading data
     */ 
    public final RegionTable readRegions(DataInputStream ds) throws IOException {
        RegionTable contents = new RegionTable();
        // Each region holds a game id int, then name and label as short-length byte strings, then
        // a region id int, three unsigned-short stats, three resource bytes, and a short count of
        // titans.
        int regionCount = ds.readInt();
        for (int loop = 0; loop < regionCount; loop ++) {
            int gameId = ds.readInt();
            // readShort never exceeds Short.MAX_VALUE, so this check only rejects negative
            // lengths.
            byte[] buf = new byte[checkLength(ds.readShort(), Short.MAX_VALUE)];
            ds.readFully(buf);
            String regionName = new String(buf);
            buf = new byte[checkLength(ds.readShort(), Short.MAX_VALUE)];
            ds.readFully(buf);
            String regionLabel = new String(buf);
            int regionId = ds.readInt();
            Region newRegion = new Region(regionName, regionId);
            newRegion.getResources().setMotto(regionLabel);
            newRegion.getResources().setGameId(gameId);
            // The table is keyed by region name, so a repeated name replaces the earlier region.
            contents.put(regionName, newRegion);
            newRegion.getResources().setScore(ds.readUnsignedShort());
            newRegion.getResources().setHistScore(ds.readUnsignedShort());
            newRegion.getResources().setRankingScore(ds.readUnsignedShort());
            newRegion.setResources(ds.readByte(), ds.readByte(), ds.readByte());
            short totemCount = ds.readShort();
            for (int counter = 0; counter < totemCount; counter ++) {
                Titan newTitan = new Titan();
                newTitan.readFromStream(newRegion.getResources().getClanName(), ds, maxUnits);
                newRegion.addPiece(newTitan);
            }
        }
        return contents;
    }

    /**
     * Checks a length read from report data before it is used for a buffer.
     *
     * @param length length read from the data
     * @param limit largest length that can be held
     * @return the length
     * @throws IOException length out of range
     */
    private static int checkLength(int length, int limit) throws IOException {
        // Lengths from 0 to limit inclusive pass; anything else throws.
        if ( (length < 0) || (length > limit) ) {
            throw(new IOException("Go report contained an invalid length"));
        }
        return length;
    }

    /**
     * Get the account order details of the player
     *
     * @return account order of the player
     */
    public final AccountAdminOrder getPlayer() {
        return player;
    }

    /**
     * @return map data from report
     */
    public final WorldMap getMap() {
        return map;
    }

    /**
     * @return clan name of the player, this will only be set once reading has been done
     */ 
    public final String getPlayerName() {
        return playerName;
    }

    /**
     * @return contents of the player notice board
     */
    public final String getNotice() {
        return notice;
    }

    /**
     * @return information on own regions in the report
     */
    public final RegionTable getOwnResources() {
        return ownResources;
    }

    /**
     * @return information on open regions in the report
     */ 
    public final RegionTable getOpenResources() {
        return openResources;
    }

    /**
     * @return max number of resources units
     */
    public final int getResourceLimit() {
        return resourceLimit;
    }

    /**
     * @return max number of orders
     */ 
    public final int getMaxOrders() {
        return maxOrders;
    }

    /**
     * @return max number of total units
     */ 
    public final int getMaxUnits() {
        return maxUnits;
    }

    /**
     * @return max number of buildings
     */ 
    public final int getMaxBuildings() {
        return maxBuildings;
    }

    /**
     * @return vector of existing order items
     */ 
    public final Vector getOrders() {
        return orders;
    }

    /**
     * @return vector of available setup commands
     */ 
    public final Vector getCommands() {
        return commands;
    }

    /**
     * @return client version the report was written for
     */
    public final int getVersion() {
        return version;
    }

    /**
     * @return true if orders already exist for the current player
     */ 
    public final boolean hasOwnOrder() {
        return ownOrder;
    }

    /**
     * Gets any extra emails that were included in the report.
     *
     * @return list of extra emails, or null if the report had none
     */ 
    public final ArrayList getExtras() {
        return extras;
    }

    /**
     * @return date and name information
     */ 
    public final GoDate getDate() {
        return date;
    }
}
