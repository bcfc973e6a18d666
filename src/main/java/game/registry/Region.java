package game.registry;

import app.clan.ClanSummary;
import com.ralmeria.utils.map.Hex;
import game.titan.Titan;
import game.titan.TitanDesign;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Region information for a clan: the titans it holds, keyed by name,
 * and a summary of its resources.
 *
 * @see RegionTable
 */
public class Region {
    /**
     * Keyed by Titan.getName(). Adding a titan with an existing name replaces the old one.
     */
    private Hashtable titans;
    private Vector elements = new Vector();
    private Vector pending = new Vector();
    private ClanSummary resources = new ClanSummary();

    /**
     * Set up a default region name with basic information defined.
     * The label and location of the hex is not initialised.
     *
     * @param name name of the region
     * @param id critical index value
     */
    public Region(String name, int id) {
        resources.setClanName(name);
        resources.setClanId(id);
        resources.setTurnsLeft(1);
        titans = new Hashtable();
        // Both constructors start the three resources at -1 until setResources is called.
        resources.setColour1(-1);
        resources.setColour2(-1);
        resources.setColour3(-1);
    }

    /**
     * Constructor for a region using an existing table of titans
     *
     * @param newName name of region to use for lookups
     * @param newTitans can add in all the existing totems at once
     */
    public Region(String newName, Hashtable newTitans) {
        resources.setClanName(newName);
        // The caller's table is used directly, so later changes show up on both sides. Id and
        // turns left are not set here.
        titans = newTitans;
        resources.setColour1(-1);
        resources.setColour2(-1);
        resources.setColour3(-1);
    }

    /**
     * Direct access to the information about the region
     * 
     * @return data about the region
     */
    public final ClanSummary getResources() {
        return resources;
    }

    /**
     * Get table of the titans in this region.
     *
     * @return data linking names to the titans
     */
    public final Hashtable getPieces() {
        return titans;
    }

    /**
     * Set up a enumeration through all the elements in the region
     *
     * @return enumeration of the totems contained
     */ 
    public final Enumeration pieceEnumeration() {
        return titans.elements();
    }

    /**
     * Find a titan by its name
     *
     * @param name text name of the totem to find
     * @return found Totem
     */ 
    public final Titan getPieceByName(String name) {
        return (Titan)(titans.get(name));
    }

    /**
     * Find a totem by a unique index
     *
     * @param id index of the totem
     * @return found Totem
     */ 
    public final Titan getPieceById(int id) {
        // Linear search on getStructure(). Returns the first match in Hashtable order, which is
        // unspecified, or null.
        Enumeration colist = titans.elements();
        while (colist.hasMoreElements()) {
            Titan test = (Titan)(colist.nextElement());
            if (test.getStructure() == id) {
                return test;
            }
        }
        return null;
    }

    /**
     * Add a new totem to the clan
     *
     * @param titan titan to add to the clan
     */ 
    public final void addPiece(Titan titan) {
        titans.put(titan.getName(), titan);
    }

    /**
     * Remove a totem from the clan
     *
     * @param titan titan to remove from the clan
     */ 
    public final void removePiece(Titan titan) {
        titans.remove(titan.getName());
    }

    /**
     * Total number of titans in the region
     *
     * @return total Titan count
     */ 
    public final int pieceCount() {
        return titans.size();
    }

    /**
     * Total number of titans plus counted targets in the region.
     * @return total count
     */ 
    public final int totalPieces() {
        // A titan with a counted target is counted twice: once as a piece and once as a target.
        return countTargets() + pieceCount();
    }

    /**
     * Retrieve one of the index resources in the area.
     *
     * @param which index of the resource to find
     * @return resource at that location
     */ 
    public final int getResource(int which) {
        // Any index other than 0 or 1, negatives included, returns the third resource.
        switch (which) {
        case 0:
            return resources.getColour1();
        case 1:
            return resources.getColour2();
        default:
            return resources.getColour3();
        }
    }

    /**
     * Set the contents of all the resources in the hex
     *
     * @param colour1 first resource
     * @param colour2 second resource
     * @param colour3 third resource
     */
    public final void setResources(int colour1, int colour2, int colour3) {
        resources.setColour1(colour1);
        resources.setColour2(colour2);
        resources.setColour3(colour3);
    }

    /**
     * Calculates the full cost for the region, including paired units
     * and targets. Disabled, destroyed and already costed units are skipped.
     * 
     * @return cost to fix hex
     */
    public final int countAllCost() {
        return countCost(true);
    }

