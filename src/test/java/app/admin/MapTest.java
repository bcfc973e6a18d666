/*
 * Tests the hex map panel, the overview MapView and the map marks. Most tests paste the default
 * report into a freshly launched client and then check what is painted. Painting is checked either
 * by recording Graphics calls with Recorder or by rendering a component into an image and counting
 * matching pixels. Status texts and private fields are read by reflection. Settings and marks that
 * must be kept are checked by leaving through File|Exit with System.exit trapped, then starting a
 * new client over the same working files. Three tests build HexMapPanel, MapView or WorldMap
 * directly, with no frame.
 */
package app.admin;

import static app.admin.FrameHarness.button;
import static app.admin.FrameHarness.click;
import static app.admin.FrameHarness.clickLater;
import static app.admin.FrameHarness.field;
import static app.admin.FrameHarness.item;
import static app.admin.FrameHarness.onEdt;
import static app.admin.FrameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ralmeria.utils.map.GridMap;
import com.ralmeria.utils.map.Hex;
import com.ralmeria.utils.map.MapData;
import com.ralmeria.utils.map.MapRulesTest;
import com.ralmeria.utils.map.WorldMap;
import game.registry.ReportBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.util.function.IntPredicate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DebugGraphics;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** The hex map, the overview and the map marks, driven through the frame GameLauncher builds. */
public class MapTest {

    /**
     * Closes every window, including any left by a trapped exit, after each test.
     */
    @After
    public void tearDown() throws Exception {
        FrameHarness.disposeAll();
    }

