/*
 * Hides the mark dialog when Cancel is clicked, without handing its edited marks to the owner
 * frame.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelMarkListener implements ActionListener
{
	final MapMarksDialog dialog;
	CancelMarkListener(MapMarksDialog d)
	{
		this.dialog = d;
	}
    @Override
    public final void actionPerformed(ActionEvent evt){MapMarksDialog.closeDialog(this.dialog); }
}
