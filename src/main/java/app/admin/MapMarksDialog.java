/*
 * Edits a list of named map positions in a modal dialog before the owner frame takes them.
 * showMarks copies the given marks into two parallel vectors, one of Item objects and one of their
 * labels, and shows the list. addMark and deleteMark change both vectors at the same index and
 * reset the JList from the label vector. The static getters let the OK listener pass the Item
 * vector to the owner frame, while Cancel and window closing only hide. showMarks must run before
 * addMark or deleteMark, because it creates the vectors.
 */
package app.admin;

import com.ralmeria.utils.map.Hex;

import game.registry.Item;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import app.ui.FilteredTextField;
import app.ui.GridBagHelper;

/**
 * class presents the base map marks item dialog.
 */
public class MapMarksDialog extends JDialog
{
	/**
	 * Owner frame, used to centre the dialog and returned by getOwner for the OK listener.
	 */
	private TartarusFrame frame;
	
	private MultiLineLabel instructions;
	private FilteredTextField xField;
	private FilteredTextField yField;
	private JTextField nameField;
	/**
	 * Starts as a single space so its row keeps a text height before any message; errors from add
	 * and delete are written here.
	 */
	private JLabel statusLabel;
	private JList marksList;
	/**
	 * items and names always have the same length, with names holding each Item's label at the
	 * matching index, so one list index addresses both.
	 */
	private Vector items;
	private Vector names;
	
	/** constructor. sets up dialog buttons.
	 */
	public MapMarksDialog(TartarusFrame owner)
	{
		super(owner, "MapMarks", true);
		this.frame = owner;
		
		Container p = getContentPane();
		p.setForeground(TartarusFrame.BLACK_DARK);
		p.setBackground(TartarusFrame.GRAY_LIGHT);

		p.setLayout(new GridBagLayout());		// how content is laid
		
		// show a status label to show in event of errors
		statusLabel = new JLabel(" ");
		// Layout rows are: status 0, instructions 1, a strut at 4, x, y and name at 5 to 7, Delete
		// and Add at 8, the list at 10, and OK and Cancel at 11.
		GridBagHelper.addToGridWeighted(p, Box.createVerticalStrut(20), 0, 0, 1, 1, 0, GridBagConstraints.NORTHWEST, 0, 0);
		GridBagHelper.addToGridWeighted(p, statusLabel, 1, 0, 2, 1, 2, GridBagConstraints.NORTHWEST, 1, 0);

		// show instructions
		instructions = new MultiLineLabel("Enter the MapMarks name and then hit add.  \n" +
				"When you are done click on OK.\n" +
				" \n" +
				"MapMarks are displayed when you have the view-show \n" +
				"bookmarks selected.\n" +
				" \n"
				, TartarusFrame.BLACK_DARK, TartarusFrame.GRAY_LIGHT);
		GridBagHelper.addToGridWeighted(p, instructions, 1, 1, 2, 1, 2, GridBagConstraints.NORTHWEST, 1, 0);

		// add fields
		xField = new FilteredTextField(3);
		xField.setFilterMask(8);
		yField = new FilteredTextField(3);
		yField.setFilterMask(8);
		nameField = new JTextField(20);
		marksList = new JList();
		marksList.addListSelectionListener(new MarkSelectionListener(this));
		
		// fill heights
		GridBagHelper.addToGridSimple(p, Box.createVerticalStrut(100), 0, 10, 1, 1);

		// list panel
		JScrollPane sp = new JScrollPane(marksList);
		sp.setForeground(TartarusFrame.BLACK_DARK);
		sp.setBackground(TartarusFrame.GRAY_LIGHT);
		GridBagHelper.addToGridWeighted(p, sp, 1, 10, 2, 1, 1, GridBagConstraints.NORTHWEST, 1, 1, 0, 10, 0, 10);
		
		// panel to show list delete button
		JPanel mp = new JPanel();
		mp.setForeground(TartarusFrame.BLACK_DARK);
		mp.setBackground(TartarusFrame.GRAY_LIGHT);
		mp.setLayout(new GridBagLayout());
		GridBagHelper.addToGridWeighted(p, mp, 1, 8, 2, 1, 2, GridBagConstraints.NORTHWEST, 1, 0, 0, 10, 0, 10);

		// delete button
		JButton b = new JButton("Delete");
		b.setForeground(TartarusFrame.BLACK_DARK);
		b.setBackground(TartarusFrame.GRAY_LIGHT);
		b.addActionListener(new DeleteMarkListener(this));
		GridBagHelper.addToGridSimple(mp, b, 1, 1, 1, 1);

		// add button
		b = new JButton("Add");
		b.setForeground(TartarusFrame.BLACK_DARK);
		b.setBackground(TartarusFrame.GRAY_LIGHT);
		b.addActionListener(new AddMarkListener(this));
		GridBagHelper.addToGridSimple(mp, b, 2, 1, 1, 1);
		
		// horizontal strut fill
		GridBagHelper.addToGridWeighted(p, Box.createHorizontalStrut(40), 2, 4, 1, 1, 2, GridBagConstraints.NORTHWEST, 1, 0, 0, 10, 0, 10);
		
		// map position fields
		GridBagHelper.addToGridWeighted(p, new JLabel("x coord"), 1, 5, 1, 1, 0, GridBagConstraints.NORTHWEST, 0, 0, 0, 10, 0, 10);
		GridBagHelper.addToGridWeighted(p, xField, 2, 5, 1, 1, 2, GridBagConstraints.NORTHWEST, 1, 0, 0, 10, 0, 10);
		GridBagHelper.addToGridWeighted(p, new JLabel("y coord"), 1, 6, 1, 1, 0, GridBagConstraints.NORTHWEST, 0, 0, 0, 10, 0, 10);
		GridBagHelper.addToGridWeighted(p, yField, 2, 6, 1, 1, 2, GridBagConstraints.NORTHWEST, 1, 0, 0, 10, 0, 10);
		GridBagHelper.addToGridWeighted(p, new JLabel("Name"), 1, 7, 1, 1, 0, GridBagConstraints.NORTHWEST, 0, 0, 0, 10, 0, 10);
		GridBagHelper.addToGridWeighted(p, nameField, 2, 7, 1, 1, 2, GridBagConstraints.NORTHWEST, 1, 0, 0, 10, 0, 10);

		// button panel
		JPanel bp = new JPanel();
		bp.setForeground(TartarusFrame.BLACK_DARK);
		bp.setBackground(TartarusFrame.GRAY_LIGHT);
		GridBagHelper.addToGridWeighted(p, bp, 1, 11, 2, 1, 0, GridBagConstraints.CENTER, 0.0, 0.0);

		b = new JButton("Cancel");
		b.setForeground(TartarusFrame.BLACK_DARK);
		b.setBackground(TartarusFrame.GRAY_LIGHT);
		b.addActionListener(new CancelMarkListener(this));
		bp.add(b);

		b = new JButton("OK");
		b.setForeground(TartarusFrame.BLACK_DARK);
		b.setBackground(TartarusFrame.GRAY_LIGHT);
		b.addActionListener(new ConfirmMarkListener(this));
		bp.add(b);

		addWindowListener(new MapMarksCloseListener(this));
	}

