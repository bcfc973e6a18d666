package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the fixed code 67 (cumulative move) to the frame's key handler.
 */
final class InvokeCommandAction implements ActionListener
{
	final TartarusFrame frame;
	InvokeCommandAction(TartarusFrame f)
	{
		this.frame = f;
	}
    @Override
    public final void actionPerformed(ActionEvent evt)
    { 
    	TartarusFrame.handleKeyFor(this.frame, 67); 
    }
}
