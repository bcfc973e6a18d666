/*
 * A modal information dialog, owned by the game frame, that shows a multi-line message above an OK
 * button. showMessage sets the title and text, resizes the dialog, centres it on the game and
 * shows it. The OK button and the window's close box both call dismiss, which only hides the
 * dialog so it can be reused.
 */
package app.admin;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import app.ui.GridBagHelper;

public class InfoDialog extends JDialog 
{

    private TartarusFrame game;
    private MultiLineLabel label;


    public InfoDialog(TartarusFrame game) {

        // The true flag makes the dialog modal, so setVisible(true) in showMessage blocks until
        // the dialog is hidden.
        super(game,"Information",true);

        this.game = game;

        Container c = getContentPane();

        c.setForeground(TartarusFrame.BLACK_DARK);
        c.setBackground(TartarusFrame.GRAY_LIGHT);

        c.setLayout(new GridBagLayout());

        // Build all of the input panels

        label  = new MultiLineLabel(" \n \n \n");

        GridBagHelper.addToGridWeighted(c, label, 1,0, 1,1, 
                                           GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0,0.0 );

        JPanel p1 = new JPanel();
        p1.setForeground(TartarusFrame.BLACK_DARK);
        p1.setBackground(TartarusFrame.GRAY_LIGHT);

        GridBagHelper.addToGrid(c, p1, 1, 2, 1, 1, GridBagConstraints.NONE,
                                 GridBagConstraints.CENTER, 0, 0, 10, 10, 20, 10,
                                 GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER);

        

        JButton ok = new JButton("OK");
        ok.setForeground(TartarusFrame.BLACK_DARK);
        ok.setBackground(TartarusFrame.GRAY_LIGHT);
        ok.addActionListener(new DialogOkListener(this));
        p1.add(ok);

        addWindowListener(new InfoDialogCloseAdapter(this));
    }


    public final void showMessage(final String title, String msg) {
        setTitle(title);
        label.setLines(msg);
  
        // Packing after setLines sizes the dialog to the new number of lines before it is centred.
        pack();
        GridBagHelper.centerRelativeTo(this, game);
        setVisible(true);
    }



    public final void dismiss() {
        setVisible(false);
    }


}
