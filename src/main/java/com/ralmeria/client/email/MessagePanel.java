/*
 * Shows one message's header and text, either for reading or for writing. showReadOnly and clear
 * disable the subject and body. showReply and showQuoted enable them, stamp the current time as
 * the date and prepare a new message. getMessage then builds an Email from whatever the fields
 * hold. The two ids live only in fields, not on screen, and getMessage pairs them with the species
 * labels crosswise, so each show method sets labels and ids in matching order.
 */
package com.ralmeria.client.email;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import app.ui.GridBagHelper;

public class MessagePanel extends JPanel {
  private static final long serialVersionUID = 1L;

  public MessagePanel() {
    buildLayout();
  }

  private int fromId;
  private int toId;
  private JLabel toSpeciesLabel;
  private JLabel fromSpeciesLabel;
  private JTextField subjectField;
  private JTextArea bodyArea;
  private JLabel dateLabel;
  private JLabel systemLabel;

  private void buildLayout() {
    toSpeciesLabel = new JLabel();
    fromSpeciesLabel = new JLabel();
    subjectField = new JTextField(40);
    bodyArea = new JTextArea(10, 40);
    dateLabel = new JLabel();
    systemLabel = new JLabel();
    // Disabled text keeps the normal foreground colour, so read-only messages stay as readable as
    // editable ones; the subject field takes the same colour from the body area.
    bodyArea.setDisabledTextColor(bodyArea.getForeground());
    bodyArea.setLineWrap(true);

    subjectField.setDisabledTextColor(bodyArea.getForeground());

    JPanel outer = this;
    outer.setLayout(new GridBagLayout());

    JPanel topArea = new JPanel();
    topArea.setLayout(new GridLayout(1, 2)); // Grid with 1 row and 2 columns
    // Each half of header will be added to one of these of these
    JPanel speciesHeader = new JPanel();
    speciesHeader.setLayout(new GridBagLayout());
    JPanel dateSystemHeader = new JPanel();
    dateSystemHeader.setLayout(new GridBagLayout());
    GridBagHelper.addToGridWeighted(outer, topArea, 1, 1, 2, 1,
        GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0,
        0, 10, 0, 10);
    topArea.add(speciesHeader);
    topArea.add(dateSystemHeader);

    GridBagHelper.addToGridWithInsets(speciesHeader, new JLabel("To Species"), 1, 1, 1, 1,
        0, 0, 0, 0);
    GridBagHelper.addToGridWeighted(speciesHeader, toSpeciesLabel, 2, 1, 1, 1,
        GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0,
        0, 10, 0, 10);

    GridBagHelper.addToGridWithInsets(speciesHeader,
        new JLabel("From Species"), 1, 2, 1, 1, 0, 0, 0, 0);
    GridBagHelper.addToGridWeighted(speciesHeader, fromSpeciesLabel, 2, 2, 1, 1,
        GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0,
        0, 10, 0, 10);

    GridBagHelper.addToGridWithInsets(dateSystemHeader, new JLabel("RL Date"), 1, 1, 1,
        1, 0, 0, 0, 0);
    GridBagHelper.addToGridWeighted(dateSystemHeader, dateLabel, 2, 1, 1, 1,
        GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0, 0,
        10, 0, 10);

    GridBagHelper.addToGridWithInsets(dateSystemHeader, new JLabel("System"), 1, 2, 1,
        1, 0, 0, 0, 0);
    GridBagHelper.addToGridWeighted(dateSystemHeader, systemLabel, 2, 2, 1, 1,
        GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0, 0,
        10, 0, 10);

    GridBagHelper.addToGridWithInsets(outer, new JLabel("Subject"), 1, 5, 1, 1,
        2, 10, 0, 0);
    GridBagHelper.addToGridWeighted(outer, subjectField, 2, 5, 1, 1,
        GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0, 0,
        32, 0, 10);

    GridBagHelper.addToGridWithInsets(outer, new JLabel("Message"), 1, 6, 1, 1,
        0, 10, 0, 0);
    GridBagHelper.addToGridWeighted(outer, new JScrollPane(bodyArea), 
        1, 7,
        2, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1,
        0, 10, 0, 10);
    
    setMinimumSize(new Dimension(200,200));
  }

