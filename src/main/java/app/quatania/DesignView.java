package app.quatania;

import game.registry.Region;

/**
 * Basic interface for the Titan design views.
 */
public interface DesignView {

    /**
     * Both dialogs return the region from their last showDesign call, which is null before the
     * first one.
     */
    Region getClan();
    
    void setOkEnabled(boolean enable);

    void setMessage(String msg);
}
