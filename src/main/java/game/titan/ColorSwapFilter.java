/*
 * Recolors images pixel by pixel: one RGB value becomes fully transparent and three others become
 * fixed target colors. Matching compares only the low 24 bits, so a pixel's alpha never affects
 * which rule applies.
 */
package game.titan;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

public class ColorSwapFilter extends RGBImageFilter {
    private int sourceColor1;
    private int sourceColor2;
    private int sourceColor3;
    private int sourceColor4;
    private int targetColor1;
    private int targetColor2;
    private int targetColor3;

    public ColorSwapFilter( Color sourceColor1, Color sourceColor2, Color sourceColor3, Color sourceColor4,
                            Color targetColor1, Color targetColor2, Color targetColor3 ) {
        // The result depends only on the color, never on x or y, so the filter may run on an
        // indexed image's palette.
        canFilterIndexColorModel = true;
        this.sourceColor1 = sourceColor1.getRGB()  & 0xffffff;
        this.sourceColor2 = sourceColor2.getRGB()  & 0xffffff;
        this.sourceColor3 = sourceColor3.getRGB()  & 0xffffff;
        this.sourceColor4 = sourceColor4.getRGB()  & 0xffffff;
        // Masking with all 32 bits keeps the value whole, so target colors keep their own alpha.
        this.targetColor1 = targetColor1.getRGB()  & 0xffffffff;
        this.targetColor2 = targetColor2.getRGB()  & 0xffffffff;
        this.targetColor3 = targetColor3.getRGB()  & 0xffffffff;
    }

    @Override
    public final  int filterRGB(int x, int y, int rgb) {
        // Tests run in order, so if two source colors are equal only the first mapping applies.
        int pixel = rgb & 0xffffff;
        // the first source color becomes transparent
        if (pixel == sourceColor1) {
            return rgb & 0xffffff;
        } else if (pixel == sourceColor2) {
            return targetColor1;
        } else if (pixel == sourceColor3) {
            return targetColor2;
        } else if (pixel == sourceColor4) {
            return targetColor3;
        }
        return rgb;
    }
}
