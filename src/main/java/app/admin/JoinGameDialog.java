/*
 * Collects the details for a new player's join order in a modal dialog owned by the main frame.
 * The constructor lays out a form of label and field rows, a block of sending instructions, and OK
 * and Cancel buttons whose listeners receive the dialog itself. showOrder fills or clears the
 * fields and then shows the dialog. isComplete and buildOrder both work on trimmed field text, so
 * leading and trailing spaces never reach the order. Package-level static getters let listener
 * classes reach the owner frame and the raw fields.
 */
package app.admin;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.ui.GridBagHelper;

/** main purpose here is to capture the particulars neccessary to make a new player join order.
*/
public class JoinGameDialog extends JDialog
{
	/**
	 * Frame passed to the constructor; the static getOwner returns it to listener classes.
	 */
	private TartarusFrame owner;
	private JTextField nameField;
	private JTextField emailField;
	private JTextField clanMessageField;
	private JTextField passwordField;
	private JTextField clanNameField;
	/**
	 * Entries follow GAME_OPTIONS order. showOrder chooses an index from a game id, and
	 * getGameSpeed turns the selected index into a speed value.
	 */
	private JComboBox gameSelector;
	
	/**
	 * Index order matters: showOrder selects index gameId - 1, and getGameSpeed treats index 0 as
	 * speed 3 and any other index as 2.
	 */
	public static final String[] GAME_OPTIONS = {"Fast: 1 turn/day", "Slow: 3 turns/week"};

	/** builds the join dialog.
	 * @param owner the frame that will own the dialog.
	 */
	public JoinGameDialog(TartarusFrame owner)
	{
		// Modal, so the setVisible(true) call in showOrder blocks its caller until the dialog is
		// hidden.
		super(owner, "Join the game", true);
		this.owner = owner;

		Color bg_white = Color.white;
		Color fg_black = Color.black;

		Container p = getContentPane();
		p.setForeground(TartarusFrame.BLACK_DARK);
		p.setBackground(TartarusFrame.GRAY_LIGHT);

		GridBagLayout gb = new GridBagLayout();
		getContentPane().setLayout(gb);
		
		JPanel form = new JPanel();
		form.setForeground(TartarusFrame.BLACK_DARK);
		form.setBackground(TartarusFrame.GRAY_LIGHT);
		form.setLayout(gb);

		// The form panel takes row 1 of the content pane across two columns, the instructions take
		// row 10 and the buttons row 11; the unused rows in between have no components and take no
		// space.
		GridBagHelper.addToGrid(p, form, 1, 1, 2, 1, 1, GridBagConstraints.CENTER, 1, 1, 10,10,10,10,0,0);

		// row is pre-incremented before each label, so the heading is on row 1 and the six field
		// rows are on rows 2 to 7.
		int row = 1;
		GridBagHelper.addToGridSimple(form, TartarusFrame.createLabel("Please enter your details below"), 1, row, 2, 1);

		gameSelector = new JComboBox(GAME_OPTIONS);
		gameSelector.setBackground(bg_white);
		nameField = new JTextField(25);
		nameField.setBackground(bg_white);
		emailField = new JTextField(25);
		emailField.setBackground(bg_white);
		clanMessageField = new JTextField(25);
		clanMessageField.setBackground(bg_white);
		passwordField = new JTextField(25);
		passwordField.setBackground(bg_white);
		clanNameField = new JTextField(25);
		clanNameField.setBackground(bg_white);

		GridBagHelper.addToGridSimple(form, TartarusFrame.createLabel("Which Game?"), 1, ++row, 1, 1);
		GridBagHelper.addToGridSimple(form, gameSelector, 2, row, 1, 1);

		GridBagHelper.addToGridSimple(form, TartarusFrame.createLabel("Your name"), 1, ++row, 1, 1);
		GridBagHelper.addToGridSimple(form, nameField, 2, row, 1, 1);

		GridBagHelper.addToGridSimple(form, TartarusFrame.createLabel("Your email"), 1, ++row, 1, 1);
		GridBagHelper.addToGridSimple(form, emailField, 2, row, 1, 1);

		GridBagHelper.addToGridSimple(form, TartarusFrame.createLabel("Clan message"), 1, ++row, 1, 1);
		GridBagHelper.addToGridSimple(form, clanMessageField, 2, row, 1, 1);

		GridBagHelper.addToGridSimple(form, TartarusFrame.createLabel("A password"), 1, ++row, 1, 1);
		GridBagHelper.addToGridSimple(form, passwordField, 2, row, 1, 1);

		GridBagHelper.addToGridSimple(form, TartarusFrame.createLabel("Clan Name"), 1, ++row, 1, 1);
		GridBagHelper.addToGridSimple(form, clanNameField, 2, row, 1, 1);

		GridBagHelper.addToGrid(p, new MultiLineLabel(
				"To join the game you must send in the join order by either:\n" +
				" - using the 'file menu', 'send orders on-line' if connected to the internet\n" +
				" - using the 'file menu', 'copy out' the orders to paste into an email\n" +
				" - saving your orders to a file and emailing it in\n" +
				"If you are sending by email, send the email in plain text format \n" +
				"to orders@mail.example, subject should contain the word 'Orders'.\n" +
				" \n" +
				"When you join a game you cannot later switch to another game,\n" +
				"ie to move from the fast to the slow game you must start again.\n" +
				"\n" +
				"You will recieve your first results tomorrow. See help for \n" +
				"more information."
				, TartarusFrame.BLACK_DARK, TartarusFrame.GRAY_LIGHT), 1, 10, 2, 1, 1, 
				GridBagConstraints.CENTER, 1, 1, 0, 10, 0, 10, 0, 0);
		
		// button panel
		JPanel bp = new JPanel();
		bp.setForeground(TartarusFrame.BLACK_DARK);
		bp.setBackground(TartarusFrame.GRAY_LIGHT);
		GridBagHelper.addToGrid(p, bp, 1, 11, 2, 1, 2, GridBagConstraints.NORTHWEST, 1, 0, 0,0,15,0,0,0);

		JButton b = new JButton("OK");
		bp.add(b);
		b.setForeground(TartarusFrame.BLACK_DARK);
		b.setBackground(TartarusFrame.GRAY_LIGHT);
		b.addActionListener(new JoinAcceptListener(this));

		b = new JButton("Cancel");
		bp.add(b);
		b.setForeground(TartarusFrame.BLACK_DARK);
		b.setBackground(TartarusFrame.GRAY_LIGHT);
		b.addActionListener( new ClearFieldsListener(this));

		addWindowListener(new JoinGameDialogCloseAdapter(this));
	}


