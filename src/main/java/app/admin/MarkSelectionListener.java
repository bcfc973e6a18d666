/*
 * Copies the map mark selected in the marks dialog's list into the dialog's X, Y and name fields
 * each time the list selection changes.
 */
package app.admin;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import game.registry.Item;

final class MarkSelectionListener implements ListSelectionListener
{
    final MapMarksDialog dialog;

    MarkSelectionListener( final MapMarksDialog dialog )
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void valueChanged(final ListSelectionEvent event)
    {
        final int iSelected = MapMarksDialog.getMarksList(this.dialog).getSelectedIndex();
        // A negative index means nothing is selected, and in that case the fields keep their
        // current text.
        if ( iSelected >= 0 )
        {
            final Item mark = (Item)MapMarksDialog.getMarks(this.dialog).elementAt(iSelected);
            if ( mark != null )
            {
                // The mark's id fills the X field and its count fills the Y field.
                MapMarksDialog.getXField(this.dialog).setText( "" + mark.getId() );
                MapMarksDialog.getYField(this.dialog).setText( "" + mark.getCount() );
                MapMarksDialog.getNameField(this.dialog).setText( mark.getLabel() );
            }
        }
    }
}
