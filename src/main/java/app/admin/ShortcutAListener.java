package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the fixed code 65 to TartarusFrame.handleKeyFor for the game it was built with.
 */
final class ShortcutAListener implements ActionListener
{
    final TartarusFrame game;

    ShortcutAListener( final TartarusFrame game )
    {
        super();
        this.game = game;
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        TartarusFrame.handleKeyFor( this.game,  65 );
    }
}
