/*
 * Makes closing a DesignWindow from its window frame call that window's close method.
 */
package app.quatania;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DesignCloseListener extends WindowAdapter {

    final DesignWindow window;

    DesignCloseListener(DesignWindow window) {
	this.window = window;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
	window.close();
    }
}
