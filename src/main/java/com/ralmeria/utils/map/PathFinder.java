/*
 * Builds a table of per-hex scan nodes around one origin hex and reads least-cost routes back out
 * of it. buildCostMap fills the table with a terrain-based cost for hexes reached by walking out
 * from the origin, then seeds a scan from that origin. findPath rebuilds the table rooted at its
 * start hex when needed and follows each node's cheap side back from the destination. The table,
 * its origin and the range it was built with persist between calls, so repeated searches from the
 * same start reuse the earlier scan.
 */
package com.ralmeria.utils.map;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class PathFinder {

	/**
	 * Range the current table was built with; a later request from the same origin needing no more
	 * than this reuses the table.
	 */
	private int costLimit;
	private Random random = new Random();
    private Hashtable nodes;
    private WorldMap map;
    private Hex origin;

    public PathFinder(WorldMap m) {
        map = m;
        nodes = new Hashtable();
    }

    public final void buildCostMap(Hex targetHex, int distance) {

        // Returns early when the table is already rooted at this hex and covers at least this
        // range; otherwise the old table is discarded.
        if (origin != null &&
            origin.getX() == targetHex.getX() &&
            origin.getY() == targetHex.getY() &&
            costLimit >= distance) {
            return; // costs saved from last time
        }

        nodes = new Hashtable();

        costLimit = distance;
        origin = targetHex;

        // Establish the first 'from' point from which the costs all cascade

        Hex fromHex = targetHex;
        // The origin costs 0 and is stored even if it is off the map, so scanFrom always finds it.
        putNode(fromHex.getX(), fromHex.getY(), 0);

        // Establish all the costs for each hex cell starting at this map position

        Hex hex;
        int width = map.getSize().width;
        int height = map.getSize().height;
        // For each of the six sides the walk goes dist hexes along nxtSide, turns two sides
        // clockwise and goes one hex fewer, until dist reaches zero; with distance 2 from NORTH
        // that is two hexes north, then one south-east.
        for (int side=Hex.NORTH; side<=Hex.NW; side++) {
            hex = new Hex(fromHex.getX(), fromHex.getY());
            int nxtSide = side;
            int dist = distance;
            while (dist > 0) {
                for (int i=0; i<dist; i++) {
                    hex = hex.getHexCoord(nxtSide);
                    if (hex.getX() >= 0 && hex.getY() >= 0 &&
                        hex.getX() < width && hex.getY() < height &&
                        map.isOnMap(hex.getX(), hex.getY())) {
                        byte terrain = map.getTerrain(hex.getX(), hex.getY());
                        int cost = 1;
                        // Terrain 0 costs 1000, 2 costs 2, 3 costs 3 and any other value 1; a hex
                        // reached twice is replaced by a fresh node.
                        if (terrain==0)
                            cost = 1000;
                        if (terrain==2)
                            cost = 2;
                        if (terrain==3)
                            cost = 3;
                        putNode(hex.getX(), hex.getY(), cost);
                    }
                }
                nxtSide += 2;
                if (nxtSide > Hex.NW)
                    nxtSide -= 6;
                --dist;
            }
        }

        scanFrom(targetHex.getX(), targetHex.getY());
    }

    public final Vector findPath(Hex from, Hex to) {
        int limit, diffx, diffy;

        // limit is the larger coordinate difference plus two: from (5,5) to (8,6) gives 3 + 2 = 5.
        if ((diffx = Math.abs(to.getX() - from.getX())) > (diffy = Math.abs(to.getY() - from.getY())))
            limit = diffx + 2;
        else
            limit = diffy + 2;

        // The cost map is rebuilt only when it is not rooted at from or covers less than limit.
        if (origin != null &&
            from.getX() == origin.getX() &&
            from.getY() == origin.getY() &&
            limit <= costLimit)
            ;
        else
            buildCostMap(from, limit);

        Vector path = new Vector();

        boolean fin = false;
        int cnt = 0;
        ScanNode node = getNode(to.getX(), to.getY());

        // Walks back from to along each node's cheap side and inserts at the front. The path runs
        // from from to to, both included. A to off the cost map, or never reached by the scan (as
        // sea is not), has no path and gives null.
        if (node == null || node.getLowest() == ScanNode.CHEAPEST_UNKNOWN)
            return null;
        while (!fin) {
            // Nodes go in at the front, so the vector ends up ordered from start to destination.
            path.insertElementAt(node, 0);
            if (node.getX() == from.getX() && node.getY() == from.getY())
                fin = true;
            else {
                // Each step moves to the neighbour on this node's cheap side and looks that hex up
                // in the table.
                Hex adj = node.getHexCoord(node.getCheapSide());
                node = getNode(adj.getX(), adj.getY());
            }
        }

        return path;
    }

    public final void putNode(int x, int y, int cost) {
        nodes.put(key(x,y), new ScanNode(x,y,cost,this));
    }

    public final ScanNode getNode(int x, int y) {
        return (ScanNode)nodes.get(key(x,y));
    }

    /**
     * Packs y*1000 + x, so (7,12) gives 12007; keys stay distinct only while x lies in 0..999.
     */
    public final Integer key(int x, int y) {
        return new Integer((y * 1000) + x);
    }

	/**
	 * Clears every node's scan costs, then seeds the start node with its own cost and side 0
	 * before calling scanMyAdjacents on it; the start hex must already be in the table.
	 */
	private void scanFrom(int x, int y) {
        clearAllCosts();
		ScanNode node = (ScanNode)nodes.get(key(x,y));
		if (node == null)
			throw new RuntimeException("Couldn't find coord " + x + "," + y);
		int prevSide = 0;
		node.setLowest(node.getCost(),prevSide);
		node.scanMyAdjacents();
	}

	private void clearAllCosts() {
		for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
			((ScanNode)e.nextElement()).clearCosts();
		}
	}

}
