/*
 * Builds a modal Swing form for a player's name, email, clan message, password and clan name plus
 * two report options, and turns the edited values back into an AccountAdminOrder. loadPlayer fills
 * the form and shows it; OK checks the trimmed text against length limits, then hides the dialog
 * and calls the owning frame's onDetailsSaved, while Cancel blanks the form and hides it. toPlayer
 * combines the current text and check boxes with the values loadPlayer kept in fields. The item
 * listener stops both report boxes from being unticked at once.
 */
package app.admin;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.ui.GridBagHelper;

/**
 * Edits a player's details. Values not shown for editing (account id, player id, credits and the
 * three counters) pass from loadPlayer to toPlayer unchanged.
 */
public class PlayerDetailsDialog extends JDialog implements ActionListener, ItemListener {

  /**
   * Owner frame; the successful OK path calls its onDetailsSaved.
   */
  private TartarusFrame frame;
  private JLabel accountIdLabel;
  private JLabel creditsLabel;
  private JTextField nameField;
  private JTextField emailField;
  private JTextField bannerField;
  private JTextField passwordField;
  private JTextField clanNameField;
  /**
   * Shows validation messages in yellow; reset on every button press and by each loadPlayer.
   */
  private JLabel statusLabel;

  // for saving values we dont allow editing on but that are included when
  // creating new orders
  private int accountId;
  private int playerId;
  private int credits;
  private int turnsTilSlide;
  private int slideDuration;
  private int turnsTilHallDestruct;

  private JCheckBox emailCheckBox;
  private JCheckBox htmlCheckBox;

