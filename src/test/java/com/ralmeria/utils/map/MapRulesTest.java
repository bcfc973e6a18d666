/*
 * Checks the hex-grid rules behind the map: neighbour sides, distances and routes on Hex, how
 * spreadFromHexes marks terrain within a radius, the paths PathFinder finds, and GridMap's save
 * and load. A local distance formula in axial coordinates is the reference that Hex's own results
 * are compared against. flatMap builds a 30 by 30 WorldMap of flagged lowland with an optional
 * wall column, and both spread and PathFinder run on it. The command helper builds Command objects
 * from the byte layout reports use, so they can be stored in a map file and read back.
 */
package com.ralmeria.utils.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.registry.Command;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** The hex rules the map rests on: routes, scan spread, paths and the stored map file. */
public class MapRulesTest {

    /** Hex distance: columns shift by half a hex, so x with y - floor(x/2) are axial coordinates. */
    private static int distance(int x1, int y1, int x2, int y2) {
        // For example, from 5,5 to 9,12 dq is 4 and dr is (12-4)-(5-2) = 5, giving (4+5+9)/2 = 9.
        int dq = x2 - x1;
        // floorDiv is used rather than / so that odd negative columns round down: floorDiv(-3, 2)
        // is -2, where -3 / 2 would give -1.
        int dr = (y2 - Math.floorDiv(x2, 2)) - (y1 - Math.floorDiv(x1, 2));
        return (Math.abs(dq) + Math.abs(dr) + Math.abs(dq + dr)) / 2;
    }

    @Test
    public void routesStepToNeighboursAndCountTheDistance() {
        // The starts are an even column, an odd column and a negative column, since the half-hex
        // shift depends on column parity.
        for (Hex from : new Hex[] {new Hex(10, 10), new Hex(11, 10), new Hex(-2, 10)}) {
            for (int side = Hex.NORTH; side <= Hex.NW; side++) {
                Hex n = from.getHexCoord(side);
                // Each side's neighbour must see the start on the opposite side, and the start
                // must see the neighbour on the side used to reach it.
                assertEquals(Hex.oppositeSideTo(side), n.getHexSide(from.getX(), from.getY()));
                assertEquals(side, from.getHexSide(n.getX(), n.getY()));
                assertEquals(1, from.getDistTo(n.getX(), n.getY()));
                assertEquals(1, distance(from.getX(), from.getY(), n.getX(), n.getY()));
            }
            for (int x = 2; x < 20; x++) {
                for (int y = 2; y < 20; y++) {
                    Vector route = from.routeTo(x, y);
                    // Only getDistTo is compared with the formula here; the route itself is
                    // checked step by step below.
                    assertEquals(distance(from.getX(), from.getY(), x, y), from.getDistTo(x, y));
                    Hex at = from;
                    for (Object o : route) {
                        Hex step = (Hex) o;
                        assertEquals(1, distance(at.getX(), at.getY(), step.getX(), step.getY()));
                        at = step;
                    }
                    // Whatever its length, the route must end on the target.
                    assertTrue(at.getX() == x && at.getY() == y);
                }
            }
        }
    }

    /** Lowland, with a wall of the given kind down column wallX, open at y 25. */
    private static WorldMap flatMap(int wallX, int wallKind) {
        MapData data = new MapData(0, 0, 30, 30);
        for (int x = 0; x < 30; x++) {
            for (int y = 0; y < 30; y++) {
                // Every cell is kind 1 except the wall column. A wallX of -1 never matches, which
                // gives a map with no wall. setFlag marks every cell as on the map.
                data.setCell(x, y, (byte) (x == wallX && y != 25 ? wallKind : 1), (byte) 0, (byte) 0);
                data.setFlag(x, y, true);
            }
        }
        WorldMap map = new WorldMap(30, 30);
        map.addSection(data);
        return map;
    }

    private static WorldMap spread(WorldMap map, int radius, boolean own) {
        Vector from = new Vector(Collections.singletonList(new Hex(15, 15)));
        map.spreadFromHexes(from, new Vector(Collections.singletonList(radius)), false, (byte) 2, own);
        return map;
    }

    @Test
    public void scanSpreadsOverTheRadiusAndStopsBehindHigherGround() {
        for (int r = 0; r <= 5; r++) {
            // Radii 0 to 5 around 15,15 reach no further than 10 to 20, so the 5 to 24 window sees
            // every marked hex with margin to spare.
            WorldMap map = spread(flatMap(-1, 1), r, false);
            for (int x = 5; x < 25; x++) {
                for (int y = 5; y < 25; y++) {
                    assertEquals(x + "," + y, distance(15, 15, x, y) <= r, map.hasTerrainAt(x, y, (byte) 2));
                }
            }
        }
        WorldMap walled = spread(flatMap(17, 3), 4, false);
        // The kind 3 wall at x 17 is itself reached but hides 18,15 behind it, while 13,15 on the
        // open side, at distance 2, is reached. The gap at y 25 lies beyond radius 4.
        assertTrue(walled.hasTerrainAt(17, 15, (byte) 2));
        assertFalse(walled.hasTerrainAt(18, 15, (byte) 2));
        assertTrue(walled.hasTerrainAt(13, 15, (byte) 2));
        // a rival's unit on a hex not on the map spreads nothing; the player's own does
        WorldMap hidden = flatMap(-1, 1);
        // Clearing the flag takes the start hex off the map.
        hidden.findSection(15, 15).setFlag(15, 15, false);
        assertFalse(spread(hidden, 2, false).hasTerrainAt(15, 16, (byte) 2));
        assertTrue(spread(hidden, 2, true).hasTerrainAt(15, 16, (byte) 2));
    }

