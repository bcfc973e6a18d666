/*
 * Gathers a game, player id and password in a modal dialog and passes them to the owner frame's
 * fetchReport. The dialog listens to its own buttons and text fields. Return in the player id
 * field moves focus on, while Return in the password field or a click on the logon button
 * validates and submits, and cancel only hides the dialog. The setVisible override refills the
 * game, id, password and remember box from the settings on each opening and picks which control
 * gets focus. The combo index links GAME_NAMES to GAME_IDS, so both arrays must keep the same
 * length and order.
 */
package app.admin;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import app.settings.GameClientSettings;
import app.ui.GridBagHelper;

/** dialog for capturing logon parameters to retreive the players turn information from the server.
 * requires that a Player id and password be provided to get results for.
 *
 */
public class LogonDialog extends JDialog implements ActionListener
{
	/**
	 * Listed in the same order as GAME_IDS: index 0 is id 3, index 1 is id 2 and index 2 is id 1.
	 */
	public static final String[] GAME_NAMES = {"Fast: 1 turn/day", "Slow: 3 turns/week", "Ark for Epoch2"};
	public static final int[] GAME_IDS = {3,2,1};
	private JComboBox gameCombo;
	private JTextField playerIdField;
	private JTextField passwordField;
	private JCheckBox rememberPassword;
	private JButton logonButton;
	private JButton cancelButton;
	private TartarusFrame frame;
	/**
	 * Only read here, each time the dialog opens; the remember-password choice is handed to
	 * fetchReport instead.
	 */
	private GameClientSettings settings;

	/**
	 * Shows the dialog with no owner frame. A logon then only hides it, since fetchReport is
	 * skipped when the frame is null.
	 */
	public static final void main(String[] argv)
	{
		new JFrame();
		LogonDialog ld = new LogonDialog(null, new GameClientSettings());
		ld.setVisible(true);
	}

	// builds the dialog for the given frame and settings.
	LogonDialog(TartarusFrame frame, GameClientSettings settings)
	{
		// Modal, with frame as owner; frame may be null, as main shows.
		super(frame, "Tartarus HTML Logon", true);

		this.frame = frame;
		this.settings = settings;

		// build out content panel in vertical box.
		Container contentPane = getContentPane();

		Box c = Box.createVerticalBox();
		contentPane.add(c);

		c.add(Box.createVerticalGlue());
		c.add(Box.createVerticalStrut(10));
		c.add(buildFormPanel());
		c.add(Box.createVerticalGlue());
		c.add(Box.createVerticalStrut(10));
		c.add(new JSeparator());
		c.add(Box.createVerticalStrut(10));
		c.add(buildButtonPanel());
		c.add(Box.createVerticalStrut(10));

		getRootPane().setDefaultButton(logonButton);

		addWindowListener(new LogonCloseListener(this));
	}

	// logon and cancel buttons, logon is default.
	private JComponent buildButtonPanel()
	{
		JPanel panel = new JPanel();

		logonButton = new JButton("Go get results");
		logonButton.addActionListener(this);
		// actionPerformed compares these action commands to tell the two buttons apart.
		logonButton.setActionCommand("logon");

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand("cancel");

		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		int row = 1;
		GridBagHelper.addToGridWeighted(panel, logonButton, 1, row, 1, 1, 0, GridBagConstraints.NORTHWEST, 0, 0, 0, 10, 0, 10);
		GridBagHelper.addToGridWeighted(panel, cancelButton, 2, row, 1, 1, 0, GridBagConstraints.NORTHWEST, 0, 0, 0, 10, 0, 10);
		return panel;
	}

	
	private JComponent buildFormPanel()
	{
		gameCombo = new JComboBox(GAME_NAMES);
		playerIdField = new JTextField(20);
		// Declared as JTextField but built as JPasswordField, so typed characters are masked while
		// getText still returns the entered text.
		passwordField = new JPasswordField(20);
		rememberPassword = new JCheckBox("Remember password");

		// Return in either text field arrives as an action event, handled in actionPerformed.
		playerIdField.addActionListener(this);
		passwordField.addActionListener(this);
		rememberPassword.setContentAreaFilled(false);
		
		JPanel p = new JPanel();
		p.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		p.setLayout(new GridBagLayout());
		int row = 1;
		GridBagHelper.addToGridWeighted(p, TartarusFrame.createLabel("Game"), 1, row, 1, 1, 2, GridBagConstraints.NORTHWEST, 1, 0, 0, 0, 0, 10);
		GridBagHelper.addToGridSimple(p, gameCombo, 2, row, 1, 1);

		GridBagHelper.addToGridWeighted(p, new JLabel("Player Id"), 1, ++row, 1, 1, 2, GridBagConstraints.NORTHWEST, 1, 0, 0, 0, 0, 10);
		GridBagHelper.addToGridSimple(p, playerIdField, 2, row, 1, 1);
		
		GridBagHelper.addToGridWeighted(p, new JLabel("Password"), 1, ++row, 1, 1, 2, GridBagConstraints.NORTHWEST, 1, 0, 0, 0, 0, 10);
		GridBagHelper.addToGridSimple(p, passwordField, 2, row, 1, 1);

		GridBagHelper.addToGridSimple(p, rememberPassword, 2, ++row, 1, 1);
		
		return p;
	}

