package app.ui;

import java.awt.image.RGBImageFilter;

/**
 * LightenFilter is an RGBImageFilter that lightens the image, moving each colour channel half way towards white.
 */
public class LightenFilter extends RGBImageFilter {

    /** Constructor - just set up the underlying RGBImageFilter class.
     */
    public LightenFilter() {
        super();
        canFilterIndexColorModel = true;
    }

    /** Overwritting RGBImageFilter's filterRGB, we average each RGB channel with its maximum - lighten it up. Alpha is kept.
     */
    @Override
    public final int filterRGB(int x, int y, int argb) {
        // Each channel becomes (c + 255)/2 in place without shifting. Red 0x40 gives (0x400000 +
        // 0xff0000)/2 = 0x9f8000, masked to 0x9f0000, which is 159. & binds tighter than |, so
        // each term is masked before joining.
        return (argb & 0xff000000) | (int)(0x00ff0000 & (((0x00ff0000 + (argb & 0x00ff0000))/2)))
                                   | ((argb & 0x0000ff00) + (0x0000ff00))/2 & 0x0000ff00
                                   | ((argb & 0x000000ff) + (0x000000ff))/2 & 0x000000ff;
    }
}
