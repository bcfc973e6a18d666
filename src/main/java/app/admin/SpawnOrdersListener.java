package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Class for handling when player clicks spawn orders command
 */
final class SpawnOrdersListener implements ActionListener {


	/**
	 * Reference to the frame this listener works for
	 */
	final TartarusFrame frame;

	/**
	 * Constructor
	 * @param frame Reference to the frame this listener works for
	 */
	SpawnOrdersListener(TartarusFrame frame) {
		this.frame = frame;
	}


	/**
	 * Called when the command is triggered
	 * @param event Event object that describes the event details
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		TartarusFrame.handleKeyFor(frame, KeyEvent.VK_S);
	}
}
