/*
 * Hides the logon dialog when its window is closed; the call goes through the dialog's own
 * setVisible override, which skips the refill when hiding.
 */
package app.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class LogonCloseListener extends WindowAdapter
{
	final LogonDialog dialog;
	LogonCloseListener(LogonDialog d)
	{
		this.dialog = d;
	}
	// handle window closing
	@Override
	public final void windowClosing(WindowEvent evt) { dialog.setVisible(false); }
}