    @Test
    public void pathsAreShortestOnFlatLandAndGoRoundTheSea() {
        PathFinder flat = new PathFinder(flatMap(-1, 1));
        // The path holds both its ends, so a distance of 9 gives 10 hexes.
        assertEquals(distance(5, 5, 9, 12) + 1, flat.findPath(new Hex(5, 5), new Hex(9, 12)).size());
        // A kind 0 column at x 17, open only at y 25, lies between the start and the goal.
        List path = new PathFinder(flatMap(17, 0)).findPath(new Hex(15, 20), new Hex(19, 20));
        Hex at = (Hex) path.get(0);
        for (Object o : path) {
            Hex step = (Hex) o;
            // The test is <= 1 because the first comparison is of the first hex with itself.
            assertTrue(distance(at.getX(), at.getY(), step.getX(), step.getY()) <= 1);
            assertTrue(step.getX() != 17 || step.getY() == 25);
            at = step;
        }
        // Going through the gap takes 6 steps from 15,20 to 17,25 and 6 more to 19,20, so 13
        // hexes, against 5 hexes straight across.
        assertTrue(path.size() > 10 && at.getX() == 19 && at.getY() == 20);
        // no path into the sea nor off the map
        assertNull(new PathFinder(flatMap(17, 0)).findPath(new Hex(15, 20), new Hex(17, 20)));
        // y 40 is off the 30 by 30 map.
        assertNull(flat.findPath(new Hex(5, 5), new Hex(5, 40)));
    }

    @Test
    public void mapFileKeepsCellsAndCommandsAndGrows() throws Exception {
        GridMap grid = new GridMap(30, 30, new byte[5][8]);
        // 30,31 and 31,31 lie near the origin 30,30, but 21,20 lies left of and above it, so the
        // grid must grow.
        grid.setCell(30, 31, true, (byte) 3);
        grid.setCell(31, 31, true, (byte) 1);
        grid.setCell(21, 20, true, (byte) 2);
        // After growing, the origin covers 21,20 and keeps an even x.
        assertTrue(grid.getOriginX() <= 21 && grid.getOriginX() % 2 == 0 && grid.getOriginY() <= 20);
        assertEquals(3, grid.getValue(30, 31));
        Hashtable commands = new Hashtable();
        commands.put("gate", command(0, "", 33, 34, 10));
        commands.put("exit", command(2, "Blue Sun", 56, 35, 12));
        File file = File.createTempFile("map", ".msk");
        grid.save(file.getPath(), commands);

        GridMap read = new GridMap();
        read.load(file.getPath());
        file.delete();
        // The bounds and each set cell survive the file, and 32,31 was never set.
        assertEquals(grid.getBounds(), read.getBounds());
        assertEquals(3, read.getValue(30, 31));
        assertEquals(1, read.getValue(31, 31));
        assertEquals(2, read.getValue(21, 20));
        assertFalse(read.isSet(32, 31));
        Hashtable<Integer, Command> back = new Hashtable<Integer, Command>();
        // Commands are keyed by type here, so types 0 and 2 give two entries.
        for (Object c : Collections.list(read.getElements())) {
            back.put(((Command) c).getType(), (Command) c);
        }
        assertEquals(2, back.size());
        // For type 0, the byte the helper writes in place of an owner name comes back as the
        // target Y.
        assertEquals(4, back.get(0).getTargetY());
        Command exit = back.get(2);
        // The reader names the fields differently from the helper's parameters: x 56 comes back as
        // the unit id, y 35 as the target X and expiry 12 as the amount.
        assertEquals("Blue Sun 56 35 12", exit.getArgument() + " " + exit.getUnitId() + " " + exit.getTargetX() + " " + exit.getAmount());

        // the stored map shows where the report's sections have no data
        WorldMap world = flatMap(-1, 1);
        world.setOverlay(read);
        // 31,31 is on the map, while 32,51 lies outside both the flagged section and the stored
        // grid.
        assertTrue(world.isOnMap(31, 31) && !world.isOnMap(32, 31 + 20));
        // These cells read back the overlay's values, 3 and 2.
        assertEquals(3, world.getTerrain(30, 31));
        assertEquals(2, world.getTerrain(21, 20));
    }

    @Test(expected = IOException.class)
    public void mapFileThatCannotBeWrittenIsReported() throws Exception {
        // Saving to a path inside a folder that does not exist must raise IOException. No commands
        // are passed.
        new GridMap(30, 30, new byte[5][8]).save(new File("no-such-folder", "map.msk").getPath(), null);
    }

    /** A map command as reports and map files carry it. */
    public static Command command(int type, String owner, int x, int y, int expiry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // -2 opens the extended command form, the same one ReportBuilder writes.
        out.writeShort(-2);
        out.writeByte(type);
        // Type 0 carries one byte instead of a length-prefixed owner name.
        if (type == 0) {
            out.writeByte(4);
        } else {
            out.writeShort(owner.length());
            out.writeBytes(owner);
        }
        out.writeShort(x);
        out.writeShort(y);
        out.writeShort(expiry);
        Command c = new Command();
        // Reading back through readFrom gives a Command exactly as a parsed report would hold it.
        c.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return c;
    }
}
