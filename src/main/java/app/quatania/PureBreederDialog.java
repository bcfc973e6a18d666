package app.quatania;

import app.admin.TartarusFrame;
import app.ui.GridBagHelper;

import com.ralmeria.utils.map.Hex;

import game.registry.Region;
import game.titan.Titan;
import game.titan.TitanDesign;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Design win for redesigning a pure breeder.
 */
public class PureBreederDialog extends JDialog implements
        ActionListener,
        DesignView {

    static final long serialVersionUID = 1;
    /** centre panel for design display. */
    private DesignPanel designPanel;
    private JLabel messageLabel;
    /** region concerned. */
    Region region;
    private Titan titan;
    private Hex hex;
    private JButton okButton;
    private JButton cancelButton;
    private TartarusFrame frame;

    /**
     * Sample launcher that builds a titan in a sample region and opens the dialog with no prior
     * design.
     */
    public static final void main(String args[]) {
	System.out.println("Running Design Win");
	TartarusFrame frame = new TartarusFrame(false, null);
	PureBreederDialog dialog = new PureBreederDialog(frame);
	dialog.pack();
	TitanDesign t2 = new TitanDesign("Daisy", 90, 4, 90, 0, 90, 2, 90, 0, 90, 10,
	        0);
	Region r = new Region("Goutleg", 1);
	r.getResources().setHallTechIncreasePerGo(2);
	Titan tt = new Titan("Goutleg", t2);
	tt.setPosition(0, 0);
	tt.setAmmo(tt.getFuel());
	r.addPiece(tt);
	tt.setAmmo(tt.getSensors());
	dialog.showDesign(tt, r, new Hex(0, 1), null);
    }

    /**
     * Creates a new design dialog.
     * 
     * @param frame the owning frame
     */
    public PureBreederDialog(TartarusFrame frame) {
	super(frame, "Pure Breeder Redesign", true);
	this.frame = frame;
	getContentPane().setBackground(Color.black);
	getContentPane().setForeground(Color.white);
	getContentPane().setLayout(new GridBagLayout());
	designPanel = new DesignPanel(this);
	GridBagHelper.addToGrid(getContentPane(), designPanel, 1, 1, 2, 1, GridBagConstraints.BOTH,
	        GridBagConstraints.CENTER, 1.0, 1.0, 20, 10, 0,
	        5, 0, 0);
	messageLabel = new JLabel(
	        "The pure breeder breeds pure breeders breeds pure breeders");
	messageLabel.setForeground(Color.yellow);
	GridBagHelper.addToGrid(getContentPane(), messageLabel, 1, 3, 1, 1,
	        GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 0,
	        10, 0, 20, 0, 0);
	Component comp = Box.createVerticalStrut(20);
	GridBagHelper.addToGridWeighted(getContentPane(), comp, 0, 3, 1, 1, GridBagConstraints.NONE,
	        GridBagConstraints.NORTHWEST, 0, 0);

	// Empty panel on the left of the bottom row
	JPanel bp = new JPanel();
	bp.setForeground(Color.white);
	bp.setBackground(Color.black);
	GridBagHelper
	        .addToGrid(getContentPane(), bp, 1, 4, 1, 1, GridBagConstraints.NONE,
	                GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 20, 10, 0, 0);

	// The OK and Cancel buttons.
	bp = new JPanel();
	bp.setForeground(Color.white);
	bp.setBackground(Color.black);
	GridBagHelper
	        .addToGrid(getContentPane(), bp, 2, 4, 0, 1, GridBagConstraints.NONE,
	                GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 20, 10, 0, 0);
	cancelButton = new JButton("Cancel");
	cancelButton.setActionCommand("can");
	okButton = new JButton("OK");
	okButton.setActionCommand("ok");
	cancelButton.setForeground(Color.white);
	okButton.setForeground(Color.white);
	cancelButton.setBackground(Color.gray);
	okButton.setBackground(Color.gray);
	// ok/cancel
	cancelButton.addActionListener(this);
	okButton.addActionListener(this);
	bp.add(okButton);
	bp.add(cancelButton);
	// listen for the dialog being shut
	addWindowListener(new PureBreederCloseListener(this));

	pack();
    }

    @Override
    public final Region getClan() {
	return region;
    }

    @Override
    public final void setOkEnabled(boolean enable) {
	okButton.setEnabled(enable);
    }

    /**
     * Like the clan hall version, but with no generation limit. The increase comes from the
     * titan's own maxSlots instead of the region. The hex is kept in a field but not
     * used here.
     */
    public final void showDesign(Titan tt, Region realregion, Hex hex,
	    TitanDesign t2current) {
	titan = tt;
	region = realregion;
	this.hex = hex;
	messageLabel.setText("");
	// take a copy of the old design, pad it out with tech
	TitanDesign ttcurrent = t2current;
	if (ttcurrent == null) {
	    ttcurrent = tt;
	}
	// Unlike the hall, the copy keeps the titan's own design name and design type.
	TitanDesign t2 = new TitanDesign(tt.getName(), ttcurrent.getEngine(), ttcurrent
	        .getHull(), ttcurrent.getWeapons(), ttcurrent.getPower(),
	        ttcurrent.getComputer(), ttcurrent.getHeat(), ttcurrent
	                .getShield(), ttcurrent.getReserve(), ttcurrent
	                .getMaterial(), ttcurrent.getFuel(), tt
	                .getBonus());
	// if no old design then increase the tech
	if (t2current == null) {
	    // Only a fresh design is raised automatically. A passed-in design is left as it is.
	    t2.autoIncrease(tt.maxSlots());
	}
	// trim the fuel when the units exceed the repair budget
	int diff = t2.repairBudget() - t2.totalUnits();
	if (diff < 0) {
	    int fuel = diff + t2.getFuel();
	    if (fuel < 0) {
		fuel = 0;
	    }
	    t2.setFuel(fuel);
	}
	// setup the design
	cancelButton.requestFocus();
	int remaining = region.getRemaining();
	designPanel
	        .loadDesign(t2, titan, true, tt.maxSlots(), remaining);
	GridBagHelper.centerRelativeTo(this, frame);
	// The title shows the same increase limit that was passed to the panel.
	setTitle("Pure Breeder Redesign.  Redesign tech increase max of "
	        + tt.maxSlots());
	// Blocks here until closeDialog hides the dialog, since the dialog is modal.
	setVisible(true);
	cancelButton.requestFocus();
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
	String cmd = evt.getActionCommand();
	// get rid of the window
	if (cmd.equals("can")) {
	    closeDialog();
	}
	// get rid of the window and set the redesign into the existing unit
	if (cmd.equals("ok")) {
	    // No generation or material checks are made here. Whatever the panel holds is stored.
	    TitanDesign t2 = designPanel.getDesign();
	    titan.setPairedUnit(t2);
	    closeDialog();
	}
    }

    @Override
    public final void setMessage(String msg) {
	messageLabel.setText(msg);
    }

    /**
     * Hides rather than disposes, so the dialog can be shown again. Spawn mode is cleared only
     * when there is an owning frame.
     */
    public final void closeDialog() {
	setVisible(false);
	if (frame != null)
	    frame.clearSpawnMode();
    }
}
