/*
 * Forwards each action event to MailWindow.clearMessage for the window given at construction,
 * passing on no event details.
 */
package com.ralmeria.client.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveListener implements ActionListener {
  RemoveListener(final MailWindow mailWindow) {
    this.mailWindow = mailWindow;
  }

  final MailWindow mailWindow;

  public final void actionPerformed(final ActionEvent theEvent) {
    MailWindow.clearMessage(mailWindow);
  }
}