  public PlayerDetailsDialog(final TartarusFrame aFrame) {
    super(aFrame, "Update player details", true);
    frame = aFrame;

    Container contentPane = getContentPane();
    contentPane.setForeground(TartarusFrame.BLACK_DARK);
    contentPane.setBackground(TartarusFrame.GRAY_LIGHT);
    Color background = Color.white;
    Color foreground = Color.black;
    // GridBagLayout keeps constraints per component, so this one instance lays out both the
    // content pane and topPanel.
    GridBagLayout gba = new GridBagLayout();
    contentPane.setLayout(gba);

    JPanel topPanel = new JPanel();
    topPanel.setForeground(TartarusFrame.BLACK_DARK);
    topPanel.setBackground(TartarusFrame.GRAY_LIGHT);
    topPanel.setLayout(gba);

    GridBagHelper.addToGrid(contentPane, topPanel, 1, 1, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0, 10, 10, 10, 10, 0, 0);
    GridBagHelper.addToGridSimple(topPanel, TartarusFrame.createLabel("Please edit your details below"), 1, 1, 2, 1);

    // Placeholder text until loadPlayer sets the real value.
    accountIdLabel = TartarusFrame.createLabel("000000");
    accountIdLabel.setBackground(TartarusFrame.GRAY_LIGHT);

    creditsLabel = TartarusFrame.createLabel("000000");
    creditsLabel.setBackground(TartarusFrame.GRAY_LIGHT);

    // The column count only sets the preferred width; the length limits are enforced in
    // actionPerformed and isInputValid.
    nameField = new JTextField(25);
    nameField.setBackground(background);

    emailField = new JTextField(25);
    emailField.setBackground(background);

    bannerField = new JTextField(25);
    bannerField.setBackground(background);

    passwordField = new JTextField(25);
    passwordField.setBackground(background);

    clanNameField = new JTextField(25);
    clanNameField.setBackground(background);

    GridBagHelper.addToGridSimple(topPanel, TartarusFrame.createLabel("Player Id"), 1, 2, 1, 1);
    // The "Player Id" row shows the account id from loadPlayer.
    GridBagHelper.addToGridSimple(topPanel, accountIdLabel, 2, 2, 1, 1);

    GridBagHelper.addToGridSimple(topPanel, TartarusFrame.createLabel("Credits"), 1, 3, 1, 1);
    GridBagHelper.addToGridSimple(topPanel, creditsLabel, 2, 3, 1, 1);

    GridBagHelper.addToGridSimple(topPanel, TartarusFrame.createLabel("Your name"), 1, 4, 1, 1);
    GridBagHelper.addToGridSimple(topPanel, nameField, 2, 4, 1, 1);

    GridBagHelper.addToGridSimple(topPanel, TartarusFrame.createLabel("Your email"), 1, 5, 1, 1);
    GridBagHelper.addToGridSimple(topPanel, emailField, 2, 5, 1, 1);

    GridBagHelper.addToGridSimple(topPanel, TartarusFrame.createLabel("Clan message"), 1, 6, 1, 1);
    GridBagHelper.addToGridSimple(topPanel, bannerField, 2, 6, 1, 1);

    GridBagHelper.addToGridSimple(topPanel, TartarusFrame.createLabel("A password"), 1, 7, 1, 1);
    GridBagHelper.addToGridSimple(topPanel, passwordField, 2, 7, 1, 1);

    GridBagHelper.addToGridSimple(topPanel, TartarusFrame.createLabel("Clan Name"), 1, 8, 1, 1);
    GridBagHelper.addToGridSimple(topPanel, clanNameField, 2, 8, 1, 1);

    GridBagHelper.addToGrid(topPanel, new MultiLineLabel("BEWARE, if you are older than 28 days, changing clan name\nwill set your scores to 0 and half your max clan size!",
        TartarusFrame.BLACK_DARK, TartarusFrame.GRAY_LIGHT), 1, 9, 2, 1, 1, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 10, 0, 10, 0, 0);

    emailCheckBox = new JCheckBox("Use email for reports/orders");
    emailCheckBox.setBackground(TartarusFrame.GRAY_LIGHT);
    // GridBagLayout gives rows with no components no height, so the boxes at rows 13 and 14 sit
    // directly under the warning at row 9.
    GridBagHelper.addToGridSimple(topPanel, emailCheckBox, 1, 13, 2, 1);

    htmlCheckBox = new JCheckBox("Use html for reports/orders");
    htmlCheckBox.setBackground(TartarusFrame.GRAY_LIGHT);
    GridBagHelper.addToGridSimple(topPanel, htmlCheckBox, 1, 14, 2, 1);

    // Listening on both boxes lets itemStateChanged react whichever one is unticked.
    emailCheckBox.addItemListener(this);
    htmlCheckBox.addItemListener(this);

    GridBagHelper.addToGrid(contentPane, new MultiLineLabel("Any changes you make to the above data will be sent to the\n" + "server along with your orders.  If you change your e-mail\n" + "then your next results will be sent to the new e-mail address.\n",
        TartarusFrame.BLACK_DARK, TartarusFrame.GRAY_LIGHT), 1, 15, 2, 1, 1, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 10, 0, 10, 0, 0);

    statusLabel = TartarusFrame.createLabel("                                                ");
    GridBagHelper.addToGridWeighted(contentPane, statusLabel, 1, 16, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0);

    // The 20-pixel strut in column 0 keeps the status row from collapsing when loadPlayer sets the
    // status text to empty.
    GridBagHelper.addToGridWeighted(contentPane, Box.createVerticalStrut(20), 0, 16, 1, 1, 0, GridBagConstraints.NORTHWEST, 0, 0);

    JPanel buttons = new JPanel();
    buttons.setForeground(TartarusFrame.BLACK_DARK);
    buttons.setBackground(TartarusFrame.GRAY_LIGHT);

    GridBagHelper.addToGrid(contentPane, buttons, 1, 17, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 1.0, 0, 0, 15, 0, 0, 0);

    JButton ok = new JButton("OK");
    buttons.add(ok);
    ok.setForeground(TartarusFrame.BLACK_DARK);
    ok.setBackground(TartarusFrame.GRAY_LIGHT);
    ok.addActionListener(this);
    ok.setActionCommand("ok");

    JButton cancel = new JButton("Cancel");
    buttons.add(cancel);
    cancel.setForeground(TartarusFrame.BLACK_DARK);
    cancel.setBackground(TartarusFrame.GRAY_LIGHT);
    cancel.addActionListener(this);
    cancel.setActionCommand("cancel");

    // Window-close events go to PlayerDetailsCloseListener, not through actionPerformed.
    addWindowListener(new PlayerDetailsCloseListener(this));
  }

  /**
   * Fills the form and then shows the dialog, returning only once it is hidden. For null, fields
   * are blanked and both boxes checked.
   */
  public final void loadPlayer(final AccountAdminOrder p) {
    this.statusLabel.setText(""); // in case previous people had status msg
    if (p != null) {
      accountId = p.getAccountId();
      playerId = p.getPlayerId();
      credits = p.getCredits();

      // The labels show accountId and credits; playerId is stored but never displayed.
      accountIdLabel.setText("" + p.getAccountId());
      creditsLabel.setText("" + p.getCredits());

      nameField.setText(p.getName());
      emailField.setText(p.getEmail());
      bannerField.setText(p.getBanner());
      passwordField.setText(p.getPassword());
      clanNameField.setText(p.getClanName());
      emailCheckBox.setSelected(p.isMail());
      htmlCheckBox.setSelected(p.isHtml());

      turnsTilSlide = p.getTurnsTilSlide();
      slideDuration = p.getSlideDuration();
      turnsTilHallDestruct = p.getTurnsTilHallDestruct();
    } else {
      // With no player, toPlayer later builds an order with accountId 0, playerId 0, credits 0 and
      // all counters 0.
      accountId = 0;
      playerId = 0;
      credits = 0;

      accountIdLabel.setText("?");
      creditsLabel.setText("Free Period");

      nameField.setText("");
      emailField.setText("");
      bannerField.setText("");
      passwordField.setText("");
      clanNameField.setText("");
      emailCheckBox.setSelected(true);
      htmlCheckBox.setSelected(true);

      turnsTilSlide = 0;
      slideDuration = 0;
      turnsTilHallDestruct = 0;
    }
    this.setVisible(true);
  }

