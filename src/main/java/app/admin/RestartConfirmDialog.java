package app.admin;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import app.ui.GridBagHelper;

/**
 * This class displays the confirmation dialog for restart orders
 */
public class RestartConfirmDialog extends JDialog implements ActionListener {


	/**
	 * Reference to the frame this window was opened for
	 */
	private TartarusFrame frame;
	/**
	 * Panel that displays a text message
	 */
	private MultiLineLabel messagePanel;
	/**
	 * Button that if pressed, cancels the restart order
	 */
	private JButton noButton;


	/**
	 * Constructor 
	 * @param frame reference to the frame this was opened for
	 */
	public RestartConfirmDialog(TartarusFrame frame) {
		super(frame, "Restart Confirm", false);
		this.frame = frame;
		Container pane = getContentPane();
		pane.setForeground(TartarusFrame.BLACK_DARK);
		pane.setBackground(TartarusFrame.GRAY_LIGHT);
		pane.setLayout(new GridBagLayout());
		messagePanel = new MultiLineLabel("Are you positive?\n" +
			"Issueing this order will self destruct\n" +
			"all of your Titans at the start of the\n" +
			"next turn, and will then create a new \n" +
			"Mother Titan for you.\n\n" +
			"To cancel a previous restart order simply\n" +
			"hit No below.",
			TartarusFrame.BLACK_DARK, TartarusFrame.GRAY_LIGHT);
		GridBagHelper.addToGrid(pane, messagePanel, 1, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 
			1.0, 0.0, 5, 10, 0, 10, 0, 0);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setForeground(TartarusFrame.BLACK_DARK);
		buttonPanel.setBackground(TartarusFrame.GRAY_LIGHT);
		GridBagHelper.addToGrid(pane, buttonPanel, 1, 2, 1, 1, 
			GridBagConstraints.NONE, GridBagConstraints.CENTER, 
			0.0, 0.0, 0, 0, 15, 0, 0, 0);
		JButton yesButton = new JButton("Yes");
		yesButton.setForeground(TartarusFrame.BLACK_DARK);
		yesButton.setBackground(TartarusFrame.GRAY_LIGHT);
		yesButton.addActionListener(this);
		yesButton.setActionCommand("Yes");
		buttonPanel.add(yesButton);
		noButton = new JButton("No");
		noButton.setForeground(TartarusFrame.BLACK_DARK);
		noButton.setBackground(TartarusFrame.GRAY_LIGHT);
		noButton.addActionListener(this);
		noButton.setActionCommand("No");
		buttonPanel.add(noButton);
		this.addWindowListener(new HideOnCloseListener(this));
	}


	/**
	 * Shows this dialog as a children of the parent window.
	 */
	public final void showDialog() {
		pack();
		GridBagHelper.centerRelativeTo(this, frame);
		this.setVisible(true);
	}	


	/**
	 * Implementation of ActionListener
	 * @see ActionListener
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		String actionCommand = event.getActionCommand();
		if (actionCommand.equals("Yes")) {
			frame.setOrdersView(true);
			this.setVisible(false);
		}
		if (actionCommand.equals("No")) {
			frame.setOrdersView(false);
			this.setVisible(false);
		}
	}


	/**
	 * Class method that returns the frame of the given dialog
	 */
	static final TartarusFrame frameOf(RestartConfirmDialog dialog) {
		return dialog.frame;
	}

} //end ------- RestartConfirmDialog -----------------------
