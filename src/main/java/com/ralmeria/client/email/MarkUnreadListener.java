package com.ralmeria.client.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes button presses to MailWindow.markUnread for the window given at construction.
 */
final class MarkUnreadListener implements ActionListener {
  MarkUnreadListener(final MailWindow mailWindow) {
    this.mailWindow = mailWindow;
  }

  final MailWindow mailWindow;

  public final void actionPerformed(final ActionEvent theEvent) {
    MailWindow.markUnread(mailWindow);
  }
}
