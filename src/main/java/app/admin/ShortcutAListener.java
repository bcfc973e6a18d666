package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the fixed code 65 to GameApplet.handleKeyFor for the game it was built with.
 */
final class ShortcutAListener implements ActionListener
{
    final GameApplet game;

    ShortcutAListener( final GameApplet game )
    {
        super();
        this.game = game;
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        GameApplet.handleKeyFor( this.game,  65 );
    }
}