    /**
     * Calculates the cost for the region. Disabled, destroyed and already
     * costed units are skipped.
     *
     * @param full when true, paired units and targets are costed as well
     * @return cost to fix hex
     */ 
    public final int countCost(boolean full) {
        int total = 0;
        Titan titan;
        TitanDesign target;
        Iterator co = titans.values().iterator();
        while (co.hasNext()) {
            titan = (Titan)(co.next());
            // Only units that are neither disabled nor destroyed and whose getCost() is zero or
            // less are costed.
            if ( (titan.isDisabled() == false) && (titan.isDestroyed() == false) && (titan.getCost() <= 0) ) {
                // In full mode, a paired unit with a partner adds the partner's repair cost
                // instead of its own crew cost. A target that is not a totem adds its repair cost
                // on top.
                if (full == true) {
                    if (titan.isPaired() && (titan.getPairedUnit() != null)) {
                        total = total + titan.getPairedUnit().calcRepairCost();
                    } else {
                        total = total + titan.calcRepairCost();
                    }
                    target = titan.getTargetUnit();
                    if ( (target != null) && (target.isTotem() == false) ) {
                        total = total + target.calcRepairCost();
                    }
                } else {
                    total = total + titan.calcRepairCost();
                }
            }
        }
        return total;
    }

    /**
     * Specifies the number of orders that remain
     *
     * @return remaining order count
     */ 
    public final int getRemaining() {
        return remaining(true);
    }

    /**
     * Specifies the number of orders that remain out of the limit of 20000
     *
     * @return remaining order count
     */ 
    public final int remaining(boolean full) {
        // Goes negative once the cost passes 20000; a cost of 20500 gives -500.
        return 20000 - countCost(full);
    }

    /**
     * Determine if there is at least one disabled unit that is pinned
     *
     * @return true if there is one
     */
    public final boolean hasActive() {
        Titan titan;
        Iterator co = titans.values().iterator();
        while (co.hasNext()) {
            titan = (Titan)(co.next());
            // Returns as soon as it finds a unit that is both disabled and pinned.
            if ( (titan.isDisabled() == true) && (titan.isPinned()) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines and count up the number of units of any kind that are
     * currently destroyed. This is total of units and buildings.
     *
     * @return units and buildings currently destroyed
     */ 
    public final int countPending() {
        int count = 0;
        Titan titan;
        Iterator co = titans.values().iterator();
        while (co.hasNext()) {
            titan = (Titan)(co.next());
            // A destroyed unit that is not disabled and a totem target each add one, so a single
            // titan can add two.
            if ( (titan.isDisabled() == false) && (titan.isDestroyed() == true) ) {
                count = count + 1;
            }
            TitanDesign target = titan.getTargetUnit();
            if ( (target != null) && (target.isTotem() == true) ) {
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * Returns true if the name specified does not clash with the name of a titan
     * in the region, the orders of one, or the name of a titan's target.
     *
     * @param name requested name
     * @return true if the name is free to use
     */ 
    public final boolean isNameFree(String name) {
        // Hashtable.get throws NullPointerException for a null name. The key is checked first,
        // then each titan's orders and target name.
        if (titans.get(name) != null) {
            return false;
        }
        Titan titan;
        Iterator co = titans.values().iterator();
        while (co.hasNext()) {
            titan = (Titan)(co.next());
            if ( ( titan.getOrders() != null ) && (name.equals(titan.getOrders())) ) {
                return false;
            }
            TitanDesign target = titan.getTargetUnit();
            if ( (target != null) && (target.getName().equals(name)) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Find a totem at a location on the map
     *
     * @param request - location to search for
     * @return found Totem
     */ 
    public final Titan getPieceAt(Hex request) {
        Titan titan;
        Iterator co = titans.values().iterator();
        while (co.hasNext()) {
            titan = (Titan)(co.next());
            // Matches on x and y only and returns the first titan found in table order.
            if ( (titan.getPositionX() == request.getX()) && (titan.getPositionY() == request.getY()) ) {
                return titan;
            }
        }
        return null;
    }

    /**
     * Calculates the value an invader would get from the hex specified.
     * This is currently determined as level * (2*armour + snr) / 10.
     * 
     * @return hex price
     */
    public final int totalValue() {
        int value = 0;
        Titan titan;
        Iterator co = titans.values().iterator();
        while (co.hasNext()) {
            titan = (Titan)(co.next());
            // Integer division is applied per titan before summing. Level 3, armour 4 and sensors
            // 5 give 3 * 13 / 10 = 3.
            value = value + ( (titan.getTier() * ( (2 * titan.getArmour()) + titan.getSensors())) / 10);
        }
        return value;
    }

    /**
     * Total number of completed and current targets.
     *
     * @return total target count
     */ 
    public final int countTargets() {
        int count = 0;
        Titan titan;
        Iterator co = titans.values().iterator();
        while (co.hasNext()) {
            titan = (Titan)(co.next());
            TitanDesign target = titan.getTargetUnit();
            // skip clan hall targets whose titan is ready, and totem targets
            if ( (target != null) && ( (target.isClanHall() == false) || (titan.isReady() == false)) && (target.isTotem() == false) ) {
                count = count + 1;
            }
        }
        return count;
    }
}
