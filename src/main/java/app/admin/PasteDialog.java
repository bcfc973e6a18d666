package app.admin;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.ui.GridBagHelper;

/**
 * Modal dialog with a text area, either to paste in a go report (editable; OK hands the text to
 * frame.loadReportText) or to show orders for copying out (read-only; OK only hides).
 */
public class PasteDialog extends JDialog 
        implements ActionListener {

    private TartarusFrame frame;
    private MultiLineLabel prompt;
    private JTextArea textArea;
    private JButton cancel;
    private boolean pasteIn;

    public PasteDialog(TartarusFrame frame) {

        super(frame,"",true);

        this.frame = frame;

        Container c = getContentPane();

        c.setForeground(TartarusFrame.BLACK_DARK);
        c.setBackground(TartarusFrame.GRAY_LIGHT);

        c.setLayout(new GridBagLayout());

        // Starts with blank rows; setLines fills in the prompt on each show.
        prompt = new MultiLineLabel(" \n \n", TartarusFrame.BLACK_DARK, TartarusFrame.GRAY_LIGHT);
        GridBagHelper.addToGrid(c, prompt, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL,
                                 GridBagConstraints.NORTHWEST, 1.0, 0.0, 10, 10, 0, 10, 0, 0);

        textArea = new JTextArea(20, 60);
        GridBagHelper.addToGrid(c, new JScrollPane(textArea), 1, 1, 1, 1, GridBagConstraints.BOTH,
                                 GridBagConstraints.CENTER, 1.0, 1.0, 5, 10, 0, 10, 0, 0);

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

        cancel = new JButton("Cancel");
        pButtons.add(cancel);
        cancel.setForeground(TartarusFrame.BLACK_DARK);
        cancel.setBackground(TartarusFrame.GRAY_LIGHT);
        cancel.addActionListener(this);
        cancel.setActionCommand("cancel");
    }

    /**
     * Shows the text under the prompt. With pasteIn the text can be edited and OK loads it as a
     * report; otherwise it is read-only and selected for copying. The dialog is modal, so this
     * returns once it is hidden.
     */
    public final void show(String title, String promptText, String text, boolean pasteIn) {
        this.pasteIn = pasteIn;
        setTitle(title);
        prompt.setLines(promptText);
        textArea.setText(text);
        textArea.setEditable(pasteIn);
        // Only pasting in has something to cancel.
        cancel.setVisible(pasteIn);

        pack();
        GridBagHelper.centerRelativeTo(this, frame);
        textArea.requestFocus();
        if (!pasteIn) {
            textArea.selectAll();
        }
        setVisible(true);
    }


    @Override
    public final void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();

        setVisible(false);
        if (action.equals("ok") && pasteIn) {
            frame.loadReportText(textArea.getText());
        }
    }
}
