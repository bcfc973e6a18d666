/*
 * Recolours game pieces from their regions. For each region in the player table and then in the
 * enemy table, resource slots 0, 1 and 2 are read as red, green and blue. Those values go to
 * setColours on every piece that the region enumerates. The class also publishes a shared RGB
 * palette and a radius value.
 */
package app.admin;

import game.registry.Region;
import game.registry.RegionTable;
import game.titan.Titan;

import java.awt.Component;
import java.util.Enumeration;

public class PaletteBinder {

    public static int defaultRadius = 20;
	/**
	 * Twenty-one rows, each an RGB triple with components from 0 to 255.
	 */
	public static final int[][] colorPalette = new int[][] {
		{255,192,192},
		{255,255,192},
		{192,255,192},
		{192,255,255},
		{192,192,255},
		{255,192,255},
		{173,110,107},
		{255,255,0},
		{0,255,0},
		{0,255,255},
		{0,0,255},
		{255,0,255},
		{128,0,0},
		{128,128,0},
		{0,0,128},
		{128,0,128},
		{121,189,3},
		{8,121,128},
		{253,138,53},
		{245,185,141},
		{255,0,0}
	};    

	
    public PaletteBinder(RegionTable playerTable, RegionTable enemyTable, Component c, String clanName) {
    	
    	Enumeration e = playerTable.elements();
    	while (e.hasMoreElements()) {
    		Region r = (Region) e.nextElement();
    		// Slots 0 to 2 are read once per region, so every piece of one region gets the same
    		// colour.
    		int r1 = r.getResource(0);
    		int g1 = r.getResource(1);
    		int b1 = r.getResource(2);
    		Enumeration e2 = r.pieceEnumeration();
    		while (e2.hasMoreElements()) {
    			Titan piece = (Titan) e2.nextElement();
    			piece.setColours(r1, g1, b1);
    		}
    	}

    	// The enemy table gets the same steps, after every player region has been handled.
    	e = enemyTable.elements();
    	while (e.hasMoreElements()) {
    		Region r = (Region) e.nextElement();
    		int r1 = r.getResource(0);
    		int g1 = r.getResource(1);
    		int b1 = r.getResource(2);
    		Enumeration e2 = r.pieceEnumeration();
    		while (e2.hasMoreElements()) {
    			Titan piece = (Titan) e2.nextElement();
    			piece.setColours(r1, g1, b1);
    		}
    	}
    }
        
}
