/*
 * Tests the orders data in three ways: stored from the frame, copied out as a join request, and
 * written and read at byte level. The frame tests drive menus through FrameHarness, then parse the
 * output with OrderFileReader. Store writes lastorder.txt in the working directory, which a fresh
 * frame's Continue then loads. The byte tests build records in memory through bytes and record and
 * parse them through read and expectBadData. They check the password scramble, the length checks
 * on read and reading from a stream that returns one byte at a time.
 */
package app.admin;

import static app.admin.FrameHarness.button;
import static app.admin.FrameHarness.click;
import static app.admin.FrameHarness.clickLater;
import static app.admin.FrameHarness.field;
import static app.admin.FrameHarness.item;
import static app.admin.FrameHarness.onEdt;
import static app.admin.FrameHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.orders.UnitOrder;
import app.util.ScrambledStringDecoder;
import game.registry.Region;
import game.registry.ReportBuilder;
import game.titan.Titan;
import game.titan.TitanDesign;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

public class OrdersFileTest {

    @After
    public void tearDown() throws Exception {
        FrameHarness.disposeAll();
    }

    @Test
    public void storedOrdersReadBackAndResume() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        // The report is pasted with password "secret", which both player records must carry below.
        FrameHarness.pasteReport(frame, new ReportBuilder().text(), "secret");
        final JList titans = (JList) field(frame, "titanList");
        onEdt(new Runnable() {
            public void run() {
                // Selecting the first titan makes it the selectedTitan that Rename Titan acts on.
                titans.setSelectedIndex(0);
            }
        });
        // Kept so its structure id can find the same titan again in the resumed frame.
        Titan renamed = (Titan) field(frame, "selectedTitan");
        clickLater(item(frame, "Orders|Rename Titan"));
        final RenameTitanDialog rename = waitFor(RenameTitanDialog.class);
        onEdt(new Runnable() {
            public void run() {
                // The new name shows up later as the titan's orders text.
                FrameHarness.component(rename, JTextField.class, null).setText("Hyperion");
            }
        });
        click(button(rename, "OK"));
        click(item(frame, "File|Store orders to continue later"));

        // Relative path: the file lands in the working directory the tests run in.
        DataInputStream in = new DataInputStream(new FileInputStream("lastorder.txt"));
        OrderFileReader orders = new OrderFileReader(in);
        in.close();
        assertFalse(orders.isJoinRequest());
        assertEquals(7, orders.getGoNumber());
        // The report record and the pending record must both hold the same player details.
        for (AdminOrder record : new AdminOrder[] {orders.getReportOrders(), orders.getPendingOrders()}) {
            assertEquals("Test Player", record.getName());
            assertEquals("player@games.example", record.getEmail());
            assertEquals("secret", record.getPassword());
            assertEquals(42, record.getPlayerId());
            assertEquals("Iron Host", record.getClanName());
        }
        // one unit order per titan still standing: the destroyed one is neither written nor counted
        Region own = (Region) field(frame, "playerRegion");
        assertEquals(3, own.pieceCount());
        assertEquals(2, orders.getOrderList().size());
        for (Object o : orders.getOrderList()) {
            UnitOrder read = (UnitOrder) o;
            Titan titan = own.getPieceById(read.getUnitId());
            assertFalse(titan.isDestroyed());
            // Each stored order must match, byte for byte, a freshly written UnitOrder for the
            // same titan.
            assertArrayEquals(bytes(new UnitOrder(titan)), bytes(read));
        }

