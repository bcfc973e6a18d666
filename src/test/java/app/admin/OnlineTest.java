/*
 * Tests fetching the go report and sending orders on-line by driving the client's Swing menus
 * against a separate Java server process on port 8080. That server serves a temporary root seeded
 * with one sample report. Before each test a fresh server is started, and after it the server is
 * killed and all frames are disposed; the server handle and root folder are the state the tests
 * share. logOn opens and fills the logon dialog; loaded and failed then wait for either the loaded
 * title or the failure box. Orders the server stores are read back from root/orders with
 * OrderFileReader.
 */
package app.admin;

import static app.admin.FrameHarness.button;
import static app.admin.FrameHarness.click;
import static app.admin.FrameHarness.clickLater;
import static app.admin.FrameHarness.field;
import static app.admin.FrameHarness.item;
import static app.admin.FrameHarness.status;
import static app.admin.FrameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Getting the report and sending orders on-line, against the game server stand-in
 * (stubs/gameserver, beside the hosts file surefire names) serving a copy of its sample root.
 */
public class OnlineTest {

    /**
     * A new folder per test, deleted afterwards, so each server run sees only the copied report
     * and never an orders folder left by an earlier test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Destroyed in tearDown; one test destroys it early to cover the case of no server at all.
     */
    private Process server;
    private File root;

    @Before
    public void startServer() throws Exception {
        // The server sources are found beside the file named by the jdk.net.hosts.file property,
        // so the tests fail at once if that property is not set.
        Path stubs = new File(System.getProperty("jdk.net.hosts.file")).toPath().getParent();
        root = tmp.getRoot();
        Path sample = stubs.resolve("root/game_3/results/42_1NLZNa.txt");
        Files.createDirectories(root.toPath().resolve("game_3/results"));
        Files.copy(sample, root.toPath().resolve("game_3/results/42_1NLZNa.txt"));
        // Runs the server source with the same JVM as the tests, passing the root and port;
        // inheritIO puts the server's output in the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                stubs.resolve("GameServer.java").toString(), root.getPath(), "8080").inheritIO().start();
        // Retries the connection until it succeeds: at i = 201 the last error is rethrown, so
        // there are 202 tries 100 ms apart, about 20 s in all.
        for (int i = 0; ; i++) {
            // The socket only probes that the port accepts; it is closed straight away.
            try (Socket s = new Socket("127.0.0.1", 8080)) {
                return;
            } catch (IOException e) {
                if (i > 200) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        server.destroy();
        // Waiting for the exit before the next test means its server, or a test's own
        // ServerSocket, finds port 8080 free.
        server.waitFor();
        FrameHarness.disposeAll();
    }

    /** File > Get go report on-line, with the logon dialog filled in and sent. */
    private static void logOn(TartarusFrame frame, String id, String pwd, boolean remember)
            throws Exception {
        // The item opens the logon dialog, so it is clicked with clickLater and the dialog is then
        // looked up with waitFor.
        clickLater(item(frame, "File|Get go report on-line"));
        final LogonDialog logon = waitFor(LogonDialog.class);
        final JTextField idField = (JTextField) field(logon, "playerIdField");
        final JTextField pwdField = (JTextField) field(logon, "passwordField");
        // Swing text fields are set on the event dispatch thread.
        FrameHarness.onEdt(() -> {
            idField.setText(id);
            pwdField.setText(pwd);
        });
        if (remember) {
            click(button(logon, "Remember password"));
        }
        click(button(logon, "Go get results"));
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 s), then checks once more, so a condition that
     * turns true late still passes and one still false fails with "timed out".
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.call());
    }

    private static void loaded(TartarusFrame frame) throws Exception {
        // Loading is done once the title shows order entry for turn 8; the clan name field is then
        // "Iron Host".
        await(() -> frame.getTitle().contains("Enter orders for next turn (8)"));
        assertEquals("Iron Host", field(frame, "clanName"));
    }

    /** The failure message box is up with this title; OK closes it. */
    private static void failed(String title) throws Exception {
        // Closing the box with OK lets the next logOn start with no dialog in the way.
        InfoDialog info = waitFor(InfoDialog.class);
        assertEquals(title, info.getTitle());
        click(button(info, "OK"));
    }

