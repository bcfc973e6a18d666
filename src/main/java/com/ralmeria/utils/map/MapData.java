package com.ralmeria.utils.map;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A class which holds a patch of the map.
 */
@SuppressWarnings("all")
public class MapData {

    /**
     * The dimension size of this map. The origin is 0,0. This is AS KEPT IN THE
     * FILE !!!
     */
    private Dimension size;

    /**
     * Our stored cells, held as a 2D array of bytes. Each byte packs the kind
     * (bits 0-1), sub kind (bits 2-3), level (bits 4-6) and flag (bit 7) of a
     * cell.
     */
    private byte[][] cells;

    /**
     * Our cell layer mask bits.
     */
    private byte[][] masks;

    /**
     * Our map origin. i.e. the map array element [0,0] represents location
     * originX, originY in the game world
     */
    private int originX, originY;

    /**
     * Indicates when modifying data.
     */
    private boolean modified = false;

    /**
     * Create a raw mapdata.
     */
    public MapData() {

    } // end of method

    /**
     * Create a map of the required size
     *
     * @param width
     *            The required width
     * @param height
     *            The required height
     */
    public MapData( final int width, final int height) {
        // Both arrays are indexed [x][y], i.e. one inner array per column. The no-argument
        // constructor leaves size and both arrays null until a read fills them.
        size = new Dimension( width, height);
        cells = new byte[width][height];
        masks = new byte[width][height];
    }// end of method

    /**
     * Creates a new map size and location
     *
     * @param left
     *            The leftmost column location
     * @param top
     *            The topmost row location
     * @param width
     *            The required width
     * @param height
     *            The required height
     */
    public MapData( final int left, final int top, final int width, final int height) {
        this( width, height);

        // insert the offsets
        originX = left;
        originY = top;
    }// end of method

    /**
     * Determines whether we hold data on the specified location
     *
     * @param x
     *            The required location
     * @param y
     *            The Row location
     *
     * @return true, if the cached data contains the cell requested
     */
    public final boolean contains( final int x, final int y) {
        // make sure it is inside
        int relX = x - originX;
        int relY = y - originY;
        // Example: with origin (10,20) and size 5x4, x from 10 to 14 and y from 20 to 23 are
        // contained.
        if ( ( relX >= 0) && ( relY >= 0) && ( relX < size.width) && ( relY < size.height)) {
            return true;
        } else {
            return false;
        }// end if-else
    }// end of method

    /**
     * Set this cell to something.
     *
     * @param x
     *            The location we are interested in
     * @param y
     *            The Row location
     * @param kind
     *            The kind of terrain in this cell
     * @param level
     *            The amount of height component for this height
     * @param subKind
     *            The height sub-kind.
     *
     *
     */
    public final void setCell( final int x, final int y, final byte kind, final byte level, final byte subKind) {
        // set update status
        modified = true;

        // make bitpack application
        byte newKind = (byte) ( kind << 0);
        byte newSubKind = (byte) ( subKind << 2);
        byte newLevel = (byte) ( level << 4);
        // There is no bounds check here, unlike setMask and setFlag, so an outside location throws
        // ArrayIndexOutOfBoundsException. The whole byte is replaced, which clears the flag bit.
        // Values are not masked, so kind and subKind must be 0-3 and level 0-7, or they spill into
        // the neighbouring fields. Example: kind 2, subKind 1 and level 3 give 2|4|48 = 54.
        cells[x - originX][y - originY] = (byte) ( newKind | newSubKind | newLevel);
    }// end of method

    /**
     * Gets the bounds of the map data
     *
     * @return a rectangle showing our origin and width/height
     */
    public final Rectangle getBounds() {
        return new Rectangle( originX, originY, size.width, size.height);
    }// end of method

    /**
     * This method clears the high bits of the data arrays.
     */
    public final void clearHighBits() {
        for ( int x = 0; x < cells.length; x++) {
            for ( int y = 0; y < cells[0].length; y++) {
                // 0x7F keeps kind, subKind and level and clears only the flag bit. Neither this
                // method nor setHighBits marks the data as modified.
                cells[x][y] &= 0x7F;
            }// end for
        }// end for
    }// end of method

    /**
     * This method sets the high bits of the data arrays.
     */
    public final void setHighBits() {
        for ( int x = 0; x < cells.length; x++) {
            for ( int y = 0; y < cells[0].length; y++) {
                cells[x][y] |= 0x80;
            }// end for
        }// end for
    }// end of method

