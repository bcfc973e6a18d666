package game.titan;

import com.ralmeria.utils.map.Hex;

import app.orders.UnitOrder;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  A titan unit together with its allocations, targets, orders and listeners.
 */
public class Titan extends TitanDesign implements Comparable {

    // unit identification
    protected int    structure;   // unique data used to identify a unit
    protected int    variant;     // variant definition for unit
    protected int    speedClass;  // speed class of titan
    protected int    cost;        // cost of the unit
    protected String modelName;   // the unit model name


    protected String message = "";    // messages piped through from plan
    protected String orders;      // past and present orders of this unit
    protected String clan;        // clan owning this titan

    protected int    speed;       // power allocated to speed
    protected int    armour;      // armour
    protected int    weaponPower; // power allocated to weapons
    protected int    shielding;   // shielding

    protected int    sensors;     // sensors
    protected int    radius;      // radius
    protected int    ammo;        // ammo used
    protected int    facing;      // unit facing
    protected Hex    position;    // hex location of titan

    protected Hex displayPosition;
    protected boolean dirty;

    // unit allocation. these storage arrays store the allocation details.
    // do not modify these fields directly, but use the accessor
    // methods to get and set these values.
    protected int []  weaponAlloc; // weapon allocation
    protected int []  powerAlloc;  // power per system: 1 engine, 2 weapons, 3 shields
    protected int []  crewAlloc;   // allocation of crew for each system
    protected Vector  escortUnits; // units escorting this unit
    protected Vector  targets;     // targets (HexCounter objects)

    protected boolean destroyed = false; // if set, then unit is destroyed
    protected boolean pinned    = false; // true if unit is pinned
    protected boolean stunned   = false; // true if unit is stunned
    protected int  [] colours = new int[3]; // palette colour indices

    protected int elevation = 0;

    // listeners
    protected Vector      listeners = new Vector();
    protected boolean     notifyEnabled = true;

    // order fields
    protected TitanDesign targetUnit, pairedUnit; // unit being targetted, paired with (if different from target)
    protected Hex     targetLocation;

    // mark flag
    private boolean hasMark = false;
    private int mark;


    /** constructor
     */
    public Titan() {
        position = new Hex(0,0);
        // The display position is the same Hex object as the position, so setPosition moves both
        // until readFromStream replaces it.
        displayPosition = position;
        weaponAlloc    = new int[7];
        powerAlloc     = new int[7];
        crewAlloc      = new int[7];
        targets        = new Vector();
        escortUnits    = new Vector();
        radius = 0;
        variant = 0;
        // -1 marks a colour as unset. The default constructor does not call reset.
        colours[0] = -1;
        colours[1] = -1;
        colours[2] = -1;
    }

    /** copy constructor -- loads titan with new constants for structure
     */
    public Titan(String clan, TitanDesign design) {
        this(clan, design, design.getHull(), design.getPower(), design.getHeat(),
                design.getReserve(), design.getFuel(), new Hex(0,0), 0);
    }

    /** constructs a new titan from the given structure, speeds, etc.
     */
    public Titan(String clan, TitanDesign design, int speed, int armour, int wepPower, int shielding, int sensors, Hex position, int radius) {
        super(design);
        variant = 0;
        this.position = position;
        this.displayPosition = this.position;
        this.clan        = clan;
        this.speed       = speed;
        this.armour      = armour;
        this.weaponPower = wepPower;
        this.shielding   = shielding;
        this.sensors       = sensors;
        this.radius = radius;
        weaponAlloc = new int[7];
        powerAlloc  = new int[7];
        crewAlloc   = new int[7];
        targets     = new Vector();
        escortUnits = new Vector();
        colours[0] = -1;
        colours[1] = -1;
        colours[2] = -1;
        reset();
    }


    /** compare titans by structure, then by name
     */
    @Override
    public final int compareTo(Object other) {
        if (other == null) return -1;
        if (!(other instanceof Titan))
            throw new RuntimeException("BUG: comparing titan "+this.getName()+" with object "+other.getClass().getName());
        Titan ot = (Titan)other;
        // Equal structure compares as 0 whatever the names; otherwise titans are ordered by name.
        // Null sorts after this titan, and a non-titan throws.
        if (this.getStructure() == ot.getStructure())
            return 0;
        return this.getName().compareTo(ot.getName());
    }


