/*
 * Forwards a window-closing event to the game frame's onWindowClosing, but only when the event's
 * source is that same frame.
 */
package app.admin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowCloseAdapter extends WindowAdapter
{
    final TartarusFrame game;

    MainWindowCloseAdapter( final TartarusFrame game )
    {
        super();
        this.game = game;
    }    

    @Override
    public final void windowClosing(final WindowEvent event)
    {
        if ( event.getSource() == this.game ) {
            this.game.onWindowClosing(event);
        }
    }
}
