package app.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Class for handling when user closes the restart confirm dialog; closing
 * counts as answering No
 */
final class HideOnCloseListener extends WindowAdapter {


	/**
	 * Reference to the dialog this listener works for
	 */
	final RestartConfirmDialog dialog;


	/**
	 * Constructor
	 * @param dialog Reference to the dialog this listener works for
	 */
	HideOnCloseListener(RestartConfirmDialog dialog) {
		this.dialog = dialog;
	}


	/**
	 * Called when this window is closing
	 * @see WindowListener
	 */
	@Override
	public final void windowClosing(WindowEvent event) {
		RestartConfirmDialog.frameOf(dialog).setOrdersView(false);
		dialog.setVisible(false);
	}
}
