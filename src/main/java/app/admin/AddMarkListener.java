/*
 * Routes an Add button click to the mark dialog it was built with, which appends a mark from its
 * fields.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddMarkListener implements ActionListener
{
	final MapMarksDialog dialog;
	AddMarkListener(MapMarksDialog d)
	{
		this.dialog = d;
	}
    @Override
    public final void actionPerformed(ActionEvent evt){ dialog.addMark(); }
}
