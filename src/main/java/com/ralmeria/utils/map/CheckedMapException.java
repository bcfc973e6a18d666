/*
 * Checked exception with optional message; adds no state or behaviour.
 */
package com.ralmeria.utils.map;

public class CheckedMapException extends Exception
{
    public CheckedMapException()
    {
        super();
    }


    public CheckedMapException(String mess)
    {
        super(mess);
    }
}
