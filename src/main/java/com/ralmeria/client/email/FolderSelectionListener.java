/*
 * Asks the window to show the selected folder once a selection change settles; events whose
 * getValueIsAdjusting is true are ignored.
 */
package com.ralmeria.client.email;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class FolderSelectionListener implements ListSelectionListener {
  FolderSelectionListener(final MailWindow mailWindow) {
    this.mailWindow = mailWindow;
  }

  final MailWindow mailWindow;

  public final void valueChanged(final ListSelectionEvent theEvent) {
    if (theEvent.getValueIsAdjusting()) {
      return;
    }

    MailWindow.showSelectedFolder(mailWindow);
  }
}