    // listener management

    /** adds a titan state listener to the set of listeners to be notified
     *  when a major titan state change occurs
     */
    public final void addListener(TitanListener l) {
        this.listeners.addElement(l);
    }

    /** removes a titan state listener from the set of listeners
     */
    public final void removeListener(TitanListener l) {
        this.listeners.removeElement(l);
    }

    /** set whether notifications are blanked at this point
     */
    public final void setNotifyEnabled(boolean b) {
        this.notifyEnabled = b;
    }

    /**
     * A true flag means the change is about to happen, false means it has happened. When
     * notifications are disabled, neither call is delivered.
     */
    public final void updateListeners(boolean beforeChangeFlag) {
        // don't notify listeners if object is blanked
        if (!notifyEnabled) return;

        // notify listeners
        Enumeration e = listeners.elements();
        while (e.hasMoreElements()) {
            TitanListener l = (TitanListener)e.nextElement();
            if (beforeChangeFlag)
                l.onTitanSet(this);
            else l.onTitanChanged(this);
        }
    }



    // colour index storage functions
    public final void setColours(int c0, int c1, int c2) {
        colours[0] = c0;
        colours[1] = c1;
        colours[2] = c2;
    }
    public final int getColour(int i) { return colours[i]; }


    // miscellaneous
    public final boolean hasIncomingMessage() {
        String s = this.getMessage();
        return s != null && s.indexOf("Incoming") >= 0;
    }

    /** differs from parent by returning false if titan has been modified */
    @Override
    public final boolean isEmpty() {
        if (isModified())
            return false;
        return super.isEmpty();
    }

    public final boolean isBusy() {
        // Power demand is tested against a small threshold so rounding residue does not count as
        // busy.
        return isTotem() || getPowerDemand() > 0.00001 || getTargetUnit() != null
                || isDisabled() || getPairedUnit() != null;
    }

    /**
     * Compares each current stat against the base values held by TitanDesign (hull, power, heat,
     * reserve, fuel). The copy constructor passes those same values, so a fresh copy is
     * unmodified.
     */
    public final boolean isModified() {
        if (getSpeed()        != getHull()    ||
            getArmour()       != getPower()   ||
            getWeaponPower()  != getHeat()  ||
            getShielding()    != getReserve() ||
            getSensors()      != getFuel())
            return true;
        return false;
    }




    // setter methods ----------------------------------------

    public final void setStructure(int n)  { structure = n; }
    public final void setVariant(int i)    { variant = i; }
    public final void setMessage(String s) { message = s; }
    /**
     * Listeners see the old orders in onTitanSet and the new ones in onTitanChanged.
     */
    public final void setOrders(String s)  { updateListeners(true); orders = s; updateListeners(false); }

    /** sets the mark and flags it as set */
    public final void setMark(int mark)  { hasMark = true; this.mark = mark; }

    // getter methods ----------------------------------------

    public final boolean hasMarkSet()    { return hasMark; }
    public final int     getMark()       { return mark; }
    public final int     getStructure()  { return structure; }
    public final int     getVariant()    { return variant; }
    public final int     getSpeedClass() { return speedClass; }
    public final int     getCost()       { return cost; }
    public final String  getModelName()  { return modelName; }
    /**
     * A null message is replaced by an empty string, so callers never get null.
     */
    public final String  getMessage()    { if (message == null) message = ""; return message; }
    public final String  getOrders()     { return orders; }


    // setter methods ------------------------------

    public final void setSpeed(int n)       { this.speed = n; }
    public final void setArmour(int n)      { this.armour = n; }
    public final void setWeaponPower(int n) { this.weaponPower = n; }
    public final void setShielding(int n)   { this.shielding = n; }
    public final void setSensors(int n)       { this.sensors = n; }

    public final void setAmmo(int n)        { this.ammo = n; }
    public final void setFacing(int n)      { this.facing = n; }
    /**
     * Mutates the existing Hex in place rather than replacing it, so any holder of this Hex sees
     * the move.
     */
    public final void setPosition(int x, int y) { this.position.x_ = x; this.position.y_ = y; }
    public final void setRadius(int n)      { this.radius = n; }

