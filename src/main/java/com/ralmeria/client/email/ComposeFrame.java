/*
 * Provides the window where a message is written and sent. open starts a blank message and
 * openMessage starts a reply quoting an earlier one. Both store the SendCallback, fill the shared
 * MessagePanel and show the frame. The Send and Cancel buttons reach the private send and cancel
 * methods through SendListener and CancelListener, which call the static sendAction and
 * cancelAction. send reads the panel into an Email, checks it, hands it to the stored callback and
 * then hides the frame. The frame is only hidden, never disposed, so the same instance can be
 * opened again.
 */
package com.ralmeria.client.email;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.filter.ProfanityFilter;
import app.ui.GridBagHelper;
import com.ralmeria.titans.images.ImageCache;

public class ComposeFrame extends JFrame {
  private static final long serialVersionUID = 1L;

  public ComposeFrame() {
    buildLayout();
  }

  /**
   * Holds the fields being edited; open and openMessage refill it each time, so one frame serves
   * any number of messages.
   */
  private MessagePanel messagePanel;
  private JButton sendButton;
  private JButton cancelButton;
  /**
   * Set only by open or openMessage, so one of them must run before Send is pressed; each opening
   * replaces it.
   */
  private SendCallback sendCallback;

  private void buildLayout() {
    super
        .setTitle("Inter Species Comms");
    setIconImage(ImageCache.getInstance().getImage("icon.gif"));

    Container outer = getContentPane();
    outer.setLayout(new GridBagLayout());

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    GridBagHelper.addToGridWeighted(outer, panel, 1, 1, 1, 1,
        GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1, 10, 10,
        10, 10);

    messagePanel = new MessagePanel();
    GridBagHelper.addToGridWeighted(panel, messagePanel,
        1, 2, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH,
        1, 0, 5, 10, 0, 10);

    JPanel buttonArea = new JPanel();
    buttonArea.setLayout(new GridBagLayout());
    GridBagHelper.addToGridWeighted(panel, buttonArea, 1, 10,
        2, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0, 0,
        0, 10, 0, 10);

    sendButton = new JButton("Send");
    cancelButton = new JButton("Cancel");
    GridBagHelper.addToGridWithInsets(buttonArea, sendButton, 1, 1, 1, 1,
        10, 10, 10, 10);
    GridBagHelper.addToGridWithInsets(buttonArea, cancelButton, 2, 1, 1, 1,
        10, 40, 10, 10);
    sendButton.addActionListener(new SendListener(this));
    cancelButton.addActionListener(new CancelListener(this));

    JLabel infoLabel = new JLabel(
        "<html><body>"
            + "<center><font color=\"red\">The message will not be sent until orders are sent in.  It is only removed<br>"
            + "from the outbox when the next turn report confirms it was received.</font><br>"
            + "<font size=\"2\">You can also send private messages through the Forums."
            + "<br>Keep these messages fun and short. (Complaints cause players to be removed)<br>"
            + "We recommend that you do not share personal information, email addresses etc."
            + "</font></center></body></html>");
    infoLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY, 5));
    JPanel infoArea = new JPanel();
    infoArea.add(infoLabel);
    GridBagHelper.addToGridWeighted(panel, infoArea,
        1, 12, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH,
        1, 0, 5, 10, 0, 10);

    // pack sizes the frame once from its components' preferred sizes, and later openings reuse
    // that size.
    this.pack();
  }

  /**
   * Shows the email compose window so the user can compose a new email to be
   * sent.
   */
  public final void open(int toId, String toSpecies, int fromId,
      String fromSpecies, String system, SendCallback sendcallback) {
    sendCallback = sendcallback;
    messagePanel.showReply(toId, toSpecies, fromId, fromSpecies, system);
    sendButton.setText("Send");
    setVisible(true);
  }

  /**
   * Shows the email compose window so the user can send a response to an email
   * already sent
   *
   * @param message
   *          The email being responded to
   */
  public final void openMessage(Email message, SendCallback sendcallback) {
    sendCallback = sendcallback;
    messagePanel.showQuoted(message);
    sendButton.setText("Send");
    setVisible(true);
  }

  private void hideFrame() {
    setVisible(false);
  }

  private void send() {
    // getMessage builds a new Email from the panel fields, so it does not follow later edits;
    // setSubject has already turned any line breaks in the subject into spaces.
    Email message = messagePanel.getMessage();
    // Email must have a subject line
    if (message.getSubject().trim().length() == 0) {
      // A subject of only spaces counts as blank because it is trimmed first. Each failing check
      // shows one warning and returns, which leaves the frame open with the text intact.
      JOptionPane
          .showMessageDialog(
              this,
              "Please enter a subject before sending",
              "Subject missing",
              JOptionPane.WARNING_MESSAGE);
      return;
    }

    int subjectLimit = 80;
    // The length is measured before trimming, so surrounding spaces count; a 95-character subject
    // is reported as too long by 15 chars.
    if (message.getSubject().length() > subjectLimit) {
      JOptionPane.showMessageDialog(this,
          "The subject is too long by "
              + (message.getSubject().length() - subjectLimit)
              + " chars.", "Subject too long",
          JOptionPane.WARNING_MESSAGE);
      return;
    }

    if (message.getBody().trim().length() == 0) {
      JOptionPane
          .showMessageDialog(
              this,
              "Your message is empty.\nPlease enter message text before sending.",
              "Text missing", JOptionPane.WARNING_MESSAGE);
      return;
    }

    int limit = 1500;
    // As with the subject, emptiness is judged after trimming but size on the raw text: a
    // 1600-character body is reported as too large by 100.
    if (message.getBody().length() > limit) {
      JOptionPane.showMessageDialog(this,
          "Your message is too large by " + (message.getBody().length() - limit)
              + ".\nPlease shorten the text before sending.",
          "Text too large", JOptionPane.WARNING_MESSAGE);
      return;
    }
    // One filter serves both checks, and getFound is read right after the failing isClean call.
    // The subject is checked first, so when both fields fail only the subject is reported.
    ProfanityFilter pf = new ProfanityFilter();
    if (!pf.isClean(message.getSubject())) {
      String found = pf.getFound();
      JOptionPane.showMessageDialog(this,
          "Your subject seems to contain 'rude' content.\n"
              + "NOTICE: Players who cause offense will be deleted from the game at the discretion of admin.\n"
              + " \n"
              + "Please note that this rude filter is very simple and often wrong.\n"
              + "It found the following content which must be changed:\n" + found,
          "Content may be inappropriate", JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (!pf.isClean(message.getBody())) {
      String found = pf.getFound();
      JOptionPane.showMessageDialog(this,
          "Your message seems to contain 'rude' content.\n"
              + "NOTICE: Players who cause offense will be deleted from the game at the discretion of admin.\n"
              + " \n"
              + "Please note that this rude filter is very simple and often wrong.\n"
              + "It found the following content which must be changed:\n" + found,
          "Content may be inappropriate", JOptionPane.WARNING_MESSAGE);
      return;
    }

    // Reached only when every check passes; if the callback throws, the frame stays visible.
    sendCallback.send(message);
    hideFrame();
  }

  private void cancel() {
    hideFrame();
  }

  static final void sendAction(ComposeFrame composeFrame) {
    composeFrame.send();
  }

  static final void cancelAction(ComposeFrame composeFrame) {
    composeFrame.cancel();
  }
}
