/*
 * Empties the join dialog's name, email, clan message, password and clan name fields and then
 * hides the dialog when its action fires. It does not notify the dialog's owner.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearFieldsListener implements ActionListener
{
    final JoinGameDialog dialog;

    ClearFieldsListener( final JoinGameDialog dialog )
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        JoinGameDialog.getNameField(this.dialog).setText("");
        JoinGameDialog.getEmailField(this.dialog).setText("");
        JoinGameDialog.getClanMessageField(this.dialog).setText("");
        JoinGameDialog.getPasswordField(this.dialog).setText("");
        JoinGameDialog.getClanNameField(this.dialog).setText("");
        this.dialog.hideDialog();
    }
}
