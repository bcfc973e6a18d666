package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the fixed code 77 to the frame's key handler.
 */
final class GameCommand77Listener implements ActionListener
{
	final TartarusFrame frame;
	GameCommand77Listener(TartarusFrame f)
	{
		this.frame = f;
	}
    @Override
    public final void actionPerformed(ActionEvent evt)
    { 
    	TartarusFrame.handleKeyFor(this.frame, 77); 
    }
}
