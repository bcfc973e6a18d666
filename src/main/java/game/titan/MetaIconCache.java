/*
 * Builds, caches and paints colour-tinted titan icons. Each cache entry holds a 2x2x6 image set:
 * template GIFs are drawn onto 20x20 offscreen images, recoloured with the entry's three colours
 * through ColorSwapFilter, and each result is also scaled to 10x10. The static Hashtable is keyed
 * by three palette indices joined with dots, plus the "-1.-1.-1" and "GREY" entries that preload
 * adds. paint picks an entry and a mode from the Titan's state and draws the image; at large size
 * it also overlays pips, tier marks and status bars. The showBars flag, scale and the clearColors
 * array are static, so every icon shares them.
 */
package game.titan;

import app.admin.PaletteBinder;
import game.registry.Region;
import game.registry.RegionTable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.util.Enumeration;
import java.util.Hashtable;

public class MetaIconCache
{
    // cached list
    private static Hashtable cache;
    /**
     * Bar fill after the green part; highlightColor replaces it when the matching colour
     * equals PaletteBinder.defaultRadius.
     */
    public static final Color normalColor    = Color.red;
    public static final Color highlightColor = new Color(255, 119, 9);

    /**
     * Read only by drawBars. Because the flag is static, false suppresses both bars for every icon
     * painted afterward.
     */
    private static boolean showBars = true;

    public static final void setShowBars(boolean f)
    {
        showBars = f;
    }

    /**
     * Passed to TitanDesign.thresholdRatio in stepCount. It stays 0 until setScale is called, and
     * one value serves all icons.
     */
    private static int scale;

    // images by size, variant and mode
    Image[][][] images;

    /**
     * Pip colours in drawing order, one per group of nine pips. paint overwrites element 0 with
     * the icon's background colour on each large-size call, so drawTally's outline colour follows
     * the last painted icon. A length of five makes one full colour cycle 45 pips.
     */
    private static Color[] clearColors = {Color.white, Color.red, Color.orange, Color.blue, Color.green};

    /**
     * Builds the image set from explicit colours; preload uses it for the all-black default and
     * grey entries.
     */
    private MetaIconCache(Color base0, Color base1, Color base2, Component c)
    {
        images = buildImages(c, base0, base1, base2);
    }

    public static final void setScale(int s)
    {
        scale = s;
    }

    /**
     * Converts palette indices to colours through PaletteBinder.colorPalette. A negative index
     * gives black, so -1,-1,-1 yields the same colours as the default entry. An index past the
     * palette's end throws ArrayIndexOutOfBoundsException.
     */
    private MetaIconCache(int color0, int color1, int color2, Component c)
    {
        Color base0 = Color.black;
        Color base1 = Color.black;
        Color base2 = Color.black;

        if (color0 >= 0)
        {
            base0 = new Color(PaletteBinder.colorPalette[color0][0], PaletteBinder.colorPalette[color0][1], PaletteBinder.colorPalette[color0][2]);
        }
        if (color1 >= 0)
        {
            base1 = new Color(PaletteBinder.colorPalette[color1][0], PaletteBinder.colorPalette[color1][1], PaletteBinder.colorPalette[color1][2]);
        }
        if (color2 >= 0)
        {
            base2 = new Color(PaletteBinder.colorPalette[color2][0], PaletteBinder.colorPalette[color2][1], PaletteBinder.colorPalette[color2][2]);
        }

        images = buildImages(c, base0, base1, base2);
    }

    /**
     * Releases all 24 images. Reading the lengths from images[0] and images[0][0] works because
     * buildImages makes the arrays rectangular.
     */
    private void flushImages()
    {
        for (int i = 0; i < images.length; i++)
        {
            for (int j = 0; j < images[0].length; j++)
            {
                for (int k = 0; k < images[0][0].length; k++)
                {
                    images[i][j][k].flush();
                }
            }
        }
    }

