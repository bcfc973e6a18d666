/*
 * Hides the join dialog and then calls onJoinAccepted on the dialog's owner when its action fires,
 * so the owner's handler runs with the dialog already closed.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class JoinAcceptListener implements ActionListener
{
    final JoinGameDialog dialog;

    JoinAcceptListener( final JoinGameDialog dialog )
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        this.dialog.hideDialog();
        JoinGameDialog.getOwner(this.dialog).onJoinAccepted();
    }
}
