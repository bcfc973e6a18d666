/*
 * A modal dialog for redesigning a clan hall titan. showDesign stores the titan, region and
 * generation cap. It builds a working design from a given design, or from the titan itself, and
 * raises its tech by the region's per-go increase when no design is given. It then trims fuel to
 * fit the repair budget and loads the result into the DesignPanel. Button commands go through
 * actionPerformed: Flight rebalances and reloads, and OK validates before pairing the design with
 * the titan. Cancel, OK and closing the window all end in closeDialog. showDesign must run before
 * any button is handled, since region and titan stay null until then.
 */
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
 * Design win.
 */
public class ClanHallDialog extends JDialog implements
        ActionListener,
        DesignView
{

    static final long serialVersionUID = 1;
    /** centre panel for design display. */
    private DesignPanel designPanel;
    private JLabel messageLabel;
    /** region concerned. */
    Region region;
    /**
     * The cap on the design's totalStats, checked only when OK is pressed.
     */
    private int maxGeneration;
    private Titan titan;
    private Hex hex;
    private JButton okButton;
    private JButton cancelButton;
    private JButton flightButton;
    private TartarusFrame frame;

    /**
     * A standalone demo. It opens the dialog on a titan in a region whose per-go increase is 2,
     * passes no current design, so the auto-increase path runs, and sets a generation cap of 1000.
     */
    public static final void main(String args[])
    {
	System.out.println("Running Design Win");
	TartarusFrame frame = new TartarusFrame(false, null);
	ClanHallDialog dialog = new ClanHallDialog(frame);
	dialog.pack();
	TitanDesign t2 = new TitanDesign("CLAN HALL", 90, 4, 90, 2, 90, 2, 90, 2, 90, 10,
	        0);
	Region r = new Region("Goutleg", 1);
	r.getResources().setHallTechIncreasePerGo(2);
	Titan tt = new Titan("Goutleg", t2);
	tt.setPosition(0, 0);
	tt.setAmmo(tt.getFuel());
	r.addPiece(tt);
	tt.setAmmo(tt.getSensors());
	dialog.showDesign(tt, r, new Hex(0, 1), null, 1000);
    }

    /**
     * Creates a new design dialog.
     * 
     * @param frame the owning frame
     */
    public ClanHallDialog(TartarusFrame frame)
    {
	// The true flag makes the dialog modal, so setVisible(true) in showDesign blocks until the
	// dialog is hidden.
	super(frame, "Clan Hall redesign", true);
	this.frame = frame;
	getContentPane().setBackground(Color.black);
	getContentPane().setForeground(Color.white);
	getContentPane().setLayout(new GridBagLayout());
	designPanel = new DesignPanel(this);
	GridBagHelper.addToGrid(getContentPane(), designPanel, 1, 1, 2, 1, GridBagConstraints.BOTH,
	        GridBagConstraints.CENTER, 1.0, 1.0, 20, 10, 0,
	        5, 0, 0);
	// This starting text is cleared by showDesign before the dialog is shown.
	messageLabel = new JLabel(
	        "You must pay to build a clan hall and only on orange bio-mass");
	messageLabel.setForeground(Color.yellow);
	GridBagHelper.addToGrid(getContentPane(), messageLabel, 1, 3, 1, 1,
	        GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 0,
	        10, 0, 20, 0, 0);
	Component comp = Box.createVerticalStrut(20);
	GridBagHelper.addToGridWeighted(getContentPane(), comp, 0, 3, 1, 1, GridBagConstraints.NONE,
	        GridBagConstraints.NORTHWEST, 0, 0);

	// Buttons along the bottom of the window
	// The Flight button
	JPanel bp = new JPanel();
	bp.setForeground(Color.white);
	bp.setBackground(Color.black);
	GridBagHelper
	        .addToGrid(getContentPane(), bp, 1, 4, 1, 1, GridBagConstraints.NONE,
	                GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 20, 10, 0, 0);
	flightButton = new JButton("Flight Mode");
	// The action commands "fli", "can" and "ok" must match the strings tested in actionPerformed.
	flightButton.setActionCommand("fli");
	flightButton.setForeground(Color.red);
	flightButton.setBackground(Color.gray);
	bp.add(flightButton);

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
	// design flight button
	flightButton.addActionListener(this);
	// ok/cancel
	cancelButton.addActionListener(this);
	okButton.addActionListener(this);
	bp.add(okButton);
	bp.add(cancelButton);
	// listen for the dialog being shut
	addWindowListener(new ClanHallCloseListener(this));

	pack();
    }

    @Override
    public final Region getClan()
    {
	return region;
    }

    @Override
    public final void setOkEnabled(boolean enable)
    {
	okButton.setEnabled(enable);
    }

    public final void showDesign(Titan tt, Region realregion, Hex hex,
	    TitanDesign t2current, int maxGeneration)
    {
	titan = tt;
	region = realregion;
	this.hex = hex;
	this.maxGeneration = maxGeneration;
	messageLabel.setText("");
	// take a copy of the old design, pad it out with tech
	TitanDesign ttcurrent = t2current;
	if (ttcurrent == null) {
	    ttcurrent = tt;
	}
	// The working design is always named "CLAN HALL" and is a fresh object, so the panel edits it
	// without touching the source design.
	TitanDesign t2 = new TitanDesign("CLAN HALL", ttcurrent.getEngine(), ttcurrent
	        .getHull(), ttcurrent.getWeapons(), ttcurrent.getPower(),
	        ttcurrent.getComputer(), ttcurrent.getHeat(), ttcurrent
	                .getShield(), ttcurrent.getReserve(), ttcurrent
	                .getMaterial(), ttcurrent.getFuel(), 0);
	// if no old design then increase the tech
	if (t2current == null) {

	    // The increase is applied only when starting from the titan, so reopening with an existing
	    // redesign does not raise it again.
	    int increase = region.getResources().getHallTechIncreasePerGo();
	    t2.autoIncrease(increase);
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
	flightButton.setVisible(true);
	cancelButton.requestFocus();
	// setup the design
	int remaining = region.getRemaining();
	designPanel.loadDesign(t2, titan, true, region.getResources().getHallTechIncreasePerGo(),
	        remaining);
	GridBagHelper.centerRelativeTo(this, frame);
	setVisible(true);
	// This runs only after the modal dialog has been hidden.
	cancelButton.requestFocus();
    }

    @Override
    public final void actionPerformed(ActionEvent evt)
    {
	String cmd = evt.getActionCommand();
	// balance the hull heat
	if (cmd.equals("fli")) {
	    // Works on the panel's edited design, then reloads it with the same tech increase and the
	    // region's current remaining value.
	    TitanDesign t2 = designPanel.getDesign();
	    t2.balanceHullHeat();
	    int remaining = region.getRemaining();
	    designPanel.loadDesign(t2, titan, true, region.getResources().getHallTechIncreasePerGo(),
	            remaining);
	}
	// get rid of the window
	if (cmd.equals("can")) {
	    closeDialog();
	}
	// get rid of the window and set the redesign into the existing unit
	if (cmd.equals("ok")) {
	    TitanDesign t2 = designPanel.getDesign();
	    // The generation cap is checked before material. Example: with a cap of 1000, a design
	    // totalling 1001 is rejected, and the dialog stays open showing the message.
	    if (t2.totalStats() > maxGeneration) {
		messageLabel
		        .setText("Your design is illegal, it takes the hall over the max generation of "
		                + maxGeneration);
	    } else {
		// Material is compared with the titan's current value, not with the design that was
		// loaded, so any lower material is refused.
		if (t2.getMaterial() < titan.getMaterial()) {
		    messageLabel
		            .setText("Your design is illegal, halls may never decrease their material tech");
		} else {
		    // The design is paired with the titan and the dialog closed only when both checks
		    // pass.
		    titan.setPairedUnit(t2);
		    closeDialog();
		}
	    }
	}
    }

    @Override
    public final void setMessage(String msg)
    {
	messageLabel.setText(msg);
    }

    public final void closeDialog()
    {
	setVisible(false);
	// The frame null check lets the dialog close when it has no owning frame.
	if (frame != null)
	    frame.clearSpawnMode();
    }
}