    /**
     * Fills the cache ahead of painting. The all-black entry under "-1.-1.-1" is stored
     * unconditionally, so each call rebuilds it. Each distinct colour triple from the region table
     * and then the supply table is built once, and the grey entry is added only if absent. paint
     * depends on this having run, because its empty and default cases read those two keys
     * directly.
     */
    public static final synchronized void preload(RegionTable region, RegionTable supply, Component c)
    {
        if (cache == null)
        {
            cache = new Hashtable();
        }

        // default all-black icon, used when makeDefault is set
        MetaIconCache iconSet = new MetaIconCache(Color.black, Color.black, Color.black, c);
        cache.put("-1.-1.-1", iconSet);

        // Pass 0 walks region and pass 1 walks supply; a triple already cached from either table
        // is skipped.
        for (int k = 0; k < 2; k++)
        {
            Enumeration elements = null;

            if (k == 0)
            {
                elements = region.elements();
            }
            else
            {
                elements = supply.elements();
            }

            while (elements.hasMoreElements())
            {
                Region r = (Region) elements.nextElement();
                int    c0    = r.getResource(0);
                int    c1    = r.getResource(1);
                int    c2    = r.getResource(2);

                // individual icon
                String key = c0 + "." + c1 + "." + c2;
                if (cache.get(key) == null)
                {
                    iconSet = new MetaIconCache(c0, c1, c2, c);
                    cache.put(key, iconSet);
                }
            }
        }

        if (cache.get("GREY") == null)
        {
            MetaIconCache gray = new MetaIconCache(Color.gray, Color.gray, Color.gray, c);
            cache.put("GREY", gray);
        }
    }

    /**
     * Returns the cached set for the triple, building and storing it on first request. A null
     * cache is created here, with a printed warning, so lookups work even without preload.
     */
    public static final synchronized MetaIconCache getIcon(Component c, int color0, int color1, int color2)
    {
        if (cache == null)
        {
            System.out.println("Potential bug: TitanIcon.getMetaIcon, list is Null");
            cache = new Hashtable();
        }

        // Same key format as preload, so entries made there are found here, and indices -1,-1,-1
        // hit the default entry.
        String        key   = color0 + "." + color1 + "." + color2;
        MetaIconCache icon  = null;

        if (cache.containsKey(key))
        {
            icon = (MetaIconCache) cache.get(key);
        }
        else
        {
            icon = new MetaIconCache(color0, color1, color2, c);

            cache.put(key, icon);
        }

        return icon;
    }

    // only do if you KNOW its on its way out
    public static final void flushCache()
    {
        // Clearing the map also drops the "GREY" and "-1.-1.-1" entries. preload must run again
        // before paint handles empty or default titans; getIcon rebuilds other triples on demand.
        if (cache != null)
        {
            Enumeration icons = cache.elements();
            while (icons.hasMoreElements())
            {
                MetaIconCache icon = (MetaIconCache) icons.nextElement();
                icon.flushImages();
            }
            cache.clear();
        }
    }

    //  size is 0 for large or 1 for small, mode is breed, fight, gen, hall or totem
    public final Image addModeImage(int size, int mode)
    {
        // Returns variant 0. Size 1 is the 10x10 scaled copy of the 20x20 size-0 image.
        return images[size][0][mode];
    }

    //  size is 0 for large or 1 for small, mode is breed, fight, gen, hall or totem
    public final Image appendModeImage(int size, int mode)
    {
        // Returns variant 1, the set built from the s-prefixed template files.
        return images[size][1][mode];
    }

    // each mode and color has an image- mode order is (from the number sent in):
    // 0: Breed
    // 1: Fight
    // 2: Gen
    // 3: Hall
    // 4: Totem
    private final Image[][][] buildImages(Component c, Color base0, Color base1, Color base2)
    {
        // Indexed [size][variant][mode]. Only size 0 is loaded here, and the loop below derives
        // size 1 from it.
        Image[][][] image = new Image[2][2][6];

        image[0][0][2] = com.ralmeria.titans.images.ImageCache.getInstance().getImage("gentemplate.gif");
        image[0][1][2] = com.ralmeria.titans.images.ImageCache.getInstance().getImage("sgentemplate.gif");
        image[0][0][1] = com.ralmeria.titans.images.ImageCache.getInstance().getImage("fighttemplate.gif");
        image[0][1][1] = com.ralmeria.titans.images.ImageCache.getInstance().getImage("sfighttemplate.gif");
        image[0][0][0] = com.ralmeria.titans.images.ImageCache.getInstance().getImage("breedtemplate.gif");
        image[0][1][0] = com.ralmeria.titans.images.ImageCache.getInstance().getImage("sbreedtemplate.gif");
        image[0][0][3] = com.ralmeria.titans.images.ImageCache.getInstance().getImage("halltemplate.gif");
        image[0][1][3] = com.ralmeria.titans.images.ImageCache.getInstance().getImage("shalltemplate.gif");
        image[0][0][4] = com.ralmeria.titans.images.ImageCache.getInstance().getImage("totem.gif");
        image[0][1][4] = com.ralmeria.titans.images.ImageCache.getInstance().getImage("stotem.gif");

        // One tracker serves every tint call, and each call adds its result under ID 1, so each
        // wait in tint also covers images added earlier.
        MediaTracker gate = new MediaTracker(c);
        for (int i = 0; i < image[0].length; i++)
        {
            for (int j = 0; j < image[0][0].length; j++)
            {
                // The template is replaced by its tinted copy before scaling, so the small image
                // carries the same colours.
                image[0][i][j] = tint(image[0][i][j], base0, base1, base2, c, gate);

                // scaled to 10x10
                image[1][i][j] = image[0][i][j].getScaledInstance(10, 10, java.awt.Image.SCALE_DEFAULT);
            }
        }

        return image;
    }