  /**
   * Ids return to 0 and all text is emptied, so a getMessage after this gives an Email with zero
   * ids and empty fields.
   */
  public final void clear() {
    subjectField.setEnabled(false);
    bodyArea.setEnabled(false);

    toId = 0;
    fromId = 0;
    toSpeciesLabel.setText("");
    fromSpeciesLabel.setText("");
    dateLabel.setText("");
    systemLabel.setText("");
    subjectField.setText("");
    bodyArea.setText("");
  }

  public final void showReply(int toId, String toSpecies, int fromId, String fromSpecies, String system) {
    String today = Email.formatDate(new Date());

    subjectField.setEnabled(true);
    bodyArea.setEnabled(true);

    this.fromId = fromId;
    this.toId = toId;
    // The species are stored crosswise, with fromSpecies going into the row labelled To Species.
    // getMessage reads toSpeciesLabel as the sender, so the result carries fromId with fromSpecies
    // and toId with toSpecies.
    toSpeciesLabel.setText(fromSpecies);
    fromSpeciesLabel.setText(toSpecies);
    dateLabel.setText(today);
    systemLabel.setText(system);
    subjectField.setText("");
    bodyArea.setText("");

    subjectField.requestFocus();
  }

  public final void showQuoted(Email email) {
    String today = Email.formatDate(new Date());
    StringBuffer buffer = new StringBuffer();

    // Attempt to quote the first few lines of the message, prefixed by >
    String body = email.getBody();
    // StringTokenizer skips empty lines, so blank lines are not quoted and do not count toward the
    // five.
    StringTokenizer tokenizer = new StringTokenizer(body, "\n");
    int maxlines = 5;
    int count = 0;
    while (tokenizer.hasMoreTokens() && count < maxlines) {
      buffer.append("\n>" + tokenizer.nextToken());
      count++;
    }
    // True only when lines remain after five were quoted: a seven-line body gives five quoted
    // lines plus the removal note, and a five-line body gives no note.
    if (tokenizer.hasMoreTokens()) {
      buffer.append("\n>...(remainder of text removed)");
    }

    subjectField.setEnabled(true);
    bodyArea.setEnabled(true);
    // The labels copy the original message as is, but the ids are swapped. Through getMessage's
    // crosswise read, the reply goes from the original recipient's id and species to the original
    // sender's.
    toSpeciesLabel.setText(email.getToSpecies());
    fromSpeciesLabel.setText(email.getFromSpecies());
    fromId = email.getToId();
    toId = email.getFromId();
    dateLabel.setText(today);
    systemLabel.setText(email.getSystem());
    subjectField.setText(email.getSubject());
    // The body starts with a newline and the caret is set to 0 below, so typing begins on an empty
    // first line above the quote.
    bodyArea.setText("\n>In response to your message of " + email.getDate() + "\n>which began....\n>" + buffer);
    bodyArea.requestFocus();
    bodyArea.setCaretPosition(0);
  }

  /**
   * The ids are not touched, so they keep whatever the last clear, showReply or showQuoted set.
   */
  public final void showReadOnly(Email message) {
    subjectField.setEnabled(false);
    bodyArea.setEnabled(false);

    toSpeciesLabel.setText(message.getToSpecies());
    fromSpeciesLabel.setText(message.getFromSpecies());
    dateLabel.setText(message.getDate());
    systemLabel.setText(message.getSystem());
    subjectField.setText(message.getSubject());
    bodyArea.setText(message.getBody());
  }

  public final Email getMessage() {
    Email email = new Email();
    email.setFrom(fromId, toSpeciesLabel.getText());
    email.setTo(toId, fromSpeciesLabel.getText());
    // The date is the label text, which showReply and showQuoted set to the time of opening; the
    // setters here replace line breaks in every field but the body.
    email.setDate(dateLabel.getText());
    email.setSubject(subjectField.getText());
    email.setSystem(systemLabel.getText());
    email.setBody(bodyArea.getText());

    return email;
  }
}