	/** prefills the fields from the given hex, lists the given marks and shows the dialog.
	 * @param h the hex to prefill the fields from, may be null
	 * @param marks the existing marks, may be null
	 */
	public final void showMarks(Hex h, Vector marks)
	{
		if (h != null)
		{
			// For example, a hex at 4,7 fills x with 4, y with 7 and the name with "4,7". With no
			// hex, only the name is cleared, and x and y keep their previous text.
			xField.setText("" + h.getX());
			yField.setText("" + h.getY());
			nameField.setText("" + h.getX() + "," + h.getY());
		}
		else
		{
			nameField.setText(""); 
		}
		// Fresh vectors are made on each call, so edits never change the caller's vector, although
		// the Item objects themselves are shared.
		this.items = new Vector();
		this.names = new Vector();
		if (marks != null)
		{
			Enumeration markEnum = marks.elements();
			while (markEnum.hasMoreElements())
			{
				// Every element must be an Item, or this cast throws ClassCastException.
				Item item = (Item) markEnum.nextElement();
				this.items.addElement(item);
				this.names.addElement(item.getLabel());
			}
		}
		// The list shows the names vector; each later change calls setListData again so the list
		// reflects it.
		this.marksList.setListData(this.names);
		setVisible(true);
	}

	public final void deleteMark()
	{
		// Returns -1 when nothing is selected, which leads to the status message instead of a
		// removal.
		int sel = this.marksList.getSelectedIndex();
		if (sel >= 0)
		{
			// Removes from both vectors at the same index to keep them aligned.
			this.items.removeElementAt(sel);
			this.names.removeElementAt(sel);
			this.marksList.setListData(this.names);
		}
		else
		{
			statusLabel.setText("Select a value from the list");
		}
	}
	
	public final void addMark()
	{
		String name = this.nameField.getText();
		// An empty name is refused too: saved marks are split on "|", so an empty label would
		// shift every later mark when the game is loaded again.
		if (name == null || name.length() == 0)
		{
			statusLabel.setText("Name cannot be null");
			return;
		}
		try
		{
			// If either coordinate is empty or non-numeric, nothing is added and the status line
			// says so.
			int x = Integer.parseInt(this.xField.getText());
			int y = Integer.parseInt(this.yField.getText());
			// The list then shows whatever label the new Item reports for itself.
			Item item = new Item(x, y, name);
			this.items.addElement(item);
			this.names.addElement(item.getLabel());
			this.marksList.setListData(this.names);
		}
		catch (NumberFormatException nfe){
			statusLabel.setText("Coords must be numbers");
		}
	}
	
	@Override
	public final void addNotify()
	{
		// Runs when the native peer is created, on the first showing, so packing and centring
		// happen then; later showings of the hidden dialog keep that size and place.
		super.addNotify();
		pack();
		GridBagHelper.centerRelativeTo(this, frame);
	}
	
	/** hides the dialog.
	 */
	private void hideDialog()
	{
		setVisible(false); 
	}
	
	static final JList getMarksList(MapMarksDialog me)
	{
		return me.marksList;
	}

	static final Vector getMarks(MapMarksDialog me)
	{
		// Returns the vector the dialog edits, not a copy; OK hands this same object to the owner
		// frame.
		return me.items;
	}

	static final FilteredTextField getXField(MapMarksDialog me)
	{
		return me.xField;
	}

	static final FilteredTextField getYField(MapMarksDialog me)
	{
		return me.yField;
	}

	static final JTextField getNameField(MapMarksDialog me)
	{
		return me.nameField;
	}

	static final void closeDialog(MapMarksDialog me)
	{
		// Only hides; the marks are not passed on, so the owner keeps the marks it already had.
		me.hideDialog();
	}
	
	static final TartarusFrame getOwner(MapMarksDialog me)
	{
		return me.frame;
	}
}
