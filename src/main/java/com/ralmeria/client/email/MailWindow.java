/*
 * Builds the FarMail frame from a folder list, a table of the current folder's mail and a message
 * panel, with a row of buttons below them. The table shows EmailTableModel, built over the same
 * MailBox, through a SortableTableModel. The field shown holds the message on display. showMessage
 * sets it, disableButtons clears it, and the static helpers act on it through the MailBox, which
 * saves and refreshes after each change. setButtons reads shown and the mailbox's current folder,
 * so it is called again whenever either changes.
 */
package com.ralmeria.client.email;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import app.swingui.table.DateCellRenderer;
import app.swingui.table.SortableTableModel;
import app.ui.GridBagHelper;

/**
 * The folder list, a sortable table of the chosen folder and the selected message. The buttons act
 * on the shown message, the lowest selected row; mail sent from the compose frame goes to the
 * outbox.
 */
public class MailWindow extends JFrame implements SendCallback {
  private static final long serialVersionUID = 1L;

  public MailWindow(MailBox mailBox) {
    this.mailBox = mailBox;
    buildLayout();
  }

  private MailBox mailBox;
  private EmailTableModel tableModel;
  private SortableTableModel sorter;
  private JTable table;
  private JList folderList;
  private MessagePanel messagePanel;
  private ComposeFrame composeFrame;
  /**
   * Null while no message is on display. markRead, markUnread, clearMessage and reply use it as it
   * stands, and only setButtons disabling their buttons keeps them from running with null.
   */
  private Email shown;
  private JButton replyButton;
  private JButton markReadButton;
  private JButton archiveButton;
  private JButton markUnreadButton;
  private JButton clearButton;
  private JButton removeButton;
  private JButton refreshButton;

  private void buildLayout() {
    setTitle("FarMail");

    Container outer = getContentPane();
    outer.setLayout(new GridBagLayout());

    folderList = new JList(MailBox.folderNames);
    folderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The selection is set before the listener is added on the next line, so this initial choice
    // does not reach showSelectedFolder or call mailBox.setFolder.
    folderList.setSelectedValue(mailBox.getCurrentFolder(), false);
    folderList.addListSelectionListener(new FolderSelectionListener(this));
    GridBagHelper.addToGridWeighted(outer, new JScrollPane(folderList), 1, 1, 1, 1,
        GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 0, 1, 10, 10, 0, 0);

    // The sorter needs the header before the table shows its rows.
    tableModel = new EmailTableModel(mailBox);
    table = new JTable();
    sorter = new SortableTableModel(tableModel, table.getTableHeader());
    // Column 0 gets DateComparator. Every other column falls back to
    // SortableTableModel.getComparator, which sorts Comparable classes naturally and the rest by
    // their text.
    sorter.setComparator(0, new DateComparator(this));
    table.setModel(sorter);
    table.setDefaultRenderer(Object.class, new DateCellRenderer());
    // setModel on the line above has already made the table create its columns from the sorter, so
    // the columns exist when their widths are set here.
    for (int i = 0; i < EmailTableModel.columnWidths.length; i++) {
      table.getColumnModel().getColumn(i).setPreferredWidth(EmailTableModel.columnWidths[i]);
    }
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().addListSelectionListener(new MailSelectionListener(this));
    GridBagHelper.addToGridWeighted(outer, new JScrollPane(table), 2, 1, 1, 1,
        GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1, 10, 10, 0, 10);

    messagePanel = new MessagePanel();
    messagePanel.clear();
    GridBagHelper.addToGridWeighted(outer, messagePanel, 1, 2, 2, 1,
        GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1, 10, 0, 0, 0);

    JPanel buttonArea = new JPanel();
    buttonArea.setLayout(new GridBagLayout());
    GridBagHelper.addToGridWeighted(outer, buttonArea, 1, 3, 2, 1,
        GridBagConstraints.NONE, GridBagConstraints.CENTER, 0, 0, 0, 10, 0, 10);

    replyButton = new JButton("Reply");
    markReadButton = new JButton("Mark Read");
    archiveButton = new JButton("Archive");
    markUnreadButton = new JButton("Mark Unread");
    clearButton = new JButton("Clear");
    removeButton = new JButton("Remove");
    refreshButton = new JButton("Refresh");
    replyButton.addActionListener(new ReplyListener(this));
    markReadButton.addActionListener(new MarkReadListener(this));
    archiveButton.addActionListener(new ArchiveListener(this));
    markUnreadButton.addActionListener(new MarkUnreadListener(this));
    clearButton.addActionListener(new ClearListener(this));
    removeButton.addActionListener(new RemoveListener(this));
    refreshButton.addActionListener(new RefreshListener(this));
    JButton[] buttons = new JButton[]{replyButton, markReadButton, archiveButton, markUnreadButton,
        clearButton, removeButton, refreshButton};
    for (int i = 0; i < buttons.length; i++) {
      // Each button goes in one row at grid x i + 1, so the array order above is the left-to-right
      // order on screen.
      GridBagHelper.addToGridWithInsets(buttonArea, buttons[i], i + 1, 1, 1, 1, 10, 5, 10, 5);
    }
    // shown is still null here, so every button except Refresh starts disabled.
    setButtons();

    this.pack();
  }

