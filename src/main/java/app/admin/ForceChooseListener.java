package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import game.registry.Item;

final class ForceChooseListener implements ActionListener
{
    final GameApplet game;

    ForceChooseListener( final GameApplet game )
    {
        super();
        this.game = game;
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        try
        {
            // The action command carries the index into the removed marks. A non-numeric command
            // is ignored by the catch below, the only exception caught.
            final int i = Integer.parseInt( event.getActionCommand() );
            final Item pointer = (Item)GameApplet.getRemovedMarks(this.game).elementAt(i);
            // The item's id and count are used as the x and y passed to toViewPoint.
            GameApplet.setSelectedPointFor(this.game, GameApplet.getMapViewFor(this.game).toViewPoint(pointer.getId(), pointer.getCount()));
            GameApplet.getOverviewPanel(this.game).setSelection( GameApplet.getSelectedPointFor(this.game), GameApplet.getMapViewFor(this.game).getViewSize() );
            GameApplet.getOverviewPanel(this.game).repaint();
        }
        catch ( NumberFormatException ex)
        {}
    }
}
