package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Forwards the C key's code (cumulative move) to the frame's key handler.
 */
final class CumulativeMoveListener implements ActionListener
{
	final TartarusFrame frame;
	CumulativeMoveListener(TartarusFrame f)
	{
		this.frame = f;
	}
    @Override
    public final void actionPerformed(ActionEvent evt)
    { 
    	TartarusFrame.handleKeyFor(this.frame, KeyEvent.VK_C); 
    }
}
