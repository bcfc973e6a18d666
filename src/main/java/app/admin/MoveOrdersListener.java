package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Forwards the M key's code to the frame's key handler.
 */
final class MoveOrdersListener implements ActionListener
{
	final TartarusFrame frame;
	MoveOrdersListener(TartarusFrame f)
	{
		this.frame = f;
	}
    @Override
    public final void actionPerformed(ActionEvent evt)
    { 
    	TartarusFrame.handleKeyFor(this.frame, KeyEvent.VK_M); 
    }
}
