/*
 * Hides the given about dialog each time an action event reaches this listener.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutOkListener implements ActionListener {

  final AboutDialog dialog;

  AboutOkListener(final AboutDialog dialog) {
    this.dialog = dialog;
  }

  public final void actionPerformed(final ActionEvent ae) {
    dialog.hide();
  }

}
