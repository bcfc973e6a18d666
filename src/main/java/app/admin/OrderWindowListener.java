package app.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Class for handling when user closes order window
 */
final class OrderWindowListener extends WindowAdapter {


	/**
	 * Reference to the window this listener works for
	 */
	final SlideOrderDialog window;


	/**
	 * Constructor
	 * @param window Reference to the window this listener works for
	 */
	OrderWindowListener(SlideOrderDialog window) {
		this.window = window;
	}

	
	/**
	 * Called when this window is closing
	 * @see WindowListener
	 */
	@Override
	public final void windowClosing(WindowEvent event) {
		SlideOrderDialog.cancelFor(window);
	}
}
