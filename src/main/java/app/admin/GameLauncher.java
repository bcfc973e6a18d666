/*
 * Starts the game window in one of two ways. main runs launch on the calling thread, which builds,
 * lays out and shows a standalone TartarusFrame. The constructor, when given a non-null owner,
 * starts a thread whose run builds the frame for that owner and hands it over through setGame.
 */
package app.admin;

import com.ralmeria.titans.Tartarus;

import java.awt.Image;

public class GameLauncher implements Runnable
{
    private TartarusFrame game;
    /**
     * The owner this launcher's thread gives the game to; null when main builds the window.
     */
    private Tartarus applet;
    private Image image;
    private Thread thread;

    public GameLauncher( Tartarus owner )
    {

        this.image = null;
        // With a null owner no thread is started and nothing is built until launch is called.
        if ( owner != null )
        {
            applet = owner;
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public static final void main(final String[] args)
    {
        new GameLauncher( null ).launch();
    }

    public final void launch()
    {
        final Tartarus mApplet = new Tartarus();
        System.out.println(mApplet.getAppletInfo());
        this.game = new TartarusFrame( false, null );
        this.game.pack();
        this.game.restoreLayout();
        this.game.setVisible(true);
    }

    @Override
    public final void run()
    {
        this.game = new TartarusFrame( false, applet );
        this.game.pack();
        applet.setGame( this.game );
    }
}
