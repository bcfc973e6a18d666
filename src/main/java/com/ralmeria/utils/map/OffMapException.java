package com.ralmeria.utils.map;

/**
 * Both constructors defer to CheckedMapException; the second passes its message through.
 */
public class OffMapException extends CheckedMapException {
	public OffMapException() {}
	public OffMapException (String e) { super(e); }	
}
