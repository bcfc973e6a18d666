package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Unlike the numbered listeners, this calls openMailFor rather than handleKeyFor.
 */
final class GameCommandListener implements ActionListener
{
    final TartarusFrame frame;
    GameCommandListener(TartarusFrame f)
    {
        this.frame = f;
    }
    @Override
    public final void actionPerformed(ActionEvent evt)
    { 
        TartarusFrame.openMailFor(this.frame);
    }
}
