package app.ui;

import java.awt.image.RGBImageFilter;

/**
 * DarkenFilter is an RGBImageFilter that makes the image darkened, basically halves the RGB val.
 */
public class DarkenFilter extends RGBImageFilter {

    /** Constructor - just set up the underlying RGBImageFilter class.
     */
    public DarkenFilter() {
        super();
        canFilterIndexColorModel = true;
    }

    /** Overwritting RGBImageFilter's filterRGB, we just half the RGB val - darken it. Alpha is kept.
     */
    @Override
    public final int filterRGB(int x, int y, int argb) {
        // Each channel is halved in place. The mask drops the bit that slides into the channel
        // below: 0x00ff0000 >> 1 = 0x007f8000, masked to 0x7f0000. Alpha is kept as is.
        return (argb & 0xff000000) | ((argb & 0x00ff0000) >> 1 & 0x00ff0000)
                                   | ((argb & 0x0000ff00) >> 1 & 0x0000ff00)
                                   | ((argb & 0x000000ff) >> 1 & 0x000000ff);
    }
}
