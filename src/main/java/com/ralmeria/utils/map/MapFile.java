package com.ralmeria.utils.map;

/**
 * Both constructors defer to MapException2; the second passes its message through.
 */
public class MapFile extends MapException2 {
	public MapFile() {}
	public MapFile (String e) { super(e); }	
}
