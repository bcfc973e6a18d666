package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Forwards the F key's code (fire) to the frame's key handler.
 */
final class FireOrdersListener implements ActionListener
{
	final TartarusFrame frame;
	FireOrdersListener(TartarusFrame f)
	{
		this.frame = f;
	}
    @Override
    public final void actionPerformed(ActionEvent evt)
    { 
    	TartarusFrame.handleKeyFor(this.frame, KeyEvent.VK_F); 
    }
}