        // continue from last close down in a new client restores the order
        FrameHarness.disposeAll();
        // A new frame started after the old ones are disposed has only the stored file to resume
        // from.
        TartarusFrame again = FrameHarness.start();
        click(item(again, "File|Continue from last close down"));
        String restored = null;
        // Resuming loads in the background: playerRegion stays null until then, so this polls up
        // to 50 times 100 ms apart.
        for (int i = 0; i < 50 && !"Hyperion".equals(restored); i++) {
            Thread.sleep(100);
            Region resumed = (Region) field(again, "playerRegion");
            restored = resumed == null ? null : resumed.getPieceById(renamed.getStructure()).getOrders();
        }
        assertEquals("Hyperion", restored);
    }

    @Test
    public void joinRequestHoldsOnlyTheNewPlayerRecord() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        clickLater(item(frame, "Player|Join the game"));
        final JoinGameDialog join = waitFor(JoinGameDialog.class);
        final String[][] typed = {{"nameField", "Newcomer"}, {"emailField", "new@games.example"},
                {"passwordField", "pw1"}, {"clanNameField", "Dawn"}};
        onEdt(new Runnable() {
            public void run() {
                try {
                    for (String[] t : typed) {
                        ((JTextField) field(join, t[0])).setText(t[1]);
                    }
                } catch (Exception e) {
                    // field throws checked exceptions, which Runnable.run cannot declare.
                    throw new RuntimeException(e);
                }
            }
        });
        click(button(join, "OK"));
        // Copy out shows the encoded orders as text in a dialog; that text is parsed back as
        // bytes.
        clickLater(item(frame, "File|Copy out this goes orders"));
        PasteDialog copy = waitFor(PasteDialog.class);
        String text = FrameHarness.component(copy, JTextArea.class, null).getText();

        OrderFileReader orders = new OrderFileReader(new DataInputStream(new ByteArrayInputStream(text.getBytes())));
        assertTrue(orders.isJoinRequest());
        // A join request has no report record and no unit orders, only a pending record flagged as
        // a new player.
        assertNull(orders.getReportOrders());
        assertEquals(0, orders.getOrderList().size());
        AdminOrder record = orders.getPendingOrders();
        assertTrue(record.isNewPlayer());
        assertEquals("Newcomer", record.getName());
        assertEquals("pw1", record.getPassword());
        assertEquals("Dawn", record.getClanName());
    }

    @Test
    public void playerRecordScramblesPasswordAndChecksLengths() throws Exception {
        // the password goes out scrambled and comes back plain; the scramble is its own inverse
        byte[] written = record("secret", "Test Player");
        // The written bytes must hold the scrambled form from encodePassword and never the plain
        // password.
        assertFalse(new String(written).contains("secret"));
        String scrambled = AdminOrder.encodePassword("secret");
        assertNotEquals("secret", scrambled);
        assertTrue(new String(written).contains(scrambled));
        assertEquals("secret", new ScrambledStringDecoder(scrambled).getResult());
        assertEquals("secret", read(written).getPassword());
        // An empty password reads back as empty.
        assertEquals("", read(record("", "Test Player")).getPassword());

        // lengths over the caps are refused when read back
        expectBadData(record("p", "n".repeat(101)));
        // A 101-char name and a 21-char password are each written without complaint but refused on
        // reading.
        expectBadData(record("a-password-of-21-char", "Test Player"));
        Titan titan = new Titan("Iron Host", new TitanDesign("Rhea", 11, 6, 11, 3, 11, 4, 11, 2, 12, 2, 0));
        // The orders text is what the unit order writes, so 101 chars of it trip the length check
        // on reading.
        titan.setOrders("n".repeat(101));
        try {
            new UnitOrder().readFrom("Iron Host", new DataInputStream(new ByteArrayInputStream(bytes(new UnitOrder(titan)))));
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("bad length on titan name [101]"));
        }
    }

    @Test
    public void playerRecordReadsFromAStreamThatHandsItOverInPieces() throws Exception {
        // as a network stream may: each read gives at most one byte
        AdminOrder order = new AdminOrder();
        // Each bulk read is capped at one byte, so the record parses only if readFrom keeps
        // reading until every field is filled.
        order.readFrom(new DataInputStream(new FilterInputStream(new ByteArrayInputStream(record("secret", "Test Player"))) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        }));
        assertEquals("Test Player", order.getName());
        assertEquals("secret", order.getPassword());
        assertEquals(42, order.getPlayerId());
        assertEquals("Iron Host", order.getClanName());
    }

    private static byte[] bytes(UnitOrder order) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        order.writeTo(new DataOutputStream(out));
        return out.toByteArray();
    }

    /**
     * Builds a player record with the given name and password, player id 42 and clan "Iron Host".
     */
    private static byte[] record(String password, String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new AdminOrder(name, "a@b", "", password, 42, "Iron Host", true, false, 0, 0, 0).writeTo(new DataOutputStream(out));
        return out.toByteArray();
    }

    private static AdminOrder read(byte[] data) throws IOException {
        AdminOrder order = new AdminOrder();
        order.readFrom(new DataInputStream(new ByteArrayInputStream(data)));
        return order;
    }

    private static void expectBadData(byte[] data) {
        try {
            read(data);
            fail();
        } catch (IOException e) {
            // The message is also the assertion text, so a wrong message shows up in the failure.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Bad data in Admin Order"));
        }
    }
}
