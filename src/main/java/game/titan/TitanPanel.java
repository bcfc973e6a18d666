/*
 * Paints one titan as a black panel of stats, five allocation grids and a details block, and turns
 * mouse hits on those grids into allocation changes on the titan. setPlayer with a non-null design
 * must come first, because it builds the grids that setTitan relies on through refreshGrids.
 * setTitan makes the panel the titan's listener, so each onTitanChanged refills grid counts and
 * repaints. A click adds or releases a weapon allocation, or buys capacity levels through
 * buyComponent, which may call balanceEnergy to add engine levels. Until both design and titan are
 * set, paintComponent draws only the background.
 */
package game.titan;

import app.admin.TartarusFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.JComponent;
import javax.swing.JLabel;

import com.ralmeria.titans.images.ImageCache;

/**
 * TitanPanel shows a titan's stats and its allocation grids.
 */

public class TitanPanel extends JComponent implements TitanListener {
    /**
     * Five grids indexed by rank; null until setPlayer receives a non-null design, and rebuilt on
     * each such call.
     */
    private SquareGrid[] grids;
    private TitanDesign titanStats;
    private Image[] treeImages;
    private JLabel messageLabel;
    /**
     * When false, handleClick returns before reading the click position.
     */
    private boolean interactive = true;

    private Titan titan;
    private Titan pairedTitan;

    /**
     * Read only to print the age as this turn minus the titan's speed class.
     */
    private int turn;
    private int moveThreshold = 3;        // max move above this is highlighted
    private int rangeThreshold = 2;    // range above this is highlighted
    /**
     * Height reported by getPreferredSize; drawDetails only ever raises it, so it never shrinks
     * after a tall paint.
     */
    private int preferredHeight = 500;
    /**
     * Starts at 15 so initGrids can space grids before any paint; paintComponent then resets it
     * from the font's max ascent plus descent.
     */
    private int lineHeight = 15;


    public TitanPanel() {
        this.setForeground(TartarusFrame.WHITE);
        this.setBackground(TartarusFrame.BLACK);

        // tree images, indexed by the titan's type
        treeImages = new Image[4];
        // Looked up by titan.getTier() while painting, so a tier outside 0 to 3 would throw there.
        treeImages[0] = ImageCache.getInstance().getImage("tree3");
        treeImages[1] = ImageCache.getInstance().getImage("treea3");
        treeImages[2] = ImageCache.getInstance().getImage("treeb3");
        treeImages[3] = ImageCache.getInstance().getImage("treec3");
        this.setOpaque(true);

        this.addMouseListener(new MousePressForwarder(this));

    }

    /**
     * Set the player, immediately triggering a repaint().
     * @param player the stats source for the grids
     * @param range range above which the range is highlighted
     * @param speed max move above which the move is highlighted
     * @param interactive whether clicks change the allocation
     */
    public final void setPlayer(TitanDesign player, int range, int speed, boolean interactive) {
        this.interactive = interactive;
        this.titanStats = player;
        this.rangeThreshold = range;
        this.moveThreshold = speed;
        // A null design leaves the old grids in place, and paintComponent then stops after
        // clearing the background.
        if (titanStats != null) {
            // initGrids also replaces messageLabel with a fresh JLabel, so a label passed to
            // setMessageLabel earlier stops receiving messages; set it after this call.
            initGrids();
            setBackground(Color.black);
            setForeground(Color.white);
        }
        repaint();
    }

