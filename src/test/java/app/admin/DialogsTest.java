/*
 * Drives the admin client's main window through its menus and dialogs. Each test checks what a
 * dialog leaves behind: the status line, frame fields read by name, and the orders read back
 * through Copy out. Most tests start from loaded(), which pastes a report from ReportBuilder,
 * answers the password "secret" and polls until clanName reads "Iron Host"; the rest launch an
 * empty frame. Clicks that open a dialog go through clickLater, and waitFor then fetches the
 * dialog by class. Text is set on the event thread with onEdt, and idle is called wherever the
 * next assertion reads what a step changed.
 */
package app.admin;

import static app.admin.FrameHarness.button;
import static app.admin.FrameHarness.click;
import static app.admin.FrameHarness.clickLater;
import static app.admin.FrameHarness.component;
import static app.admin.FrameHarness.field;
import static app.admin.FrameHarness.idle;
import static app.admin.FrameHarness.item;
import static app.admin.FrameHarness.onEdt;
import static app.admin.FrameHarness.status;
import static app.admin.FrameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.orders.UnitOrder;
import com.ralmeria.titans.Tartarus;
import game.registry.ReportBuilder;
import game.titan.Titan;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The main window's dialogs, one test per job through the frame GameLauncher builds, then their checks. */
public class DialogsTest {

    /**
     * Runs after every test, failed ones included, so the harness disposes its windows before the
     * next test launches a frame and looks dialogs up by class.
     */
    @After
    public void tearDown() throws Exception {
        FrameHarness.disposeAll();
    }

