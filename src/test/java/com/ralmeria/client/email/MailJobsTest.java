/*
 * Drives the FarMail windows through a launched frame after pasting a report that carries two
 * mails. load pastes the report with its password and waits for the mail window, which opens by
 * itself on Incoming. The tests switch folders, sort by date, press the message buttons and check
 * which folder of the frame's MailBox each mail ends in. They also check that a sent mail is
 * appended to the coded orders. Finally they check that mail survives Exit into a new start and
 * that Clear/restart empties it.
 */
package com.ralmeria.client.email;

import static app.admin.FrameHarness.button;
import static app.admin.FrameHarness.click;
import static app.admin.FrameHarness.clickLater;
import static app.admin.FrameHarness.component;
import static app.admin.FrameHarness.item;
import static app.admin.FrameHarness.onEdt;
import static app.admin.FrameHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.admin.FrameHarness;
import app.admin.PasteDialog;
import app.admin.TartarusFrame;
import app.codec.DataCodec;
import game.registry.ReportBuilder;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Test;

/** The FarMail jobs, driven through the frame GameLauncher builds and a report with two mails. */
public class MailJobsTest {

    @After
    public void tearDown() throws Exception {
        // Closes every harness window so no mail window or dialog survives into the next test.
        FrameHarness.disposeAll();
    }

