/*
 * Forwards each action event to ComposeFrame.cancelAction, which hides the frame given at
 * construction without sending anything.
 */
package com.ralmeria.client.email;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {
  CancelListener(final ComposeFrame composeFrame) {
    this.composeFrame = composeFrame;
  }

  final ComposeFrame composeFrame;

  public final void actionPerformed(final ActionEvent theEvent) {
    ComposeFrame.cancelAction(composeFrame);
  }
}
