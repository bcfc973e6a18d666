/*
 * When OK is clicked, passes the dialog's edited Item vector to the owner frame through
 * setMapMarks, and only then hides the dialog.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmMarkListener implements ActionListener
{
	final MapMarksDialog dialog;
	ConfirmMarkListener(MapMarksDialog d)
	{
		this.dialog = d;
	}
    @Override
    public final void actionPerformed(ActionEvent evt){
    	MapMarksDialog.getOwner(this.dialog).setMapMarks(MapMarksDialog.getMarks(this.dialog)); 
    	MapMarksDialog.closeDialog(this.dialog); 
    }
}