    @Test
    public void helpAboutShowsTheClientTextAndOkOrTheCloseBoxHidesIt() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        // Opening clicks use clickLater, with waitFor fetching the dialog; plain click is kept for
        // clicks whose effects are asserted right after.
        clickLater(item(frame, "Help|Help About"));
        AboutDialog about = waitFor(AboutDialog.class);
        // Both sides are trimmed because text() ends every label with a newline.
        assertEquals(new Tartarus().getAppletInfo().trim(), text(about).trim());
        click(button(about, "OK"));
        assertFalse(about.isShowing());
        clickLater(item(frame, "Help|Help About"));
        // The second opening is closed through the window-closing event instead of OK.
        closeBox(waitFor(AboutDialog.class));
        assertFalse(about.isShowing());
    }

    @Test
    public void pastedReportAsksThePasswordUntilItMatches() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        String report = new ReportBuilder().text();
        // With the "---TITANS---" marker removed, the text cannot be read, and no password dialog
        // is counted as showing.
        paste(frame, report.replace("---TITANS---", ""));
        assertEquals("Could not read data within text.", status(frame));
        assertEquals(0, showing(PasswordDialog.class));

        paste(frame, report);
        // A wrong answer keeps the dialog open with its field emptied and the status asking again;
        // the report's password is "secret", the same as in loaded().
        PasswordDialog dialog = password("wrong");
        assertEquals("BAD PASSWORD, TRY AGAIN", status(frame));
        assertTrue(dialog.isShowing());
        assertEquals("", new String(component(dialog, JPasswordField.class, null).getPassword()));
        password("secret");
        // The load after the right password is polled for rather than assumed done once the click
        // returns.
        awaitLoaded(frame);
        assertFalse(dialog.isShowing());
        // The title shows turn 8, one past the go number 7 that Copy out reads back in the next
        // test.
        assertTrue(frame.getTitle().contains("Enter orders for next turn (8)"));
        assertEquals(2, ((JList) field(frame, "titanList")).getModel().getSize());
    }

    @Test
    public void copyOutShowsTheOrdersReadOnlyAndTheyReadBack() throws Exception {
        TartarusFrame frame = loaded();
        clickLater(item(frame, "File|Copy out this goes orders"));
        PasteDialog copy = waitFor(PasteDialog.class);
        JTextArea area = component(copy, JTextArea.class, null);
        assertEquals("Copy out orders", copy.getTitle());
        assertFalse(area.isEditable());
        // The whole text comes preselected, so the selection equals the full text.
        assertEquals(area.getText(), area.getSelectedText());
        // Copy out reuses the paste dialog class, with Cancel hidden and the area read-only.
        assertFalse(button(copy, "Cancel").isVisible());
        OrderFileReader orders = read(area.getText());
        click(button(copy, "OK"));
        assertFalse(copy.isShowing());

        // These values come from the built report: not a join, go 7, clan Iron Host, password
        // secret and one unit order per titan in the list.
        assertFalse(orders.isJoinRequest());
        assertEquals(7, orders.getGoNumber());
        assertEquals("Iron Host", orders.getReportOrders().getClanName());
        assertEquals("secret", orders.getPendingOrders().getPassword());
        assertEquals(2, orders.getOrderList().size());
    }

    @Test
    public void joinTheGameRefusesAnIncompleteFormAndCancelClears() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        // a field holding only spaces counts as empty
        JoinGameDialog join = openJoin(frame);
        set(join, "nameField", "Newcomer");
        set(join, "emailField", "  ");
        set(join, "passwordField", "pw1");
        set(join, "clanNameField", "Dawn");
        // A blank email makes OK close the form and report "Cancelled new player" instead of
        // keeping it open, and Copy out stays disabled while no orders exist.
        click(button(join, "OK"));
        assertFalse(join.isShowing());
        assertEquals("Cancelled new player", status(frame));
        assertFalse(item(frame, "File|Copy out this goes orders").isEnabled());

        join = openJoin(frame);
        set(join, "nameField", "Newcomer");
        set(join, "emailField", "new@games.example");
        set(join, "passwordField", "pw1");
        set(join, "clanNameField", "Dawn");
        set(join, "clanMessageField", "Hello");
        // The first combo box in the dialog picks the game; index 1 leaves gameId 2 on the frame.
        JComboBox game = component(join, JComboBox.class, null);
        onEdt(() -> game.setSelectedIndex(1));
        click(button(join, "OK"));
        assertEquals("Save orders and then e-mail them", status(frame));
        assertEquals(2, field(frame, "gameId"));
        // After an accepted join, Copy out works with no report loaded and carries a join request
        // with the new clan name.
        OrderFileReader orders = copyOut(frame);
        assertTrue(orders.isJoinRequest());
        assertEquals("Dawn", orders.getPendingOrders().getClanName());

        // Reopening shows the values kept from the accepted join; Cancel then empties every field,
        // checked here on the name and the clan message.
        join = openJoin(frame);
        assertEquals("Newcomer", ((JTextField) field(join, "nameField")).getText());
        click(button(join, "Cancel"));
        assertFalse(join.isShowing());
        assertEquals("", ((JTextField) field(join, "nameField")).getText());
        assertEquals("", ((JTextField) field(join, "clanMessageField")).getText());
        closeBox(openJoin(frame));
        assertFalse(join.isShowing());
    }

    @Test
    public void playerDialogsChangeThePendingRecordAndTheNextOrdersCarryIt() throws Exception {
        TartarusFrame frame = loaded();
        // Set Order with the dialog's defaults, 2 turns until the slide and 30 turns long, the
        // numbers read back from pending below.
        clickLater(item(frame, "Player|Set slide order"));
        click(button(waitFor(SlideOrderDialog.class), "Set Order"));
        assertEquals("Slide in 2 turns, for 30 turns has been set", status(frame));

        clickLater(item(frame, "Player|Update your details"));
        PlayerDetailsDialog details = waitFor(PlayerDetailsDialog.class);
        set(details, "nameField", "New Name");
        // This toggles email off while HTML stays on, which pending reads back as isMail false and
        // isHtml true.
        click((JCheckBox) field(details, "emailCheckBox"));
        click(button(details, "OK"));
        assertEquals("New details will be saved with orders", status(frame));

        click(item(frame, "Player|Restart the game"));
        click(button(waitFor(RestartConfirmDialog.class), "Yes"));
        // The restart order shows in the window title rather than in the status line.
        assertTrue(frame.getTitle().contains("restart order issued"));

        // A single copy-out checks the effects of all three dialogs together in the pending admin
        // order.
        AdminOrder pending = copyOut(frame).getPendingOrders();
        assertEquals(30, pending.getSlideDuration());
        assertEquals(2, pending.getTurnsTilSlide());
        assertEquals("New Name", pending.getName());
        assertFalse(pending.isMail());
        assertTrue(pending.isHtml());
        assertTrue(pending.isRestart());

        // closing the restart and slide dialogs cancels their orders; closing the details keeps them
        click(item(frame, "Player|Restart the game"));
        closeBox(waitFor(RestartConfirmDialog.class));
        clickLater(item(frame, "Player|Set slide order"));
        closeBox(waitFor(SlideOrderDialog.class));
        assertEquals("Slide order cancelled", status(frame));
        clickLater(item(frame, "Player|Update your details"));
        set(details, "nameField", "Other");
        closeBox(waitFor(PlayerDetailsDialog.class));
        pending = copyOut(frame).getPendingOrders();
        // A cancelled slide reads back as a duration of 0.
        assertEquals(0, pending.getSlideDuration());
        assertFalse(pending.isRestart());
        assertEquals("New Name", pending.getName());

        // a load with no player blanks the clan message with the other fields
        SwingUtilities.invokeLater(() -> details.loadPlayer(null));
        waitFor(PlayerDetailsDialog.class);
        assertEquals("", ((JTextField) field(details, "bannerField")).getText());
        closeBox(details);
    }

    @Test
    public void destructAndRenameOrdersShowAndGoOutAndClosingCancels() throws Exception {
        TartarusFrame frame = loaded();
        Titan cronus = selectFirstTitan(frame);
        assertEquals("Cronus", cronus.getName());
        clickLater(item(frame, "Orders|Rename Titan"));
        RenameTitanDialog rename = waitFor(RenameTitanDialog.class);
        set(rename, "nameField", "Kronos");
        click(button(rename, "OK"));
        assertFalse(rename.isShowing());
        // The rename is stored as the titan's orders text; its name stays Cronus, as the destruct
        // dialog shows.
        assertEquals("Kronos", cronus.getOrders());
        assertEquals(cronus, field(field(frame, "titanPanel"), "titan"));

        click(item(frame, "Orders|Destruct order"));
        DestructConfirmDialog destruct = waitFor(DestructConfirmDialog.class);
        assertTrue(text(destruct).contains("Titan: Cronus"));
        click(button(destruct, "Destruct"));
        assertTrue(cronus.isDisabled());
        // Only the unit order whose unit id equals Cronus's structure carries "Kronos" and
        // disabled true; every other order has empty orders and is not disabled.
        for (Object o : copyOut(frame).getOrderList()) {
            UnitOrder sent = (UnitOrder) o;
            boolean own = sent.getUnitId() == cronus.getStructure();
            assertEquals(own ? "Kronos" : "", field(sent, "orders"));
            assertEquals(own, field(sent, "disabled"));
        }

        clickLater(item(frame, "Orders|Rename Titan"));
        set(rename, "nameField", "Other");
        closeBox(waitFor(RenameTitanDialog.class));
        // The close box drops the typed "Other", so the earlier rename stands.
        assertEquals("Kronos", cronus.getOrders());
        click(item(frame, "Orders|Destruct order"));
        closeBox(waitFor(DestructConfirmDialog.class));
        // Closing the destruct confirmation clears the disabled flag that the first destruct set.
        assertFalse(cronus.isDisabled());
    }

    @Test
    public void anErrorMessageOpensTheInfoDialogAndOkOrTheCloseBoxClosesIt() throws Exception {
        TartarusFrame frame = loaded();
        // a folder where the file should be: it cannot be read
        assertTrue(new File("unreadable.xml").mkdir());
        for (int i = 0; i < 2; i++) {
            clickLater(item(frame, "Alliance|Import Tactical Info File"));
            FrameTest.fileDialog("unreadable.xml");
            InfoDialog info = waitFor(InfoDialog.class);
            assertEquals("Import Failed", info.getTitle());
            assertTrue(text(info).contains("Import failed, maybe a problem reading from disk."));
            // The first pass closes the dialog with OK and the second with the close box, under
            // the same checks.
            if (i == 0) {
                click(button(info, "OK"));
            } else {
                closeBox(info);
            }
            assertFalse(info.isShowing());
        }
    }

    // ---- the checks the dialogs make ----

    @Test
    public void detailsAreCheckedInOrderAndTheDialogStaysOpen() throws Exception {
        TartarusFrame frame = loaded();
        clickLater(item(frame, "Player|Update your details"));
        PlayerDetailsDialog details = waitFor(PlayerDetailsDialog.class);
        // Each row names a field, a value it refuses and the status text expected. The refused
        // lengths are 46 for name and clan name, 801 for the banner and 16 for the password. A
        // lone space counts as empty for the name and the password.
        String[][] cases = {{"nameField", " ", "Name too long or empty"},
            {"nameField", "n".repeat(46), "Name too long or empty"},
            {"emailField", "", "EMail too long or empty"},
            {"bannerField", "b".repeat(801), "Banner too long"},
            {"passwordField", "p".repeat(16), "Password too long - max 15 chars"},
            {"passwordField", " ", "Password is empty"},
            {"clanNameField", "c".repeat(46), "Clanname too long or empty"}};
        for (String[] c : cases) {
            // The good value is restored after each row, so only one field is bad at a time and
            // its own message is the one shown.
            String before = ((JTextField) field(details, c[0])).getText();
            set(details, c[0], c[1]);
            click(button(details, "OK"));
            assertEquals(c[2], ((JLabel) field(details, "statusLabel")).getText());
            assertTrue(details.isShowing());
            set(details, c[0], before);
        }
        // one of the two report boxes stays ticked
        JCheckBox mail = (JCheckBox) field(details, "emailCheckBox");
        JCheckBox html = (JCheckBox) field(details, "htmlCheckBox");
        // Whichever report box is unticked, the other ends ticked; the two are never both off.
        click(html);
        assertTrue(mail.isSelected());
        click(mail);
        assertTrue(html.isSelected());
        // Cancel clears the form and tells the frame nothing
        click(button(details, "Cancel"));
        assertFalse(details.isShowing());
        assertEquals("", ((JTextField) field(details, "nameField")).getText());
        // Cancel leaves the status empty, and pending keeps the report's name "Test Player".
        assertEquals("", status(frame));
        assertEquals("Test Player", copyOut(frame).getPendingOrders().getName());
    }

    @Test
    public void renameRefusesATakenNameAndKeepsFiftyCharacters() throws Exception {
        TartarusFrame frame = loaded();
        Titan cronus = selectFirstTitan(frame);
        clickLater(item(frame, "Orders|Rename Titan"));
        RenameTitanDialog rename = waitFor(RenameTitanDialog.class);
        // The dialog opens holding the titan's current name.
        assertEquals("Cronus", ((JTextField) field(rename, "nameField")).getText());
        set(rename, "nameField", "Rhea");
        click(button(rename, "OK"));
        assertTrue(rename.isShowing());
        assertEquals("The name Rhea is not unique.", ((JLabel) field(rename, "message")).getText());
        // A refused name leaves the titan's orders untouched at null.
        assertEquals(null, cronus.getOrders());
        set(rename, "nameField", "x".repeat(60));
        // The field keeps 50 of the 60 characters set.
        assertEquals(50, ((JTextField) field(rename, "nameField")).getText().length());
        click(button(rename, "Cancel"));
        assertFalse(rename.isShowing());
        assertEquals(null, cronus.getOrders());
    }

    @Test
    public void slideRevertAndCancelAndPasswordCancel() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        paste(frame, new ReportBuilder().text());
        PasswordDialog dialog = waitFor(PasswordDialog.class);
        click(button(dialog, "Cancel"));
        assertFalse(dialog.isShowing());
        // Cancelling the password dialog loads nothing, so clanName stays null.
        assertEquals(null, field(frame, "clanName"));

        frame = loaded();
        clickLater(item(frame, "Player|Set slide order"));
        click(button(waitFor(SlideOrderDialog.class), "Set Order"));
        clickLater(item(frame, "Player|Set slide order"));
        SlideOrderDialog slide = waitFor(SlideOrderDialog.class);
        JLabel message = (JLabel) field(slide, "message");
        // After Set Order, reopening shows the pending slide; the message is then cleared to see
        // whether Revert refills it.
        assertEquals("Slide set in 2 turns. OK to confirm.", message.getText());
        onEdt(() -> message.setText(""));
        // Revert restores the message only for a slide the report already counts down
        click(button(slide, "Revert"));
        // This slide was set in the dialog, not counted down by the report, so Revert leaves the
        // message empty.
        assertEquals("", message.getText());
        click(button(slide, "Cancel Order"));
        assertFalse(slide.isShowing());
        assertEquals("Slide order cancelled", status(frame));
    }

    // ---- helpers ----

    private static TartarusFrame loaded() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        paste(frame, new ReportBuilder().text());
        password("secret");
        awaitLoaded(frame);
        return frame;
    }

    /** Clicks the first row of the clan's titan list: Cronus. */
    private static Titan selectFirstTitan(TartarusFrame frame) throws Exception {
        JList titans = (JList) field(frame, "titanList");
        // The selection is made on the event thread; the frame's selectedTitan is read afterwards,
        // once the list selection has set it.
        onEdt(() -> titans.setSelectedIndex(0));
        return (Titan) field(frame, "selectedTitan");
    }

    private static void awaitLoaded(TartarusFrame frame) throws Exception {
        // Polls up to 100 times at 100 ms, about ten seconds, and stops as soon as clanName is
        // set; the assertion then fails if the load never finished.
        for (int i = 0; i < 100 && field(frame, "clanName") == null; i++) {
            Thread.sleep(100);
        }
        idle();
        assertEquals("Iron Host", field(frame, "clanName"));
    }

    /** File > Paste in last goes report, the text pasted and OK clicked. */
    private static void paste(TartarusFrame frame, String text) throws Exception {
        clickLater(item(frame, "File|Paste in last goes report"));
        PasteDialog paste = waitFor(PasteDialog.class);
        onEdt(() -> component(paste, JTextArea.class, null).setText(text));
        // OK goes through clickLater because it can open the password dialog, which the caller
        // then waits for.
        clickLater(button(paste, "OK"));
        idle();
    }

    /** Answers the showing password dialog. */
    private static PasswordDialog password(String password) throws Exception {
        // Expects a password dialog to be showing already, or to appear, after a paste.
        PasswordDialog dialog = waitFor(PasswordDialog.class);
        onEdt(() -> component(dialog, JPasswordField.class, null).setText(password));
        clickLater(button(dialog, "OK"));
        idle();
        return dialog;
    }

    private static JoinGameDialog openJoin(TartarusFrame frame) throws Exception {
        // Each call opens the join dialog again through the Player menu.
        clickLater(item(frame, "Player|Join the game"));
        return waitFor(JoinGameDialog.class);
    }

    /** File > Copy out this goes orders, read back and closed. */
    private static OrderFileReader copyOut(TartarusFrame frame) throws Exception {
        clickLater(item(frame, "File|Copy out this goes orders"));
        PasteDialog copy = waitFor(PasteDialog.class);
        // The text is read before OK closes the dialog.
        String text = component(copy, JTextArea.class, null).getText();
        click(button(copy, "OK"));
        return read(text);
    }

    private static OrderFileReader read(String text) throws Exception {
        // ISO-8859-1 turns each character below 256 into a single byte, so the area's text goes
        // back to the bytes the order reader parses.
        return new OrderFileReader(new DataInputStream(new ByteArrayInputStream(text.getBytes("ISO-8859-1"))));
    }

    private static void set(Object dialog, String name, String text) throws Exception {
        // Finds the text field by its field name on the given object, not by its position in the
        // layout.
        JTextField f = (JTextField) field(dialog, name);
        onEdt(() -> f.setText(text));
    }

    /** What the window's close box sends. */
    private static void closeBox(Window window) throws Exception {
        // The window-closing event runs the dialog's own close handling, the same path as the
        // close box; idle lets that handling finish.
        onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        idle();
    }

    private static int showing(Class<? extends Window> type) {
        int n = 0;
        // Counts every window of the given class that is currently showing; hidden and disposed
        // instances are skipped.
        for (Window w : Window.getWindows()) {
            n += type.isInstance(w) && w.isShowing() ? 1 : 0;
        }
        return n;
    }

    /** The text of a dialog's labels, one per line. */
    private static String text(Container c) {
        StringBuilder s = new StringBuilder();
        for (java.awt.Component child : c.getComponents()) {
            // A JLabel is also a Container, so it is tested first and its text taken; other
            // containers are searched depth first, in component order.
            if (child instanceof JLabel) {
                s.append(((JLabel) child).getText()).append('\n');
            } else if (child instanceof Container) {
                s.append(text((Container) child));
            }
        }
        return s.toString();
    }
}
