/*
 * Hides the about dialog it was built with when that dialog's window is closed, by passing it to
 * AboutDialog.hideFor.
 */
package app.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class AboutDialogCloseAdapter extends WindowAdapter
{
    final AboutDialog dialog;

    AboutDialogCloseAdapter( final AboutDialog dialog )
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(final WindowEvent event)
    {
        AboutDialog.hideFor(this.dialog);
    }
}
