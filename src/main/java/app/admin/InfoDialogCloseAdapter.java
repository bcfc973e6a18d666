/*
 * Hides the information dialog it holds when that dialog's close box is used, the same as pressing
 * OK.
 */
package app.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class InfoDialogCloseAdapter extends WindowAdapter
{
    final InfoDialog dialog;

    InfoDialogCloseAdapter( final InfoDialog dialog )
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(final WindowEvent event)
    {
        this.dialog.dismiss();
    }
}
