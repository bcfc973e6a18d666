package com.ralmeria.client.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes button presses to MailWindow.reply for the window given at construction.
 */
final class ReplyListener implements ActionListener {
  ReplyListener(final MailWindow mailWindow) {
    this.mailWindow = mailWindow;
  }

  final MailWindow mailWindow;

  public final void actionPerformed(final ActionEvent theEvent) {
    MailWindow.reply(mailWindow);
  }
}
