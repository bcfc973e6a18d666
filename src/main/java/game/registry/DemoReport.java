/*
 * Builds a demonstration go report in memory instead of decoding one. The constructor turns the
 * terrainRows text into one 20 by 20 map section, then fills in the player, notice, date and
 * version. It then puts one own and one open region under the clan name and adds six titans.
 * addTitan gives each titan a copy in both regions, so the two tables start out matching.
 */
package game.registry;

import app.admin.AccountAdminOrder;
import com.ralmeria.utils.map.MapData;
import com.ralmeria.utils.map.WorldMap;
import game.titan.Titan;
import game.titan.TitanDesign;

/**
 * Implementation to show basic implementation of a go report
 * from a local map.
 *
 * @see MapData
 * @see AccountAdminOrder
 */
public class DemoReport extends GoReport {
    /**
     * Each row holds 20 cells of two characters each: a terrain letter, then an altitude digit or
     * a space for altitude 0.
     */
    private static String[] terrainRows = {
            "s s s s s s s s s s s s s s s s s s s s ", // 0
            "s s s l2l3l2l s s h h l s s l1l2l2l s s ", // 1
            "s s l l1l2l l1s m m h h s l l l1l1l l s ", // 2
            "s l l l1l1h h m m m h h l l l l l1l l s ", // 3
            "s l l l l l h m h h h l1l l1l1l l l l s ", // 4
            "s l l l l l l m h h l1l2l3l2l1l l l l s ", // 5
            "s s l h l l l l l l1l2l3l4l3l2l l l l s ", // 6
            "s l m h1l l l l1l1l2l3l4l5l4l2l l s l s ", // 7
            "s h1m2h2h1l l l l l l2l3l2l1l s s s s s ", // 8
            "s h1m2h3l l1l l l l l l2l1s1s s s s s s ", // 9
            "s h h l3l3l1l1l l l l l1s s s l l l s s ", // 10
            "s l1l2l3l4l1l1l1l s s s s s s l l l l s ", // 11
            "s s l3l3l2l2l l l s s s s s s l l l l s ", // 12
            "s s h h2l1l l l l s s s l l l l l l l s ", // 13
            "s h h h1h1m l l l s s l l1l1l l l l s s ", // 14
            "s h h h m l l l l l s1l2l3l2l l l l s s ", // 15
            "s l l l l l s s l1l1l3l4l5l1l1l l l l s ", // 16
            "s l l l l l l s1l2l2l3l4l3l1l1s l l l s ", // 17
            "s l s s s l l s l1l1l2l3l2l1l s s l l s ", // 18
            "s s s s s s s s s s s s s s s s s s s s ", // 19
    };

    public DemoReport() {
        map = new WorldMap(100, 100);
        MapData section = new MapData(40, 40, 20, 20);
        // Terrain codes are 's' to 0, 'h' to 2 and 'm' to 3; any other letter, such as 'l', gives
        // 1. For example, "l3" at row 10, x = 6 becomes cell (43, 50) with terrain 1 and altitude
        // 3.
        for (int rowCounter = 0; rowCounter < terrainRows.length; rowCounter ++) {
            for (int x = 0; x < terrainRows[rowCounter].length(); x += 2) {
                int terrain = 1;
                if (terrainRows[rowCounter].charAt(x) == 's') { terrain = 0; }
                if (terrainRows[rowCounter].charAt(x) == 'h') { terrain = 2; }
                if (terrainRows[rowCounter].charAt(x) == 'm') { terrain = 3; }
                int altitude = 0;
                char level = terrainRows[rowCounter].charAt(x+1);
                if (level != ' ') { altitude = level - '0'; }
                // The offset of 40 matches the section's origin, so row 0, column 0 lands on cell
                // (40, 40), and column x/2 counts pairs of characters.
                section.setCell(40+x/2, 40+rowCounter, (byte)terrain, (byte)altitude, (byte)0);
                section.setFlag(40+x/2, 40+rowCounter, true);
            }
        }
        map.addSection(section);
        playerName = "Elder Gods";
        player = new AccountAdminOrder(0, 0, 14, "Demo Player", "no-email@nowhere.com", "I shall overcome", "demo", playerName, true, true, 0,0,0);
        notice = ("You are running a simple demonstration!\nThis gives an opportunity to try out the controls for the Titans and then clear/restart from the file menu.\n[Assign resource on the left, and then: s = spawn, f = fire, c = cummulative move, m = move, d = destruct]");
        // The date comes from the current calendar day, with go number 1.
        date = new GoDate(1);
        // Version 15 is above 14, the point where readBody reads extra emails, but this
        // constructor leaves extras null.
        version = 15;
        ownResources = new RegionTable();
        openResources = new RegionTable();
        // Both tables are keyed by the clan name, as readBody does when it looks up the player's
        // open region. A new Region starts with one turn left.
        Region openRegion = new Region(playerName, 1);
        Region ownRegion = new Region(playerName, 1);
        ownResources.put(playerName, ownRegion);
        openResources.put(playerName, openRegion);
        // All six positions lie inside the 40 to 59 range covered by the map section.
        addTitan("Morus",  46, 44, 12, 8, 10, 4, 12, 4, 10, 2, 14, 4, 4, ownRegion, openRegion);
        addTitan("Momus", 44, 51, 10, 5, 12, 2, 10, 4, 10, 1, 12, 0, 0, ownRegion, openRegion);
        addTitan("Pontus", 48, 55, 11, 5, 11, 3, 11, 2, 11, 2, 12, 2, 2, ownRegion, openRegion);
        addTitan("Pallas", 49, 50, 12, 6, 12, 4, 12, 4, 12, 2, 12, 4, 4, ownRegion, openRegion);
        addTitan("Crius", 54, 47, 11, 5, 10, 0, 10, 2, 10, 2, 13, 6, 6, ownRegion, openRegion);
        addTitan("CLAN HALL", 52, 45, 13, 5, 12, 0, 12, 2, 12, 4, 12, 7, 7, ownRegion, openRegion);
    }

    /**
     * Adds a copy of the same titan to both the own and the open region.
     *
     * @return the copy added to the open region
     */
    private Titan addTitan(String title, int x, int y, int engine, int hull, int weapons, int power, int computer, int heat, int shield, int reserve, int material, int fuel, int ammo, Region ownRegion, Region openRegion) {
        // The two Titans share this one TitanDesign. Position, ammo and the structure id are set on
        // each copy separately; both copies get the same id, one per demo titan.
        int structureId = ownRegion.pieceCount() + 1;
        TitanDesign design = new TitanDesign(title, engine, hull, weapons, power, computer, heat, shield, reserve, material, fuel, 0);
        Titan titan = new Titan(playerName, design);
        titan.setPosition(x, y);
        titan.setAmmo(ammo);
        titan.setStructure(structureId);
        ownRegion.addPiece(titan);
        // A second Titan object is built so that changes to the own copy do not move or rearm the
        // open copy.
        titan = new Titan(playerName, design);
        titan.setPosition(x, y);
        titan.setAmmo(ammo);
        titan.setStructure(structureId);
        openRegion.addPiece(titan);
        return titan;
    }
}
