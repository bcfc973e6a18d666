package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Passes the V key's code to TartarusFrame.handleKeyFor for the game it holds.
 */
final class ClanScanListener implements ActionListener
{
    final TartarusFrame game;

    ClanScanListener( final TartarusFrame game )
    {
        super();
        this.game = game;
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        TartarusFrame.handleKeyFor(this.game, KeyEvent.VK_V );
    }
}
