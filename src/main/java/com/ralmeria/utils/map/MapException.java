package com.ralmeria.utils.map;

/**
 * A simple exception created so that we can easily distinguish between it and
 * other exceptions
 */

public class MapException extends RuntimeException {

    /**
     * Creates an exception with no message
     */
    public MapException() {
    }// end of method

    /**
     * Makes an exception with a message to be displayed
     */
    public MapException( final String message) {
        // Unchecked, so methods that throw it need no throws clause.
        super( message);
    }// end of method

}// end of class
// EOF
