package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Passes the A key's code to TartarusFrame.handleKeyFor for the game it was built with.
 */
final class AutoOrderListener implements ActionListener
{
    final TartarusFrame game;

    AutoOrderListener( final TartarusFrame game )
    {
        super();
        this.game = game;
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        TartarusFrame.handleKeyFor( this.game,  KeyEvent.VK_A );
    }
}