    /**
     * The y origins chosen here are provisional: paintComponent sets each grid's origin again
     * right before painting it.
     */
    private void initGrids() {

        // initialize the grids

        int gridStart = (lineHeight * 5);
        int gridEnd = 145;
        int gridWidth = 60;

        // The fifth constructor argument matches each grid's index, and handleClick passes
        // getRank to the titan as the rank.
        grids = new SquareGrid[5];

        // With lineHeight 15, gridStart is 75 and each later grid adds 15 + 60, giving origins 75,
        // 150, 225, 300 and 375.
        grids[0] = new SquareGrid(0, gridStart, gridEnd, gridWidth, 0, titanStats.getHeat());

        gridStart += (lineHeight + gridWidth);
        grids[1] = new SquareGrid(0, gridStart, gridEnd, gridWidth, 1, titanStats.getHull());

        gridStart += (lineHeight + gridWidth);
        grids[2] = new SquareGrid(0, gridStart, gridEnd, gridWidth, 2, titanStats.getPower());

        gridStart += (lineHeight + gridWidth);
        grids[3] = new SquareGrid(0, gridStart, gridEnd, gridWidth, 3, titanStats.getReserve());

        gridStart += (lineHeight + gridWidth);
        grids[4] = new SquareGrid(0, gridStart, gridEnd, gridWidth, 4, titanStats.getFuel());

        // clear all counts

        for (int i = 0; i < 5; i++) {
            // Counts stay zero until refreshGrids reads them from a titan in setTitan.
            grids[i].setGreenCount(0);
            grids[i].setBlueCount(0);
            grids[i].setEmptyCount(0);
            grids[i].setYellowCount(0);
        }
        messageLabel = new JLabel();
    }


    @Override
    public final void paintComponent(Graphics g) {

        if (g == null) {
            return;
        }

        super.paintComponent(g);

        // Holds the panel width less five pixels; each grid's paint receives it.
        int leftMargin = this.getSize().width - 5;

        // erase the panel
        g.setColor(TartarusFrame.BLACK);
        g.fillRect(0, 0, getSize().width, getSize().height);

        if (titanStats == null || titan == null) {
            return;
        }

        // line height from the current font
        FontMetrics metrics = g.getFontMetrics();
        // Recomputed on every paint, so row spacing here and in drawDetails follows the font the
        // Graphics carries.
        lineHeight = metrics.getMaxAscent() + metrics.getMaxDescent();
        int lineSpacer = 4;

        // draw labels at tab positions
        int labelTab = 10;
        int labelSpacer = 15;
        // The value column starts after a 10-pixel tab, a 15-pixel gap and the width of "Age:
        // 1000"; if that text measured 50 pixels, values would start at x = 75.
        int spacer = labelTab + labelSpacer + metrics.stringWidth("Age: 1000");
        int startY = lineHeight;

        // ---- STATS -------------

        g.setColor(Color.white);

        g.drawString("Clan:", labelTab, startY);
        g.drawString(titan.getClan(), spacer, startY);
        startY += lineHeight;

        // A tactical titan gets one combined line with its mark, so nothing is drawn at the spacer
        // column.
        if (titan.hasMarkSet()) {
            g.drawString("Tactical(" + titan.getMark() + "): " + titan.getName(), labelTab, startY);
        } else {
            g.drawString("Titan:", labelTab, startY);
            g.drawString(titan.getName(), spacer, startY);
        }

        startY += lineHeight + lineSpacer;
        // A positive facing replaces the age and offence row with the invulnerable notice.
        if (titan.getFacing() > 0) {
            // let it be known if the titan is invulnerable
            g.setColor(Color.yellow);
            g.drawString("Invulnerable! [" + titan.getFacing() + "]", labelTab, startY);
            g.setColor(Color.white);
        } else {
            // At turn 40 with speed class 12 this shows Age: 28.
            g.drawString("Age: " + (turn - titan.getSpeedClass()), labelTab, startY);
            g.drawString("Offence: " + titan.weightedScore(), spacer, startY);
        }

        startY += lineHeight;
        g.drawString("Gen: " + titan.totalStats(), labelTab, startY);
        g.drawString("Cost: " + titan.getCost(), spacer, startY);

        startY += lineHeight;
        g.drawString("Augment: " + titan.getBonus(), labelTab, startY);
        if (titan.isBare()) {
            g.drawString("Pure Breeder", spacer, startY);
        }

        // draw the titan's icon
        startY += lineHeight;
        // The icon sits 30 pixels left of center and the tree image 40 pixels right of that, on
        // the same row.
        int iconTab = (this.getSize().width / 2) - 30;
        MetaIconCache.paint(titan, this, g, iconTab, startY, true, false, false, false);

        // what type tree is it on?

        iconTab += 40;
        int treeNumber = titan.getTier();
        g.drawImage(treeImages[treeNumber], iconTab, startY, this);

        startY += lineHeight + lineSpacer;

        // ---- ALLOCATION GRIDS -------------

        // draw the labels (centered)

        g.setColor(Color.WHITE);

        startY += lineHeight + lineSpacer;
        drawCentered(g, metrics, startY, "Material Tech: " + titanStats.getMaterial());
        startY += lineHeight + lineSpacer;
        drawCentered(g, metrics, startY, "CompTech: " + titanStats.getComputer());
        startY += lineSpacer;

        // Each origin follows the text above it, so grid placement tracks the measured font; grids
        // paint in order 0, 1, 3, 2, 4, each under the label drawn just before it.
        grids[0].setOriginY(startY);
        grids[0].paint(g, leftMargin);
        startY += grids[0].getPixelHeight() + lineSpacer;
        startY += lineHeight;
        drawCentered(g, metrics, startY, "EngTech: " + titanStats.getEngine());
        startY += 5;

        grids[1].setOriginY(startY);
        grids[1].paint(g, leftMargin);
        startY += grids[1].getPixelHeight() + lineSpacer;
        startY += lineHeight;
        drawCentered(g, metrics, startY, "ShieldTech: " + titanStats.getShield());
        startY += 5;

        grids[3].setOriginY(startY);
        grids[3].paint(g, leftMargin);
        startY += grids[3].getPixelHeight() + lineSpacer;
        startY += lineHeight;
        drawCentered(g, metrics, startY, "WeapTech: " + titanStats.getWeapons());
        startY += 5;

        grids[2].setOriginY(startY);
        grids[2].paint(g, leftMargin);
        startY += grids[2].getPixelHeight() + lineSpacer;
        startY += lineHeight;
        drawCentered(g, metrics, startY, "Spawning Chamber");
        startY += 5;

        grids[4].setOriginY(startY);
        grids[4].paint(g, leftMargin);

        startY += grids[4].getPixelHeight() + lineSpacer + lineSpacer;

        // ---- DETAILS -------------

        startY += 20;
        // drawDetails continues from startY and may enlarge preferredHeight for the next layout.
        drawDetails(metrics, g, startY, lineSpacer);
    }

