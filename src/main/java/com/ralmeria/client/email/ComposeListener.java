package com.ralmeria.client.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes button presses to MailWindow.compose for the window given at construction.
 */
final class ComposeListener implements ActionListener {
  ComposeListener(final MailWindow mailWindow) {
    this.mailWindow = mailWindow;
  }

  final MailWindow mailWindow;

  public final void actionPerformed(final ActionEvent theEvent) {
    MailWindow.compose(mailWindow);
  }
}
