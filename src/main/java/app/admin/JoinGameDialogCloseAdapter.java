/*
 * Hides the join dialog it holds when its window is closed, without clearing the fields or
 * notifying the dialog's owner.
 */
package app.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class JoinGameDialogCloseAdapter extends WindowAdapter
{
    final JoinGameDialog dialog;

    JoinGameDialogCloseAdapter( final JoinGameDialog dialog )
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