    @Test
    public void withoutReportWelcomeScreenAndNoData() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        // A pixel counts as strong red when its red channel is above 200 and both green and blue
        // are below 80.
        IntPredicate red = p -> (p >> 16 & 255) > 200 && (p >> 8 & 255) < 80 && (p & 255) < 80;
        // With no report read, both the main map and the overview show many strong red pixels.
        assertTrue(count(frame, "hexMap", red) > 200);
        assertTrue(count(frame, "mapView", red) > 20);
    }

    @Test
    public void reportDrawsTerrainTreesGatesLabelsTitansAndOverview() throws Exception {
        TartarusFrame frame = loadReport();
        HexMapPanel map = (HexMapPanel) field(frame, "hexMap");
        // Scrolls so that 38,38 is in view, the area the checks below expect.
        map.clampScroll(38, 38);
        // Health bars are switched on here so their green fills appear in the recording.
        click(item(frame, "View|Show Health Bars"));
        Recorder drawn = paintMap(map);
        // Tiles at index 4 may be drawn plain or highlighted, so either array passes.
        assertTrue(drawn.any(field(map, "tileImages"), 4) || drawn.any(field(map, "highlightTiles"), 4));
        assertTrue(drawn.any(field(map, "shadedTiles"), 5));
        assertTrue(drawn.texts.containsAll(Arrays.asList("4", "Treasure")));
        // Trees are hidden until Show bio mass is switched on.
        assertFalse(drawn.any(field(map, "treeImages"), -1) || drawn.any(field(map, "highlightTreeImages"), -1));
        // Icons are counted as the drawn images that appear in none of the tile or tree arrays.
        assertTrue(drawn.icons(map) >= 3);
        assertTrue(drawn.fills.contains(Color.green));
        click(item(frame, "View|Show bio mass"));
        assertTrue(paintMap(map).any(field(map, "treeImages"), -1));
        // Show Titans starts on, so this click hides every icon.
        click(item(frame, "View|Show Titans"));
        assertEquals(0, paintMap(map).icons(map));

        // every paint draws the whole view, in a new order each time
        int cells = map.getVisibleHexes().width * map.getVisibleHexes().height;
        // A set of positions counts distinct places, and 300 paints make sure no paint leaves out
        // a large part of the view.
        for (int i = 0; i < 300; i++) {
            assertTrue(paintMap(map).positions.size() > cells * 2 / 3);
        }

        // The overview must draw well over 3000 non-black pixels and more than 50 pure white ones.
        assertTrue(count(frame, "mapView", p -> (p & 0xffffff) != 0) > 3000);
        assertTrue(count(frame, "mapView", p -> (p & 0xffffff) == 0xffffff) > 50);
    }

    @Test
    public void overviewClickRecentresAndButtonsZoom() throws Exception {
        TartarusFrame frame = loadReport();
        HexMapPanel map = (HexMapPanel) field(frame, "hexMap");
        MapView view = (MapView) field(frame, "mapView");
        // scaleX is read before zooming, so each later check is a multiple of it.
        double scale = (Double) field(view, "scaleX");
        // Zoom Out doubles the scale.
        click(zoomButton(frame, "Zoom Out"));
        assertEquals(2 * scale, (Double) field(view, "scaleX"), 1e-9);

        Point before = map.getScroll();
        // A press in the overview recentres the main map, and the overview keeps the new scroll as
        // its selection point.
        press(view, new Point(30, 70), InputEvent.BUTTON1_MASK);
        Point after = map.getScroll();
        assertNotEquals(before, after);
        assertEquals(after, field(view, "selectionPoint"));
        // The map column under pixel 30 is 30 times the new scale plus the view's offset, and it
        // must fall among the visible columns.
        int clickX = (int) (30 * 2 * scale) + (Integer) field(view, "offsetX");
        assertTrue(clickX >= after.x && clickX < after.x + map.getVisibleHexes().width);

        // Center places the overview's selection rectangle on the middle of the visible hexes,
        // within one hex.
        click(zoomButton(frame, "Center"));
        Rectangle window = (Rectangle) field(view, "selection");
        assertEquals(after.x + map.getVisibleHexes().width / 2, window.getCenterX(), 1);
        assertEquals(after.y + map.getVisibleHexes().height / 2, window.getCenterY(), 1);

        click(zoomButton(frame, "Zoom Out"));
        click(zoomButton(frame, "Zoom Out"));
        click(zoomButton(frame, "Zoom In"));
        // Starting from 2×scale, two zoom-outs give 8×scale and one zoom-in gives 4×scale.
        assertEquals(4 * scale, (Double) field(view, "scaleX"), 1e-9);
    }

    @Test
    public void viewTogglesChangeTheMapAndFiveAreKept() throws Exception {
        TartarusFrame frame = loadReport();
        HexMapPanel map = (HexMapPanel) field(frame, "hexMap");
        // Each pair gives a View menu item and the HexMapPanel boolean that it flips.
        String[][] toggles = {{"Show all orders", "fullRedraw"}, {"Show bio mass", "showResources"},
                {"Show Borders", "showHidden"}, {"Show Own Clan Colour", "hideOwn"},
                {"Show Titans", "showDetails"}, {"Show Tactical", "showDestroyed"}, {"Zoom Out", "smallTiles"}};
        for (String[] t : toggles) {
            boolean old = (Boolean) field(map, t[1]);
            click(item(frame, "View|" + t[0]));
            // Each click must flip its field, and the check mark must match the new value.
            assertEquals(t[0], !old, field(map, t[1]));
            assertEquals(t[0], item(frame, "View|" + t[0]).isSelected(), field(map, t[1]));
        }
        // Health bars live in a static flag, so three clicks end with it set.
        for (boolean bars : new boolean[] {true, false, true}) {
            click(item(frame, "View|Show Health Bars"));
            assertEquals(bars, staticField(game.titan.MetaIconCache.class, "showBars"));
        }
        // Settings are written on exit; the trapped exit must report status 0.
        exit(frame);

        // the first four and the health bars are kept in game_client.properties
        TartarusFrame again = FrameHarness.start();
        HexMapPanel restored = (HexMapPanel) field(again, "hexMap");
        for (String[] t : Arrays.asList(toggles).subList(0, 4)) {
            // The old frame is still readable after the trapped exit, so its state is the
            // reference for the restored client.
            assertEquals(t[0], item(frame, "View|" + t[0]).isSelected(), item(again, "View|" + t[0]).isSelected());
            assertEquals(t[0], field(map, t[1]), field(restored, t[1]));
        }
        // The last of the three clicks left health bars on, so the restored client must show them
        // on.
        assertTrue(item(again, "View|Show Health Bars").isSelected());
    }

    @Test
    public void keysOverlayGreyCoordsTransparentAndGateStatus() throws Exception {
        TartarusFrame frame = loadReport();
        HexMapPanel map = (HexMapPanel) field(frame, "hexMap");
        WorldMap world = (WorldMap) field(frame, "worldMap");
        JLabel status = (JLabel) field(frame, "messageLabel");
        // A press on a gate's hex puts that gate's details on the status line.
        press(map, centre(map, 33, 34), InputEvent.BUTTON1_MASK);
        assertEquals("TransGate acceleration of 4 expires in 3 turns.", status.getText());
        press(map, centre(map, 44, 45), InputEvent.BUTTON1_MASK);
        assertEquals("Clan wormhole entrance, belonging to clan Red Moon,  expires in 2 turns.", status.getText());

        // The scan shows terrain value 2 next to the selected clan's titan but not six rows away.
        selectClan(frame, "Red Moon");
        click(item(frame, "Orders|Show Clan Scan"));
        assertTrue(world.hasTerrainAt(37, 39, (byte) 2));
        assertFalse(world.hasTerrainAt(37, 37 + 6, (byte) 2));
        // The listener-level V press clears the scan terrain again.
        key(map, KeyEvent.VK_V, true);
        assertFalse(world.hasTerrainAt(37, 39, (byte) 2));
        // Greying out a clan adds a flag keyed by that clan's name.
        click(item(frame, "Orders|Grey Out This Clan"));
        assertTrue(((Hashtable) field(map, "flags")).containsKey("Red Moon"));
        selectClan(frame, "Iron Host");
        // With Iron Host selected, R brings scan terrain near Iron Host's titans.
        key(map, KeyEvent.VK_R, true);
        assertTrue(world.hasTerrainAt(35, 37, (byte) 2));

        click(item(frame, "Orders|Show Coords"));
        Point p = centre(map, 45, 40);
        // With coordinates shown, hovering a hex writes its terrain name and coordinates.
        map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false));
        assertEquals("Highland (45,40)", status.getText());

        final JList titans = (JList) field(frame, "titanList");
        // A titan must be selected before T has an effect; the label changes on press and changes
        // back on release.
        onEdt(() -> titans.setSelectedIndex(0));
        JLabel order = (JLabel) field(frame, "orderLabel");
        key(map, KeyEvent.VK_T, true);
        assertEquals("Transparent", order.getText());
        key(map, KeyEvent.VK_T, false);
        assertEquals("Move Orders", order.getText());
    }

    @Test
    public void mapMarksEditedShownChosenAndKept() throws Exception {
        TartarusFrame frame = loadReport();
        MapMarksDialog dialog = openMarks(frame);
        JLabel status = (JLabel) field(dialog, "statusLabel");
        JList list = (JList) field(dialog, "marksList");
        // A mark with an empty name or a non-numeric coordinate is refused, and none is added.
        addMark(dialog, "36", "38", "");
        assertEquals("Name cannot be null", status.getText());
        addMark(dialog, "", "38", "Base");
        assertEquals("Coords must be numbers", status.getText());
        assertEquals(0, list.getModel().getSize());
        addMark(dialog, "36", "38", "Base");
        addMark(dialog, "33", "34", "Gate");
        onEdt(() -> list.setSelectedIndex(0));
        // Deleting the first entry, Base, leaves Gate at the top of the list.
        click(button(dialog, "Delete"));
        assertEquals("Gate", list.getModel().getElementAt(0));
        click(button(dialog, "Cancel"));
        // Cancel discards the edits, so the MapMarks menu keeps only its Edit item.
        assertEquals(1, ((javax.swing.JMenu) item(frame, "MapMarks")).getItemCount());

        dialog = openMarks(frame);
        addMark(dialog, "36", "38", "Base");
        addMark(dialog, "80", "85", "Far");
        // OK adds one menu item per mark, named as "name (x,y)".
        click(button(dialog, "OK"));
        HexMapPanel map = (HexMapPanel) field(frame, "hexMap");
        map.clampScroll(36, 38);
        assertTrue(paintMap(map).texts.contains("Base"));
        // Choosing a mark scrolls the map as clampScroll would and moves the overview's selection
        // point with it.
        click(item(frame, "MapMarks|Far (80,85)"));
        Point chosen = map.getScroll();
        assertEquals(chosen, field(field(frame, "mapView"), "selectionPoint"));
        assertEquals(map.clampScroll(80, 85), chosen);
        // Marks must outlive the exit; the restarted client reads them back after its report is
        // pasted.
        exit(frame);

        TartarusFrame again = FrameHarness.start();
        pasteReport(again);
        click(item(again, "MapMarks|Base (36,38)"));
        assertEquals(2, ((Vector) field(field(again, "hexMap"), "markers")).size());
    }

    @Test
    public void mergeAnotherPlayersMapFile() throws Exception {
        TartarusFrame frame = loadReport();
        // kept in the working directory, where either kind of file dialog leaves its directory
        File ally = new File("ally.msk");
        // The loops fill x 54–63 and y 30–49, with value 2 where x is below 60 and 0 elsewhere.
        GridMap other = new GridMap(54, 30, new byte[6][20]);
        for (int x = 54; x < 64; x++) {
            for (int y = 30; y < 50; y++) {
                other.setCell(x, y, true, (byte) (x < 60 ? 2 : 0));
            }
        }
        Hashtable commands = new Hashtable();
        // After the merge, the cell at 56,35 must carry "Blue Sun" as its argument.
        commands.put("exit", MapRulesTest.command(2, "Blue Sun", 56, 35, 12));
        other.save(ally.getPath(), commands);

        // The merge uses an AWT FileDialog, answered on the event thread by naming the file and
        // hiding the dialog.
        clickLater(item(frame, "Alliance|Merge another map file"));
        final FileDialog chooser = waitFor(FileDialog.class);
        onEdt(() -> {
            chooser.setDirectory(ally.getAbsoluteFile().getParent());
            chooser.setFile(ally.getName());
            chooser.setVisible(false);
        });
        WorldMap world = (WorldMap) field(frame, "worldMap");
        // Polls up to 50 times, 100 ms apart, until the merged cell reaches the world map.
        for (int i = 0; i < 50 && !world.isOnMap(56, 35); i++) {
            Thread.sleep(100);
        }
        FrameHarness.idle();
        GridMap merged = new GridMap();
        // The map file is reloaded from disk to show that the merge was written out, not only
        // shown.
        merged.load("game3_mapfile.msk");
        // The ally's cell at 56,35 and the player's own 40,40 must both be set.
        assertTrue(merged.isSet(56, 35) && merged.isSet(40, 40));
        assertEquals(2, merged.getValue(56, 35));
        assertEquals(3, java.util.Collections.list(merged.getElements()).size());
        assertTrue(world.isOnMap(56, 35));
        assertEquals(2, world.getTerrain(56, 35));
        HexMapPanel map = (HexMapPanel) field(frame, "hexMap");
        assertEquals("Blue Sun", map.getCellAt(56, 35).getArgument());
    }

    @Test
    public void pixelToHexGivesTheNearestHexCentre() throws Exception {
        HexMapPanel map = new HexMapPanel();
        for (boolean small : new boolean[] {false, true}) {
            map.setSmallTiles(small);
            int tile = (Integer) field(map, "tileSize");
            for (int x = 0; x < 120; x++) {
                for (int y = 0; y < 120; y++) {
                    // Every pixel in a 120×120 area is checked at both tile sizes, against the hex
                    // centres from -1 to 19 in each direction.
                    Hex hex = map.pixelToHex(x, y);
                    int best = Integer.MAX_VALUE;
                    for (int hx = -1; hx < 20; hx++) {
                        for (int hy = -1; hy < 20; hy++) {
                            best = Math.min(best, distance(map.hexToPixel(hx, hy), tile, x, y));
                        }
                    }
                    // pixelToHex rounds its distances to whole pixels
                    assertTrue(x + "," + y, distance(map.hexToPixel(hex.getX(), hex.getY()), tile, x, y) <= best + 2 * Math.sqrt(best) + 1);
                }
            }
        }
    }

    @Test
    public void overviewCentresSmallAndLargeMaps() throws Exception {
        // Both a 20-hex section and a 300-hex section are tried, so the check covers a map smaller
        // and a map larger than the view.
        for (int size : new int[] {20, 300}) {
            WorldMap world = new WorldMap(1000, 1000);
            world.addSection(new MapData(40, 40, size, size));
            MapView view = new MapView();
            view.setMap(world);
            view.setSelection(new Point(40, 40), new java.awt.Dimension(10, 10));
            // the middle of the view is the middle of the map, whatever the scale
            assertEquals(new Point(40 + size / 2, 40 + size / 2), view.toMapPoint(50, 50));
        }
    }

    @Test
    public void overviewZoomsOutAroundItsCentreAndShowsANewMapWhole() throws Exception {
        WorldMap world = new WorldMap(1000, 1000);
        world.addSection(new MapData(40, 40, 400, 400));
        MapView view = new MapView();
        view.setMap(world);
        // Copies the rectangle so that later changes to the field cannot change the expected
        // value.
        Rectangle whole = new Rectangle((Rectangle) field(view, "selection"));
        // no marked window is set, so only zoom itself keeps the centre
        view.zoom(true, false);
        // A zoom-out followed by a zoom-in must restore the selection exactly.
        view.zoom(false, false);
        assertEquals(whole, field(view, "selection"));
        // zoom returns false once it can go no further out; setMap must then show the whole map
        // again.
        while (view.zoom(false, false)) {
        }
        view.setMap(world);
        assertEquals(whole, field(view, "selection"));
    }

    /** Records what the map paints: the images and where, the texts and the fill colours. */
    private static final class Recorder extends DebugGraphics {
        final List<Image> images = new ArrayList<Image>();
        /**
         * A set, so repeated draws at the same spot count once.
         */
        final Set<Point> positions = new HashSet<Point>();
        final List<String> texts = new ArrayList<String>();
        final Set<Color> fills = new HashSet<Color>();

        Recorder(Graphics g) {
            super(g);
        }

        public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
            images.add(img);
            positions.add(new Point(x, y));
            return super.drawImage(img, x, y, observer);
        }

        public void drawString(String s, int x, int y) {
            texts.add(s);
            super.drawString(s, x, y);
        }

        public void fillRect(int x, int y, int w, int h) {
            // The colour is read before the fill, which is the colour the fill uses.
            fills.add(getColor());
            super.fillRect(x, y, w, h);
        }

        /** How many images drawn are neither terrain nor trees: the titans' icons. */
        long icons(HexMapPanel map) throws Exception {
            // Gathers every tile and tree image. Each drawn image outside that set counts, once
            // for each time it was drawn.
            Set<Image> known = new HashSet<Image>();
            for (String name : new String[] {"tileImages", "highlightTiles", "shadedTiles", "treeImages", "highlightTreeImages"}) {
                collect(field(map, name), -1, known);
            }
            return images.stream().filter(i -> !known.contains(i)).count();
        }

        /** Whether any image of the array (of tile index only, unless -1) was drawn. */
        boolean any(Object array, int index) {
            // retainAll keeps the wanted images that were actually drawn; any left means at least
            // one was painted.
            Set<Image> wanted = new HashSet<Image>();
            collect(array, index, wanted);
            wanted.retainAll(images);
            return !wanted.isEmpty();
        }

        /**
         * Walks arrays nested to any depth. The index is applied in the innermost arrays, and null
         * entries are skipped.
         */
        private static void collect(Object array, int index, Set<Image> out) {
            Object[] parts = (Object[]) array;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] instanceof Object[]) {
                    collect(parts[i], index, out);
                } else if (parts[i] != null && (index < 0 || i == index)) {
                    out.add((Image) parts[i]);
                }
            }
        }
    }

    /**
     * Paints on the event thread into an offscreen image the size of the map. The one-element
     * array carries the Recorder out of the lambda.
     */
    private static Recorder paintMap(final HexMapPanel map) throws Exception {
        final Recorder[] out = new Recorder[1];
        onEdt(() -> {
            BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
            out[0] = new Recorder(image.getGraphics());
            map.paintMap(out[0]);
        });
        return out[0];
    }

    /** Paints a part of the frame into an image and counts the pixels that match. */
    private static int count(TartarusFrame frame, String part, IntPredicate match) throws Exception {
        final Component c = (Component) field(frame, part);
        final BufferedImage[] image = new BufferedImage[1];
        onEdt(() -> {
            image[0] = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
            c.paint(image[0].getGraphics());
        });
        int w = image[0].getWidth();
        return (int) Arrays.stream(image[0].getRGB(0, 0, w, image[0].getHeight(), null, 0, w)).filter(match).count();
    }

    /**
     * Gives the squared distance from a tile's centre to a pixel: a corner at 0,0 with tile 20 and
     * pixel 13,10 gives 9.
     */
    private static int distance(Point corner, int tile, int x, int y) {
        int dx = corner.x + tile / 2 - x;
        int dy = corner.y + tile / 2 - y;
        return dx * dx + dy * dy;
    }

    private static TartarusFrame loadReport() throws Exception {
        // Launches over cleared working files and pastes the default report.
        return pasteReport(FrameHarness.launch());
    }

    private static TartarusFrame pasteReport(TartarusFrame frame) throws Exception {
        FrameHarness.pasteReport(frame, new ReportBuilder().text(), "secret");
        return frame;
    }

    private static void exit(final TartarusFrame frame) {
        // Clicks File|Exit directly and expects the trapped exit status to be 0.
        assertEquals(0, FrameHarness.runTrappingExit(() -> item(frame, "File|Exit").doClick(0)));
    }

    /** The overview's buttons are known by their tool tips. */
    private static AbstractButton zoomButton(java.awt.Container c, String tip) {
        // Searches depth-first and returns the first button whose tool tip matches, or null.
        for (Component child : c.getComponents()) {
            AbstractButton found = child instanceof AbstractButton && tip.equals(((AbstractButton) child).getToolTipText())
                    ? (AbstractButton) child : child instanceof java.awt.Container ? zoomButton((java.awt.Container) child, tip) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Point centre(HexMapPanel map, int x, int y) throws Exception {
        // Scrolls first so the hex is in view, then takes its tile centre relative to that scroll.
        Point scroll = map.clampScroll(x, y);
        Point p = map.hexToPixel(x - scroll.x, y - scroll.y);
        int tile = (Integer) field(map, "tileSize");
        return new Point(p.x + tile / 2, p.y + tile / 2);
    }

    private static void press(final Component c, final Point p, final int modifiers) throws Exception {
        // Sends only a press, always as button 1, whatever modifiers are passed.
        onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, modifiers, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
    }

    private static void key(final Component c, final int code, final boolean pressed) throws Exception {
        onEdt(() -> {
            // Calls the map's key listeners directly, so no focus is needed; the key code also
            // serves as the typed character.
            KeyEvent e = new KeyEvent(c, pressed ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, code, (char) code);
            for (KeyListener l : c.getKeyListeners()) {
                if (pressed) {
                    l.keyPressed(e);
                } else {
                    l.keyReleased(e);
                }
            }
        });
    }

    private static void selectClan(final TartarusFrame frame, final String clan) throws Exception {
        // Selects the clan in the list without scrolling it into view.
        onEdt(() -> TartarusFrame.getClanList(frame).setSelectedValue(clan, false));
    }

    private static MapMarksDialog openMarks(TartarusFrame frame) throws Exception {
        clickLater(item(frame, "MapMarks|Edit Map Marks"));
        return waitFor(MapMarksDialog.class);
    }

    /**
     * field throws checked exceptions, which a Runnable cannot throw, so they are wrapped.
     */
    private static void addMark(final MapMarksDialog dialog, final String x, final String y, final String name) throws Exception {
        onEdt(() -> {
            try {
                ((JTextField) field(dialog, "xField")).setText(x);
                ((JTextField) field(dialog, "yField")).setText(y);
                ((JTextField) field(dialog, "nameField")).setText(name);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        click(button(dialog, "Add"));
    }

    private static Object staticField(Class<?> c, String name) throws Exception {
        // Reads a static field by passing a null owner. Unlike FrameHarness.field, it looks only
        // in the given class.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