    private void drawDetails(FontMetrics metrics, Graphics g, int y, int lineSpacer) {

        // Centers the widest expected row, "Move min/max: 99/99"; values start where that label
        // ends, so all rows share two columns.
        int labelTab = (this.getSize().width - metrics.stringWidth("Move min/max: 99/99")) / 2;

        int metricsTab = labelTab + metrics.stringWidth("Move min/max: ");

        double surplus = titan.getSurplusRatio();
        // Values below 0.005 are grayed; formatRate truncates, so 0.0049 shows as 0.00 in gray.
        g.setColor(surplus < 0.005 ? Color.gray : Color.white);
        g.drawString("Avail Comp:", labelTab, y);
        g.drawString(formatRate(surplus), metricsTab, y);
        y += lineHeight;

        double availableEnergy = titan.getEnergyBalance();
        g.setColor(availableEnergy < 0.005 ? Color.gray : Color.white);
        g.drawString("Avail Eng:", labelTab, y);
        g.drawString(formatRate(availableEnergy), metricsTab, y);
        y += lineHeight;

        // Power allocation at rank 2, the same count grid 2 shows in blue; zero or less is grayed.
        int availableWeapons = titan.getPowerAlloc(2);
        g.setColor(availableWeapons <= 0 ? Color.gray : Color.white);
        g.drawString("Avail Weaps:", labelTab, y);
        g.drawString("" + availableWeapons, metricsTab, y);
        y += lineHeight;

        // titans that can't move get a different label
        if (titan.isClanHall() && !titan.isEmpty()) {
            g.setColor(Color.gray);
            g.drawString("Motionless", labelTab, y);
        } else {
            // Printed through string concatenation rather than formatRate, so every decimal of the
            // double appears.
            double moveRate = titan.getFireRate();
            g.setColor(moveRate < 0.005 ? Color.gray : Color.white);
            g.drawString("Move Pts:", labelTab, y);
            g.drawString("" + moveRate, metricsTab, y);
        }

        y += lineHeight;
        // The cast truncates, so 99.9 prints 99 and still turns red; only 100 or more stays white.
        int shieldRate = (int) titan.getHitChance(true);
        Color rateColor = Color.white;
        if (shieldRate < 100) {
            rateColor = Color.red;
        }
        g.setColor(rateColor);
        g.drawString("Shield Rate:", labelTab, y);
        g.drawString("" + shieldRate, metricsTab, y);


        y += lineHeight;
        y += lineSpacer;
        g.setColor(Color.white);
        if (titan.weaponsSize() > rangeThreshold) {
            g.setColor(Color.green);
        }
        g.drawString("Range/scan:", labelTab, y);
        g.drawString("" + titan.weaponsSize() + "/" + titan.computerSize(), metricsTab, y);
        // One star for elevation 1, two for anything higher, drawn right-aligned so they end where
        // the value column starts.
        if (titan.getElevation() > 0) {
            String fastStars = "*";
            if (titan.getElevation() > 1) {
                fastStars = "**";
            }
            int starsTab = metrics.stringWidth(fastStars);
            g.setColor(Color.yellow);
            g.drawString(fastStars, metricsTab - starsTab, y);
        }

        y += lineHeight;
        g.setColor(Color.white);
        // The threshold comes from the speed argument of setPlayer.
        if (titan.grossProfit() > moveThreshold) {
            g.setColor(Color.green);
        }
        g.drawString("Move min/max:", labelTab, y);
        g.drawString("" + titan.netProfit() + "/" + titan.grossProfit(), metricsTab, y);

        y += lineHeight;
        g.setColor(Color.white);
        // Experience of 20 or more is drawn green.
        if (titan.getRadius() > 19) {
            g.setColor(Color.green);
        }
        g.drawString("Experience:", labelTab, y);
        g.drawString("" + titan.getRadius(), metricsTab, y);

        y += lineHeight + lineSpacer;
        // Pending renames show two centered lines; a null or empty orders string skips them.
        if (titan.getOrders() != null && titan.getOrders().length() > 0) {
            g.setColor(Color.yellow);
            drawCentered(g, metrics, y,  "Renaming to:");
            drawCentered(g, metrics, y + lineHeight, titan.getOrders());
            g.setColor(Color.white);
        }

        // Content ends two lines below the last row; preferredHeight takes that value only when it
        // is larger.
        int btnBottom = y + lineHeight +lineHeight;

        if (btnBottom > preferredHeight) {
            preferredHeight = btnBottom;
        }
    }

