/*
 * Swing list model showing ships in TreeSet order. init must run first, and every public method
 * except getSize throws until it has. Adding or clearing ships marks the model dirty. The row list
 * is then rebuilt lazily when getSize, getElementAt or indexOfShip next runs.
 */
package app.shiplist;

import game.titan.Titan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.AbstractListModel;

public class ShipListModel extends AbstractListModel {

	private boolean notifyEnabled = true;
	private TreeSet ships = null;
	/**
	 * True when entries no longer match ships; set by addShip and clearShips, cleared by
	 * rebuildEntries.
	 */
	boolean dirty = false;
		
	/**
	 * Row cache of ShipListEntry objects in ship order; getElementAt returns these.
	 */
	private ArrayList entries = new ArrayList();
	
	/**
	 * Only the latest value passed to addShip is kept, and a rebuild gives it to every row, not
	 * just the new ship.
	 */
	private boolean selectedOnAdd = false;
	
	public final void init() {
		ships = new TreeSet();
	}
	
	public final synchronized void addShip(Titan t, boolean selected) {
		
		if (ships == null) {
			throw new RuntimeException("Call init on ship list model before using it.");
		}
		
		// TreeSet uses Titan's natural ordering, so a ship that compares equal to one already
		// present is not added again.
		ships.add(t);
		dirty = true;
		selectedOnAdd = selected;
		if (notifyEnabled)
			fireContentsChanged(this, ships.size(), ships.size());
	}
	
	public final void clearShips() {
		
		if (ships == null) {
			throw new RuntimeException("Call init on ship list model before using it.");
		}
		
		// Read before clearing so the change event covers the old rows; getSize may rebuild first.
		int size = getSize();
		ships.clear();
		entries.clear();
		dirty = true;
		fireContentsChanged(this, 0, size);
	}
	
	@Override
	public final int getSize() {
		if (ships == null) {
			return 0;
		}
		if (dirty) {
			rebuildEntries();
		}
		return entries.size();
	}
	
	@Override
	public final Object getElementAt(int i) {
		
		if (ships == null) {
			throw new RuntimeException("Call init on ship list model before using it.");
		}
		
		if (dirty) {
			rebuildEntries();
		}
		return entries.get(i);
	}
	
	public final synchronized Titan getShip(int index) {

		if (ships == null) {
			throw new RuntimeException("Call init on ship list model before using it.");
		}
		
		// Does not rebuild, so while dirty it answers from the old rows and gives null past their
		// end.
		if (index >= entries.size())
			return null;
		
		Object o = entries.get(index);
		if (o instanceof ShipListEntry) {
			return ((ShipListEntry)o).getShip();
		} else {
			return null;
		}
	}
	
	/**
	 * Matches ships by identical getStructure() reference, not by the ship object itself. Stale
	 * entries are rebuilt first; returns -1 when there is no match.
	 */
	public final int indexOfShip(Titan t) {
		if (dirty) {
			rebuildEntries();
		}
		int i = -1;
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			i++;			
			Object o = it.next();
			if (o instanceof ShipListEntry) {
				if (((ShipListEntry)o).getShip().getStructure() == t.getStructure())
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * Replaces every row with a fresh entry per ship, so earlier per-row selection flags are not
	 * carried over.
	 */
	private synchronized void rebuildEntries() {
		
		entries.clear();
		
		if (ships.size() > 0) {
			
			Iterator e = ships.iterator();
			while (e.hasNext()) {
				Titan t = (Titan) e.next();
				entries.add(new ShipListEntry(t, selectedOnAdd));			
			}
		}
		
		dirty = false;
		
	}
	
}