    // given a template, swap in the three colors
    private Image tint(Image image, Color r, Color g, Color b, Component component, MediaTracker order)
    {
        // Draws the template on a 20x20 offscreen image prefilled with yellow. Any pixel the
        // template leaves uncovered therefore has the yellow that is passed to the filter as its
        // first colour.
        Image        img      = component.createImage(20, 20);
        Graphics     graphics = img.getGraphics();

        graphics.setColor(Color.yellow);
        graphics.fillRect(0, 0, 20, 20);
        graphics.drawImage(image, 0, 0, component);
        graphics.dispose();

        ColorSwapFilter           filter = new ColorSwapFilter(Color.yellow, Color.black, Color.red, Color.blue, r, g, b);
        FilteredImageSource       source = new FilteredImageSource(img.getSource(), filter);
        // Toolkit images built from a FilteredImageSource are produced asynchronously, which is
        // why the tracker wait follows.
        Image                     out    = Toolkit.getDefaultToolkit().createImage(source);

        order.addImage(out, 1);

        // An interrupted wait is ignored, and the image is returned whether or not loading
        // finished.
        try
        {
            order.waitForAll();
        }
        catch (Exception e)
        {
        }

        return out;
    }

    // paint onto the toolkit graphics the icon
    public final static void paint(Titan titan, Component component, Graphics graphics, int x, int y, boolean appending, boolean smallsize, boolean emptyTitan,
                                   boolean makeDefault)
    {
        // The three colours are palette indices for the icon key.
        int c0 = titan.getColour(0);
        int c1 = titan.getColour(1);
        int c2 = titan.getColour(2);

        MetaIconCache icon = null;

        // Empty titans use the grey entry and default ones the all-black entry, both read straight
        // from the cache, so preload must have stored them. Any other titan's colour triple goes
        // through getIcon.
        if (emptyTitan)
        {
            icon = (MetaIconCache) cache.get("GREY");
        }
        else if (makeDefault)
        {
            icon = (MetaIconCache) cache.get("-1.-1.-1");
        }
        else
        {
            icon = getIcon(component, c0, c1, c2);
        }

        // gen is default, but may be hall
        int    mode = 2;

        // overides when biased
        if (titan.getPower() > titan.getFuel() * 2)
        {
            mode = 1;
        }
        // Each later test overrides the earlier ones, so totem beats clan hall, which beats either
        // bias. Example: power 10 and fuel 4 give 10 > 8, mode 1; power 3 and fuel 7 give 7 > 6,
        // mode 0; power and fuel both 0 keep mode 2.
        if (titan.getFuel() > titan.getPower() * 2)
        {
            mode = 0;
        }
        if (titan.isClanHall())
        {
            mode = 3;
        }
        if (titan.isTotem())
        {
            mode = 4;
        }

        // draw the image before the structure numbers
        if (smallsize)
        {
            // Small size draws only the 10x10 image. Pips, tally marks and bars are painted only
            // at large size, whose offsets span the 20x20 image.
            if (!appending)
            {
                graphics.drawImage(icon.addModeImage(1, mode), x, y, component);
            }
            else
            {
                graphics.drawImage(icon.appendModeImage(1, mode), x, y, component);
            }
        }
        else
        {
            if (!appending)
            {
                graphics.drawImage(icon.addModeImage(0, mode), x, y, component);
            }
            else
            {
                graphics.drawImage(icon.appendModeImage(0, mode), x, y, component);
            }

            Color iconColor = null;
            if (emptyTitan || makeDefault)
            {
                iconColor = Color.white;
            }
            else
            {
                iconColor = Color.gray;
            }

            // Writes the shared static array, setting the first pip group's colour and drawTally's
            // outline colour for this call and later ones.
            clearColors[0] = iconColor;

            // pips for the reserve, one color per group
            int count = stepCount(titan);
            int tens  = 9;

            int about = 0;
            int mag   = 0;

            // Full 45-pip cycles (9 pips for each of 5 colours) are removed and counted in mag.
            // Example: count 100 becomes 55 and then 10 with mag 2, so about is 2 and ten pips
            // remain. A count of exactly 45 is not reduced.
            while (count > tens * clearColors.length)
            {
                count -= tens * clearColors.length;
                mag++;
            }

            about = mag % clearColors.length;

            // Reset so that every drawPips call below runs with normalMode true and draws all four
            // quadrants.
            mag   = 0;

            // Each colour takes up to nine pips from the remainder. Continuing the example, 10
            // pips draw nine in clearColors[0] and one in red.
            for (int k = 0; k < clearColors.length && count > 0; k++)
            {
                Color use = clearColors[k];
                graphics.setColor(use);
                count = drawPips(graphics, x, y, count, 1, mag == 0);
            }

            // Tier 0 gives one mark, and drawTally places at most four. Their colour comes from
            // about, so the number of removed 45-pip cycles shows here.
            count = titan.getTier() + 1;
            count = drawTally(graphics, x, y, count, about);

            // bar colors, highlighted for the default palette entry
            Color curr      = normalColor;
            Color allocated = normalColor;

            if (c0 == PaletteBinder.defaultRadius)
            {
                curr = highlightColor;
            }

            allocated = normalColor;
            if (c2 == PaletteBinder.defaultRadius)
            {
                allocated = highlightColor;
            }
            // curr finishes the allocation bar, allocated finishes the firing-rate bar, and
            // iconColor is the backing strip behind both.
            drawBars(graphics, x, y, titan, iconColor, curr, allocated);
        }
    }

