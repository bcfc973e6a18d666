/*
 * Paints a sort-direction triangle from lines in darker and brighter shades of the component's
 * background, giving a bevelled look. The reported width and height always equal the requested
 * size, while the drawn triangle shrinks as level rises, so deeper keys in a compound sort show
 * smaller arrows.
 */
package app.swingui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class SortArrowIcon implements Icon
{
	private boolean ascending;

	private int size;

	private int level;

	public SortArrowIcon(boolean ascending, int size, int level)
	{
		this.ascending = ascending;
		this.size = size;
		this.level = level;
	}

	public final void paintIcon(Component c, Graphics g, int x, int y)
	{
		Color color = c == null ? Color.GRAY : c.getBackground();

		// In a compound sort, make each successive triangle 20%
		// smaller than the previous one.
		int dx = (int) (size / 2 * Math.pow(0.8, level));
		// With size 12, dx is 6 at level 0, 4 at level 1 (4.8 truncated) and 3 at level 2. dy
		// changes sign with the direction, which puts the apex on the other side of the horizontal
		// edge.
		int dy = ascending ? dx : -dx;

		// Align icon (roughly) with font baseline.
		y = y + 5 * size / 6 + (ascending ? -dy : 0);
		int shift = ascending ? 1 : -1;

		g.translate(x, y);

		// Left diagonal.
		g.setColor(color.darker());
		g.drawLine(dx / 2, dy, 0, 0);
		g.drawLine(dx / 2, dy + shift, 0, shift);

		// Right diagonal.
		g.setColor(color.brighter());
		g.drawLine(dx / 2, dy, dx, 0);
		g.drawLine(dx / 2, dy + shift, dx, shift);

		// Horizontal line.
		if (ascending)
		{
			g.setColor(color.darker().darker());
		}
		else
		{
			g.setColor(color.brighter().brighter());
		}
		g.drawLine(dx, 0, 0, 0);

		g.setColor(color);
		// The translate is undone so the caller's Graphics origin is restored.
		g.translate(-x, -y);
	}

	public final int getIconWidth()
	{
		return size;
	}

	public final int getIconHeight()
	{
		return size;
	}
}
