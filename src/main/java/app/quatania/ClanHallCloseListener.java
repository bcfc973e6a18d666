/*
 * Makes closing a ClanHallDialog from its window frame run the dialog's closeDialog, the same path
 * as Cancel.
 */
package app.quatania;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ClanHallCloseListener extends WindowAdapter {

    final ClanHallDialog dialog;

    ClanHallCloseListener(ClanHallDialog dialog) {
	this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
	// Hides the dialog and clears the frame's spawn mode, rather than leaving the window to its
	// default close behaviour.
	dialog.closeDialog();
    }
}
