package com.ralmeria.titans.images;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Caches the game images, keyed by name.
 */
public class ImageCache {

    /**
     * The loaded images, keyed by name
     */
    private HashMap images = new HashMap();

    /**
     * The singleton instance
     */
    private static ImageCache instance;

    /**
     * The applet we are running under, or null if we are not an applet.
     */
    private static Applet applet;

    // ---------------------------- static methods ----------------------------

    /**
     * Gets the static instance of this cache.
     *
     */
    public static final ImageCache getInstance() {
        // The constructor stores itself in instance, so the new object is not assigned here. When
        // no applet has been given, images load through the default toolkit.
        if ( instance == null) {
            new ImageCache();
        }
        return instance;
    }// end of method

    /**
     * Gets the static instance of this cache, remembering the applet to load
     * images through.
     *
     */
    public static final ImageCache getInstance( final Applet a) {
        // The applet is stored before construction so that the first load uses it. Once the cache
        // exists, a new applet only affects later on-demand loads in getImage.
        applet = a;
        if ( instance == null) {
            new ImageCache();
        }
        return instance;
    }// end of method

    // ------------------- CONSTRUCTORS & INITIALISATION ---------------------

    /**
     * Loads the game images and waits until they are all available
     */
    public ImageCache() {

        // Load the game logo image
        // Images are keyed by their file name, except for the trees below.
        images.put( "gamelogo.gif", loadImage( "gamelogo.gif", applet));

        images.put( "zoomout.gif", loadImage( "zoomout.gif", applet));
        images.put( "zoomin.gif", loadImage( "zoomin.gif", applet));
        images.put( "zoomcent.gif", loadImage( "zoomcent.gif", applet));
        images.put( "leftarrowbut.gif", loadImage( "leftarrowbut.gif", applet));
        images.put( "rightarrowbut.gif", loadImage( "rightarrowbut.gif", applet));

        images.put( "leftarrowbut2.gif", loadImage( "leftarrowbut2.gif", applet));
        images.put( "rightarrowbut2.gif", loadImage( "rightarrowbut2.gif", applet));
        images.put( "icon.gif", loadImage( "icon.gif", applet));

        // templates
        images.put( "halltemplate.gif", loadImage( "halltemplate.gif", applet));
        images.put( "gentemplate.gif", loadImage( "gentemplate.gif", applet));
        images.put( "fighttemplate.gif", loadImage( "fighttemplate.gif", applet));
        images.put( "breedtemplate.gif", loadImage( "breedtemplate.gif", applet));
        images.put( "totem.gif", loadImage( "totem.gif", applet));
        images.put( "shalltemplate.gif", loadImage( "shalltemplate.gif", applet));
        images.put( "sgentemplate.gif", loadImage( "sgentemplate.gif", applet));
        images.put( "sfighttemplate.gif", loadImage( "sfighttemplate.gif", applet));
        images.put( "sbreedtemplate.gif", loadImage( "sbreedtemplate.gif", applet));
        images.put( "stotem.gif", loadImage( "stotem.gif", applet));

        images.put( "hulksel.gif", loadImage( "hulksel.gif", applet));
        images.put( "shot.gif", loadImage( "shot.gif", applet));
        images.put( "spawn.gif", loadImage( "spawn.gif", applet));
        images.put( "selfdes.gif", loadImage( "selfdes.gif", applet));
        images.put( "batspherelow.gif", loadImage( "batspherelow.gif", applet));
        // load land
        images.put( "sea.gif", loadImage( "sea.gif", applet));
        images.put( "highland0.gif", loadImage( "highland0.gif", applet));
        images.put( "lowland0.gif", loadImage( "lowland0.gif", applet));
        images.put( "mountain0.gif", loadImage( "mountain0.gif", applet));
        images.put( "transgate.gif", loadImage( "transgate.gif", applet));
        images.put( "wormhole.gif", loadImage( "wormhole.gif", applet));
        // Now orders lists
        images.put( "list_noorders.gif", loadImage( "list_noorders.gif", applet));
        images.put( "list_orders.gif", loadImage( "list_orders.gif", applet));

        // Now trees, various flavours!
        for ( int i = 1; i < 8; i++) {
            // Tree keys drop the ".gif" suffix, e.g. "treea3" maps to treea3.gif. i runs from 1 to
            // 7, so this loads 28 tree images.
            images.put( "tree" + i, loadImage( "tree" + i + ".gif", applet));
            images.put( "treea" + i, loadImage( "treea" + i + ".gif", applet));
            images.put( "treeb" + i, loadImage( "treeb" + i + ".gif", applet));
            images.put( "treec" + i, loadImage( "treec" + i + ".gif", applet));
        }// end for

        // track the images, so we can monitor when they are done
        Panel tmpPanel = new Panel();
        // MediaTracker needs a component, so a throwaway Panel is used. Every image shares ID 1
        // and is waited on as one group.
        MediaTracker imageTracker = new MediaTracker( tmpPanel);
        Collection vi = images.values();
        Iterator i = vi.iterator();
        while ( i.hasNext()) {
            Image currElem = (Image) i.next();
            imageTracker.addImage( currElem, 1); // add img into tracker
            // with an ID of 1
        }// end of block

        // wait for the images to load
        try {
            // This blocks the constructor, and so the first getInstance call, until every tracked
            // image has finished or failed. An interruption is swallowed, so construction always
            // completes.
            imageTracker.waitForAll();
        } catch ( Exception e) {
            // ignored
        }// end of block

        // and finish by setting the static instance
        if ( instance == null) {
            // Only the first finished cache becomes the singleton. Any later direct construction
            // loads everything again, but it does not replace the singleton.
            instance = this;
        }// endif
    } // end of method

