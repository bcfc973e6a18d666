package app.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window only hides the player details dialog; nothing is saved.
 */
final class PlayerDetailsCloseListener extends WindowAdapter
{
    final PlayerDetailsDialog dialog;

    PlayerDetailsCloseListener( final PlayerDetailsDialog dialog )
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(final WindowEvent event)
    {
        this.dialog.hideDialog();
    }
}
