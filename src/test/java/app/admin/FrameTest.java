/*
 * Runs end-to-end tests of the main window's commands against a client that GameLauncher builds
 * over freshly cleared working files. Each test drives menus, modal dialogs, key and mouse events
 * from the test thread. It then checks titles, status texts, the files written and private fields
 * read by reflection. Commands that open a modal dialog are clicked with clickLater, and the
 * dialog is found with waitFor and answered. Changes to Swing components go through onEdt so they
 * run on the event thread. The static helpers at the end are shared with FrameRulesTest. They
 * assume the default report's player clan is Iron Host.
 */
package app.admin;

import static app.admin.FrameHarness.button;
import static app.admin.FrameHarness.click;
import static app.admin.FrameHarness.clickLater;
import static app.admin.FrameHarness.component;
import static app.admin.FrameHarness.field;
import static app.admin.FrameHarness.item;
import static app.admin.FrameHarness.onEdt;
import static app.admin.FrameHarness.status;
import static app.admin.FrameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.codec.DeflateCodec;
import app.orders.UnitOrder;
import com.ralmeria.utils.map.Hex;
import game.registry.Region;
import game.registry.ReportBuilder;
import game.titan.HexCounter;
import game.titan.Titan;

import java.awt.FileDialog;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** The main window's commands, one test per job, driven through the frame GameLauncher builds. */
public class FrameTest {

    /**
     * Disposes every window after each test so no test's windows linger into the next.
     */
    @After
    public void tearDown() throws Exception {
        FrameHarness.disposeAll();
    }

    @Test
    public void fileMenuShowsDemoClearsReadsReportsAndSavesOrders() throws Exception {
        // launch has deleted earlier reports, so nothing is loaded before the demo.
        TartarusFrame frame = FrameHarness.launch();
        click(item(frame, "File|Show Demo"));
        assertTrue(frame.getTitle(), frame.getTitle().endsWith("Enter orders for next turn (2)"));
        assertEquals("Elder Gods", TartarusFrame.getClanList(frame).getSelectedValue());
        // No lastreport.txt exists here, because launch deleted every file whose name starts with
        // "last".
        assertFalse("a demo keeps no report", new File("lastreport.txt").exists());
        // Clear drops the clan map and the map held by both map panels, and enables Show Demo
        // again.
        click(item(frame, "File|Clear/restart"));
        assertNull(TartarusFrame.getClanMap(frame));
        assertNull(field(field(frame, "hexMap"), "map"));
        assertNull(field(field(frame, "mapView"), "map"));
        assertTrue(item(frame, "File|Show Demo").isEnabled());

        // "wrong" is answered first; read checks for the BAD PASSWORD status before it answers
        // "secret".
        read(frame, new ReportBuilder(), "wrong", "secret");
        // The default report is go 7, so the title asks for orders for turn 8.
        assertEquals("Tartarus (fast game)- Enter orders for next turn (8)", frame.getTitle());
        assertTrue(new File("lastreport.txt").exists());
        assertTrue(new File("game3_mapfile.msk").exists());

        // The save opens a modal file chooser, so the click must not wait; choose answers the
        // chooser.
        clickLater(item(frame, "File|Save go orders to text file"));
        choose("saved.txt");
        OrderFileReader saved = orders("saved.txt");
        // The saved file carries the report's own go number, 7, not the turn the orders are for.
        assertEquals(7, saved.getGoNumber());
        // the destroyed Iapetus gets no order, and the count says so
        assertEquals(2, saved.getOrderList().size());
    }

    @Test
    public void storeOrdersKeepsAJoinRequestThatContinueBringsBack() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        // The join dialog is modal, so the click is made without waiting and the dialog is found
        // with waitFor.
        clickLater(item(frame, "Player|Join the game"));
        JoinGameDialog join = waitFor(JoinGameDialog.class);
        // The dialog's text fields are reached by their private field names, and their text is set
        // on the event thread.
        for (String[] entry : new String[][] {{"nameField", "Newcomer"}, {"emailField", "new@games.example"},
                {"passwordField", "pw1"}, {"clanNameField", "Dawn"}}) {
            JTextField text = (JTextField) field(join, entry[0]);
            onEdt(() -> text.setText(entry[1]));
        }
        click(button(join, "OK"));
        // No report was read, so the stored orders hold only the join request.
        click(item(frame, "File|Store orders to continue later"));
        assertTrue(orders("lastorder.txt").isJoinRequest());