    // getter methods ------------------------------

    public final int     getSpeed()        { return this.speed;  }
    public final int     getArmour()       { return this.armour; }
    public final int     getWeaponPower()  { return this.weaponPower; }
    public final int     getShielding()    { return this.shielding; }
    public final int     getSensors()        { return this.sensors; }

    public final int     getAmmo()         { return this.ammo; }
    public final int     getFacing()       { return this.facing; }
    public final Hex     getPosition()     { return this.position; }
    public final int     getPositionX()    { return this.position.x_; }
    public final int     getPositionY()    { return this.position.y_; }
    public final int     getRadius()       { return this.radius; }


    // more functions
    public final String  getClan()           { return this.clan; }
    public final void    setClan(String s)   { this.clan = s; }
    public final void    setElevation(int n)  { this.elevation = n; }
    public final int     getElevation()       { return this.elevation; }





    // accessor methods ---------------------------

    // functions for getting and setting allocation details ...
    public final int getPowerAlloc(int index)           { return powerAlloc[index]; }
    public final int getCrewAlloc(int index)            { return crewAlloc[index]; }
    public final int getWeaponAlloc(int weaponIndex)    { return weaponAlloc[weaponIndex]; }
    public final void setPowerAlloc(int index, int n)   { powerAlloc[index] = n; }
    public final void setCrewAlloc(int index, int n)    { crewAlloc[index] = n; }
    public final void setWeaponAlloc(int weaponIndex, int n) {
        weaponAlloc[weaponIndex] = n;
    }

    // this function allocates the weapon if the surplus covers its cost
    public final boolean allocateWeapon(int weaponIndex, int n) {
        double allocTest = damConCost(weaponIndex);
        // Both sides are truncated to thousandths before comparing, so a surplus of 0.4567 covers
        // a cost of 0.4561.
        if ((int)(getSurplusRatio()*1000) >= (int)(allocTest*1000)) {
            weaponAlloc[weaponIndex] = n;
            return true;
        }
        return false;
    }

    public final Vector getEscortUnits() { return escortUnits; }
    public final Vector getTargets()     { return targets; }

    /** returns the sum of the weapon allocation */
    public final int sumWeaponAlloc() {
        int total = 0;
        for (int i = 0; i < weaponAlloc.length; i++)
            total += weaponAlloc[i];
        return total;
    }


    /** given a target location and other data, records a new target in list
     *  If the route is empty, resets entire list
     */
    public final String assignTarget(Hex targetHex, int maxRadius, int weather, Titan target, int count) {
        // Shots are capped by weapon power (power slot 2) summed over all targets. A count of 10
        // asks for all remaining shots; any larger request is cut down. With power 6, 4 shots
        // already assigned and count 5, only 2 are added.
        String result = "";
        Vector routeHexes = position.routeTo(targetHex.getX(), targetHex.getY());
        // An empty route clears every target rather than adding one.
        if (routeHexes.size() == 0) {
            targets.removeAllElements();
            return "Cleared all targets";
        }
        if (routeHexes.size() > weaponsSize() + maxRadius)
            return "Range of "+routeHexes.size()+" is too far, max range is "+(weaponsSize()+maxRadius);

        HexCounter hCounter = null;
        int totalShots = 0;
        Enumeration e = targets.elements();
        while (e.hasMoreElements()) {
            HexCounter hcTarget = (HexCounter)e.nextElement();
            Hex h = hcTarget.getLocation();
            if (targetHex.getX() == h.getX() && targetHex.getY() == h.getY())
                hCounter = hcTarget;
            totalShots += hcTarget.getCount();
        }

        if (totalShots < this.getPowerAlloc(2)) {
            if (count == 10 || totalShots + count > this.getPowerAlloc(2))
                count = this.getPowerAlloc(2) - totalShots;
            if (hCounter == null) {
                hCounter = new HexCounter(targetHex, count);
                targets.addElement(hCounter);
            } else hCounter.setCount(hCounter.getCount() + count);

            if (target != null) {
                // The ECM figure shown is the miss chance, 100 minus the hit chance in percent.
                int hitChance = 100-(int)(computeHitChance(weather, getWeapons(), target.getShield(), getRadius())*100);
                int pointsPerHit = 0; // if same clan, then points per hit computes as zero
                // Targets of the same clan score zero points per hit; getClan() of the target must
                // not be null here.
                if (!target.getClan().equals(this.getClan())) {
                    pointsPerHit = (int)(100*thresholdRatio(this.weightedScore(), target.weightedScore()));
                }
                result = "Target "+target.getName()+" of clan "+target.getClan()+", firing "
                        +hCounter.getCount()+" [ECM="+hitChance+"%, pts/hit="+(pointsPerHit/100)
                        +"."+(pointsPerHit%100)+"]";
            } else result = "Target set, currently firing "+hCounter.getCount()+" at this target";
        } else result = "Cannot fire, all powered weapons already allocated";
        return result;
    }

