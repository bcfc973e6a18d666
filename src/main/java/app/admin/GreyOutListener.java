package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Forwards the G key's code to the frame's key handler when triggered.
 */
final class GreyOutListener implements ActionListener
{
    final TartarusFrame frame;
    GreyOutListener(TartarusFrame f)
    {
        this.frame = f;
    }
    @Override
    public final void actionPerformed(ActionEvent evt)
    { 
        TartarusFrame.handleKeyFor(this.frame, KeyEvent.VK_G); 
    }
}
