package game.registry;

import com.ralmeria.utils.map.Hex;
import game.titan.Titan;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Table of the regions of a clan, each held as a Region.
 *
 * Regions use the player name for the lookup
 * 
 * @see Region
 * @see Titan
 */
public class RegionTable extends Hashtable {
    static final long serialVersionUID = 1;

    /**
     * Find the titan at the specific location.
     *
     * @param location hex to search for
     * @return reference to totem if one found
     */
    public final Titan findPieceAt(Hex location) {
        // Regions are searched in Hashtable order and the first titan at the hex is returned, or
        // null. Any value that is not a Region throws ClassCastException.
        Region region;
        Enumeration co = elements();
        while (co.hasMoreElements()) {
            region = (Region)(co.nextElement());
            Titan found = region.getPieceAt(location);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
