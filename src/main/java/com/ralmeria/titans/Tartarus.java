package com.ralmeria.titans;

import tartarus.report.TartarusExtractor;

import app.admin.GameLauncher;
import app.admin.TartarusFrame;
import com.ralmeria.titans.images.ImageCache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JApplet;

/**
 * Applet which launches the game client and shows a logo once it is ready.
 */
@SuppressWarnings("all")
public class Tartarus extends JApplet implements MouseListener {
    static final long serialVersionUID = 1;

    // ---------------------- INSTANCE METHODS & VARIABLES ------------

    /**
     * The game instance.
     */
    private TartarusFrame game;

    /**
     * The applet instance.
     */
    private static Tartarus instance;

    /**
     * Whether main should create and start an applet instance itself
     */
    private static boolean standalone = false;

    /**
     * The image which we should draw once the game is ready
     */
    private Image drawImage = null;

    /**
     * @param args
     *            command line arguments; if any are given they are handed to
     *            the extractor and the program exits
     */
    public static final void main( final String[] args) {
        // Any argument at all hands control to the extractor, and System.exit(0) then ends the
        // run, so the launcher below only starts when there are no arguments.
        if ( args.length > 0 ) {
            new TartarusExtractor( args);
            System.exit( 0);
        }
        // This runs before the standalone check, so the launcher starts whether or not an applet
        // instance is also created here.
        new GameLauncher(null).launch();

        // The instance is driven in the same order a browser uses: init() first, then start().
        if ( standalone) {
            instance = new Tartarus();
            instance.init();
            instance.start();
        }
    }// end of method

    /* (non-Javadoc)
     * @see java.applet.Applet#init()
     */
    public final void init() {
        System.out.println( getAppletInfo());

        // we need this image for later drawing
        drawImage = ImageCache.getInstance().getImage( "gamelogo.gif");

        // launch the game object using the launcher library
        if ( game == null) {
            // game stays null until setGame is called, so paint shows the busy screen until then
            // and mouse presses are ignored.
            new GameLauncher( this);
        }// endif
        addMouseListener( this);
    }// end of method

    /* (non-Javadoc)
     * @see java.applet.Applet#start()
     */
    public final void start() {
        repaint();
    }// end of method

    /**
     * Called when the game has completed its initialisation.
     *
     * @param g
     *            the newly initialised game object
     */
    public final void setGame( final TartarusFrame g) {
        System.out.println( "Initialisation complete");
        // The repaint after storing the game switches paint from the busy text to the logo.
        game = g;
        repaint();
    }// end of method

    /* (non-Javadoc)
     * @see java.applet.Applet#destroy()
     */
    public final void destroy() {
        // After destroy, game is null, so later mouse presses do nothing and paint falls back to
        // the busy screen.
        if ( game != null) {
            game.setVisible( false);
        }// endif
        game = null;
    }// end of method

    /* (non-Javadoc)
     * @see java.awt.Container#paint(java.awt.Graphics)
     */
    public final void paint( final Graphics g) {
        // A null Graphics is ignored so that nothing below has to check it.
        if ( g == null) {
            return;
        }// endif

        Dimension d = getSize();

        if ( game == null) {
            // paint busy graphic
            g.setColor( Color.black);
            g.fillRect( 0, 0, d.width, d.height);
            g.setColor( Color.white);
            FontMetrics metrics = g.getFontMetrics();
            int strWidth = metrics.stringWidth( "Initialising...");
            // Each line is centred across the width, and the two lines sit 20 pixels above and
            // below the middle. For a 400 by 300 applet and a 100 pixel string, x is 150 and the
            // baselines are at 130 and 170.
            g.drawString( "Initialising...", (d.width - strWidth) / 2, (d.height / 2) -20);
            strWidth = metrics.stringWidth( "Please wait");
            g.drawString( "Please wait", (d.width - strWidth) / 2, (d.height / 2) +20);
        } else {
            // If the logo could not be loaded, the ready state paints nothing over the previous
            // contents.
            if ( drawImage != null) {
                // draw the image on the whole screen, stretching it as
                // necessary
                g.drawImage( drawImage, 0, 0, d.width, d.height, this);
            }// endif
        }// endif
    }// end of method

    /**
     * Called by browsers and the like
     */
    public final String getAppletInfo() {
	    StringBuffer appData = new StringBuffer();
	    appData.append( "Tartarus Client, version 15.06\n"
	             + "Copyright (c) 2004 by Lantern Studio, all rights reserved.\n"
	             + "First released 1998!\n"
	             + "web site: http://www.lantern-studio.example\n"
	             + "(try -? for command line options.)"
	    );
        return appData.toString();
    }// end of method

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public final void mousePressed( final MouseEvent e) {
        // make the game visible again, if we have been inactive
        if ( game == null) {
            // Presses before setGame or after destroy have no game to show.
            return;
        }// endif

        game.restoreLayout();
        game.setVisible( true);
    }// end of method

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public final void mouseEntered( final MouseEvent e) {
        // not needed
    }// end of method

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public final void mouseExited( final MouseEvent e) {
        // not needed
    }// end of method

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public final void mouseReleased( final MouseEvent e) {
        // not needed
    }// end of method

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public final void mouseClicked( final MouseEvent e) {
        // not needed
    }// end of method

}
