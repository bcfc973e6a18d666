/*
 * Hides the given password dialog when the user closes its window; the dialog is only hidden, not
 * disposed.
 */
package app.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseListener extends WindowAdapter
{
	final PasswordDialog dialog;
	DialogCloseListener(PasswordDialog d)
	{
		this.dialog = d;
	}
	@Override
	public final void windowClosing(WindowEvent evt) { this.dialog.setVisible(false); }
}