    /**
     * Clears the given layer bits in all cell masks.
     *
     * @param layer
     *            which layer BITs to clear. Layers are activated using the BITs
     *            in this integer. i.e. OR'ed combinations are possible.
     */
    public final void clearMask( final byte layer) {
        // The byte is widened to int before the XOR, and the cast keeps the low 8 bits. For
        // example, layer 0x05 gives 0xFA, which clears bits 0 and 2 and leaves the others.
        byte inverseLayer = (byte) ( layer ^ 255);
        for ( int x = 0; x < masks.length; x++) {
            for ( int y = 0; y < masks[0].length; y++) {
                masks[x][y] &= inverseLayer;
            }// end for
        }// end for
    }// end of method

    /**
     * Sets or clears the mask layer bits at x,y. Locations outside the map are
     * ignored.
     *
     * @param layer
     *            which layer BIT to affect. Layers are activated using the BITs
     *            in this integer. i.e. OR'ed combinations are possible. Applies
     *            to all enabled layers.
     * @param value
     *            true = set, false = clear mask flag.
     */
    public final void setMask( final int x, final int y, final byte layer, final boolean value) {
        // make sure it is inside
        if ( !( ( x >= originX) && ( y >= originY) && ( x < cells.length + originX) && ( y < cells[0].length
                + originY))) {
            // Outside locations are silently skipped. The getters index directly and throw
            // instead.
            return;
        }// end if

        if ( value == true) {
            masks[x - originX][y - originY] |= layer;
        } else {
            masks[x - originX][y - originY] &= ( layer ^ 255);
        }// end if-else
    }// end of method

    /**
     * Gets the mask flag value at mask layer being true. If layer is
     * multiple enabled layers then all those layers must be true.
     *
     * @param layer
     *            which layer BIT to check
     */
    public final boolean hasMask( final int x, final int y, final byte layer) {
        // make sure it is inside
        if ( !( ( x >= originX) && ( y >= originY) && ( x < cells.length + originX) && ( y < cells[0].length
                + originY))) {
            return false;
        }// end if

        // return value
        if ( ( byte) ( masks[x - originX][y - originY] & layer) == layer) {
            return true;
        } else {
            return false;
        }// end if-else
    }// end of method

    /**
     * Sets the flag value at x,y. Only the high order bit of the cell is
     * changed, so we do not upset the cell data.
     *
     * @param x
     *            The location we are interested in
     * @param y
     *            The Row location
     * @param value
     *            The flag state
     */
    public final void setFlag( final int x, final int y, final boolean value) {
        // make sure it is inside
        if ( !( ( x >= originX) && ( y >= originY) && ( x < cells.length + originX) && ( y < cells[0].length
                + originY))) {
            return;
        }// end if

        // set it and return
        if ( value == true) {
            // Only bit 7 changes, and modified is not set.
            cells[x - originX][y - originY] |= 0x80;
        } else {
            cells[x - originX][y - originY] &= 0x7F;
        }// end if-else
    }// end of method

    /**
     * Gets the flag value at x,y
     *
     * @param x
     *            The location we are interested in
     * @param y
     *            The Row location
     *
     * @return The flag state of this block in the map array.
     */
    public final boolean isFlagged( final int x, final int y) {
        // get bits and return
        if ( ( cells[x - originX][y - originY] & 0x80) > 0) {
            return true;
        } else {
            return false;
        }// end if-else
    }// end of method

    /**
     * Get the kind of terrain at x,y from the cache
     *
     * @param x
     *            The location we are interested in
     * @param y
     *            The Row location
     * @return The kind of the cell
     */
    public final byte getKind( final int x, final int y) {
        // perform the bitwise operation
        return (byte) ( ( cells[x - originX][y - originY] & 3) >> 0);
    }// end of method

    /**
     * Get the sub kind of terrain at x,y from the cache
     *
     * @param x
     *            The location we are interested in
     * @param y
     *            The Row location
     * @return The sub kind of the cell
     */
    public final byte getSubKind( final int x, final int y) {
        // perform the bitwise operation
        return (byte) ( ( cells[x - originX][y - originY] & 12) >> 2);
    }// end of method

    /**
     * Get the level of terrain at x,y from the cache
     *
     * @param x
     *            The location we are interested in
     * @param y
     *            The Row location
     * @return The level of the cell
     */
    public final byte getLevel( final int x, final int y) {
        // perform the bitwise operation
        return (byte) ( ( cells[x - originX][y - originY] & 112) >> 4);
    }// end of method

