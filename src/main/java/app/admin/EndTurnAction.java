package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the fixed code 70 (fire) to the frame's key handler.
 */
final class EndTurnAction implements ActionListener
{
	final TartarusFrame frame;
	EndTurnAction(TartarusFrame f)
	{
		this.frame = f;
	}
    @Override
    public final void actionPerformed(ActionEvent evt)
    { 
    	TartarusFrame.handleKeyFor(this.frame, 70); 
    }
}
