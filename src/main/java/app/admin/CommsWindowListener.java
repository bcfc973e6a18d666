package app.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Class for handling when user closes comms monitor dialog
 */
final class CommsWindowListener extends WindowAdapter {


	/**
	 * Reference to the dialog this listener works for
	 */
	final CommsMonitorDialog dialog;


	/**
	 * Constructor
	 * @param dialog Reference to the dialog this listener works for
	 */
	CommsWindowListener(CommsMonitorDialog dialog) {
		this.dialog = dialog;
	}

	
	/**
	 * Called when this window is closing
	 * @see WindowListener
	 */
	@Override
	public final void windowClosing(WindowEvent event) {
		CommsMonitorDialog.stopWorkerOf(dialog);
	}
}
