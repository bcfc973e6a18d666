package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the fixed code 82 to GameApplet.handleKeyFor for the game it holds.
 */
final class ShortcutRListener implements ActionListener
{
    final GameApplet game;

    ShortcutRListener( final GameApplet game )
    {
        super();
        this.game = game;
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        GameApplet.handleKeyFor( this.game,  82 );
    }
}
