/*
 * Routes a Delete button click to the mark dialog, which removes the selected entry or reports
 * that none is selected.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteMarkListener implements ActionListener
{
	final MapMarksDialog dialog;
	DeleteMarkListener(MapMarksDialog d)
	{
		this.dialog = d;
	}
    @Override
    public final void actionPerformed(ActionEvent evt){ dialog.deleteMark(); }
}
