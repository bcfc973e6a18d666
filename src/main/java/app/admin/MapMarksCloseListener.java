/*
 * Treats closing the mark dialog's window like Cancel: the dialog is hidden without passing any
 * marks to the owner frame.
 */
package app.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MapMarksCloseListener extends WindowAdapter
{
	final MapMarksDialog dialog;
	MapMarksCloseListener(MapMarksDialog d)
	{
		this.dialog = d;
	}
	@Override
	public final void windowClosing(WindowEvent evt) { MapMarksDialog.closeDialog(this.dialog); }
}