    /** finds the target entry at the given hex, or null if there is none
     */
    public final HexCounter findTarget(Hex targetHex) {
        HexCounter hCounter = null;
        Enumeration e = targets.elements();
        while (e.hasMoreElements()) {
            HexCounter hcTarget = (HexCounter)e.nextElement();
            Hex h = hcTarget.getLocation();
            // If several entries share a hex, the last one wins, as in assignTarget.
            if (targetHex.getX() == h.getX() && targetHex.getY() == h.getY())
             hCounter = hcTarget;
        }
        return hCounter;
    }

    /** counts the number of shots in the attack hex list
     */
    public final int countShots() {
        int total = 0;
        for (Enumeration e = targets.elements(); e.hasMoreElements(); )
            total += ((HexCounter)e.nextElement()).getCount();
        return total;
    }

    /**
     * Keeps a copy of the list; the HexCounter entries themselves stay shared.
     */
    public final void setTargets(Vector v) { targets = (Vector)v.clone(); }

    /** returns the total power demand per turn of the given titan,
     *  assuming the allocation is correct
     */
    public final double getPowerDemand() {
        // The weapon-slot term is multiplied by 5 and truncated to thousandths, so 0.12345 becomes
        // 0.617. Only weapon slots 0 to 4 count here, while sumWeaponAlloc adds all seven.
        return   getPowerAlloc(1) * engineFactor()
             + getPowerAlloc(2) * weaponRate()
             + getPowerAlloc(3) * shieldRate()
             +(int)(1000.0 * ((getWeaponAlloc(0) * damConCost(0) +
                     getWeaponAlloc(1) * damConCost(1) +
                     getWeaponAlloc(3) * damConCost(3) +
                     getWeaponAlloc(2) * damConCost(2) +
                     getWeaponAlloc(4) * damConCost(4)
                     )*5.0))/1000.0;
    }

    /** returns the total system demand per turn of the given titan,
     *  assuming the allocation is correct
     */
    public final double getSystemDemand() {
        // Uses crew slots 2, 3 and 5 only.
        return getCrewAlloc(2)   * weaponRate() +
               getCrewAlloc(3)   * shieldRate()  +
               getCrewAlloc(5)   * profitRate();
    }

    /** returns the firing rate per minute, given the current
     *  energy allocation
     */
    public final int getFireRate() {
        // a clan hall that is not empty cannot fire
        if (isClanHall() && !isEmpty())
           return 0; // no weapons
        int result = 0;
        double energy = getEnergyOutput() - (getCrewAlloc(2) * weaponRate()
                            +getCrewAlloc(3) * shieldRate());
        if (isClanHall())
            energy /= 2;   // 100% -> 50%
        // Energy of 0.5 or less yields no fire at all.
        if (energy > .5)
            result = (int)(energy * 10.0 / (totalUnits() * material)
                            * (12.0 - (double) engine / material));
        return result;
    }
    public final double getSurplusRatio() {
        double surplusRatio = 0;
        // Zero whenever demand meets or exceeds the cap, so the ratio is never negative.
        if (getPowerCap() > getPowerDemand())
            surplusRatio = ((getPowerCap() - getPowerDemand()) / computerLoad()) * computerRate();
        return surplusRatio;
    }

