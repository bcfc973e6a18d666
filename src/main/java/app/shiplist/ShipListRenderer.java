package app.shiplist;

import game.titan.Titan;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import com.ralmeria.titans.images.ImageCache;

/**
 * One renderer instance serves every cell. Each call to getListCellRendererComponent resets it for
 * the next cell, so painting reads only those fields.
 */
public class ShipListRenderer extends JComponent implements ListCellRenderer {

	private boolean selected = false;
	
	private JList list;
	private ShipListEntry entry;

	/**
	 * Gets the list cell renderer component attribute of the ShipListRenderer object
	 *
	 * @param _list 	The JList we're painting.
	 * @param value 	The value returned by list.getModel().getElementAt(index).
	 * @param index 	The cells index.
	 * @param isSelected 	True if the specified cell was selected.
	 * @param cellHasFocus 	True if the specified cell has the focus.
	 * @return    		A component whose paint() method will render the specified value.
	 */
	@Override
	public final Component getListCellRendererComponent(JList _list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		this.list = _list;
		// Values must be ShipListEntry objects, or this cast throws ClassCastException.
		this.entry = (ShipListEntry) value;
		selected = isSelected;
		return this;
	}
	
	/**
	 * Paints the ship entry: background, border, name, order icon and badge.
	 *
	 * @param g 	The graphics context to use for all future painting.
	 */
	@Override
	public final void paintComponent(Graphics g) {

		String note = "";
		String icon = null;
		String order = null;
		// The default badge is "f" with no offset. It still shows when none of the state checks
		// below match.
		String badge = "f";
		Color badgeColor = Color.WHITE;
		int offsetx = 0;
		int offsety = 0;
		
		Titan ship = entry.getShip();
		boolean justCreated = entry.isSelected();
		
		// Later checks override earlier ones, so the precedence is prepared, cloaked, firing,
		// hostile, boarding. The offsets shift each letter separately.
		if (ship.isUnderPowered()) {
			badge = "b";
			offsetx = 0;
			offsety = 1;
		}

		if (ship.isBalanced()) {
			badge = "h";
			offsetx = 0; offsety = 0;
		}

		if (ship.isOverPowered()) {
			badge = "f";
			offsetx = 2; offsety = 0;
		}

		if (ship.isClanHall()) {
			badge = "c";
			offsetx = 0; offsety = 0;
		}

		if (ship.isBare()) {
			badge = "p";
			offsetx = 0; offsety = -1;
		}
			
		String name = ship.getName();
		Color bg = null;
		Color fg = null;

		// background
		
		if (selected) {
			bg = list.getSelectionBackground();
			fg = list.getSelectionForeground();
		} else {
			bg = list.getBackground();
			fg = list.getForeground();
		}

		g.setColor(bg);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// order picture & badge icon etc
		
		if (!ship.isBusy()) {
			icon = "list_noorders.gif";			
		} else {
			icon = "list_orders.gif";
			// badgeColor is the badge's text colour: black when the ship is busy, white otherwise.
			badgeColor = Color.BLACK;
		}
		
		// self destruct message
		
		if (justCreated && ship.hasIncomingMessage()) {
			g.setColor(Color.BLACK);
			g.fillRect(0,0,20,20);
			icon = "selfdes.gif";
			badge = null;
		}
				
		// name
					
		int baseline = getHeight();
		// Centres the text vertically. For example, a cell height of 20, a font height of 14 and
		// an ascent of 11 give (20-14)/2 = 3, so the baseline is 3+11 = 14.
		int fontHeight = g.getFontMetrics().getHeight();
		baseline -= fontHeight;
		baseline /= 2;
		baseline += g.getFontMetrics().getAscent();
		
		// Starts the name at x=22, to the right of the 20-pixel icon area at the left edge.
		int xpos = 22;

		// border
		
		g.setColor(Color.black);
		g.drawRect(0,0,getWidth(),getHeight());
		g.drawRect(1,0,getWidth()-2,getHeight());
		
		// the ship name
		
		g.setColor(fg);
		g.drawString(name,xpos,baseline);

		// the order icon
		
		if (icon != null)
			g.drawImage(ImageCache.getInstance().getImage(icon),0,0,this);

		// overdraw the abilities badge

		if (badge != null) {
			g.setColor(badgeColor);			
			// Drawn last so the letter sits on top of the icon, near its lower-left corner.
			g.drawString(badge, 6+offsetx, getHeight()-7+offsety);
		}
		
	}

}