    // quarters into maximums
    private static int stepCount(Titan titan)
    {
        // Counts quarter steps of the threshold ratio, truncated: a ratio of 2.6 gives 10.4, so 10
        // pips.
        return (int) (TitanDesign.thresholdRatio(scale, titan.getElevation()) / 0.250);
    }

    // strength and energy bars
    private static void drawBars(Graphics graphics, int left, int top, Titan titan, Color bg, Color finishColor0, Color finishColor1)
    {
        if (!showBars)
        {
            return;
        }

        int width = 10;
        int b     = 0;

        // Both bars start 5 pixels in and are 10 pixels wide.
        left += 5;

        // if there is any free structure, then it is different
        if (titan.getTotalAllocation() != titan.totalUnits())
        {
            // percent of strength
            double f = 1.0 * width * titan.getTotalAllocation() / titan.totalUnits();
            // f is the allocated share of the 10-pixel width: 7 of 10 units gives f 7.0 and b 3.
            // Allocation above the total makes b negative and skips the bar. b stays 0 when
            // allocation equals the total.
            b = width - (int) f;

            if (b > 0)
            {
                int height = 4;
                int gap    = 3;

                // A 4-pixel backing strip is drawn first, then a 2-pixel bar one pixel lower:
                // green for the allocated part and finishColor0 for the rest.
                graphics.setColor(bg);
                graphics.fillRect(left, top + gap, width, height);

                height = 2;
                gap    = 4;

                graphics.setColor(Color.green);
                graphics.fillRect(left, top + gap, (int) f, height);
                graphics.setColor(finishColor0);
                graphics.fillRect(left + (int) f, top + gap, b, height);
            }
        }

        // if any weapon is not attacking at full bore
        if (b > 0 || titan.getPower() > 0)
        {
            double f = titan.getFiringRate();

            if (f < 100.0)
            {
                // Example: 55 percent gives out 5, so five green pixels then five in finishColor1,
                // in the strip 14 pixels below the top. A rate of 100 or more draws no bar.
                int out = (int) (f / 100.0 * width);

                if (out < width)
                {
                    int height = 4;
                    int gap    = 14;

                    graphics.setColor(bg);
                    graphics.fillRect(left, top + gap, width, height);

                    height = 2;
                    gap    = 15;

                    graphics.setColor(Color.green);
                    graphics.fillRect(left, top + gap, out, height);
                    graphics.setColor(finishColor1);
                    graphics.fillRect(left + out, top + gap, width - out, height);
                }
            }
        }
    }