    @Test
    public void loadingAReportWithMailOpensIncomingAndFoldersReopensIt() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        MailWindow w = load(frame);
        // The window opens on Incoming and shows both mails in the report.
        assertEquals("Incoming", component(w, JList.class, null).getSelectedValue());
        assertEquals(2, table(w).getRowCount());
        onEdt(() -> w.setVisible(false));
        // Folders shows the hidden window again; a second click must reuse it, leaving only one
        // mail window showing.
        click(item(frame, "FarMail|Folders"));
        assertTrue(w.isVisible());
        click(item(frame, "FarMail|Folders"));
        assertSame(w, waitFor(MailWindow.class));
        assertEquals(1, Arrays.stream(Window.getWindows()).filter(x -> x instanceof MailWindow && x.isShowing()).count());
    }

    @Test
    public void foldersListTheirMailAndSortingByDateKeepsTheShownMessageRight() throws Exception {
        MailWindow w = load(FrameHarness.launch());
        folder(w, "Archive");
        assertEquals(0, table(w).getRowCount());
        folder(w, "Incoming");
        assertEquals(2, table(w).getRowCount());
        select(w, 0);
        // Unsorted, row 0 is Alpha, the first mail added.
        assertEquals("Alpha", shownSubject(w));
        // by time 10 Sep comes before 2 Oct, which as text would sort first
        JTableHeader header = table(w).getTableHeader();
        Rectangle date = header.getHeaderRect(0);
        // Sorting clears the shown message instead of leaving it beside a row that now holds a
        // different mail.
        onEdt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, date.x + 5, 5, 1, false,
                MouseEvent.BUTTON1)));
        assertEquals("", shownSubject(w));
        select(w, 0);
        assertEquals("Truce?", shownSubject(w));
        // Column 1 shows the sender's species and column 2 the receiver's.
        assertEquals("Red Moon", table(w).getValueAt(0, 1));
        assertEquals("Iron Host", table(w).getValueAt(0, 2));
    }

    @Test
    public void buttonsReplyMoveRemoveAndRefresh() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        MailWindow w = load(frame);
        MailBox box = frame.getMailBox();
        select(w, 0);
        click(button(w, "Reply"));
        ComposeFrame compose = waitFor(ComposeFrame.class);
        assertEquals("Alpha", component(compose, JTextField.class, null).getText());
        // Reply copies the subject and quotes the original body, ending with it prefixed by ">".
        assertTrue(component(compose, JTextArea.class, null).getText().endsWith(">Alpha body"));
        click(button(compose, "Cancel"));
        assertFalse(compose.isVisible());

        // Alpha is still selected, so Mark Read moves it out of Incoming, leaving only Truce?.
        click(button(w, "Mark Read"));
        assertEquals("[Truce?]", subjects(box.getFolder("Incoming")));
        select(w, 0);
        click(button(w, "Archive"));
        // Alpha is already in Archive from Mark Read, so Archive now holds both mails.
        assertEquals("[Alpha, Truce?]", subjects(box.getFolder("Archive")));
        folder(w, "Archive");
        select(w, 0);
        // Mark Unread sends Alpha back to Incoming.
        click(button(w, "Mark Unread"));
        assertEquals("[Alpha]", subjects(box.getFolder("Incoming")));
        select(w, 0);
        // Remove deletes the selected mail, Truce?, leaving Archive empty.
        click(button(w, "Remove"));
        assertEquals("[]", subjects(box.getFolder("Archive")));
        folder(w, "Incoming");
        select(w, 0);
        // Refresh reloads the table, drops the selection and clears the shown message.
        click(button(w, "Refresh"));
        assertEquals(-1, table(w).getSelectedRow());
        assertEquals("", shownSubject(w));
        select(w, 0);
        click(button(w, "Clear"));
        assertEquals(0, table(w).getRowCount());
        // With the folder empty and nothing selected, Reply is disabled.
        assertFalse(button(w, "Reply").isEnabled());
    }

    @Test
    public void sendEmailToTheSelectedClanGoesOutWithTheOrders() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        load(frame);
        JList clans = (JList) FrameHarness.field(frame, "clanList");
        // The clan chosen here becomes the recipient of the new mail.
        onEdt(() -> clans.setSelectedValue("Red Moon", true));
        click(item(frame, "FarMail|Send Email"));
        ComposeFrame compose = waitFor(ComposeFrame.class);
        onEdt(() -> {
            component(compose, JTextField.class, null).setText("Peace");
            component(compose, JTextArea.class, null).setText("Let us trade ore.");
        });
        click(button(compose, "Send"));
        assertFalse(compose.isVisible());
        Collection outbox = frame.getMailBox().getFolder("Unsent Outgoing");
        Email sent = (Email) outbox.iterator().next();
        // The mail goes from the player's clan, 11 Iron Host, to the selected 12 Red Moon.
        assertEquals("11 Iron Host > 12 Red Moon", sent.getFromId() + " " + sent.getFromSpecies() + " > "
                + sent.getToId() + " " + sent.getToSpecies());

        clickLater(item(frame, "File|Copy out this goes orders"));
        PasteDialog copy = waitFor(PasteDialog.class);
        String text = component(copy, JTextArea.class, null).getText();
        click(button(copy, "OK"));
        // The copied text starts and ends with the banner, so the coded orders sit between them.
        byte[] orders = DataCodec.decode(text.substring(ReportBuilder.BANNER.length(), text.length() - ReportBuilder.BANNER.length()));
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(block);
        // The expected tail is a count of 1, the length of the serialized mail, and then its text
        // written one byte per character.
        out.writeShort(1);
        out.writeInt(sent.serialize().length());
        out.writeBytes(sent.serialize());
        byte[] tail = block.toByteArray();
        assertArrayEquals(tail, Arrays.copyOfRange(orders, orders.length - tail.length, orders.length));
    }

    @Test
    public void mailSurvivesExitAndClearEmptiesIt() throws Exception {
        TartarusFrame frame = FrameHarness.launch();
        load(frame);
        // Exit must end with status 0; the harness traps the exit call and returns that status.
        assertEquals(0, exit(frame));
        // A fresh start must restore the Incoming mail that Exit stored.
        TartarusFrame next = FrameHarness.start();
        assertEquals("[Alpha, Truce?]", subjects(next.getMailBox().getFolder("Incoming")));
        // Clear/restart empties Incoming, and that empty state must survive the next Exit and
        // start.
        click(item(next, "File|Clear/restart"));
        assertEquals(0, next.getMailBox().getFolder("Incoming").size());
        assertEquals(0, exit(next));
        assertEquals(0, FrameHarness.start().getMailBox().getFolder("Incoming").size());
    }

    /** A report whose extras hold two mails from Red Moon, the later one first. */
    static ReportBuilder twoMails() {
        ReportBuilder report = new ReportBuilder();
        // Alpha has the later date but is added first, so sorting by date changes the order.
        report.mails.add(mail("Alpha", "02-Oct-2026 10:00"));
        report.mails.add(mail("Truce?", "10-Sep-2026 09:00"));
        return report;
    }

    static Email mail(String subject, String date) {
        // Sent by clan 12, Red Moon, to clan 11, Iron Host; the body is the subject followed by "
        // body".
        Email mail = ReportBuilder.mail(12, "Red Moon", 11, "Iron Host", subject, subject + " body");
        mail.setDate(date);
        return mail;
    }

    /** File > Paste in last goes report, OK, password, OK; gives the mail window that opens. */
    private static MailWindow load(TartarusFrame frame) throws Exception {
        FrameHarness.pasteReport(frame, twoMails().text(), "secret");
        return waitFor(MailWindow.class);
    }

    private static int exit(TartarusFrame frame) {
        return FrameHarness.runTrappingExit(() -> {
            try {
                click(item(frame, "File|Exit"));
            } catch (Exception e) {
                // A failed click reaches here wrapped, so its cause is rethrown unwrapped.
                throw (RuntimeException) e.getCause();
            }
        });
    }

    private static JTable table(MailWindow w) {
        return component(w, JTable.class, null);
    }

    private static void folder(MailWindow w, String name) throws Exception {
        // Selects the folder without scrolling, on the event thread.
        onEdt(() -> component(w, JList.class, null).setSelectedValue(name, false));
    }

    private static void select(MailWindow w, int row) throws Exception {
        onEdt(() -> table(w).setRowSelectionInterval(row, row));
    }

    private static String shownSubject(MailWindow w) {
        // The subject field of the message panel; it is empty when no mail is shown.
        return component(MailWindow.getMessagePanel(w), JTextField.class, null).getText();
    }

    private static String subjects(Collection mails) {
        // Lists the subjects in the folder's own order.
        return Arrays.toString(mails.stream().map(m -> ((Email) m).getSubject()).toArray());
    }
}
