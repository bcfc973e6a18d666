package app.colorkey;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * ColorKeyFilter is an RGBImageFilter that allows a single colour to be considered as a "transparent" colour.
 */
public class ColorKeyFilter extends RGBImageFilter {
    /** The RRGGBB colour value that we'll treat as "transparent". */
    private int rgb;

    /** Constructor - just set up the underlying RGBImageFilter class, and record the RGB value to be treated as transparent.
     * @param keyCol The colour to be treated as a transparent colour. Its alpha is ignored.
     */
    public ColorKeyFilter(Color keyCol) {
        super();
        // Filtering the palette instead of each pixel is fine because filterRGB ignores x and y.
        canFilterIndexColorModel = true;
        // Alpha is masked off so the key is matched on RGB alone.
        rgb = (keyCol.getRGB() & 0x00ffffff);
    }

    /** Overwritting RGBImageFilter's filterRGB, we listen out for the key colour, and replace matches with the same RGB but zero alpha.
     */
    @Override
    public final int filterRGB(int x, int y, int argb) {
        // Only RGB is compared, so a key-coloured pixel matches whatever its alpha.
        if ((argb & 0x00ffffff) == rgb) {
            return (0x00ffffff & argb);     // keep the RGB, clear the alpha
        } else {
            return argb;
        }
    }
}