    // draw up to 6 dot pairs, then up to 3 line pairs; returns what is left over
    private static int drawPips(Graphics graphics, int left, int top, int count, int number, boolean normalMode)
    {
        int r = count;

        if (r > 6)
        {
            r = 6;
        }
        int i = 0;

        // The 2x2 centre dot is drawn on every call, so the last colour group's colour ends up on
        // it.
        graphics.fillRect(left + 9, top + 9, 2, 2);

        while (i < r)
        {
            // Arguments are evaluated left to right, so offsetx and offsety both get i before it
            // increments. Pip i therefore places 1x1 squares diagonally i pixels out from the
            // centre, in all four quadrants when normalMode is set.
            drawRectPairs(graphics, left, top, i, i++, 1, 1, normalMode);
        }

        count -= r;
        r     = count;
        if (r > 3)
        {
            r = 3;
        }
        i     = 0;

        while (i < r)
        {
            // Line pair i reaches i*2+number pixels from the centre (1, 3 and 5 when number is 1).
            // Each line joins a point on the horizontal centre line to one on the vertical,
            // forming diamond edges.
            drawLinePairs(graphics, left, top, i * 2 + number, 0, 0, i * 2 + number, normalMode);
            i++;
        }

        // Example: count 10 draws six dots and three lines and returns 1 for the next colour.
        return (count - r);
    }

    // level marks on the four sides, colored by magnitude
    private static int drawTally(Graphics graphics, int left, int top, int count, int which)
    {
        // With which 0 the marks take clearColors[0] and get no backing. Otherwise each mark is
        // drawn over a slightly larger clearColors[0] rectangle.
        graphics.setColor(clearColors[which]);

        // Marks go bottom, then top, left and right, one per remaining count; any count above four
        // is returned unused.
        if (count > 0)
        {
            int base = 1;

            if (which > 0)
            {
                graphics.setColor(clearColors[0]);
                graphics.fillRect(left + 6 + base, top + 15 + base, 6, 3);
                graphics.setColor(clearColors[which]);
            }
            graphics.fillRect(left + 7 + base, top + 16 + base, 4, 2);
            count--;
        }

        if (count > 0)
        {
            int base = 1;

            if (which > 0)
            {
                graphics.setColor(clearColors[0]);
                graphics.fillRect(left + 6 + base, top + 0 + base, 6, 3);
                graphics.setColor(clearColors[which]);
            }
            graphics.fillRect(left + 7 + base, top + 0 + base, 4, 2);
            count--;
        }

        if (count > 0)
        {
            int base = 1;

            if (which > 0)
            {
                graphics.setColor(clearColors[0]);
                graphics.fillRect(left + 0 + base, top + 6 + base, 3, 6);
                graphics.setColor(clearColors[which]);
            }
            graphics.fillRect(left + 0 + base, top + 7 + base, 2, 4);
            count--;
        }

        if (count > 0)
        {
            int base = 1;

            if (which > 0)
            {
                graphics.setColor(clearColors[0]);
                graphics.fillRect(left + 15 + base, top + 6 + base, 3, 6);
                graphics.setColor(clearColors[which]);
            }
            graphics.fillRect(left + 16 + base, top + 7 + base, 2, 4);
            count--;
        }

        return count;
    }

    // given center points draw mirrored squares
    private static void drawRectPairs(Graphics graphics, int originx, int originy, int offsetx, int offsety, int width, int height, boolean draw)
    {
        // The lower pair is always drawn, with x mirrored around columns 9 and 10; draw adds the
        // pair mirrored above row 9.
        graphics.fillRect(originx + 9 - offsetx, originy + 10 + offsety, width, height);
        graphics.fillRect(originx + 10 + offsetx, originy + 10 + offsety, width, height);

        if (draw)
        {
            graphics.fillRect(originx + 9 - offsetx, originy + 9 - offsety, width, height);
            graphics.fillRect(originx + 10 + offsetx, originy + 9 - offsety, width, height);
        }
    }

    // given center points draw mirrored lines
    private static void drawLinePairs(Graphics graphics, int originx, int originy, int fx, int fy, int sx, int sy, boolean mode)
    {
        // Same mirroring for lines: the left and right copies below the centre are always drawn,
        // and the upper copies only when mode is set.
        graphics.drawLine(originx + 9 - fx, originy + 10 + fy, originx + 9 - sx, originy + 10 + sy);
        graphics.drawLine(originx + 10 + fx, originy + 10 + fy, originx + 10 + sx, originy + 10 + sy);

        if (mode)
        {
            graphics.drawLine(originx + 9 - fx, originy + 9 - fy, originx + 9 - sx, originy + 9 - sy);
            graphics.drawLine(originx + 10 + fx, originy + 9 - fy, originx + 10 + sx, originy + 9 - sy);
        }
    }
}
