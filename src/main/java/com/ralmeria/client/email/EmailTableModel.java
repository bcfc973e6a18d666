/*
 * Presents a MailBox's emails as a read-only five-column Swing table. The model registers itself
 * with the mailbox on construction, so each refresh call fires a full table-data change. Rows are
 * found by walking the mailbox collection in its iteration order.
 */
package com.ralmeria.client.email;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

public class EmailTableModel extends AbstractTableModel
  implements MailboxListener {
  private static final long serialVersionUID = 1L;
  public static final String[] columnNames = new String[]{"Date", "From", "To", "System", "Subject"};
  public static final int[] columnWidths = new int[]{200, 140, 140, 140, 400};

  private MailBox mailBox;
  
  public EmailTableModel(MailBox mailBox) {
    this.mailBox = mailBox;
    
    mailBox.addListener(this);
  }

  /**
   * Instructs the model to refresh itself.
   */
  public final void refresh() {
    fireTableDataChanged();
  }

  public final String getColumnName(int column) {
    return columnNames[column].toString();
  }

  public final int getRowCount() {
    return getEmails().size();
  }

  public final int getColumnCount() {
    return columnNames.length;
  }

  public final Object getValueAt(int row, int column) {
    Email email = getMailAt(row);
    if (email == null) {
      return "";
    }
    Object value = null;
    switch (column) {
      case 0:
        // The date column returns a parsed Date rather than the stored text, so it can be ordered
        // chronologically; unparseable text shows as the current time.
        value = Email.parseDate(email.getDate());
        break;
      case 1:
        value = email.getFromSpecies();
        break;
      case 2:
        value = email.getToSpecies();
        break;
      case 3:
        value = email.getSystem();
        break;
      case 4:
        value = email.getSubject();
        break;
    }
    return value;
  }

  public final boolean isCellEditable(int row, int column) {
    return false;
  }

  public final void setValueAt(Object arg, int row, int column) {
  }

  public final Email getMailAt(int row) {
    Collection mail = getEmails();
    int count = 0;
    // Each call walks the collection from the start, so a lookup takes as many steps as the row
    // index; a row past the end gives null, which getValueAt shows as an empty cell.
    for (Iterator i = mail.iterator(); i.hasNext(); ) {
      Email email = (Email) i.next();
      if (count++ == row) {
        return email;
      }
    }
    return null;
  }

  private Collection getEmails() {
    return mailBox.getEmails();
  }
}
