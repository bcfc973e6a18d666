package app.admin;

import java.awt.Dimension;

import javax.swing.JPanel;

public class FixedWidthPanel extends JPanel {

    int width;

    /**
     * The given width is always used; the height still follows the content.
     */
    public FixedWidthPanel(int w) {
        width = w;
    }
    /**
     * Keeps the configured width and the natural preferred height.
     */
    @Override
    public final Dimension getPreferredSize() {
         Dimension prefSize = super.getPreferredSize();
 
         return new Dimension(width,prefSize.height);
    }

}
