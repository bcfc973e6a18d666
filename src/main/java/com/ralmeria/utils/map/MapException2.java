package com.ralmeria.utils.map;

/**
 * Checked, since it extends Exception: callers must catch or declare it.
 */
public class MapException2 extends Exception
{
    public MapException2()
    {
        super();
    }


    public MapException2(String mess)
    {
        super(mess);
    }
}
