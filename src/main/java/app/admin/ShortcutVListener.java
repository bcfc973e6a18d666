package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the fixed code 86 to GameApplet.handleKeyFor for the game it holds.
 */
final class ShortcutVListener implements ActionListener
{
    final GameApplet game;

    ShortcutVListener( final GameApplet game )
    {
        super();
        this.game = game;
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        GameApplet.handleKeyFor(this.game, 86 );
    }
}
