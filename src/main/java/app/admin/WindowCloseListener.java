package app.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Class for handling when user closes the destruction confirm dialog
 */
final class WindowCloseListener extends WindowAdapter {


	/**
	 * Reference to the dialog this listener works for
	 */
	final DestructConfirmDialog dialog;


	/**
	 * Constructor
	 * @param dialog Reference to the dialog this listener works for
	 */
	WindowCloseListener(DestructConfirmDialog dialog) {
		this.dialog = dialog;
	}


	/**
	 * Called when this window is closing
	 * @see WindowListener
	 */
	@Override
	public final void windowClosing(WindowEvent event) {
		dialog.closeWindow(event);
	}
}
