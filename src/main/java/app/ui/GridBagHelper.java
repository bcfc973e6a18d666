package app.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;

/** Contains static methods to place fields nicely using my method, which is simply place a few and edit to see how they move*/
public class GridBagHelper {
    /**
     * Adds the component to the container, which must use a GridBagLayout.
     * mt, ml, mb, mr are the insets (top, left, bottom, right), only set when their sum is positive;
     * ix, iy are the internal padding.
     */
    public static final void addToGrid(Container container, Component component,
                                        int gridx, int gridy,
                                        int gridwidth, int gridheight,
                                        int fill, int anchor, double weightx, double weighty,
                                        int mt, int ml, int mb, int mr,
                                        int ix, int iy)
    {
        // The container's layout must be a GridBagLayout or the cast below throws
        // ClassCastException.
        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = gridx;
        gc.gridy = gridy;

        gc.gridwidth = gridwidth;
        gc.gridheight = gridheight;
        gc.fill = fill;
        gc.anchor = anchor;
        gc.weightx = weightx;
        gc.weighty = weighty;

        gc.ipadx = ix;
        gc.ipady = iy;
        // Insets are only set when the sum is positive, otherwise the default zero insets stay.
        // Mixed values such as -5 and 5 sum to 0 and are ignored.
        if (mt + mb + ml + mr > 0) {
            gc.insets = new Insets(mt, ml, mb, mr);
        }

        ((GridBagLayout)container.getLayout()).setConstraints(component, gc);
        // Constraints are registered before add, so the layout has them when it first lays out the
        // component.
        container.add(component);
    }

    // well just call the addToGrid, with no internal padding
    public static final void addToGridWeighted(Container container, Component component,
                                        int gridx, int gridy,
                                        int gridwidth, int gridheight,
                                        int fill, int anchor, double weightx, double weighty,
                                        int mt, int ml, int mb, int mr)
    {
        // Same as addToGrid with zero internal padding.
        GridBagHelper.addToGrid(container, component, gridx, gridy, gridwidth, gridheight, fill, anchor, weightx, weighty, mt, ml, mb, mr, 0, 0);
    }
    // well just call the addToGrid
    public static final void addToGridSimple(Container container, Component component,
                                        int gridx, int gridy,
                                        int gridwidth, int gridheight)
    {
        // A fill of 0 is NONE, and zero weights keep the component from taking extra space. There
        // are no insets or padding, and it is anchored top-left.
        GridBagHelper.addToGrid(container, component, gridx, gridy, gridwidth, gridheight, 0, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0, 0, 0);
    }
    // well just call the addToGrid
    public static final void addToGridWithInsets(Container container, Component component,
                                        int gridx, int gridy,
                                        int gridwidth, int gridheight,
                                        int mt, int ml, int mb, int mr)
    {
        // As addToGridSimple but with margins.
        GridBagHelper.addToGrid(container, component, gridx, gridy, gridwidth, gridheight, 0, GridBagConstraints.NORTHWEST, 0, 0, mt, ml, mb, mr, 0, 0);
    }
    // well just call the addToGrid
    public static final void addToGridWeighted(Container container, Component component,
                                        int gridx, int gridy,
                                        int gridwidth, int gridheight,
                                        int fill, int anchor, double weightx, double weighty)
    {
        // No insets and no internal padding.
        GridBagHelper.addToGrid(container, component, gridx, gridy, gridwidth, gridheight, fill, anchor, weightx, weighty, 0, 0, 0, 0, 0, 0);
    }
    
    /**
     * Centres the window on the screen - a bit more civilised than just
     * placing at top-left.
     * @param window - the window to be placed, it's size is taken into account so it should already be finalised.
     */
    public static final void centerOnScreen(Window window) {
        // This uses the default toolkit's screen size. For a 1920x1080 screen and an 800x600
        // window the result is (560, 240). A window larger than the screen gets negative
        // coordinates.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frmSize = window.getSize();
        window.setLocation((screenSize.width - frmSize.width) / 2,
                            (screenSize.height - frmSize.height) /2);
    }
    
    /**
     * Centres the window on the source window. If the result is not on the screen,
     * will centre it on the screen.
     * @param f - the frame/dialog/window to be placed, it's size is taken into account so it should already be finalised.
     * @param source - the window that I am centring my window on, if = null then the window is placed relative to the screen.
     */
    public static final void centerRelativeTo(Window f, Window source) {
        // A null source falls back to centring on the screen.
        if (source == null) {
            centerOnScreen(f);
        } else {
            Dimension sourceSize = source.getSize();
            Dimension frmSize = f.getSize();

            // Centres within the source's size, then offsets by the source's position.
            int newX = (sourceSize.width - frmSize.width) / 2;
            int newY = (sourceSize.height - frmSize.height) / 2;
            newX += source.getLocation().x;
            newY += source.getLocation().y;
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // This is only used when the whole window lies on screen, otherwise it falls back to
            // the screen centre.
            if (newX + frmSize.width <= screenSize.width &&
                newX >= 0 &&
                newY + frmSize.height <= screenSize.height &&
                newY >= 0) {
                f.setLocation(newX, newY);
            } else {        // need to just use screen centre
                centerOnScreen(f);
            }
        }
    }
}
