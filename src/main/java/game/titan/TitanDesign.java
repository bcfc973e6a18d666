package game.titan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TitanDesign
{
    protected int formatVersion;

    String name;
    protected int engine;
    protected int weapons;
    protected int computer;
    protected int shield;
    protected int material;

    protected int hull;
    protected int power;
    protected int heat;
    protected int reserve;
    protected int fuel;

    protected int bonus;

    public TitanDesign()
    {
        super();
    }

    public TitanDesign(
        String newName,
        int engine,
        int hull,
        int weapons,
        int power,
        int computer,
        int heat,
        int shield,
        int reserve,
        int material,
        int fuel,
        int bonus)
    {
        super();

        this.name = newName;
        // Names are capped at 50 chars everywhere they are set. The name must not be null here.
        if (name.length() > 50)
        {
            name = name.substring(0, 50);
        }

        this.engine = engine;
        this.weapons = weapons;
        this.computer = computer;
        this.shield = shield;
        this.material = material;

        this.hull = hull;
        this.power = power;
        this.heat = heat;
        this.reserve = reserve;
        this.fuel = fuel;
        this.bonus = bonus;
    }

    public TitanDesign(TitanDesign copy)
    {
        super();

        this.name = copy.name;
        if (name.length() > 50)
        {
            name = name.substring(0, 50);
        }

        this.engine = copy.engine;
        this.weapons = copy.weapons;
        this.computer = copy.computer;
        this.shield = copy.shield;
        this.material = copy.material;

        this.hull = copy.hull;
        this.power = copy.power;
        this.heat = copy.heat;
        this.reserve = copy.reserve;
        this.fuel = copy.fuel;
        this.bonus = copy.getBonus();
    }

    /**
     * Copies the name, tech levels, component stats and bonus from another titan.
     */
    public final void copyFrom(TitanDesign other)
    {
        this.name = other.name;
        if (name.length() > 50)
        {
            name = name.substring(0, 50);
        }

        this.engine = other.engine;
        this.weapons = other.weapons;
        this.computer = other.computer;
        this.shield = other.shield;
        this.material = other.material;

        this.hull = other.hull;
        this.power = other.power;
        this.heat = other.heat;
        this.reserve = other.reserve;
        this.fuel = other.fuel;
        this.bonus = other.getBonus();
    }

    /**
     * @return Returns the bonus.
     */
    public final int getBonus()
    {
        return bonus;
    }

    /**
     * Raises one tech level per command and returns a log of what was raised.
     */
    public final String autoIncrease(int commands)
    {
        String log = "Auto increased ";
        for (int x = 0; x < commands; x++)
        {
            if (x > 0)
            {
                log += ", ";
            }

            // increase the lowest tech
            int mat = getMaterial();
            int eng = getEngine();
            int wep = getWeapons();
            int shi = getShield();
            int com = getComputer();
            if (com == shi && com == wep && com == eng && com == mat)
            {
                log += "weapons tech";
                // with everything the same, go weapons
                setWeapons(wep + 1);
            }
            else if (eng == wep && eng == shi && eng == com)
            {
                // Four levels are equal here but material is not. If material is within 20 below,
                // weapons rises instead. If material is above, engine rises.
                if (mat < eng)
                {
                    // with all stats same and material less, start rasing
                    // material
                    if (mat < (eng - 20))
                    {
                        setMaterial(mat + 1);
                        log += "material tech";
                    }
                    else
                    {
                        log += "weapons tech";
                        setWeapons(wep + 1);
                    }
                }
                else
                {
                    // with all stats the same, start rasing engine
                    log += "engine tech";
                    setEngine(eng + 1);
                }
            }
            else if (eng <= wep && eng <= shi && eng <= com)
            {
                log += "engine tech";
                setEngine(eng + 1);
            }
            else if (shi <= wep && shi <= eng && shi <= com)
            {
                log += "shield tech";
                setShield(shi + 1);
            }
            else if (com <= wep && com <= shi && com <= eng)
            {
                log += "computer tech";
                setComputer(com + 1);
            }
            else
            {
                // otherwise increase weapons
                log += "weapons tech";
                setWeapons(wep + 1);
            }
        }
        log += ".";
        return log;
    }

    /**
     * Name and bonus are ignored; only tech levels and unit counts count.
     */
    public final boolean matches(TitanDesign other)
    {
        // this is the key design check - is the design the same?
        if ((engine == other.engine) && (weapons == other.weapons)
            && (computer == other.computer) && (shield == other.shield)
            && (material == other.material))
        {
            if ((hull == other.hull) && (power == other.power)
                && (heat == other.heat) && (reserve == other.reserve)
                && (fuel == other.fuel))
            {
                return true;
            }
        }
        return false;
    }

    public final boolean isMother()
    {
        // Exact, case-sensitive match. isTotem below only checks the prefix.
        return name.equals("MOTHER");
    }

    public final boolean isClanHall()
    {
        return name.equals("CLAN HALL");
    }

    /**
     * Unlike isEmpty, fuel is ignored here.
     */
    public final boolean isBare()
    {
        return getReserve() == 0 && getPower() == 0;
    }

    public final boolean isTotem()
    {
        return name.startsWith("TOTEM");
    }

    public final boolean isOverPowered()
    {
        // Strictly more than double. Fuel 10 with power 21 is over, but power 20 is balanced.
        return getPower() > getFuel() * 2;
    }

    public final boolean isUnderPowered()
    {
        return getFuel() > getPower() * 2;
    }

    public final boolean isBalanced()
    {
        return (!isOverPowered() && !isUnderPowered());
    }
    

    public boolean isEmpty()
    {
        if ((this.fuel == 0) && (this.power == 0) && (this.reserve == 0))
        {
            return true;
        }
        return false;
    }

	/**
	 * @param engine The engine to set.
	 */
	public final void setEngine(int engine)
	{
		this.engine = engine;
	}

	/**
	 * @param weapons The weapons to set.
	 */
	public final void setWeapons(int weapons)
	{
		this.weapons = weapons;
	}

	/**
	 * @param computer The computer to set.
	 */
	public final void setComputer(int computer)
	{
		this.computer = computer;
	}

	/**
	 * @param shield The shield to set.
	 */
	public final void setShield(int shield)
	{
		this.shield = shield;
	}

	/**
	 * @param material The material to set.
	 */
	public final void setMaterial(int material)
	{
		this.material = material;
	}

    /**
     * @return Returns the computer.
     */
    public final int getComputer()
    {
        return computer;
    }

    /**
     * @return Returns the engine.
     */
    public final int getEngine()
    {
        return engine;
    }

    /**
     * @return Returns the material.
     */
    public final int getMaterial()
    {
        return material;
    }

    /**
     * @return Returns the shield.
     */
    public final int getShield()
    {
        return shield;
    }

    /**
     * @return Returns the weapons.
     */
    public final int getWeapons()
    {
        return weapons;
    }

    /**
     * @param fuel The fuel to set.
     */
    public final void setFuel(int fuel)
    {
        this.fuel = fuel;
    }

    /**
     * @param hull The hull to set.
     */
    public final void setHull(int hull)
    {
        this.hull = hull;
    }

    /**
     * @param power The power to set.
     */
    public final void setPower(int power)
    {
        this.power = power;
    }

    /**
     * @param reserve The reserve to set.
     */
    public final void setReserve(int reserve)
    {
        this.reserve = reserve;
    }

    /**
     * @return Returns the fuel.
     */
    public final int getFuel()
    {
        return fuel;
    }

    /**
     * @return Returns the hull.
     */
    public final int getHull()
    {
        return hull;
    }

    /**
     * @return Returns the power.
     */
    public final int getPower()
    {
        return power;
    }

    /**
     * @return Returns the reserve.
     */
    public final int getReserve()
    {
        return reserve;
    }
    
    /**
     * @param heat The heat to set.
     */
    public final void setHeat(int heat)
    {
        this.heat = heat;
    }

    /**
     * @return Returns the heat.
     */
    public final int getHeat()
    {
        return heat;
    }



    /**
     * @param name The name to set.
     */
    public final void setName(String name)
    {
        this.name = name;
        if (this.name.length() > 50)
        {
            this.name = name.substring(0, 50);
        }
    }

    /**
     * @return Returns the name.
     */
    public final String getName()
    {
        return name;
    }

    public final int weaponsSize()
    {
        return 2 + sizeOf(weapons);
    }

    public final int computerSize()
    {
        return 5 + sizeOf(computer);
    }
    
    public final int computerPacketSize()
    {
        return computerSize();
    }
	public final int computerDoubleSize() { return computerSize()*2; }
    public static final double thresholdRatio(int a, int b)
    {
        // Double division never throws. When a is 0 the result is infinite or NaN, and NaN passes
        // through because it is not below 0.5.
        double c = (double) b / a;
        if (c < 0.5)
        {
            c = 0.0;
        }
        return c;
    }

    public final int weightedScore()
    {
        // The cast truncates toward zero. With all five levels at 10, this gives 4+8+6+4+5-16 =
        // 11.
        return (int) (0.4 * engine + 0.8 * weapons
            + 0.6 * shield
            + 0.4 * material
            + 0.5 * computer - 16.0);
    }

	public final int totalStats()
	{
		// Can be negative when the five tech levels sum to less than 50.
		return engine + weapons + shield + material + computer - 50;
	}

    /**
     * Work out how much it costs to repair our titan:
     * total stats minus any bonus, at least 50; above 159 the cost grows
     * with the square of the amount over 150.
     */
    public final int calcRepairCost()
    {
		// Worked example: a cost of 170 gives a delta of 20, then 150 + 400/10 = 190. At 160 the
		// result is 150 + 10 = 160, so the curve meets the linear part with no jump.
		int cost = totalStats() - getBonus();
		if (cost < 50)
		{
			cost = 50;
		}
		// costs under 160 are charged as they are
		if (cost < 160)
		{
			return cost;
		}
		// square anything over 150
		int delta = cost - 150;
		int base = 150;

		// Integer division, so the result is rounded down.
		base += (delta * delta / 10);
        return base;
    }

    
    public final int getTier()
    {
		int totalStats = totalStats();
        if (isClanHall())
        {
			// The compound assignment truncates to int. For example, 70 becomes 52.
			totalStats *= 0.75;
        }
		return tierOf(totalStats);
    }

    /**
     * Tier 0 gives 1 slot, tier 1 gives 2, tier 2 gives 5, and tier 3 gives 10.
     */
    public final int maxSlots()
    {
        int tier = getTier();
        if (tier < 2)
        {
            return tier + 1;
        } else if (tier == 2)
        {
            return 5; // 5 for tier 2
        } else
        {
            return 10; // 10 for tier 3
        }
    }
    
    /**
     * More than 150 gives tier 3, 51..150 gives tier 2, 16..50 gives tier 1, and anything else,
     * including negatives, gives tier 0.
     */
    public static final int tierOf(int stats)
    {
        int tier = 0;
        if (stats > 150)
        {
            tier = 3;
        } else if (stats > 50)
        {
            tier = 2;
        } else if (stats > 15)
        {
            tier = 1;
        }
        return tier;
    }

    public final int totalUnits()
    {
        return hull + power + heat + reserve + fuel;
    }

    public final double totalCost()
    {
        return hull * engineFactor() + power * weaponRate() + reserve
            * shieldRate();
    }

    public final double totalCostWithShield()
    {
        return hull * engineFactor() + power * weaponRate() + adjustedReserve()
            * shieldRate();
    }

    public final double partialCost()
    {
        return power * weaponRate() + reserve * shieldRate();
    }

    public final double partialCostWithShield()
    {
        return power * weaponRate() + adjustedReserve() * shieldRate();
    }

    public final int adjustedReserve()
    {
        // checks whether the units cover the reserve cost
        int surplus = totalUnits() * 1000 - (int) (reserveCost() * 1000D);
        if (surplus > 0)
        {
            // shield is paid in full
            return reserve;
        } else
        {
            // reduce the shield to the point where all is paid for
            int lossPer = (int) ((0.0D - surplus) / (baseCost() * 1000D));

            // return full shield minus the loss
            return reserve - lossPer;
        }
    }

    public final int netProfit()
    {
        // no material means no profit
        if (material < 1)
        {
            return 0;
        }

        // calc profit
        double profit = 0.0D;
        double hullPower = hullPower();
        double partialCost = partialCost();
        double margin = hullPower - partialCost;

        // halve the profit for a clan hall
        if (isClanHall())
        {
            // The clan hall halving happens before the sign test, so it cannot change whether
            // there is any profit.
            margin /= 2;
        }

        if (margin > 0D)
        {
            // Profit turns negative when engine exceeds 12 times material.
            profit = ((margin * 10D) / (totalUnits() * material))
                * (12D - (((double) engine) / ((double) material)));
        }

        return (int) (profit);
    }

    public final int grossProfit()
    {
        // no material means no profit
        if (material < 1)
        {
            return 0;
        }

        // calc profit
        double profit = 0.0D;
        double hullPower = hullPower();

        // halve the profit for a clan hall
        if (isClanHall())
        {
            hullPower /= 2;
        }

        if (hullPower > 0D)
        {
            profit = ((hullPower * 10D) / (totalUnits() * material))
                * (12D - (((double) engine) / ((double) material)));
        }

        return (int) (profit);
    }

    public final double profitRate()
    {
        return (totalUnits() * material)
            / (12D - (((double) engine) / ((double) material))) / 10D;
    }

    public final double hullPower()
    {
        return hull * engineFactor();
    }

    public final double engineFactor()
    {
        return engine * 0.1;
    }

    public final int repairBudget()
    {
        return (int) (1.5 * material);
    }

    public final double heatLoad()
    {
        return heat * computerLoad();
    }

    public final double computerLoad()
    {
        return computer * 0.5;
    }

    public final double computerRate()
    {
        return computer * 0.1;
    }

    public final double reserveCost()
    {
        return reserve * baseCost();
    }

    public final double baseCost()
    {
        return 11 + sizeOf(shield);
    }

    public final double weaponRate()
    {
        return weapons * 0.1;
    }

    public final double shieldRate()
    {
        return shield * 0.1;
    }

    /**
     * Size step for a tech level: 0 below 14, 1 below 20, then one more
     * for each band above 19, each band wider than the one before.
     */
    public final int sizeOf(int e)
    {
        if (e < 14)
        {
            return 0;
        } else if (e < 20)
        {
            return 1;
        } else
        {
            int size = 1;
            int step = 2;
            int band = 6;

            e -= 19;
            // The band widens before it is subtracted. So the first pass past 19 already uses a
            // band of 10.
            for (; e > 0; e -= band)
            {
                size++;
                step += 2;
                band += step;
            }

            return size;
        }
    }

    /**
     * Get the cost to repair a damage control unit.
     * 
     * @param i
     *  - which unit to repair
     * @return
     *  - the cost to repair the unit
     */
    public final double damConCost(int i)
    {
        if (i == 0)
        {
            return computer * 0.2;
        } else if (i == 1)
        {
            return engine * 0.2;
        } else if (i == 3)
        {
            return shield * 0.2;
        } else if (i == 2)
        {
            return weapons * 0.2;
        } else if (i == 4)
        {
            return material * 0.2;
        } else
        {
            throw new RuntimeException("Illegal param " + i
                + " to NewTitan.getDamConCost");
        }
    }

    public final void balanceHullHeat()
    {
        // balances the hull and heat at the current material
        // to get into the most profitable range
        int budget = repairBudget();
        setPower(0);
        setFuel(0);
        setReserve(0);
        setHeat(budget / 3); // one third on heat
        setHull(budget - getHeat());

        boolean good = false;
        boolean lower = false;
        boolean raise = false;
        // The first move fixes the direction. The loop stops at the first crossing of the two
        // loads, and when lowering it steps back one unit onto the engine-heavy side.
        while (!good)
        {
            // get the loads
            double raLoad = heatLoad();
            double engLoad = totalCost();

            // if they nearly match, then we have enough
            if (Math.abs(engLoad - raLoad) < 1e-05)
            {
                good = true;
                continue;
            }

            // if the engine load is higher than the radiation load
            if (engLoad > raLoad)
            {
                // set the hull lower
                setHeat(getHeat() + 1);
                setHull(getHull() - 1);
                if (!lower)
                {
                    raise = true;
                    continue;
                } else
                {
                    good = true;
                }
            }
            // if the radiation load is higher than the engine load
            else if (engLoad < raLoad)
            {
                // set the hull higher
                if (!raise)
                {
                    setHeat(getHeat() - 1);
                    setHull(getHull() + 1);
                    lower = true;
                    continue;
                } else
                {
                    good = true;
                }
            }
        }
    }

    public final void writeTo(DataOutputStream out) throws IOException
    {

        // Tag 1003 tells readFrom that a bonus follows the name. The field order below must match
        // readFrom exactly.
        out.writeShort(1003);
        // write the name
        if (name.length() > 50)
        {
            name = name.substring(0, 50);
        }
        out.writeShort(getName().length());
        // writeBytes keeps only the low byte of each char. The 50-char cut above keeps the length
        // short small.
        out.writeBytes(getName());

        out.writeShort(bonus);

        out.writeShort(getEngine());
        out.writeShort(getWeapons());
        out.writeShort(getComputer());
        out.writeShort(getShield());
        out.writeShort(getMaterial());

        out.writeShort(getHull());
        out.writeShort(getPower());
        out.writeShort(getHeat());
        out.writeShort(getReserve());
        out.writeShort(getFuel());
    }

    /**
     * The first short is either a format tag or, in the legacy layout, the name length. Values
     * below 1001 are taken as a name length, so tags must stay at 1001 or above.
     */
    public final void readFrom(DataInputStream in) throws IOException
    {
        formatVersion = in.readShort();
        if (formatVersion < 1001)
        {
            readLegacy(formatVersion, in);
            // A legacy read sets formatVersion to 6, not to the value it read.
            formatVersion = 6;
            return;
        }
        // read the name of the titan
        int length = in.readShort();
        if (length > 1000)
        {
            throw new IOException(
                "Bad data in NewTitanNewTitan.readFromStream"
                    + " - got bad length on titan id [" + length + "]");
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        name = new String(bytes, StandardCharsets.ISO_8859_1);
        // Only tag 1003 and later carry a bonus. For 1001 and 1002, bonus keeps whatever value it
        // had before this call.
        if (formatVersion >= 1003)
        {
            bonus = in.readShort();
        }

        engine = in.readShort();
        weapons = in.readShort();
        computer = in.readShort();
        shield = in.readShort();
        material = in.readShort();

        // Unit counts are masked to 0..65535, so values written as shorts above 32767 read back
        // positive. Tech levels are not masked and keep their sign.
        hull = in.readShort() & 0x0ffff;
        power = in.readShort() & 0x0ffff;
        heat = in.readShort() & 0x0ffff;
        reserve = in.readShort() & 0x0ffff;
        fuel = in.readShort() & 0x0ffff;
    }

    /**
     * Reads the old format, where the first short is the name length.
     */
    public final void readLegacy(int first, DataInputStream in)
        throws IOException
    {
        // read the name of the titan
        if (first > 1000)
        {
            throw new IOException(
                "Bad data in NewTitanNewTitan.readFromStream"
                    + " - got bad length on titan id [" + first + "]");
        }
        byte[] bytes = new byte[first];
        in.readFully(bytes);
        name = new String(bytes);

        engine = in.readShort();
        weapons = in.readShort();
        computer = in.readShort();
        shield = in.readShort();
        material = in.readShort();

        // In the legacy layout each unit count is one unsigned byte, 0..255. No bonus is stored.
        hull = in.readByte() & 0x0FF;
        power = in.readByte() & 0x0FF;
        heat = in.readByte() & 0x0FF;
        reserve = in.readByte() & 0x0FF;
        fuel = in.readByte() & 0x0FF;
    }
}