    /**
     * A string wider than the panel gets a negative x and is clipped at both edges.
     */
    private void drawCentered(Graphics g, FontMetrics metrics, int y, String text) {
        int gridTab = metrics.stringWidth(text);
        g.drawString( text , (this.getSize().width - gridTab) / 2, y);
    }


    public final void setTitan(Titan newUnit, Titan newPairedTitan, boolean interactive, int turn) {
        // Detaching from the previous titan stops its change events from repainting this panel.
        if (titan != null) {
            titan.removeListener(this);
        }

        this.interactive = interactive;
        this.titan = newUnit;
        this.pairedTitan = newPairedTitan;

        // newUnit must not be null, and grids must already exist from setPlayer because
        // refreshGrids indexes them.
        this.titan.addListener( this );
        this.turn = turn;
        refreshGrids();
        repaint();
    }

    public final void setMessageLabel(JLabel messageLabel) {
        this.messageLabel = messageLabel;
    }

    private void refreshGrids() {

        if (titan == null) {
            return;
        }

        // grid 4
        grids[4].setDarkCount( titan.getAmmo() );
        // Each empty count is the titan's capacity minus what is in use: a hull of 10 with speed 6
        // leaves 4 empty boxes in grid 1.
        grids[4].setEmptyCount( titan.getFuel() - titan.getSensors() );
        grids[4].setYellowCount(titan.getWeaponAlloc(4));

        // grid 0
        grids[0].setEmptyCount(titan.getHeat() - titan.getWeaponPower());
        grids[0].setYellowCount(titan.getWeaponAlloc( 0 ));

        // grid 1
        grids[1].setEmptyCount(titan.getHull() - titan.getSpeed());
        grids[1].setBlueCount(titan.getPowerAlloc( 1 ));
        grids[1].setYellowCount(titan.getWeaponAlloc( 1 ));

        // grid 2
        grids[2].setEmptyCount(titan.getPower() - titan.getArmour());
        grids[2].setBlueCount(titan.getPowerAlloc( 2 ));
        grids[2].setGreenCount(titan.getCrewAlloc( 2 ));
        grids[2].setYellowCount(titan.getWeaponAlloc( 2 ));
        grids[2].setDarkCount(titan.countShots());

        // grid 3
        grids[3].setEmptyCount(titan.getReserve() - titan.getShielding());
        grids[3].setBlueCount(titan.getPowerAlloc( 3 ));
        grids[3].setGreenCount(titan.getCrewAlloc( 3 ));
        grids[3].setYellowCount(titan.getWeaponAlloc( 3 ));

        // dark count is capped by the recovery turns
        int recoveryTurns = titan.getRecoveryTurns();
        // Crew 5 with 3 recovery turns shows 3 dark boxes; crew 2 shows 2.
        if (titan.getCrewAlloc( 3 ) > recoveryTurns) {
            grids[3].setDarkCount(recoveryTurns);
        } else {
            grids[3].setDarkCount(titan.getCrewAlloc( 3 ));
        }
    }