  /**
   * Shows the window on Incoming, reloaded.
   */
  public final void showFolders() {
    // Once the listener is attached, a change of selection runs showSelectedFolder and switches
    // the mailbox to Incoming. If Incoming is already selected, no event fires.
    folderList.setSelectedValue("Incoming", false);
    // Clears the table selection, then has the mailbox refresh all of its listeners.
    refresh(this);
    setVisible(true);
  }

  /**
   * Opens the compose frame for a new message from the player to the given clan.
   */
  public final void composeMessage(int fromId, String fromSpecies, int toId, String toSpecies,
      String system) {
    // The recipient pair is passed to open before the sender pair, the reverse of this method's
    // parameter order. This window is passed as the SendCallback.
    getComposeFrame().open(toId, toSpecies, fromId, fromSpecies, system, this);
  }

  /**
   * The finished message waits in the outbox until the orders carry it.
   */
  public final void send(Email message) {
    // addEmail writes the mailbox file and then refreshes all of its listeners.
    mailBox.addEmail("Unsent Outgoing", message);
  }

  private ComposeFrame getComposeFrame() {
    // A single compose frame is created on first use and then shared by composeMessage and reply.
    if (composeFrame == null) {
      composeFrame = new ComposeFrame();
    }
    return composeFrame;
  }

  /**
   * Mark Read and Archive only in Incoming, Mark Unread only in Archive, Reply not in the outbox;
   * all but Refresh need a shown message.
   */
  private void setButtons() {
    String folder = mailBox.getCurrentFolder();
    boolean showing = shown != null;
    replyButton.setEnabled(showing && !folder.equals("Unsent Outgoing"));
    markReadButton.setEnabled(showing && folder.equals("Incoming"));
    archiveButton.setEnabled(showing && folder.equals("Incoming"));
    markUnreadButton.setEnabled(showing && folder.equals("Archive"));
    clearButton.setEnabled(showing);
    removeButton.setEnabled(showing);
  }

  static final void markRead(MailWindow w) {
    // moveEmail first removes the mail from all three folders, so it cannot end up in two folders
    // at once.
    w.mailBox.moveEmail(w.shown, "Archive");
  }

  static final void markUnread(MailWindow w) {
    w.mailBox.moveEmail(w.shown, "Incoming");
  }

  static final void clearMessage(MailWindow w) {
    // The mail is removed from whichever folder holds it, and the mailbox is then saved and
    // refreshed.
    w.mailBox.removeEmail(w.shown);
  }

  static final void reply(MailWindow w) {
    // Passing this window as the callback means a sent reply goes through send into the outbox.
    w.getComposeFrame().openMessage(w.shown, w);
  }

  static final void refresh(MailWindow w) {
    w.table.clearSelection();
    w.mailBox.refresh();
  }

  static final void disableButtons(MailWindow w) {
    // With shown set to null, setButtons disables everything but Refresh.
    w.shown = null;
    w.setButtons();
  }

  static final MessagePanel getMessagePanel(MailWindow w) {
    return w.messagePanel;
  }

  static final EmailTableModel getTableModel(MailWindow w) {
    return w.tableModel;
  }

  static final SortableTableModel getSorter(MailWindow w) {
    return w.sorter;
  }

  static final void showMessage(MailWindow w, Email e) {
    // shown is assigned before setButtons runs, so the buttons match the message now on display.
    w.shown = e;
    w.messagePanel.showReadOnly(e);
    w.setButtons();
  }

  /**
   * A folder chosen in the list becomes the mailbox's current folder.
   */
  static final void showSelectedFolder(MailWindow w) {
    // setFolder refreshes the listeners before setButtons reads the new current folder.
    w.mailBox.setFolder((String) w.folderList.getSelectedValue());
    w.setButtons();
  }
}
