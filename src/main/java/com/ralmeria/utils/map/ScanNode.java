package com.ralmeria.utils.map;

// ****************** ScanNode *********************
// Representation of a cell during the pathfinding process
//
// State that changes during the pathfinding process
// e.g.- this is what makes up the 'table' 
//       which marks cheapest cost / parent side
public final class ScanNode extends Hex {
	/**
	 * Marks a node as unreached; a cost is only recorded below this value, so totals of 1000 or
	 * more never register.
	 */
	public static final int CHEAPEST_UNKNOWN = 1000;
	
	private int cost_; 		// what it costs to pass through this square
	private int cheapest_ = CHEAPEST_UNKNOWN; 	// lowest cost found to square
	private int cheapSide_; 	// side through which cheapest cell was found (oldParent)	
	private int sides_ = 0;  // what sides do we scan from?
	private PathFinder land_;

	public static final byte FLAG_N=1;
	public static final byte FLAG_NE=2;
	public static final byte FLAG_SE=4;
	public static final byte FLAG_S=8;
	public static final byte FLAG_SW=16;
	public static final byte FLAG_NW=32;
	
	/**
	 * Sides are numbered 1 to 6; index 0 repeats FLAG_N.
	 */
	private static final int[] sideFlags = { FLAG_N, FLAG_N, FLAG_NE, FLAG_SE, FLAG_S, FLAG_SW, FLAG_NW };
	
	private static final int[] clearCosts = {
		1,
		1,
		2,
		2, 3, 3, 3, 3,
		4, 4, 4, 4, 4, 4, 4, 4,
		5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
		6
	};
	
	
	public ScanNode(int x,int y,int cost,PathFinder land) {
		super(x,y);
		cost_ = cost;
		land_ = land;
	}
	
	public final void clearCosts() {
		sides_ = 0;
		cheapest_ = CHEAPEST_UNKNOWN;
		cheapSide_ = 0;
	}
	
	public final void setLowest(int c,int sf) {
		if (c<cheapest_) {
			// A cheaper route resets the scanned sides, so every neighbour is rescanned from the
			// new cost.
			clearCosts();
			cheapest_ = c;
			cheapSide_ = sf;
		}	
	}
	
	private int sideFlag(int x) {
		return sideFlags[x];
	}
	
	public final void setSideScanned(int s) {
		sides_ |= sideFlag(s);
	}
	
	public final int getLowest() { return cheapest_; }
	public final int getCheapSide() { return cheapSide_; }
	public final int getCost() { return cost_; }
	
	public final void scanMyAdjacents() {	
		for (int faceIdx = Hex.NORTH; faceIdx <= Hex.NW; faceIdx++)
		{			
			// if not done, process
			if ((sides_ & sideFlag(faceIdx))==0) 
			{				
			
				// The side is marked before recursing, so a later pass skips it unless setLowest
				// resets the sides.
				sides_ |= sideFlag(faceIdx);
				Hex hexCoord = getHexCoord(faceIdx);
				ScanNode n = land_.getNode(hexCoord.getX(),hexCoord.getY());
		                               
				// if inside limits
				if (n != null)
				{							
					int lowestCost = getLowest()+n.getCost(); 
					
					if (lowestCost < n.getLowest()) // are our costs lower than existing cheapest?
					{
						// The search recurses only when the neighbour's cost improves, depth first
						// from that neighbour.
						n.setLowest(lowestCost,Hex.oppositeSideTo(faceIdx));
						n.scanMyAdjacents();
					}
				}
			}
		}
	}	
}
