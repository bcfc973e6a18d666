package app.admin;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import app.ui.GridBagHelper;
import game.registry.Region;
import game.titan.Titan;

/**
 * This class displays the confirmation dialog for self destruction orders
 */
public class DestructConfirmDialog extends JDialog implements ActionListener {


	/**
	 * Reference to the frame this window was opened for
	 */
	private TartarusFrame frame;
	/**
	 * Panel that displays a text message
	 */
	private MultiLineLabel messagePanel;
	/**
	 * Buttons for wormhole exit, wormhole entrance and cancel
	 */
	private JButton exitButton, entranceButton, cancelButton;
	/**
	 * Reference to the titan this dialog was opened for
	 */
	private Titan titan;


	/**
	 * Constructor 
	 * @param frame reference to the frame this was opened for
	 */
	public DestructConfirmDialog(TartarusFrame frame) {
		super(frame, "Destruction Confirm", false);
		this.frame = frame;
		this.getContentPane().setForeground(TartarusFrame.BLACK_DARK);
		this.getContentPane().setBackground(TartarusFrame.GRAY_LIGHT);
		this.getContentPane().setLayout(new GridBagLayout());
		
		Container pane = getContentPane();

		messagePanel = new MultiLineLabel(" \n \n \n", TartarusFrame.BLACK_DARK, TartarusFrame.GRAY_LIGHT);
		GridBagHelper.addToGrid(pane, messagePanel, 1, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 
			1.0, 0.0, 10, 10, 0, 10, 0, 0);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setForeground(TartarusFrame.BLACK_DARK);
		buttonPanel.setBackground(TartarusFrame.GRAY_LIGHT);
		GridBagHelper.addToGridWeighted(pane, buttonPanel, 1, 2, 1, 1, 
			GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0);

		entranceButton = new JButton("Wormhole Entrance");
		entranceButton.setForeground(TartarusFrame.BLACK_DARK);
		entranceButton.setBackground(TartarusFrame.GRAY_LIGHT);
		entranceButton.addActionListener(this);
		entranceButton.setActionCommand("ent");
		buttonPanel.add(entranceButton);
		exitButton = new JButton("Wormhole Exit");
		exitButton.setForeground(TartarusFrame.BLACK_DARK);
		exitButton.setBackground(TartarusFrame.GRAY_LIGHT);
		exitButton.addActionListener(this);
		exitButton.setActionCommand("exit");
		buttonPanel.add(exitButton);
		
		JButton destructButton = new JButton("Destruct");
		destructButton.setForeground(TartarusFrame.BLACK_DARK);
		destructButton.setBackground(TartarusFrame.GRAY_LIGHT);
		destructButton.addActionListener(this);
		destructButton.setActionCommand("Yes");
		buttonPanel.add(destructButton);
		cancelButton = new JButton("Cancel");
		cancelButton.setForeground(TartarusFrame.BLACK_DARK);
		cancelButton.setBackground(TartarusFrame.GRAY_LIGHT);
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand("No");
		buttonPanel.add(cancelButton);
		this.addWindowListener(new WindowCloseListener(this));
	}

	
	/**
	 * Show this window for the specified titan
	 * @param titan titan to show confirmation window for
	 * @param atExit whether the titan may be destructed at a wormhole exit
	 * @param atEntrance whether the titan may be destructed at a wormhole entrance
	 * @param relReg region used to look up the clan hall
	 */
	public final void showFor(Titan titan, boolean atExit, boolean atEntrance, Region relReg) {
		Object clanHall;
		String text;

		// the exit option is only offered when the region holds a clan hall
		clanHall = relReg.getPieceByName("CLAN HALL");

		exitButton.setVisible(false);
		entranceButton.setVisible(false);
		this.titan = titan;
		if (titan.isClanHall()) {
			messagePanel.setLines("Are you sure that you want to\nself destruct the CLAN HALL\nBEWARE: RANKING LOSS!!!");
		} else {
			text = "";
			if (atEntrance) {
				entranceButton.setVisible(true);
				text = "/convert";
			} else if ((clanHall != null) && atExit) {
				exitButton.setVisible(true);
				text = "/convert";
			}
			messagePanel.setLines("Are you sure that you want\nto self destruct" + text + " your loyal\n" + " Titan: " + titan.getName());
		}
		this.setVisible(true);
	}


	/**
	 * Called when this frame is made displayable.  The frame is
	 * packed and positioned relative to it's parent frame.
	 */
	@Override
	public final void addNotify() {
		super.addNotify();
		pack();
		GridBagHelper.centerRelativeTo(this, frame);
	}


	/**
	 * Closes this window.
	 * @param event event we may want to use
	 */
	final void closeWindow(WindowEvent event) {
		frame.setTitanHighlight(titan, false, false, false);
		this.setVisible(false);
	}


	/**
	 * Implementation of ActionListener
	 * @see ActionListener
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		String actionCommand = event.getActionCommand();
		if (actionCommand.equals("Yes")) {
			frame.setTitanHighlight(titan, true, false, false);
			this.setVisible(false);
		}
		if (actionCommand.equals("ent")) {
			frame.setTitanHighlight(titan, true, false, true);
			this.setVisible(false);
		}
		if (actionCommand.equals("exit")) {
			frame.setTitanHighlight(titan, true, true, false);
			this.setVisible(false);
		}
		if (actionCommand.equals("No")) {
			frame.setTitanHighlight(titan, false, false, false);
			this.setVisible(false);
		}
	}
}
