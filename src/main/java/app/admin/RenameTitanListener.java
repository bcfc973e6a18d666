/*
 * Forwards every action event to the frame's key handling as if the N key had been pressed.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

final class RenameTitanListener implements ActionListener {

  final TartarusFrame frame;

  RenameTitanListener(final TartarusFrame frame) {
    this.frame = frame;
  }

  public final void actionPerformed(final ActionEvent ae) {
    TartarusFrame.handleKeyFor(frame, KeyEvent.VK_N);
  }

}
