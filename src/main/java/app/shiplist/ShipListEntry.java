/*
 * Pairs a ship with a selected flag fixed at construction; ShipListModel builds one per row.
 */
package app.shiplist;

import game.titan.Titan;

public class ShipListEntry {

	private Titan ship;
	private boolean selected;
	
	public ShipListEntry(Titan t, boolean s) {
		ship = t;
		selected = s;
	}

	public final Titan getShip() {
		return ship;
	}
	public final boolean isSelected() {
		return selected;
	}	
		
}
