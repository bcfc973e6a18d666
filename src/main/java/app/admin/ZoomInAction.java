package app.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Zooms the overview map in; zoom only moves the scale, so the image is rebuilt after it.
 */
final class ZoomInAction implements ActionListener
{
	final TartarusFrame frame;
	ZoomInAction(TartarusFrame f)
	{
		this.frame = f;
	}
    @Override
    public final void actionPerformed(ActionEvent evt)
    { 
    	final MapView view = TartarusFrame.getOverviewPanel(this.frame);
    	if (view.zoom(true, false))
    	{
    		view.rebuildImage();
    		view.repaint();
    	}
    }
}