    /** returns excess energy produced per turn
     */
    public final double getEnergyBalance() { return getEnergyOutput() - getSystemDemand(); }

    /** returns the given hit chance for the unit using the given allocation;
     *  the includeWeapons flag adds the weapon allocation to the total
     */
    public final double getHitChance(boolean includeWeapons) {
        int totalUnits = getTotalAllocation();
        if (includeWeapons)
            totalUnits += sumWeaponAlloc();
        int systemUnits = getCrewAlloc(3);
        // Truncated to a whole percent even though a double is returned.
        return (int)(100*(systemUnits * baseCost()/totalUnits));
    }

    /** returns the firing rate from the number of shield units that
     *  fit into the speed and power limits
     */
    public final double getFiringRate() {
        int totalUnits = getTotalAllocation();
        double maxPowerLoad = getWeaponPower() * computerLoad();
        int shieldCount = 0;
        while (shieldCount < getShielding()) {
            shieldCount = shieldCount + 1;
            // Adding 0.5 before rounding pushes exact results up by one: 1.2 becomes 2, and 2.0
            // becomes 3.
            int speedAlloc = (int)Math.round(shieldCount * shieldRate() / engineFactor() + 0.5);
            // Each limit steps back to the last shield count that still fit.
            if (speedAlloc > getSpeed()) { shieldCount--; break; }
            if (shieldCount * shieldRate() + speedAlloc * engineFactor() > maxPowerLoad) { shieldCount--; break; }
        }
        return (int)(100*(shieldCount*baseCost()/totalUnits));
    }

    /** returns uncorrected recovery turns in terms of remaining reserve;
     *  if there is no deficit the full reserve is returned, otherwise the
     *  reserve is reduced according to the deficit
     */
    public final int getRecoveryTurns() {
        // Computed in thousandths. A positive deficit, or one of zero, returns the full reserve.
        // Otherwise whole turns of baseCost are subtracted: allocation 10, reserveCost 12.5 and
        // baseCost 1 give 2 turns.
        int intDeficit = ((getTotalAllocation() + sumWeaponAlloc()) * 1000)
                - (int)(reserveCost()  * 1000);

        if (intDeficit > 0) return reserve;
        int recoveryTurns = (int)((0.0 - intDeficit) / (baseCost() * 1000.0));
        return reserve - recoveryTurns;
    }

    /** returns the total units allocated for all systems
     */
    public final int getTotalAllocation() {
        return speed + armour + sensors + weaponPower + shielding;
    }

    /** resets all allocation data to zero
     */
    public final void reset() {
        // Listeners get onTitanSet before the clearing and onTitanChanged after it. In the
        // constructor no listener is registered yet.
        updateListeners(true);
        dirty = false;
        // All three allocation arrays have exactly 7 slots.
        for (int i = 0; i < 7; i++) {
            weaponAlloc[i] = 0;
            crewAlloc[i] = 0;
            powerAlloc[i] = 0;
        }
        targets.removeAllElements();
        escortUnits.removeAllElements();
        targetUnit     = null;
        pairedUnit     = null;
        targetLocation = null;
        updateListeners(false);
    }

    /** modifies status on the given titan. Does not affect allocations unless
     *  the unit is destroyed.
     */
    public final void setStatus(boolean destroyed, boolean pinned, boolean stunned) {
        // A destroyed unit fires reset's before and after notices, then one more after notice;
        // otherwise one before and one after.
        if (destroyed)
            reset();
        else updateListeners(true);
        this.destroyed = destroyed;
        this.pinned    = pinned;
        this.stunned   = stunned;
        updateListeners(false);
    }

    public final boolean isDisabled() { return destroyed; }
    public final boolean isPinned()    { return pinned; }
    public final boolean isStunned()   { return stunned; }
    /** a unit with no working computers left is destroyed; reports drop such units */
    public final boolean isDestroyed() { return weaponPower < 1; }
    public final boolean isPaired()    { return pairedUnit != null; }
    /** a unit whose cost is already paid (cost above 0) has credit for a clan hall */
    public final int     getClanHallCredits() { return cost; }
    /** true when the unit's cost is already paid, as for getClanHallCredits */
    public final boolean isReady()     { return cost > 0; }

