/*
 * Closes the information dialog it holds through its dismiss method when the OK button it is
 * attached to is pressed.
 */
package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogOkListener implements ActionListener
{
    final InfoDialog dialog;

    DialogOkListener( final InfoDialog dialog )
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        this.dialog.dismiss();
    }
}
