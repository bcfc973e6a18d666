/*
 * Forwards each action event to ComposeFrame.sendAction, which runs the frame's checks and sends
 * only if all of them pass.
 */
package com.ralmeria.client.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SendListener implements ActionListener {
  SendListener(final ComposeFrame composeFrame) {
    this.composeFrame = composeFrame;
  }

  final ComposeFrame composeFrame;

  public final void actionPerformed(final ActionEvent theEvent) {
    ComposeFrame.sendAction(composeFrame);
  }
}
