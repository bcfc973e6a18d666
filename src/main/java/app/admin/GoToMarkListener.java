package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import game.registry.Item;

final class GoToMarkListener implements ActionListener
{
    final TartarusFrame game;

    GoToMarkListener( final TartarusFrame game )
    {
        super();
        this.game = game;
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        try
        {
            // The action command carries the index into the map marks. A non-numeric command
            // is ignored by the catch below, the only exception caught.
            final int i = Integer.parseInt( event.getActionCommand() );
            final Item mark = (Item)TartarusFrame.getMarkList(this.game).elementAt(i);
            // The item's id and count are used as the x and y the main map is centred on.
            TartarusFrame.setSelectedPointFor(this.game, TartarusFrame.getHexMapFor(this.game).clampScroll(mark.getId(), mark.getCount()));
            TartarusFrame.getOverviewPanel(this.game).setSelection( TartarusFrame.getSelectedPointFor(this.game), TartarusFrame.getHexMapFor(this.game).getVisibleHexes() );
            TartarusFrame.getOverviewPanel(this.game).repaint();
        }
        catch ( NumberFormatException ex)
        {}
    }
}
