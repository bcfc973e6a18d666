package app.admin;

import com.ralmeria.utils.map.WorldMap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * <code>MapView</code> displays the map in blocks based on the terrain type.
 * It can be used to show an overview of the whole map or focus on a smaller
 * area of the map.
 */
public class MapView extends JComponent {

	/**
	 * Fixed at 100 by 100 pixels. It is also returned as the minimum and preferred size: the field
	 * itself, not a copy.
	 */
	private Dimension viewSize = new Dimension(100, 100);

	private Image buffer;

	private WorldMap map = null;

	private Rectangle selection;

	/**
	 * Map units per view pixel; updateScale keeps scaleX and scaleY equal.
	 */
	private double scaleX;

	private double scaleY;

	private int offsetX;

	private int offsetY;
	private Point selectionPoint;
	private Dimension selectionSize;

	/**
	 * Creates a view with nothing displayed.
	 */
	public MapView() {

		super();

		setOpaque(true);
		rebuildImage();

	}

	/**
	 * Sets the currently displayed map. "NO DATA" is shown while the map is
	 * not set.
	 * 
	 * @param m
	 *            the map to show
	 */
	public final void setMap(WorldMap m) {
		map = m;
		zoom(false, true);
		rebuildImage();
	}

	/**
	 * Set the selection area. This is shown on the map. Used to represent the
	 * region that is currently shown on a full view of the map.
	 * 
	 * @param p
	 *            the location in the map the selection starts at
	 * @param d
	 *            the size of the selection window
	 */
	public final void setSelection(Point p, Dimension d) {
		selectionPoint = p;
		selectionSize = d;
	}

	/**
	 * Converts a point of this view to the map location at which a selection
	 * of the current size, centred on that point, would start. The point is
	 * moved so that the selection stays within the view.
	 * 
	 * @param x
	 *            the x ordinate in this view
	 * @param y
	 *            the y ordinate in this view
	 * @return the map location for the selection
	 */
	public final Point toMapPoint(int x, int y) {

		// Converts the selection size to view pixels, so setSelection must have been called first.
		// For example, 40 map units at scale 2 gives 20.
		int w = (int) (selectionSize.width / scaleX);
		int h = (int) (selectionSize.height / scaleY);

		// centre on the point
		if (x < w / 2)
			x = w / 2;
		if (y < h / 2)
			y = h / 2;

		// Together with the checks above, this keeps x between w/2 and the view width minus w/2.
		// With w 20 and width 100, x 5 becomes 10 and x 97 becomes 90.
		if (x > viewSize.width - w / 2)
			x = viewSize.width - w / 2;
		if (y > viewSize.height - h / 2)
			y = viewSize.height - h / 2;

		int scaledX = (int) (x * scaleX);
		int scaledY = (int) (y * scaleY);

		// The offsets map view pixel 0 back to the map origin of the visible area.
		return new Point(scaledX + offsetX, scaledY + offsetY);
	}

	/**
	 * Rebuild the off screen buffered image that contains the map. This image
	 * contains the whole map. The image is recreated on every call.
	 */
	public final void rebuildImage() {

		// Cleared first so a skipped rebuild leaves no stale image; paintComponent retries while
		// the buffer is null.
		buffer = null;

		// No graphics means the component is not displayable yet, so createImage cannot be used.
		if (getGraphics() == null)
			return;

		if (map == null) {
			return;
		}

		buffer = createImage(viewSize.width, viewSize.height);

		int maxX = viewSize.width;
		int maxY = viewSize.height;

		Graphics g = buffer.getGraphics();

		g.setColor(Color.black);

		g.fillRect(0, 0, maxX, maxY);

		for (int y = 0; y < maxX; y++) {

			for (int x = 0; x < maxX; x++) {

				int mapX = (int) (x * scaleX) + offsetX;
				int mapY = (int) (y * scaleY) + offsetY;

				// Pixels that fall outside the map keep the black fill.
				if ( map.isOnMap(mapX, mapY) ) {

					int type = map.getTerrain(mapX, mapY);
	
					Color c = Color.black;
	
					// Only terrain types 0 to 3 have colours; any other value aborts the rebuild
					// with an exception.
					switch (type) {
					case 0:
						c = Color.blue;
						break;
					case 1:
						c = Color.green;
						break;
					case 2:
						c = Color.yellow;
						break;
					case 3:
						c = Color.red;
						break;
					default:
						System.out.println("Bad land type");
						throw new RuntimeException("Bad land type");
					}
	
					// darken cells not marked with type 1
					if (!map.hasTerrainAt(mapX, mapY, (byte) 1)) {
						c = c.darker().darker();
					}
					g.setColor(c);
					g.drawLine(x, y, x, y);
				}

			}
		}
		g.dispose();
	}

