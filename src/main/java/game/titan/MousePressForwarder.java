/*
 * Forwards each mouse press to the given TitanPanel's handleClick; MouseAdapter leaves other mouse
 * events ignored.
 */
package game.titan;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MousePressForwarder extends MouseAdapter
{
    final TitanPanel panel;

    MousePressForwarder(TitanPanel p)
    {
        panel = p;
    }

    @Override
    public final void mousePressed(MouseEvent e)
    {
        panel.handleClick(e);
    }
}