        // start keeps the working files, so this is a restart over the stored orders.
        TartarusFrame again = FrameHarness.start();
        click(item(again, "File|Continue from last close down"));
        // Continue finishes later; the copy command is only enabled once orders are loaded.
        waitUntil("continue", () -> item(again, "File|Copy out this goes orders").isEnabled());
        clickLater(item(again, "File|Copy out this goes orders"));
        String copied = component(waitFor(PasteDialog.class), JTextArea.class, null).getText();
        // The copied text is turned back into bytes as ISO-8859-1 and parsed as an order file.
        OrderFileReader request = new OrderFileReader(new DataInputStream(new ByteArrayInputStream(copied.getBytes("ISO-8859-1"))));
        assertEquals("Dawn", request.getPendingOrders().getClanName());
        // The restarted client carries the same gameId as the first client.
        assertEquals(field(frame, "gameId"), field(again, "gameId"));
    }

    @Test
    public void theCloseBoxWritesOrdersAndSettings() throws Exception {
        final TartarusFrame frame = loaded(new ReportBuilder());
        // The frame's close handling ends in System.exit. runTrappingExit turns the exit into its
        // status, 0 here, and gives -999 when no exit happens.
        assertEquals(0, FrameHarness.runTrappingExit(
                () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING))));
        // Closing writes both settings files as well as the orders.
        for (String name : new String[] {"game_client.properties", "game3_client.properties"}) {
            assertTrue(name, new File(name).exists());
        }
        assertEquals(7, orders("lastorder.txt").getGoNumber());
    }

    @Test
    public void allianceExportsAndImportsTacticalFiles() throws Exception {
        // The player is Red Moon, so Black Sun is its rival.
        ReportBuilder red = new ReportBuilder();
        red.clan = "Red Moon";
        red.rival = "Black Sun";
        TartarusFrame frame = loaded(red);
        // Both exports use an AWT FileDialog. fileDialog answers it and waits until the file has
        // been written.
        clickLater(item(frame, "Alliance|Export Tactical Info File"));
        String plain = new String(Files.readAllBytes(fileDialog("tactical.xml").toPath()), "ISO-8859-1");
        assertTrue(plain.contains("<TITAN_NAME>Cronus</TITAN_NAME> <CLAN_NAME>Red Moon</CLAN_NAME>"));
        clickLater(item(frame, "Alliance|Export Compressed Tactical Info File"));
        byte[] packed = Files.readAllBytes(fileDialog("tactical.tzp").toPath());
        // The compressed export inflates to the same XML text, which names the rival too.
        assertTrue(new String(DeflateCodec.inflate(packed), "ISO-8859-1").contains("<CLAN_NAME>Black Sun</CLAN_NAME>"));

        // the Red Moon scout saw Black Sun's titan out of Iron Host's sight
        FileOutputStream out = new FileOutputStream("scouted.xml");
        // Moves the exported titan from 37,37 to 46,46, so the imported file shows a place the
        // reader could not know from its own report.
        out.write(plain.replace("<XCOORD>37</XCOORD> <YCOORD>37</YCOORD>", "<XCOORD>46</XCOORD> <YCOORD>46</YCOORD>")
                .getBytes("ISO-8859-1"));
        out.close();
        // Re-reads the default report, so the player is now Iron Host.
        click(item(frame, "File|Clear/restart"));
        read(frame, new ReportBuilder(), "secret");
        clickLater(item(frame, "Alliance|Import Tactical Info File"));
        fileDialog("scouted.xml");
        // The import ends later, so the test polls until the clan map holds Black Sun.
        waitUntil("import", () -> TartarusFrame.getClanMap(frame).get("Black Sun") != null);
        // After the import, the player's Iron Host comes first in the clan list, followed by the
        // two clans from the file.
        assertEquals("[Iron Host, Black Sun, Red Moon]", list(TartarusFrame.getClanList(frame)));
        Titan scouted = TartarusFrame.getClanMap(frame).findPieceAt(new Hex(46, 46));
        assertEquals("Black Sun", scouted.getClan());
    }

    @Test
    public void modeMenuAndSpaceSwitchBetweenLastTurnAndOrders() throws Exception {
        TartarusFrame frame = loaded(new ReportBuilder());
        // Playback disables both its own menu item and the move command.
        click(item(frame, "Mode|Play back last go"));
        assertEquals("Tartarus (fast game)- Viewing last turn (17 December 2026 Go 7), cannot enter orders", frame.getTitle());
        assertFalse(item(frame, "Mode|Play back last go").isEnabled());
        assertFalse(item(frame, "Orders|Move orders").isEnabled());
        // Space flips between the two modes, so pressing it twice returns to playback.
        key(frame, KeyEvent.KEY_PRESSED, KeyEvent.VK_SPACE);
        assertTrue(frame.getTitle().endsWith("Enter orders for next turn (8)"));
        key(frame, KeyEvent.KEY_PRESSED, KeyEvent.VK_SPACE);
        assertTrue(frame.getTitle().contains("Viewing last turn"));
        // Set orders leaves playback and enables order commands again.
        click(item(frame, "Mode|Set orders"));
        assertTrue(frame.getTitle().endsWith("Enter orders for next turn (8)"));
        assertTrue(item(frame, "Orders|Move orders").isEnabled());
    }

    @Test
    public void keysAndClicksSetOrdersThatGoIntoTheEncodedOrders() throws Exception {
        TartarusFrame frame = loaded(new ReportBuilder());
        // last turn Cronus ran its engine at 8, its weapons at 2 and fired once at Typhon
        Titan last = ((Region) ((java.util.Hashtable) field(frame, "lastTurnTable")).get("Iron Host")).getPieceByName("Cronus");
        last.setPowerAlloc(1, 8);
        last.setPowerAlloc(2, 2);
        last.setTargets(new Vector<HexCounter>(Arrays.asList(new HexCounter(new Hex(37, 37), 1))));
        clickHex(frame, 35, 36, InputEvent.BUTTON1_DOWN_MASK);
        Titan cronus = titan(frame, "Cronus");
        // A copies last turn's allocation and targets onto the current Cronus: 8 at index 1, and
        // one shot at 37,37.
        key(frame, KeyEvent.KEY_PRESSED, KeyEvent.VK_A);
        assertEquals(8, cronus.getPowerAlloc(1));
        assertEquals("[37,37x1]", targets(cronus));

        // M selects move orders; the click moves Cronus one hex, at a cost of 1.
        key(frame, KeyEvent.KEY_PRESSED, KeyEvent.VK_M);
        clickHex(frame, 36, 36, InputEvent.BUTTON1_DOWN_MASK);
        assertEquals("Move orders set, cost was 1 move units", status(frame));
        // In cumulative mode a second click extends the route rather than replacing it, so the
        // cost is 2 and both hexes are kept.
        click(item(frame, "Orders|Cumalative move"));
        assertEquals("Cumulative Moves", ((JLabel) field(frame, "orderLabel")).getText());
        clickHex(frame, 37, 36, InputEvent.BUTTON1_DOWN_MASK);
        assertEquals("Move orders set, cost was 2 move units", status(frame));
        assertEquals("[36,36, 37,36]", hexes(cronus.getEscortUnits()));

        click(item(frame, "Orders|Fire orders"));
        clickHex(frame, 37, 37, InputEvent.BUTTON1_DOWN_MASK);
        assertTrue(status(frame), status(frame).startsWith("Target Typhon of clan Red Moon, firing 2"));
        // A digit key sets the salvo size, and F held down shows it on the order label.
        key(frame, KeyEvent.KEY_PRESSED, KeyEvent.VK_3);
        assertEquals("Set salvo size to 3", status(frame));
        key(frame, KeyEvent.KEY_RELEASED, KeyEvent.VK_3);
        key(frame, KeyEvent.KEY_PRESSED, KeyEvent.VK_F);
        assertEquals("Fire 3!", ((JLabel) field(frame, "orderLabel")).getText());
        key(frame, KeyEvent.KEY_RELEASED, KeyEvent.VK_F);

        // Storing the orders writes them in encoded form; they are decoded here to show what
        // survived.
        click(item(frame, "File|Store orders to continue later"));
        Titan encoded = new Titan();
        for (Object order : orders("lastorder.txt").getOrderList()) {
            // Only the order whose unit id is 101 is applied, and saveState copies it into a blank
            // Titan.
            if (((UnitOrder) order).getUnitId() == 101) {
                ((UnitOrder) order).saveState(encoded);
            }
        }
        assertEquals("[36,36, 37,36]", hexes(encoded.getEscortUnits()));
        assertEquals("[37,37x2]", targets(encoded));
        // The route, the target count and the copied allocation all come back from the encoded
        // orders.
        assertEquals(8, encoded.getPowerAlloc(1));
    }

    @Test
    public void clicksSelectClansAndTitansAndTheRightButtonRecentres() throws Exception {
        TartarusFrame frame = loaded(new ReportBuilder());
        JList clans = TartarusFrame.getClanList(frame);
        JList titans = (JList) field(frame, "titanList");
        // Row 1 is Red Moon, which has one titan; row 0 is the player's clan, which has two.
        clickRow(clans, 1);
        assertEquals("Red Moon", TartarusFrame.getSelectedClan(frame).getResources().getClanName());
        assertEquals(1, titans.getModel().getSize());
        clickRow(clans, 0);
        assertEquals(TartarusFrame.getPlayerClan(frame), TartarusFrame.getSelectedClan(frame));
        assertEquals(2, titans.getModel().getSize());

        // Clicking Typhon's hex selects Typhon even though it belongs to another clan.
        clickHex(frame, 37, 37, InputEvent.BUTTON1_DOWN_MASK);
        assertEquals("Typhon", ((Titan) field(frame, "selectedTitan")).getName());
        HexMapPanel map = TartarusFrame.getHexMapFor(frame);
        Point before = map.getScroll();
        // The right button clears the selection and scrolls so that 45,45 lies strictly inside the
        // visible hexes. The frame's selected point then matches the new scroll.
        clickHex(frame, 45, 45, InputEvent.BUTTON3_DOWN_MASK);
        assertNull(field(frame, "selectedTitan"));
        Point after = map.getScroll();
        assertFalse(before.equals(after));
        assertTrue(after + " shows 45,45", after.x < 45 && 45 < after.x + map.getVisibleHexes().width
                && after.y < 45 && 45 < after.y + map.getVisibleHexes().height);
        assertEquals(after, TartarusFrame.getSelectedPointFor(frame));
    }

    // ---- helpers, also used by FrameRulesTest ----

    /** A fresh client with the report read in through File, Read go report from text file. */
    static TartarusFrame loaded(ReportBuilder report) throws Exception {
        // launch clears the working files first, so only this report is known.
        TartarusFrame frame = FrameHarness.launch();
        read(frame, report, report.password);
        return frame;
    }

    /** Reads the report through the file chooser, answering the password dialog with each password in turn. */
    static void read(final TartarusFrame frame, ReportBuilder report, String... passwords) throws Exception {
        // The report is written in ISO-8859-1 into the working directory, where the chooser picks
        // it up.
        FileOutputStream out = new FileOutputStream("report.txt");
        out.write(report.text().getBytes("ISO-8859-1"));
        out.close();
        clickLater(item(frame, "File|Read go report from text file"));
        choose("report.txt");
        // Each password is typed and confirmed in turn. Every answer but the last must leave the
        // BAD PASSWORD status behind.
        for (int i = 0; i < passwords.length; i++) {
            final JDialog dialog = waitFor(PasswordDialog.class);
            final String password = passwords[i];
            onEdt(() -> component(dialog, JPasswordField.class, null).setText(password));
            clickLater(button(dialog, "OK"));
            FrameHarness.idle();
            // The status is checked only between answers; the last answer is followed by waiting
            // for the report.
            if (i < passwords.length - 1) {
                assertEquals("BAD PASSWORD, TRY AGAIN", status(frame));
            }
        }
        // The clan map stays null until a report has been read.
        waitUntil("report read", () -> TartarusFrame.getClanMap(frame) != null);
    }

    /** Picks a file in the showing file chooser. */
    static void choose(String name) throws Exception {
        // This takes the first showing JDialog, so the file chooser must be the only JDialog on
        // screen.
        final JFileChooser chooser = component(waitFor(JDialog.class), JFileChooser.class, null);
        // An absolute path means the chooser does not resolve the name against its own current
        // directory.
        final File file = new File(name).getAbsoluteFile();
        onEdt(() -> {
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser as if its approve button had been pressed.
            chooser.approveSelection();
        });
        FrameHarness.idle();
    }

    /** Answers the showing FileDialog with a file in the working directory and waits until it exists. */
    static File fileDialog(String name) throws Exception {
        // The FileDialog is answered by setting its directory and file and then hiding it. The
        // frame is expected to read those values once the dialog returns.
        FileDialog dialog = waitFor(FileDialog.class);
        File file = new File(name).getAbsoluteFile();
        dialog.setDirectory(file.getParent());
        dialog.setFile(file.getName());
        dialog.setVisible(false);
        // An export writes the file later, so this waits for it. For an import, the file already
        // exists and the wait ends at once.
        waitUntil(name, file::exists);
        FrameHarness.idle();
        return file;
    }

    static OrderFileReader orders(String name) throws Exception {
        // The stream is closed even when parsing throws.
        DataInputStream in = new DataInputStream(new FileInputStream(name));
        try {
            return new OrderFileReader(in);
        } finally {
            in.close();
        }
    }

    static Titan titan(TartarusFrame frame, String name) {
        // Titans are always looked up in Iron Host, the default report's player clan.
        return ((Region) TartarusFrame.getClanMap(frame).get("Iron Host")).getPieceByName(name);
    }

    /** A key pressed or released on the map, as the focused map gets it. */
    static void key(TartarusFrame frame, final int id, int code) throws Exception {
        final HexMapPanel map = TartarusFrame.getHexMapFor(frame);
        // The event names the map as its source. Redispatching it through the focus manager
        // reaches the map's key handling without the map having focus.
        final KeyEvent event = new KeyEvent(map, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
        onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(map, event));
    }

    /** A mouse press on the centre of a map hex. */
    static void clickHex(TartarusFrame frame, int x, int y, int button) throws Exception {
        final HexMapPanel map = TartarusFrame.getHexMapFor(frame);
        // hexToPixel takes coordinates relative to the scroll and gives a tile's corner. With
        // scroll 30,30, hex 35,36 becomes hexToPixel(5,6), and half a tile is added to hit the
        // centre.
        Point p = map.hexToPixel(x - map.getScroll().x, y - map.getScroll().y);
        int half = (Integer) field(map, "tileSize") / 2;
        final MouseEvent event = new MouseEvent(map, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), button,
                p.x + half, p.y + half, 1, false, button == InputEvent.BUTTON3_DOWN_MASK ? 3 : 1);
        onEdt(() -> map.dispatchEvent(event));
    }

    static void clickRow(final JList list, int row) throws Exception {
        // A press, a release and a click are sent in turn, 5,3 pixels inside the row's corner, as
        // a real click on the list would produce.
        Point p = list.indexToLocation(row);
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
            final MouseEvent event = new MouseEvent(list, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                    p.x + 5, p.y + 3, 1, false, MouseEvent.BUTTON1);
            onEdt(() -> list.dispatchEvent(event));
        }
    }

    /**
     * Tries up to 100 times, 100 ms apart, and then fails naming what it waited for.
     */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out: " + what);
    }

    /**
     * Formats a route as "[x,y, x,y]"; for example, 36,36 then 37,36 gives "[36,36, 37,36]".
     */
    static String hexes(Vector<?> route) {
        StringBuilder text = new StringBuilder();
        for (Object hex : route) {
            text.append(text.length() == 0 ? "" : ", ").append(((Hex) hex).getX()).append(',').append(((Hex) hex).getY());
        }
        return "[" + text + "]";
    }

    /**
     * Each target is written as x,y, then "x", then the count: one double shot at 37,37 gives
     * "[37,37x2]".
     */
    static String targets(Titan titan) {
        StringBuilder text = new StringBuilder();
        for (Object target : titan.getTargets()) {
            HexCounter counter = (HexCounter) target;
            text.append(text.length() == 0 ? "" : ", ").append(counter.getLocation().getX()).append(',')
                    .append(counter.getLocation().getY()).append('x').append(counter.getCount());
        }
        return "[" + text + "]";
    }

    /**
     * Joins the list model's entries in model order, in the same format as hexes.
     */
    static String list(JList list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            text.append(i == 0 ? "" : ", ").append(list.getModel().getElementAt(i));
        }
        return "[" + text + "]";
    }
}