    /**
     * Determines whether this mapdata has been modified since it was last
     * read or written by file.
     *
     * @return true if the data has been modified.
     */
    public final boolean isModified() {
        // modified is set only by setCell. Flag, mask and high-bit changes leave it untouched.
        return modified;
    }// end of method

    /**
     * Reads the map data from a stream, column by column.
     *
     * @param inStream
     *            The stream containing our file data
     *
     * @throws IOException
     */
    public final void readFrom( final DataInputStream inStream) throws IOException {
        // Format: originX, originY, width and height as ints, then width*height bytes. Here the
        // bytes are read column by column, the opposite order to writeData and readData. The flag
        // bit is kept, and modified is not reset.
        originX = inStream.readInt();
        originY = inStream.readInt();
        int width = inStream.readInt();
        int height = inStream.readInt();
        this.size = new Dimension( width, height);
        cells = new byte[width][height];
        masks = new byte[width][height];

        // read the cell bytes
        for ( int x = 0; x < cells.length; x++) {
            for ( int y = 0; y < cells[0].length; y++) {
                cells[x][y] = inStream.readByte();
                masks[x][y] = 0;
            }
        }// end for
    }// end of method

    /**
     * Reads the map data from a file, row by row.
     *
     * @param path
     *            The file to read our data from
     *
     * @throws IOException
     * @throws FileNotFoundException
     */
    public final void readData( final String path) throws IOException {
        // This is reset before reading, so it stays false even if the read fails part way.
        modified = false;

        FileInputStream inStream = null;
        try {
            // Create a file object using the path supplied
            File inFile = new File( path);
            inStream = new FileInputStream( inFile);
            DataInputStream dataStream = new DataInputStream( inStream);

            // read in the location
            originX = dataStream.readInt();
            originY = dataStream.readInt();

            // now the size
            this.size = new Dimension();
            size.width = dataStream.readInt();
            size.height = dataStream.readInt();
            cells = new byte[size.width][size.height];
            masks = new byte[size.width][size.height];

            // read the cell bytes
            for ( int y = 0; y < size.height; y++) {
                for ( int x = 0; x < size.width; x++) {
                    // clear the high bit
                    cells[x][y] = (byte) ( dataStream.readByte() & 127);
                    masks[x][y] = 0;
                }// end for
            }// end for

            // close it
            inStream.close();

        } catch ( FileNotFoundException fe) {
            // This is rethrown as a FileNotFoundException that carries the path in its message.
            throw new FileNotFoundException( "MapData:readData() - Could not find map file " + path
                    + "\nBase exception:" + fe.getMessage());
        } catch ( IOException e) {
            // Other IOExceptions, including EOFException on a short file, are logged and then
            // rethrown unchanged.
            System.out.println( "readData: IOException " + e.getMessage());
            e.printStackTrace( System.out);
            inStream.close();
            // play it again
            throw e;
        }// end try
    }// end of method

    /**
     * This method writes the data to a file
     *
     * @param path
     *            The file to write to,
     */
    public final void writeData( final String path) {
        // NOTE - there is no throws statement here.
        FileOutputStream outStream = null;
        try {
            // The header matches what readData expects, and the bytes are written row by row.
            // Masks are not saved, but flag bits are. IOExceptions are only logged, and modified
            // stays true when a write fails.
            File outFile = new File( path);
            outStream = new FileOutputStream( outFile);
            DataOutputStream dataStream = new DataOutputStream( outStream);

            // write the location
            dataStream.writeInt( originX);
            dataStream.writeInt( originY);
            dataStream.writeInt( size.width);
            dataStream.writeInt( size.height);

            // now the data itself
            for ( int y = 0; y < size.height; y++) {
                for ( int x = 0; x < size.width; x++) {
                    // writeByte keeps the low 8 bits, so the packed byte is stored exactly.
                    dataStream.writeByte( cells[x][y]);
                }// end for
            }// end for

            // close it
            outStream.close();

            // reset modified status
            modified = false;

        } catch ( IOException e) {
            System.out.println( "writeData: IOException " + e.getMessage());
            try {
                if ( outStream != null)
                    outStream.close();
            } catch ( IOException ce) {
            }// end try
        }// end try
    }// end of method

}// end of class
// EOF