	/** fills the fields from the given order, or clears them if there is none, and shows the dialog
	 */
	public final void showOrder(int gameId, AdminOrder p)
	{
		if (p != null)
		{
			// A gameId outside 1..GAME_OPTIONS.length leaves the combo on its current choice; for
			// example, gameId 2 selects index 1, the slow game.
			if (gameId > 0 && gameId <= GAME_OPTIONS.length)
			{
				gameSelector.setSelectedIndex(gameId - 1);
			}
			nameField.setText(p.getName());
			emailField.setText(p.getEmail());
			clanMessageField.setText(p.getBanner());
			passwordField.setText(p.getPassword());
			clanNameField.setText(p.getClanName());
		}
		else
		{
			// With no order, the name, email, password and clan name fields are emptied, while the
			// game choice and the clan message keep whatever they held.
			nameField.setText(""); 
			emailField.setText(""); 
			passwordField.setText("");
			clanNameField.setText("");
		}
		// Returns only after the dialog is hidden again, because the dialog is modal.
		setVisible(true);
	}

	/** checks whether the required fields have been filled in.
	 * @return false if the fields of the dialog are not complete.
	 */
	public final boolean isComplete()
	{
		// go though each field and determine if its filled in
		if (nameField.getText().trim().length() > 0 &&
				emailField.getText().trim().length() > 0 &&
				passwordField.getText().trim().length() > 0 && 
				clanNameField.getText().trim().length() > 0)
			return true;
		// Reached when any of name, email, password or clan name is empty after trimming; for
		// example, a name of three spaces fails. The clan message is optional.
		return false;
	}

	/** builds a new player join order from the fields.
	 */
	public final AccountAdminOrder buildOrder()
	{
		// Text comes through the trimming getters below, and the numeric and boolean arguments are
		// fixed constants here. The order is then flagged as a new player.
		AccountAdminOrder newOrder = new AccountAdminOrder(
				0,
				0,
				0,
				getName(), 
				getEmail(), 
				getClanMessage(), 
				getPassword(), 
				getClanName(),
				true,
				true,
				0,
				0,
				0
				);
		newOrder.setNewPlayer(true);
		return newOrder;
	}

	/** produces the new player name.
	 */
	@Override
	public final String getName()
	{ 
		// Overrides Component.getName, so any code that asks this dialog for its component name
		// gets the typed player name instead.
		return nameField.getText().trim(); 
	}
	
	/** produces the new player email.
	 */
	public final String getEmail()
	{ 
		return emailField.getText().trim(); 
	}
	
	public final String getClanMessage()
	{
		// Trimmed clan message; it may be empty, because isComplete does not require it.
		return this.clanMessageField.getText().trim();
	}

	/** returns a value for the current password
	 */
	public final String getPassword()
	{
		return passwordField.getText().trim();
	}
	
	/** returns the text in the clan name field.
	 */
	public final String getClanName()
	{
		return clanNameField.getText().trim();
	}
	
	
	/** returns the intended game speed - for slow == 2 and for fast == 3
	 */
	public final int getGameSpeed()
	{
		// Index 0, the fast game, maps to 3. Index 1, the slow game, and any other index,
		// including -1 for no selection, map to 2.
		if (gameSelector.getSelectedIndex() == 0)
		{
			return 3;
		}
		
		return 2;
	}

	/** hides the dialog.
	 */
	public final void hideDialog()
	{ 
		setVisible(false); 
	} 

	/**
	 * These static getters give other classes in this package the owner frame and the raw fields,
	 * whose text is untrimmed, unlike the public getters.
	 */
	static final TartarusFrame getOwner(JoinGameDialog me)
	{
		return me.owner;
	}

	static final JTextField getNameField(JoinGameDialog me)
	{
		return me.nameField;
	}

	static final JTextField getEmailField(JoinGameDialog me)
	{
		return me.emailField;
	}

	static final JTextField getClanMessageField(JoinGameDialog me)
	{
		return me.clanMessageField;
	}

	static final JTextField getPasswordField(JoinGameDialog me)
	{
		return me.passwordField;
	}

	static final JTextField getClanNameField(JoinGameDialog me)
	{
		return me.clanNameField;
	}
}
