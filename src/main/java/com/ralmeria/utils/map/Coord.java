package com.ralmeria.utils.map;

import java.io.Serializable;

/**
 * Generic 2D coordinate class to allow clients to have a convenient
 * storage class for setting and getting their offsets.
 */
@SuppressWarnings("all")
public class Coord implements Serializable {

    /**
     * Our X coordinate
     */
    public int x_;

    /**
     * Our Y coordinate
     */
    public int y_;

    /**
     * Constructor which clears our data
     */
    public Coord() {
        // int fields already default to 0. These assignments only make that explicit.
        x_ = 0;
        y_ = 0;
    }// end of method

    /**
     * Constructor which populates the position
     *
     * @param x
     *            The required x coordinate
     * @param y
     *            The required y location
     */
    public Coord( final int x, final int y) {
        this.x_ = x;
        this.y_ = y;
    }// end of method

    /**
     * Constructor which populates the position from another coord
     *
     * @param cd
     *            The coord to get our values from
     */
    public Coord( final Coord cd) {
        // The values are copied, so later changes to cd do not affect this coord. A null cd throws
        // NullPointerException.
        this.x_ = cd.getX();
        this.y_ = cd.getY();
    }// end of method

    /**
     * Method to set coordinate values
     *
     * @param x
     *            The required x coordinate
     * @param y
     *            The required y location
     */
    public void setCoord( final int x, final int y) {
        this.x_ = x;
        this.y_ = y;
    }// end of method

    /**
     * Method to set coordinate values
     *
     * @param cd
     *            The coord from which we are going to use as our default
     *            values
     */
    public void setCoord( final Coord cd) {
        // This copies values and does not share cd. A null cd throws NullPointerException. The
        // fields are public, so they can also change without going through these setters.
        this.x_ = cd.getX();
        this.y_ = cd.getY();
    }// end of method

    /**
     * Get our X coordinate
     */
    public int getX() {
        return x_;
    }// end of method

    /**
     * Get our Y coordinate
     */
    public int getY() {
        return y_;
    }// end of method

}// end of class
// EOF