    /** fixes invalid allocations in the given allocation, returning
     *  a message on whatever was fixed
     */
    public final String normalizeAllocation() {
        String result = "";
        updateListeners(true);

        // fix system allocation. we cycle through weapons, then weapon power, then shields
        int dloop = 0;
        // Each pass removes one unit, first from the lowest weapon slot that still holds any, then
        // from weapon power, then from shields; power and crew slots 2 and 3 drop together. Demand
        // and cap are compared in whole thousandths, and the loop stops after 501 passes even if
        // nothing is left to remove.
        while ((int)(getPowerDemand() * 1000) > (int)(getPowerCap() * 1000)) {
            if (dloop++ > 500) break;
            boolean handled = false;
            for (int i = 0; i < 7 && !handled; i++) {
                if (getWeaponAlloc(i) > 0) {
                    this.setWeaponAlloc(i, this.getWeaponAlloc(i)-1);
                    handled=true;
                }
            }
            if (!handled)
                if (getPowerAlloc(2) > 0) {
                    this.setPowerAlloc(2, this.getPowerAlloc(2) - 1);
                    this.setCrewAlloc(2, this.getCrewAlloc(2) - 1);
                }
                else if (this.getPowerAlloc(3) > 0) {
                    this.setPowerAlloc(3, this.getPowerAlloc(3) - 1);
                    this.setCrewAlloc(3, this.getCrewAlloc(3) - 1);
                }
        }
        // The message appears only when more than one pass ran.
        if (dloop > 1)
            result += "Computer allocation was invalid\n";

        // fix energy allocation
        dloop = 0;
        // Escorts go first and all at once: crew slot 5 is zeroed and the escort list emptied.
        // After that, weapon and shield units are removed one at a time as above.
        while ((int)(getSystemDemand() * 1000) > (int)(getEnergyOutput() * 1000)) {
            if (dloop++ > 500) break;
            if (this.getCrewAlloc(5) > 0) {  // remove escorts
                this.setCrewAlloc(5, 0);
                escortUnits.removeAllElements();
            } else if (this.getCrewAlloc(2) > 0) {
                this.setPowerAlloc(2, this.getPowerAlloc(2) - 1);
                this.setCrewAlloc(2, this.getCrewAlloc(2) - 1);
            } else if (this.getCrewAlloc(3) > 0) {
                this.setPowerAlloc(3, this.getPowerAlloc(3) - 1);
                this.setCrewAlloc(3, this.getCrewAlloc(3) - 1);
            }
        }
        if (dloop > 1)
            result += "Energy allocation was invalid\n";

        // fix weapon allocation
        int maxWeaponAlloc = getPowerAlloc(2);
        int weaponAllocCount = 0;
        // Iterates over a copy so entries can be removed from targets during the walk. Shots are
        // kept within weapon power in list order: with power 5 and counts 3, 4, 2, the counts
        // become 3 and 2 and the last entry is dropped.
        for (Enumeration e = ((Vector)targets.clone()).elements(); e.hasMoreElements(); ) {
            HexCounter hc = (HexCounter)e.nextElement();
            if (weaponAllocCount >= maxWeaponAlloc) {
                targets.removeElement(hc);
            } else if (weaponAllocCount + hc.getCount() > maxWeaponAlloc)
                 hc.setCount(maxWeaponAlloc - weaponAllocCount);
            weaponAllocCount += hc.getCount();
        }

        updateListeners(false);
        return result;
    }

    /** sets the escort amount, given an escort count and a preset list of escorts
     */
    public final void setEscort(int escortCount, Vector escorts) {
        this.setCrewAlloc(5, escortCount);
        // A null list clears the escorts; otherwise a copy is kept.
        if (escorts != null)
            escortUnits = (Vector)escorts.clone();
        else escortUnits.removeAllElements();
    }

    /** returns the current energy output, assuming the computer has
     *  sufficient allocation for this.
     */
    public final double getEnergyOutput() {
        // Only engine power (slot 1) produces energy.
        return getPowerAlloc(1) * engineFactor();
    }

