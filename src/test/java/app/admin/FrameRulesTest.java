/*
 * Checks that the main window refuses orders that break the game rules, and that resuming from
 * stored orders refuses missing, outdated or foreign orders. Each refusal is checked by the exact
 * text it leaves on the status line. The tests drive a real client through FrameTest's helpers:
 * loaded and read to bring in a report, clickHex and key to give orders, and waitUntil for work
 * that ends later. Menu commands go through FrameHarness. Disposing every window after each test
 * stops one test's windows from lingering into the next.
 */
package app.admin;

import static app.admin.FrameHarness.click;
import static app.admin.FrameHarness.item;
import static app.admin.FrameHarness.status;
import static app.admin.FrameTest.clickHex;
import static app.admin.FrameTest.key;
import static app.admin.FrameTest.loaded;
import static app.admin.FrameTest.read;
import static app.admin.FrameTest.titan;
import static app.admin.FrameTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.registry.ReportBuilder;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Test;

/** The rules the main window's orders and resume rest on, with the status texts they give. */
public class FrameRulesTest {

    /**
     * clickHex passes this mask through and reports it as button 1, because only the BUTTON3 mask
     * is mapped to button 3.
     */
    private static final int LEFT = InputEvent.BUTTON1_DOWN_MASK;

    @After
    public void tearDown() throws Exception {
        FrameHarness.disposeAll();
    }

    @Test
    public void movesAndSpawnsOutsideTheRulesAreRefused() throws Exception {
        // Reads the default report with its own password, so the frame takes orders for the next
        // turn.
        TartarusFrame frame = loaded(new ReportBuilder());
        // Sets Cronus's allocation at index 1 before moving; the refusal below names 3 as the most
        // it may move.
        titan(frame, "Cronus").setPowerAlloc(1, 7);
        // The first click selects Cronus at 35,36. The second asks for a move nine hexes along and
        // is refused as too far.
        clickHex(frame, 35, 36, LEFT);
        clickHex(frame, 44, 36, LEFT);
        assertEquals("Illegal move - way too far,  max allowed is 3", status(frame));
        clickHex(frame, 30, 36, LEFT);
        assertEquals("Titans cannot move into Chaos seas", status(frame));
        // S is sent pressed and then released as separate events, so the spawn click falls while
        // the key is held. 37,36 is two hexes from Cronus, so no escort unit is added.
        key(frame, KeyEvent.KEY_PRESSED, KeyEvent.VK_S);
        clickHex(frame, 37, 36, LEFT);
        key(frame, KeyEvent.KEY_RELEASED, KeyEvent.VK_S);
        assertEquals("You may only spawn into an adjacent hex", status(frame));
        assertEquals(0, titan(frame, "Cronus").getEscortUnits().size());

        // 37,37 holds Typhon, a Red Moon titan, so a move order for it is refused.
        clickHex(frame, 37, 37, LEFT);
        clickHex(frame, 36, 37, LEFT);
        assertEquals("You can only give orders to your own titans", status(frame));
        // Once in playback, even the player's own Cronus takes no orders.
        click(item(frame, "Mode|Play back last go"));
        clickHex(frame, 35, 36, LEFT);
        clickHex(frame, 36, 37, LEFT);
        assertEquals("You are currently viewing last turns results", status(frame));
    }

    @Test
    public void continueRefusesMissingOutdatedAndForeignOrders() throws Exception {
        // launch deletes the working files, so Continue finds nothing to resume.
        final TartarusFrame frame = FrameHarness.launch();
        click(item(frame, "File|Continue from last close down"));
        // The result arrives later, so the status is polled: up to 100 times, 100 ms apart.
        waitUntil("no files", () -> status(frame).startsWith("FAILED"));
        assertEquals("FAILED - sorry you will have get the report again", status(frame));

        // Reading go 7 and storing writes orders for turn 7 into the working files.
        read(frame, new ReportBuilder(), "secret");
        click(item(frame, "File|Store orders to continue later"));
        // A report for go 8 makes the stored turn-7 orders out of date.
        ReportBuilder next = new ReportBuilder();
        next.goNumber = 8;
        resumeOver(frame, next);
        assertEquals("FAILED - the orders found were for an old turn", status(frame));

        // Here the report's player is Red Moon, while the stored orders belong to Iron Host, the
        // default report's clan.
        ReportBuilder rival = new ReportBuilder();
        rival.clan = "Red Moon";
        rival.rival = "Iron Host";
        resumeOver(frame, rival);
        assertEquals("FAILED - the orders found were for clan Iron Host", status(frame));
    }

    /** Makes the report the last one read, clears, and continues from the stored orders. */
    private static void resumeOver(final TartarusFrame frame, ReportBuilder report) throws Exception {
        // Reads the report so it becomes the last one kept, then clears so that everything shown
        // afterwards comes from Continue alone.
        click(item(frame, "File|Clear/restart"));
        read(frame, report, report.password);
        click(item(frame, "File|Clear/restart"));
        click(item(frame, "File|Continue from last close down"));
        waitUntil("resume", () -> status(frame).startsWith("FAILED"));
        // The report still loads even though its orders are refused: for goNumber 8 the title ends
        // in "(9)".
        assertTrue(frame.getTitle().endsWith("(" + (report.goNumber + 1) + ")"));
    }
}