    /**
     * Truncates, never rounds, to two decimals: 1.239 gives "1.23", 0.0001 gives "0.00", while 2.5
     * stays "2.5".
     */
    private String formatRate( double rate ) {
        String text = Double.toString( rate );
        // toString writes an exponent below 0.001 and from 10 million up, so spell the digits out.
        if (text.indexOf("E") >= 0) {
            // BigDecimal spells out the exact digits, so 1.0E7 becomes 10000000 and passes through
            // uncut, while 1.0E-4 becomes 0.00010 and is cut to 0.00.
            text = new BigDecimal( text ).toPlainString();
        }
        int periodIndex = text.indexOf(".");
        // Cuts only when more than two digits follow the period; a leading minus is kept, so
        // -0.456 gives -0.45.
        if (periodIndex >= 0 && periodIndex + 3 < text.length()) {
            text = text.substring(0, periodIndex + 3);
        }
        return text;
    }

    @Override
    public final void onTitanSet(Titan titan) {}

    @Override
    public final void onTitanChanged(Titan titan) {
        // refresh the grids from the titan's allocation
        refreshGrids();
        repaint();
    }

    public final void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public final void handleClick(MouseEvent e) {
        // first, find out what grouping of squares was hit

        int rank = 0;
        int box = 0;
        int solid = 0;
        boolean releasesWeapon = false;

        // Clicks on a disabled titan, or before setPlayer and setTitan, change nothing.
        if (titan == null || grids == null || titan.isDisabled()) {
            return;
        }

        if (!interactive) {
            return;
        }

        Point point = e.getPoint();
        for (int i = 0; i < grids.length; i++) {
            // A positive result counts as a hit; the first grid hit ends the search.
            box = grids[i].indexAt(point);
            if (box > 0) {
                rank = grids[i].getRank();
                // Boxes 1 to solid are capacity, and the yellow boxes right after release a
                // weapon: with total 12, empty 4 and yellow 2, boxes 1 to 8 buy capacity, 9 and 10
                // release, 11 and 12 add a weapon.
                solid = grids[i].getTotal() - grids[i].getEmptyCount();
                if (box > solid && (box - solid) <= grids[i].getYellowCount()) {
                    releasesWeapon = true;
                }
                break;
            }
        }

        // After the loop, box holds the last grid's result, so a value below 1 means nothing was
        // hit.
        if (box < 1) {
            return;
        }

        // then find out where in the group the hit was

        if (box > solid) {
            if (releasesWeapon) {
                // return it to the pool
                titan.setWeaponAlloc(rank, titan.getWeaponAlloc(rank) - 1);
            } else if (!titan.allocateWeapon(rank, titan.getWeaponAlloc(rank) + 1)) {
                messageLabel.setText("Not enough computers left");
            }
        } else {
            // capacity boxes
            double rate = resourceRate(titan, rank);
            buyComponent(rank, rate, box);
        }

        // adjustments
        titan.normalizeAllocation();

        refreshGrids();
        repaint();
    }


