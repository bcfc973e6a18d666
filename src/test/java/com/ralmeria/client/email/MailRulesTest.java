/*
 * Exercises the mail rules: what happens to MailBox folders when a report's mails are added, how
 * the mailbox file is stored, and the checks ComposeFrame runs before sending. Each test builds
 * its own MailBox or ComposeFrame. tearDown disposes the harness windows and deletes the mailbox
 * file so the next test starts empty. The refusal helper presses Send without waiting, polls the
 * open windows for the warning, reads and dismisses it, and returns a one-line summary for the
 * assertions to compare.
 */
package com.ralmeria.client.email;

import static app.admin.FrameHarness.button;
import static app.admin.FrameHarness.click;
import static app.admin.FrameHarness.clickLater;
import static app.admin.FrameHarness.component;
import static app.admin.FrameHarness.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.admin.FrameHarness;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** The rules the mail jobs rest on: what a report's mails do to the folders, storage, the compose checks. */
public class MailRulesTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so a dialog left open or a stored box does not carry into the
        // next test.
        FrameHarness.disposeAll();
        new File("mailrules_box").delete();
    }

    @Test
    public void reportMailConfirmsTheOutboxAndIsTakenOnce() {
        // A box built with true writes no file, as the last assertion of this test checks.
        MailBox box = new MailBox("mailrules_box", true);
        // A one-element array serves as the counter because a lambda can only capture effectively
        // final locals, but it can change an array element.
        int[] refreshed = {0};
        box.addListener(() -> refreshed[0]++);
        Email sent = MailJobsTest.mail("Peace", "01-Sep-2026 08:00");
        sent.setFrom(11, "Iron Host");
        sent.setTo(12, "Red Moon");
        sent.setBody("Let us\ntrade ore.");
        box.addEmail("Unsent Outgoing", sent);
        Email deleted = MailJobsTest.mail("Gone", "02-Sep-2026 08:00");
        deleted.setStatus("DEL");
        // the server's copy comes back through serialize/decode, which changes the body's spacing
        List<Email> extras = Arrays.asList(null, Email.decode(sent.serialize()), deleted, MailJobsTest.mail("Truce?", "03-Sep-2026 08:00"));
        // A null list is accepted, and the same extras are added twice to show that no mail is
        // taken a second time.
        box.addEmails(null);
        box.addEmails(extras);
        box.addEmails(extras);
        // Once its copy comes back, the sent mail has left Unsent Outgoing and sits alone in
        // Archive, even though the copy's body spacing differs.
        assertEquals(0, box.getFolder("Unsent Outgoing").size());
        assertEquals(Arrays.asList(sent), new ArrayList(box.getFolder("Archive")));
        // Only Truce? reaches Incoming: the null entry, the deleted mail and the returned copy do
        // not, and the second addEmails call adds no duplicate.
        assertEquals(1, box.getFolder("Incoming").size());
        assertEquals("Truce?", ((Email) box.getFolder("Incoming").iterator().next()).getSubject());
        // Exactly three listener calls are expected across the one addEmail call and the three
        // addEmails calls.
        assertEquals(3, refreshed[0]);
        assertFalse(new File("mailrules_box").exists());
    }

    @Test
    public void foldersAreKeptInAFileNamedAfterTheMailbox() {
        // With false, the folders are stored in a file named after the mailbox, and a second box
        // of that name reads them back. A box made with true starts with an empty Archive.
        MailBox box = new MailBox("mailrules_box", false);
        box.addEmail("Archive", MailJobsTest.mail("Old news", "01-Sep-2026 08:00"));
        MailBox again = new MailBox("mailrules_box", false);
        assertEquals("Old news", ((Email) again.getFolder("Archive").iterator().next()).getSubject());
        assertEquals(0, again.getFolder("Incoming").size());
        assertEquals(0, new MailBox("mailrules_box", true).getFolder("Archive").size());
    }

    @Test
    public void sendRefusesEachFaultInTurnThenHandsOverTheMail() throws Exception {
        List<Email> sent = new ArrayList<Email>();
        ComposeFrame compose = new ComposeFrame();
        onEdt(() -> compose.open(12, "Red Moon", 11, "Iron Host", "BattleSphere", sent::add));
        // This string is 81 characters long. As a subject it is one over an 80 limit. With 1420
        // more characters it makes a 1501-character body, one over 1500.
        String tooLong = String.join("", Collections.nCopies(81, "s"));
        // A subject of only a space counts as missing.
        assertEquals("Subject missing: Please enter a subject before sending", refusal(compose, " ", "hello"));
        // The empty body is not reported, because the subject check fails first.
        assertEquals("Subject too long: The subject is too long by 1 chars.", refusal(compose, tooLong, ""));
        // Spaces and newlines alone count as an empty message.
        assertEquals("Text missing: Your message is empty.", refusal(compose, "Hi", " \n "));
        assertEquals("Text too large: Your message is too large by 1.", refusal(compose, "Hi", tooLong + String.join("", Collections.nCopies(1420, "b"))));
        // The filter reports the word it found in capitals, and the subject is checked before the
        // body.
        assertEquals("Content may be inappropriate: Your subject seems to contain 'rude' content. WANKER",
                refusal(compose, "you wanker", "a penis"));
        assertEquals("Content may be inappropriate: Your message seems to contain 'rude' content. PENIS",
                refusal(compose, "Hi", "a penis"));
        assertTrue(sent.isEmpty());
        type(compose, "Hi", "Fine words");
        click(button(compose, "Send"));
        assertFalse(compose.isVisible());
        // open takes the recipient first and the sender second, so open(12 Red Moon, 11 Iron Host)
        // yields a mail from 11 to 12.
        assertEquals("11 Iron Host > 12 Red Moon: Hi", sent.get(0).getFromId() + " " + sent.get(0).getFromSpecies() + " > "
                + sent.get(0).getToId() + " " + sent.get(0).getToSpecies() + ": " + sent.get(0).getSubject());
    }

    private static void type(ComposeFrame compose, String subject, String body) throws Exception {
        onEdt(() -> {
            // component with a null name finds the frame's text field and text area, and both are
            // set on the event thread.
            component(compose, JTextField.class, null).setText(subject);
            component(compose, JTextArea.class, null).setText(body);
        });
    }

    /** Presses Send and gives the warning's title, its first message line and what the filter found. */
    private static String refusal(ComposeFrame compose, String subject, String body) throws Exception {
        type(compose, subject, body);
        // Send is pressed without waiting, since the modal warning would otherwise hold this
        // thread until the loop below closed it.
        clickLater(button(compose, "Send"));
        // The loop polls up to 50 times, 100 ms apart, about five seconds in all, before giving up
        // with "no warning".
        for (int i = 0; i < 50; i++) {
            for (Window w : Window.getWindows()) {
                // Only a showing JDialog that holds a JOptionPane counts as the warning.
                JOptionPane pane = w instanceof JDialog && w.isShowing() ? component((JDialog) w, JOptionPane.class, null) : null;
                if (pane != null) {
                    String[] lines = ((String) pane.getMessage()).split("\n");
                    click(button(pane, "OK"));
                    // A refused send must leave the compose frame open.
                    assertTrue(compose.isVisible());
                    // The last line is appended only for messages of more than two lines, which is
                    // where the filter's word appears. Shorter messages give just their first
                    // line.
                    return ((JDialog) w).getTitle() + ": " + lines[0] + (lines.length > 2 ? lines[lines.length - 1] : "");
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no warning");
    }
}
