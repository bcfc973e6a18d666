package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The overview's Center button: centres the view and rebuilds its image.
 */
final class ResetViewAction implements ActionListener
{
	final TartarusFrame frame;
	ResetViewAction(TartarusFrame f)
	{
		this.frame = f;
	}
    @Override
    public final void actionPerformed(ActionEvent evt)
    { 
    	final MapView view = TartarusFrame.getOverviewPanel(this.frame);
    	view.centerViewport();
    	view.rebuildImage();
    	view.repaint();
    }
}
