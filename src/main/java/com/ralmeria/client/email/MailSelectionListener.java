/*
 * Shows the message the user selects in the mail table. When the selection becomes empty it
 * disables the buttons and clears the panel instead. Events during an ongoing adjustment are
 * skipped.
 */
package com.ralmeria.client.email;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class MailSelectionListener implements ListSelectionListener {
  MailSelectionListener(final MailWindow mailWindow) {
    this.mailWindow = mailWindow;
  }

  final MailWindow mailWindow;

  public final void valueChanged(final ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) {
      return;
    }

    // User has selected a message, show it
    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
    if (lsm.isSelectionEmpty()) {
      MailWindow.disableButtons(mailWindow);
      MailWindow.getMessagePanel(mailWindow).clear();
    } else {
      int index = lsm.getMinSelectionIndex();
      // The first selected row is a view index, so it passes through the sorter's modelIndex
      // before the model lookup.
      Email selected = MailWindow.getTableModel(mailWindow).getMailAt(MailWindow.getSorter(mailWindow).modelIndex(index));
      MailWindow.showMessage(mailWindow, selected);
    }
  }
}
