package com.ralmeria.utils.map;

import java.io.Serializable;
import java.util.Vector;

/**
 * <p/>
 * Hex map coordinate made up of an (x,y) pair, with static methods for
 * calculating neighbouring hex coordinates, sides, distances and routes
 * between hexes. Columns alternate in vertical offset depending on whether
 * x is odd or even.
 * <p/>
 */
public class Hex extends Coord implements Serializable
{
    /**
     * Side of Hex that faces 'North'. <br> Hexes (not hex sides) face North,
     * NE, etc like a compass.
     */
    public static final int NORTH = 1;
    /**
     * Side of Hex that faces 'North-East'. <br> Hexes (not hex sides) face
     * North, NE, etc like a compass.
     */
    public static final int NE = 2;
    /**
     * Side of Hex that faces 'South-East'. <br> Hexes (not hex sides) face
     * North, NE, etc like a compass.
     */
    public static final int SE = 3;
    /**
     * Side of Hex that faces 'South'. <br> Hexes (not hex sides) face North,
     * NE, etc like a compass.
     */
    public static final int SOUTH = 4;
    /**
     * Side of Hex that faces 'South-West'. <br> Hexes (not hex sides) face
     * North, NE, etc like a compass.
     */
    public static final int SW = 5;
    /**
     * Side of Hex that faces 'North-West'. <br> Hexes (not hex sides) face
     * North, NE, etc like a compass.
     */
    public static final int NW = 6;


    /**
     * Default constructor for Hex.
     */
    public Hex()
    {
    }


    /**
     * Constructor taking initial values for hex position
     */
    public Hex(int x, int y)
    {
        super(x, y);
    }


    /**
     * Constructor to copy another hex.
     */
    public Hex(Hex h)
    {
        super(h);
    }


    /**
     * Return the face of the given hex that 'our' given side coresponds with.
     * For instance, if a hex is facing north, and it has another hex located to
     * the North, then the other hex will have a side that corresponds to it's
     * southern face.
     */
    public static int oppositeSideTo(int side)
    {
        // Pairs sides three apart in the 1..6 numbering.
        int newSide;
        switch (side)
        {
            case NORTH:
                newSide = SOUTH;
                break;
            case NE:
                newSide = SW;
                break;
            case SE:
                newSide = NW;
                break;
            case SOUTH:
                newSide = NORTH;
                break;
            case SW:
                newSide = NE;
                break;
            case NW:
                newSide = SE;
                break;
            default:
                // Unchecked, since the method declares no throws.
                throw new MapException("Bad side parameter specified " +
                        String.valueOf(side));
        }
        return newSide;
    }


    /**
     * Get the map coordinate that resides on the given side of this coordinate
     */
    public static Hex getHexCoord(int side, int theX, int theY)
    {
        int nx, ny;
        // par is 1 for even x and 0 for odd x. Math.abs makes negative x agree: x = -2 gives
        // abs(-1) = 1. NORTH is y + 1, so from (2,5) NE is (3,5), but from (3,5) NE is (4,6).
        int par = Math.abs((theX + 1) % 2);
        // Sides run 1 to 6 in compass order. Callers step them by +1 or +2 and subtract 6 past NW,
        // so this order must stay.
        switch (side)
        {
            case NORTH:
                nx = theX;
                ny = theY + 1;
                break;
            case NE:
                nx = theX + 1;
                ny = theY + 1 - par;
                break;
            case SE:
                nx = theX + 1;
                ny = theY - par;
                break;
            case SOUTH:
                nx = theX;
                ny = theY - 1;
                break;
            case SW:
                nx = theX - 1;
                ny = theY - par;
                break;
            case NW:
                nx = theX - 1;
                ny = theY + 1 - par;
                break;
            default:
                throw new MapException("side param is illegal " +
                        String.valueOf(side));
        }

        return new Hex(nx, ny);
    }


    /**
     * Get the map coordinate that resides on the given side of this coordinate
     */
    public Hex getHexCoord(int side)
    {
        return getHexCoord(side, this.x_, this.y_);
    }


    /**
     * Get the map coordinate that resides on the given side of this
     * coordinate, throwing if it lies outside the given bounds.
     */
    public Hex getHexCoord(int side, int west, int north, int east,
                           int south) throws OffMapException
    {
        // Bounds are inclusive; north is the smallest y and south the largest.
        Hex hex = getHexCoord(side, this.x_, this.y_);
        if (hex.x_ >= west && hex.x_ <= east &&
                hex.y_ >= north && hex.y_ <= south)
        {
            return hex;
        }
        throw new OffMapException("New coordinate off the map");
    }