  /**
   * Unticking either box ticks the other. setSelected(true) raises an item event on the other box,
   * but that box is then selected, so the handler does nothing more and the chain stops.
   */
  public final void itemStateChanged(final ItemEvent ie) {
    if (ie.getSource() == emailCheckBox) {
      if (!emailCheckBox.isSelected()) {
        htmlCheckBox.setSelected(true);
      }
    }
    if (ie.getSource() == htmlCheckBox) {
      if (!htmlCheckBox.isSelected()) {
        emailCheckBox.setSelected(true);
      }
    }
  }

  /**
   * Resets the status to yellow blanks. For OK it tests the trimmed values in the order name,
   * email, banner, password, clan name, shows only the first failure and leaves the dialog open;
   * e.g. a valid name, email and banner with a 16-character password shows the max 15 message.
   */
  public final void actionPerformed(final ActionEvent ae) {
    statusLabel.setForeground(Color.yellow);
    statusLabel.setText("                             ");
    if (ae.getActionCommand().equals("ok")) {
      // Limits: name 1..45, email 1..800, banner 0..800, password 1..15, clan name 1..45.
      if (getName().length() > 45 || getName().length() < 1) {
        statusLabel.setText("Name too long or empty");
        return;
      }
      if (getEmail().length() > 800 || getEmail().length() < 1) {
        statusLabel.setText("EMail too long or empty");
        return;
      }
      if (getBanner().length() > 800) {
        statusLabel.setText("Banner too long");
        return;
      }
      if (getPassword().length() > 15) {
        statusLabel.setText("Password too long - max 15 chars");
        return;
      }
      if (getPassword().length() < 1) {
        statusLabel.setText("Password is empty");
        return;
      }
      if (getClanName().length() > 45 || getClanName().length() < 1) {
        statusLabel.setText("Clanname too long or empty");
        return;
      }
      // The fields are not cleared on this path, so a later toPlayer still sees the accepted
      // values.
      hideDialog();
      frame.onDetailsSaved();
    } else {
      nameField.setText("");
      emailField.setText("");
      bannerField.setText("");
      passwordField.setText("");
      clanNameField.setText("");
      emailCheckBox.setSelected(true);
      htmlCheckBox.setSelected(true);
      statusLabel.setText("                              ");
      hideDialog();
    }
  }

  /**
   * Same limits as the OK checks, but reports no message; the emptiness test uses trimmed text
   * like the getters, so all-blank input counts as empty.
   */
  public final boolean isInputValid() {
    if (nameField.getText().trim().length() <= 0 || emailField.getText().trim().length() <= 0 || passwordField.getText().trim().length() <= 0 || clanNameField.getText().trim().length() <= 0) {
      return false;
    }
    if (getName().length() > 45 || getEmail().length() > 800 || getBanner().length() > 800 || getPassword().length() > 15 || getClanName().length() > 45) {
      return false;
    }
    return true;
  }

  /**
   * After Cancel this yields empty strings with the ids and counters from the last loadPlayer.
   */
  public final AccountAdminOrder toPlayer() {
    return new AccountAdminOrder(accountId, playerId, credits, getName(), getEmail(), getBanner(), getPassword(), getClanName(), isMail(), isHtml(), turnsTilSlide, slideDuration, turnsTilHallDestruct);
  }

  /**
   * Overrides Component.getName, so any caller of getName on this dialog gets the trimmed name
   * field rather than the component name.
   */
  public final String getName() {
    return nameField.getText().trim();
  }

  public final String getEmail() {
    return emailField.getText().trim();
  }

  public final String getBanner() {
    return bannerField.getText().trim();
  }

  public final String getPassword() {
    return passwordField.getText().trim();
  }

  public final String getClanName() {
    return clanNameField.getText().trim();
  }

  public final boolean isMail() {
    return emailCheckBox.isSelected();
  }

  public final boolean isHtml() {
    return htmlCheckBox.isSelected();
  }

  public final void hideDialog() {
    // Hiding lets the modal setVisible(true) in loadPlayer return.
    this.setVisible(false);
  }

}
