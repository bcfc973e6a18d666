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
 * this class used in the titan setup mode, the player use this panel to design his titan.
 */
public class DesignWindow extends JDialog 
               implements ActionListener, DesignView{

  static final long serialVersionUID = 1L;

  public static final void main(String[] args) {
    System.out.println("Running Design Win");
    // Standalone run that builds a sample titan and region and opens the window.
    TartarusFrame frame = new TartarusFrame(false,null);
    DesignWindow win = new DesignWindow(frame);
    win.pack();
    
    // make a titan;
    game.titan.TitanDesign two = new game.titan.TitanDesign("fred", 20,5,20,5,20,5,20,5,20, 50, 0);
    game.registry.Region r = new game.registry.Region("Goutleg", 1);
    game.titan.Titan t = new game.titan.Titan("Goutleg", two);
    t.setPosition(0,0);
    t.setAmmo(t.getFuel());
    r.addPiece(t);
    t.setAmmo(t.getSensors());

    win.showNewDesign(t,r,new Hex(0, 1),true, true, true);    
  }

  private boolean allowClanHall;
  private boolean allowTotem;
  private JLabel messageLabel;
  private DesignPanel designPanel;
  private JButton okButton,cancelButton,clanHallButton, totemButton;
  private Titan titan;
  private Hex hex;
  private TartarusFrame frame;
  Region region;
  
  /**
   * DesignWindow constructor
   * @param parent TartarusFrame  
   */
  public DesignWindow(TartarusFrame parent) {
    // Modal: the owner window is blocked while this design window is shown.
    super(parent,"Spawning design window",true);
    // reference parent when close 
    frame = parent;
    // set color: black and white
    getContentPane().setBackground(Color.black);
    getContentPane().setForeground(Color.white);
    getContentPane().setLayout(new GridBagLayout());
    // building a Design 
    designPanel = new DesignPanel(this);
    GridBagHelper.addToGrid(getContentPane(),designPanel,1,1,2,1,GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER,1.0,1.0,20,10,0,5,0,0);
    //message label
    messageLabel = new JLabel("You must pay to build a clan hall and only on orange bio-mass");
    messageLabel.setForeground(Color.yellow);
    GridBagHelper.addToGrid(getContentPane(),messageLabel,1,3,1,1,GridBagConstraints.HORIZONTAL,
                   GridBagConstraints.NORTHWEST,1,0,0,10,0,20,0,0);

    // strut
    Component strut = Box.createVerticalStrut(20);
    GridBagHelper.addToGridWeighted(getContentPane(),strut,0,3,1,1,GridBagConstraints.NONE,
                   GridBagConstraints.NORTHWEST,0,0);
    
    // buttons
    JPanel buttons = new JPanel();
    buttons.setForeground(Color.white);
    buttons.setBackground(Color.black);
    GridBagHelper.addToGrid(getContentPane(),buttons,1,4,1,1,GridBagConstraints.NONE,
                    GridBagConstraints.WEST,0,0,0,0,20,10,0,0);    
    // clan hall button
    clanHallButton = new JButton("Clan Hall");
    clanHallButton.setActionCommand("hal");
    clanHallButton.setForeground(Color.red);
    clanHallButton.setBackground(Color.gray);
    buttons.add(clanHallButton);
    // totem button
    totemButton = new JButton("Totem");
    totemButton.setActionCommand("totem");
    totemButton.setForeground(Color.red);
    totemButton.setBackground(Color.gray);
    buttons.add(totemButton);

    JPanel ok = new JPanel();
    ok.setForeground(Color.white);
    ok.setBackground(Color.black);
    GridBagHelper.addToGrid(getContentPane(),ok,2,4,0,1,GridBagConstraints.NONE,
                    GridBagConstraints.EAST,1,0,0,0,20,10,0,0);
    
    // OK/Cancel
    cancelButton = new JButton("Cancel");
    cancelButton.setActionCommand("can");
    okButton = new JButton("OK");
    okButton.setActionCommand("ok");

    cancelButton.setForeground(Color.white);
    okButton.setForeground(Color.white);
    cancelButton.setBackground(Color.gray);
    okButton.setBackground(Color.gray);
    
    clanHallButton.addActionListener(this);
    totemButton.addActionListener(this);
    cancelButton.addActionListener(this);
    okButton.addActionListener(this);
    ok.add(okButton);
    ok.add(cancelButton);
    
    // close listen for the DesignWindow closing
    DesignCloseListener c = new DesignCloseListener(this);    
    addWindowListener(c);
    pack();
  }

  @Override
  public final void addNotify() {
    super.addNotify();
  }

  /**
   * Returns the region the design is made for.
   */
  @Override
  public final Region getClan() {
    return region;
  }

  /**
   * Enables or disables the OK button.
   * @param value boolean
   */
  @Override
  public final void setOkEnabled(boolean value) {
    okButton.setEnabled(value);
  }
  
  /**
   * Shows the window for a new design.
   * @param t game.titan.Titan
   * @param reg game.registry.Region
   * @param target Hex
   * @param canMake boolean
   * @param canTotem boolean
   * @param useLastEng boolean
   */
  public final void showNewDesign(Titan t, Region reg, 
                                  Hex target, boolean canMake, 
                                  boolean canTotem, boolean useLastEng) {
    // just call showDesign with no previous design
    showDesign(t,reg,target,null,canMake,canTotem);
  }

  /**
   * Method to show the design window .
   * @param theTitan game.titan.Titan
   * @param r region 
   * @param target hex 
   * @param lastDesign 之前用过的设计，将被复用
   * @param makeClanHall 建造议会殿堂的标志
   * @param makeTotem 建造图腾的标志
   */
  public final void showDesign(Titan theTitan, Region r, Hex target, 
                               TitanDesign lastDesign, boolean makeClanHall, boolean makeTotem) {
    // register the titan，region, hex, flag
    titan = theTitan;
    region = r;
    allowClanHall = makeClanHall;
    allowTotem = makeTotem;
    hex = target;
    messageLabel.setText("");

    // get design: lastDesignUse can be null
    TitanDesign design = lastDesign;
    String name = "";
      
    // Without a previous design, the titan's own values seed the ghost and the name stays empty.
    if (design == null){// no last design
        design = theTitan;
    } else { // has last design
        name = lastDesign.getName();
    }

    // a clan hall spawning on another hex starts without a name
    if (titan.isClanHall() && (titan.getPosition().getX() != hex.getX() || 
                               titan.getPosition().getY() != hex.getY())) {
        name = "";
    } 
    // new a ghost Titan for design use.
    TitanDesign ghost = new TitanDesign(name, design.getEngine(), design.getHull(),
                              design.getWeapons(), design.getPower(),
                              design.getComputer(), design.getHeat(),
                              design.getShield(), design.getReserve(),
                              design.getMaterial(), design.getFuel(), titan.getBonus());

    if (titan.getName().equals("MOTHER") && titan.getModelName().equals("GOD")) {//special config
        ghost.setHull(6);
        ghost.setHeat(3);
        ghost.setReserve(2);
        ghost.setPower(4);
        ghost.setFuel(0);
    }

    // Only a fresh design gets the automatic increase; a reused design keeps its values.
    if (lastDesign == null)     
        ghost.autoIncrease(1);

    // offer the clan hall only if allowed, the name is free and the titan has credit for it
    if (allowClanHall && region.isNameFree("CLAN HALL") && titan.getClanHallCredits() > 0) {
        clanHallButton.setVisible(true);
    } else {
        clanHallButton.setVisible(false);
    }

    // make sure the offspring of a clan hall stays within 75% of the hall
    if (titan.isClanHall()) {
        // this is a Clan hall design (can't be same hex), so reduce titan to 75%
      if (titan.getPosition().getX() == hex.getX() && titan.getPosition().getY() == hex.getY()) 
        throw new RuntimeException("Illegal use of DesignWin window, internal error");
      
      // The cap is 75% of the hall's total, truncated toward zero: a hall totalling 205 gives 153.
      int max = (int) (titan.totalStats() * 0.75);
      if (ghost.totalStats() > max) { 
        // Starting budget is the whole cap: the five techs below all begin at 10, which
        // totalStats counts as 0.
        int left = max;
        int w=10, m=10, s=10, c=10, e=10;
        // Each pass raises each of the five techs by one while it is below the hall's own level
        // and budget remains. Left is then recomputed from the ghost's real total, so the loop
        // ends once that total reaches the cap.
        while (left > 0) {// too big
          if (w < titan.getWeapons() && left > 0) {w++; left--; } 
          if (m < titan.getMaterial() && left > 0) {m++; left--; } 
          if (s < titan.getShield() && left > 0) {s++; left--; } 
          if (c < titan.getComputer() && left > 0) {c++; left--; } 
          if (e < titan.getEngine() && left > 0) {e++; left--; } 
          
          ghost.setEngine(e);
          ghost.setComputer(c);
          ghost.setShield(s);
          ghost.setWeapons(w);
          ghost.setMaterial(m);
          
          left = max - ghost.totalStats(); 
        }
      }
      setTitle("Clan Hall offspring - techs only 75% of hall tech levels");
    } else {
      setTitle("Spawning design window");
    }
      
    // 修复力不足，马上fix之
    int badBudget = ghost.repairBudget() - ghost.totalUnits();
    if (badBudget < 0){// bad!
      int dif = badBudget + ghost.getFuel();
      // 无燃料了
      if (dif < 0)
        dif = 0;
      ghost.setFuel(dif);
    }

    // show totem button ?  only if flag say ok, and titan has ammo
    if (allowTotem && theTitan.getAmmo() > 0){
        totemButton.setVisible(true);
    } else {
        totemButton.setVisible(false);
    }
    
    cancelButton.requestFocus();

    int remaining = r.getRemaining();
    designPanel.loadDesign(ghost, titan, false, 1, remaining);

    // center relative to frame
    GridBagHelper.centerRelativeTo(this, frame);
    setVisible(true);
    // The dialog is modal, so setVisible blocks until close hides it; this line runs only after
    // the window is dismissed.
    cancelButton.requestFocus();
  }
  
  /**
   * action Performed
   * @param event java.awt.event.ActionEvent
   */
  @Override
  public final void actionPerformed(ActionEvent event) {
    boolean nameFree;
    String key = event.getActionCommand();
    int remaining = region.getRemaining();

    // The Clan Hall and Totem buttons rewrite the panel's current design and reload it; the window
    // stays open.
    if (key.equals("hal")){
        TitanDesign design = designPanel.getDesign();
        design.setName("CLAN HALL");
        designPanel.loadDesign(design, titan, false, 1, remaining);
    }
    if (key.equals("totem")){
        TitanDesign design = designPanel.getDesign();
        design.setWeapons(10);
        design.setMaterial(10);
        design.setShield(10);
        design.setComputer(10);
        design.setEngine(10);
        design.setPower(0);
        design.setFuel(0);
        design.setReserve(0);
        design.setHeat(1);
        design.setHull(0);
        design.setName("TOTEM");
        designPanel.loadDesign(design, titan, false, 1, remaining);
    }
    if (key.equals("can")){
        close();
    }
    
    if (key.equals("ok")){// ok
        TitanDesign design = designPanel.getDesign();
        String name = design.getName();
        // Checks run in order and show only the first failure. The target is set only when the
        // name is free and the clan hall and totem rules all pass.
        nameFree = region.isNameFree(name);
        if (!nameFree){
            messageLabel.setText("The name "+name+" is not unique.");
        } else
        if (!allowClanHall && design.isClanHall()){
            messageLabel.setText("You must pay to design a clan hall, and only on advanced bio-mass");
        } else
        if (!allowTotem && design.isTotem()){
            messageLabel.setText("You must pay to have totems, and you have at most 10 of them");
        } else
        if (design.isTotem() && (design.getHeat() != 1 ||
            design.getHull() > 0 || design.getReserve() > 0 ||
            design.getFuel() > 0 || design.getPower() > 0 ||
            design.getEngine() != 10 || design.getMaterial() != 10 ||
            design.getComputer() != 10 || design.getShield() != 10 ||
            design.getWeapons() != 10)){
              messageLabel.setText("This name is reserved for Clan Totems only");
        } else {
          // The target is set before closing, so the spawn mode is cleared only after the design
          // is stored.
          titan.setTarget(design, hex);
          close();
        }
    }
  }

  /**
   * Shows a message in the window.
   * @param message java.lang.String
   */
  @Override
  public final void setMessage(String message) {
    messageLabel.setText(message);
  }

  /**
   * Method close window
   */
  public final void close() {
    setVisible(false);
    // Without a frame there is no spawn mode to clear.
    if (frame != null)
      frame.clearSpawnMode();
  }
}