    /** returns the current maximum power that the weapon power allocation supports.
     */
    public final double getPowerCap() { return computerLoad() * weaponPower; }

    public final TitanDesign getPairedUnit()      { return pairedUnit; }
    public final void    setPairedUnit(TitanDesign t) { pairedUnit = t; }

    public final TitanDesign getTargetUnit() { return targetUnit; }
    public final Hex getTargetLocation() { return targetLocation; }

    public final void setTarget(TitanDesign t, Hex p) {
        updateListeners(true);
        targetUnit = t;
        targetLocation = p;
        updateListeners(false);
    }


    // static fields ------------------------------

    /** computes the hit chance from the weather, the weapons, the shields
     *  and the range, clamped to between 0 and 1
     */
    public static final double computeHitChance(int weather, int weapons, int shields, int range) {
        int rangePenalty = hitBonus(range);
        double weatherPenalty = 0;
        if (weather == 2) weatherPenalty = 0.05;
        if (weather == 3) weatherPenalty = 0.1;

        // Weather 2 costs 0.05 and weather 3 costs 0.1; other values cost nothing. Weapons 4,
        // shields 6, range 5, weather 3 gives 0.2 + 0.05 - 0.1 = 0.15.
        double result = (double)weapons/shields * 0.3 + (double)rangePenalty/100.0 - weatherPenalty;
        if (result < 0) result = 0;
        if (result > 1) result = 1;
        return result;
    }


    /** returns the hit bonus for the given range
     */
    private static int hitBonus(int shotsOut) {
        int totalBonus = 0;
        int factor = 1;
        int bonusStep = 10;
        while (shotsOut > 0) {  // watch for negative range
            if (shotsOut > bonusStep) {
                totalBonus = totalBonus + 10;
                shotsOut = shotsOut - bonusStep;
            } else
            {
                totalBonus = totalBonus + shotsOut / factor;
                shotsOut = 0;
            }
            factor = factor + 1;
            bonusStep = factor * 10;
        }
        return totalBonus;
    }


    /** reads titan from the given stream input
     */
    public final void readFromStream(String clan, DataInputStream in, int formatVer) throws IOException {
        this.clan = clan;

        // read base unit data
        super.readFrom(in);

        // format versions after 1001 carry the variant
        if (formatVersion > 1001) { variant = in.readByte(); }

        // read in base structure data
        structure  = in.readInt();
        speedClass = in.readInt();
        cost       = in.readInt();
        byte buf[] = new byte[in.readShort()];
        in.readFully(buf);
        modelName = new String(buf);

        // append generation message to unit
        short msgLen  = in.readShort();
        if (msgLen > 0) {
            // Lengths of zero or less leave an empty message; anything above 5000 is rejected as
            // corrupt.
            if (msgLen > 5000) throw new IOException(
                "Bad data in TitanTitan.readFromStream - got bad length on gen msg ["+msgLen+"]");
            buf = new byte[msgLen];
            in.readFully(buf);
            message = new String(buf);
        } else message = "";

        // version 1001 has 16 bit integers, prior to that is 8 bit integers
        if (formatVersion < 1001) {
            speed = in.readByte() & 0xFF;
            armour = in.readByte() & 0xFF;
            weaponPower = in.readByte() & 0xFF;
            shielding = in.readByte() & 0xFF;
            sensors = in.readByte() & 0xFF;
        } else {
            speed = in.readShort() & 0xFFFF;
            armour = in.readShort() & 0xFFFF;
            weaponPower = in.readShort() & 0xFFFF;
            shielding = in.readShort() & 0xFFFF;
            sensors = in.readShort() & 0xFFFF;
        }

        // read radius, ammo, facing and x/y location
        radius = in.readShort() & 0xFFFF;
        ammo  = in.readShort();
        facing = in.readByte();
        position.x_ = in.readShort();
        position.y_ = in.readShort();

        // display position
        displayPosition = new Hex(in.readShort(), in.readShort());
        UnitOrder order = new UnitOrder();
        order.readFrom(clan, in);
        // The order record is applied to this titan only after all unit fields are loaded.
        order.saveState(this);
    }
}