    /**
     * Loads an image into memory.
     *
     * @param imageStr
     *            Name of the image to load, without the path
     * @param applet
     *            An applet to load the image from, or null if we need to load
     *            it from a different context
     */
    private Image loadImage( final String imageStr, final Applet applet) {
        Image loadedImage = null;
        if ( imageStr == null) {
            return loadedImage;
        }// endif

        // findUrl never uses the applet. Names resolve relative to this class's package, and a
        // missing resource gives null, which makes loadImage return null.
        URL loadUrl = findUrl( imageStr, applet);
        try {
            if ( loadUrl != null) {
                if ( applet == null) {
                    loadedImage = Toolkit.getDefaultToolkit().getImage( loadUrl);
                } else {
                    loadedImage = applet.getImage( loadUrl);
                }// endif
            }// endif
        } catch ( Exception eex) {
            // fall back to the default toolkit
            if ( loadUrl != null) {
                // If applet.getImage throws, the same URL is retried through the default toolkit.
                loadedImage = Toolkit.getDefaultToolkit().getImage( loadUrl);
            }// endif
        }// end of try

        return loadedImage;
    }// end of method

    /**
     * Finds a suitable image url to load our image from
     *
     * @param imageStr
     *            The name of the image we are interested in
     * @param applet
     *            The calling applet
     */
    private URL findUrl( final String imageStr, final Applet applet) {
        URL loadUrl = null;
        if ( imageStr != null) {
            // load as a resource from our plain vanilla class loader
            loadUrl = getClass().getResource( imageStr);
        }// endif
        return loadUrl;
    }// end of method

    // -------------------------------
    // Instance methods
    // -------------------------------
    /**
     * Gets the image with the name given
     *
     * @param imageStr
     *            The name of the image file
     */
    public final Image getImage( final String imageStr) {
        // A missing or null entry is loaded on demand. A load that gives null is stored as null,
        // so the next call tries again. Images loaded here are not put through the MediaTracker,
        // so they may still be loading when returned.
        Image outImage = (Image) images.get( imageStr);
        if ( outImage == null) {
            // image does not exist, so we should try loading it again...
            Toolkit.getDefaultToolkit();
            System.out.println( "No image loaded for " + imageStr + " so trying now");

            outImage = loadImage( imageStr, applet);

            images.put( imageStr, outImage); // update the cache
        }// end if
        return outImage;
    } // end of method

}// End of class

// EOF
