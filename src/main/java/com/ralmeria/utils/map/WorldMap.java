/*
 * Holds a map built from rectangular MapData sections plus an optional GridMap overlay, and
 * answers per-hex queries (on-map test, terrain, level, movement cost) by finding the section
 * covering a hex. Sections come either from read, which loads them all from one stream, or, when
 * autoLoad is on, one at a time from per-block files. In that second mode the oldest loaded
 * section is written back if modified and dropped once maxSections are held. The overlay's value
 * wins for terrain and serves as a fallback for the on-map test. spreadFromHexes marks hexes
 * outward from seed hexes with a recursive six-wedge fill that stops at hexes above the seed's
 * level.
 */
package com.ralmeria.utils.map;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class WorldMap {

	private Dimension	size;
	/**
	 * Loaded sections in insertion order; findSection returns the first one containing a hex, and
	 * loadSection evicts from the front.
	 */
	private Vector		sections;
	private GridMap 	overlay;
	private String		basePath;
	private boolean		autoLoad;
	/**
	 * Cap on loaded sections when paging from files; reaching it evicts the oldest.
	 */
	private int			maxSections;

	/**
	 * Leaves size and sections null until read fills them.
	 */
	public WorldMap() {
	}

	public WorldMap(int w, int h) {
		size = new Dimension(w,h);
		sections = new Vector();
	}

	public final void setOverlay(GridMap o) {
		overlay = o;
	}

	public final void addSection(MapData m) {
		sections.addElement(m);
	}

	/**
	 * With autoLoad the covering section is paged in first; the scan then returns the first
	 * containing section, or null.
	 */
	public final MapData findSection(int x, int y) {
		if (autoLoad) {
			loadSection(x,y);
		}

		MapData rtn = null;
		for (Enumeration e = sections.elements(); e.hasMoreElements();) {
			MapData d = (MapData)e.nextElement();
			if (d.contains(x,y)) {
				rtn = d;
				break;
			}
		}
		return rtn;
	}

	public final Rectangle getBounds() {
		// Starts left/top at the map size and right/bottom at 0, then widens to cover each section
		// and the overlay; w and h hold right and bottom edges until the end. Sections
		// (0,0,100,100) and (100,0,100,100) in a 500x500 map give (0,0,200,100).
		int x = size.width, y = size.height;
		int w = 0, h = 0;
		for (Enumeration e = sections.elements(); e.hasMoreElements();) {
			Rectangle rect = ((MapData)e.nextElement()).getBounds();
			if (rect.x < x) x = rect.x;
			if ((rect.x + rect.width) > w) w = rect.x + rect.width;
			if (rect.y < y) y = rect.y;
			if ((rect.y + rect.height) > h) h = rect.y + rect.height;
		}
		if (overlay != null) {
			if (overlay.getOriginX() < x)
				x = overlay.getOriginX();
			if (overlay.getOriginY() < y)
				y = overlay.getOriginY();
			if ((overlay.getOriginX() + overlay.getWidth()) > w)
				w = overlay.getOriginX() + overlay.getWidth();
			if ((overlay.getOriginY() + overlay.getHeight()) > h)
				h = overlay.getOriginY() + overlay.getHeight();
		}
		return new Rectangle(x,y,w - x,h - y);
	}

	public final Dimension getSize() { return size; }

	public final void clearMask(byte b) {
		for (Enumeration e = sections.elements(); e.hasMoreElements();) {
			((MapData)e.nextElement()).clearMask(b);
		}
	}

	public final void setTerrainAt(int x, int y, byte terrain, boolean userdefined) {
		// Writes nothing when no section covers the hex.
		MapData data = findSection(x,y);
		if (data != null)
			data.setMask(x,y,terrain,userdefined);
	}

	public final boolean hasTerrainAt(int x, int y, byte terrain) {
		MapData data = findSection(x,y);
		if (data != null)
			return data.hasMask(x,y,terrain);
		else
			return false;
	}

	/**
	 * Clears the high bits in every loaded section; refreshAll sets them again.
	 */
	public final void resetAll() {
		for (Enumeration e = sections.elements(); e.hasMoreElements();) {
			((MapData)e.nextElement()).clearHighBits();
		}
	}

	public final void refreshAll() {
		for (Enumeration e = sections.elements(); e.hasMoreElements();) {
			((MapData)e.nextElement()).setHighBits();
		}
	}

	/**
	 * coords and levels are parallel: the i-th Integer in levels is the range for the i-th hex. i
	 * advances in the loop header, so skipped hexes keep the two in step.
	 */
	public final void spreadFromHexes(Vector coords, Vector levels, boolean overlaySpecific, byte terrain, boolean friendlyOnly) {
		int i = 0;
		for (Enumeration e = coords.elements(); e.hasMoreElements(); i++) {

			int max = ((Integer)levels.elementAt(i)).intValue();

			Hex h = ((Hex)e.nextElement());
			MapData md = findSection(h.getX(),h.getY());
			if (md == null) continue;

			// Unless either flag is set, only seed hexes already flagged in their section spread.
			if (!overlaySpecific && !friendlyOnly &&
				!md.isFlagged(h.getX(),h.getY()))
			{
				continue;
			}

			// The seed hex's kind is the level that every spread from it compares against.
			byte level = md.getKind(h.getX(),h.getY());
			for (int side=Hex.NORTH; side<=Hex.NW; side++) {
				// Each call fills the wedge between side and the next side, so six calls cover all
				// around; overlaySpecific arrives in spread as its friendlyOnly, choosing flags
				// over terrain masks.
				spread(h, side, 0, max, level, false, false, overlaySpecific, terrain);
			}
		}
	}

	/**
	 * Marks origin, then marks up to max hexes along side and along the next side, then recurses
	 * from the hex two steps out between those edges with range max - 2 to fill the wedge. A hex
	 * gets the terrain mask, or its flag when friendlyOnly is set. onRt turns on once a lower
	 * non-zero level is crossed, onRtAndAtLevel once such a route is back at maplevel, after which
	 * hexes below maplevel stay unmarked.
	 */
	private void spread(Hex origin, int side, int howfar, int max, int maplevel, boolean onRt, boolean onRtAndAtLevel, boolean friendlyOnly, byte terrain) {

		// recursion stopper

		if (max < 0) return;

		int sideStartLevel = maplevel + 1;
		int nextSideStartLevel = maplevel + 1;
		boolean rt = onRt;
		boolean rtAtLevel = onRtAndAtLevel;

		MapData m = findSection(origin.getX(),origin.getY());
		if (m == null) return;

		byte level = m.getKind(origin.getX(),origin.getY());
		// Once back at level on a route, lower hexes are skipped.
		if (!rtAtLevel || rtAtLevel && level >= maplevel) {
			if (!friendlyOnly)
				m.setMask(origin.getX(),origin.getY(),terrain,true);
			else
				m.setFlag(origin.getX(),origin.getY(),true);
		}

		// stop if this hex lies above the spreading level or no range is left

		if (level > maplevel || max == 0) {
			return ;
		}

		// a lower, non-zero level puts the spread on route

		if (level < maplevel && (level != 0)) {
			rt = true;
		}

		// if on route and equal to target level, then on route and at level is on

		if (rt && level == maplevel) {
			rtAtLevel = true;
		}

		// start spreading to this side and other new side on way out from this hex

		Hex co = new Hex(origin.getX(), origin.getY());
		Hex sideStart = null;
		int idx = 1;
		boolean cont = true;
		boolean sideRt = rt;
		boolean sideRtAtLevel = rtAtLevel;

		while (cont) {

			co = co.getHexCoord(side);

			// Keeps the current section while it still covers the hex, avoiding a findSection per
			// step; a hex with no section ends this edge.
			if (m == null || !m.contains(co.getX(), co.getY()))
				m = findSection(co.getX(), co.getY());

			if (m == null)
				break;

			level = m.getKind(co.getX(), co.getY());

			// The first hex along this edge is kept with its level for the recursive step.
			if (idx == 1) {
				sideStart = new Hex(co);
				sideStartLevel = level;
			}
			if (!sideRtAtLevel || sideRtAtLevel && level >= maplevel) {
				if (!friendlyOnly)
					m.setMask(co.getX(),co.getY(),terrain,true);
				else
					m.setFlag(co.getX(),co.getY(),true);
			}

			// A higher hex is still marked above, but ends the edge.
			if (level > maplevel)
				break;
			else if (level < maplevel && (level != 0))
				sideRt = true;
			else if (sideRt && level == maplevel)
				sideRtAtLevel = true;

			// Runs the edge exactly max steps: with max 3, idx takes 1, 2 and 3 and the loop stops
			// after the third.
			cont = idx++ < max;
		}

		// The second edge uses the next side clockwise, wrapping NW (6) round to NORTH (1).
		int nextSide = side + 1;
		if (nextSide > Hex.NW) {
			nextSide -= 6;
		}

		Hex nextSideStart = null;
		idx = 1;
		cont = true;
		co = new Hex(origin.getX(), origin.getY());
		boolean nextSideRt = rt;
		boolean nextSideRtAtLevel = rtAtLevel;

		while (cont) {

			co = co.getHexCoord(nextSide);

			// m carries over from the first edge, possibly null or elsewhere, so it is checked
			// again before use.
			if (m == null || !m.contains(co.getX(), co.getY()))
				m = findSection(co.getX(), co.getY());

			if (m == null)
				break;

			level = m.getKind(co.getX(), co.getY());

			if (idx == 1) {
				nextSideStart = new Hex(co);
				nextSideStartLevel = level;
			}
			if (!nextSideRtAtLevel || nextSideRtAtLevel && level >= maplevel) {
				if (!friendlyOnly)
					m.setMask(co.getX(),co.getY(),terrain,true);
				else
					m.setFlag(co.getX(),co.getY(),true);
			}

			if (level > maplevel)
				break;
			else if (level < maplevel && (level != 0))
				nextSideRt = true;
			else if (nextSideRt && level == maplevel)
				nextSideRtAtLevel = true;

			cont = idx++ < max;
		}

		// sideStart stepped along nextSide lies two hexes from origin, hence max - 2.
		if (max > 1 && sideStart != null) {
			// Recurses only when both first hexes exist and at least one is not above maplevel;
			// the route flags change only when both first hexes agree.
			if (nextSideStart != null && ((sideStartLevel <= maplevel) || (nextSideStartLevel <= maplevel))) {
				if ((sideStartLevel < maplevel && (sideStartLevel != 0)) &&
					(nextSideStartLevel < maplevel && (nextSideStartLevel != 0)))
					rt = true;
				else if (rt && sideStartLevel == maplevel && nextSideStartLevel == maplevel)
					rtAtLevel = true;
				Hex nextHex = sideStart.getHexCoord(nextSide);
				spread(nextHex, side, howfar + 2, max - 2, maplevel, rt, rtAtLevel, friendlyOnly, terrain);
			}
		}
	}

	/**
	 * A loaded section's flag decides first, then the overlay if any; with neither the hex counts
	 * as off the map.
	 */
	public final boolean isOnMap(int x, int y) {
		MapData m = findSection(x,y);
		if (m != null && m.isFlagged(x,y))
			return true;
		if (overlay != null)
		 	return overlay.isSet(x,y);
		else
			return false;
	}

	/**
	 * Overlay values override section kinds; a hex covered by neither reads 0, which PathFinder
	 * costs at 1000.
	 */
	public final byte getTerrain(int x, int y) {
		MapData m = findSection(x,y);
		if (overlay != null && overlay.isSet(x,y))
			return overlay.getValue(x,y);
		else if (m != null)
			return m.getKind(x,y);
		else
			return 0;
	}

	/**
	 * Returns the section's sub-kind, or 0 where no section covers the hex.
	 */
	public final byte getLevel(int x, int y) {
		MapData m = findSection(x,y);
		if (m != null)
			return m.getSubKind(x,y);
		else
			return 0;
	}

	/**
	 * Returns the section's getLevel value, or 1 where no section covers the hex.
	 */
	public final byte getMovementCost(int x, int y) {
		MapData m = findSection(x,y);
		if (m != null)
			return m.getLevel(x,y);
		else
			return 1;
	}


	/**
	 * Stream layout: width, height and section count as ints, then that many MapData records;
	 * replaces any loaded sections.
	 */
	public final void read(DataInputStream in) throws IOException {
		int w = in.readInt();
		int h = in.readInt();
		size = new Dimension(w,h);
		int len = in.readInt();
		sections = new Vector();
		for (int i=0; i<len; i++) {
			MapData m = new MapData();
			m.readFrom(in);
			sections.addElement(m);
		}
	}

	/**
	 * Returns an already loaded section covering the hex. Otherwise, at capacity it drops the
	 * front (oldest) section, saving it first if modified, even when the new file then proves
	 * absent. A missing file or read error returns null and adds nothing.
	 */
	private MapData loadSection(int x, int y) {
		MapData md = null;
		for (Enumeration e = sections.elements(); e.hasMoreElements();) {
			md = (MapData)e.nextElement();
			if (md.contains(x,y))
				return md;
		}
		if (sections.size() >= maxSections) {
			md = (MapData)sections.elementAt(0);
			String f = sectionFileName(md.getBounds().x, md.getBounds().y);
			if (md.isModified()) {
				System.out.println("Saving map data to file " + f);
				md.writeData(f);
			}
			sections.removeElementAt(0);
		}
		md = new MapData();
		try {
			String f = sectionFileName(x,y);
			if (new File(f).exists()) {
				System.out.println("Reading map file " + f);
				md.readData(f);
				sections.addElement(md);
			} else {
				md = null;
				System.out.print(" " + x + "," + y + " off map");
				System.out.flush();
			}
		} catch (IOException ioe) {
			md = null;
		}
		return md;
	}

	/**
	 * Files are per 100x100 block, each block number zero-padded to three digits: (1234,56) gives
	 * blocks 12 and 0 and basePath + "map012_000.map". Block numbers past 999 keep only their last
	 * three digits.
	 */
	private String sectionFileName(int x, int y) {
		int sx = x / 100;
		int sy = y / 100;
		String pad3 = "000";
		String pathX = pad3 + sx; pathX = pathX.substring(pathX.length()-3);
		String pathY = pad3 + sy; pathY = pathY.substring(pathY.length()-3);
		String mf = basePath + "map" + pathX + "_" + pathY + ".map";
		return mf;
	}

}
