package app.admin;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.ui.FilteredTextField;
import app.ui.GridBagHelper;
import game.registry.Region;
import game.titan.Titan;

/**
 * Modal dialog for a rename order. A name the region reports as free is stored as the titan's
 * orders, which the titan panel shows and the next orders carry; a taken name is refused.
 * Cancel and closing the window leave the titan unchanged.
 */
public class RenameTitanDialog extends JDialog 
        implements ActionListener {

    private TartarusFrame game;
    private Titan titan;
    private Region region;
    private FilteredTextField nameField;
    private JLabel message;

    public RenameTitanDialog(TartarusFrame game) {

        super(game,"Rename Titan",true);

        this.game = game;

        Container c = getContentPane();

        c.setForeground(TartarusFrame.BLACK_DARK);
        c.setBackground(TartarusFrame.GRAY_LIGHT);

        c.setLayout(new GridBagLayout());

        GridBagHelper.addToGrid(c, TartarusFrame.createLabel("New name for your Titan"), 1, 0, 1, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0,
                                 10, 10, 0, 10, 0, 0);

        // The column count is also the length limit: names are at most 50 characters.
        nameField = new FilteredTextField(50);
        nameField.setBackground(Color.white);
        // Enter in the field acts as OK.
        nameField.addActionListener(this);
        nameField.setActionCommand("ok");
        GridBagHelper.addToGrid(c, nameField, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.NORTHWEST, 1.0, 0.0, 5, 10, 0, 10, 0, 0);

        JPanel pButtons = new JPanel();
        pButtons.setForeground(TartarusFrame.BLACK_DARK);
        pButtons.setBackground(TartarusFrame.GRAY_LIGHT);

        GridBagHelper.addToGrid(c, pButtons, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.NORTHWEST, 1.0, 0.0, 
                                 0, 0, 15, 0, 0, 0);

        JButton ok = new JButton("OK");
        pButtons.add(ok);
        ok.setForeground(TartarusFrame.BLACK_DARK);
        ok.setBackground(TartarusFrame.GRAY_LIGHT);
        ok.addActionListener(this);
        ok.setActionCommand("ok");

        JButton cancel = new JButton("Cancel");
        pButtons.add(cancel);
        cancel.setForeground(TartarusFrame.BLACK_DARK);
        cancel.setBackground(TartarusFrame.GRAY_LIGHT);
        cancel.addActionListener(this);
        cancel.setActionCommand("cancel");

        // Starts as a single space so the label has a height before any message is set.
        message = new JLabel(" ",SwingConstants.CENTER);
        message.setForeground(Color.yellow);
        GridBagHelper.addToGridWeighted(c, message, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, 
                                        GridBagConstraints.NORTHWEST, 1.0, 0.0 );

        // The strut keeps the message row tall when the message is empty.
        GridBagHelper.addToGridWeighted(c, Box.createVerticalStrut(20), 0, 3, 1, 1, GridBagConstraints.NONE,
                 GridBagConstraints.NORTHWEST, 0, 0 );

        addWindowListener(new RenameTitanDialogCloseAdapter(this));
    }

    /**
     * Shows the dialog for the titan, starting from its current name. The region decides which
     * names are free. The dialog is modal, so this returns once it is hidden.
     */
    public final void open(Titan titan, Region region) {
        this.titan = titan;
        this.region = region;
        nameField.setText(titan.getName());
        nameField.selectAll();
        message.setText("");

        pack();
        GridBagHelper.centerRelativeTo(this, game);
        nameField.requestFocus();
        setVisible(true);
    }


    @Override
    public final void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();

        if (action.equals("cancel")) {
            setVisible(false);
        }

        if (action.equals("ok")) {
            String name = nameField.getText().trim();
            // The dialog stays open with a message for a name that is taken.
            if (!region.isNameFree(name)) {
                message.setText("The name " + name + " is not unique.");
            } else {
                setVisible(false);
                titan.setOrders(name);
            }
        }
    }

     /**
      * Static entry point for the package's close listener: closes the dialog the same way Cancel
      * does.
      */
     static final void cancelFor(RenameTitanDialog dlg) {
        dlg.setVisible(false);
     }
}
