package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the fixed code 71 to the frame's key handler when triggered.
 */
final class GameCommand71Listener implements ActionListener
{
    final TartarusFrame frame;
    GameCommand71Listener(TartarusFrame f)
    {
        this.frame = f;
    }
    @Override
    public final void actionPerformed(ActionEvent evt)
    { 
        TartarusFrame.handleKeyFor(this.frame, 71); 
    }
}