    /**
     * Buy the component from the available computing power
     * @param componentRank the grid's rank
     * @param costPer the demand added by each level
     * @param card the index within the grid
     * @return the level reached
     */
    public final int buyComponent(int componentRank, double costPer, int card) {

        // Clicking at or below the current level lowers it to one below the click: level 5 with
        // card 3 leaves 2.
        if (titan.getPowerAlloc(componentRank) >= card) {
            titan.setPowerAlloc(componentRank, card - 1);

            // ranks 2 and 3 keep their crew in step
            if (componentRank == 3 || componentRank == 2) {
                titan.setCrewAlloc(componentRank, card - 1);
            }

            return card;
        }

        String messageText = "Not enough computers left";
        double effectiveComputer = titan.getPowerCap();
        // Capacity and demand are scaled by 1000 and truncated, so comparisons are in thousandths:
        // a cap of 2.5 gives 2500, and demand 1.8 plus cost 0.6 gives 2400, so one more level
        // fits.
        int spareComputers = (int) (effectiveComputer * 1000);
        int level = titan.getPowerAlloc(componentRank);
        int nextLevelCost = (int) ((titan.getPowerDemand() + costPer) * 1000);

        // Each pass buys one level until the clicked box is reached or computing runs short; level
        // mirrors the power allocation at this rank.
        while ((spareComputers >= nextLevelCost) && card > level) {

            double energyOutput = titan.getEnergyOutput();
            int maxEnergy = (int) (energyOutput * 1000);
            int nextMaxEnergy = (int) ((titan.getSystemDemand() + costPer) * 1000);

            // ranks 2 and 3 also need energy; try to free some before giving up
            if (componentRank == 3 || componentRank == 2) {

                if (maxEnergy < nextMaxEnergy) {
                    // An engine purchase raises power demand, so the cost is recomputed and the
                    // loop checks both limits again without buying a level on this pass.
                    if (balanceEnergy()) {
                        // retry if necessary
                        nextLevelCost = (int) ((titan.getPowerDemand() + costPer) * 1000);
                    } else {
                        messageText = "Not enough energy left";
                        // give up and stop allocating
                        break;
                    }
                } else {
                    level++;
                    if (componentRank == 3 || componentRank == 2) {
                        titan.setCrewAlloc(componentRank, titan.getCrewAlloc(componentRank) + 1);
                    }
                    titan.setPowerAlloc(componentRank, titan.getPowerAlloc(componentRank) + 1);
                    nextLevelCost = (int) ((titan.getPowerDemand() + costPer) * 1000);
                }
            } else {
                // Ranks 0, 1 and 4 skip the energy check; rank 1 lands here, so the nested call
                // from balanceEnergy cannot recurse again.
                level++;
                if (componentRank == 3 || componentRank == 2) {
                    titan.setCrewAlloc(componentRank, titan.getCrewAlloc(componentRank) + 1);
                }
                titan.setPowerAlloc(componentRank, titan.getPowerAlloc(componentRank) + 1);
                nextLevelCost = (int) ((titan.getPowerDemand() + costPer) * 1000);
            }
        }

        // Falling short of the clicked box reports computing by default, or energy when
        // balanceEnergy failed.
        if (card > level) {
            messageLabel.setText(messageText);
        }

        return level;
    }

    private boolean balanceEnergy() {

        double costPer = resourceRate(titan, 1);

        int level = titan.getPowerAlloc(1);
        // At most one engine level is attempted, capped by the titan's speed; success means the
        // rank-1 allocation rose.
        if (level < titan.getSpeed()) {
            buyComponent(1, costPer, level + 1);
            if (titan.getPowerAlloc(1) > level) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cost per level is one tenth of the rank's tech, so engine tech 4 gives 0.4; rank 4 costs a
     * flat 1.0, and any other index costs 0.0.
     */
    public static final double resourceRate(Titan titan, int columnIndex) {
        double costPer = 0.0;
        switch (columnIndex) {
            case 0:
                costPer = titan.getComputer() * 0.1;
                break;

            case 1:
                costPer = titan.getEngine() * 0.1;
                break;

            case 2:
                costPer = titan.getWeapons() * 0.1;
                break;

            case 3:
                costPer = titan.getShield() * 0.1;
                break;

            case 4:
                costPer = 1.0;
                break;
        }
        return costPer;
    }

    @Override
    public final Dimension getPreferredSize() {
        // Width stays at 145, the same as gridEnd in initGrids, while height follows
        // preferredHeight.
        return new Dimension(145, preferredHeight);
    }

}