    @Test
    public void getReportLoadsItAndRemembersTheLogon() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        logOn(frame, "42", "secret", true);
        loaded(frame);
        // The remembered logon must be saved by the time Exit is handled, because a new frame
        // reads it back below.
        assertEquals(0, FrameHarness.runTrappingExit(() -> item(frame, "File|Exit").doClick(0)));
        TartarusFrame again = FrameHarness.start();
        clickLater(item(again, "File|Get go report on-line"));
        LogonDialog logon = waitFor(LogonDialog.class);
        assertEquals("42", ((JTextField) field(logon, "playerIdField")).getText());
        assertEquals("secret", ((JTextField) field(logon, "passwordField")).getText());
        assertTrue(((JCheckBox) field(logon, "rememberPassword")).isSelected());
        click(button(logon, "Cancel"));
    }

    @Test
    public void wrongLogonNoServerOrACutReportEndInTheFailureMessage() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        // A wrong password, an unknown player id and, after the kill below, no server at all must
        // each give the same failure title.
        logOn(frame, "42", "wrong", false);
        failed("Failed to get results");
        logOn(frame, "7", "secret", false);
        failed("Failed to get results");
        // Killing the server also frees port 8080 for the hand-made ServerSocket used below.
        server.destroy();
        server.waitFor();
        logOn(frame, "42", "secret", false);
        failed("Failed to get results");
        // a server whose link drops half way through the report, chunked or of announced length
        byte[] report = Files.readAllBytes(root.toPath().resolve("game_3/results/42_1NLZNa.txt"));
        // Two heads: one chunk announcing the whole report length in hex, or a Content-Length of
        // the whole length. Only half is sent either way, so a 1000-byte report announces 3e8 or
        // 1000 and sends 500.
        for (String head : new String[] {"Transfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(report.length) + "\r\n",
                "Content-Length: " + report.length + "\r\n\r\n"}) {
            // Closed after each round so the next head can bind 8080 again.
            try (ServerSocket cut = new ServerSocket(8080, 1, InetAddress.getLoopbackAddress())) {
                // Serves one connection: it skips request lines up to the blank one, writes the
                // status, head and half the report, then closing the socket drops the link.
                new Thread(() -> {
                    try (Socket s = cut.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        while (!request.readLine().isEmpty()) {
                        }
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + head).getBytes());
                        s.getOutputStream().write(report, 0, report.length / 2);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }).start();
                logOn(frame, "42", "secret", false);
                failed("Failed to get results");
            }
        }
        // After all these failures the status bar shows the off-line message and no clan was
        // loaded.
        assertEquals("Failed, you must be on-line.", status(frame));
        assertNull(field(frame, "clanName"));
    }

    @Test
    public void sendOrdersStoresThemOnTheServer() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        logOn(frame, "42", "secret", false);
        loaded(frame);
        clickLater(item(frame, "Player|Set slide order"));
        // Set Order is pressed without changes, so the slide duration 30 and turns 2 read back
        // below are the values the dialog held.
        click(button(waitFor(SlideOrderDialog.class), "Set Order"));
        click(item(frame, "File|Send go orders on-line"));
        await(() -> status(frame).equals("Sent orders to game server."));
        // One send must leave exactly one file in the server's orders folder.
        File[] stored = new File(root, "orders").listFiles();
        assertEquals(1, stored.length);
        OrderFileReader orders = new OrderFileReader(new DataInputStream(new FileInputStream(stored[0])));
        assertFalse(orders.isJoinRequest());
        assertEquals(7, orders.getGoNumber());
        assertEquals("Iron Host", orders.getReportOrders().getClanName());
        assertEquals(30, orders.getPendingOrders().getSlideDuration());
        assertEquals(2, orders.getPendingOrders().getTurnsTilSlide());
        assertEquals(2, orders.getOrderList().size());
        // a char above 255 has no Latin-1 byte and goes as '?'
        assertEquals("orders=%3F", CommsMonitorDialog.buildQuery(new String[][] {{"orders", "\u20ac"}}));
    }

    @Test
    public void refusedOrdersEndInTheFailureMessage() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        logOn(frame, "42", "secret", false);
        loaded(frame);
        // a file where the orders folder belongs: the stand-in cannot store them and answers 500
        assertTrue(new File(root, "orders").createNewFile());
        click(item(frame, "File|Send go orders on-line"));
        // This failure title ends with a newline, unlike the fetch failure.
        failed("Failed to send the orders to the game server\n");
        assertEquals("Failed, you must be on-line.", status(frame));
    }

    @Test
    public void cancelStopsTheTransfer() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        logOn(frame, "42", "secret", false);
        CommsMonitorDialog comms = waitFor(CommsMonitorDialog.class);
        // Cancel is pressed while the transfer is running, before any report loads.
        click(button(comms, "Cancel"));
        // The 1.5 s pause lets the cancelled transfer wind down before checking that the dialog
        // closed and nothing loaded.
        Thread.sleep(1500);
        assertFalse(comms.isShowing());
        assertNull(field(frame, "clanName"));
        logOn(frame, "42", "secret", false);
        loaded(frame);
        click(item(frame, "File|Send go orders on-line"));
        click(button(waitFor(CommsMonitorDialog.class), "Cancel"));
        Thread.sleep(1500);
        assertEquals("", status(frame));
        // The folder is absent at the start of each test, so its absence here means the cancelled
        // send stored nothing.
        assertFalse(new File(root, "orders").exists());
    }
}
