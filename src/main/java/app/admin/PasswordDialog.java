package app.admin;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import game.registry.GoReport;
import app.ui.GridBagHelper;

/**
 * Modal dialog asking for the password of a loaded go report. OK or Enter hands the report and
 * the typed password to frame.applyReport, which asks again when it does not match; Cancel and
 * closing the window drop the report.
 */
public class PasswordDialog extends JDialog 
        implements ActionListener {

    private TartarusFrame frame;
    private GoReport report;
    private JPasswordField passwordField;

    public PasswordDialog(TartarusFrame frame) {

        super(frame,"Password",true);

        this.frame = frame;

        Container c = getContentPane();

        c.setForeground(TartarusFrame.BLACK_DARK);
        c.setBackground(TartarusFrame.GRAY_LIGHT);

        c.setLayout(new GridBagLayout());

        GridBagHelper.addToGrid(c, TartarusFrame.createLabel("Please enter your password"), 1, 0, 1, 1,
                                 GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0,
                                 10, 10, 0, 10, 0, 0);

        passwordField = new JPasswordField(15);
        // Enter in the field acts as OK.
        passwordField.addActionListener(this);
        passwordField.setActionCommand("ok");
        GridBagHelper.addToGrid(c, passwordField, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL,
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

        addWindowListener(new DialogCloseListener(this));
    }

    /**
     * Keeps the report for OK and shows the dialog with an empty field. The dialog is modal, so
     * this returns once it is hidden.
     */
    public final void requestPassword(GoReport report) {
        this.report = report;
        passwordField.setText("");

        pack();
        GridBagHelper.centerRelativeTo(this, frame);
        passwordField.requestFocus();
        setVisible(true);
    }


    @Override
    public final void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();

        // Hidden first, so a wrong password can show the dialog again.
        setVisible(false);
        if (action.equals("ok")) {
            frame.applyReport(report, new String(passwordField.getPassword()), true);
        }
    }
}
