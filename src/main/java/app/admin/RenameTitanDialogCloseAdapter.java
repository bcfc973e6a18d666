/*
 * Handles closing the rename dialog's window as a cancel, by calling RenameTitanDialog.cancelFor
 * on the dialog it holds.
 */
package app.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class RenameTitanDialogCloseAdapter extends WindowAdapter
{
    final RenameTitanDialog dialog;

    RenameTitanDialogCloseAdapter( final RenameTitanDialog dialog )
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(final WindowEvent event)
    {
        RenameTitanDialog.cancelFor(this.dialog);
    }
}
