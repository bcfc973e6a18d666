package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Class for handling the Cancel button of the comms monitor dialog
 */
final class CommsCancelAction implements ActionListener {


	/**
	 * Reference to the dialog this listener works for
	 */
	final CommsMonitorDialog dialog;


	/**
	 * Constructor
	 * @param dialog Reference to the dialog this listener works for
	 */
	CommsCancelAction(CommsMonitorDialog dialog) {
		this.dialog = dialog;
	}


	/**
	 * Called when Cancel is pressed: stops the worker and hides the dialog
	 * @see ActionListener
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		CommsMonitorDialog.stopWorkerOf(dialog);
	}
}
