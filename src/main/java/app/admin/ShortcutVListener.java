package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the fixed code 86 to TartarusFrame.handleKeyFor for the game it holds.
 */
final class ShortcutVListener implements ActionListener
{
    final TartarusFrame game;

    ShortcutVListener( final TartarusFrame game )
    {
        super();
        this.game = game;
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        TartarusFrame.handleKeyFor(this.game, 86 );
    }
}