    /**
     * Get the map coordinate that resides on the given side of the given
     * coordinate, throwing if it lies outside the given bounds.
     */
    public static Hex getHexCoord(int side, int theX, int theY,
                                  int west, int north, int east, int south) throws OffMapException
    {
        Hex hex = getHexCoord(side, theX, theY);
        if (hex.x_ >= west && hex.x_ <= east &&
                hex.y_ >= north && hex.y_ <= south)
        {
            return hex;
        }
        throw new OffMapException("New coordinate off the map");
    }


    /**
     * Which side of our hex coordinate is used to get in between the two given
     * x,y positions?
     */
    public static int getHexSide(int theX, int theY, int x, int y)
    {
        // Points that are not neighbours fall through to NORTH.
        int side = NORTH;;
        int par = Math.abs((theX + 1) % 2);
        if (x == theX && y == theY + 1)
            side = NORTH;
        if (x == theX + 1 && y == theY + 1 - par)
            side = NE;
        if (x == theX + 1 && y == theY - par)
            side = SE;
        if (x == theX && y == theY - 1)
            side = SOUTH;
        if (x == theX - 1 && y == theY - par)
            side = SW;
        if (x == theX - 1 && y == theY + 1 - par)
            side = NW;
        return side;
    }


    /**
     * Which side of our hex coordinate is used to get in between the two given
     * x,y positions?
     */
    public int getHexSide(int x, int y)
    {
        return getHexSide(this.x_, this.y_, x, y);
    }


    /**
     * Return distance in hexes between my hex coordinate and the one passed in
     */
    public int getDistTo(int x, int y)
    {
        // Counts routeTo's hexes, so 0 for the same hex and 1 for a neighbour.
        return routeTo(x, y).size();
    }


    /**
     * Return a Vector of hex coordinates that show the route required to get
     * from our coordinate to the target coordinate passed in as params.
     */
    public Vector routeTo(int x, int y)
    {
        // Greedy: each step picks a side from the signs of dx and dy, and dy of 0 with dx nonzero
        // goes SE or SW. This repeats until the target is adjacent. The route excludes this hex
        // and ends with the target; it is empty when both are the same. Example: (0,0) to (0,3)
        // gives (0,1), (0,2), (0,3).
        Hex toHex = new Hex(x, y);
        int theX = this.x_;
        int theY = this.y_;
        int steps = 0;
        Vector coords = new Vector();
        Hex newHex;
        int side = NORTH;
        while (toHex.x_ != theX || toHex.y_ != theY)
        {
            int par = Math.abs((theX + 1) % 2);
            // Check to see if we're on the home stretch...
            if (((Math.abs(toHex.x_ - theX) <= 1) &&
                    (Math.abs(toHex.y_ - theY) <= 1)) &&
                    ((toHex.x_ == theX && toHex.y_ == theY + 1) ||
                            (toHex.x_ == theX + 1 && toHex.y_ == theY + 1 - par) ||
                            (toHex.x_ == theX + 1 && toHex.y_ == theY - par) ||
                            (toHex.x_ == theX && toHex.y_ == theY - 1) ||
                            (toHex.x_ == theX - 1 && toHex.y_ == theY - par) ||
                            (toHex.x_ == theX - 1 && toHex.y_ == theY + 1 - par)))
            {
                coords.addElement(toHex);
                steps++;
                break;
            }
            // Get side direction until we get to our destination...
            if (toHex.x_ > theX && toHex.y_ > theY)
                side = NE;
            if (toHex.x_ < theX && toHex.y_ > theY)
                side = NW;
            if (toHex.x_ > theX && toHex.y_ <= theY)
                side = SE;
            if (toHex.x_ < theX && toHex.y_ <= theY)
                side = SW;
            if (toHex.x_ == theX && toHex.y_ > theY)
                side = NORTH;
            if (toHex.x_ == theX && toHex.y_ < theY)
                side = SOUTH;
            // Add the new coordinate and repeat...
            newHex = getHexCoord(side, theX, theY);
            coords.addElement(newHex);
            theX = newHex.x_;
            theY = newHex.y_;
        }
        return coords;
    }


    /**
     * Check for equality between two hexes.
     */
    public boolean equals(Hex coord)
    {
        // Overloads rather than overrides equals(Object), so calls through an Object reference, as
        // in Vector.contains, do not select it.
        if (coord == null)
            return false;

        return (coord.x_ == x_ && coord.y_ == y_);
    }
}
