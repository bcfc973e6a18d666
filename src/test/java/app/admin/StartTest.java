/*
 * Checks what the admin frame offers at start-up and how the applet brings up its game window. The
 * first test launches the frame through the harness and confirms that no map is set yet. It then
 * checks which menu items are enabled before any report is loaded, shows the demo, and checks that
 * the menus change. The second test hosts the applet in a plain JFrame, with proxy stub and
 * context objects, and waits for the applet to build its hidden game frame. It then shows that
 * frame with a mouse press and checks its File menu, and that asking for a report on-line requests
 * a document and opens the paste dialog.
 */
package app.admin;

import static app.admin.FrameHarness.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralmeria.titans.Tartarus;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Test;

public class StartTest {

    @After
    public void tearDown() throws Exception {
        // Disposes every window the harness opened, so frames and dialogs from one test do not
        // stay open into the next.
        FrameHarness.disposeAll();
    }

    @Test
    public void startOffersOnlyTheCommandsWithoutAReport() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        assertTrue(frame.isShowing());
        // the welcome screen and "NO DATA" are drawn while no map is set
        assertNull(FrameHarness.field(FrameHarness.field(frame, "hexMap"), "map"));
        assertNull(FrameHarness.field(FrameHarness.field(frame, "mapView"), "map"));
        // Each entry is a "Menu|Item" path, and each of these must be usable with no report
        // loaded; passing the path as the message makes a failure name the item.
        for (String on : new String[] {"File|Show Demo", "File|Clear/restart", "File|Paste in last goes report",
                "File|Get go report on-line", "File|Read go report from text file", "Player|Join the game",
                "File|Continue from last close down", "File|Exit", "Help|Help About"}) {
            assertTrue(on, item(frame, on).isEnabled());
        }
        // These commands need orders, a report or a map, so all of them must start disabled.
        for (String off : new String[] {"File|Copy out this goes orders", "File|Send go orders on-line",
                "File|Store orders to continue later", "File|Save go orders to text file",
                "Alliance|Import Tactical Info File", "Alliance|Export Tactical Info File", "Mode|Play back last go",
                "Orders|Move orders", "FarMail|Folders", "View|Show bio mass", "MapMarks|Edit Map Marks",
                "Orders|Show Clan Scan", "Orders|Show Clan Weapon Ranges"}) {
            assertFalse(off, item(frame, off).isEnabled());
        }
        // Once the demo is loaded, Show Demo turns itself off and move orders become available.
        FrameHarness.click(item(frame, "File|Show Demo"));
        assertFalse(item(frame, "File|Show Demo").isEnabled());
        assertTrue(item(frame, "Orders|Move orders").isEnabled());
        // Sums the entries of the clan list and the titan list and subtracts one; with the demo
        // loaded this must come to 6.
        assertEquals(6, TartarusFrame.getClanList(frame).getModel().getSize()
                + ((javax.swing.JList) FrameHarness.field(frame, "titanList")).getModel().getSize() - 1);
    }

    @Test
    public void appletShowsTheGameWindowOnAClickAndGetsReportsByPaste() throws Exception {
        // Collects each showDocument request as its first and second arguments joined by a space,
        // so the last assertion can check what the applet asked the browser to open.
        final List<String> documents = new ArrayList<String>();
        // The context answers every call with null and only records showDocument.
        final AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showDocument")) {
                        documents.add(args[0] + " " + args[1]);
                    }
                    return null;
                });
        final Tartarus applet = new Tartarus();
        // The stub hands out the context above, answers true to boolean methods such as isActive,
        // and returns null for everything else.
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class}, (proxy, method, args) ->
                        method.getName().equals("getAppletContext") ? context
                                : method.getReturnType() == boolean.class ? Boolean.TRUE : null));
        // Builds the host window and runs init and start on the event thread, as a browser would
        // do before any user input.
        FrameHarness.onEdt(() -> {
            JFrame host = new JFrame("host");
            host.add(applet);
            host.setSize(400, 300);
            host.setVisible(true);
            applet.init();
            applet.start();
        });
        // The applet sets its game field some time after start, so the test polls until the field
        // is no longer null.
        FrameTest.waitUntil("game built", () -> FrameHarness.field(applet, "game") != null);
        final TartarusFrame game = (TartarusFrame) FrameHarness.field(applet, "game");
        // The game frame exists but stays hidden until the user clicks the applet.
        assertFalse(game.isVisible());
        // A left-button press at (20, 20), inside the applet's area, must make the game frame
        // visible.
        FrameHarness.onEdt(() -> applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 20, 20, 1, false, MouseEvent.BUTTON1)));
        assertTrue(game.isVisible());

        // Keeps only the menu items, so separators and other components in the File menu are left
        // out of the list.
        List<String> fileItems = new ArrayList<String>();
        for (Component c : game.getJMenuBar().getMenu(0).getMenuComponents()) {
            if (c instanceof JMenuItem) {
                fileItems.add(((JMenuItem) c).getText());
            }
        }
        // The applet's File menu is shorter than the standalone one: it has no items for text
        // files, stored orders or continuing from the last close down.
        assertEquals("[Show Demo, Clear/restart, Paste in last goes report, Copy out this goes orders, "
                + "Get go report on-line, Send go orders on-line, Exit]", fileItems.toString());
        assertEquals("Player", game.getJMenuBar().getMenu(1).getText());
        // Clicks without waiting, so this thread can go on to wait for the paste dialog that the
        // item opens.
        FrameHarness.clickLater(item(game, "File|Get go report on-line"));
        FrameHarness.waitFor(PasteDialog.class);
        // Exactly one document was requested, given as its address followed by the target window
        // name.
        assertEquals("[http://games-host.example:8080/play/ tart_interactive]", documents.toString());
    }
}