	/**
	 * Moves the selection so its centre matches the centre of the marked selection window, then
	 * recomputes scale and offsets.
	 */
	public final void centerViewport() {

		if (selection == null || selectionPoint == null)
			return;

		int cx = selectionPoint.x + selectionSize.width / 2;
		int cy = selectionPoint.y + selectionSize.height / 2;
		selection.x = cx - selection.width / 2;
		selection.y = cy - selection.height / 2;

		updateScale();
	}

	/**
	 * Returns false when nothing changes: there is no map, or the scale is already at its limit.
	 * With max set, or with no selection yet, the whole map is shown.
	 */
	public final boolean zoom(boolean in, boolean max) {

		// no map
		if (map == null)
			return false;

		// too close
		if (in && scaleX < 1.1)
			return false;

		// too far, unless the whole map is asked for
		if (!in && !max && scaleX > 7)
			return false;

		centerViewport();

		if (selection != null && !max) {

			int w = selection.width;
			int h = selection.height;

			int nw;
			int nh;

			// zoom in
			if (in) {
				// Halves around the same centre: x 0 with width 80 becomes x 20 with width 40.
				selection.x += w / 4;
				selection.y += h / 4;
				nw = w / 2;
				nh = h / 2;
			} else {
				// Doubles around the same centre: x 20 with width 40 becomes x 0 with width 80.
				selection.x -= w / 2;
				selection.y -= h / 2;
				nw = w * 2;
				nh = h * 2;
			}

			selection.width = nw;
			selection.height = nh;
		} else {
			// show the whole map
			selection = map.getBounds();
		}

		updateScale();
		centerViewport();

		return true;
	}

	/**
	 * The scale is the selection size over the 100-pixel view. The larger axis is used for both,
	 * so the map keeps its proportions: 200 by 100 gives 2 for both.
	 */
	private void updateScale() {

		scaleX = (selection.width) / (double) 100;
		scaleY = (selection.height) / (double) (100);

		if (scaleX > scaleY)
			scaleY = scaleX;
		else {

			scaleX = scaleY;
		}

		// A selection narrower than the view is centred in the map units the view spans: x 10
		// with width 60 at scale 1 gives offsetX -10, and a 20-wide map at scale 0.2 starts at its
		// own x.
		if (selection.width > viewSize.width)
			offsetX = selection.x;
		else
			offsetX = selection.x - ((int) (viewSize.width * scaleX) - selection.width) / 2;

		if (selection.height > viewSize.height)
			offsetY = selection.y;
		else
			offsetY = selection.y - ((int) (viewSize.height * scaleY) - selection.height) / 2;

	}

	/**
	 * paint the view of the map
	 */
	@Override
	public final void paintComponent(Graphics g) {

		if (g == null)
			return;
		super.paintComponent(g);

		g.setColor(TartarusFrame.BLACK);
		g.fillRect(0, 0, getSize().width, getSize().height);

		if (map == null) {
			FontMetrics fm = g.getFontMetrics(g.getFont());
			g.setColor(Color.red.brighter());
			// Centred on the fixed view width, not the component width.
			g.drawString("NO DATA", (viewSize.width - fm
					.stringWidth("NO DATA")) / 2, getSize().height / 2);
		} else {

			if (buffer == null) {
				rebuildImage();
			}

			g.drawImage(buffer, 0, 0, this);

			if (selectionPoint != null) {
				g.setColor(Color.white);
				// Converts map coordinates back to view pixels with the same offset and scale as
				// the buffer.
				int x = (int) ((selectionPoint.x - offsetX) / scaleX);
				int y = (int) ((selectionPoint.y - offsetY) / scaleY);

				int w = (int) (selectionSize.width / scaleX);
				int h = (int) (selectionSize.height / scaleY);

				g.drawRect(x, y, w, h);

				// Black lines just outside and inside the white frame keep it visible on any
				// terrain colour.
				g.setColor(Color.black);
				g.drawRect(x - 1, y - 1, w + 2, h + 2);
				g.drawRect(x + 1, y + 1, w - 2, h - 2);

			}
		}
	}

	/**
	 * get the minimum size of this view
	 * 
	 * @return the minimum size
	 */
	@Override
	public final Dimension getMinimumSize() {
		return viewSize;
	}

	/**
	 * get the preferred size of this view
	 * 
	 * @return the preferred size
	 */
	@Override
	public final Dimension getPreferredSize() {
		return viewSize;
	}
}