	@Override
	public final void setVisible(boolean v)
	{
		// Focus starts on the player id field and moves further along as saved values fill the
		// earlier fields.
		JComponent focus = playerIdField;
		if (v) // on opening
		{
			int gameId = settings.getGameId();
			// The id is range-checked against GAME_NAMES.length and then looked up in GAME_IDS to
			// find its index; for example, a saved id 3 selects index 0, the fast game. An id that
			// is not found leaves the selection unchanged.
			if (gameId > 0 && gameId <= GAME_NAMES.length)
			{
				for (int i = 0; i < GAME_IDS.length; i++)
				{
					if (GAME_IDS[i] == gameId)
					{
						gameCombo.setSelectedIndex(i);
					}
				}
			}
			// A player id of zero or less counts as not saved and leaves the field text as it was.
			if (settings.getPlayerId() > 0)
			{
				playerIdField.setText("" + settings.getPlayerId());
				focus = passwordField;
			}
			// A saved non-empty password fills the field, ticks the box and puts focus on the
			// logon button. Otherwise the field is emptied, the box is cleared and focus goes to
			// the password field when an id is known.
			if (settings.getPassword() != null && settings.getPassword().length() > 0)
			{
				passwordField.setText("" + settings.getPassword());
				rememberPassword.setSelected(true);
				focus = logonButton;
			}
			else
			{
				passwordField.setText("");
				rememberPassword.setSelected(false);
				if (settings.getPlayerId() > 0)
				{
					focus = passwordField;
				}
			}
			// Packing and centring happen on each opening, after the fields are filled, so the
			// size fits the current contents.
			this.pack();
			GridBagHelper.centerRelativeTo(this, frame);
			focus.requestFocus(); 
		}
		// When hiding, the refill is skipped and only the superclass runs; when showing, the call
		// blocks here until the modal dialog is hidden.
		super.setVisible(v); 
	}

	// handle the user hitting return or clicking a button
	@Override
	public final void actionPerformed(ActionEvent evt) 
	{ 
		// Set by a Return in the password field that should act like a click on the logon button.
		boolean doit = false;
		if (evt.getSource() == playerIdField)
		{
			passwordField.requestFocus();
			return;
		}
		else if (evt.getSource() == passwordField)
		{
			logonButton.requestFocus();
			// Both fields must be non-empty for Return to log on; otherwise the event ends here,
			// with focus already on the logon button.
			if (playerIdField.getText().length() > 0 && passwordField.getText().length() > 0)
				doit = true;
			else
				return;
		}
		// For the password field, the action command is the field's own text rather than "logon",
		// which is why doit is needed.
		if (evt.getActionCommand().equals("logon") || doit)
		{
			String pid = playerIdField.getText();
			String pwd = passwordField.getText();

			// validate the input values
			if (pid.length() < 1 || pwd.length() < 1)
			{
				// When both fields are empty, the player id field asks for focus last and so ends
				// up with it.
				if (pwd.length() < 1)
				{
					passwordField.requestFocus();
				}
				if (pid.length() < 1)
				{
					playerIdField.requestFocus();
				}
				return;
			}
			else
			{
				int playerId = 0;
				try
				{
					// Non-numeric input, or digits beyond the int range, clears the field and
					// returns without submitting.
					playerId = Integer.parseInt(pid);
				}
				catch (NumberFormatException ex)
				{
					playerIdField.setText("");
					playerIdField.requestFocus();
					return;
				}
				// The selected index maps to an id through GAME_IDS; for example, index 1 gives id
				// 2.
				int gameId = GAME_IDS[gameCombo.getSelectedIndex()];
				// The dialog is hidden before fetchReport runs, and with no frame nothing is sent.
				setVisible(false);
				if (frame != null)
				{
					frame.fetchReport(gameId, playerId, pwd, rememberPassword.isSelected());
				}
			}
		}
		// Checked after the logon branch; for a cancel click, none of the code above has run.
		if (evt.getActionCommand().equals("cancel"))
		{
			setVisible(false);
		} 
	} 
}
