/*
 * Swing panel that edits a TitanDesign derived from a parent Titan: arrow buttons change five tech
 * levels (material, computers, engines, shield, weapons), and the text fields with their own
 * arrows edit five amounts (hull, power, heat, reserve and fuel, shown in the engine, weapon,
 * computer, shield and bio rows). loadDesign must run before any button or key event, because the
 * handlers read design and parent. Key releases go through syncDesign, which copies every field
 * into the design; tech buttons (commands starting "s" or "t") go through applyChange; amount
 * buttons ("dn…" or "in…") are passed to recalculate as its command. Each of these paths ends in
 * recalculate, which clamps the amounts, checks them against the repair budget, the available mass
 * and the clan limit, fills the status column and tells the DesignView callback whether the design
 * may be accepted. previousDesign holds the last design whose details were drawn, so the detail
 * labels are rebuilt only when something changed.
 */
package app.quatania;

import app.admin.FixedWidthPanel;
import app.ui.FilteredTextField;
import app.ui.GridBagHelper;
import app.util.AppletHolder;
import com.ralmeria.titans.images.ImageCache;
import game.titan.Titan;
import game.titan.TitanDesign;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DesignPanel extends JPanel implements KeyListener, ActionListener   {
	
	
	static final long serialVersionUID = 1;	
	/**
	 * Holds only the two lowering buttons of each tech row built by addRow; loadDesign hides or
	 * shows them according to pureBreeder, and the raising buttons are not in this list.
	 */
	private ArrayList arrowButtons = new ArrayList();
	/**
	 * Number of tech levels the design may gain over the parent, used both as a cap on a single
	 * stat and on the summed gain in applyChange, and in the "Tech increase allowed" text.
	 */
	private int techAllowance;
	private JLabel costLabel;
	private TitanDesign design;
	/**
	 * Snapshot of the design as it was when the detail status labels were last filled; recalculate
	 * compares against it to decide whether to refresh them.
	 */
	private TitanDesign previousDesign;
	private JLabel titleLabel;
	private JTextField nameField;
	private JLabel engineLabel;
	private JLabel weaponLabel;
	private JLabel computerLabel;
	private JLabel materialLabel;
	private JLabel shieldLabel;
	private ImageIcon[] icons;
	private FilteredTextField engineSpinner;
	private FilteredTextField weaponSpinner;
	private FilteredTextField computerSpinner;
	private FilteredTextField shieldSpinner;
	private FilteredTextField bioSpinner;
	private Titan parent;
	/**
	 * Upper bound on the design's total units: 1 for a totem, otherwise three times the parent's
	 * ammo (ammo 7 gives 21).
	 */
	private int availableMass;
	/**
	 * Points the design's calcRepairCost is compared against in updateCostLabel and recalculate.
	 */
	private int clanLimit;
	private boolean pureBreeder;
	/**
	 * Seven status lines in column 15: index 0 cost and tech, 1 size, 2 computers, 3 engines, 4
	 * shield, 5 weapons, 6 bio storage.
	 */
	private JLabel[] statusLabels;
	/**
	 * Supplies the clan for the name check and receives the OK-button state and the message text
	 * from recalculate.
	 */
	private DesignView callback;
	private boolean ready = false;

	/**
	 * Lays the panel out on a grid: column 1 holds row titles, columns 2 to 6 the tech arrows
	 * around the level label, columns 8 to 12 the amount arrows around the amount field, and
	 * column 15 the status text.
	 */
	public DesignPanel(DesignView callback) {
		setBackground(Color.black);
		this.callback = callback;
	    icons = new ImageIcon[4];
		
    	// Indexed by design.getTier() in updateIcon, so the tier has to be 0 to 3 for the lookup
    	// to succeed.
    	icons[0] = new ImageIcon(ImageCache.getInstance().getImage("tree7"));
    	icons[1] = new ImageIcon(ImageCache.getInstance().getImage("treea7"));
    	icons[2] = new ImageIcon(ImageCache.getInstance().getImage("treeb7"));
    	icons[3] = new ImageIcon(ImageCache.getInstance().getImage("treec7"));
    	
    	setLayout(new GridBagLayout());
    	
		// The long placeholder gives the label a wide preferred size until loadDesign writes the
		// real title.
		titleLabel = new JLabel("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		titleLabel.setForeground(Color.green);
		nameField = new JTextField(15);
		nameField.setBackground(Color.white);
		nameField.setForeground(Color.black);
		
		engineLabel = new JLabel("     ", JLabel.CENTER);
		weaponLabel = new JLabel("     ", JLabel.CENTER);
		computerLabel = new JLabel("     ", JLabel.CENTER);
		materialLabel = new JLabel("     ", JLabel.CENTER);
		shieldLabel = new JLabel("     ", JLabel.CENTER);
		
		engineLabel.setForeground(Color.white);
		weaponLabel.setForeground(Color.white);
		computerLabel.setForeground(Color.white);
		materialLabel.setForeground(Color.white);
		shieldLabel.setForeground(Color.white);
		
		engineLabel.setBackground(Color.black);
		weaponLabel.setBackground(Color.black);
		computerLabel.setBackground(Color.black);
		materialLabel.setBackground(Color.black);
		shieldLabel.setBackground(Color.black);

		engineSpinner = new FilteredTextField(3);
		weaponSpinner = new FilteredTextField(3);
		computerSpinner = new FilteredTextField(3);
		shieldSpinner = new FilteredTextField(3);
		bioSpinner = new FilteredTextField(3);
		
		engineSpinner.setFilterMask(8);
		weaponSpinner.setFilterMask(8);
		computerSpinner.setFilterMask(8);
		shieldSpinner.setFilterMask(8);
		bioSpinner.setFilterMask(8);
		
		engineSpinner.setForeground(Color.white);
		weaponSpinner.setForeground(Color.white);
		computerSpinner.setForeground(Color.white);
		shieldSpinner.setForeground(Color.white);
		bioSpinner.setForeground(Color.white);
		
		engineSpinner.setBackground(Color.black);
		weaponSpinner.setBackground(Color.black);
		computerSpinner.setBackground(Color.black);
		shieldSpinner.setBackground(Color.black);
		bioSpinner.setBackground(Color.black);
		
		costLabel = new JLabel("0190");
		costLabel.setForeground(Color.white);
		costLabel.setBackground(Color.black);
		
		// Every amount field and the name field report key releases to this panel, so each edited
		// character is pushed into the design by keyReleased.
		engineSpinner.addKeyListener(this);
		weaponSpinner.addKeyListener(this);
		computerSpinner.addKeyListener(this);
		shieldSpinner.addKeyListener(this);
		bioSpinner.addKeyListener(this);
		nameField.addKeyListener(this);
		
		JLabel clanLimitTitle = new JLabel("Clan points limit");
		clanLimitTitle.setForeground(Color.white);
		
		// Row 0 holds the clan limit and cost text, row 1 the name field with the title label
		// beside it.
		GridBagHelper.addToGridSimple(this, clanLimitTitle, 1, 0, 1, 1);
		GridBagHelper.addToGridWeighted(this, costLabel, 2, 0, 11, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0.0, 0.0, 0, 0, 0, 10);
		
		JLabel nameTitle = new JLabel("Unique Titan name:");
		nameTitle.setForeground(Color.white);
		
		
		GridBagHelper.addToGridSimple(this, nameTitle, 1, 1, 1, 1);
		GridBagHelper.addToGridWeighted(this, nameField, 2, 1, 11, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0.0, 0.0, 0, 0, 5, 10);
		
		GridBagHelper.addToGridSimple(this, titleLabel, 15, 1, 0, 1);
		
		// Material has a tech row only; it gets no amount field.
		addRow(materialLabel, 4, "Material Tech level:", "sdm", "tm", "sdm2", "tm2");
		
		JLabel techLevelTitle = new JLabel("Tech Level");
		techLevelTitle.setForeground(Color.white);
		
		GridBagHelper.addToGridWeighted(this, techLevelTitle, 2, 6, 5, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0);					
		
		JLabel spacer = new JLabel("  ", JLabel.CENTER);
		spacer.setForeground(Color.white);
		GridBagHelper.addToGridWeighted(this, spacer, 7, 6, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0);					
		
		JLabel amountTitle = new JLabel("Amount", JLabel.CENTER);
		amountTitle.setForeground(Color.white);
		GridBagHelper.addToGridWeighted(this, amountTitle, 8, 6, 3, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0);					
		
		
		// A 30-pixel strut in the level-label column keeps that column from collapsing when the
		// level numbers are short.
		GridBagHelper.addToGridSimple(this, Box.createHorizontalStrut(30), 4,5,1,1);
		
		// Each tech row and its amount row share one grid row; the tech commands start with "s" or
		// "t" and the amount commands with "dn" or "in", which is how actionPerformed tells them
		// apart.
		addRow(computerLabel, 7, "Computers", "sdc", "tc", "sdc2", "tc2");
		addSpinnerRow(computerSpinner, 7, "dnc", "inc", "dnc2", "inc2");
		
		addRow(engineLabel, 8, "Engines", "sde", "te", "sde2", "te2");
		addSpinnerRow(engineSpinner, 8, "dne", "ine", "dne2", "ine2");
		
		addRow(shieldLabel, 10, "Shield", "sds", "ts", "sds2", "ts2");

		addSpinnerRow(shieldSpinner, 10, "dns", "ins", "dns2", "ins2");
		
		addRow(weaponLabel, 16, "Weapons", "sdw", "tw", "sdw2", "tw2");
		
		addSpinnerRow(weaponSpinner, 16, "dnw", "inw", "dnw2", "inw2");
		
		JLabel bioTitle = new JLabel("Bio Storage");
		bioTitle.setForeground(Color.white);
		GridBagHelper.addToGridSimple(this, bioTitle, 1, 19, 2, 1);
		
		// Bio storage has an amount row only, and its commands end in "m", which recalculate maps
		// to fuel.
		addSpinnerRow(bioSpinner, 19, "dnm", "inm", "dnm2", "inm2");

		statusLabels = new JLabel[7];
		
		for (int i = 0; i < statusLabels.length; i++) {
	    	// Drawn black on the panel's black background, so the placeholder stays hidden until
	    	// recalculate gives the label a colour and text.
	    	statusLabels[i] = new JLabel("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
	    	statusLabels[i].setForeground(Color.black);
		}
    	
    	GridBagHelper.addToGridWeighted(this, statusLabels[0], 15, 0, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0);
		GridBagHelper.addToGridWeighted(this, statusLabels[1], 15, 4, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0);

		// status
		bioLabel = new JLabel("Harvestable Bio-mass:", icons[0], JLabel.LEFT);
		bioLabel.setHorizontalTextPosition(JLabel.LEFT);
		bioLabel.setForeground(Color.green);
		GridBagHelper.addToGridSimple(this, bioLabel, 15, 6, 1, 1);

		GridBagHelper.addToGridWeighted(this, statusLabels[2], 15, 7, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0);
		
		GridBagHelper.addToGridWeighted(this, statusLabels[3], 15, 8, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0);
		
		GridBagHelper.addToGridWeighted(this, statusLabels[4], 15, 10, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0);
		GridBagHelper.addToGridWeighted(this, statusLabels[5], 15, 16, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0);
		GridBagHelper.addToGridWeighted(this, statusLabels[6], 15, 19, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0);
	}

	private JLabel bioLabel;

	/**
	 * Loads the image through the applet-aware ImageCache, scales it to 12 by 22 pixels and makes
	 * a borderless black button; the panel is the listener, so the action command set by the
	 * caller decides what a click does.
	 */
	private JButton createArrowButton(String imageName, Insets insets) {
		Image fullImage = ImageCache.getInstance(AppletHolder.getApplet()).getImage(imageName);
		Image image = fullImage.getScaledInstance(12, 22,Image.SCALE_DEFAULT);
		ImageIcon icon = new ImageIcon(image);
		JButton button = new JButton(icon);
		button.setBackground(Color.black);
		button.setBorder(new EmptyBorder(insets));
		button.setBorderPainted(false);
		button.setMargin(insets);
		button.addActionListener(this);
		return button;
	}
	
	/**
	 * Builds one tech row in columns 1 to 6: title, lower by five, lower by one, level label,
	 * raise by one, raise by five; the by-five commands are the by-one commands with "2" appended.
	 */
	private void addRow(JLabel levelLabel, int row, String title, 
			String lowerCommand, String raiseCommand, String lowerFiveCommand, String raiseFiveCommand) {
		JLabel label = new JLabel(title);
		label.setForeground(Color.white);
		GridBagHelper.addToGridSimple(this, label, 1, row, 1, 1);
		
		Insets insets = new Insets(0,0,0,0);
		JButton lowerFiveButton = createArrowButton("leftarrowbut2.gif", insets);
		
		lowerFiveButton.setActionCommand(lowerFiveCommand);
		GridBagHelper.addToGridSimple(this, lowerFiveButton, 2, row, 1, 1);
		arrowButtons.add(lowerFiveButton);

		JButton lowerButton = createArrowButton("leftarrowbut.gif", insets);
		lowerButton.setActionCommand(lowerCommand);
		GridBagHelper.addToGridSimple(this, lowerButton, 3, row, 1, 1);
		arrowButtons.add(lowerButton);		
		
		GridBagHelper.addToGridSimple(this, levelLabel, 4, row, 1, 1);

		JButton raiseButton = createArrowButton("rightarrowbut.gif", insets);
		raiseButton.setActionCommand(raiseCommand);
		GridBagHelper.addToGridSimple(this, raiseButton, 5, row, 1, 1);
		
		JButton raiseFiveButton = createArrowButton("rightarrowbut2.gif", insets);
		raiseFiveButton.setActionCommand(raiseFiveCommand);
		GridBagHelper.addToGridSimple(this, raiseFiveButton, 6, row, 1, 1);
	}
	
	/**
	 * Builds one amount row in columns 8 to 12 with the same button order as addRow; the field
	 * sits in a 30-wide FixedWidthPanel whose one-cell GridLayout makes the field fill it.
	 */
	private void addSpinnerRow(FilteredTextField amountField, int row, 
			String lowerCommand, String raiseCommand, String lowerFiveCommand, String raiseFiveCommand) {
		Insets insets = new Insets(0,0,0,0);
		JButton lowerFiveButton = createArrowButton("leftarrowbut2.gif", insets);
		
		lowerFiveButton.setActionCommand(lowerFiveCommand);
		GridBagHelper.addToGridSimple(this, lowerFiveButton, 8, row, 1, 1);

		JButton lowerButton = createArrowButton("leftarrowbut.gif", insets);
		lowerButton.setActionCommand(lowerCommand);
		GridBagHelper.addToGridSimple(this, lowerButton, 9, row, 1, 1);
	
		FixedWidthPanel box = new FixedWidthPanel(30);
		box.setLayout(new GridLayout(1,1,0,0));
		box.add(amountField);
		box.setBackground(Color.black);
		GridBagHelper.addToGridWeighted(this, box, 10, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0.0, 0.0);		

		JButton raiseButton = createArrowButton("rightarrowbut.gif", insets);
		raiseButton.setActionCommand(raiseCommand);
		GridBagHelper.addToGridSimple(this, raiseButton, 11, row, 1, 1);
		
		JButton raiseFiveButton = createArrowButton("rightarrowbut2.gif", insets);
		raiseFiveButton.setActionCommand(raiseFiveCommand);
		GridBagHelper.addToGridSimple(this, raiseFiveButton, 12, row, 1, 1);
	}

	/**
	 * Copies the fields into the design with a crosswise mapping (engine field to hull, weapon to
	 * power, computer to heat, bio to fuel, shield to reserve), then lets recalculate clamp, check
	 * and redisplay the values.
	 */
	private void syncDesign() {
		if (design == null) design = new TitanDesign();
		
		design.setName(nameField.getText().trim());
		design.setHull(engineSpinner.getIntValue());
		design.setPower(weaponSpinner.getIntValue());
		design.setHeat(computerSpinner.getIntValue());
		design.setFuel(bioSpinner.getIntValue());
		design.setReserve(shieldSpinner.getIntValue());
		recalculate("");
	}
	
	/**
	 * Sets up the panel for one titan; the design edited here is a new TitanDesign built from the
	 * given titan, and all later handlers work on it together with parent.
	 */
	public final void loadDesign(TitanDesign titan, Titan parent, boolean pureBreeder, int techAllowance, int clanLimit) {
		
		this.parent = parent;
		this.pureBreeder = pureBreeder;
		// The panel edits a new TitanDesign built from the given titan.
		design = new TitanDesign(titan);
		this.techAllowance = techAllowance;
		this.clanLimit = clanLimit;
		
		if (titan.isTotem()) {
			// A totem gets exactly one unit of mass and a name derived from "TOTEM", for example
			// "TOTEM1" when that name is free.
			availableMass = 1;
			nameField.setEnabled(false);
			String name = nextFreeName("TOTEM");
			design.setName(name);
		}
		else {
			for (Iterator i = arrowButtons.iterator(); i.hasNext();) {
				JButton but = (JButton) i.next();
				but.setVisible(!this.pureBreeder);
			}
			// Non-totems get three units of mass per unit of the parent's ammo.
			availableMass = this.parent.getAmmo()*3;
			if (this.pureBreeder) {
				nameField.setEnabled(false);
			}
			else {
				String designName = design.getName();
				// An unnamed design takes the parent's name with the next free number, so a parent
				// "Rex" yields "Rex1" or the first free higher number.
				if (designName == null || designName.length() < 1) {
					designName = this.parent.getName();
					String name = nextFreeName(designName);
					design.setName(name);
				}
				nameField.setEnabled(true);
			}
		}
		
		if (pureBreeder)
			titleLabel.setText("Pure Breeder redesign, available mass is " + availableMass);
		else
			titleLabel.setText("Parent is " + parent.getName() + ", available mass is " + availableMass);
	
		// Must follow the construction of design above, since the label shows that design's repair
		// cost.
		updateCostLabel();
		
		nameField.setText(design.getName());
		

		// Tech levels go to the labels and amounts to the fields, so the syncDesign call below
		// reads the same values back before validating.
		engineLabel.setText("" + design.getEngine());
		weaponLabel.setText("" + design.getWeapons());
		computerLabel.setText("" + design.getComputer());
		materialLabel.setText("" + design.getMaterial());
		shieldLabel.setText("" + design.getShield());
		
		engineSpinner.setText("" + design.getHull());
		weaponSpinner.setText("" + design.getPower());
		computerSpinner.setText("" + design.getHeat());
		bioSpinner.setText("" + design.getFuel());
		shieldSpinner.setText("" + design.getReserve());
		// Colours each level label against the parent's matching level.
		updateColours();
		
		updateIcon();
		
		// Runs the full check so the status column and the OK button match the loaded design
		// straight away.
		syncDesign();
	}

	private void updateCostLabel() {
		// Produces text such as "500 (design costs 320)" from the clan limit and the design's
		// repair cost.
		String text = "" + ""+clanLimit + " (design costs " + design.calcRepairCost() + ")";
		
		costLabel.setText("" + text);
	}

	/**
	 * Splits off the trailing digits, adds one to their value (0 when there are none) and keeps
	 * counting until the clan reports the name free: "Rex12" tries "Rex13", "Rex14" and so on, and
	 * an all-digit name "123" gives "124", "125" and so on; a run of digits too long for an int
	 * makes parseInt throw.
	 */
	private String nextFreeName(String name) {
		int i = name.length();
		for (; i > 0; i--) {
			char c = name.charAt(i-1);
			if (c < '0' || c > '9')	break;
		}
		String s = "0";
		if (i < name.length()) {
			s = name.substring(i);
		}
		String mainPart = name.substring(0, i);
		int sNum = Integer.parseInt(s) + 1;
		String candidate = mainPart + sNum;
		while (!callback.getClan().isNameFree(candidate)) {
			sNum++;
			candidate = mainPart + sNum;
		}
		return candidate;
	}

	public final TitanDesign getDesign() {
		// Reads the fields first so the returned design includes text typed since the last key
		// release.
		syncDesign();
		return design;
	}

	public final void keyReleased(KeyEvent event) {
		int code = event.getKeyCode();
		// Enter, Escape, Shift and the arrow keys change no text, so they do not trigger a
		// recalculation.
		if (code == KeyEvent.VK_ENTER 
				|| code == KeyEvent.VK_ESCAPE
				|| code == KeyEvent.VK_LEFT
				|| code == KeyEvent.VK_RIGHT
				|| code == KeyEvent.VK_UP
				|| code == KeyEvent.VK_DOWN
				|| code == KeyEvent.VK_SHIFT) {
			return;
		}
		syncDesign();
	}

	public final void keyPressed(KeyEvent e) {
		
	}

	public final void keyTyped(KeyEvent e) {
	
	}
	
	public final void actionPerformed(ActionEvent event) {
		String actionCommand = event.getActionCommand();
		// Tech commands change levels in applyChange and then need only a plain check; amount
		// commands are applied inside recalculate itself, after its size checks.
		if (actionCommand.startsWith("s") || actionCommand.startsWith("t")) {
			applyChange(actionCommand);		
			recalculate("");
		}
		else {
			recalculate(actionCommand);	
		}
	}
	
	private void applyChange(String command) {
		// Totem tech levels never change here, though the caller still runs recalculate.
		if (design.isTotem()) return;
		int m = design.getMaterial();
		int c = design.getComputer();
		int e = design.getEngine();
		int s = design.getShield();
		int w = design.getWeapons();
		
		int pm = parent.getMaterial();
		int pc = parent.getComputer();
		int pe = parent.getEngine();
		int ps = parent.getShield();
		int pw = parent.getWeapons();
		
		// Sum of the parent's five tech levels; together with techAllowance it bounds the design's
		// summed tech.
		int totalParent = pe + pw + pc + pm + ps;
		
		if (command.startsWith("s")) {
			// Pure breeders cannot lower tech levels; their lowering buttons are also hidden by
			// loadDesign.
			if (pureBreeder) return;
			// ---- shrink
			if (command.startsWith("sde")) {
				
				if (command.equals("sde"))
				{
					e--;
				}
				else e -= 5;
				
				// Lowering stops at 10: engine 12 with "sde2" gives 7, which becomes 10.
				if (e < 10) e = 10;
				design.setEngine(e);
				engineLabel.setText("" + e);
				colorize(e, pe, engineLabel);
			}
			else if (command.startsWith("sdw")) {
				
				if (command.equals("sdw"))
				{
					w--;
				}
				else w -= 5;
				
				if (w < 10) w = 10;
				design.setWeapons(w);
				weaponLabel.setText("" + w);
				colorize(w, pw, weaponLabel);
			}
			else if (command.startsWith("sdc")) {
				
				if (command.equals("sdc"))
				{
					c--;
				}
				else c -= 5;
				
				if (c < 10) c = 10;
				design.setComputer(c);
				computerLabel.setText("" + c);
				colorize(c, pc, computerLabel);
				}
			else if (command.startsWith("sdm")) {
				
				if (command.equals("sdm"))
				{
					m--;
				}
				else m -= 5;
				
				if (m < 10) m = 10;
				design.setMaterial(m);
				materialLabel.setText("" + m);
				colorize(m, pm, materialLabel);
			}
			else if (command.startsWith("sds")) {
				
				if (command.equals("sds"))
				{
					s--;
				}
				else s -= 5;
				
				if (s < 10) s = 10;
				design.setShield(s);
				shieldLabel.setText("" + s);
				colorize(s, ps, shieldLabel);	
			}
		}
		else {
			// grow
			boolean changed = true;

			// Repeats until the summed excess over the parent is no larger than one step,
			// reapplying the raise from the reset levels each time.
			while (changed) {
				changed = false;
				int totalCurrent = e + w + c + m + s;
				int step = 1;
			
				if (command.endsWith("2")) {
					step = 5;
				}
				
				// If the raise would take the summed tech past the parent total plus the
				// allowance, every stat above its parent value is put back to it first.
				if (totalCurrent + step > totalParent + techAllowance) {
					// decrease each as necessary to keep boundary
					clampExcess(pc, pe, ps, pw, pm, c, e, s, w, m);
							
							// clampExcess only updates design and labels, since its int arguments
							// are copies; the locals are reset here separately and all five take
							// the parent's values.
							e = pe; w = pw; c = pc; m = pm; s = ps;
				}
								
				if (command.startsWith("te")) {
					
					if (command.equals("te"))
					{
						e++;
					}
					else e += 5;
					
					if (!pureBreeder) {
						// A single stat may exceed its parent value by at most techAllowance,
						// except for pure breeders; every stat is also capped at Short.MAX_VALUE.
						if (e > pe + techAllowance) e = pe + techAllowance;
					}
					if (e >= Short.MAX_VALUE)	e = Short.MAX_VALUE;
					
					design.setEngine(e);
					engineLabel.setText("" + e);
					colorize(e, pe, engineLabel);
				}
				else if (command.startsWith("tw")) {
					
					if (command.equals("tw"))
					{
						w++;
					}
					else w += 5;
					
					if (!pureBreeder) {
						if (w > pw + techAllowance) w = pw + techAllowance;
					}
					if (w >= Short.MAX_VALUE)	w = Short.MAX_VALUE;
					
					design.setWeapons(w);
					weaponLabel.setText("" + w);
					colorize(w, pw, weaponLabel);
				}
				else if (command.startsWith("tc")) {
					
					if (command.equals("tc"))
					{
						c++;
					}
					else c += 5;
					
					if (!pureBreeder) {
						if (c > pc + techAllowance) c = pc + techAllowance;
					}
					if (c >= Short.MAX_VALUE)	c = Short.MAX_VALUE;
					
					design.setComputer(c);
					computerLabel.setText("" + c);
					colorize(c, pc, computerLabel);
					}
				else if (command.startsWith("tm")) {
					
					if (command.equals("tm"))
					{
						m++;
					}
					else m += 5;
					
					if(!pureBreeder) {
						if (m > pm + techAllowance) m = pm + techAllowance;
					}
					if (m >= Short.MAX_VALUE)	m = Short.MAX_VALUE;
					
					design.setMaterial(m);
					materialLabel.setText("" + m);
					colorize(m, pm, materialLabel);
				}
				else if (command.startsWith("ts")) {
					
					if (command.equals("ts"))
					{
						s++;
					}
					else s += 5;
					
					if (!pureBreeder) {
						if (s > ps + techAllowance) s = ps + techAllowance;
					}
					if (s >= Short.MAX_VALUE)	s = Short.MAX_VALUE;
					
					design.setShield(s);
					shieldLabel.setText("" + s);
					colorize(s, ps, shieldLabel);
				}
				// Example with allowance 5, parent engine and weapons 20, design engine 22 and
				// weapons 20, command "tw": weapons become 21, the excess 2 + 1 = 3 exceeds the
				// step 1, so both go back to 20 and the next pass ends with engine 20 and weapons
				// 21.
				if (!pureBreeder) {
					// reduce techs so don't exceed limit
					int newTotal = 
						(e > pe ? e - pe : 0)
						+  
						(w > pw ? w - pw : 0)
						+ 
						(c > pc ? c - pc : 0)
						+
						(m > pm ? m - pm : 0)
						+
						(s > ps ? s - ps : 0);
					
					if (newTotal > step) {
						changed = true;
						if (c > pc) {
							c = pc;
							design.setComputer(c);
							computerLabel.setText("" + c);
							colorize(c, pc, computerLabel);
						}
						if (e > pe) {
							e = pe;
							design.setEngine(e);
							engineLabel.setText("" + e);
							colorize(e, pe, engineLabel);
						}
						if (w > pw) {
							w = pw;
							design.setWeapons(w);
							weaponLabel.setText("" + w);
							colorize(w, pw, weaponLabel);
						}
						if (s > ps) {
							s = ps;
							design.setShield(s);
							shieldLabel.setText("" + s);
							colorize(s, ps, shieldLabel);
						}
						if (m > pm) {
							m = pm;
							design.setMaterial(m);
							materialLabel.setText("" + m);
							colorize(m, pm, materialLabel);
						}
					}
				}
			}	
		}
		// Tech changes can move the tier and the repair cost, so the icon and cost text are
		// redrawn.
		updateIcon();
		updateCostLabel();
	}

	/**
	 * Puts each stat that is above its parent value back to that value in the design, its label
	 * and its colour; stats at or below the parent are left alone.
	 */
	private void clampExcess(int pc, int pe, int ps, int pw, int pm, int c, int e, int s, int w, int m) {
		if (e > pe) {
			e = pe;
			design.setEngine(e);
			engineLabel.setText("" + e);
			colorize(e, pe, engineLabel);
		}
		if (w > pw) {
			w = pw;
			design.setWeapons(w);
			weaponLabel.setText("" + w);
			colorize(w, pw, weaponLabel);
		}
		if (c > pc) {
			c = pc;
			design.setComputer(c);
			computerLabel.setText("" + c);
			colorize(c, pc, computerLabel);
		}
		if (m > pm) {
			m = pm;
			design.setMaterial(m);
			materialLabel.setText("" + m);
			colorize(m, pm, materialLabel);
		}
		if (s > ps) {
			s = ps;
			design.setShield(s);
			shieldLabel.setText("" + s);
			colorize(s, ps, shieldLabel);
		}
	}

	/**
	 * Green means above the parent, white equal, yellow below.
	 */
	private void colorize(int value, int parentValue, JLabel label) {
		if (value > parentValue)  label.setForeground(Color.green);
		else if (value == parentValue) label.setForeground(Color.white);
		else if (value < parentValue) label.setForeground(Color.yellow);
	}
	
	private void updateColours() {
		colorize(design.getEngine(), parent.getEngine(), engineLabel);
		colorize(design.getWeapons(), parent.getWeapons(), weaponLabel);
		colorize(design.getComputer(), parent.getComputer(), computerLabel);
		colorize(design.getShield(), parent.getShield(), shieldLabel);
		colorize(design.getMaterial(), parent.getMaterial(), materialLabel);
	}
	
	/**
	 * An empty command only checks; a "dn…" command lowers its amount before clamping, and an
	 * "in…" command raises it only after the size checks pass and only by the free mass. The
	 * amounts are then written into the design, the cost, pure-breeder and size rules fill labels
	 * 0 and 1, the detail labels are rebuilt if the design changed, and the result goes to the
	 * callback.
	 */
	private void recalculate(String command)
	{
		if (previousDesign == null) previousDesign = new TitanDesign();
		
		// Becomes the OK-button state; some checks clear only this flag so later checks still run.
		boolean ok = true;
		// cleared once a size check fails; the later size checks are then skipped
		boolean valid = true;
		
		int newEngine = design.getHull();
		int newHeat = design.getHeat();
		int newPower = design.getPower();
		int newReserve = design.getReserve();
		int newFuel = design.getFuel();

		if (command.length()>0) {
			if (command.length() == 3) {
				if (command.equals("dne"))
					newEngine--;
				else if (command.equals("dnw"))
					newPower--;
				else if (command.equals("dns"))
					newReserve--;
				else if (command.equals("dnm")) {
					newFuel--;
					// Fuel steps over 1 when lowered: 2 with "dnm" gives 1, which becomes 0.
					if (newFuel == 1) newFuel--;
				}
				else if (command.equals("dnc"))
					newHeat--;
			}
			else {
				if (command.equals("dne2"))
					newEngine-=5;
				else if (command.equals("dnw2"))
					newPower-=5;
				else if (command.equals("dns2"))
					newReserve-=5;
				else if (command.equals("dnm2")) {
					newFuel-= 5;
					if (newFuel == 1) newFuel--;
				}
				else if (command.equals("dnc2"))
					newHeat-=5;
			}
		}
		
		if (!design.isTotem()) {
			// Any value below 2 becomes 1, so hull and heat never fall below 1, while reserve,
			// power and fuel never fall below 0.
			if (newEngine < 2) newEngine = 1;
			if (newReserve < 0) newReserve = 0;
			if (newPower < 0) newPower = 0;
			if (newHeat < 2) newHeat = 1;
			if (newFuel < 0) newFuel = 0;
		}
		else {
			// A totem's amounts are fixed, with heat 1 and everything else 0.
			newEngine = 0;
			newReserve = 0;
			newPower = 0;
			newHeat = 1;
			newFuel = 0;
		}
		
		if (newEngine >= Short.MAX_VALUE)
			newEngine = Short.MAX_VALUE;
		if (newReserve >= Short.MAX_VALUE)
			newReserve = Short.MAX_VALUE;
		if (newPower >= Short.MAX_VALUE)
			newPower = Short.MAX_VALUE;
		if (newHeat >= Short.MAX_VALUE)
			newHeat = Short.MAX_VALUE;
		
		if (newFuel >= Short.MAX_VALUE)
			newFuel = Short.MAX_VALUE;
		
		// Free mass, the smaller of the budget room and the available-mass room: budget 30,
		// available 21 and total 18 give 12 and 3, so 3.
		int totalMass = 0;
		
		if (valid) {
			
			int total = newEngine + newReserve + newPower + newHeat + newFuel;
			if (total >  design.repairBudget()) {
				statusLabels[1].setForeground(Color.yellow);
				statusLabels[1].setText("Current Size (" + total  + ") too large by " + (total  - design.repairBudget()));
				valid = false;
				ok = false;
			}
			else totalMass = design.repairBudget() - total;
		}
		
		if (valid) {
			int total = newEngine + newReserve + newPower + newHeat + newFuel;
			if (total >  availableMass) {
				statusLabels[1].setForeground(Color.yellow);
				statusLabels[1].setText("Design exceeds available mass by " + (total - availableMass));
				valid = false;
				ok = false;
			}
			else 
				if (availableMass - total  < totalMass)
					totalMass = availableMass - total;
			
			// totalUnits still reflects the design before this call, whose values are written
			// only further down.
			if (command.startsWith("in") && design.totalUnits() == availableMass) {
				statusLabels[1].setForeground(Color.yellow);
				statusLabels[1].setText("Harvested mass already allocated");
				valid = false;
			}
		
			if (valid) {
				if (total == design.repairBudget()) {
				}
			}
			
			if (valid && command.length()>0) {
				// Increments happen only while some mass is free; with none free the command
				// changes nothing.
				if (totalMass > 0) {
					if (command.length() == 3) {
						if (command.equals("ine"))
							newEngine++;
						else if (command.equals("inw"))
							newPower++;
						else if (command.equals("ins"))
							newReserve++;
						else if (command.equals("inm")) {
							newFuel++;
							// Raising fuel from 0 jumps to 2 when at least two units are free and
							// stays at 0 when only one is, so fuel never ends at 1.
							if (newFuel == 1) {
								if (totalMass > 1)
									newFuel++;
								else 
									newFuel--;
							}
						}
						else if (command.equals("inc"))
							newHeat++;
					}
					else {
						// The five-step is cut to the free mass: with 3 free, "ine2" adds 3.
						int increment = 5;
						
						if (increment > totalMass) {
							increment = totalMass;
						}
						
						if (command.equals("ine2"))
							newEngine+=increment;
						else if (command.equals("inw2"))
							newPower+=increment;
						else if (command.equals("ins2"))
							newReserve+=increment;
						else if (command.equals("inm2")) {
							newFuel+=increment;
							// Fuel becomes 1 here only when it was 0 and a single unit was free,
							// so the step is undone.
							if (newFuel == 1) {
								if (totalMass > 1)
									newFuel++;
								else 
									newFuel--;
							}
						}
						else if (command.equals("inc2"))
							newHeat+=increment;
					}			
				}
			}
		}
		
		// --- calculate costs
		
		design.setHull(newEngine);
		// The design now holds the edited amounts even when a check failed; the cost checks below
		// use these values.
		design.setHeat(newHeat);
		design.setPower(newPower);
		design.setReserve(newReserve);
		design.setFuel(newFuel);
				
		String text = null;
		int rem = 0;
		if (design.isClanHall()) {
			rem = clanLimit - design.calcRepairCost();
				if (rem < 0) {
					text = "Hall cost is too high by " + (0-rem) + ".";
				}
		}
		else {
			// A pure breeder gets the parent's repair cost added back: limit 100, design cost 90
			// and parent cost 30 leave 40.
			rem = clanLimit - design.calcRepairCost();
			if (pureBreeder) {
				rem += parent.calcRepairCost();
			}
			
			if (rem < 0) {
				text = "Titan cost is too high by " + (0-rem) + ".";
			}
		}
		
		if (text != null) {
			ok = false;
			statusLabels[0].setForeground(Color.yellow);
			statusLabels[0].setText(text);
		}
		else {
			text = "";
			statusLabels[0].setForeground(Color.green);

			if (rem >= 0) {
				String increaseText = "";
				
				int parentTech = parent.totalStats();
				int designTech = design.totalStats();
				
				// Room left for tech gains: parent total 100, allowance 5 and design total 102
				// leave 3, which is shown only when positive.
				int increaseAllowed = parentTech + techAllowance - designTech;
					
				if (increaseAllowed > 0) {
					increaseText = " Tech increase allowed " + increaseAllowed + ".";
					
				}
				statusLabels[0].setText(text + "Design tech is " + design.totalStats() + "." + increaseText);
			}
			else {
				statusLabels[0].setText(text + "Your clan cost is above your limit.");
			}
		}
		// Pure breeders must have zero power and zero reserve, the amounts in the weapons and
		// shield fields. Also checked after "Harvested mass already allocated", which clears valid
		// but not ok.
		if ((valid || ok) && pureBreeder && (newPower > 0 || newReserve > 0)) {
			
			statusLabels[1].setForeground(Color.yellow);
			statusLabels[1].setText("Pure breeders cannot have any weapons or shields");
			valid = false;
			ok = false;
		}
			
		// Checks the amounts again after any increment applied above.
		if (valid) {
			int titanSize = newEngine + newReserve + newPower + newHeat + newFuel;
			if (titanSize > design.repairBudget()) {
				statusLabels[1].setForeground(Color.yellow);
				statusLabels[1].setText("Current Size (" + titanSize + ") too large by " + (titanSize  - design.repairBudget()));
				valid = false;
				ok = false;
			}
			else if (titanSize > availableMass) {
				statusLabels[1].setForeground(Color.yellow);
				statusLabels[1].setText("Design exceeds available mass by " + (titanSize - availableMass));
				valid = false;
				ok = false;
			}
		}

		if (valid) {
			// Room is the smaller of available mass and repair budget, minus the design's units:
			// available 21, budget 30 and 18 units leave 3.
			int maxMass = availableMass;
			if (maxMass > design.repairBudget()) {
				maxMass = design.repairBudget();
			}
			
			int totalUnits = design.totalUnits();
			
			int remMass = maxMass - totalUnits;
			
			// A pure breeder of a clan hall must use all of its mass, and any remainder blocks the
			// OK button.
			if (parent.isClanHall() && pureBreeder) {
				if (remMass != 0) {
					statusLabels[1].setForeground(Color.yellow);
					statusLabels[1].setText("Must allocate all mass, add another " + remMass);
					ok = false;
				}
				else {
					statusLabels[1].setForeground(Color.green);
					statusLabels[1].setText("Size is " + totalUnits);
				}
			}
			else {
				statusLabels[1].setForeground(Color.green);
				statusLabels[1].setText("Size is " + totalUnits + ", you may add another " + remMass);
			}
		}
		
		// Runs only when the design differs from the last drawn snapshot; it rewrites the fields
		// so clamped or incremented values become visible and rebuilds labels 2 to 6.
		if (!previousDesign.matches(design)) 
		{
			engineSpinner.setText(""+design.getHull());
			weaponSpinner.setText(""+design.getPower());
			computerSpinner.setText(""+design.getHeat());
			bioSpinner.setText(""+design.getFuel());
			shieldSpinner.setText(""+design.getReserve());
			
			// Both figures are scaled by 1000 and cut to ints; a negative difference is turned
			// into a computer shortfall of at least 1, otherwise the spare capacity and scan range
			// are shown.
			int approximateRequirement = (int) (design.heatLoad()*1000.0);
			
			int totalRequirement = (int) (design.totalCostWithShield()*1000.0);
			
			int diff = approximateRequirement - totalRequirement;
			if (diff < 0) {


				int shortFall = (int) ((0 - diff)/(design.computerLoad()*1000.0));
				if (shortFall < 1) shortFall = 1;
				statusLabels[2].setForeground(Color.yellow);
				statusLabels[2].setText("Ideally need more computers - currently shortfall is " + shortFall);
			}
			else {
				int spare = (int) (diff/(design.computerLoad()*1000.0));
				statusLabels[2].setForeground(Color.green);
				statusLabels[2].setText("OK, spare capacity is " + spare + "," + 
						"scan range is " + design.computerSize());
			}
				
			// Here a positive difference means too few engines; a non-empty clan hall is shown
			// without the move-rate range.
			approximateRequirement = (int) (design.hullPower()*1000.0);
			
			totalRequirement = (int) (design.partialCostWithShield()*1000.0);
				
			diff = approximateRequirement - totalRequirement;
			if (diff > 0) {
				int shortFall = (int) (diff/(design.engineFactor()*1000.0));
				if (shortFall < 1) shortFall = 1;
				statusLabels[3].setForeground(Color.yellow);
				if (design.isClanHall() && !design.isEmpty())
					statusLabels[3].setText("Ideally need " + shortFall + " more engines" );
				else
					statusLabels[3].setText("Ideally need " + shortFall + " more engines " + 
						"(move " + design.netProfit() + " to " +  design.grossProfit() + ")" );
			}
			else {
				statusLabels[3].setForeground(Color.green);
				if (design.isClanHall() && !design.isEmpty()) {
					statusLabels[3].setText("OK"); }
				else {
					statusLabels[3].setText("OK, max move rate varies from " + design.netProfit() 
						  + " to " +  design.grossProfit());
				}
			}
			
			totalRequirement = (int) (design.reserveCost()*1000.0);
			
			// Compares the design's units with the reserve figure, both scaled by 1000; a positive
			// difference means shielding is short by at least 1.
			diff = design.totalUnits()*1000 - totalRequirement;
			if (diff > 0) {
				int shortFall = (int) (diff/(design.baseCost()*1000.0));
				if (shortFall == 0) shortFall = 1;
				statusLabels[4].setForeground(Color.yellow);
				statusLabels[4].setText("Shielding insufficient, need " + shortFall + " more");
			}
			else {
				
				statusLabels[4].setForeground(Color.green);
				statusLabels[4].setText("OK, spare capacity " + (int) ((0-diff)/(design.baseCost()*1000.0)));
			}
			
			int wRange = design.weaponsSize();
			
			statusLabels[5].setForeground(Color.green);
			statusLabels[5].setText("OK, max range is " + wRange);
			// Fuel 1 is never allowed and blocks the OK button.
			if (newFuel == 1) {
				statusLabels[6].setForeground(Color.yellow);
				statusLabels[6].setText("Can be 0 or >2, never 1");
				ok = false;
			}
			else {			
				// Child size limit from material: material 10 gives (10 + 1) * 1.5 = 16.5, cut to
				// 16; fuel 7 gives 21, above 16 + 2, so it is wasted, while fuel 5 gives 15 and
				// shows a limit of the smaller value, 15.
				int mRange = (int) ((design.getMaterial()+1)*1.5);
				if (newFuel*3 > mRange + 2) {
					statusLabels[6].setForeground(Color.yellow);
					statusLabels[6].setText("Wasted, child size limit is " + mRange);
				}
				else {
					statusLabels[6].setForeground(Color.green);
					if (newFuel*3 < mRange)
						mRange = newFuel*3;
					statusLabels[6].setText("OK, child size limit is " + mRange);
				}
			}
			// Stores this design so an identical later call skips the rebuild above.
			previousDesign.copyFrom(design);
		}
		
		// Repeated outside the block above so fuel 1 and an empty name block the OK button even
		// when the rebuild was skipped.
		if (newFuel == 1) ok = false;
		
		if (design.getName().length() < 1) ok = false;

		callback.setOkEnabled(ok);
			
		// The flight-mode message appears only for an acceptable, empty pure-breeder clan-hall
		// design; every other call clears the message.
		if (ok && design.isClanHall() && pureBreeder && design.isEmpty()) {
			callback.setMessage("Flight Mode - the clan hall will be able to move");
		}
		else {
			callback.setMessage("");
		}

		// Relays out the panel because label texts and field contents may have changed width.
		invalidate();
		validate();
		
	}

	
	private void updateIcon() {
		// The design's tier picks one of the four icons loaded in the constructor.
		int tier = design.getTier();
		
		bioLabel.setIcon(icons[tier]);	
	}
}
