package app.admin;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.ralmeria.titans.Tartarus;

import app.ui.GridBagHelper;

/**
 * Modal box showing the client information text of Tartarus.getAppletInfo, with one OK button.
 * The caller packs, centres and shows it; OK and closing the window hide it.
 */
public class AboutDialog extends JDialog 
{

    public AboutDialog(TartarusFrame game) {

        super(game,"About Tartarus",true);

        Container c = getContentPane();

        c.setForeground(TartarusFrame.BLACK_DARK);
        c.setBackground(TartarusFrame.GRAY_LIGHT);

        c.setLayout(new GridBagLayout());

        // The same text the launcher prints on start-up.
        GridBagHelper.addToGrid(c, new MultiLineLabel(new Tartarus().getAppletInfo(),
                                 TartarusFrame.BLACK_DARK, TartarusFrame.GRAY_LIGHT),
                                 1, 0, 1, 1, GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.NORTHWEST, 1.0, 0.0, 10, 10, 0, 10, 0, 0);

        JPanel p1 = new JPanel();
        p1.setForeground(TartarusFrame.BLACK_DARK);
        p1.setBackground(TartarusFrame.GRAY_LIGHT);

        GridBagHelper.addToGrid(c, p1, 1, 2, 1, 1, GridBagConstraints.NONE,
                                 GridBagConstraints.CENTER, 0, 0, 10, 10, 20, 10,
                                 GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER);

        JButton ok = new JButton("OK");
        ok.setForeground(TartarusFrame.BLACK_DARK);
        ok.setBackground(TartarusFrame.GRAY_LIGHT);
        ok.addActionListener(new AboutOkListener(this));
        p1.add(ok);

        addWindowListener(new AboutDialogCloseAdapter(this));
    }


    /**
     * Static entry point for the package's close listener.
     */
    static final void hideFor(AboutDialog dlg) {
        dlg.setVisible(false);
    }
}
